import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless runtime, as a phone would: each start loads the
 * MIDlet's classes afresh and the record store is kept in files under user.home. The game's
 * classes live in the MIDlet's class loader, so they are reached by reflection.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    private MIDlet midlet;

    /** Forgets the record store, as on a phone where the game was never run. */
    public static void clearStore() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Starts the MIDlet and waits for the main menu. */
    public static Phone start() throws Exception {
        Headless.main(new String[] {"--rms", "file", "--appclasspath", "target/classes", "--appclassloader",
                "strict", "GameMIDlet"});
        Phone phone = new Phone();
        phone.midlet = MIDletBridge.getCurrentMIDlet();
        assertTrue(phone.midlet.getClass().getName().equals("GameMIDlet"));
        // a shorter loop sleep only makes the frames come faster
        phone.setStatic("GameCanvas", "frameDelay", 10);
        phone.waitFor("GameScreen", 200);
        return phone;
    }

    public boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    public Class type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    public Object call(Object target, String name, Object... args) throws Exception {
        Class type = target instanceof String ? type((String) target) : target.getClass();
        Method[] methods = type.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                methods[i].setAccessible(true);
                return methods[i].invoke(target instanceof String ? null : target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private Field field(Class type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public Object getStatic(String type, String name) throws Exception {
        return field(type(type), name).get(null);
    }

    public void setStatic(String type, String name, Object value) throws Exception {
        field(type(type), name).set(null, value);
    }

    public Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    public int getInt(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    public void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    public int slot(int index) throws Exception {
        return ((Integer) call("GameCanvas", "getInt", index)).intValue();
    }

    public void setSlot(int index, int value) throws Exception {
        call("GameCanvas", "setInt", index, value);
    }

    public String name(int index) throws Exception {
        return (String) call("GameCanvas", "getString", index);
    }

    public Object canvas() throws Exception {
        return midlet.getClass().getField("game").get(midlet);
    }

    public Object screen() throws Exception {
        return getStatic("GameCanvas", "currentScreen");
    }

    private int frameCount() throws Exception {
        return ((Integer) call("GameCanvas", "getFrameCount")).intValue();
    }

    /** Lets n frames pass; fails when the game loop stops. */
    public void frames(int n) throws Exception {
        int target = frameCount() + n;
        int last = frameCount();
        long lastMove = System.currentTimeMillis();
        while (frameCount() < target) {
            Thread.sleep(2);
            if (frameCount() != last) {
                last = frameCount();
                lastMove = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastMove > 3000) {
                fail("the game loop stopped at frame " + last);
            }
        }
    }

    /** Waits until the current screen is of that class and no transition runs. */
    public Object waitFor(String screenClass, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames; i++) {
            Object screen = screen();
            if (screen != null && screen.getClass().getName().equals(screenClass) && !transitioning()) {
                return screen;
            }
            frames(1);
        }
        fail("no " + screenClass + " after " + maxFrames + " frames, current: " + screen());
        return null;
    }

    private boolean transitioning() throws Exception {
        return ((Boolean) call("GameCanvas", "isTransitioning")).booleanValue()
                || ((Boolean) getStatic("GameCanvas", "pendingScreen")).booleanValue()
                || ((Boolean) getStatic("GameCanvas", "pendingPush")).booleanValue();
    }

    /** Presses and releases a key once no transition runs, so that the key is not dropped. */
    public void press(int keyCode) throws Exception {
        while (transitioning()) {
            frames(1);
        }
        call(canvas(), "keyPressed", keyCode);
        frames(2);
        call(canvas(), "keyReleased", keyCode);
        frames(1);
    }

    public void press(int keyCode, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets frames pass until the condition holds; fails after maxFrames. */
    public void until(String what, int maxFrames, Condition condition) throws Exception {
        for (int i = 0; i < maxFrames; i++) {
            if (condition.holds()) {
                return;
            }
            frames(1);
        }
        fail("not reached in " + maxFrames + " frames: " + what);
    }

    /** From the top menu row, opens a mode's row (0 level mode, 1 casual mode) and starts a new game. */
    public Object newGame(int modeItem) throws Exception {
        choose(modeItem);
        choose(2);
        return waitFor("FireworkGame", 300);
    }

    /** Leaves a new round's help text and waiting state for play. */
    public void play(Object game) throws Exception {
        until("help text", 100, () -> getInt(game, "state") == 6);
        press(FIRE);
        until("board dealt", 300, () -> getInt(game, "subState") == 0);
        press(FIRE);
        // a path already on the board burns first
        until("play with no burn", 300, () -> getInt(game, "state") == 0 && getInt(game, "subState") == 0
                && getInt(game, "stepCounter") == -1);
    }

    /**
     * Lays tiles along a row as horizontal straights, except one vertical straight at col, so that
     * rotating that tile once completes a path from the left edge to the firework.
     */
    public void layPath(Object game, int row, int col) throws Exception {
        int[][] cells = (int[][]) get(game, "cells");
        int[][] rotations = (int[][]) get(game, "rotations");
        int[][] connections = (int[][]) get(game, "connections");
        for (int c = 0; c < 6; c++) {
            cells[row][c] = 0;
            rotations[row][c] = c == col ? 0 : 1;
            connections[row][c] = c == col ? 5 : 10;
            ((int[][]) get(game, "flagsA"))[row][c] = 0;
            ((int[][]) get(game, "flagsB"))[row][c] = 0;
        }
    }

    /** Moves right along the menu row to that item and selects it. */
    public void choose(int item) throws Exception {
        moveTo(item);
        press(FIRE);
    }

    private void moveTo(int item) throws Exception {
        Object menu = waitFor("GameScreen", 100);
        for (int i = 0; i < 8; i++) {
            int[][] slots = (int[][]) get(menu, "slots");
            if (slots[selRow()][((Integer) getStatic("GameScreen", "selCol")).intValue()] == item) {
                return;
            }
            press(RIGHT);
        }
        fail("item " + item + " is not in the menu row");
    }

    public int selRow() throws Exception {
        return ((Integer) getStatic("GameScreen", "selRow")).intValue();
    }

    /** Ends the MIDlet from wherever it is, as the runtime does when it closes it. */
    public void close() throws Exception {
        if (running()) {
            call(midlet, "destroyApp", true);
        }
    }

    /** Ends the MIDlet through the menu's Exit item (row 0, entry 6) and waits for the runtime. */
    public void exit() throws Exception {
        press(RIGHT_SOFT, 2);
        moveTo(16);
        // the loop ends with this key, so no frame follows it
        call(canvas(), "keyPressed", FIRE);
        for (int i = 0; i < 50 && running(); i++) {
            Thread.sleep(100);
        }
    }
}
