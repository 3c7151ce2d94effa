/*
 * Shows a score table of at most five rows stored in GameCanvas slots. When a new score ranks, it
 * first lets the player enter a name of up to six letters. findInsertRow sets the shared statics
 * and picks the row. The constructor then runs loadScreen, which in state 1 shifts the table and
 * draws a letter grid, or else falls back to state 0 and draws the table background. Confirming a
 * name saves it and either requests returnScreenId or pushes mode 0, which shows the table with
 * the new row pulsing. The entry state is static, so only one entry can be in progress at a time.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 高分榜屏幕（含新纪录签名输入）
 */
public final class HighScoreScreen implements Screen {
    /**
     * gridColors checkers the letter grid. rowColors backs the table rows, one entry per row, so
     * rowCount must not exceed 5.
     */
    private static final int[] gridColors = { -14540254, -15658735 };
    private static final int[] rowColors = { -16777216, -13421773, -16777216, -13421773, -16777216 };
    private static boolean returnOnSave;
    private static int returnScreenId;
    private static int rowCount;
    private static int rowBase;
    private static int nameBase;
    private static int newScoreSlot;
    private static boolean clearNames;
    /**
     * The row chosen by findInsertRow, or -1 when the score did not rank; both name entry and the
     * table highlight use it.
     */
    private static int insertedRow = -1;
    /**
     * 1 is name entry and 0 is the table; findInsertRow resets it to 1, and a push from GameCanvas
     * changes it through setMode.
     */
    private static int state = 1;
    /**
     * The cursor cell in the 7-column, 4-row letter grid.
     */
    private int cursorColumn = 0;
    private int cursorRow = 0;
    /**
     * Off-screen background rebuilt by each loadScreen and drawn at the canvas offset.
     */
    private Image buffer = Image.createImage(176, 208);
    private Graphics bufferGraphics = buffer.getGraphics();
    /**
     * Letters typed so far, at most 6; created in loadScreen state 1 before update reads it.
     */
    private StringBuffer nameInput;

    /**
     * Sets the statics the constructor reads, so it must be called first. Returns the first row
     * whose score is strictly below the one in slot scoreSlot, or -1 if none is. With 2000, 1000,
     * 500, 200, 100, a score of 700 returns 2, and a tie goes below the existing entry. The table
     * itself is changed later, in loadScreen.
     */
    public static int findInsertRow(boolean saveReturns, int returnId, int count, int base, int nameStart, int scoreSlot, boolean clear) {
        // Resetting state to 1 makes the next constructor try name entry even after an earlier
        // table view.
        state = 1;
        returnOnSave = saveReturns;
        returnScreenId = returnId;
        rowCount = count;
        rowBase = base;
        nameBase = nameStart;
        newScoreSlot = scoreSlot;
        clearNames = clear;
        insertedRow = -1;
        for (int row = 0; row < count; row++) {
            if (GameCanvas.getInt(scoreSlot) <= GameCanvas.getInt(base + row)) {
                continue;
            }
            insertedRow = row;
            break;
        }
        return insertedRow;
    }

    /**
     * 构造函数：初始化并调用 loadScreen
     */
    public HighScoreScreen() {
        // Construction performs the insertion, so a second instance for the same entry would shift
        // the table again.
        loadScreen();
    }

    /**
     * GameCanvas calls this before loadScreen on a push; requestPush(0) uses it to move from name
     * entry to the table.
     */
    public final void setMode(int newState) {
        state = newState;
    }

    /**
     * 加载屏幕：签名模式下插入新成绩并绘制字母格背景；排行榜模式下绘制各行背景
     */
    public final void loadScreen() {
        switch (state) {
        case 0:
            // Slot newScoreSlot is zeroed before the table is shown.
            if (clearNames) {
                GameCanvas.setInt(newScoreSlot, 0);
            }
            // One 17-pixel band per row is drawn from y 25 in rowColors; row 4 spans y 93 to 109.
            buffer = Image.createImage(176, 208);
            bufferGraphics = buffer.getGraphics();
            bufferGraphics.setColor(-14540254);
            bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
            for (int row = 0; row < rowCount; row++) {
                bufferGraphics.setColor(rowColors[row]);
                bufferGraphics.fillRect(1, 25 + 17 * row, 174, 17);
            }
            break;
        case 1:
            if (insertedRow >= 0) {
                int row;
                // Rows shift from the bottom up so each is copied before it is overwritten. With 5
                // rows and insertedRow 2, row 4 takes row 3, row 3 takes row 2, and the old row 4
                // is lost. The name at insertedRow keeps the moved name until update saves the
                // typed one.
                for (row = rowCount - 1; row > insertedRow; --row) {
                    GameCanvas.setInt(rowBase + row, GameCanvas.getInt(rowBase + row - 1));
                    GameCanvas.setString(nameBase + row, GameCanvas.getString(nameBase + row - 1));
                }
                // The score is written now, before the name is typed; every loadScreen call in
                // state 1 repeats this shift.
                GameCanvas.setInt(rowBase + insertedRow, GameCanvas.getInt(newScoreSlot));
                nameInput = new StringBuffer("");
                buffer = Image.createImage(176, 208);
                bufferGraphics = buffer.getGraphics();
                bufferGraphics.setColor(-14540254);
                bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
                // Colours alternate by (col + row) % 2, making a checkerboard of 16-pixel cells
                // starting at (32, 50).
                for (int col = 0; col < 7; ++col) {
                    for (row = 0; row < 4; ++row) {
                        bufferGraphics.setColor(gridColors[(col + row) % 2]);
                        bufferGraphics.fillRect(32 + col * 16, 50 + row * 16, 16, 16);
                    }
                }
            } else {
                // The score did not rank, so name entry is skipped and the table background is
                // built instead.
                state = 0;
                loadScreen();
                return;
            }
            break;
        default:
            break;
        }
    }

    public final void update() {
        switch (state) {
        case 0:
            // Flag 131072 (code -7) leaves the table; the empty loading message makes GameCanvas
            // show its loading image once the screen is covered.
            if (GameCanvas.isKeyPressed(131072)) {
                GameCanvas.requestScreen(returnScreenId);
                GameCanvas.setLoadingMessage("");
            }
            break;
        case 1:
            // Each mask joins a navigation code with a number key; for example, 16400 is 16384
            // (code -3) plus 16 (KEY_NUM4). The else-if chain handles one action per frame, and
            // the column wraps within 0 to 6 and the row within 0 to 3.
            if (GameCanvas.isKeyPressed(16400)) {
                cursorColumn--;
                if (cursorColumn < 0) {
                    cursorColumn = 6;
                }
            } else if (GameCanvas.isKeyPressed(32832)) {
                cursorColumn++;
                if (cursorColumn >= 7) {
                    cursorColumn = 0;
                }
            } else if (GameCanvas.isKeyPressed(4100)) {
                cursorRow--;
                if (cursorRow < 0) {
                    cursorRow = 3;
                }
            } else if (GameCanvas.isKeyPressed(8448)) {
                cursorRow++;
                if (cursorRow >= 4) {
                    cursorRow = 0;
                }
            } else if (GameCanvas.isKeyPressed(262176)) {
                // Cells are numbered row by row: column 4, row 2 is 18, giving 'S'. Cells 26 and
                // 27 are blank and add nothing.
                int index = cursorColumn + cursorRow * 7;
                if (nameInput.length() < 6 && index < 26) {
                    nameInput.append((char) ('A' + index));
                }
            } else if (GameCanvas.isKeyPressed(131072)) {
                // On an empty name, this key fills in the six-letter default instead of deleting.
                if (nameInput.length() == 0) {
                    nameInput.append("SOTODO");
                } else {
                    nameInput.setLength(nameInput.length() - 1);
                }
            } else if (GameCanvas.isKeyPressed(65536)) {
                // An empty name is only filled with the default here; a second press saves it.
                if (nameInput.length() == 0) {
                    nameInput.append("SOTODO");
                    return;
                }
                // The name goes into the row that loadScreen opened, and the store is saved with
                // both score and name.
                GameCanvas.setString(nameBase + insertedRow, nameInput.toString());
                GameCanvas.saveStore();
                if (returnOnSave) {
                    GameCanvas.requestScreen(returnScreenId);
                    GameCanvas.setLoadingMessage("");
                } else {
                    // Push 0 switches this same object to the table through setMode and
                    // loadScreen; insertedRow stays set, so the new row is highlighted.
                    GameCanvas.requestPush(0);
                }
            }
            break;
        }
    }

    public final void render() {
        switch (state) {
        case 1: {
            GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
            GameUtil.setFont(2);
            GameUtil.drawText(GameCanvas.graphics, "签名", -16711936, -1, 0, 0, 176, 30, 16, 3);
            GameUtil.setFont(2);
            GameUtil.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getInt(newScoreSlot)).toString(), -16711936, -1, 0, 32, 176, 20, 16, 3);
            for (int col = 0; col < 7; ++col) {
                for (int row = 0; row < 4; ++row) {
                    int slot;
                    if ((slot = row * 7 + col) >= 26) {
                        continue;
                    }
                    GameUtil.setFont(2);
                    GameUtil.drawText(GameCanvas.graphics, new StringBuffer().append((char) ('A' + slot)).toString(), -16711936, -1, 32 + col * 16, 50 + row * 16, 16, 16, 16,
                            3);
                }
            }
            GameUtil.setFont(0);
            GameUtil.drawText(GameCanvas.graphics, "确定", -16711936, -1, GameCanvas.offsetX, GameCanvas.offsetY, 176, 208, 16, 36);
            GameUtil.setFont(0);
            GameUtil.drawText(GameCanvas.graphics, "消除", -16711936, -1, GameCanvas.offsetX, GameCanvas.offsetY, 176, 208, 16, 40);
            GameUtil.setFont(2);
            GameUtil.drawText(GameCanvas.graphics, nameInput.toString(), -16711936, -1, GameCanvas.offsetX, GameCanvas.offsetY + 172, 176, 20, 16, 3);
            int step;
            // The step cycles 0, 1, 2, 3, 3, 2, 1, 0 over eight frames; step 0 gives a yellow
            // cursor (255, 255, 0) and step 3 a blue one (0, 0, 255).
            if ((GameCanvas.getFrameCount() / 4 % 2) == 0) {
                step = GameCanvas.getFrameCount() % 4;
            } else {
                step = 3 - GameCanvas.getFrameCount() % 4;
            }
            GameCanvas.graphics.setColor(255 - 255 * step / 3, 255 - 255 * step / 3, 255 * step / 3);
            // drawRect covers width plus one pixels, so 15 outlines the whole 16-pixel cell.
            GameCanvas.graphics.drawRect(GameCanvas.offsetX + 32 + cursorColumn * 16, GameCanvas.offsetY + 50 + cursorRow * 16, 15, 15);
            break;
        }
        case 0: {
            GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
            GameUtil.setFont(2);
            GameUtil.drawText(GameCanvas.graphics, "排行榜", -16711936, -1, 0, 0, 176, 24, 16, 3);
            for (int row = 0; row < rowCount; ++row) {
                GameUtil.setFont(0);
                GameUtil.drawText(GameCanvas.graphics, GameCanvas.getString(nameBase + row), -1118482, -1, 2, 26 + 17 * row, 104, 15, 16, 36);
                GameUtil.setFont(0);
                GameUtil.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getInt(rowBase + row)).toString(), -256, -1, 107, 26 + 17 * row, 67, 15, 16, 40);
            }
            GameUtil.setFont(0);
            GameUtil.drawText(GameCanvas.graphics, "退出", -16711936, -1, GameCanvas.offsetX, GameCanvas.offsetY, 176, 208, 16, 40);
            // Without a ranked row, only the plain table is drawn.
            if (insertedRow < 0 || insertedRow >= rowCount) {
                break;
            }
            int step;
            if ((GameCanvas.getFrameCount() / 4 % 2) == 0) {
                step = GameCanvas.getFrameCount() % 4;
            } else {
                step = 3 - GameCanvas.getFrameCount() % 4;
            }
            // A red pulse of 0, 45, 90 or 136 follows the same step cycle, and the row's name and
            // score are then redrawn over it.
            GameCanvas.graphics.setColor(136 * step / 3, 0, 0);
            GameCanvas.graphics.fillRect(1, 25 + 17 * insertedRow, 174, 17);
            GameUtil.setFont(0);
            GameUtil.drawText(GameCanvas.graphics, GameCanvas.getString(nameBase + insertedRow), -1118482, -1, 2, 26 + 17 * insertedRow, 104, 15, 16, 36);
            GameUtil.setFont(0);
            GameUtil.drawText(GameCanvas.graphics, new StringBuffer().append(GameCanvas.getInt(rowBase + insertedRow)).toString(), -256, -1, 107, 26 + 17 * insertedRow, 67, 15, 16, 40);
            break;
        }
        default:
            break;
        }
    }
}
