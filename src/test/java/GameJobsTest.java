/*
 * Drives the running MIDlet through each use a player has, each test on an empty record store as
 * FreshStart sets it up: first start, menu moves, level and casual play, leaving and resuming,
 * pausing, the high-score tables, help, about and credits, options and exit. Tests press keys,
 * step frames or wait on a condition through the phone helper, then read object fields, store
 * slots and stored names to check the result. Several tests close and start the phone again to
 * check that stored values outlast a restart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One test for each use of the game, each from the program's start. */
public class GameJobsTest extends FreshStart {
    /**
     * Copies each row, because clone on the outer array alone would share the rows with the live
     * game and the snapshot would change as the game does.
     */
    private static int[][] copy(int[][] board) {
        int[][] result = new int[board.length][];
        for (int i = 0; i < board.length; i++) {
            result[i] = board[i].clone();
        }
        return result;
    }

    @Test
    public void start() throws Exception {
        // On an empty store slot 5 reads 1, and after a restart it reads 2, so each start is
        // expected to add one to it.
        assertEquals(1, phone.slot(5));
        // Slot 8 and name 0 are the top row of the level-mode table (rowBase 8, nameBase 0 in
        // highScoreTables), here at their defaults.
        assertEquals(2000, phone.slot(8));
        assertEquals("SO", phone.name(0));
        phone.close();
        phone = Phone.start();
        assertEquals(2, phone.slot(5));
        assertEquals("GameScreen", phone.screen().getClass().getName());
    }

    @Test
    public void mainMenu() throws Exception {
        // RIGHT moves the menu column to 1; LEFT then returns to column 0 so that FIRE opens the
        // entry whose row data is checked next.
        phone.press(Phone.RIGHT);
        assertEquals(1, ((Integer) phone.getStatic("GameScreen", "selCol")).intValue());
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        assertEquals(1, phone.selRow());
        int[][] slots = (int[][]) phone.get(phone.screen(), "slots");
        assertArrayEquals(new int[] {2, 5}, slots[1]);
        // RIGHT_SOFT backs out and is expected to reset both the row and the column selection to
        // 0.
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, phone.selRow());
        assertEquals(0, ((Integer) phone.getStatic("GameScreen", "selCol")).intValue());
    }

    @Test
    public void levelMode() throws Exception {
        Object game = phone.newGame(0);
        phone.play(game);
        // The timer must fall within five frames, which shows the game is running and not held.
        int time = value(game, "timeLeft");
        phone.frames(5);
        assertTrue(value(game, "timeLeft") < time);
        phone.layPath(game, 4, 3);
        phone.press(Phone.FIRE);
        // Waiting until fewer than 10 fireworks remain shows the lit path launched at least one.
        phone.until("fireworks launched", 300, () -> value(game, "fireworkCount") < 10);
        assertTrue(value(game, "score") > 0);
        // subState 0 together with stepCounter -1 marks the end of the refill, after which no cell
        // should still hold a negative (burnt) value.
        phone.until("burnt cells refilled", 300,
                () -> value(game, "subState") == 0 && value(game, "stepCounter") == -1);
        int[][] cells = (int[][]) phone.get(game, "cells");
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                assertTrue(cells[row][col] >= 0);
            }
        }
        // Setting two units of time left forces the game to end within the wait below; state 5
        // with overlayState 1 is the end banner.
        phone.set(game, "timeLeft", 2);
        phone.until("game end banner", 100, () -> value(game, "state") == 5 && value(game, "overlayState") == 1);
        // Slot 2 must read 0 both at the banner and once the high-score table is shown.
        assertEquals(0, phone.slot(2));
        phone.press(Phone.FIRE);
        phone.waitFor("HighScoreScreen", 300);
        assertEquals(0, phone.slot(2));
    }

    @Test
    public void casualMode() throws Exception {
        Object game = phone.newGame(1);
        phone.play(game);
        // A casual game starts with 10 fuel, and the single ignition below takes it to 9.
        assertEquals(10, value(game, "fuel"));
        // more fuel items queued than a burnt row leaves holes for
        phone.setStatic("FireworkGame", "reserve", 100);
        phone.layPath(game, 4, 3);
        phone.press(Phone.FIRE);
        phone.until("ignition", 100, () -> value(game, "turns") == 1);
        assertEquals(9, value(game, "fuel"));
        phone.until("fireworks launched", 300, () -> value(game, "fireworkCount") > 0);
        phone.until("burnt cells refilled", 300,
                () -> value(game, "subState") == 0 && value(game, "stepCounter") == -1);
        // Some of the 100 reserve items must remain after the refill, so the refill takes no more
        // than the holes need.
        assertTrue(((Integer) phone.getStatic("FireworkGame", "reserve")).intValue() > 0);
    }

    @Test
    public void leaveAndContinue() throws Exception {
        Object game = phone.newGame(0);
        phone.play(game);
        phone.set(game, "score", 123);
        // LEFT_SOFT opens the in-game menu (state 2) and RIGHT_SOFT returns to play (state 0).
        phone.press(Phone.LEFT_SOFT);
        assertEquals(2, value(game, "state"));
        phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, value(game, "state"));
        // The board is copied before leaving, since the arrays read later belong to the resumed
        // game.
        int[][] cells = copy((int[][]) phone.get(game, "cells"));
        int[][] rotations = copy((int[][]) phone.get(game, "rotations"));
        phone.press(Phone.LEFT_SOFT);
        phone.press(Phone.LEFT_SOFT);
        phone.waitFor("GameScreen", 300);
        // Zeroing the old game's score makes 123 in the resumed game possible only through what
        // was stored on leaving.
        phone.set(game, "score", 0);
        phone.choose(3);
        Object resumed = phone.waitFor("FireworkGame", 300);
        assertEquals(123, value(resumed, "score"));
        assertEquals(1, value(resumed, "level"));
        int[][] board = (int[][]) phone.get(resumed, "cells");
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                // Comparing modulo 5 keeps the piece and drops the path mark, which cell value / 5
                // holds and may be worked out again on resume: 17 and 2 both give 2.
                assertEquals(cells[row][col] % 5, board[row][col] % 5);
            }
        }
        assertArrayEquals(rotations, (int[][]) phone.get(resumed, "rotations"));
    }

    @Test
    public void pause() throws Exception {
        Object game = phone.newGame(0);
        phone.play(game);
        // hideNotify stands for the phone hiding the MIDlet; two frames are let pass before the
        // timer is read, so that the pause has taken effect.
        phone.call(phone.canvas(), "hideNotify");
        phone.frames(2);
        int time = value(game, "timeLeft");
        phone.frames(10);
        assertEquals(time, value(game, "timeLeft"));
        // RIGHT_SOFT must clear GameUtil.paused, after which the timer counts down again.
        phone.press(Phone.RIGHT_SOFT);
        assertFalse(((Boolean) phone.getStatic("GameUtil", "paused")).booleanValue());
        phone.frames(5);
        assertTrue(value(game, "timeLeft") < time);
    }

    @Test
    public void newHighScore() throws Exception {
        Object game = phone.newGame(0);
        phone.play(game);
        // A score of 700 against the defaults of 500 and 200 at rows 2 and 3 must enter at row 2.
        phone.set(game, "score", 700);
        phone.set(game, "timeLeft", 2);
        phone.until("game end banner", 100, () -> value(game, "state") == 5 && value(game, "overlayState") == 1);
        phone.press(Phone.FIRE);
        Object table = phone.waitFor("HighScoreScreen", 300);
        // This key sequence enters the name, which the table is expected to store as "AB".
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT);
        phone.press(Phone.FIRE, 2);
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.LEFT_SOFT);
        phone.until("table", 100, () -> value(table, "state") == 0);
        assertEquals(2, value(table, "insertedRow"));
        assertEquals("AB", phone.name(2));
        // Rows 2 to 4 of the level table sit at slots 10 to 12 and names 2 to 4; the old 500 "DO"
        // and 200 "GO" move down one.
        assertEquals(700, phone.slot(10));
        assertEquals(500, phone.slot(11));
        assertEquals(200, phone.slot(12));
        assertEquals("DO", phone.name(3));
        assertEquals("GO", phone.name(4));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("GameScreen", 300);
    }

    @Test
    public void highScoreTables() throws Exception {
        phone.choose(0);
        phone.choose(5);
        Object table = phone.waitFor("HighScoreScreen", 300);
        assertEquals(0, value(table, "state"));
        // The level table uses rows from slot 8 and names from 0, five rows long; the casual table
        // follows at slot 13 and name 5, that is 8 + 5 and 0 + 5.
        assertEquals(8, value(table, "rowBase"));
        assertEquals(0, value(table, "nameBase"));
        assertEquals(5, value(table, "rowCount"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("GameScreen", 300);
        phone.press(Phone.RIGHT_SOFT);
        phone.choose(1);
        phone.choose(5);
        table = phone.waitFor("HighScoreScreen", 300);
        assertEquals(13, value(table, "rowBase"));
        assertEquals(5, value(table, "nameBase"));
    }

    @Test
    public void help() throws Exception {
        phone.choose(6);
        Object menu = phone.waitFor("GameScreen", 300);
        assertEquals(1, ((Integer) phone.getStatic("GameScreen", "mode")).intValue());
        Object dialog = phone.get(menu, "dialog");
        // last is the highest scroll offset, for example 12 lines with 7 visible gives 5.
        int last = ((String[]) phone.get(dialog, "lines")).length - value(dialog, "visibleLines");
        assertTrue(last > 0);
        phone.press(Phone.DOWN);
        assertEquals(1, value(dialog, "scrollOffset"));
        // Pressing DOWN past the end keeps the offset at last, so the scroll is clamped.
        phone.press(Phone.DOWN, last + 1);
        assertEquals(last, value(dialog, "scrollOffset"));
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("GameScreen", 300);
        assertEquals(0, ((Integer) phone.getStatic("GameScreen", "mode")).intValue());
    }

    @Test
    public void aboutAndCredits() throws Exception {
        phone.choose(7);
        Object dialog = phone.get(phone.waitFor("GameScreen", 300), "dialog");
        // The about and credits dialogs are told apart by the fixed first line each must show.
        assertEquals("示例工作室荣誉出品", ((String[]) phone.get(dialog, "lines"))[0]);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("GameScreen", 300);
        assertEquals(0, ((Integer) phone.getStatic("GameScreen", "mode")).intValue());
        phone.choose(8);
        dialog = phone.get(phone.waitFor("GameScreen", 300), "dialog");
        assertEquals("制作人", ((String[]) phone.get(dialog, "lines"))[0]);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitFor("GameScreen", 300);
        assertEquals(0, ((Integer) phone.getStatic("GameScreen", "mode")).intValue());
    }

    @Test
    public void options() throws Exception {
        phone.choose(9);
        phone.choose(12);
        // Slot 0 reads 3 on an empty store and FIRE sets it to 0; slot 1 goes to 0 through menu
        // entry 15, and both values must survive the restart.
        assertEquals(3, phone.slot(0));
        phone.press(Phone.FIRE);
        assertEquals(0, phone.slot(0));
        phone.choose(15);
        assertEquals(0, phone.slot(1));
        phone.close();
        phone = Phone.start();
        assertEquals(0, phone.slot(0));
        assertEquals(0, phone.slot(1));
    }

    @Test
    public void exit() throws Exception {
        // The value is put only in the running program's slots, so reading 77 after a restart
        // shows that exit writes the store.
        phone.setSlot(6, 77);
        phone.exit();
        assertFalse(phone.running());
        phone = Phone.start();
        assertEquals(77, phone.slot(6));
    }
}
