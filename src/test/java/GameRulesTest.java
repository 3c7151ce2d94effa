/*
 * Checks single rules of the running game by calling its methods and setting its fields directly:
 * the store's round trip, where a score enters a high-score table, line wrapping and paging in
 * ScrollList, path marking and fuse burning on a hand-built board, the bonus and drop tables by
 * level, and items and coins carried over. Board tests take a level game held at its help text,
 * set all 54 cells to vertical straights, then place chosen pieces with setCell. Static fields
 * such as level and queuedItems are set before the call whose result depends on them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the game's uses rest on, each tried in the running MIDlet. */
public class GameRulesTest extends FreshStart {
    /** A level-mode game held at its help text, where update and render leave the board alone. */
    private Object heldGame() throws Exception {
        // State 6 is the help text, where, as the helper's own comment states, update and render
        // leave the board alone, so hand-set cells stay as set.
        Object game = phone.newGame(0);
        phone.until("help text", 100, () -> value(game, "state") == 6);
        return game;
    }

    /** Every cell a vertical straight (open up and down only), with no flags. */
    private void clearBoard(Object game) throws Exception {
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                setCell(game, row, col, 0, 0);
            }
        }
    }

    /**
     * Writes the piece and rotation, takes the connection mask from connectionsOf so that the
     * three arrays agree, and zeroes both flag arrays; in these tests a cell value divided by 5 is
     * its path mark and the remainder is its piece.
     */
    private void setCell(Object game, int row, int col, int cell, int rotation) throws Exception {
        ((int[][]) phone.get(game, "cells"))[row][col] = cell;
        ((int[][]) phone.get(game, "rotations"))[row][col] = rotation;
        ((int[][]) phone.get(game, "connections"))[row][col] = ((Integer) phone.call("FireworkGame",
                "connectionsOf", cell, rotation)).intValue();
        ((int[][]) phone.get(game, "flagsA"))[row][col] = 0;
        ((int[][]) phone.get(game, "flagsB"))[row][col] = 0;
    }

    @Test
    public void storeKeepsIntsAndNamesAcrossStarts() throws Exception {
        // The values cover a negative, a large positive and a high slot index; names cover six
        // letters and the empty string, while name 4 must keep its default "XO".
        phone.setSlot(20, -1);
        phone.setSlot(21, 2000);
        phone.setSlot(394, 0x12345678);
        phone.call("GameCanvas", "setString", 9, "ZQXJAB");
        phone.call("GameCanvas", "setString", 8, "");
        phone.call("GameCanvas", "saveStore");
        phone.close();
        phone = Phone.start();
        assertEquals(-1, phone.slot(20));
        assertEquals(2000, phone.slot(21));
        assertEquals(0x12345678, phone.slot(394));
        assertEquals("ZQXJAB", phone.name(9));
        assertEquals("", phone.name(8));
        assertEquals("XO", phone.name(4));
    }

    @Test
    public void findInsertRowTiesAndMisses() throws Exception {
        // Each pair is a score put in slot 7 and the expected row: 2001 beats the top 2000, 500
        // lands at row 3 below the equal 500 at row 2, 101 takes row 4, and 100 only ties the
        // bottom row and so misses with -1.
        int[][] cases = {{2001, 0}, {1999, 1}, {500, 3}, {101, 4}, {100, -1}, {0, -1}};
        for (int i = 0; i < cases.length; i++) {
            phone.setSlot(7, cases[i][0]);
            assertEquals(cases[i][1], ((Integer) phone.call("HighScoreScreen", "findInsertRow", false, 2, 5, 8, 0, 7,
                    true)).intValue());
        }
    }

    @Test
    public void scrollListWrapsAtBarsAndWidth() throws Exception {
        Object list = phone.type("ScrollList").getConstructor(int.class, int.class, int.class, int.class, int.class,
                int.class, int.class).newInstance(0, 100, 60, -1, 0, 0, 0);
        // A bar breaks the line, so both the empty run between two bars and the trailing bar each
        // give an empty line.
        phone.call(list, "wrapText", "ab||cd|");
        assertArrayEquals(new String[] {"ab", "", "cd", ""}, (String[]) phone.get(list, "lines"));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            text.append("W");
        }
        // Sixty W's are wider than the box, so they must wrap to more than two lines, each within
        // textWidth, and joined back give the same text, with no character lost or added.
        phone.call(list, "wrapText", text.toString());
        String[] lines = (String[]) phone.get(list, "lines");
        assertTrue(lines.length > 2);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            int width = ((Integer) phone.call("GameUtil", "stringWidth", lines[i])).intValue();
            assertTrue(width <= value(list, "textWidth"));
            joined.append(lines[i]);
        }
        assertEquals(text.toString(), joined.toString());
        assertTrue(value(list, "visibleLines") < lines.length);
        assertTrue(((Boolean) phone.get(list, "scrollable")).booleanValue());
    }

    @Test
    public void scrollListPagesEndOnTheLastLine() throws Exception {
        // the loop is stopped, so that no frame latches the keys while the list reads them
        phone.setStatic("GameUtil", "quit", true);
        for (int i = 0; i < 50 && phone.running(); i++) {
            Thread.sleep(100);
        }
        int lineHeight = ((Integer) phone.getStatic("GameUtil", "lineHeight")).intValue();
        // The height is picked so that exactly 7 lines fit, leaving 3 of the 10 lines below.
        Object list = phone.type("ScrollList").getConstructor(int.class, int.class, int.class, int.class, int.class,
                int.class, int.class).newInstance(1, 100, 7 * (lineHeight + 3) + 5, -1, 0, 0, 0);
        phone.call(list, "wrapText", "1|2|3|4|5|6|7|8|9|10");
        assertEquals(7, value(list, "visibleLines"));
        // previousKeys is given a fixed key mask so that handleInput sees input without a frame
        // running.
        phone.setStatic("GameCanvas", "previousKeys", 262144);
        assertFalse(((Boolean) phone.call(list, "handleInput")).booleanValue());
        // The first call returns false and jumps to offset 3, the last offset where 7 of 10 lines
        // show; after a paint, the same input returns true and the offset stays at 3.
        assertEquals(3, value(list, "scrollOffset"));
        phone.call(list, "paint", Image.createImage(176, 208).getGraphics(), 0, 0);
        assertTrue(((Boolean) phone.call(list, "handleInput")).booleanValue());
        assertEquals(3, value(list, "scrollOffset"));
    }

    @Test
    public void pathMarkingFromLeftRightAndBoth() throws Exception {
        Object game = heldGame();
        clearBoard(game);
        // Rotation 1 turns the straight sideways; row 0 touches only the left edge, row 2 only the
        // right edge, and row 4 spans both.
        setCell(game, 0, 0, 0, 1);
        setCell(game, 0, 1, 0, 1);
        setCell(game, 2, 4, 0, 1);
        setCell(game, 2, 5, 0, 1);
        for (int col = 0; col < 6; col++) {
            setCell(game, 4, col, 0, 1);
        }
        phone.call(game, "recheckPaths");
        int[][] cells = (int[][]) phone.get(game, "cells");
        // Marks come out as 1 for a path reaching the left edge, 2 for the right edge and 3 for
        // both; a cell off the path, like column 2 of row 0, keeps 0.
        assertEquals(1, cells[0][0] / 5);
        assertEquals(1, cells[0][1] / 5);
        assertEquals(0, cells[0][2] / 5);
        assertEquals(2, cells[2][4] / 5);
        assertEquals(2, cells[2][5] / 5);
        assertEquals(0, cells[2][3] / 5);
        for (int col = 0; col < 6; col++) {
            assertEquals(3, cells[4][col] / 5);
        }
        // Only the row whose path spans both edges counts in topLit.
        assertEquals(1, ((int[]) phone.get(game, "topLit"))[4]);
        assertEquals(0, ((int[]) phone.get(game, "topLit"))[0]);
    }

    @Test
    public void freshDealBreaksReadyPathEvenWithColumnZeroBranch() throws Exception {
        Object game = heldGame();
        clearBoard(game);
        // a three-way at row 1 opens up, left and right; the vertical straight above it is a
        // branch of the path that has no left opening
        setCell(game, 1, 0, 2, 0);
        for (int col = 1; col < 6; col++) {
            setCell(game, 1, col, 0, 1);
        }
        // State 1 is set so that recheckPaths acts on a freshly dealt board, where a complete path
        // is not to be left standing.
        phone.set(game, "state", 1);
        phone.call(game, "recheckPaths");
        int[][] connections = (int[][]) phone.get(game, "connections");
        // The three-way must end with the mask 5, and no cell in column 0 may keep the bit 2 in
        // its connections.
        assertEquals(5, connections[1][0]);
        for (int row = 0; row < 9; row++) {
            assertEquals(0, connections[row][0] & 2);
        }
    }

    @Test
    public void fuseDiesOnDeadEndAndRunsOnThroughStraight() throws Exception {
        Object game = heldGame();
        clearBoard(game);
        // row 4 col 0: a single opening to the left; row 6 col 0: a horizontal straight; both lit
        setCell(game, 4, 0, 4 + 15, 1);
        setCell(game, 6, 0, 0 + 15, 1);
        Vector fuses = new Vector();
        // Both fuses start at column 0 of the two lit cells; after two moves the fuse on the dead
        // end is gone and the one on the straight has moved to {13, 2}.
        fuses.addElement(new int[] {9, 0, 1, 25});
        fuses.addElement(new int[] {13, 0, 1, 25});
        phone.set(game, "burningFuses", fuses);
        phone.set(game, "phase", 0);
        phone.set(game, "chain", 1);
        int score = value(game, "score");
        phone.call(game, "moveFuses");
        assertEquals(2, fuses.size());
        phone.call(game, "moveFuses");
        assertEquals(1, fuses.size());
        assertEquals(13, ((int[]) fuses.elementAt(0))[0]);
        assertEquals(2, ((int[]) fuses.elementAt(0))[1]);
        int[][] cells = (int[][]) phone.get(game, "cells");
        // Both cells must be burnt to -1, and over the two moves the score rises by exactly 1 with
        // chain at 1.
        assertEquals(-1, cells[4][0]);
        assertEquals(-1, cells[6][0]);
        assertEquals(score + 1, value(game, "score"));
    }

    @Test
    public void bonusForThresholds() throws Exception {
        // Each case is level, input and expected bonus: at levels 1, 3 and 5 it is how far the
        // input exceeds the level, so level 3 with 5 gives 2, while level 6 with 9 gives 0.
        int[][] cases = {{1, 1, 0}, {1, 2, 1}, {1, 4, 3}, {3, 3, 0}, {3, 4, 1}, {3, 5, 2}, {5, 5, 0}, {5, 6, 1},
            {6, 9, 0}};
        for (int i = 0; i < cases.length; i++) {
            phone.setStatic("FireworkGame", "level", cases[i][0]);
            assertEquals(cases[i][2], ((Integer) phone.call("FireworkGame", "bonusFor", cases[i][1])).intValue());
        }
    }

    @Test
    public void dropTablePrefixByLevel() throws Exception {
        Object game = heldGame();
        int[][] cases = {{2, 3}, {4, 5}, {5, 5}, {7, 7}, {9, 9}};
        // The table expected at each level is the prefix of this order of the given length: level
        // 2 gives 3 entries, 4 and 5 give 5, and 7 and 9 give 7 and 9.
        int[] order = {0, 1, 2, 6, 3, 7, 4, 5, 9};
        for (int i = 0; i < cases.length; i++) {
            phone.setStatic("FireworkGame", "level", cases[i][0]);
            phone.call(game, "setDropTable");
            int[] table = (int[]) phone.get(game, "dropTable");
            assertEquals(cases[i][1], table.length);
            for (int j = 0; j < table.length; j++) {
                assertEquals(order[j], table[j]);
            }
        }
        // With every row's first column stat at 4, level 6 is expected to give only 6, 3 and 7,
        // twice over.
        int[][] stats = (int[][]) phone.get(game, "columnStats");
        for (int row = 0; row < 9; row++) {
            stats[row][0] = 4;
        }
        phone.setStatic("FireworkGame", "level", 6);
        phone.call(game, "setDropTable");
        assertArrayEquals(new int[] {6, 3, 7, 6, 3, 7}, (int[]) phone.get(game, "dropTable"));
        // two levels from 8 on leave the shared order as it is
        phone.setStatic("FireworkGame", "level", 9);
        phone.call(game, "setDropTable");
        phone.call(game, "setDropTable");
        assertArrayEquals(new int[] {6, 3, 7, 4, 5, 9, 4, 5, 9}, (int[]) phone.get(game, "dropTable"));
        // The static bonusOrder must still hold the original order after these calls.
        assertArrayEquals(order, (int[]) phone.getStatic("FireworkGame", "bonusOrder"));
    }

    @Test
    public void itemsQueuedBeyondTheHolesWaitForTheNextRefill() throws Exception {
        Object game = heldGame();
        phone.setStatic("FireworkGame", "level", 2);
        phone.call(game, "setDropTable");
        phone.play(game);
        // A hundred queued items are more than one refill can place, so some but not all must be
        // used.
        phone.setStatic("FireworkGame", "queuedItems", 100);
        phone.layPath(game, 4, 3);
        phone.press(Phone.FIRE);
        phone.until("fireworks launched", 300, () -> value(game, "fireworkCount") < 10);
        phone.until("burnt cells refilled", 300,
                () -> value(game, "subState") == 0 && value(game, "stepCounter") == -1);
        int left = ((Integer) phone.getStatic("FireworkGame", "queuedItems")).intValue();
        assertTrue(left > 0 && left < 100);
    }

    @Test
    public void levelEndWithMoreCoinsThanFreeRowsKeepsLeftoverCoins() throws Exception {
        Object game = phone.newGame(0);
        phone.play(game);
        int[][] stats = (int[][]) phone.get(game, "columnStats");
        // Rows 0 to 7 set to 4 leave row 8 as the only row for the single upgrade, which the wait
        // sees as stats[8][0] becoming 1.
        for (int row = 0; row < 8; row++) {
            stats[row][0] = 4;
        }
        phone.set(game, "coins", 12);
        // One firework left makes the launch below end the level.
        phone.set(game, "fireworkCount", 1);
        phone.layPath(game, 4, 3);
        phone.press(Phone.FIRE);
        phone.until("level end banner", 300, () -> value(game, "state") == 4 && value(game, "overlayState") == 1);
        phone.press(Phone.FIRE);
        phone.until("upgrade landed", 300, () -> ((Vector) phone.get(game, "sprites")).size() == 0
                && value(game, "overlayState") == -1 && stats[8][0] == 1);
        phone.frames(3);
        phone.press(Phone.FIRE);
        phone.until("next level", 300, () -> value(game, "level") == 2 && value(game, "state") == 6);
        // Coins go from 12 to 7, so the leftover coins carry into level 2 and are not lost.
        assertEquals(7, value(game, "coins"));
    }

    @Test
    public void endedCasualGameIsNotOfferedToContinue() throws Exception {
        Object game = phone.newGame(1);
        phone.play(game);
        // Zero fuel ends a casual game; slot 388 must stay 0 at the banner and after returning to
        // the menu.
        phone.set(game, "fuel", 0);
        phone.until("game end banner", 100, () -> value(game, "state") == 5 && value(game, "overlayState") == 1);
        assertEquals(0, phone.slot(388));
        phone.press(Phone.FIRE);
        phone.waitFor("HighScoreScreen", 300);
        phone.press(Phone.RIGHT_SOFT);
        Object menu = phone.waitFor("GameScreen", 300);
        assertEquals(0, phone.slot(388));
        // The menu's slots row 2 must read {2, 5} after the casual game has ended.
        assertArrayEquals(new int[] {2, 5}, ((int[][]) phone.get(menu, "slots"))[2]);
    }
}
