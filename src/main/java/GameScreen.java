/*
 * Drives a menu and three scrolling text pages, picked by the static mode. In mode 0 the menu is a
 * grid of item ids: slots holds one row per entry of itemIds, and itemIds[r] is the item that
 * opens row r, so update moves sideways in a row, descends when an opening item is chosen, and
 * climbs back to the cell holding that item. handleItem acts on a chosen id by writing numbered
 * values through GameCanvas.setInt, saving, rebuilding slots or requesting another screen.
 * Rendering blits a logo buffer composed once in loadScreen, then swaying smoke, the selected icon
 * and, for rows with several items, two cursor arrows. selRow and selCol are static, so the menu
 * position outlives each instance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    /**
     * Labels indexed by item id, in the same order as the 17 icons added in initIcons.
     */
    private static final String[] itemNames = {"关卡模式", "休闲模式", "新的游戏", "继续游戏", "选择关卡", "排行榜", "帮助",
            "关于", "开发群", "选项", "声音 关", "声音 小", "声音 中", "声音 大", "振动 开", "振动 关", "退出"};
    private static final String[] subNames = {"<", ">"};
    /**
     * Static, so setMode on one instance changes the mode of every instance; 0 is the menu, 1 to 3
     * are the text pages built in loadScreen.
     */
    private static int mode = 0;
    private Image buffer = null;
    private Graphics bufferGraphics = null;
    private ScrollList dialog = null;
    /**
     * baseX to baseX + itemWidth spans 29 to 146 of the 176-pixel buffer, so the item strip sits
     * almost centered; baseY is 20 above the buffer's 208-pixel bottom.
     */
    private int baseX = GameCanvas.offsetX + 29;
    private int baseY = GameCanvas.offsetY + 208 - 20;
    private int itemWidth = 117;
    private int itemHeight = 0;
    /**
     * itemIds[r] is the id that opens row r of slots; -1 matches no item, so row 0 is the root and
     * climbing from it changes nothing.
     */
    private int[] itemIds = {-1, 0, 1, 9};
    /**
     * Rows of item ids; slots[selRow][selCol] is the item on show. Rebuilt by initSlots after
     * stored settings change.
     */
    private int[][] slots = null;
    private ImageList icons = null;
    private ImageList cursor = null;
    private static int selRow = 0;
    private static int selCol = 0;
    private int bobX = 60;
    private int bobY = 15;
    /**
     * Counts from 0 up to 30 in update; below 30 drawSmoke draws the smoke faded, at 30 it draws
     * it whole.
     */
    private int fadeStep = 0;
    private int animFrame = 0;
    private static Image smokeImage;
    private static Image cursorImage;

    /**
     * Row contents depend on GameCanvas ints read here, so this must rerun after any of them
     * change. Row 1 leads with item 3 when int 2 is positive, else item 4 when int 3 is positive;
     * row 2 gains item 3 once int 388 is positive. Row 3 shows one item per setting, offset by its
     * value: int 0 of 2 shows item 12.
     */
    private void initSlots() {
        slots[0] = new int[]{0, 1, 9, 6, 7, 8, 16};

        if (GameCanvas.getInt(2) > 0) {
            slots[1] = new int[]{3, 2, 5};
        } else if (GameCanvas.getInt(3) > 0) {
            slots[1] = new int[]{2, 4, 5};
        } else {
            slots[1] = new int[]{2, 5};
        }

        if (GameCanvas.getInt(388) > 0) {
            slots[2] = new int[]{3, 2, 5};
        } else {
            slots[2] = new int[]{2, 5};
        }

        slots[3] = new int[]{10 + GameCanvas.getInt(0), 14 + GameCanvas.getInt(1)};
    }

    /**
     * Ids 0, 1 and 9 do nothing here, since update then descends into the row they open. Ids 2, 3
     * and 5 branch on selRow, which is still the row holding the chosen item, so they act for the
     * submenu they sit in.
     */
    private void handleItem(int itemId) {
        switch (itemId) {
            case 0:
                break;

            case 1:
                break;

            case 2:
                // Row 1 resets its own cells: 9 from 28, three 54-cell grids from 48, 158 and 268
                // set to -1, and singles 378 to 387; int 2 set to 1 makes initSlots offer item 3
                // in row 1 afterwards.
                switch (selRow) {
                    case 1:
                        GameCanvas.setInt(4, 0);
                        GameCanvas.setInt(2, 1);

                        for (int i = 0; i < 9; i++) {
                            GameCanvas.setInt(28 + i, 0);
                        }

                        GameCanvas.setInt(378, 0);
                        // With frameDelay 100, as SplashScreen sets it, this stores 1209.
                        GameCanvas.setInt(379, (121000 / GameUtil.frameDelay) - 1);
                        GameCanvas.setInt(380, 0);
                        GameCanvas.setInt(381, 0);
                        GameCanvas.setInt(382, 10);

                        // Each grid index is base + i*6 + j, so i=8, j=5 gives base + 53, the last
                        // of 54 cells; bases are 110 apart, leaving gaps that row 2's grids fill.
                        for (int i = 0; i < 9; i++) {
                            for (int j = 0; j < 6; j++) {
                                GameCanvas.setInt(48 + (i * 6) + j, -1);
                                GameCanvas.setInt(158 + (i * 6) + j, -1);
                                GameCanvas.setInt(268 + (i * 6) + j, -1);
                            }
                        }

                        GameCanvas.setInt(383, 0);
                        GameCanvas.setInt(384, 0);
                        GameCanvas.setInt(385, 0);
                        GameCanvas.setInt(386, 0);
                        GameCanvas.setInt(387, 0);
                        break;

                    // Row 2 does the same for its cells: 38 to 46, grids from 103, 213 and 323,
                    // and singles 389 to 394; int 388 set to 1 adds item 3 to row 2.
                    case 2:
                        GameCanvas.setInt(4, 1);
                        GameCanvas.setInt(388, 1);
                        GameCanvas.setInt(389, 0);

                        for (int i = 0; i < 9; i++) {
                            GameCanvas.setInt(38 + i, 0);
                        }

                        GameCanvas.setInt(390, 0);
                        GameCanvas.setInt(391, 10);
                        GameCanvas.setInt(392, 0);
                        GameCanvas.setInt(393, 0);

                        for (int i = 0; i < 9; i++) {
                            for (int j = 0; j < 6; j++) {
                                GameCanvas.setInt(103 + (i * 6) + j, -1);
                                GameCanvas.setInt(213 + (i * 6) + j, -1);
                                GameCanvas.setInt(323 + (i * 6) + j, -1);
                            }
                        }

                        GameCanvas.setInt(394, 0);
                        break;
                }

                // Shared by both rows: reset int 6 and persist all writes before switching to
                // screen 6.
                GameCanvas.setInt(6, 0);
                GameCanvas.saveStore();
                GameCanvas.requestScreen(6);
                GameCanvas.setLoadingMessage("");
                return;

            case 3:
                // Continuing only records the row in int 4, leaving every other stored value as it
                // is.
                switch (selRow) {
                    case 1:
                        GameCanvas.setInt(4, 0);
                        break;

                    case 2:
                        GameCanvas.setInt(4, 1);
                        break;
                }

                GameCanvas.requestScreen(6);
                GameCanvas.setLoadingMessage("");
                return;

            case 4:
                // Int 4 gets 4, a value neither menu row writes, before screen 10.
                GameCanvas.setInt(4, 4);
                GameCanvas.requestScreen(10);
                return;

            case 5:
                // Each row passes its own argument set before opening screen 4.
                switch (selRow) {
                    case 1:
                        HighScoreScreen.findInsertRow(false, 2, 5, 8, 0, 7, true);
                        break;

                    case 2:
                        HighScoreScreen.findInsertRow(false, 2, 5, 13, 5, 7, true);
                        break;
                }

                GameCanvas.requestScreen(4);
                return;

            case 6:
                GameCanvas.requestPush(1);
                return;

            case 7:
                GameCanvas.requestPush(2);
                return;

            case 8:
                GameCanvas.requestPush(3);
                return;

            case 9:
                break;

            // Ids 10 to 13 cycle int 0: each stores the next value (1, 2, 3, then 0), and
            // initSlots then shows item 10 plus it, so choosing item 12 stores 3 and item 13
            // appears.
            case 10:
                GameCanvas.setInt(0, 1);
                GameCanvas.saveStore();
                initSlots();
                return;

            case 11:
                GameCanvas.setInt(0, 2);
                GameCanvas.saveStore();
                initSlots();
                return;

            case 12:
                GameCanvas.setInt(0, 3);
                GameCanvas.saveStore();
                initSlots();
                return;

            case 13:
                GameCanvas.setInt(0, 0);
                GameCanvas.saveStore();
                initSlots();
                return;

            // Ids 14 and 15 toggle int 1 the same way: item 14 stores 1 so item 15 shows, and item
            // 15 stores 0.
            case 14:
                GameCanvas.setInt(1, 1);
                GameCanvas.saveStore();
                initSlots();
                return;

            case 15:
                GameCanvas.setInt(1, 0);
                GameCanvas.saveStore();
                initSlots();
                return;

            case 16:
                GameCanvas.requestScreen(0);
                break;
        }
    }

    public GameScreen() {
        loadScreen();
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Every reference from the previous mode is dropped first, so only the members built by the
     * current mode's case are non-null, and update and render for a mode use only those.
     */
    public final void loadScreen() {
        GameCanvas.setTransitionType(5);

        buffer = null;
        bufferGraphics = null;
        slots = null;
        icons = null;
        cursor = null;
        dialog = null;

        switch (mode) {
            case 0:
                GameUtil.setFont(2);
                // The background is composed once: black fill plus the centered logo, e.g. a
                // 100-pixel-wide logo lands at (176 - 100) >> 1 = 38; render blits it each frame.
                buffer = Image.createImage(176, 208);
                bufferGraphics = buffer.getGraphics();
                slots = new int[itemIds.length][];
                initSlots();
                initIcons();
                cursor = new ImageList();

                for (int i = 0; i < 4; i++) {
                    cursor.add(GameUtil.loadImage(71 + i));
                }

                Image logo = GameUtil.loadImage(165);
                // Static images, reloaded each time mode 0 loads.
                cursorImage = GameUtil.loadImage(166);
                smokeImage = GameUtil.loadImage(18);
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, 176, 208);
                bufferGraphics.drawImage(logo, (buffer.getWidth() - logo.getWidth()) >> 1,
                                         (buffer.getHeight() - logo.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
                // Restarts the smoke fade-in on every load.
                fadeStep = 0;
                break;

            case 1:
                GameUtil.setFont(2);
                dialog = new ScrollList(0, 176, 208, 0xffffffff, 0xff000000, 0xff202020, 0);
                dialog.wrapText(
                    "在寂静的午夜,为你的心情点燃节日的烟花吧！|-关卡模式-|你需要在有限的时间内燃放一定的烟花，熟练的运用游戏中的道具可以助你一臂之力。.|-休闲模式-|你可以在任何时候，运用手" +
                    "中的火柴，凭借无比的智慧，在星空中划出一道道闪亮的烟花。|" +
                    "-操作方法-|方向键或2，4，6，8键移动光标|5键旋转导线|左软件暂停/返回游戏|右软件退出游戏|-小技巧-|使用连发：当导线燃烧" +
                    "并点燃烟花后，你不要着急旋转任何导线，因为有可能新掉落下来的导线会连接成连通导线，如果能够点燃烟花就会产生连发。作为奖励，会有随机的道具下落。尤其在休闲模式中，很好的利用连发可以" +
                    "获得更多的火柴|不要担心在每关胜利前点燃多个烟花而没有道具下落，下一关开始，你的道具就出现了。");
                dialog.textAnchor = 3;
                break;

            case 2:
                GameUtil.setFont(1);
                dialog = new ScrollList(0, 176, 208, 0xff000000, 0xffffffff, 0xff202020, 0);
                dialog.wrapText("示例工作室荣誉出品|示例游戏公司||客服:000-00000000|00000000000|support@game.example");
                dialog.textAnchor = 3;
                dialog.textStyle = 253456;
                break;

            case 3:
                GameUtil.setFont(2);
                dialog = new ScrollList(0, 176, 208, 0xff000000, 0xffffffff, 0xff202020, 0);
                dialog.wrapText("制作人|张三||策划|赵四||程序|赵四||美术|孙五");
                dialog.textAnchor = 3;
                dialog.textStyle = 253456;
                break;
        }
    }

    public final void update() {
        switch (mode) {
            case 0:
                // Climb: select the cell holding itemIds[selRow], the item that opened this row.
                // From row 2, itemIds[2] is 1, found in row 0 at column 1, so the selection
                // becomes (0, 1); in row 0 nothing matches -1 and the selection stays.
                if (GameCanvas.isKeyPressed(131072)) {
                    boolean found = false;

                    for (int row = 0; row < slots.length; row++) {
                        if (slots[row] == null) {
                            continue;
                        }

                        for (int col = 0; col < slots[row].length; col++) {
                            if (slots[row][col] == itemIds[selRow]) {
                                selRow = row;
                                selCol = col;
                                found = true;
                                break;
                            }
                        }

                        if (found) {
                            break;
                        }
                    }
                } else if (GameCanvas.isKeyPressed(327712)) {
                    // Act, then descend: if the chosen id opens a row (0, 1 and 9 open rows 1, 2
                    // and 3), select that row's first column. The id is reread after handleItem
                    // may have rebuilt slots, so for ids 10 to 15 the new id opens no row and the
                    // selection stays on the changed setting.
                    handleItem(slots[selRow][selCol]);

                    for (int i = 0; i < itemIds.length; i++) {
                        if (slots[selRow][selCol] == itemIds[i] && slots[i] != null) {
                            selRow = i;
                            selCol = 0;
                            break;
                        }
                    }
                } else if (GameCanvas.isKeyPressed(16400)) {
                    // Left and right wrap within the row, e.g. column 0 of a 3-item row goes to
                    // column 2.
                    selCol--;

                    if (selCol < 0) {
                        selCol = slots[selRow].length - 1;
                    }
                } else if (GameCanvas.isKeyPressed(32832)) {
                    selCol++;

                    if (selCol >= slots[selRow].length) {
                        selCol = 0;
                    }
                }

                // Pre-increment then modulo keeps animFrame in 0 to 3, indexing the four cursor
                // frames: 3 becomes 4 % 4 = 0.
                animFrame = ++animFrame % 4;

                if (fadeStep < 30) {
                    fadeStep++;
                    return;
                }

                break;

            case 1:
            case 2:
            case 3:
                // Text pages scroll through ScrollList's own input handling; one key code leaves
                // them via requestPush(0).
                dialog.handleInput();

                if (GameCanvas.isKeyPressed(131072)) {
                    GameCanvas.requestPush(0);
                    GameCanvas.setLoadingMessage("");
                }

                break;
        }
    }

    public final void render() {
        GameCanvas.clearScreen(0xff000000);

        switch (mode) {
            case 0:
                GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY,
                                              Graphics.TOP | Graphics.LEFT);
                drawSmoke();
                // Fixed image at (6, 55) from the screen offset, drawn over the smoke.
                GameCanvas.graphics.drawImage(cursorImage, GameCanvas.offsetX + 6, GameCanvas.offsetY + 55,
                                              Graphics.TOP | Graphics.LEFT);
                // itemHeight is passed as the height, so with align 3 the icon is centered in
                // itemWidth from baseX and centered on baseY. A 20 pixel tall icon starts at baseY
                // minus 10.
                icons.drawAligned(GameCanvas.graphics, slots[selRow][selCol], baseX, baseY, itemWidth, itemHeight,
                                  0, 3);

                // Align 5 includes Graphics.LEFT, so the first arrow sits at baseX; align 9
                // includes RIGHT, so the second sits at baseX + 117 minus its width, and flag 2
                // mirrors it through transforms[2].
                if (slots[selRow].length > 1) {
                    cursor.drawAligned(GameCanvas.graphics, animFrame, baseX, baseY, itemWidth, itemHeight, 0, 5);
                    cursor.drawAligned(GameCanvas.graphics, animFrame, baseX, baseY, itemWidth, itemHeight, 2, 9);
                }

                break;

            case 1:
            case 2:
            case 3:
                dialog.paint(GameCanvas.graphics, GameCanvas.offsetX, GameCanvas.offsetY);
                break;
        }
    }

    /**
     * Added in item id order so icon index i matches item id i; index 4 holds null.
     */
    private void initIcons() {
        icons = new ImageList();
        icons.add(GameUtil.loadImage(80));
        icons.add(GameUtil.loadImage(81));
        icons.add(GameUtil.loadImage(82));
        icons.add(GameUtil.loadImage(75));
        icons.add(null);
        icons.add(GameUtil.loadImage(79));
        icons.add(GameUtil.loadImage(78));
        icons.add(GameUtil.loadImage(70));
        icons.add(GameUtil.loadImage(76));
        icons.add(GameUtil.loadImage(83));
        icons.add(GameUtil.loadImage(86));
        icons.add(GameUtil.loadImage(87));
        icons.add(GameUtil.loadImage(85));
        icons.add(GameUtil.loadImage(84));
        icons.add(GameUtil.loadImage(89));
        icons.add(GameUtil.loadImage(88));
        icons.add(GameUtil.loadImage(77));
    }

    private void drawSmoke() {
        // The shift binds after the multiply, so the angle is (frameCount * 9) << 8; steps of 9
        // and 11 with divisors 20 and 30 make the horizontal and vertical sway differ in speed and
        // size.
        bobX = FixedMath.sin(GameCanvas.getFrameCount() * 9 << 8) / 20;
        bobY = FixedMath.cos(GameCanvas.getFrameCount() * 11 << 8) / 30;

        // While fading, drawFaded gets a width argument scaled by fadeStep / 30, e.g. half the
        // image width at fadeStep 15; the smoke sits at the same swaying spot in both branches.
        if (fadeStep < 30) {
            GameUtil.drawFaded(GameCanvas.graphics, smokeImage, GameCanvas.offsetX + 60 + bobX,
                               GameCanvas.offsetY + 15 + bobY, smokeImage.getWidth() * fadeStep / 30, 30 - fadeStep, 24,
                               fadeStep << 1);
        } else {
            GameCanvas.graphics.drawImage(smokeImage, GameCanvas.offsetX + 60 + bobX, GameCanvas.offsetY + 15 + bobY,
                                          Graphics.TOP | Graphics.LEFT);
        }
    }
}
