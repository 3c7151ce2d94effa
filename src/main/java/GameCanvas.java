/*
 * Runs the game on a FullCanvas. It keeps a persistent store of 395 big-endian int slots plus ten
 * strings, turns key and pointer events into per-frame bit flags, and switches screens with
 * animated transitions. Each pass of runLoop calls updateTransition, which installs a pending
 * screen once no transition is running. The loop then latches keys and updates the current screen,
 * and paint draws that screen and the transition overlay, advancing its progress. requestScreen
 * and requestPush only set pending flags and start a covering transition (direction 1); once paint
 * ends it, the next frame swaps the screen and starts a revealing one (direction 0). All of this
 * state is static and shared with the screens.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏主 Canvas 类，实现 Screen 接口，管理游戏循环、输入、屏幕状态机和转场动画
 */
public final class GameCanvas extends FullCanvas implements Screen {
    /**
     * getInt and setInt read and write this array four bytes per slot; saveStore writes it as the
     * first 1580 bytes of the record.
     */
    private static byte[] store = null; // 持久化存储的字节数组
    private static StringBuffer[] strings = null; // 持久化存储中的字符串
    /**
     * heldKeys follows presses and releases directly. pressedKeys and releasedKeys collect events
     * until latchKeys clears them each frame.
     */
    private static int heldKeys = 0; // 当前被按住的键位标志
    private static int pressedKeys = 0; // 本帧刚按下的键位标志
    private static int releasedKeys = 0; // 本帧刚释放的键位标志
    private static boolean pointerDragging = false; // 是否正在拖动触屏
    private static int pointerX; // 触屏坐标 X
    private static int pointerY; // 触屏坐标 Y
    /**
     * The only mask isKeyPressed reads: the bits pressed between the last two latchKeys calls.
     */
    private static int previousKeys = 0; // 上一帧的键位标志快照（供帧间查询）
    public static int frameDelay = 66; // 游戏循环帧间延迟（毫秒）
    private static Screen currentScreen = null; // 当前活动的屏幕对象
    public static Graphics graphics = null; // 当前绘制上下文
    private static int frameCount = 0; // 总帧数计数器
    public static int offsetX; // 内容区域 X 偏移（居中）
    public static int offsetY; // 内容区域 Y 偏移（居中）
    public static int screenWidth; // 逻辑屏幕宽度
    public static int screenHeight; // 逻辑屏幕高度
    public static boolean drawScene = true; // 是否绘制底层场景（转场期间临时关闭）
    /**
     * Transition length in progress units for each type 0 to 6, looked up in beginTransition; with
     * step 1, one unit is one painted frame.
     */
    private static final int[] transitionTimes = { 8, 10, 10, 8, 8, 16, 16 };
    /**
     * Set by requestScreen and requestPush and consumed by updateTransition only when no
     * transition is running; a pending screen is handled before a pending push.
     */
    private static boolean pendingScreen = false;
    private static boolean pendingPush = false;
    private static int pendingScreenId = 0;
    private static int pendingPushId = 0;
    /**
     * True while transitionType is -2; beginTransition then picks GameUtil.random() % 7 as the
     * type each time.
     */
    private static boolean autoTransition = true;
    private static boolean transitioning = false;
    /**
     * -2 asks for a random type and -1 for none; with -1, paint's default branch ends the
     * transition on its first paint.
     */
    private static int transitionType = -2;
    /**
     * 0 reveals the new screen as the overlay shrinks; 1 covers the old screen as it grows.
     */
    private static int transitionDirection;
    private static int transitionLength = 16;
    /**
     * Added to transitionProgress after each painted overlay. setTransitionStep keeps it at least
     * 1 so every transition ends.
     */
    private static int transitionStep = 1;
    private static int fadeColor = -16777216; // -16777216 = 0xFF000000 (0xFF << 24) in ARGB
    private static String loadingMessage = null; // 加载等待提示文字（null 表示无需等待）
    /**
     * Runs from 0 to at least transitionLength and can overshoot: length 10 with step 3 goes 0, 3,
     * 6, 9, 12.
     */
    private static int transitionProgress;

    /**
     * 初始化默认数据：设置默认选项值、默认字符串和默认高分榜
     */
    private static void initDefaults() {
        // 分配存储空间：395 个槽 x (4字节 int)
        store = new byte[1580];
        // Every slot not set below reads as 0, for example 3 to 6, 18 to 27, 37 and 47.
        for (int idx = 0; idx < 1580; idx++) {
            store[idx] = 0;
        }
        strings = new StringBuffer[10];
        for (int idx = 0; idx < strings.length; idx++) {
            strings[idx] = new StringBuffer("");
        }
        // 设置默认选项值
        setInt(0, 2);
        setInt(1, 1);
        // Slots 8 to 12 and 13 to 17 start as two descending lists of five scores, 2000 down to
        // 100.
        setInt(8, 2000);
        setInt(9, 1000);
        setInt(10, 500);
        setInt(11, 200);
        setInt(12, 100);
        setInt(13, 2000);
        setInt(14, 1000);
        setInt(15, 500);
        setInt(16, 200);
        setInt(17, 100);
        setInt(7, 0);
        // Strings 0 to 4 and 5 to 9 repeat the same five default names.
        setString(0, "SO");
        setString(1, "TO");
        setString(2, "DO");
        setString(3, "GO");
        setString(4, "XO");
        setString(5, "SO");
        setString(6, "TO");
        setString(7, "DO");
        setString(8, "GO");
        setString(9, "XO");
        int idx;
        for (idx = 0; idx < 9; idx++) {
            setInt(28 + idx, 0);
        }
        for (idx = 0; idx < 9; idx++) {
            setInt(38 + idx, 0);
        }
        // 设置默认高分榜
        for (int row = 0; row < 9; row++) {
            // Six blocks of 9 by 6 slots are set to -1, starting at 48, 103, 158, 213, 268 and
            // 323. Each block spans 54 slots, so slots 102, 157, 212, 267, 322 and 377 between
            // them stay 0.
            for (int col = 0; col < 6; col++) {
                setInt(48 + row * 6 + col, -1);
            }

        }

        for (int row = 0; row < 9; row++) {

            for (int col = 0; col < 6; col++) {
                setInt(158 + row * 6 + col, -1);
            }
        }

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                setInt(268 + row * 6 + col, -1);
            }
        }

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                setInt(103 + row * 6 + col, -1);
            }
        }

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                setInt(213 + row * 6 + col, -1);
            }
        }

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 6; col++) {
                setInt(323 + row * 6 + col, -1);
            }
        }
        setInt(2, 0);
        setInt(388, 0);
        setInt(378, 0);
        // Derived from the current GameUtil.frameInterval: with 66, 121000 / 66 = 1833, stored as
        // 1832.
        setInt(379, 121000 / GameUtil.frameInterval - 1);
        setInt(380, 0);
        setInt(381, 0);
        setInt(382, 10);
        setInt(383, 0);
        setInt(384, 0);
        setInt(385, 0);
        setInt(386, 0);
        setInt(387, 0);
        setInt(389, 0);
        setInt(390, 0);
        setInt(391, 10);
        setInt(392, 0);
        setInt(393, 0);
        setInt(394, 0);
    }

    /**
     * Rebuilds store and strings from GameUtil.loadRecord, or returns false when that gives null
     * so loadOrInit writes defaults. The record must hold 1580 bytes, then for each of the ten
     * strings a 16-bit big-endian length followed by that many 16-bit big-endian chars, as
     * saveStore writes it.
     */
    private static boolean loadStore() {
        byte[] bytes;
        if ((bytes = GameUtil.loadRecord()) == null) {
            return false;
        }
        store = new byte[1580];
        strings = new StringBuffer[10];
        System.arraycopy(bytes, 0, store, 0, 1580);
        int pos = 1580;
        for (int idx = 0; idx < strings.length; idx++) {
            // The masks stop sign extension: bytes 0x01 and 0x2C give length 300. A length above
            // 32767 turns negative in the short, so no chars are read.
            short len = (short) (bytes[pos] << 8 & 65280 | bytes[pos + 1] & 255);
            pos += 2;
            strings[idx] = new StringBuffer();
            for (int ch = 0; ch < len; ch++) {
                strings[idx].append((char) (bytes[pos] << 8 & 65280 | bytes[pos + 1] & 255));
                pos += 2;
            }
        }
        return true;
    }

    /**
     * 持久化存储结构：前 1580 字节为 int 数组，后续为字符串数据
     */
    public static void saveStore() {
        // Each string costs a 2-byte length plus 2 bytes per char; ten 2-char names give 1580 + 10
        // * 3 * 2 = 1640 bytes.
        int size = 1580;
        for (int idx = 0; idx < strings.length; idx++) {
            size += (strings[idx].length() + 1) * 2;
        }
        byte[] bytes = new byte[size];
        System.arraycopy(store, 0, bytes, 0, 1580);
        int pos = 1580;
        for (int idx = 0; idx < strings.length; idx++) {
            short len = (short) strings[idx].length();
            bytes[pos] = (byte) (len >> 8 & 255);
            bytes[pos + 1] = (byte) (len & 255);
            pos += 2;
            for (int ch = 0; ch < strings[idx].length(); ch++) {
                bytes[pos] = (byte) (strings[idx].charAt(ch) >> 8 & 255);
                bytes[pos + 1] = (byte) (strings[idx].charAt(ch) & 255);
                pos += 2;
            }
        }
        // store and strings must still be allocated here; saveAndRelease is what nulls them.
        GameUtil.saveRecord(bytes);
    }

    /**
     * 首次运行加载数据，加载失败则初始化默认值并保存
     */
    private static void loadOrInit() {
        if (!loadStore()) {
            initDefaults();
            saveStore();
        }
    }

    /**
     * 退出前保存数据并释放内存
     */
    private static void saveAndRelease() {
        // After this, getInt, setInt and the string methods fail until the store is rebuilt;
        // updateTransition calls this only when quitting.
        saveStore();
        store = null;
        strings = null;
    }

    /**
     * 读取指定索引的整型值（大端序解码）
     */
    public static int getInt(int index) {
        // Slot index covers bytes index*4 to index*4+3, valid for 0 to 394. The masks undo sign
        // extension: bytes 0, 0, 7, 0xD0 decode to 2000.
        return store[0 + index * 4] << 24 & 0xFF000000 | store[1 + index * 4] << 16 & 0xFF0000
                | store[2 + index * 4] << 8 & 0xFF00 | store[3 + index * 4] & 0xFF;
    }

    /**
     * 写入整型值到指定索引（大端序编码）
     */
    public static void setInt(int index, int value) {
        // The most significant byte goes first, so 2000 becomes 0, 0, 7, 0xD0 and -1 becomes four
        // 0xFF bytes.
        store[0 + index * 4] = (byte) (value >> 24 & 0xFF);
        store[1 + index * 4] = (byte) (value >> 16 & 0xFF);
        store[2 + index * 4] = (byte) (value >> 8 & 0xFF);
        store[3 + index * 4] = (byte) (value & 0xFF);
    }

    /**
     * 读取指定索引的字符串值
     */
    public static String getString(int index) {
        return strings[index].toString();
    }

    /**
     * 设置指定索引的字符串值
     */
    public static void setString(int index, String value) {
        // Replaces the buffer rather than editing it; index must be 0 to 9.
        strings[index] = new StringBuffer(value);
    }

    /**
     * 按键代码映射到内部键位标志位
     */
    private static final int keyToFlag(int keyCode) {
        // Each handled code gets its own bit, so flags from several keys can be ORed and tested
        // together. Any other code yields 0 and leaves the masks unchanged. Bit 1048576 is left
        // for the pointer.
        switch (keyCode) {
        case -6:
            return 65536;
        case -7:
            return 131072;
        case -5:
            return 262144;
        case KEY_NUM2:
            return 4;
        case KEY_NUM4:
            return 16;
        case KEY_NUM6:
            return 64;
        case KEY_NUM8:
            return 256;
        case KEY_NUM0:
            return 1;
        case KEY_NUM1:
            return 2;
        case KEY_NUM3:
            return 8;
        case KEY_NUM5:
            return 32;
        case KEY_NUM7:
            return 128;
        case KEY_NUM9:
            return 512;
        case -1:
            return 4096;
        case -4:
            return 32768;
        case -2:
            return 8192;
        case -3:
            return 16384;
        case KEY_STAR:
            return 2048;
        case KEY_POUND:
            return 1024;
        case -10:
            return 524288;
        }
        return 0;
    }

    public final void keyPressed(int keyCode) {
        int flag = keyToFlag(keyCode);
        // latchKeys holds the same lock, so a press is never cleared before it is latched
        synchronized (GameCanvas.class) {
            pressedKeys |= flag;
        }
        heldKeys |= flag;
    }

    public final void keyReleased(int keyCode) {
        int flag = keyToFlag(keyCode);
        releasedKeys |= flag;
        heldKeys &= ~flag;
    }

    public final void pointerPressed(int px, int py) {
        synchronized (GameCanvas.class) {
            // The pointer shares the key masks through bit 1048576, so isKeyPressed(1048576)
            // reports a tap. The press position is kept in pointerX and pointerY.
            pressedKeys |= 1048576;
        }
        heldKeys |= 1048576;
        pointerDragging = false;
        pointerX = px;
        pointerY = py;
    }

    public final void pointerReleased(int px, int py) {
        releasedKeys |= 1048576;
        heldKeys &= ~1048576;
        pointerDragging = false;
        pointerX = px;
        pointerY = py;
    }

    public final void pointerDragged(int px, int py) {
        // Only the position and the dragging flag change; no bit is set in the key masks.
        pointerDragging = true;
        pointerX = px;
        pointerY = py;
    }

    /**
     * A synchronized static method locks GameCanvas.class, like the press handlers. A press that
     * reaches pressedKeys is either copied into previousKeys now or kept for the next frame.
     */
    private static final synchronized void latchKeys() {
        previousKeys = pressedKeys;
        pressedKeys = 0;
        releasedKeys = 0;
    }

    /**
     * Called each frame while a transition runs, so presses during a transition are dropped and
     * isKeyPressed reports nothing until the first latch after it ends.
     */
    private static final void resetInput() {
        pressedKeys = 0;
        heldKeys = 0;
        releasedKeys = 0;
        pointerDragging = false;
        previousKeys = 0;
    }

    public static final boolean isKeyPressed(int flag) {
        // True if any bit of flag was pressed in the last latched interval, so a mask like 16400
        // (code -3 plus KEY_NUM4) accepts either key.
        if ((previousKeys & flag) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 重置裁剪区域为全屏
     */
    private static void resetClip() {
        // The clip and the fills use the full canvas size, not the centred 176 by 208 area.
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * 用指定颜色填充整个屏幕
     */
    public static final void fillScreen(int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * 重置裁剪区域后用指定颜色清除屏幕
     */
    public static final void clearScreen(int color) {
        resetClip();
        graphics.setColor(color);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * 获取当前帧编号
     */
    public static final int getFrameCount() {
        return frameCount;
    }

    /**
     * 构造函数：初始化屏幕尺寸和偏移，加载存档并更新计数，然后请求首个屏幕
     */
    public GameCanvas() {
        // screenWidth and screenHeight start at 0, so these take the canvas size.
        screenWidth = Math.max(screenWidth, getWidth());
        screenHeight = Math.max(screenHeight, getHeight());
        // Centres a 176 by 208 area: a 240-wide canvas gives (240 - 176) >> 1 = 32, and a smaller
        // canvas gives a negative offset.
        offsetX = Math.max(screenWidth, getWidth()) - 176 >> 1;
        offsetY = Math.max(screenHeight, getHeight()) - 208 >> 1;
        loadOrInit();
        // Slot 5 goes up by one per construction and is saved at once.
        setInt(5, getInt(5) + 1);
        saveStore();
        // currentScreen is still null, so no cover starts; the first frame of runLoop installs
        // screen 1 and reveals it.
        requestScreen(1);
    }

    public final void hideNotify() {
        GameUtil.paused = true;
    }

    /**
     * 主游戏循环：持续运行直到被终止，每帧更新转场、输入、屏幕逻辑并刷新 UI
     */
    public final void runLoop() {
        // Any exception, including an interrupted sleep, ends the loop silently.
        try {
            while (!GameUtil.quit) {
                long startTime = System.currentTimeMillis();
                // The swap runs first, so a screen installed this frame also updates and paints in
                // the same frame.
                updateTransition();
                if (!transitioning) {
                    latchKeys();
                } else {
                    resetInput();
                }
                // While covering, the old screen is frozen; during a reveal the new screen runs
                // but sees no input.
                if (!transitioning || transitionDirection != 1) {
                    if (currentScreen != null) {
                        currentScreen.update();
                    }
                }
                // paint also advances transitionProgress, so repainting on every transition frame
                // is what lets a transition end.
                if (drawScene || transitioning) {
                    repaint();
                    serviceRepaints();
                }
                frameCount++;
                long elapsed;
                // With an interval of 66 and 20 ms of work, the thread sleeps 46 ms; an overrun
                // still sleeps 1 ms.
                if ((elapsed = System.currentTimeMillis() - startTime) < GameUtil.frameInterval) {
                    Thread.sleep(GameUtil.frameInterval - elapsed);
                } else {
                    Thread.sleep(1L);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The canvas meets the Screen contract with no-ops; updateTransition never installs the canvas
     * itself as currentScreen.
     */
    public final void setMode(int mode) {
    }

    public final void loadScreen() {
    }

    public final void update() {
    }

    public final void render() {
    }

    /**
     * 返回当前是否处于转场状态
     */
    public static final boolean isTransitioning() {
        return transitioning;
    }

    /**
     * 设置转场类型（-2 表示自动随机），输入 -1 关闭转场
     */
    public static final void setTransitionType(int type) {
        // Any value other than -2 fixes the type for later transitions; -1 gives no overlay at
        // all.
        autoTransition = type == -2;
        transitionType = type;
    }

    public static final void setTransitionStep(int step) {
        transitionStep = Math.max(1, step);
    }

    /**
     * 设置加载提示（非 null 时在转出动画结束后显示加载图片）
     */
    public static final void setLoadingMessage(String message) {
        // Only whether the message is null matters. At the end of a cover, paint shows
        // /loading.png and resets the message to null; the text itself is never drawn.
        loadingMessage = message;
    }

    /**
     * 更新转场动画进度：驱动转场完成后实际切换屏幕对象
     */
    private static final void updateTransition() {
        // Requests wait until the running transition has ended, so a request made mid-transition
        // takes effect after it.
        if (!transitioning) {
            if (pendingScreen) {
                pendingScreen = false;
                // The old screen is dropped before the new one is built, and frameInterval and
                // drawScene return to their defaults.
                currentScreen = null;
                GameUtil.frameInterval = frameDelay;
                drawScene = true;
                switch (pendingScreenId) {
                // Id 0 and any id without a case save and release the store and set GameUtil.quit,
                // so runLoop stops after this frame.
                case 0:
                default:
                    // 退出游戏
                    saveAndRelease();
                    GameUtil.quit = true;
                    break;
                case 1:
                    currentScreen = new SplashScreen();
                    break;
                case 2:
                    currentScreen = new GameScreen();
                    break;
                case 4:
                    currentScreen = new HighScoreScreen();
                    break;
                case 6:
                    currentScreen = new FireworkGame();
                    break;
                }
                // Every swap is followed by a revealing transition.
                beginTransition(0);
            } else if (pendingPush) {
                pendingPush = false;
                GameUtil.frameInterval = frameDelay;
                drawScene = true;
                // A push keeps the same object, changing its mode and then reloading it, so
                // currentScreen must not be null here.
                currentScreen.setMode(pendingPushId);
                currentScreen.loadScreen();
                beginTransition(0);
            }
        }
    }

    /**
     * 请求切换到新屏幕
     */
    public static final void requestScreen(int screenId) {
        pendingScreen = true;
        pendingScreenId = screenId;
        // Before the first screen exists, the swap happens on the next updateTransition with no
        // cover animation.
        if (currentScreen != null) {
            beginTransition(1);
        }
    }

    /**
     * 请求在当前屏幕上切换子模式
     */
    public static final void requestPush(int pushId) {
        pendingPush = true;
        pendingPushId = pushId;
        beginTransition(1);
    }

    /**
     * 开始转场动画
     */
    private static final void beginTransition(int direction) {
        transitionDirection = direction;
        transitioning = true;
        transitionProgress = 0;
        // Type and length are fixed when a transition begins, so a cover and its reveal may use
        // different random types.
        if (autoTransition) {
            transitionType = GameUtil.random() % 7;
        }
        // With type -1, transitionLength keeps its last value, which paint's default branch
        // ignores.
        if (transitionType != -1) {
            transitionLength = transitionTimes[transitionType];
        }
        // The old screen stops rendering while it is covered; updateTransition sets drawScene back
        // when it installs the next screen.
        if (transitionDirection == 1) {
            drawScene = false;
        }
    }

    public final void paint(Graphics gfx) {
        // Kept in the static field so screens and helpers draw through GameCanvas.graphics during
        // this call.
        graphics = gfx;
        resetClip();
        if (currentScreen != null && drawScene) {
            currentScreen.render();
        }
        // Each overlay type sizes itself from transitionProgress / transitionLength, growing for
        // direction 1 and shrinking for direction 0.
        if (transitioning) {
            switch (transitionType) {
                case 0: {
                    int squareSize;
                    if (transitionDirection == 0) {
                        // Type 0 draws 16-pixel squares centred in their cells; length 8 with
                        // progress 2 on a reveal gives 12-pixel squares inset 2. The loops include
                        // one extra row and column to cover a partial edge cell.
                        squareSize = 16 * (transitionLength - transitionProgress) / transitionLength;
                    } else {
                        squareSize = 16 * transitionProgress / transitionLength;
                    }
                    for (int row = screenHeight / 16; row >= 0; --row) {
                        for (int col = screenWidth / 16; col >= 0; --col) {
                            GameUtil.fillRect(graphics, col * 16 + (16 - squareSize) / 2, row * 16 + (16 - squareSize) / 2, squareSize, squareSize, fadeColor);
                        }
                    }
                    break;
                }
                case 1: {
                    int halfHeight;
                    if (transitionDirection == 0) {
                        // Type 1 draws bars from top and bottom that meet in the middle: height
                        // 208, length 10 and progress 5 while covering give 52-pixel bars.
                        halfHeight = screenHeight * (transitionLength - transitionProgress) / (transitionLength * 2);
                    } else {
                        halfHeight = screenHeight * transitionProgress / (transitionLength * 2);
                    }
                    GameUtil.fillRect(graphics, 0, 0, screenWidth, halfHeight, fadeColor);
                    GameUtil.fillRect(graphics, 0, screenHeight - halfHeight, screenWidth, halfHeight, fadeColor);
                    break;
                }
                case 2: {
                    int halfWidth;
                    if (transitionDirection == 0) {
                        // Type 2 does the same with bars from left and right.
                        halfWidth = screenWidth * (transitionLength - transitionProgress) / (transitionLength * 2);
                    } else {
                        halfWidth = screenWidth * transitionProgress / (transitionLength * 2);
                    }
                    GameUtil.fillRect(graphics, 0, 0, halfWidth, screenHeight, fadeColor);
                    GameUtil.fillRect(graphics, screenWidth - halfWidth, 0, halfWidth, screenHeight, fadeColor);
                    break;
                }
                case 3: {
                    int alpha;
                    if (transitionDirection == 0) {
                        // Type 3 uses fadeColor's RGB with a computed alpha: length 8 and progress
                        // 2 while covering give alpha 63.
                        alpha = 255 * (transitionLength - transitionProgress) / transitionLength;
                    } else {
                        alpha = 255 * transitionProgress / transitionLength;
                    }
                    GameUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight, alpha << 24 | fadeColor & 16777215);
                    break;
                }
                case 4: {
                    int ellipseWidth;
                    int ellipseHeight;
                    if (transitionDirection == 0) {
                        // Type 4 draws a centred ellipse that reaches 1.5 times the screen in each
                        // axis at full progress, enough to cover the corners; width 176 with
                        // length 8 gives 264.
                        ellipseWidth = screenWidth * 3 * (transitionLength - transitionProgress) / (transitionLength * 2);
                        ellipseHeight = screenHeight * 3 * (transitionLength - transitionProgress) / (transitionLength * 2);
                    } else {
                        ellipseWidth = screenWidth * 3 * transitionProgress / (transitionLength * 2);
                        ellipseHeight = screenHeight * 3 * transitionProgress / (transitionLength * 2);
                    }
                    graphics.setColor(fadeColor);
                    graphics.fillArc(screenWidth - ellipseWidth >> 1, screenHeight - ellipseHeight >> 1, ellipseWidth, ellipseHeight, 0, 360);
                    break;
                }
                case 5: {
                    int sliceCount = 10;
                    int sliceHeight;
                    // Type 5 uses horizontal slices of screenHeight / 10, plus one more when that
                    // leaves a remainder. Slice i starts i steps later and grows by sliceHeight /
                    // (length - sliceCount) per step. Height 208 gives 20-pixel slices and
                    // sliceCount 11; with length 16 the divisor is 5, so slice 3 is full at
                    // progress 8.
                    if ((sliceHeight = screenHeight / 10) * 10 < screenHeight) {
                        ++sliceCount;
                    }
                    for (int sliceIdx = 0; sliceIdx <= sliceCount; ++sliceIdx) {
                        int accum = sliceHeight * (transitionProgress - sliceIdx) / (transitionLength - sliceCount);
                        if (transitionDirection == 0) {
                            GameUtil.fillRect(graphics, 0, sliceIdx * sliceHeight + accum, screenWidth, sliceHeight - accum, fadeColor);
                        } else {
                            GameUtil.fillRect(graphics, 0, sliceIdx * sliceHeight, screenWidth, accum, fadeColor);
                        }
                    }
                    break;
                }
                case 6: {
                    int sliceCount = 10;
                    int sliceWidth;
                    // Type 6 uses the same staggered slices across the width.
                    if ((sliceWidth = screenWidth / 10) * 10 < screenWidth) {
                        ++sliceCount;
                    }
                    for (int sliceIdx = 0; sliceIdx <= sliceCount; ++sliceIdx) {
                        int accum = sliceWidth * (transitionProgress - sliceIdx) / (transitionLength - sliceCount);
                        if (transitionDirection == 0) {
                            GameUtil.fillRect(graphics, sliceIdx * sliceWidth + accum, 0, sliceWidth - accum, screenHeight, fadeColor);
                        } else {
                            GameUtil.fillRect(graphics, sliceIdx * sliceWidth, 0, accum, screenHeight, fadeColor);
                        }
                    }
                    break;
                }
                default: {
                    // Unknown types, including -1, draw nothing and finish at once.
                    transitionProgress = transitionLength;
                    break;
                }
            }
            // Checked after drawing, so the last overlay is painted at full or overshot progress
            // before the transition ends.
            if (transitionProgress >= transitionLength) {
                // The loading image appears only at the end of a cover, drawn at 36, 92 inside the
                // centred area over a cleared screen.
                if (loadingMessage != null && transitionDirection == 1) {
                    ImageList loadingImages;
                    (loadingImages = new ImageList()).add(GameUtil.loadImage("/loading.png"));
                    clearScreen(0);
                    loadingImages.draw(graphics, 0, offsetX + 36, offsetY + 92);
                    loadingMessage = null;
                }
                // Progress is not advanced on the final paint; the next updateTransition can now
                // act on pending requests.
                transitioning = false;
                return;
            }
            transitionProgress += transitionStep;
        }
    }
}
