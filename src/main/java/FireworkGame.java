import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FireworkGame
        implements Screen {
    /**
     * frame state read by update and render: 0 play, 1 waiting for the start key after the opening
     * drop, 2 the screen opened with key mask 65536, 3 save and open the menu screen, 4 level end,
     * 5 game over, 6 help dialog
     */
    private int state = 1;
    private int previousState = -1;
    /**
     * board animation phase: 0 idle and taking input, 1 opening drop of the whole board, 2
     * remaining tiles falling into holes, 3 new tiles falling in from above, 4 tiles falling off
     * the board when a round ends. animationsDone moves tiles only while it is not 0
     */
    private int subState;
    /**
     * flips between 0 and 1 on each moveFuses call, so fuses step half a cell on one call and
     * branch at cell centres on the next
     */
    private static int phase;
    /**
     * set to 10 when chain passes 1 and counted down by animateBanner(18); update and render run
     * the combo banner only while it is above 0
     */
    private static int comboTimer;
    /**
     * frame counter wrapped at 1000. endLevel and endGame set it to -1 so the next update starts
     * it at 0, which state 4 uses as the index of the cell it clears
     */
    public static int frameTick;
    /**
     * -1 when idle, 0 to 10 while the ignition countdown runs after recheckPaths lights a path, 11
     * while fuses burn; several checks treat 11 as busy and hold the timer
     */
    private int stepCounter = -1;
    private static int level;
    /**
     * mode-1 time left in frames, lowered once per play frame. timeLeft * frameDelay / 1000 turns
     * it into seconds, and 120000 / frameDelay frames fill the 106-pixel gauge
     */
    private static int timeLeft;
    /**
     * mode-2 fuel shown in the HUD. One unit is spent when an ignition follows a player rotation
     * (matchState 1), and update ends the game once it is 0 and nothing is falling, burning or
     * chaining
     */
    private static int fuel;
    /**
     * mode 1: fireworks still to launch this level, set to 9 + level by nextLevel and lowered per
     * launch. Mode 2: fireworks launched so far, raised per launch
     */
    private static int fireworkCount;
    private static int score;
    /**
     * mode-1 coins from items 0, 1 and 2; spawnBonus trades every 5 for a firework upgrade at
     * level end, and spawnCoins flies them to the score at game end
     */
    private static int coins;
    /**
     * set only in resetGame from GameCanvas slot 4: bit 1 or bit 2 picks the mode, and bit 4
     * enables items and allocates itemGrid and the effect lists
     */
    private static int modeFlags;
    /**
     * mode-1 frames during which item 7 holds the timer; while above 0 it is counted down instead
     * of timeLeft and the gauge uses its frozen sprite
     */
    private static int freezeTimer;
    /**
     * length of the current chain: 1 for an ignition after a player rotation, one more for each
     * ignition found after a refill (matchState 2), 0 when no path is lit. It multiplies the
     * firework bonus and is added to the score for every cell that passes the flame on
     */
    private static int chain;
    /**
     * mode-2 ignition count. nextLevel does not reset it, so levels end at the cumulative totals
     * 10, 20, 30 and 40
     */
    private static int turns;
    /**
     * what led to the last board change: 0 nothing pending, 1 a player rotation, 2 a refill or the
     * start of play. Read when a countdown ends, to choose between spending fuel and extending the
     * chain
     */
    private static int matchState;
    /**
     * mode-2 fuel items (kind 8) still to be placed on empty cells by scatterBonus
     */
    private static int reserve;
    /**
     * mode-1 items still to be placed on empty cells by scatterBonus, each kind drawn from
     * pickItem
     */
    private static int queuedItems;
    /**
     * 1 when the saved board belongs to a round in progress, 0 for a fresh level. resetGame plays
     * the opening drop only for 0, recheckPaths in state 1 clears ready-made paths only for 0, and
     * state 1 skips waiting for the drop when it is 1
     */
    private static int resumed;
    /**
     * round statistics, roundScore through bestCombo, drawn by updateStats, saved in mode 1 and
     * cleared by nextLevel
     */
    private static int roundScore;
    private static int bestChain;
    private static int comboCount;
    private static int bestCombo;
    /**
     * fireworks launched over the current chain; it restarts from the launch count when chain is 1
     * and feeds bestChain
     */
    private static int chainTotal;
    /**
     * step counter of the banner animation in animateBanner; -1 before the first step
     */
    private static int bannerAnim;
    /**
     * banner left edge in screen pixels; it starts at minus the banner width, fully off the left
     * side
     */
    private static int bannerX;
    /**
     * banner phase in animateBanner: 0 sliding in, 1 held at the centre, 2 leaving to the right,
     * -1 none, in which case drawOverlay draws nothing
     */
    private static int overlayState;
    /**
     * per row, frames since its firework slot started sliding back in from x 186 at 5 pixels a
     * frame
     */
    private static int[] slideOffsets;
    /**
     * number of rows with fallingRows 1; slideRows does nothing while it is 0
     */
    private static int slidingRows;
    /**
     * gauge fill in pixels (0 to 106) as last drawn; updateGauge compares each new fill with it to
     * decide between repainting and erasing
     */
    private static int gaugeLevel;
    /**
     * gauge sprite last drawn: 0 normal, 1 low time, 2 frozen, -1 none yet, so updateGauge
     * repaints the full gauge only when this changes or the fill grows
     */
    private static int gaugeState;
    /**
     * frame 0 to 3 of the icon drawn at the gauge's fill edge; it stops advancing while
     * freezeTimer runs
     */
    private static int cursorFrame;
    /**
     * animation frame 0 to 3 shared by item icons, advanced on every second frame
     */
    private static int iconFrame;
    private static boolean[] rowDone;
    /**
     * each element is int[4]: row and column in half-cell units (value / 2 is the cell, odd is a
     * centre, even an edge), direction 0 down, 1 right, 2 up, 3 left, and sprite index 25 to 28
     */
    private Vector burningFuses;
    /**
     * each element is int[3]: sprite index, board row and age; the popup moves up and right 5
     * pixels per frame
     */
    private Vector popups;
    /**
     * each element is int[7]: kind (an item kind, or 11 for a score number), start y, start x,
     * step 0 to 10, target x, target y, and an arrival code. Code 2 upgrades a row, 0 is a coin
     * lot reaching the score, and any other value applies the kind through applyReward, 4 adding
     * sparks along the gauge; for kind 11 the slot holds the number drawn
     */
    private Vector sprites;
    /**
     * each element is int[3]: row, column and frame of a 3 by 3 blast, drawn from sprite 107 +
     * frame
     */
    private Vector blasts;
    /**
     * same layout for a cross blast along a row and a column, kept for 8 frames
     */
    private Vector lineBlasts;
    /**
     * int[4] row, column, cell value and rotation of each tile burned in the current fuse run;
     * saveGame writes them back over the holes so a save made mid-burn keeps those tiles. Cleared
     * when the last fuse dies
     */
    private Vector savedCells;
    /**
     * each element is int[4]: x, y, firework level of the launched row, and age; the label drifts
     * left and falls off the screen
     */
    private Vector labels;
    /**
     * holds every spark and shape particle; update advances it and render paints it
     */
    private ParticleSystem particles;
    private ParticleSystem sparkPool;
    private ScrollList dialog;
    private String[] messages;
    /**
     * offscreen 176 by 208 image with the background, resting board tiles, gauge and counter
     * icons; render draws it first, and moving tiles, items and effects go over it
     */
    private Image buffer;
    private Graphics bufferGraphics;
    private ImageList tileSprites;
    private ImageList fontSprites;
    private ImageList digitSprites;
    /**
     * six colour ramps of 50 entries each, one picked at random per shape firework
     */
    private ShapeList[] fireColors;
    /**
     * five short colour ramps for spawnParticles, chosen by its kind argument
     */
    private ShapeList[] sparkPalettes;
    /**
     * rotation sequence run by placeCell, one step per frame: 1 then 2 when idle, 11 then 12 while
     * fuses burn, 0 when nothing is pending. While it is not 0 cursor moves are ignored and render
     * draws the selected tile over the buffer
     */
    private static int selectMode = 0;
    private static int cursorRow;
    private static int cursorCol;
    /**
     * set when highlights may have changed; the next render in state 0 compares each cell's flag
     * bits and repaints the cells whose drawn state is stale
     */
    private static boolean redraw = false;
    /**
     * makes the next pickItem return the last drop-table entry; set by nextLevel
     */
    private static boolean bonusDrop = false;
    private int[] cellTemp;
    /**
     * scratch stack for collapseColumns holding, per column, the surviving tiles bottom-up as
     * kind, rotation and old row
     */
    private int[][][] cellInfo;
    /**
     * openings of each tile as bits 1 up, 2 left, 4 down, 8 right; 0 for an empty cell, since
     * connectionsOf(-1, r) falls to its default
     */
    private int[][] connections;
    // tile kind is cells % 5, highlight state is cells / 5
    private int[][] cells;
    /**
     * quarter turns 0 to 3; -1 for cells emptied by collapseColumns until fillEmpty refills them
     */
    private int[][] rotations;
    /**
     * bit 1 means the cell was reached from the left edge by the last recheckPaths. Bit 2 means
     * the buffer shows it as left-connected, or a fuse has passed through it. render and
     * repaintRegion move bit 1 into bit 2 when they draw
     */
    private int[][] flagsA;
    /**
     * the same two bits for connection to the right edge; a cell is on a complete path when both
     * arrays have bit 1
     */
    private int[][] flagsB;
    /**
     * indexed by board row: [0] is the row's firework level 0 to 4, [1] is 1 once the row launched
     * during the current burn and 2 while it is reserved for a coin upgrade
     */
    private int[][] columnStats;
    /**
     * 1 for rows whose column-0 tile is on a lit path and opens left; render draws ignition sparks
     * there during the countdown
     */
    private int[] topLit;
    private int[] popupTemp;
    /**
     * item kind on each cell, or -1; allocated only when bit 4 is set, and moved with the tiles by
     * collapseColumns
     */
    private int[][] itemGrid;
    /**
     * item kinds pickItem draws from in mode 1; mode 2 uses defaultDrops
     */
    private int[] dropTable;
    private int[] spriteTemp;
    private int[] blastTemp;
    private int[] lineTemp;
    private int[] labelTemp;
    /**
     * 1 while a launched row's firework slot slides back in; drawRows and slideRows read it
     */
    private int[] fallingRows;
    private int[] sparkRows;
    /**
     * per cell: [0] 1 moving, -1 settled, 0 nothing to draw; [1] fall step t, the offset being t *
     * t pixels; [2] frames to wait before falling; [3] start row; [4] target row
     */
    private int[][][] cellAnim;
    /**
     * holes counted per column inside collapseColumns, reset to 0 after each column
     */
    private int[] columnDrops;
    private int[] fuseTemp;
    /**
     * burst patterns for spawnShape as (angle, magnitude) pairs, filled in the static block; slots
     * it never sets stay 0. shapeRing and shapeCross hold 8 pairs, shapeStar 12, shapeBurst 24
     */
    public static final short[] shapeRing = new short[8 * 2];
    public static final short[] shapeCross = new short[8 * 2];
    public static final short[] shapeStar = new short[8 * 3];
    /**
     * 10 pairs given inline, chosen by shapeFor(3)
     */
    public static final short[] shapeHeart = new short[]{270, 384, 225, 181, 315, 181, 189, 389, 351, 389, 146, 231, 34, 231, 90, 256, 124, 462, 56, 462};
    public static final short[] shapeBurst = new short[8 * 6];
    /**
     * help pages shown through showMessage(level - 1), so a level gets a page only while level
     * does not exceed the array length: 10 pages in mode 1, 5 in mode 2
     */
    public static final String[] itemHelpMode1;
    public static final String[] itemHelpMode2;
    /**
     * six screen points as {x, y}: 0 target of coin lots flying to the score and place of sprite
     * 98; 1 origin of coin sprites and place of sprite 100 in mode 1; 2 the firework column at x
     * 139, rows 20 pixels apart from y 20; 3 target of fuel items and place of sprite 101 in mode
     * 2; 4 top-left of the 5 by 106 gauge; 5 place of sprite 99
     */
    public static final int[][] layoutPoints = new int[][]{
            new int[]{109, 5}, new int[]{8, 5}, new int[]{139, 20}, new int[]{8, 4}, new int[]{167, 57}, new int[]{57, 5}
    };
    /**
     * order in which item kinds join the mode-1 drop table; setDropTable copies a prefix whose
     * length grows with level
     */
    public static final int[] bonusOrder = new int[]{
            0, 1, 2, 6, 3, 7, 4, 5, 9
    };
    /**
     * drop table for mode 2: the single fuel item, kind 8
     */
    public static final int[] defaultDrops = new int[]{
            8
    };

    public FireworkGame() {
        loadScreen();
    }

    /**
     * records the outgoing state so state 2 can return to it and can tell whether the round it
     * interrupted is resumable
     */
    public final void setMode(int mode) {
        previousState = state;
        state = mode;
    }

    /**
     * sprites and palettes must exist before resetGame, which draws the board into the buffer and
     * may open the help dialog
     */
    public final void loadScreen() {
        initSprites();
        initFireColors();
        initSparkPalettes();
        resetGame();
    }

    /**
     * the order of adds fixes the indices used across the code: 0 to 24 tiles (kind + 5 *
     * highlight), 25 to 28 the gauge icon, 29 to 35 the cursor, 36 to 40 firework levels, 41 the
     * popup, 42 and 43 the checkerboard, 44 to 46 ignition sparks, 47 to 90 four frames for each
     * of items 0 to 10, 91 to 93 gauges, 94 to 97 frame parts, 98 to 101 counter icons, 102 to 106
     * labels, 107 to 113 blast frames, 114 the screen frame, 115 the beam, 116 to 119 statistics
     * panels
     */
    private void initSprites() {
        tileSprites = new ImageList();
        tileSprites.add(GameUtil.loadImage(45));
        tileSprites.add(GameUtil.loadImage(50));
        tileSprites.add(GameUtil.loadImage(55));
        tileSprites.add(GameUtil.loadImage(60));
        tileSprites.add(GameUtil.loadImage(65));
        tileSprites.add(GameUtil.loadImage(47));
        tileSprites.add(GameUtil.loadImage(52));
        tileSprites.add(GameUtil.loadImage(57));
        tileSprites.add(GameUtil.loadImage(62));
        tileSprites.add(GameUtil.loadImage(67));
        tileSprites.add(GameUtil.loadImage(46));
        tileSprites.add(GameUtil.loadImage(51));
        tileSprites.add(GameUtil.loadImage(56));
        tileSprites.add(GameUtil.loadImage(61));
        tileSprites.add(GameUtil.loadImage(66));
        tileSprites.add(GameUtil.loadImage(48));
        tileSprites.add(GameUtil.loadImage(53));
        tileSprites.add(GameUtil.loadImage(58));
        tileSprites.add(GameUtil.loadImage(63));
        tileSprites.add(GameUtil.loadImage(68));
        tileSprites.add(GameUtil.loadImage(49));
        tileSprites.add(GameUtil.loadImage(54));
        tileSprites.add(GameUtil.loadImage(59));
        tileSprites.add(GameUtil.loadImage(64));
        tileSprites.add(GameUtil.loadImage(69));
        for (int index = 0; index < 4; ++index) {
            tileSprites.add(GameUtil.loadImage(161 + index));
        }
        for (int index = 0; index < 7; ++index) {
            tileSprites.add(GameUtil.loadImage(11 + index));
        }
        for (int index = 0; index < 5; ++index) {
            tileSprites.add(GameUtil.loadImage(152 + index));
        }
        for (int index = 0; index < 1; ++index) {
            tileSprites.add(GameUtil.loadImage(39 + index));
        }
        for (int index = 0; index < 2; ++index) {
            tileSprites.add(GameUtil.loadImage(167 + index));
        }
        for (int index = 0; index < 3; ++index) {
            tileSprites.add(GameUtil.loadImage(90 + index));
        }
        // items 0 to 3 take four images each from 104, item 4 takes three and repeats its second
        // as the fourth frame, and items 5 to 10 take four each from 123, so every item keeps the
        // 4 * item + iconFrame layout used by itemSprite
        for (int index = 0; index < 11; ++index) {
            if (index < 4) {
                tileSprites.add(GameUtil.loadImage(104 + index * 4 + 0));
                tileSprites.add(GameUtil.loadImage(104 + index * 4 + 1));
                tileSprites.add(GameUtil.loadImage(104 + index * 4 + 2));
                tileSprites.add(GameUtil.loadImage(104 + index * 4 + 3));
                continue;
            }
            if (index == 4) {
                tileSprites.add(GameUtil.loadImage(104 + index * 4 + 0));
                tileSprites.add(GameUtil.loadImage(104 + index * 4 + 1));
                tileSprites.add(GameUtil.loadImage(104 + index * 4 + 2));
                tileSprites.add(GameUtil.loadImage(104 + index * 4 + 1));
                continue;
            }
            if (index <= 4) continue;
            tileSprites.add(GameUtil.loadImage(123 + (index - 5) * 4 + 0));
            tileSprites.add(GameUtil.loadImage(123 + (index - 5) * 4 + 1));
            tileSprites.add(GameUtil.loadImage(123 + (index - 5) * 4 + 2));
            tileSprites.add(GameUtil.loadImage(123 + (index - 5) * 4 + 3));
        }
        for (int index = 0; index < 3; ++index) {
            tileSprites.add(GameUtil.loadImage(169 + index));
        }
        for (int index = 0; index < 4; ++index) {
            tileSprites.add(GameUtil.loadImage(0 + index));
        }
        for (int index = 0; index < 4; ++index) {
            tileSprites.add(GameUtil.loadImage(157 + index));
        }
        for (int index = 0; index < 5; ++index) {
            tileSprites.add(GameUtil.loadImage(147 + index));
        }
        for (int index = 0; index < 7; ++index) {
            tileSprites.add(GameUtil.loadImage(4 + index));
        }
        tileSprites.add(GameUtil.loadImage(93));
        tileSprites.add(GameUtil.loadImage(44));
        tileSprites.add(GameUtil.loadImage(43));
        tileSprites.add(GameUtil.loadImage(42));
        tileSprites.add(GameUtil.loadImage(40));
        tileSprites.add(GameUtil.loadImage(41));
        // indices 0 to 9 are the digits drawNumber reads from base '0', then 10 and 11 the banners
        // of states 4 and 5, 12 and 13 the level caption, 14 the overlay shown once the opening
        // drop ends, 15 to 17 the screen of state 2, 18 the combo banner, 19 the paused picture
        fontSprites = new ImageList();
        for (int index = 0; index < 10; ++index) {
            fontSprites.add(GameUtil.loadImage(27 + index));
        }
        fontSprites.add(GameUtil.loadImage(38));
        fontSprites.add(GameUtil.loadImage(26));
        fontSprites.add(GameUtil.loadImage(24));
        fontSprites.add(GameUtil.loadImage(25));
        fontSprites.add(GameUtil.loadImage(37));
        fontSprites.add(GameUtil.loadImage(21));
        fontSprites.add(GameUtil.loadImage(23));
        fontSprites.add(GameUtil.loadImage(22));
        fontSprites.add(GameUtil.loadImage(19));
        fontSprites.add(GameUtil.loadImage(20));
        // digits 0 to 9 for the HUD counters and flying score numbers
        digitSprites = new ImageList();
        for (int index = 0; index < 10; ++index) {
            digitSprites.add(GameUtil.loadImage(94 + index));
        }
    }

    /**
     * builds or restores a round: allocates the board arrays, reads the mode, loads the saved
     * slots, prepares the buffer, places queued items and fills holes, sets up the opening drop
     * for a fresh level, marks paths and picks the help or waiting state. Called from loadScreen
     * and again from state 4 for the next level
     */
    private void resetGame() {
        cursorCol = 3;
        cursorRow = 4;
        gaugeState = -1;
        bannerAnim = -1;
        chain = 0;
        matchState = 0;
        stepCounter = -1;
        slidingRows = 0;
        comboTimer = 0;
        overlayState = -1;
        connections = new int[9][6];
        cells = new int[9][6];
        rotations = new int[9][6];
        flagsA = new int[9][6];
        flagsB = new int[9][6];
        cellAnim = new int[9][6][5];
        columnDrops = new int[9];
        cellInfo = new int[9][6][3];
        fuseTemp = new int[4];
        columnStats = new int[9][2];
        topLit = new int[9];
        sparkRows = new int[9];
        slideOffsets = new int[9];
        fallingRows = new int[9];
        rowDone = new boolean[9];
        popups = new Vector();
        savedCells = new Vector();
        labels = new Vector();
        cellTemp = new int[4];
        modeFlags = 0;
        // slot value 0 gives mode 1 with items and 1 gives mode 2 with items; any other value
        // leaves modeFlags 0
        switch (GameCanvas.getInt(4)) {
            case 0: {
                modeFlags = modeFlags | 4;
                modeFlags = modeFlags | 0x1;
                break;
            }
            case 1: {
                modeFlags = modeFlags | 4;
                modeFlags = modeFlags | 0x2;
            }
        }
        if ((modeFlags & 4) != 0) {
            itemGrid = new int[9][6];
            blastTemp = new int[3];
            sprites = new Vector();
            blasts = new Vector();
            lineBlasts = new Vector();
        }
        for (int index = 0; index < rowDone.length; ++index) {
            rowDone[index] = false;
        }
        // clears launch and slide marks per row, which also ends any coin reservation ([1] = 2)
        // left from the last level end
        for (int index = 0; index < 9; ++index) {
            columnStats[index][1] = 0;
            slideOffsets[index] = 0;
        }
        // must follow the allocations and the mode choice, since it fills these arrays from
        // mode-specific slots
        loadGame();
        // example: timeLeft 900 frames at frameDelay 100 is 90 seconds, and 90 * 106 / 120 gives
        // 79 pixels of gauge
        gaugeLevel = (timeLeft * GameUtil.frameDelay / 1000) * 106 / 120;
        // the drop table needs columnStats from loadGame, since setDropTable checks whether every
        // row has reached level 4
        if ((modeFlags & 0x1) != 0) {
            freezeTimer = 0;
            setDropTable();
        } else if ((modeFlags & 0x2) != 0) {
            dropTable = defaultDrops;
        }
        // the buffer is created anew on each call, so background, gauge and icons are drawn again
        // from scratch
        buffer = Image.createImage(176, 208);
        bufferGraphics = buffer.getGraphics();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, 176, 208);
        drawBoard();
        if ((modeFlags & 4) != 0) {
            // runs before fillEmpty, while a fresh level's cells are still -1, so items land on
            // the holes and tiles are filled in beneath them
            scatterBonus();
        }
        // fills only -1 cells, so a resumed board keeps its loaded tiles
        fillEmpty(0, 0, 9, 6);
        subState = 1;
        // fresh level only: each tile starts at row -1 and falls (row + 1) * 20 pixels after a
        // delay of 3 * (8 - row) + col frames, so row 8 column 0 starts at once and row 0 column 5
        // waits 29 frames
        if (resumed == 0) {
            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 6; ++col) {
                    cellAnim[row][col][1] = 0;
                    cellAnim[row][col][2] = 3 * (8 - row) + col;
                    cellAnim[row][col][3] = -1;
                    cellAnim[row][col][4] = row;
                    cellAnim[row][col][0] = 1;
                }
            }
        }
        // state has not been changed yet here; recheckPaths picks its branch by whatever state is
        // current
        recheckPaths();
        if ((modeFlags & 0x1) != 0) {
            // the level's help page opens first (state 6) and closes into state 1; past the last
            // page the round goes straight to state 1. Mode 2 does the same with its own pages
            if (level <= itemHelpMode1.length) {
                messages = itemHelpMode1;
                setMode(6);
                showMessage(level - 1);
            } else {
                setMode(1);
            }
        } else if ((modeFlags & 0x2) != 0) {
            if (level <= itemHelpMode2.length) {
                messages = itemHelpMode2;
                showMessage(level - 1);
                setMode(6);
            } else {
                setMode(1);
            }
        }
        // drawOverlay draws nothing while overlayState is -1, so this makes the overlays of states
        // 1 and 6 visible
        overlayState = 0;
        System.gc();
    }

    /**
     * draws the static parts into the buffer: frame pieces, the checkerboard under the board, the
     * gauge, and the counter icons of the current mode
     */
    private void drawBoard() {
        tileSprites.draw(bufferGraphics, 94, 0, 0);
        tileSprites.draw(bufferGraphics, 95, 0, 200);
        tileSprites.draw(bufferGraphics, 96, 0, 20);
        tileSprites.draw(bufferGraphics, 97, 140, 20);
        // sprite 42 on even row + col and 43 on odd; the same formula repaints a single square
        // wherever a tile is removed
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 6; ++col) {
                tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43, 20 + col * 20, 20 + row * 20);
            }
        }
        updateGauge();
        if ((modeFlags & 0x1) != 0) {
            tileSprites.draw(bufferGraphics, 100, layoutPoints[1][0], layoutPoints[1][1]);
        } else if ((modeFlags & 0x2) != 0) {
            tileSprites.draw(bufferGraphics, 101, layoutPoints[3][0], layoutPoints[3][1]);
        }
        tileSprites.draw(bufferGraphics, 99, layoutPoints[5][0], layoutPoints[5][1]);
        tileSprites.draw(bufferGraphics, 98, layoutPoints[0][0], layoutPoints[0][1]);
    }

    /**
     * draws each row's firework by its level sprite, at x 139, or at its sliding x while the row
     * slides back after a launch
     */
    private void drawRows() {
        for (int row = 0; row < 9; ++row) {
            if (fallingRows[row] != 1) {
                tileSprites.drawAligned(GameCanvas.graphics, 36 + columnStats[row][0], GameCanvas.offsetX + layoutPoints[2][0], GameCanvas.offsetY + layoutPoints[2][1] + row * 20, 20, 20, 0, 36);
                continue;
            }
            // example: offset 0 gives x 186, beyond the 176-pixel screen, and offset 10 gives 136,
            // where slideRows stops
            int slideX = 186 + slideOffsets[row] * -5;
            tileSprites.drawAligned(GameCanvas.graphics, 36 + columnStats[row][0], GameCanvas.offsetX + slideX, GameCanvas.offsetY + layoutPoints[2][1] + row * 20, 20, 20, 0, 36);
        }
    }

    /**
     * draws each falling label 5 pixels further left and age * age pixels lower per frame of age
     */
    private void drawLabels() {
        if (labels == null || labels.size() <= 0) {
            return;
        }
        for (int idx = 0; idx < labels.size(); ++idx) {
            labelTemp = (int[]) labels.elementAt(idx);
            int labelX = labelTemp[0];
            int labelY = labelTemp[1];
            int age = labelTemp[3];
            tileSprites.drawAligned(GameCanvas.graphics, 102 + labelTemp[2], GameCanvas.offsetX + labelX + age * -5, GameCanvas.offsetY + labelY + age * age, 20, 20, 0, 36);
        }
    }

    /**
     * mode 1 only: level n copies a prefix of bonusOrder, 3 kinds at level 2 and growing to all 9
     * at level 8 and beyond; level 1 assigns nothing, and pickItem gives no items on level 1
     */
    private void setDropTable() {
        switch (level) {
            case 1: {
                break;
            }
            case 2: {
                dropTable = new int[3];
                System.arraycopy(bonusOrder, 0, dropTable, 0, 3);
                break;
            }
            case 3: {
                dropTable = new int[4];
                System.arraycopy(bonusOrder, 0, dropTable, 0, 4);
                break;
            }
            case 4:
            case 5: {
                dropTable = new int[5];
                System.arraycopy(bonusOrder, 0, dropTable, 0, 5);
                break;
            }
            case 6: {
                dropTable = new int[6];
                System.arraycopy(bonusOrder, 0, dropTable, 0, 6);
                break;
            }
            case 7: {
                dropTable = new int[7];
                System.arraycopy(bonusOrder, 0, dropTable, 0, 7);
                break;
            }
            case 8: {
                dropTable = new int[9];
                System.arraycopy(bonusOrder, 0, dropTable, 0, 9);
                break;
            }
            default: {
                dropTable = new int[9];
                System.arraycopy(bonusOrder, 0, dropTable, 0, 9);
            }
        }
        // counts rows whose firework has not reached the top level 4
        int remaining = 9;
        for (int row = 0; row < 9; ++row) {
            if (columnStats[row][0] != 4) continue;
            --remaining;
        }
        if (remaining == 0) {
            // when all nine rows are at level 4 the table moves three places left and keeps its
            // length, so level 8's {0,1,2,6,3,7,4,5,9} becomes {6,3,7,4,5,9,4,5,9}
            System.arraycopy(dropTable, 3, dropTable, 0, dropTable.length - 3);
        }
    }

    /**
     * gives each empty cell in the rectangle a random kind and rotation, recomputes its openings
     * and clears its flags; filled cells are left as they are
     */
    private void fillEmpty(int startRow, int startCol, int rowCount, int colCount) {
        // after the first kind-4 tile is placed randomKind is told not to make another, so one
        // call adds at most one
        boolean allowSpecial = true;
        for (int row = startRow; row < startRow + rowCount; ++row) {
            for (int col = startCol; col < startCol + colCount; ++col) {
                if (cells[row][col] != -1) continue;
                cells[row][col] = randomKind(allowSpecial);
                if (cells[row][col] == 4) {
                    allowSpecial = false;
                }
                rotations[row][col] = GameUtil.random() % 4;
                connections[row][col] = connectionsOf(cells[row][col], rotations[row][col]);
                flagsA[row][col] = 0;
                flagsB[row][col] = 0;
            }
        }
    }

    /**
     * maps a tile kind (cell % 5, so highlights do not matter) and rotation to opening bits: kind
     * 0 is a straight, 1 a corner, 2 a T, 3 a cross, 4 a dead end. Each added rotation turns the
     * openings a quarter turn from up to left to down to right, e.g. corner 3 (up, left) becomes 6
     * (left, down). Empty cells (-1) give 0
     */
    private static int connectionsOf(int cell, int rotation) {
        switch (cell % 5) {
            case 0: {
                if (rotation % 2 == 0) {
                    return 5;
                }
                return 10;
            }
            case 1: {
                if (rotation == 0) {
                    return 3;
                }
                if (rotation == 1) {
                    return 6;
                }
                if (rotation == 2) {
                    return 12;
                }
                return 9;
            }
            case 2: {
                if (rotation == 0) {
                    return 11;
                }
                if (rotation == 1) {
                    return 7;
                }
                if (rotation == 2) {
                    return 14;
                }
                return 13;
            }
            case 3: {
                return 15;
            }
            case 4: {
                if (rotation == 0) {
                    return 1;
                }
                if (rotation == 1) {
                    return 2;
                }
                if (rotation == 2) {
                    return 4;
                }
                return 8;
            }
        }
        return 0;
    }

    /**
     * roll 0 to 99: from level 5, while allowed, rolls below 3 give kind 4; otherwise below 40
     * gives kind 0, below 70 kind 1, below 90 kind 2, else kind 3, i.e. 40, 30, 20 and 10 in 100
     */
    private static int randomKind(boolean allowSpecial) {
        int kind = 0;
        int roll = GameUtil.random() % 100;
        if (level >= 5 && allowSpecial && roll < 3) {
            if ((modeFlags & 0x1) != 0 && level >= 5) {
                kind = 4;
            } else if ((modeFlags & 0x2) != 0 && level >= 3) {
                kind = 4;
            }
        } else if (roll < 40) {
            kind = 0;
        } else if (roll < 70) {
            kind = 1;
        } else if (roll < 90) {
            kind = 2;
        } else {
            kind = 3;
        }
        return kind;
    }

    /**
     * mode 1 with items, from level 2: a random drop-table entry, or the last entry once after
     * bonusDrop was set; -1 in every other case
     */
    private int pickItem() {
        if ((modeFlags & 4) != 0 && level != 1) {
            if ((modeFlags & 0x1) != 0) {
                int pick = GameUtil.random() % dropTable.length;
                if (bonusDrop) {
                    bonusDrop = false;
                    return dropTable[dropTable.length - 1];
                }
                return dropTable[pick];
            }
            return -1;
        }
        return -1;
    }

    /**
     * places queued items on empty cells, coded row * 6 + col (row 2 col 3 is 15). Mode 1 places
     * queuedItems items from pickItem on cells without one; mode 2 places reserve fuel items (kind
     * 8). Random cells are drawn, each once, until the queue is empty or no hole is left; the
     * rest of the queue waits for the next refill
     */
    private void scatterBonus() {
        if ((modeFlags & 0x1) != 0) {
            if (queuedItems <= 0 || level == 1) {
                return;
            }
        } else if ((modeFlags & 0x2) != 0 && reserve <= 0) {
            return;
        }
        int empty = 0;
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (cells[row][col] != -1) continue;
                ++empty;
            }
        }
        if (empty == 0) {
            return;
        }
        int[] emptyCells = new int[empty];
        int emptyCount = 0;
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (cells[row][col] != -1) continue;
                emptyCells[emptyCount++] = row * 6 + col;
            }
        }
        if ((modeFlags & 0x1) != 0) {
            while (queuedItems > 0 && emptyCount > 0) {
                int pick = GameUtil.random() % emptyCount;
                int cell = emptyCells[pick];
                emptyCells[pick] = emptyCells[--emptyCount];
                // each pick is taken out of the list by moving the last entry into its place, so a
                // cell that already has an item is dropped without using up the queue
                if (itemGrid[cell / 6][cell % 6] != -1) continue;
                itemGrid[cell / 6][cell % 6] = pickItem();
                --queuedItems;
            }
        } else if ((modeFlags & 0x2) != 0) {
            while (reserve > 0 && emptyCount > 0) {
                int pick = GameUtil.random() % emptyCount;
                int cell = emptyCells[pick];
                emptyCells[pick] = emptyCells[--emptyCount];
                if (itemGrid[cell / 6][cell % 6] == 8) continue;
                itemGrid[cell / 6][cell % 6] = 8;
                --reserve;
            }
        }
    }

    /**
     * bonus fuel items for a mode-2 launch of matched fireworks on levels 1 to 5: matched - level
     * once matched reaches level + 1. Falling through the cases never returns early because each
     * later threshold is higher. Example: level 3 with 5 launched gives 2, with 3 launched gives
     * 0; level 6 and above give 0
     */
    private static int bonusFor(int matched) {
        switch (level) {
            case 1: {
                if (matched >= 2) {
                    return matched - level;
                }
            }
            case 2: {
                if (matched >= 3) {
                    return matched - level;
                }
            }
            case 3: {
                if (matched >= 4) {
                    return matched - level;
                }
            }
            case 4: {
                if (matched >= 5) {
                    return matched - level;
                }
            }
            case 5: {
                if (matched >= 6) {
                    return matched - level;
                }
                break;
            }
        }
        return 0;
    }

    /**
     * advances one frame of the current state; does nothing during a screen transition and, while
     * paused, waits for key mask 131072
     */
    public final void update() {
        int newRow;
        int newCol;
        if (GameCanvas.isTransitioning()) {
            return;
        }
        // the frame that unpauses goes on to run its state normally
        if (GameUtil.paused) {
            if (!GameCanvas.isKeyPressed(131072)) {
                return;
            }
            GameUtil.paused = false;
        }
        switch (state) {
            case 0: {
                int index;
                frameTick = ++frameTick % 1000;
                if (GameCanvas.isKeyPressed(65536)) {
                    setMode(2);
                    return;
                }
                if (frameTick % 2 == 0) {
                    iconFrame = ++iconFrame % 4;
                }
                // mode 1 ends the level once no fireworks remain, or the game on level 10;
                // otherwise the timer runs
                if ((modeFlags & 0x1) != 0) {
                    if (fireworkCount <= 0) {
                        fireworkCount = 0;
                        if (level == 10) {
                            endGame(modeFlags);
                            return;
                        }
                        endLevel();
                        return;
                    }
                    // time stands still while tiles fall, while fuses burn and while a refill's
                    // chain is being checked; freezeTimer is used up before timeLeft
                    if (!(subState == 2 || subState == 3 || stepCounter == 11 || matchState == 2)) {
                        if (freezeTimer > 0) {
                            --freezeTimer;
                        } else if (--timeLeft <= 0) {
                            endGame(0x1);
                        }
                    }
                } else if ((modeFlags & 0x2) != 0) {
                    // mode 2 has no timer: the game is over when fuel is 0 and nothing is falling,
                    // burning or chaining
                    if (!(subState == 2 || subState == 3 || stepCounter == 11 || matchState == 2 || fuel > 0)) {
                        endGame(0x2);
                    }
                }
                // cursor moves wrap around the board (row 0 up goes to row 8, column 5 right goes
                // to column 0) and are ignored while a rotation is under way
                if (GameCanvas.isKeyPressed(4100) && selectMode == 0) {
                    newRow = cursorRow;
                    cursorRow = newRow = newRow == 0 ? 8 : newRow - 1;
                } else if (GameCanvas.isKeyPressed(16400) && selectMode == 0) {
                    newCol = cursorCol;
                    cursorCol = newCol = newCol == 0 ? 5 : newCol - 1;
                } else if (GameCanvas.isKeyPressed(8448) && selectMode == 0) {
                    newRow = cursorRow;
                    cursorRow = newRow = ++newRow % 9;
                } else if (GameCanvas.isKeyPressed(32832) && selectMode == 0) {
                    newCol = cursorCol;
                    cursorCol = newCol = ++newCol % 6;
                } else if (GameCanvas.isKeyPressed(262176) && subState == 0) {
                    if (stepCounter != 11) {
                        if (chain == -1) {
                            chain = 0;
                        }
                        selectMode = 1;
                        stepCounter = -1;
                        for (index = 0; index < 9; ++index) {
                            topLit[index] = 0;
                        }
                    } else if ((flagsA[cursorRow][cursorCol] & 2) == 0 || (flagsB[cursorRow][cursorCol] & 2) == 0) {
                        selectMode = 11;
                    }
                }
                // placeCell runs one step per frame until it sets selectMode back to 0
                if (selectMode != 0) {
                    placeCell(cursorRow, cursorCol);
                }
                // recheckPaths sets stepCounter to 0 when it lights a path, so about ten frames
                // pass before fuses start
                if (stepCounter >= 0 && stepCounter < 10) {
                    ++stepCounter;
                }
                // countdown over: one fuse per row whose column-0 tile is on the lit path
                // (highlight 3) and opens left
                if (stepCounter == 10) {
                    burningFuses = new Vector(0, 1);
                    for (index = 0; index < 9; ++index) {
                        topLit[index] = 0;
                    }
                    for (int row = 0; row < 9; ++row) {
                        if (cells[row][0] / 5 != 3 || (connections[row][0] & 2) == 0) continue;
                        fuseTemp = new int[4];
                        // start position in half-cells: 1 + 2 * row is the cell's vertical centre
                        // and column 0 its left edge; direction 1 is right and 25 the first fuse
                        // frame, so the first step lands on the centre of column 0
                        fuseTemp[0] = 1 + 2 * row;
                        fuseTemp[1] = 0;
                        fuseTemp[2] = 1;
                        fuseTemp[3] = 25;
                        burningFuses.addElement(fuseTemp);
                    }
                    phase = 0;
                    // mode 2 spends fuel only for an ignition a rotation caused; refill chains are
                    // free, and every ignition counts a turn
                    if ((modeFlags & 2) != 0) {
                        if (matchState == 1 && --fuel <= 0) {
                            fuel = 0;
                        }
                        ++turns;
                    }
                    // an ignition found after a refill extends the chain and, from chain 2, counts
                    // a combo and starts the combo banner; one caused by a rotation starts a new
                    // chain at 1
                    if (matchState == 2) {
                        ++chain;
                        if (chain > 1) {
                            ++comboCount;
                            bannerAnim = -1;
                            comboTimer = 10;
                            overlayState = 0;
                            if (chain > bestCombo) {
                                bestCombo = chain;
                            }
                        }
                    } else if (matchState == 1) {
                        chain = 1;
                    }
                    stepCounter = 11;
                }
                if (stepCounter == 11) {
                    // the burn ends when the last fuse dies; rows marked as launched during it are
                    // counted and unmarked
                    if (burningFuses.size() == 0) {
                        savedCells.removeAllElements();
                        int count = 0;
                        for (int col = 0; col < 9; ++col) {
                            if (columnStats[col][1] != 1) continue;
                            ++count;
                            columnStats[col][1] = 0;
                        }
                        if (count > 0) {
                            // mode 1 example: 4 rows launched on chain 2 lower fireworkCount by 4
                            // and queue 4 - 2 + 2 - 1 = 3 items; on chain 1 only the 2 for
                            // launching three or more
                            if ((modeFlags & 0x1) != 0) {
                                fireworkCount -= count;
                                if (count >= 3 && level != 1) {
                                    queuedItems += count - 2;
                                }
                                if (chain > 1) {
                                    queuedItems += chain - 1;
                                    chainTotal += count;
                                    if (chainTotal > bestChain) {
                                        bestChain = chainTotal;
                                    }
                                } else {
                                    chainTotal = count;
                                    if (chainTotal > bestChain) {
                                        bestChain = chainTotal;
                                    }
                                }
                            } else if ((modeFlags & 0x2) != 0) {
                                fireworkCount += count;
                                reserve += bonusFor(count);
                                reserve += chain - 1;
                            }
                        } else {
                            // a burn that launched nothing ends the chain and hides the combo
                            // banner
                            chain = 0;
                            overlayState = -1;
                            comboTimer = 0;
                        }
                        if ((modeFlags & 0x1) != 0) {
                            if (fireworkCount <= 0) {
                                fireworkCount = 0;
                                if (level == 10) {
                                    endGame(modeFlags);
                                    return;
                                }
                                endLevel();
                                return;
                            }
                        } else if ((modeFlags & 0x2) != 0 && turns >= 10 * level && level <= 4) {
                            endLevel();
                            return;
                        }
                        // holes left by burned and blasted tiles close up before new tiles come in
                        collapseColumns();
                        stepCounter = -1;
                        subState = 2;
                    } else if (burningFuses.size() > 0) {
                        moveFuses();
                    }
                }
                // when the old tiles have settled, every hole gets a new tile that falls in with a
                // delay equal to its column; items are placed first so they sit on the new tiles
                if (subState == 2) {
                    if (animationsDone()) {
                        subState = 3;
                        for (int row = 0; row < 9; ++row) {
                            for (int col = 0; col < 6; ++col) {
                                if (cells[row][col] != -1) continue;
                                cellAnim[row][col][0] = 1;
                                cellAnim[row][col][2] = col;
                            }
                        }
                        if ((modeFlags & 4) != 0) {
                            scatterBonus();
                        }
                        fillEmpty(0, 0, 9, 6);
                    }
                } else if (subState == 3 && animationsDone()) {
                    subState = 0;
                    matchState = 2;
                    recheckPaths();
                    redraw = true;
                }
                // these effects run every play frame, whatever the board is doing
                slideRows();
                ageLabels();
                if (comboTimer > 0) {
                    animateBanner(18);
                }
                updateGauge();
                if (sprites.size() > 0) {
                    updateSprites();
                }
                if (popups.size() > 0) {
                    updatePopups();
                }
                particles.update();
                // a 3 by 3 blast lasts 7 frames and only while fuses burn; after a removal the
                // index steps back so the next element is not skipped
                if ((modeFlags & 4) != 0 && blasts.size() > 0) {
                    for (int index2 = 0; index2 < blasts.size(); ++index2) {
                        blastTemp = (int[]) blasts.elementAt(index2);
                        ++blastTemp[2];
                        if (stepCounter == 11 && blastTemp[2] < 7) {
                            blasts.setElementAt(blastTemp, index2);
                            continue;
                        }
                        blasts.removeElementAt(index2--);
                    }
                }
                // cross blasts last 8 frames whatever else happens
                if ((modeFlags & 4) == 0 || lineBlasts.size() <= 0) break;
                for (int index2 = 0; index2 < lineBlasts.size(); ++index2) {
                    lineTemp = (int[]) lineBlasts.elementAt(index2);
                    ++lineTemp[2];
                    if (lineTemp[2] < 8) {
                        lineBlasts.setElementAt(lineTemp, index2);
                        continue;
                    }
                    lineBlasts.removeElementAt(index2--);
                }
                break;
            }
            // waiting state: first the opening drop (skipped for a resumed round), then a key
            // press starts play
            case 1: {
                frameTick = ++frameTick % 1000;
                if (GameCanvas.isKeyPressed(65536)) {
                    setMode(2);
                    return;
                }
                if (frameTick % 2 == 0) {
                    iconFrame = ++iconFrame % 4;
                }
                if (subState == 1) {
                    if (animationsDone() || resumed == 1) {
                        subState = 0;
                        repaintRegion(0, 0, 9, 6);
                    }
                    break;
                }
                if (!GameCanvas.isKeyPressed(262176)) break;
                redraw = true;
                setMode(0);
                // matchState 2 before recheckPaths: a path already complete when play starts
                // lights at once and counts as a chain step
                matchState = 2;
                recheckPaths();
                break;
            }
            case 2: {
                if (GameCanvas.isKeyPressed(65536)) {
                    // leaving from here: from level end the round is kept as resumable; from game
                    // over the coins become score at 5 each and goToMenu records the score; from
                    // play, or from a waiting state with no drop running, the round is kept as
                    // resumable. Each case ends in state 3
                    if (previousState == 4) {
                        resumed = 1;
                        setMode(3);
                    } else if (previousState == 5) {
                        resumed = 0;
                        if (coins > 0) {
                            score += coins * 5;
                        }
                        if (sprites.size() > 0) {
                            updateSprites();
                        }
                        goToMenu();
                        setMode(3);
                    } else if (previousState == 0 || previousState == 1 && subState == 0) {
                        resumed = 1;
                        setMode(3);
                        if (sprites.size() > 0) {
                            updateSprites();
                        }
                    } else {
                        setMode(3);
                    }
                    GameCanvas.setTransitionType(-1);
                    return;
                }
                // key mask 131072 returns to the state the screen was opened from
                if (!GameCanvas.isKeyPressed(131072)) break;
                setMode(previousState);
                break;
            }
            // saving first makes the slots hold the round before the menu screen is requested
            case 3: {
                previousState = -1;
                saveGame();
                collectGarbage();
                openMenu();
                break;
            }
            // level end (4) and game over (5): tiles falling off, banner, effects, and the wait
            // before moving on
            case 4:
            case 5: {
                frameTick = ++frameTick % 1000;
                if (subState == 4 && animationsDone()) {
                    subState = 0;
                }
                if (frameTick % 2 == 0) {
                    iconFrame = ++iconFrame % 4;
                }
                slideRows();
                ageLabels();
                if (state == 4) {
                    // while the level banner runs, the board is wiped two cells per frame during
                    // the first 29 frames; once it is gone the board area is cleared and, in mode
                    // 1, coins buy upgrades and the round's statistics are drawn, repeated on each
                    // later frame
                    if (!animateBanner(10)) {
                        bufferGraphics.setColor(-14671840);
                        bufferGraphics.fillRect(20, 20, 120, 180);
                        if ((modeFlags & 0x1) != 0) {
                            spawnBonus();
                            updateStats();
                        }
                    } else if (frameTick < 29) {
                        bufferGraphics.setColor(-14671840);
                        bufferGraphics.fillRect(20 + frameTick % 6 * 20, 20 + frameTick / 6 * 20, 20, 20);
                        // example: frameTick 0 clears cell 0 (row 0, column 0) and cell 53 (row 8,
                        // column 5); cells are numbered row * 6 + col, so the two wipes meet in
                        // the middle after 27 frames
                        int mirrored = 54 - frameTick - 1;
                        bufferGraphics.fillRect(20 + mirrored % 6 * 20, 20 + mirrored / 6 * 20, 20, 20);
                    }
                } else if (state == 5) {
                    animateBanner(11);
                }
                // the next step waits until every flying sprite has landed and the banner is gone
                if (sprites != null) {
                    if (sprites.size() > 0) {
                        updateSprites();
                    } else if (overlayState == -1) {
                        // in mode 2 the next level starts without a key
                        if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176) || (modeFlags & 2) != 0) {
                            if (state == 4) {
                                nextLevel();
                                resumed = 0;
                                saveGame();
                                resetGame();
                            }
                        } else if (state == 4 && GameUtil.random() % 100 < 8) {
                            spawnShape(shapeFor(GameUtil.random() % 5));
                        }
                        // game over goes back to the menu as soon as sprites and banner are done
                        if (state == 5) {
                            previousState = -1;
                            collectGarbage();
                            openMenu();
                            goToMenu();
                            return;
                        }
                    }
                }
                if (popups != null && popups.size() > 0) {
                    updatePopups();
                }
                particles.update();
                return;
            }
            // help dialog: either key closes it into the waiting state and drops its particles;
            // other input goes to the dialog
            case 6: {
                frameTick = ++frameTick % 1000;
                if (frameTick % 2 == 0) {
                    iconFrame = ++iconFrame % 4;
                }
                if (GameCanvas.isKeyPressed(262176) || GameCanvas.isKeyPressed(65536)) {
                    setMode(1);
                    particles.clear();
                }
                dialog.handleInput();
                particles.update();
            }
        }
    }

    /**
     * advances every moving tile by one frame and returns true once none is still moving; in
     * subState 0 it does nothing and returns true. A tile falls only after its delay reaches 0 and
     * sits t * t pixels below its start, e.g. a 40-pixel drop raises t to 7 (36 < 40 still moves)
     * and settles on the next frame
     */
    private boolean animationsDone() {
        if (subState != 0) {
            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 6; ++col) {
                    if (cells[row][col] == -1 || cellAnim[row][col][0] != 1)
                        continue;
                    if (cellAnim[row][col][2] == 0) {
                        if (cellAnim[row][col][1] * cellAnim[row][col][1] < (cellAnim[row][col][4] - cellAnim[row][col][3]) * 20) {
                            ++cellAnim[row][col][1];
                        } else {
                            // a settled tile is drawn into the buffer, except in subState 4, so
                            // tiles falling off the board leave nothing behind
                            cellAnim[row][col][0] = -1;
                            if (subState == 4) continue;
                            tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43,
                                    20 + col * 20, 20 + row * 20);
                            tileSprites.drawFlagged(bufferGraphics, cells[row][col] % 5,
                                    20 + col * 20, 20 + row * 20, transformOf(rotations[row][col]));
                        }
                    }
                    // the delay counts down on every frame, also for tiles not yet falling
                    if (cellAnim[row][col][2] <= 0) continue;
                    --cellAnim[row][col][2];
                }
            }
            // any tile still flagged as moving keeps the phase going
            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 6; ++col) {
                    if (cellAnim[row][col][0] != 1) continue;
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * performs one step of the rotation sequence for the cell under the cursor. The first step
     * gives the tile highlight 4 (+20) and clears its square in the buffer so render draws it on
     * top; the second turns it a quarter turn and updates paths. An empty cell cancels the
     * sequence
     */
    private void placeCell(int row, int col) {
        if (cells[row][col] == -1) {
            selectMode = 0;
            return;
        }
        if (selectMode < 2) {
            tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43,
                    20 + col * 20, 20 + row * 20);
            cells[row][col] = cells[row][col] % 5 + 20;
            ++selectMode;
            return;
        }
        if (selectMode == 2) {
            rotations[row][col] = ++rotations[row][col] % 4;
            connections[row][col] = connectionsOf(cells[row][col], rotations[row][col]);
            // only rotations between burns count as player-caused; one made during a burn leaves
            // matchState alone
            if (stepCounter != 11) {
                matchState = 1;
            }
            // may light a path and start the countdown
            recheckPaths();
            lightNeighbors(row, col);
            redraw = true;
            selectMode = 0;
            return;
        }
        // during a burn the same two steps run as 11 and 12, and highlights are updated locally
        // instead of through recheckPaths
        if (selectMode < 12) {
            tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43,
                    20 + col * 20, 20 + row * 20);
            cells[row][col] = cells[row][col] % 5 + 20;
            ++selectMode;
            return;
        }
        if (selectMode == 12) {
            // a tile on the burning path is first taken off it, together with grid neighbours
            // sharing that highlight that are not marked in bit 2 of both flag arrays
            if (cells[row][col] / 5 == 3) {
                spreadClear(row, col, 3, 0);
            }
            rotations[row][col] = ++rotations[row][col] % 4;
            connections[row][col] = connectionsOf(cells[row][col], rotations[row][col]);
            // the turned tile takes a highlight from the neighbours its new openings join, checked
            // up, down, left, right: a neighbour on the burning path (3) wins at once; otherwise
            // the last joined neighbour's highlight is spread through the tile's joined cells, and
            // nothing spreads if that is 0
            int foundKind = 0;
            cells[row][col] = cells[row][col] % 5;
            if (row > 0 && cells[row - 1][col] != -1
                    && (connections[row][col] & 1) != 0
                    && (connections[row - 1][col] & 4) != 0) {
                foundKind = cells[row - 1][col] / 5;
            }
            if (foundKind == 3) {
                spreadKind(row, col, 3);
            } else {
                if (row < 8 && cells[row + 1][col] != -1
                        && (connections[row][col] & 4) != 0
                        && (connections[row + 1][col] & 1) != 0) {
                    foundKind = cells[row + 1][col] / 5;
                }
                if (foundKind == 3) {
                    spreadKind(row, col, 3);
                } else {
                    if (col > 0 && cells[row][col - 1] != -1
                            && (connections[row][col] & 2) != 0
                            && (connections[row][col - 1] & 8) != 0) {
                        foundKind = cells[row][col - 1] / 5;
                    }
                    if (foundKind == 3) {
                        spreadKind(row, col, 3);
                    } else {
                        if (col < 5 && cells[row][col + 1] != -1
                                && (connections[row][col] & 8) != 0
                                && (connections[row][col + 1] & 2) != 0) {
                            foundKind = cells[row][col + 1] / 5;
                        }
                        if (foundKind != 0) {
                            spreadKind(row, col, foundKind);
                        }
                    }
                }
            }
            // repaintRegion redraws the tile with its new highlight, and redraw is cleared
            repaintRegion(row, col, 1, 1);
            redraw = false;
            selectMode = 0;
            return;
        }
    }

    /**
     * after a rotation puts sparks on each edge where the tile now joins a neighbour connected to
     * an edge: red when the neighbour reaches both edges, green for the left only, blue for the
     * right only (palettes 2, 3 and 4). The flags read here were set by the recheckPaths just
     * before
     */
    private void lightNeighbors(int row, int col) {
        if (row > 0 && (connections[row][col] & 1) != 0 && (connections[row - 1][col] & 4) != 0) {
            // edge midpoint in buffer pixels, e.g. the top edge of row 2 column 1 is at (50, 60)
            int x = 20 + col * 20 + 10;
            int y = 20 + row * 20 + 0;
            if ((flagsA[row - 1][col] & 1) != 0 && (flagsB[row - 1][col] & 1) != 0) {
                spawnParticles(2, x, y);
            } else if ((flagsA[row - 1][col] & 1) != 0) {
                spawnParticles(3, x, y);
            } else if ((flagsB[row - 1][col] & 1) != 0) {
                spawnParticles(4, x, y);
            }
        }
        if (col > 0 && (connections[row][col] & 2) != 0 && (connections[row][col - 1] & 8) != 0) {
            int x = 20 + col * 20 + 0;
            int y = 20 + row * 20 + 10;
            if ((flagsA[row][col - 1] & 1) != 0 && (flagsB[row][col - 1] & 1) != 0) {
                spawnParticles(2, x, y);
            } else if ((flagsA[row][col - 1] & 1) != 0) {
                spawnParticles(3, x, y);
            } else if ((flagsB[row][col - 1] & 1) != 0) {
                spawnParticles(4, x, y);
            }
        }
        if (row < 8 && (connections[row][col] & 4) != 0 && (connections[row + 1][col] & 1) != 0) {
            int x = 20 + col * 20 + 10;
            int y = 20 + row * 20 + 20;
            if ((flagsA[row + 1][col] & 1) != 0 && (flagsB[row + 1][col] & 1) != 0) {
                spawnParticles(2, x, y);
            } else if ((flagsA[row + 1][col] & 1) != 0) {
                spawnParticles(3, x, y);
            } else if ((flagsB[row + 1][col] & 1) != 0) {
                spawnParticles(4, x, y);
            }
        }
        if (col < 5 && (connections[row][col] & 8) != 0 && (connections[row][col + 1] & 2) != 0) {
            int x = 20 + col * 20 + 20;
            int y = 20 + row * 20 + 10;
            if ((flagsA[row][col + 1] & 1) != 0 && (flagsB[row][col + 1] & 1) != 0) {
                spawnParticles(2, x, y);
            } else if ((flagsA[row][col + 1] & 1) != 0) {
                spawnParticles(3, x, y);
            } else if ((flagsB[row][col + 1] & 1) != 0) {
                spawnParticles(4, x, y);
            }
        }
    }

    /**
     * flood from a cell: sets its highlight to value, repaints it, and spreads to grid neighbours
     * (openings are not checked) whose highlight is kind and which are not marked in bit 2 of both
     * flag arrays. With kind 3 and value 0 a changed cell no longer matches, so none is visited
     * twice
     */
    private void spreadClear(int row, int col, int kind, int value) {
        if (cells[row][col] == -1) {
            return;
        }
        cells[row][col] = cells[row][col] % 5 + 5 * value;
        repaintRegion(row, col, 1, 1);
        if (row > 0 && ((flagsA[row - 1][col] & 2) == 0 || (flagsB[row - 1][col] & 2) == 0) && cells[row - 1][col] / 5 == kind) {
            spreadClear(row - 1, col, kind, value);
        }
        if (col > 0 && ((flagsA[row][col - 1] & 2) == 0 || (flagsB[row][col - 1] & 2) == 0) && cells[row][col - 1] / 5 == kind) {
            spreadClear(row, col - 1, kind, value);
        }
        if (row < 8 && ((flagsA[row + 1][col] & 2) == 0 || (flagsB[row + 1][col] & 2) == 0) && cells[row + 1][col] / 5 == kind) {
            spreadClear(row + 1, col, kind, value);
        }
        if (col < 5 && ((flagsA[row][col + 1] & 2) == 0 || (flagsB[row][col + 1] & 2) == 0) && cells[row][col + 1] / 5 == kind) {
            spreadClear(row, col + 1, kind, value);
        }
    }

    /**
     * flood through joined openings, giving each reached cell highlight kind and repainting it;
     * cells that already have that highlight are not entered, which also ends the recursion
     */
    private void spreadKind(int row, int col, int kind) {
        if (cells[row][col] == -1) {
            return;
        }
        cells[row][col] = cells[row][col] % 5 + 5 * kind;
        repaintRegion(row, col, 1, 1);
        if (row > 0 && (connections[row][col] & 1) != 0 && (connections[row - 1][col] & 4) != 0 && cells[row - 1][col] / 5 != kind) {
            spreadKind(row - 1, col, kind);
        }
        if (col > 0 && (connections[row][col] & 2) != 0 && (connections[row][col - 1] & 8) != 0 && cells[row][col - 1] / 5 != kind) {
            spreadKind(row, col - 1, kind);
        }
        if (row < 8 && (connections[row][col] & 4) != 0 && (connections[row + 1][col] & 1) != 0 && cells[row + 1][col] / 5 != kind) {
            spreadKind(row + 1, col, kind);
        }
        if (col < 5 && (connections[row][col] & 8) != 0 && (connections[row][col + 1] & 2) != 0 && cells[row][col + 1] / 5 != kind) {
            spreadKind(row, col + 1, kind);
        }
    }

    /**
     * rebuilds highlights from scratch: every tile drops to highlight 0, tiles joined to the left
     * edge get 1, tiles joined to the right edge get 2, overwriting 1, and in play tiles joined to
     * both edges from column 0 get 3 and the countdown starts. Flag bit 1 records the two edge
     * connections
     */
    private void recheckPaths() {
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 6; ++col) {
                cells[row][col] = cells[row][col] % 5;
            }
        }
        // seeds are column-0 tiles opening left; flags are not cleared first, so a tile whose bit
        // 1 is already set is skipped as a seed
        for (int row = 0; row < 9; ++row) {
            if ((connections[row][0] & 2) == 0 || (flagsA[row][0] & 1) != 0) continue;
            markLeftConnected(row, 0);
        }
        // the same from column 5 for tiles opening right
        for (int row = 0; row < 9; ++row) {
            if ((connections[row][5] & 8) == 0 || (flagsB[row][5] & 1) != 0)
                continue;
            markRightConnected(row, 5);
        }
        // in the waiting state a fresh level (resumed 0) is cleared of ready-made paths. The
        // first col-0 cell that opens left and is connected to both edges becomes a vertical
        // straight, which has no left opening; all flags are cleared and the check runs again. A
        // resumed game keeps its board and only marks its paths
        if (state == 1) {
            int count = 0;
            if (resumed == 0) {
                int scanRow = 0;
                while (scanRow < 9) {
                    if ((flagsA[scanRow][0] & 1) != 0 && (flagsB[scanRow][0] & 1) != 0
                            && (connections[scanRow][0] & 2) != 0) {
                        cells[scanRow][0] = 0;
                        rotations[scanRow][0] = 0;
                        connections[scanRow][0] = connectionsOf(cells[scanRow][0], rotations[scanRow][0]);
                        flagsA[scanRow][0] = 0;
                        flagsB[scanRow][0] = 0;
                        count = 1;
                        break;
                    }
                    ++scanRow;
                }
                if (count != 0) {
                    for (int row = 0; row < 9; ++row) {
                        for (int col = 0; col < 6; ++col) {
                            flagsB[row][col] = 0;
                            flagsA[row][col] = 0;
                        }
                    }
                    // the recursion ends because each pass turns one left-opening column-0 tile
                    // into one without a left opening
                    recheckPaths();
                }
            } else {
                // resumed round: paths are marked for display but no countdown starts
                for (int row = 0; row < 9; ++row) {
                    if ((flagsA[row][0] & 1) == 0 || (flagsB[row][0] & 1) == 0
                            || cells[row][0] / 5 == 3) continue;
                    markDropPath(row, 0);
                }
            }
        } else {
            // in any other state each column-0 tile joined to both edges seeds a drop path and
            // restarts the countdown at 0; with no such tile the chain ends
            boolean foundAny = false;
            for (int row = 0; row < 9; ++row) {
                if ((flagsA[row][0] & 1) == 0 || (flagsB[row][0] & 1) == 0
                        || cells[row][0] / 5 == 3) continue;
                markDropPath(row, 0);
                stepCounter = 0;
                foundAny = true;
            }
            if (!foundAny) {
                matchState = 0;
                chain = 0;
            }
        }
    }

    /**
     * flood over joined openings from a left-edge tile, setting flag bit 1 and highlight 1; the
     * bit doubles as the visited mark, so each cell is entered once and the recursion stays within
     * the 54 cells
     */
    private void markLeftConnected(int row, int col) {
        flagsA[row][col] = flagsA[row][col] | 1;
        cells[row][col] = cells[row][col] % 5 + 5;
        if (row > 0 && (connections[row][col] & 1) != 0 && (connections[row - 1][col] & 4) != 0 && (flagsA[row - 1][col] & 1) == 0) {
            markLeftConnected(row - 1, col);
        }
        if (col > 0 && (connections[row][col] & 2) != 0 && (connections[row][col - 1] & 8) != 0 && (flagsA[row][col - 1] & 1) == 0) {
            markLeftConnected(row, col - 1);
        }
        if (row < 8 && (connections[row][col] & 4) != 0 && (connections[row + 1][col] & 1) != 0 && (flagsA[row + 1][col] & 1) == 0) {
            markLeftConnected(row + 1, col);
        }
        if (col < 5 && (connections[row][col] & 8) != 0 && (connections[row][col + 1] & 2) != 0 && (flagsA[row][col + 1] & 1) == 0) {
            markLeftConnected(row, col + 1);
        }
    }

    /**
     * the same walk from the right edge into flagsB with highlight 2; run after the left walk, it
     * overwrites highlight 1 on cells reached from both sides
     */
    private void markRightConnected(int row, int col) {
        flagsB[row][col] = flagsB[row][col] | 1;
        cells[row][col] = cells[row][col] % 5 + 10;
        if (row > 0 && (connections[row][col] & 1) != 0 && (connections[row - 1][col] & 4) != 0 && (flagsB[row - 1][col] & 1) == 0) {
            markRightConnected(row - 1, col);
        }
        if (col > 0 && (connections[row][col] & 2) != 0 && (connections[row][col - 1] & 8) != 0 && (flagsB[row][col - 1] & 1) == 0) {
            markRightConnected(row, col - 1);
        }
        if (row < 8 && (connections[row][col] & 4) != 0 && (connections[row + 1][col] & 1) != 0 && (flagsB[row + 1][col] & 1) == 0) {
            markRightConnected(row + 1, col);
        }
        if (col < 5 && (connections[row][col] & 8) != 0 && (connections[row][col + 1] & 2) != 0 && (flagsB[row][col + 1] & 1) == 0) {
            markRightConnected(row, col + 1);
        }
    }

    /**
     * marks a path from a column-0 seed with highlight 3 and spreads to grid neighbours that have
     * bit 1 in both flag arrays; openings are not checked again here, and highlight 3 serves as
     * the visited mark
     */
    private void markDropPath(int row, int col) {
        cells[row][col] = cells[row][col] % 5 + 15;
        // rows whose column-0 tile opens left get ignition sparks and, when the countdown ends, a
        // fuse
        if (col == 0 && (connections[row][0] & 2) != 0) {
            topLit[row] = 1;
        }
        if (row > 0 && (flagsA[row - 1][col] & 1) != 0 && (flagsB[row - 1][col] & 1) != 0 && cells[row - 1][col] / 5 != 3) {
            markDropPath(row - 1, col);
        }
        if (col > 0 && (flagsA[row][col - 1] & 1) != 0 && (flagsB[row][col - 1] & 1) != 0 && cells[row][col - 1] / 5 != 3) {
            markDropPath(row, col - 1);
        }
        if (row < 8 && (flagsA[row + 1][col] & 1) != 0 && (flagsB[row + 1][col] & 1) != 0 && cells[row + 1][col] / 5 != 3) {
            markDropPath(row + 1, col);
        }
        if (col < 5 && (flagsA[row][col + 1] & 1) != 0 && (flagsB[row][col + 1] & 1) != 0 && cells[row][col + 1] / 5 != 3) {
            markDropPath(row, col + 1);
        }
    }

    /**
     * runs one half-step of every fuse. On phase 0 each fuse moves from an edge to the next cell's
     * centre and dies unless it entered through an opening of a highlight-3 tile, firing the
     * cell's item if there is one; on phase 1 it splits into one fuse per other opening, set on
     * those edges, and the tile burns away. Passing the right edge launches that row's firework
     */
    private void moveFuses() {
        int removedCount = 0;
        int size;
        // indices of dead fuses, collected here and removed after the loop so indices stay valid
        // during it
        int[] removeIdx = new int[size = burningFuses.size()];
        for (int idx = 0; idx < size; ++idx) {
            fuseTemp = (int[]) burningFuses.elementAt(idx);
            int dir = fuseTemp[2];
            int startRow = fuseTemp[0];
            int startCol = fuseTemp[1];
            // cycles the fuse sprite through 25, 26, 27, 28
            fuseTemp[3] = 25 + (fuseTemp[3] - 25 + 1) % 4;
            int frame = fuseTemp[3];
            if (phase != 1) {
                fuseTemp[0] = fuseTemp[0] + fuseStep(dir, 4);
                fuseTemp[1] = fuseTemp[1] + fuseStep(dir, 5);
            }
            int cellRow = fuseTemp[0] / 2;
            int cellCol = fuseTemp[1] / 2;
            int clampedRowRaw;
            // row clamped into 0 to 17 half-cells; a clamped value means the fuse left the board
            int clampedRow = (clampedRowRaw = fuseTemp[0] < 0 ? 0 : fuseTemp[0]) >= 18 ? 17 : clampedRowRaw;
            int clampedColRaw;
            // a column half-cell of 12 or more is past the right edge of column 5
            if ((clampedColRaw = fuseTemp[1] < 0 ? 0 : fuseTemp[1]) >= 12) {
                // the fuse reached the firework at the right edge
                clampedColRaw = 11;
                columnStats[cellRow][1] = 1;
                fallingRows[cellRow] = 1;
                ++slidingRows;
                slideOffsets[cellRow] = 0;
                // launch bonus is 10 * (firework level + 1) * chain, e.g. a level-2 firework on
                // chain 3 gives 10 * 3 * 3 = 90
                int bonus = 10 * (columnStats[cellRow][0] + 1) * chain;
                score += bonus;
                roundScore += bonus;
                // a popup rising from the firework, a falling label with its level, and a score
                // number flying from x 140 to x -16, off the left edge
                popupTemp = new int[3];
                popupTemp[0] = 41;
                popupTemp[1] = cellRow;
                popupTemp[2] = -1;
                popups.addElement(popupTemp);
                labelTemp = new int[4];
                labelTemp[0] = layoutPoints[2][0];
                labelTemp[1] = 20 + cellRow * 20;
                labelTemp[2] = columnStats[cellRow][0];
                labelTemp[3] = -1;
                labels.addElement(labelTemp);
                spriteTemp = new int[7];
                spriteTemp[0] = 11;
                spriteTemp[2] = 140;
                spriteTemp[1] = 20 + 20 * cellRow;
                spriteTemp[3] = 0;
                spriteTemp[6] = bonus;
                spriteTemp[4] = -16;
                spriteTemp[5] = spriteTemp[1];
                sprites.addElement(spriteTemp);
            }
            // a fuse outside the board is removed and the cell at its clamped position is emptied
            if (clampedRow != fuseTemp[0] || clampedColRaw != fuseTemp[1]) {
                cells[clampedRow / 2][clampedColRaw / 2] = -1;
                removeIdx[removedCount++] = idx;
                continue;
            }
            // fuses die on empty cells and on cells not on the burning path
            if (cells[cellRow][cellCol] == -1) {
                removeIdx[removedCount++] = idx;
                continue;
            }
            if (cells[cellRow][cellCol] / 5 != 3) {
                removeIdx[removedCount++] = idx;
                continue;
            }
            // bit 2 in both arrays marks the cell as burning, which blocks rotating it during the
            // burn and shields it from blasts
            if ((flagsA[cellRow][cellCol] & 2) == 0) {
                flagsA[cellRow][cellCol] = flagsA[cellRow][cellCol] | 2;
            }
            if ((flagsB[cellRow][cellCol] & 2) == 0) {
                flagsB[cellRow][cellCol] = flagsB[cellRow][cellCol] | 2;
            }
            // phase 0 entry test, against the opening facing where the fuse came from: moving down
            // needs an up opening (1), right needs left (2), up needs down (4), left needs right
            // (8)
            if (phase != 1) {
                int hit = 0;
                if (dir == 0) {
                    if ((connections[cellRow][cellCol] & 1) != 0) {
                        hit = 1;
                    }
                } else if (dir == 1) {
                    if ((connections[cellRow][cellCol] & 2) != 0) {
                        hit = 1;
                    }
                } else if (dir == 2) {
                    if ((connections[cellRow][cellCol] & 4) != 0) {
                        hit = 1;
                    }
                } else if (dir == 3 && (connections[cellRow][cellCol] & 8) != 0) {
                    hit = 1;
                }
                if (hit != 0) {
                    burningFuses.setElementAt(fuseTemp, idx);
                    // an item is fired once and removed from its cell
                    if ((modeFlags & 4) != 0 && itemGrid[cellRow][cellCol] != -1) {
                        applyItem(cellRow, cellCol, itemGrid[cellRow][cellCol]);
                        itemGrid[cellRow][cellCol] = -1;
                    }
                } else {
                    removeIdx[removedCount++] = idx;
                }
                // sparks at the fuse's position before this step; half-cells times 10 are pixels,
                // so half-column 1 is x 30
                spawnParticles(0, 20 + startCol * 20 / 2, 20 + startRow * 20 / 2);
                continue;
            }
            // phase 1, at the centre: one new fuse for each opening except the one entered by,
            // placed on that edge; the first reuses this slot and the rest are appended past size,
            // so they first move on the next call
            int hit = 0;
            if ((connections[cellRow][cellCol] & 1) != 0 && dir != 0) {
                fuseTemp = new int[4];
                fuseTemp[2] = 2;
                fuseTemp[0] = startRow - 1;
                fuseTemp[1] = startCol;
                fuseTemp[3] = frame;
                burningFuses.setElementAt(fuseTemp, idx);
                hit = 1;
            }
            if ((connections[cellRow][cellCol] & 2) != 0 && dir != 1) {
                fuseTemp = new int[4];
                fuseTemp[2] = 3;
                fuseTemp[0] = startRow;
                fuseTemp[1] = startCol - 1;
                fuseTemp[3] = frame;
                if (hit != 0) {
                    burningFuses.addElement(fuseTemp);
                } else {
                    burningFuses.setElementAt(fuseTemp, idx);
                    hit = 1;
                }
            }
            if ((connections[cellRow][cellCol] & 4) != 0 && dir != 2) {
                fuseTemp = new int[4];
                fuseTemp[2] = 0;
                fuseTemp[0] = startRow + 1;
                fuseTemp[1] = startCol;
                fuseTemp[3] = frame;
                if (hit != 0) {
                    burningFuses.addElement(fuseTemp);
                } else {
                    burningFuses.setElementAt(fuseTemp, idx);
                    hit = 1;
                }
            }
            if ((connections[cellRow][cellCol] & 8) != 0 && dir != 3) {
                fuseTemp = new int[4];
                fuseTemp[2] = 1;
                fuseTemp[0] = startRow;
                fuseTemp[1] = startCol + 1;
                fuseTemp[3] = frame;
                if (hit != 0) {
                    burningFuses.addElement(fuseTemp);
                } else {
                    burningFuses.setElementAt(fuseTemp, idx);
                    hit = 1;
                }
            }
            // each cell that passes the flame on adds chain to the score; a dead end adds nothing
            // and its fuse dies
            if (hit != 0) {
                score += chain;
                roundScore += chain;
            } else {
                removeIdx[removedCount++] = idx;
            }
            // the tile is recorded before it burns so a save made during the burn can restore it
            cellTemp = new int[4];
            cellTemp[0] = cellRow;
            cellTemp[1] = cellCol;
            cellTemp[2] = cells[cellRow][cellCol];
            cellTemp[3] = rotations[cellRow][cellCol];
            savedCells.addElement(cellTemp);
            spawnParticles(0, 20 + startCol * 20 / 2, 20 + startRow * 20 / 2);
            // the burned cell becomes a hole and its square is cleared in the buffer
            cells[cellRow][cellCol] = -1;
            tileSprites.draw(bufferGraphics, (cellRow + cellCol) % 2 == 0 ? 42 : 43, 20 + cellCol * 20, 20 + cellRow * 20);
        }
        // removal runs from the highest recorded index down so the lower ones still point at the
        // right fuses
        if (--removedCount >= 0) {
            for (int i = removedCount; i >= 0; --i) {
                burningFuses.removeElementAt(removeIdx[i]);
            }
        }
        phase = (phase + 1) % 2;
    }

    /**
     * half-cell change of a fuse along one axis, axis 4 being the row and 5 the column: direction
     * 0 is +1 row, 1 is +1 column, 2 is -1 row, 3 is -1 column, and any other pair gives 0
     */
    private static int fuseStep(int dir, int axis) {
        switch (dir) {
            case 0: {
                if (axis != 4) break;
                return 1;
            }
            case 1: {
                if (axis != 5) break;
                return 1;
            }
            case 2: {
                if (axis != 4) break;
                return -1;
            }
            case 3: {
                if (axis != 5) break;
                return -1;
            }
        }
        return 0;
    }

    /**
     * moves every sliding firework slot 5 pixels left per frame until its x, 186 - 5 * offset,
     * falls below 139, which happens at offset 10 (x 136)
     */
    private void slideRows() {
        if (slidingRows == 0) {
            return;
        }
        for (int row = 0; row < 9; ++row) {
            if (fallingRows[row] != 1) continue;
            if (186 + slideOffsets[row] * -5 < layoutPoints[2][0]) {
                fallingRows[row] = 0;
                --slidingRows;
                continue;
            }
            ++slideOffsets[row];
        }
    }

    /**
     * ages every label by one frame and drops it once it has fallen off the bottom, when age * age
     * reaches 208 - y + 20; a label from y 180 goes at age 7 (49 >= 48)
     */
    private void ageLabels() {
        if (labels == null || labels.size() <= 0) {
            return;
        }
        int removedCount = 0;
        int size;
        int[] removeIdx = new int[size = labels.size()];
        for (int idx = 0; idx < size; ++idx) {
            labelTemp = (int[]) labels.elementAt(idx);
            int labelY = labelTemp[1];
            int age = ++labelTemp[3];
            if (age * age >= 208 - labelY + 20) {
                removeIdx[removedCount++] = idx;
                continue;
            }
            labels.setElementAt(labelTemp, idx);
        }
        if (--removedCount >= 0) {
            for (int idx = removedCount; idx >= 0; --idx) {
                labels.removeElementAt(removeIdx[idx]);
            }
        }
    }

    /**
     * fires an item where a fuse entered a cell: 3 blasts the 3 by 3 square, 4 takes the cell off
     * the burning path, 9 clears the cell's row and column, 10 pulls every item on the board to
     * this cell, and any other kind flies to the counter rewardKind names and takes effect on
     * landing
     */
    private void applyItem(int row, int col, int kind) {
        // a fortune item turns into a random other item
        for (; kind == 5; kind = pickItem()) {
        }
        // repaints this cell in the buffer with its current highlight before the effect
        tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43, 20 + col * 20, 20 + row * 20);
        tileSprites.drawFlagged(bufferGraphics, cells[row][col], 20 + col * 20, 20 + row * 20, transformOf(rotations[row][col]));
        switch (kind) {
            case 3: {
                for (int nRow = row - 1; nRow <= row + 1; ++nRow) {
                    for (int nCol = col - 1; nCol <= col + 1; ++nCol) {
                        if (nRow < 0 || nRow >= 9 || nCol < 0 || nCol >= 6)
                            continue;
                        // cells burning on both sides keep their tile and only lose their item;
                        // this includes the centre, whose flags moveFuses has just set. Each
                        // cleared tile scores 2
                        if ((flagsA[nRow][nCol] & 2) != 0 && (flagsB[nRow][nCol] & 2) != 0) {
                            itemGrid[nRow][nCol] = -1;
                            continue;
                        }
                        if (cells[nRow][nCol] == -1) continue;
                        cells[nRow][nCol] = -1;
                        itemGrid[nRow][nCol] = -1;
                        score += 2;
                        roundScore += 2;
                        tileSprites.draw(bufferGraphics, (nRow + nCol) % 2 == 0 ? 42 : 43, 20 + nCol * 20, 20 + nRow * 20);
                    }
                }
                blastTemp = new int[3];
                blastTemp[0] = row;
                blastTemp[1] = col;
                blastTemp[2] = 0;
                blasts.addElement(blastTemp);
                break;
            }
            // highlight 0 takes the cell off the path, so the fuse standing here dies at its next
            // check of the highlight
            case 4: {
                cells[row][col] = cells[row][col] % 5;
                flagsA[row][col] = 0;
                flagsB[row][col] = 0;
                repaintRegion(row, col, 1, 1);
                break;
            }
            // the cell's row and column lose their unburned tiles and items, 2 points each
            case 9: {
                for (int nRow = 0; nRow < 9; ++nRow) {
                    if ((flagsA[nRow][col] & 2) != 0 && (flagsB[nRow][col] & 2) != 0
                            || cells[nRow][col] == -1) continue;
                    cells[nRow][col] = -1;
                    itemGrid[nRow][col] = -1;
                    score += 2;
                    roundScore += 2;
                    tileSprites.draw(bufferGraphics, (nRow + col) % 2 == 0 ? 42 : 43,
                            20 + col * 20, 20 + nRow * 20);
                }
                for (int nCol = 0; nCol < 6; ++nCol) {
                    if ((flagsA[row][nCol] & 2) != 0 && (flagsB[row][nCol] & 2) != 0
                            || cells[row][nCol] == -1) continue;
                    cells[row][nCol] = -1;
                    itemGrid[row][nCol] = -1;
                    score += 2;
                    roundScore += 2;
                    tileSprites.draw(bufferGraphics, (row + nCol) % 2 == 0 ? 42 : 43,
                            20 + nCol * 20, 20 + row * 20);
                }
                lineTemp = new int[3];
                lineTemp[0] = row;
                lineTemp[1] = col;
                lineTemp[2] = 0;
                lineBlasts.addElement(lineTemp);
                break;
            }
            // each item on the board becomes a sprite flying to this cell and its reward applies
            // on arrival; only the one already here (code 6) gives a landing spark
            case 10: {
                for (int nRow = 0; nRow < 9; ++nRow) {
                    for (int nCol = 0; nCol < 6; ++nCol) {
                        if (itemGrid[nRow][nCol] == -1) continue;
                        spriteTemp = new int[7];
                        spriteTemp[0] = itemGrid[nRow][nCol];
                        spriteTemp[1] = 20 + 20 * nRow;
                        spriteTemp[2] = 20 + 20 * nCol;
                        spriteTemp[3] = 0;
                        spriteTemp[6] = nRow == row & nCol == col ? 6 : -1;
                        spriteTemp[4] = 20 + 20 * col;
                        spriteTemp[5] = 20 + 20 * row;
                        sprites.addElement(spriteTemp);
                        itemGrid[nRow][nCol] = -1;
                    }
                }
                break;
            }
            // the item flies to the counter point rewardKind names, and applyReward runs when it
            // lands
            default: {
                spriteTemp = new int[7];
                spriteTemp[0] = kind;
                spriteTemp[1] = 20 + 20 * row;
                spriteTemp[2] = 20 + 20 * col;
                spriteTemp[3] = 0;
                spriteTemp[6] = rewardKind(kind);
                spriteTemp[4] = layoutPoints[rewardKind(kind)][0];
                spriteTemp[5] = layoutPoints[rewardKind(kind)][1];
                sprites.addElement(spriteTemp);
            }
        }
    }

    /**
     * applies an item's effect when its sprite lands: 0, 1 and 2 add 1, 2 and 5 coins, 6 adds ten
     * seconds of time capped at 120 seconds, 7 freezes the timer for ten seconds, 8 raises fuel,
     * and 10 sends a copy of itself flying up off the screen
     */
    private void applyReward(int reward) {
        switch (reward) {
            case 0: {
                ++coins;
                break;
            }
            case 1: {
                coins = coins + 2;
                break;
            }
            case 2: {
                coins = coins + 5;
                break;
            }
            case 6: {
                // ten seconds in frames: with frameDelay 80, 1000 / 80 = 12 and 12 * 10 = 120
                // frames; the cap is 120000 / 80 = 1500 frames
                timeLeft += 1000 / GameUtil.frameDelay * 10;
                if (timeLeft <= 120000 / GameUtil.frameDelay) break;
                timeLeft = 120000 / GameUtil.frameDelay;
                break;
            }
            case 7: {
                freezeTimer = 1000 / GameUtil.frameDelay * 10;
                break;
            }
            case 8: {
                if (++fuel > 999) {
                    fuel = 999;
                }
                ++fuel;
                break;
            }
            case 10: {
                int[] extra;
                (extra = new int[7])[0] = 10;
                // spriteTemp is still the sprite being landed in updateSprites: the copy starts at
                // its target and flies straight up to y -20, and that sprite loses its landing
                // spark
                extra[1] = spriteTemp[5];
                extra[2] = spriteTemp[4];
                extra[3] = 0;
                extra[6] = -1;
                extra[4] = extra[2];
                extra[5] = -20;
                sprites.addElement(extra);
                spriteTemp[6] = -1;
            }
        }
    }

    /**
     * which layoutPoints entry an item flies to: coins (0 to 2) to point 1, time and freeze (6, 7)
     * to point 4 at the gauge, fuel (8) to point 3; -1 for the rest
     */
    private static int rewardKind(int kind) {
        switch (kind) {
            case 0:
            case 1:
            case 2: {
                return 1;
            }
            case 6:
            case 7: {
                return 4;
            }
            case 8: {
                return 3;
            }
        }
        return -1;
    }

    /**
     * advances all flying sprites one step; a sprite lands after 10 steps, or at once in state 3,
     * and what happens then depends on its arrival code in [6]
     */
    private void updateSprites() {
        int removedCount = 0;
        int size;
        int[] removeIdx = new int[size = sprites.size()];
        loop:
        for (int idx = 0; idx < size; ++idx) {
            spriteTemp = (int[]) sprites.elementAt(idx);
            ++spriteTemp[3];
            if (spriteTemp[3] <= 10 && state != 3) {
                sprites.setElementAt(spriteTemp, idx);
                continue;
            }
            int targetY = spriteTemp[5];
            if (spriteTemp[6] == 2) {
                // the target y gives the row, (20 + 20 * row - 20) / 20; that row's firework level
                // rises, capped at 4
                int slot = (targetY - layoutPoints[2][1]) / 20;
                if (++columnStats[slot][0] > 4) {
                    columnStats[slot][0] = 4;
                }
            } else if (spriteTemp[6] == 0) {
                switch (spriteTemp[0]) {
                    case 0: {
                        score += 5;
                        roundScore += 5;
                        break;
                    }
                    case 1: {
                        score += 10;
                        roundScore += 10;
                        break;
                    }
                    case 2: {
                        score += 25;
                        roundScore += 25;
                        break;
                    }
                }
                if (coins > 0 && state != 3) {
                    spawnCoins();
                }
            } else {
                applyReward(spriteTemp[0]);
            }
            removeIdx[removedCount++] = idx;
            // gauge sparks every 10 pixels down the filled part, e.g. gaugeLevel 53 gives steps 0
            // to 4, five bursts; kind 7 uses blue sparks and kind 6 orange ones, and continue loop
            // skips the landing spark
            if (spriteTemp[6] == 4) {
                int span = gaugeLevel - 10;
                int x = spriteTemp[4] + 2;
                int y = spriteTemp[5] - 8;
                int step = 0;
                while (true) {
                    if (step * 10 >= span) continue loop;
                    y += 10;
                    if (spriteTemp[0] == 7) {
                        spawnParticles(4, x, y);
                    } else if (spriteTemp[0] == 6) {
                        spawnParticles(0, x, y);
                    }
                    ++step;
                }
            }
            // codes -1 and 2 land without sparks; the rest get a magenta burst at the target
            if (spriteTemp[6] == -1 || spriteTemp[6] == 2) continue;
            spawnParticles(1, spriteTemp[4] + 5, spriteTemp[5] + 5);
        }
        if (--removedCount >= 0) {
            for (int i = removedCount; i >= 0; --i) {
                sprites.removeElementAt(removeIdx[i]);
            }
        }
    }

    /**
     * moves each score popup up and right 5 pixels per frame with sparks behind it; once past the
     * screen edge it launches a shape firework
     */
    private void updatePopups() {
        int removedCount = 0;
        int size;
        int[] removeIdx = new int[size = popups.size()];
        for (int idx = 0; idx < size; ++idx) {
            popupTemp = (int[]) popups.elementAt(idx);
            int frameStart = popupTemp[0];
            popupTemp[0] = frameStart + (1 + frameStart - 1) % 1;
            int row = popupTemp[1];
            int age = ++popupTemp[2];
            spawnParticles(0, 150 + 5 * age + 5, 20 + (row + 1) * 20 - 5 * age - 12);
            // leaves once 150 + 5 * age passes 176, i.e. at age 6
            if (150 + 5 * age > 176) {
                removeIdx[removedCount++] = idx;
                if ((modeFlags & 0x1) != 0) {
                    // mode 1 picks the shape from the row's firework level, 0 ring up to 4 burst;
                    // mode 2 picks at random among the first min(level, 4) shapes
                    spawnShape(shapeFor(columnStats[row][0]));
                    continue;
                }
                if ((modeFlags & 0x2) == 0) continue;
                spawnShape(shapeFor(GameUtil.random() % (level > 4 ? 4 : level)));
                continue;
            }
            popups.setElementAt(popupTemp, idx);
        }
        if (--removedCount >= 0) {
            for (int idx = removedCount; idx >= 0; --idx) {
                popups.removeElementAt(removeIdx[idx]);
            }
        }
    }

    /**
     * closes the holes of each column: surviving tiles drop to the bottom in order, with start and
     * target rows stored in cellAnim for the fall, and the rows freed at the top become holes
     * whose start rows lie above the board. Example: holes at rows 3 and 6 give 2 drops, the tiles
     * of rows 8, 7, 5, 4, 2, 1, 0 end at rows 8 down to 2, and rows 0 and 1 are later refilled
     * from rows -2 and -1
     */
    private void collapseColumns() {
        int stacked = 0;
        for (int col = 0; col < 6; ++col) {
            int scan;
            // the bottom-up scan stacks each tile with its kind (highlight dropped), rotation and
            // old row, and clears the flags of every row
            for (scan = 8; scan >= 0; --scan) {
                if (cells[scan][col] == -1) {
                    ++columnDrops[col];
                } else {
                    cellInfo[stacked][col][0] = cells[scan][col] % 5;
                    cellInfo[stacked][col][1] = rotations[scan][col];
                    cellInfo[stacked++][col][2] = scan;
                }
                flagsA[scan][col] = 0;
                flagsB[scan][col] = 0;
            }
            // lowest hole before the move; only rows at or above it need a fresh fall step and a
            // column-based delay
            int lowestHole = -1;
            for (scan = 8; scan >= 0; --scan) {
                if (cells[scan][col] != -1) continue;
                lowestHole = scan;
                break;
            }
            int srcIdx = 0;
            for (int fill = 8; fill > columnDrops[col] - 1; --fill) {
                cellAnim[fill][col][3] = cellInfo[srcIdx][col][2];
                cellAnim[fill][col][4] = fill;
                cells[fill][col] = cellInfo[srcIdx][col][0];
                rotations[fill][col] = cellInfo[srcIdx++][col][1];
                connections[fill][col] = connectionsOf(cells[fill][col], rotations[fill][col]);
                cellAnim[fill][col][0] = 1;
                if ((modeFlags & 4) != 0) {
                    // items follow their tiles; rows are written bottom-up and each tile's old row
                    // is at or above its new one, so a source row is read before anything
                    // overwrites it
                    itemGrid[fill][col] = itemGrid[cellAnim[fill][col][3]][col];
                }
            }
            for (int fill = columnDrops[col] - 1; fill >= 0; --fill) {
                cells[fill][col] = -1;
                rotations[fill][col] = -1;
                connections[fill][col] = 0;
                // the new tile for row fill starts columnDrops rows higher, above the board, and
                // stays hidden (flag 0) until the refill
                cellAnim[fill][col][3] = fill - columnDrops[col];
                cellAnim[fill][col][4] = fill;
                cellAnim[fill][col][0] = 0;
                itemGrid[fill][col] = -1;
            }
            for (int fill = lowestHole; fill >= 0; --fill) {
                cellAnim[fill][col][1] = 0;
                cellAnim[fill][col][2] = col;
            }
            columnDrops[col] = 0;
            for (int fill = 0; fill < 9; ++fill) {
                cellInfo[fill][col][0] = 0;
                cellInfo[fill][col][1] = 0;
            }
            stacked = 0;
        }
        // the whole board is wiped in the buffer; drawCellsClipped draws the tiles while they
        // fall, and each goes back into the buffer as it settles
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 6; ++col) {
                tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43, 20 + col * 20, 20 + row * 20);
            }
        }
    }

    /**
     * maps quarter turns to the transform code drawFlagged receives; any value outside 0 to 3,
     * such as -1, gives 0
     */
    private static int transformOf(int rotation) {
        switch (rotation) {
            case 0:
                return 0;
            case 1:
                return 6;
            case 2:
                return 3;
            case 3:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * at level end: in mode 1 every 5 coins buy an upgrade for a random row below level 4 and not
     * yet reserved, flying a sprite from the coin counter to that row; in mode 2 every row
     * launches and its firework level steps up, wrapping from 4 to 0
     */
    private void spawnBonus() {
        if ((modeFlags & 1) != 0) {
            if (coins < 5) {
                return;
            }
            // example: 17 coins with 3 free rows buy 3 upgrades and keep 2; 12 coins with 5 free
            // rows buy 2 and keep 2
            int count = coins / 5;
            int free = 9;
            int slot = 0;
            while (slot < 9) {
                // a row already reserved on an earlier frame is not free either
                if (columnStats[slot][0] == 4 || columnStats[slot][1] == 2) {
                    --free;
                }
                ++slot;
            }
            if (free == 0) {
                return;
            }
            if (count > free) {
                coins -= 5 * free;
                count = free;
            } else {
                coins -= 5 * count;
            }
            int idx = 0;
            while (idx < count) {
                int row = GameUtil.random() % 9;
                // columnStats[row][1] = 2 reserves a row until resetGame clears it; count <= free,
                // and free leaves out reserved rows, so an unreserved row below level 4 exists
                while (columnStats[row][1] == 2 || columnStats[row][0] == 4) {
                    row = GameUtil.random() % 9;
                }
                columnStats[row][1] = 2;
                sparkRows[idx] = row;
                spriteTemp = new int[7];
                spriteTemp[0] = 2;
                spriteTemp[6] = 2;
                spriteTemp[2] = layoutPoints[1][0];
                spriteTemp[1] = layoutPoints[1][1];
                spriteTemp[3] = 0;
                spriteTemp[4] = layoutPoints[2][0];
                spriteTemp[5] = layoutPoints[2][1] + 20 * row;
                sprites.addElement(spriteTemp);
                ++idx;
            }
        } else if ((modeFlags & 2) != 0) {
            int row = 0;
            while (row < 9) {
                columnStats[row][1] = 1;
                fallingRows[row] = 1;
                ++slidingRows;
                slideOffsets[row] = 0;
                labelTemp = new int[4];
                labelTemp[0] = layoutPoints[2][0];
                labelTemp[1] = 20 + row * 20;
                labelTemp[2] = columnStats[row][0];
                labelTemp[3] = -1;
                labels.addElement(labelTemp);
                // e.g. level 4 becomes 0 and level 2 becomes 3
                columnStats[row][0] = ++columnStats[row][0] % 5;
                ++row;
            }
        }
    }

    /**
     * sprite offset of an item's current frame, 4 frames per item, so with base 47 item 3 at frame
     * 2 is sprite 61
     */
    private static int itemSprite(int item) {
        return 4 * item + iconFrame;
    }

    /**
     * moves the banner of font sprite kind one frame through the phases of overlayState and
     * returns false once it has left or when none runs. The combo banner (18) leaves when
     * comboTimer runs out; the others wait for a key
     */
    private boolean animateBanner(int kind) {
        int width = fontSprites.getWidth(kind);
        int centerX = (176 - width) / 2;
        switch (overlayState) {
            case 0: {
                // slide in from the left, slowing down towards the centre
                int rightEdge;
                int steps = FixedMath.sqrt((rightEdge = centerX + width) << 8) >> 8;
                if (++bannerAnim > steps) {
                    bannerAnim = steps;
                    overlayState = 1;
                }
                // -width + rightEdge equals centerX, so x is centerX - (steps - bannerAnim)^2 and
                // reaches the centre exactly when bannerAnim equals steps
                bannerX = -width + rightEdge - (steps - bannerAnim) * (steps - bannerAnim);
                return true;
            }
            case 1: {
                bannerX = centerX;
                if (kind == 18) {
                    if (--comboTimer <= 1) {
                        overlayState = 2;
                        bannerAnim = 0;
                    }
                } else if (GameCanvas.isKeyPressed(65536) || GameCanvas.isKeyPressed(262176)) {
                    overlayState = 2;
                    bannerAnim = 0;
                }
                return true;
            }
            case 2: {
                // accelerate out to the right
                int distance;
                // leaving, x grows from the centre by bannerAnim squared; after steps + 1 frames
                // the phase becomes -1 and, for the combo banner, comboTimer is cleared
                int steps = FixedMath.sqrt((distance = (width + 176) / 2) << 8) >> 8;
                if (++bannerAnim > steps + 1) {
                    overlayState = -1;
                    bannerX = -width;
                    if (kind == 18) {
                        comboTimer = 0;
                    }
                    return false;
                }
                bannerX = centerX + bannerAnim * bannerAnim;
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * repaints the gauge in the buffer with the given sprite and blacks out everything below the
     * filled part; mode 2 has no gauge
     */
    private void drawGauge(int sprite) {
        if ((modeFlags & 2) != 0) {
            return;
        }
        // example: 60 seconds left give 60 * 106 / 120 = 53 filled pixels from the top
        int filled = (timeLeft * GameUtil.frameDelay / 1000) * 106 / 120;
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(layoutPoints[4][0], layoutPoints[4][1], 5, 106);
        tileSprites.draw(bufferGraphics, sprite, layoutPoints[4][0], layoutPoints[4][1]);
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(layoutPoints[4][0], layoutPoints[4][1] + filled, 5, 106 - filled);
    }

    /**
     * per-frame gauge update in mode 1: picks the frozen (93), low (92) or normal (91) sprite,
     * repaints the whole gauge only when that choice changes or the fill grew, and otherwise
     * blacks out just the part that emptied
     */
    private void updateGauge() {
        if ((modeFlags & 2) != 0) {
            return;
        }
        int filled = (timeLeft * GameUtil.frameDelay / 1000) * 106 / 120;
        if (freezeTimer > 0) {
            if (gaugeState != 2 || filled > gaugeLevel) {
                drawGauge(93);
                gaugeState = 2;
            }
        } else if (filled <= 35) {
            if (gaugeState != 1) {
                gaugeState = 1;
                drawGauge(92);
                int span = filled - 10;
                int x = layoutPoints[4][0] + 2;
                int y = layoutPoints[4][1] - 8;
                for (int step = 0; step * 10 < span; ++step) {
                    y += 10;
                    spawnParticles(2, x, y);
                }
            }
        } else if (gaugeState != 0 || filled > gaugeLevel) {
            gaugeState = 0;
            drawGauge(91);
            int span = filled - 10;
            int x = layoutPoints[4][0] + 2;
            int y = layoutPoints[4][1] - 8;
            for (int step = 0; step * 10 < span; ++step) {
                y += 10;
                spawnParticles(0, x, y);
            }
        }
        if (filled != gaugeLevel) {
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(layoutPoints[4][0], layoutPoints[4][1] + filled, 5, 106 - filled);
        }
        gaugeLevel = filled;
        // the gauge icon stops animating while the timer is frozen
        if (freezeTimer <= 0) {
            cursorFrame = ++cursorFrame % 4;
        }
    }

    /**
     * builds the help dialog for messages[index] in font 0; resetGame sets messages to the mode's
     * pages first
     */
    private void showMessage(int index) {
        GameUtil.setFont(0);
        dialog = new ScrollList(0, 120, 160, -1, -16777216, -14671840, 0);
        dialog.wrapText(messages[index]);
        dialog.textAnchor = 3;
    }

    /**
     * draws the four statistics panels and, on them, the round score, best chain, combo count and
     * best combo into the buffer
     */
    private void updateStats() {
        tileSprites.drawAligned(bufferGraphics, 116, 23, 40, 120, 20, 0, 6);
        tileSprites.drawAligned(bufferGraphics, 117, 23, 80, 120, 20, 0, 6);
        tileSprites.drawAligned(bufferGraphics, 118, 23, 120, 120, 20, 0, 6);
        tileSprites.drawAligned(bufferGraphics, 119, 23, 160, 120, 20, 0, 6);
        GameUtil.drawNumber(bufferGraphics, fontSprites, '0', 1, new StringBuffer().append(roundScore).toString(), 20, 40, 117, 20, 10);
        GameUtil.drawNumber(bufferGraphics, fontSprites, '0', 1, new StringBuffer().append(bestChain).toString(), 20, 80, 117, 20, 10);
        GameUtil.drawNumber(bufferGraphics, fontSprites, '0', 1, new StringBuffer().append(comboCount).toString(), 20, 120, 117, 20, 10);
        GameUtil.drawNumber(bufferGraphics, fontSprites, '0', 1, new StringBuffer().append(bestCombo).toString(), 20, 160, 117, 20, 10);
    }

    /**
     * sends the largest coin lot that the remaining coins allow (5, then 2, then 1) flying to the
     * score; its landing sends the next while coins remain, e.g. 8 coins go as 5, 2 and 1
     */
    private void spawnCoins() {
        spriteTemp = new int[7];
        if (coins >= 5) {
            coins = coins - 5;
            spriteTemp[0] = 2;
        } else if (coins >= 2) {
            coins = coins - 2;
            spriteTemp[0] = 1;
        } else if (coins >= 1) {
            --coins;
            spriteTemp[0] = 0;
        } else {
            return;
        }
        spriteTemp[6] = 0;
        spriteTemp[2] = layoutPoints[1][0];
        spriteTemp[1] = layoutPoints[1][1];
        spriteTemp[3] = 0;
        spriteTemp[4] = layoutPoints[0][0];
        spriteTemp[5] = layoutPoints[0][1];
        sprites.addElement(spriteTemp);
    }

    /**
     * passes the final score to HighScoreScreen.findInsertRow with the slots of the current mode,
     * requests screen 4 and clears the mode's level slot so no game is offered to continue
     */
    private static void goToMenu() {
        int scoreSlot = 0;
        int nameSlot = 0;
        GameCanvas.setInt(7, score);
        if ((modeFlags & 0x1) != 0) {
            scoreSlot = 8;
            nameSlot = 0;
        } else if ((modeFlags & 0x2) != 0) {
            scoreSlot = 13;
            nameSlot = 5;
        }
        HighScoreScreen.findInsertRow(false, 2, 5, scoreSlot, nameSlot, 7, true);
        GameCanvas.requestScreen(4);
        if ((modeFlags & 0x1) != 0) {
            GameCanvas.setInt(2, 0);
        } else if ((modeFlags & 0x2) != 0) {
            GameCanvas.setInt(388, 0);
        }
    }

    /**
     * writes the round into GameCanvas slots. Mode 1 uses slot 2 for the level, 28 to 36 for
     * firework levels, grids from 48, 158 and 268 for cells, rotations and items (base + row * 6 +
     * col, so row 2 column 3 of cells is 63) and 378 to 387 for counters; mode 2 uses 388 to 394,
     * 38 to 46, and grids from 103, 213 and 323
     */
    private void saveGame() {
        int idx;
        int cRow;
        int cCol;
        if ((modeFlags & 0x1) != 0) {
            GameCanvas.setInt(2, level);
            for (int row = 0; row < 9; ++row) {
                GameCanvas.setInt(28 + row, columnStats[row][0]);
            }
            GameCanvas.setInt(378, score);
            GameCanvas.setInt(379, timeLeft);
            GameCanvas.setInt(380, coins);
            GameCanvas.setInt(382, fireworkCount);
            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 6; ++col) {
                    GameCanvas.setInt(48 + row * 6 + col, cells[row][col]);
                    GameCanvas.setInt(158 + row * 6 + col, rotations[row][col]);
                    GameCanvas.setInt(268 + row * 6 + col, itemGrid[row][col]);
                }
            }
            // tiles burned in the running fuse pass are written over their holes, so a board saved
            // mid-burn is restored whole
            if (savedCells.size() > 0) {
                idx = 0;
                while (idx < savedCells.size()) {
                    cellTemp = (int[]) savedCells.elementAt(idx);
                    cRow = cellTemp[0];
                    cCol = cellTemp[1];
                    GameCanvas.setInt(48 + cRow * 6 + cCol, cellTemp[2]);
                    GameCanvas.setInt(158 + cRow * 6 + cCol, cellTemp[3]);
                    ++idx;
                }
            }
            GameCanvas.setInt(381, queuedItems);
            GameCanvas.setInt(383, resumed);
            GameCanvas.setInt(384, roundScore);
            GameCanvas.setInt(385, bestChain);
            GameCanvas.setInt(386, comboCount);
            GameCanvas.setInt(387, bestCombo);
        } else if ((modeFlags & 0x2) != 0) {
            GameCanvas.setInt(388, level);
            for (int row = 0; row < 9; ++row) {
                GameCanvas.setInt(38 + row, columnStats[row][0]);
            }
            GameCanvas.setInt(390, score);
            GameCanvas.setInt(391, fuel);
            GameCanvas.setInt(389, turns);
            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 6; ++col) {
                    GameCanvas.setInt(103 + row * 6 + col, cells[row][col]);
                    GameCanvas.setInt(213 + row * 6 + col, rotations[row][col]);
                    GameCanvas.setInt(323 + row * 6 + col, itemGrid[row][col]);
                }
            }
            if (savedCells.size() > 0) {
                idx = 0;
                while (idx < savedCells.size()) {
                    cellTemp = (int[]) savedCells.elementAt(idx);
                    cRow = cellTemp[0];
                    cCol = cellTemp[1];
                    GameCanvas.setInt(103 + cRow * 6 + cCol, cellTemp[2]);
                    GameCanvas.setInt(213 + cRow * 6 + cCol, cellTemp[3]);
                    ++idx;
                }
            }
            GameCanvas.setInt(392, reserve);
            GameCanvas.setInt(393, fireworkCount);
            GameCanvas.setInt(394, resumed);
        }
    }

    /**
     * reads the slots saveGame writes for the current mode; openings are recomputed from kind and
     * rotation, and both flag arrays start at 0
     */
    private void loadGame() {
        if ((modeFlags & 0x1) != 0) {
            score = GameCanvas.getInt(378);
            level = GameCanvas.getInt(2);
            for (int row = 0; row < 9; ++row) {
                columnStats[row][0] = GameCanvas.getInt(28 + row);
            }
            timeLeft = GameCanvas.getInt(379);
            coins = GameCanvas.getInt(380);
            queuedItems = GameCanvas.getInt(381);
            fireworkCount = GameCanvas.getInt(382);
            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 6; ++col) {
                    cells[row][col] = GameCanvas.getInt(48 + row * 6 + col);
                    rotations[row][col] = GameCanvas.getInt(158 + row * 6 + col);
                    itemGrid[row][col] = GameCanvas.getInt(268 + row * 6 + col);
                    connections[row][col] = connectionsOf(cells[row][col], rotations[row][col]);
                    flagsA[row][col] = 0;
                    flagsB[row][col] = 0;
                }
            }
            resumed = GameCanvas.getInt(383);
            roundScore = GameCanvas.getInt(384);
            bestChain = GameCanvas.getInt(385);
            comboCount = GameCanvas.getInt(386);
            bestCombo = GameCanvas.getInt(387);
        } else if ((modeFlags & 0x2) != 0) {
            score = GameCanvas.getInt(390);
            level = GameCanvas.getInt(388);
            for (int row = 0; row < 9; ++row) {
                columnStats[row][0] = GameCanvas.getInt(38 + row);
            }
            fuel = GameCanvas.getInt(391);
            turns = GameCanvas.getInt(389);
            reserve = GameCanvas.getInt(392);
            fireworkCount = GameCanvas.getInt(393);
            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 6; ++col) {
                    cells[row][col] = GameCanvas.getInt(103 + row * 6 + col);
                    rotations[row][col] = GameCanvas.getInt(213 + row * 6 + col);
                    itemGrid[row][col] = GameCanvas.getInt(323 + row * 6 + col);
                    connections[row][col] = connectionsOf(cells[row][col], rotations[row][col]);
                    flagsA[row][col] = 0;
                    flagsB[row][col] = 0;
                }
            }
            resumed = GameCanvas.getInt(394);
        }
    }

    /**
     * ends a round. Tiles fall off the bottom (target row 9), bottom-left first, and the round is
     * saved as resumable (resumed 1). State 4 then shows the level-end banner, and in mode 2
     * every firework launches and moves up a level
     */
    private void endLevel() {
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (cells[row][col] == -1) continue;
                cellAnim[row][col][1] = 0;
                // delay 8 - row + col: row 8 column 0 starts at once and row 0 column 5 waits 13
                // frames
                cellAnim[row][col][2] = 8 - row + col;
                cellAnim[row][col][3] = row;
                cellAnim[row][col][4] = 9;
                cellAnim[row][col][0] = 1;
            }
        }
        subState = 4;
        resumed = 1;
        // saving before the board is redrawn keeps the finished round in the slots with resumed 1
        saveGame();
        drawBoard();
        drawGauge(91);
        setMode(4);
        bannerAnim = -1;
        overlayState = 0;
        // banner 10 starts fully off the left edge
        bannerX = -fontSprites.getWidth(10);
        frameTick = -1;
        if ((modeFlags & 2) != 0) {
            spawnBonus();
        }
    }

    /**
     * moves the counters to the next level. In mode 1 it also refills the timer, sets the firework
     * target, queues one item that pickItem will take from the end of the drop table, and empties
     * the board; in both modes it clears the round statistics
     */
    private void nextLevel() {
        ++level;
        if ((modeFlags & 0x1) != 0) {
            // one frame short of the full two minutes, e.g. 1199 frames at frameDelay 100
            timeLeft = 120000 / GameUtil.frameDelay - 1;
            // level has already been raised, so level 2 asks for 11 fireworks
            fireworkCount = 9 + level;
            if (level <= 10) {
                ++queuedItems;
                bonusDrop = true;
            }
            // the emptied cells are refilled by resetGame, which first places queued items on them
            for (int row = 0; row < 9; ++row) {
                for (int col = 0; col < 6; ++col) {
                    cells[row][col] = -1;
                    if ((modeFlags & 4) == 0) continue;
                    itemGrid[row][col] = -1;
                }
            }
        }
        resumed = 0;
        roundScore = 0;
        bestChain = 0;
        comboCount = 0;
        bestCombo = 0;
        chainTotal = 0;
    }

    /**
     * ends the game: tiles fall off the board column by column, the round is saved, the mode's
     * level slot is cleared, and state 5 shows the game-over banner; in mode 1 the first coin lot
     * starts flying to the score
     */
    private void endGame(int flags) {
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (cells[row][col] == -1) continue;
                cellAnim[row][col][1] = 1;
                // delay col: column 0 leaves first and column 5 five frames later, each column's
                // rows together
                cellAnim[row][col][2] = col;
                cellAnim[row][col][3] = row;
                cellAnim[row][col][4] = 9;
                cellAnim[row][col][0] = 1;
            }
        }
        subState = 4;
        // saved before the level slot is cleared, so the ended game is not offered to continue
        saveGame();
        if ((flags & 0x1) != 0) {
            spawnCoins();
            GameCanvas.setInt(2, 0);
        } else if ((flags & 0x2) != 0) {
            GameCanvas.setInt(388, 0);
        }
        drawBoard();
        drawGauge(91);
        setMode(5);
        bannerAnim = -1;
        overlayState = 0;
        bannerX = -fontSprites.getWidth(11);
        frameTick = -1;
    }

    private static void collectGarbage() {
        System.gc();
    }

    /**
     * clears the loading text and requests screen 2
     */
    private static void openMenu() {
        GameCanvas.setLoadingMessage("");
        GameCanvas.requestScreen(2);
    }

    /**
     * draws the current state, the buffer first and the moving parts on top; while paused only the
     * paused picture is drawn
     */
    public final void render() {
        GameCanvas.clearScreen(0);
        if (GameUtil.paused) {
            fontSprites.drawAligned(GameCanvas.graphics, 19, GameCanvas.offsetX, GameCanvas.offsetY, 175, 207, 0, 40);
            return;
        }
        switch (state) {
            case 0: {
                // redraw pass: bit 1 is what recheckPaths found and bit 2 what the buffer shows. A
                // cell whose bits disagree is repainted and its flags set to the drawn state (bit
                // 2 only); a cell that agrees just has bit 1 moved into bit 2. The cursor cell is
                // repainted through repaintRegion
                if (redraw && subState == 0) {
                    for (int row = 0; row < 9; ++row) {
                        for (int col = 0; col < 6; ++col) {
                            if (cells[row][col] == -1) continue;
                            if (row == cursorRow && col == cursorCol) {
                                repaintRegion(row, col, 1, 1);
                                continue;
                            }
                            if ((flagsA[row][col] & 1) != 0 && (flagsB[row][col] & 1) != 0
                                    && ((flagsA[row][col] & 2) == 0 || (flagsB[row][col] & 2) == 0)) {
                                tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43,
                                        20 + col * 20, 20 + row * 20);
                                tileSprites.drawFlagged(bufferGraphics, cells[row][col],
                                        20 + col * 20, 20 + row * 20, transformOf(rotations[row][col]));
                                flagsA[row][col] = 2;
                                flagsB[row][col] = 2;
                                continue;
                            }
                            if ((flagsA[row][col] & 1) != 0 && (flagsB[row][col] & 1) == 0
                                    && ((flagsA[row][col] & 2) == 0 || (flagsB[row][col] & 2) != 0)) {
                                tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43,
                                        20 + col * 20, 20 + row * 20);
                                tileSprites.drawFlagged(bufferGraphics, cells[row][col],
                                        20 + col * 20, 20 + row * 20, transformOf(rotations[row][col]));
                                flagsA[row][col] = 2;
                                flagsB[row][col] = 0;
                                continue;
                            }
                            if ((flagsB[row][col] & 1) != 0 && (flagsA[row][col] & 1) == 0
                                    && ((flagsB[row][col] & 2) == 0 || (flagsA[row][col] & 2) != 0)) {
                                tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43,
                                        20 + col * 20, 20 + row * 20);
                                tileSprites.drawFlagged(bufferGraphics, cells[row][col],
                                        20 + col * 20, 20 + row * 20, transformOf(rotations[row][col]));
                                flagsA[row][col] = 0;
                                flagsB[row][col] = 2;
                                continue;
                            }
                            if ((flagsB[row][col] & 1) == 0 && (flagsA[row][col] & 1) == 0
                                    && ((flagsA[row][col] & 2) != 0 || (flagsB[row][col] & 2) != 0)) {
                                tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43,
                                        20 + col * 20, 20 + row * 20);
                                tileSprites.drawFlagged(bufferGraphics, cells[row][col],
                                        20 + col * 20, 20 + row * 20, transformOf(rotations[row][col]));
                                flagsA[row][col] = 0;
                                flagsB[row][col] = 0;
                                continue;
                            }
                            flagsA[row][col] = (flagsA[row][col] & 1) << 1;
                            flagsB[row][col] = (flagsB[row][col] & 1) << 1;
                        }
                    }
                    redraw = false;
                }
                GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
                // while a rotation is in progress the selected tile, and its item, is drawn over
                // the buffer
                if (selectMode != 0 && cells[cursorRow][cursorCol] != -1) {
                    tileSprites.drawFlagged(GameCanvas.graphics, cells[cursorRow][cursorCol],
                            GameCanvas.offsetX + 20 + cursorCol * 20, GameCanvas.offsetY + 20 + cursorRow * 20, transformOf(rotations[cursorRow][cursorCol]));
                    if ((modeFlags & 4) != 0 && itemGrid[cursorRow][cursorCol] != -1) {
                        tileSprites.draw(GameCanvas.graphics, 47 + itemSprite(itemGrid[cursorRow][cursorCol]), GameCanvas.offsetX + 20 + cursorCol * 20, GameCanvas.offsetY + 20 + cursorRow * 20);
                    }
                }
                if (stepCounter >= 0 && stepCounter < 10) {
                    for (int row = 0; row < 9; ++row) {
                        if (topLit[row] != 1) continue;
                        int shift;
                        // ignition sparks slide in from the left: x = min(stepCounter * 3 - 20, 0)
                        // + 3, so step 0 is at -17 and step 7 onward at 3
                        if ((shift = stepCounter * 3 - 20) > 0) {
                            shift = 0;
                        }
                        tileSprites.draw(GameCanvas.graphics, 44 + stepCounter % 3, GameCanvas.offsetX + shift + 3, GameCanvas.offsetY + 20 + row * 20 - 6);
                    }
                }
                if (stepCounter == 11) {
                    for (int idx = 0; idx < burningFuses.size(); ++idx) {
                        fuseTemp = (int[]) burningFuses.elementAt(idx);
                        int fRow = fuseTemp[0] / 2;
                        int fCol = fuseTemp[1] / 2;
                        // half-cells to pixels: x = 12 + 10 * column and y = 11 + 10 * row, e.g.
                        // the starting fuse of row 2 (half-row 5) at half-column 0 is drawn at
                        // (12, 61)
                        tileSprites.draw(GameCanvas.graphics, fuseTemp[3], GameCanvas.offsetX + 20 - 8 + fCol * 20 + fuseTemp[1] % 2 * 10, GameCanvas.offsetY + 20 - 9 + fRow * 20 + fuseTemp[0] % 2 * 10);
                    }
                }
                // while tiles fall, drawCellsClipped draws the items with them; otherwise
                // drawItems draws them at their cells
                if (subState != 2 && subState != 3) {
                    drawItems();
                } else {
                    drawCellsClipped(0, 0, 9, 6);
                }
                drawBlinkingIcon(true);
                drawScorePopups();
                drawBlasts();
                drawLineBlasts();
                drawRows();
                drawLabels();
                drawSprites();
                drawCursor(cursorRow, cursorCol);
                drawHud();
                particles.paint(GameCanvas.graphics);
                if (comboTimer > 0) {
                    drawOverlay(18);
                }
                drawFrame(false);
                break;
            }
            // waiting state: the level caption in mode 1 and, once the drop has finished, the
            // start overlay
            case 1: {
                GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
                drawRows();
                drawBlinkingIcon(false);
                drawHud();
                if (subState == 1) {
                    drawCellsClipped(0, 0, 9, 6);
                    if ((modeFlags & 1) != 0) {
                        drawOverlay(12);
                    }
                } else {
                    drawItems();
                    if ((modeFlags & 1) != 0) {
                        drawOverlay(12);
                    }
                    drawOverlay(14);
                }
                drawFrame(false);
                break;
            }
            // the screen of state 2: black fill and three font sprites
            case 2: {
                GameCanvas.graphics.setColor(-16777216);
                GameCanvas.graphics.fillRect(GameCanvas.offsetX, GameCanvas.offsetY, 176, 208);
                fontSprites.drawAligned(GameCanvas.graphics, 15, GameCanvas.offsetX, GameCanvas.offsetY, 176, 208, 0, 3);
                fontSprites.drawAligned(GameCanvas.graphics, 16, GameCanvas.offsetX, GameCanvas.offsetY, 175, 207, 0, 36);
                fontSprites.drawAligned(GameCanvas.graphics, 17, GameCanvas.offsetX, GameCanvas.offsetY, 175, 207, 0, 40);
                break;
            }
            case 4:
            case 5: {
                GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
                // tiles are drawn falling off only during the level-end drop
                if (subState == 4 && state == 4) {
                    drawCellsClipped(0, 0, 9, 6);
                }
                if (overlayState == -1 && subState == 0 && state == 4) {
                    particles.paint(GameCanvas.graphics);
                }
                drawRows();
                drawLabels();
                drawSprites();
                drawScorePopups();
                drawHud();
                particles.paint(GameCanvas.graphics);
                if (state == 4) {
                    drawOverlay(10);
                } else if (state == 5) {
                    drawOverlay(11);
                }
                // on level 10 a text line is drawn over the end screen
                if (level == 10) {
                    GameUtil.drawText(GameCanvas.graphics, "DEMO\u7ed3\u675f\uff0c\u6b22\u8fce\u73a9\u8d4f\u3002", -1, -16777216, GameCanvas.offsetX, GameCanvas.offsetY, 176, 208, 253456, 3);
                }
                drawFrame(true);
                break;
            }
            // help dialog over a band at the top of the board, with the level's badge in mode 1
            case 6: {
                GameCanvas.graphics.drawImage(buffer, GameCanvas.offsetX, GameCanvas.offsetY, 20);
                GameCanvas.graphics.setColor(-14671840);
                GameCanvas.graphics.fillRect(GameCanvas.offsetX + 20, GameCanvas.offsetY + 20, 120, 20);
                dialog.paint(GameCanvas.graphics, GameCanvas.offsetX + 20, GameCanvas.offsetY + 20 + 20);
                drawLevelBadge();
                drawRows();
                drawHud();
                particles.paint(GameCanvas.graphics);
                drawFrame(true);
            }
        }
    }

    /**
     * repaints the non-empty cells of the rectangle into the buffer and records the drawn state:
     * in each flag array bit 1 becomes bit 2, and the side without bit 1 is cleared
     */
    private void repaintRegion(int startRow, int startCol, int rowCount, int colCount) {
        for (int row = startRow; row < startRow + rowCount; ++row) {
            for (int col = startCol; col < startCol + colCount; ++col) {
                if (cells[row][col] == -1) continue;
                if ((flagsA[row][col] & 1) != 0 && (flagsB[row][col] & 1) != 0) {
                    flagsA[row][col] = 2;
                    flagsB[row][col] = 2;
                } else if ((flagsA[row][col] & 1) != 0) {
                    flagsA[row][col] = 2;
                    flagsB[row][col] = 0;
                } else if ((flagsB[row][col] & 1) != 0) {
                    flagsB[row][col] = 2;
                    flagsA[row][col] = 0;
                } else {
                    flagsB[row][col] = 0;
                    flagsA[row][col] = 0;
                }
                tileSprites.draw(bufferGraphics, (row + col) % 2 == 0 ? 42 : 43, 20 + col * 20, 20 + row * 20);
                tileSprites.drawFlagged(bufferGraphics, cells[row][col], 20 + col * 20, 20 + row * 20, transformOf(rotations[row][col]));
            }
        }
    }

    /**
     * draws falling tiles and their items over the buffer, clipped to the 120 by 180 board;
     * settled tiles are already in the buffer, so only their items are drawn, and only in states 0
     * and 1. The last two arguments are an end row and end column, not counts
     */
    private void drawCellsClipped(int startRow, int startCol, int endRow, int endCol) {
        GameCanvas.graphics.setClip(GameCanvas.offsetX + 20, GameCanvas.offsetY + 20, 120, 180);
        for (int row = startRow; row < endRow; ++row) {
            for (int col = startCol; col < endCol; ++col) {
                if (cells[row][col] == -1 || cellAnim[row][col][0] == 0) continue;
                if (cellAnim[row][col][0] == -1) {
                    if ((state == 1 || state == 0) && (modeFlags & 4) != 0 && itemGrid[row][col] != -1) {
                        tileSprites.draw(GameCanvas.graphics, 47 + itemSprite(itemGrid[row][col]),
                                GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + row * 20);
                    }
                } else {
                    int animValue;
                    int drawOffset;
                    // offset t * t capped at the full drop, e.g. step 5 of a 40-pixel drop draws
                    // 25 pixels below the start row
                    if ((drawOffset = (animValue = cellAnim[row][col][1]) * animValue) > (cellAnim[row][col][4] - cellAnim[row][col][3]) * 20) {
                        drawOffset = (cellAnim[row][col][4] - cellAnim[row][col][3]) * 20;
                    }
                    // a tile that has not moved yet is hidden during the opening drop and the
                    // refill, but shown while settling (subState 2) and at round end (4), where
                    // the buffer no longer shows it
                    if (drawOffset != 0 || subState == 2 || subState == 4) {
                        tileSprites.drawFlagged(GameCanvas.graphics, cells[row][col] % 5,
                                GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + drawOffset + cellAnim[row][col][3] * 20, transformOf(rotations[row][col]));
                        if ((modeFlags & 4) != 0 && itemGrid[row][col] != -1) {
                            tileSprites.draw(GameCanvas.graphics, 47 + itemSprite(itemGrid[row][col]),
                                    GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + drawOffset + cellAnim[row][col][3] * 20);
                        }
                    }
                }
            }
        }
        // restores the full-screen clip for the drawing that follows
        GameCanvas.graphics.setClip(GameCanvas.offsetX, GameCanvas.offsetY, 176, 208);
    }

    /**
     * draws each flying sprite at start + (target - start) * step / 10, so step 5 is halfway; kind
     * 11 is drawn as the number in [6] with the digit sprites
     */
    private void drawSprites() {
        if (sprites == null || sprites.size() <= 0) {
            return;
        }
        for (int idx = 0; idx < sprites.size(); ++idx) {
            spriteTemp = (int[]) sprites.elementAt(idx);
            int baseY = spriteTemp[1];
            int baseX = spriteTemp[2];
            int step = spriteTemp[3];
            int dy = spriteTemp[5] - baseY;
            int dx = spriteTemp[4] - baseX;
            if (spriteTemp[0] != 11) {
                tileSprites.draw(GameCanvas.graphics, 47 + itemSprite(spriteTemp[0]), GameCanvas.offsetX + baseX + dx * step / 10, GameCanvas.offsetY + baseY + dy * step / 10);
                continue;
            }
            GameUtil.drawNumber(GameCanvas.graphics, digitSprites, '0', 1, new StringBuffer().append(spriteTemp[6]).toString(), GameCanvas.offsetX + baseX + dx * step / 10, GameCanvas.offsetY + baseY + dy * step / 10, 0, 20, 6);
        }
    }

    /**
     * draws each popup at x 150 + 5 * age, 5 pixels higher per frame of age above its row
     */
    private void drawScorePopups() {
        if (popups == null || popups.size() <= 0) {
            return;
        }
        for (int idx = 0; idx < popups.size(); ++idx) {
            popupTemp = (int[]) popups.elementAt(idx);
            int row = popupTemp[1];
            int age = popupTemp[2];
            tileSprites.draw(GameCanvas.graphics, popupTemp[0], GameCanvas.offsetX + 150 + 5 * age, GameCanvas.offsetY + 20 + row * 20 - 5 * age - 3);
        }
    }

    /**
     * each blast frame is drawn 10 pixels up and left of its cell's corner
     */
    private void drawBlasts() {
        if (blasts == null || blasts.size() <= 0) {
            return;
        }
        for (int idx = 0; idx < blasts.size(); ++idx) {
            blastTemp = (int[]) blasts.elementAt(idx);
            int row = blastTemp[0];
            int col = blastTemp[1];
            int frame = blastTemp[2];
            tileSprites.draw(GameCanvas.graphics, 107 + frame, GameCanvas.offsetX + 20 + col * 20 - 10, GameCanvas.offsetY + 20 + row * 20 - 10);
        }
    }

    /**
     * four beams out from the cell: up with height row * 20, down (8 - row) * 20, left col * 20,
     * right (5 - col) * 20; frame parity switches the transform value every frame
     */
    private void drawLineBlasts() {
        int col;
        int row;
        int frame;
        if (lineBlasts == null || lineBlasts.size() <= 0) {
            return;
        }
        for (int idx = 0; idx < lineBlasts.size(); ++idx) {
            lineTemp = (int[]) lineBlasts.elementAt(idx);
            row = lineTemp[0];
            col = lineTemp[1];
            frame = lineTemp[2];
            tileSprites.drawAligned(GameCanvas.graphics, 115, GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + 0 + 10, 20, (row + 0) * 20, frame % 2 == 0 ? 0 : 2, 36);
            tileSprites.drawAligned(GameCanvas.graphics, 115, GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + (row + 1) * 20 - 10, 20, (8 - row) * 20, frame % 2 == 0 ? 1 : 3, 20);
            tileSprites.drawAligned(GameCanvas.graphics, 115, GameCanvas.offsetX + 20 + 0 + 10, GameCanvas.offsetY + 20 + row * 20, (col + 0) * 20, 20, frame % 2 == 0 ? 6 : 4, 24);
            tileSprites.drawAligned(GameCanvas.graphics, 115, GameCanvas.offsetX + 20 + (col + 1) * 20 - 10, GameCanvas.offsetY + 20 + row * 20, (5 - col) * 20, 20, frame % 2 == 0 ? 5 : 7, 20);
        }
    }

    /**
     * cursor frame 29 + frameTick % 7, drawn 2 pixels up and left of the cell
     */
    private void drawCursor(int row, int col) {
        tileSprites.draw(GameCanvas.graphics, 29 + frameTick % 7,
                GameCanvas.offsetX + 20 + col * 20 - 2, GameCanvas.offsetY + 20 + row * 20 - 2);
    }

    /**
     * draws font sprite kind as an overlay, skipped while overlayState is -1: 12 is the level
     * caption with the level number, 14 is centred, 18 is the combo banner with the chain number,
     * and any other kind follows bannerX, vertically centred
     */
    private void drawOverlay(int kind) {
        if (fontSprites == null) {
            return;
        }
        if (overlayState == -1) {
            return;
        }
        if (kind == 12) {
            fontSprites.draw(GameCanvas.graphics, kind, GameCanvas.offsetX + 46, GameCanvas.offsetY + 40);
            fontSprites.draw(GameCanvas.graphics, 13, GameCanvas.offsetX + 108, GameCanvas.offsetY + 40);
            GameUtil.drawNumber(GameCanvas.graphics, fontSprites, '0', 1, new StringBuffer().append(level).toString(), GameCanvas.offsetX, GameCanvas.offsetY + 40 + 4, 176, 18, 17);
        } else if (kind == 14) {
            // shift binds looser than minus, so this is (208 - height) / 2
            int top = 208 - fontSprites.getHeight(kind) >> 1;
            int left = 176 - fontSprites.getWidth(kind) >> 1;
            fontSprites.draw(GameCanvas.graphics, kind, GameCanvas.offsetX + left, GameCanvas.offsetY + top);
        } else if (kind == 18) {
            // the combo banner sits two thirds of the way down the spare height
            int top = (208 - fontSprites.getHeight(kind)) * 2 / 3;
            fontSprites.draw(GameCanvas.graphics, kind, GameCanvas.offsetX + bannerX, GameCanvas.offsetY + top);
            GameUtil.drawNumber(GameCanvas.graphics, fontSprites, '0', 1, new StringBuffer().append(chain).toString(), GameCanvas.offsetX, GameCanvas.offsetY + top, bannerX - 5, fontSprites.getHeight(kind), 10);
        } else {
            int top = 208 - fontSprites.getHeight(kind) >> 1;
            fontSprites.draw(GameCanvas.graphics, kind, GameCanvas.offsetX + bannerX, GameCanvas.offsetY + top);
        }
    }

    /**
     * the gauge icon follows the gauge's fill edge and is hidden while the timer is frozen; mode 2
     * has no gauge
     */
    private void drawBlinkingIcon(boolean blink) {
        if ((modeFlags & 2) != 0) {
            return;
        }
        if (blink && freezeTimer == 0) {
            tileSprites.draw(GameCanvas.graphics, 25 + cursorFrame, GameCanvas.offsetX + layoutPoints[4][0] - 8 + 2, GameCanvas.offsetY + layoutPoints[4][1] - 9 + gaugeLevel);
        }
    }

    /**
     * top line: coins in mode 1 or fuel in mode 2, then fireworkCount, then score
     */
    private void drawHud() {
        if ((modeFlags & 0x1) != 0) {
            GameUtil.drawNumber(GameCanvas.graphics, digitSprites, '0', 1, new StringBuffer().append(coins).toString(), GameCanvas.offsetX + 21, GameCanvas.offsetY + 3, 26, 14, 10);
        } else if ((modeFlags & 0x2) != 0) {
            GameUtil.drawNumber(GameCanvas.graphics, digitSprites, '0', 1, new StringBuffer().append(fuel).toString(), GameCanvas.offsetX + 21, GameCanvas.offsetY + 3, 26, 14, 10);
        }
        GameUtil.drawNumber(GameCanvas.graphics, digitSprites, '0', 1, new StringBuffer().append(fireworkCount).toString(), GameCanvas.offsetX + 72, GameCanvas.offsetY + 3, 26, 14, 10);
        GameUtil.drawNumber(GameCanvas.graphics, digitSprites, '0', 1, new StringBuffer().append(score).toString(), GameCanvas.offsetX + 123, GameCanvas.offsetY + 3, 45, 14, 10);
    }

    /**
     * picture 114 over the whole screen; with flicker its height drops by up to 4 pixels as
     * frameTick changes
     */
    private void drawFrame(boolean flicker) {
        if (flicker) {
            tileSprites.drawAligned(GameCanvas.graphics, 114, GameCanvas.offsetX, GameCanvas.offsetY, 176 + 1, 207 - frameTick % 5, 0, 36);
        } else {
            tileSprites.drawAligned(GameCanvas.graphics, 114, GameCanvas.offsetX, GameCanvas.offsetY, 176 + 1, 207, 0, 36);
        }
    }

    /**
     * five spark ramps of five steps each: palette 0 runs from yellow (255, 255, 0) toward orange,
     * palettes 1 to 4 from white toward magenta, red, green and blue. Palette 0 has 1 where the
     * others have 3 in slots 2 and 3
     */
    private void initSparkPalettes() {
        sparkPalettes = new ShapeList[5];
        sparkPalettes[0] = new ShapeList();
        for (int index = 0; index < 5; ++index) {
            // green 255 at index 0 down to 153 at index 4
            int channel = 128 + 127 * (5 - index) / 5;
            ShapeList shapeList = sparkPalettes[0];
            int[] entry = new int[6];
            entry[0] = ShapeList.FILL_ARC;
            entry[1] = GameUtil.rgb(255, channel, 0);
            entry[2] = 1;
            entry[3] = 1;
            entry[5] = 360;
            shapeList.add(entry);
        }
        sparkPalettes[1] = new ShapeList();
        for (int index = 0; index < 5; ++index) {
            // 255, 204, 153, 102, 51 over the five steps
            int channel = 255 - 255 * index / 5;
            ShapeList shapeList = sparkPalettes[1];
            int[] entry = new int[6];
            entry[0] = ShapeList.FILL_ARC;
            entry[1] = GameUtil.rgb(255, channel, 255);
            entry[2] = 3;
            entry[3] = 3;
            entry[5] = 360;
            shapeList.add(entry);
        }
        sparkPalettes[2] = new ShapeList();
        for (int index = 0; index < 5; ++index) {
            int channel = 255 - 255 * index / 5;
            ShapeList shapeList = sparkPalettes[2];
            int[] entry = new int[6];
            entry[0] = ShapeList.FILL_ARC;
            entry[1] = GameUtil.rgb(255, channel, channel);
            entry[2] = 3;
            entry[3] = 3;
            entry[5] = 360;
            shapeList.add(entry);
        }
        sparkPalettes[3] = new ShapeList();
        for (int index = 0; index < 5; ++index) {
            int channel = 255 - 255 * index / 5;
            ShapeList shapeList = sparkPalettes[3];
            int[] entry = new int[6];
            entry[0] = ShapeList.FILL_ARC;
            entry[1] = GameUtil.rgb(channel, 255, channel);
            entry[2] = 3;
            entry[3] = 3;
            entry[5] = 360;
            shapeList.add(entry);
        }
        sparkPalettes[4] = new ShapeList();
        for (int index = 0; index < 5; ++index) {
            int channel = 255 - 255 * index / 5;
            ShapeList shapeList = sparkPalettes[4];
            int[] entry = new int[6];
            entry[0] = ShapeList.FILL_ARC;
            entry[1] = GameUtil.rgb(channel, channel, 255);
            entry[2] = 3;
            entry[3] = 3;
            entry[5] = 360;
            shapeList.add(entry);
        }
        sparkPool = new ParticleSystem();
        sparkPool.clear();
    }

    /**
     * five particles from one point in 8-bit fixed-point screen coordinates, 72 degrees apart from
     * a random angle, each with a random speed below 600 and the palette of kind
     */
    private void spawnParticles(int kind, int x, int y) {
        int screenX = x + GameCanvas.offsetX;
        int screenY = y + GameCanvas.offsetY;
        int angle = GameUtil.random() % 360;
        for (int index = 0; index < 5; ++index) {
            int speed = GameUtil.random() % 600;
            Particle particle = new Particle();
            particle.setPosition(screenX << 8, screenY << 8);
            particle.palette = sparkPalettes[kind];
            particle.addMotion(angle + 360 * index / 5, speed, 0, 5, 0, 4);
            particle.start();
            particles.add(particle);
        }
    }

    /**
     * six 50-step ramps for shape fireworks. Each channel is either full or fade: fade rises to 50
     * by step 10, holds until 23, falls to 5 by step 35, and from step 36 the full channels dim
     * from 255 down to 7 at step 49. Palette 0 keeps red full, 1 green, 2 blue, 3 red and green, 4
     * red and blue, 5 green and blue
     */
    private void initFireColors() {
        fireColors = new ShapeList[6];
        for (int index = 0; index < fireColors.length; ++index) {
            fireColors[index] = new ShapeList();
            for (int step = 0; step < 50; ++step) {
                int red = 0;
                int green = 0;
                int blue = 0;
                int fade;
                int full;
                if (step < 10) {
                    fade = step * 50 / 10;
                    full = 255;
                } else if (step < 23) {
                    fade = 50;
                    full = 255;
                } else if (step < 36) {
                    fade = 50 - (step - 23) * 50 * 3 / 40;
                    full = 255;
                } else {
                    fade = 0;
                    full = 255 - (step - 36) * 255 * 3 / 40;
                }
                switch (index) {
                    case 0: {
                        red = full;
                        green = fade;
                        blue = fade;
                        break;
                    }
                    case 1: {
                        red = fade;
                        green = full;
                        blue = fade;
                        break;
                    }
                    case 2: {
                        red = fade;
                        green = fade;
                        blue = full;
                        break;
                    }
                    case 3: {
                        red = full;
                        green = full;
                        blue = fade;
                        break;
                    }
                    case 4: {
                        red = full;
                        green = fade;
                        blue = full;
                        break;
                    }
                    case 5: {
                        red = fade;
                        green = full;
                        blue = full;
                        break;
                    }
                }
                ShapeList shapeList = fireColors[index];
                int[] entry = new int[6];
                entry[0] = ShapeList.FILL_ARC;
                entry[1] = GameUtil.rgb(red, green, blue);
                entry[2] = 3;
                entry[3] = 3;
                entry[5] = 360;
                shapeList.add(entry);
            }
        }
        particles = new ParticleSystem();
        particles.clear();
    }

    /**
     * kinds 0 to 4 pick ring, cross, star, heart and burst; anything else gives burst
     */
    private static short[] shapeFor(int kind) {
        switch (kind) {
            case 0: {
                return shapeRing;
            }
            case 1: {
                return shapeCross;
            }
            case 2: {
                return shapeStar;
            }
            case 3: {
                return shapeHeart;
            }
            case 4: {
                return shapeBurst;
            }
        }
        return shapeBurst;
    }

    /**
     * launches one shape firework: one particle per point pair from a random x across the board at
     * the bottom of the screen, all sharing a first motion at angle 270 with a random power of 5
     * to 19, then each following its own pair as angle and magnitude (times 4), in one random
     * palette
     */
    private void spawnShape(short[] points) {
        int power = 5 + GameUtil.random() % 15;
        int paletteIdx = GameUtil.random() % 6;
        int startX = GameCanvas.offsetX + 20 + GameUtil.random() % 120;
        for (int index = 0; index < points.length / 2; ++index) {
            Particle particle = new Particle();
            particle.setPosition(startX << 8, GameCanvas.offsetY + 208 << 8);
            particle.palette = fireColors[paletteIdx];
            particle.addMotion(270, power << 8, 0, 10, 0, 9);
            particle.addMotion(points[index * 2], points[index * 2 + 1] << 2, -200, 20, 0, 49);
            particle.start();
            particles.add(particle);
        }
    }

    /**
     * draws every item icon at its cell over the buffer
     */
    private void drawItems() {
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 6; ++col) {
                if (itemGrid[row][col] != -1) {
                    tileSprites.draw(GameCanvas.graphics, 47 + itemSprite(itemGrid[row][col]), GameCanvas.offsetX + 20 + col * 20, GameCanvas.offsetY + 20 + row * 20);
                }
            }
        }
    }

    /**
     * in mode 1 the help dialog shows the item the level brings in: level 2 item 0, 3 item 6, 4
     * item 3, 6 item 7, 7 item 4, 8 item 5, 9 item 9, 10 item 10 (sprite 47 + 4 * item +
     * iconFrame), and level 5 the plain kind-4 tile (sprite 4) that randomKind starts giving then
     */
    private void drawLevelBadge() {
        if ((modeFlags & 2) != 0) {
            return;
        }
        int x = GameCanvas.offsetX + 20 + 50;
        int y = GameCanvas.offsetY + 20;
        switch (level) {
            case 2:
                tileSprites.draw(GameCanvas.graphics, 47 + iconFrame, x, y);
                return;
            case 3:
                tileSprites.draw(GameCanvas.graphics, 71 + iconFrame, x, y);
                return;
            case 4:
                tileSprites.draw(GameCanvas.graphics, 59 + iconFrame, x, y);
                return;
            case 5:
                tileSprites.draw(GameCanvas.graphics, 4, x, y);
                return;
            case 6:
                tileSprites.draw(GameCanvas.graphics, 75 + iconFrame, x, y);
                return;
            case 7:
                tileSprites.draw(GameCanvas.graphics, 63 + iconFrame, x, y);
                return;
            case 8:
                tileSprites.draw(GameCanvas.graphics, 67 + iconFrame, x, y);
                return;
            case 9:
                tileSprites.draw(GameCanvas.graphics, 83 + iconFrame, x, y);
                return;
            case 10:
                tileSprites.draw(GameCanvas.graphics, 87 + iconFrame, x, y);
                break;
            default:
                break;
        }
    }

    static {
        // pairs laid out as in shapeHeart; a slot such as shapeRing[8] that is never set stays 0
        FireworkGame.shapeRing[0] = 270;
        FireworkGame.shapeRing[1] = 192;
        FireworkGame.shapeRing[2] = 225;
        FireworkGame.shapeRing[3] = 181;
        FireworkGame.shapeRing[4] = 315;
        FireworkGame.shapeRing[5] = 181;
        FireworkGame.shapeRing[6] = 180;
        FireworkGame.shapeRing[7] = 192;
        FireworkGame.shapeRing[9] = 192;
        FireworkGame.shapeRing[10] = 135;
        FireworkGame.shapeRing[11] = 181;
        FireworkGame.shapeRing[12] = 45;
        FireworkGame.shapeRing[13] = 181;
        FireworkGame.shapeRing[14] = 90;
        FireworkGame.shapeRing[15] = 192;
        FireworkGame.shapeCross[0] = 270;
        FireworkGame.shapeCross[1] = 256;
        FireworkGame.shapeCross[2] = 270;
        FireworkGame.shapeCross[3] = 128;
        FireworkGame.shapeCross[4] = 180;
        FireworkGame.shapeCross[5] = 256;
        FireworkGame.shapeCross[6] = 180;
        FireworkGame.shapeCross[7] = 128;
        FireworkGame.shapeCross[9] = 128;
        FireworkGame.shapeCross[11] = 256;
        FireworkGame.shapeCross[12] = 90;
        FireworkGame.shapeCross[13] = 128;
        FireworkGame.shapeCross[14] = 90;
        FireworkGame.shapeCross[15] = 256;
        FireworkGame.shapeStar[0] = 270;
        FireworkGame.shapeStar[1] = 192;
        FireworkGame.shapeStar[2] = 225;
        FireworkGame.shapeStar[3] = 181;
        FireworkGame.shapeStar[4] = 270;
        FireworkGame.shapeStar[5] = 128;
        FireworkGame.shapeStar[6] = 315;
        FireworkGame.shapeStar[7] = 181;
        FireworkGame.shapeStar[8] = 180;
        FireworkGame.shapeStar[9] = 192;
        FireworkGame.shapeStar[10] = 180;
        FireworkGame.shapeStar[11] = 128;
        FireworkGame.shapeStar[13] = 128;
        FireworkGame.shapeStar[15] = 192;
        FireworkGame.shapeStar[16] = 135;
        FireworkGame.shapeStar[17] = 181;
        FireworkGame.shapeStar[18] = 90;
        FireworkGame.shapeStar[19] = 128;
        FireworkGame.shapeStar[20] = 45;
        FireworkGame.shapeStar[21] = 181;
        FireworkGame.shapeStar[22] = 90;
        FireworkGame.shapeStar[23] = 192;
        FireworkGame.shapeBurst[0] = 261;
        FireworkGame.shapeBurst[1] = 389;
        FireworkGame.shapeBurst[2] = 270;
        FireworkGame.shapeBurst[3] = 384;
        FireworkGame.shapeBurst[4] = 231;
        FireworkGame.shapeBurst[5] = 410;
        FireworkGame.shapeBurst[6] = 248;
        FireworkGame.shapeBurst[7] = 345;
        FireworkGame.shapeBurst[8] = 281;
        FireworkGame.shapeBurst[9] = 326;
        FireworkGame.shapeBurst[10] = 301;
        FireworkGame.shapeBurst[11] = 373;
        FireworkGame.shapeBurst[12] = 219;
        FireworkGame.shapeBurst[13] = 410;
        FireworkGame.shapeBurst[14] = 315;
        FireworkGame.shapeBurst[15] = 362;
        FireworkGame.shapeBurst[16] = 202;
        FireworkGame.shapeBurst[17] = 345;
        FireworkGame.shapeBurst[18] = 333;
        FireworkGame.shapeBurst[19] = 286;
        FireworkGame.shapeBurst[20] = 189;
        FireworkGame.shapeBurst[21] = 389;
        FireworkGame.shapeBurst[22] = 349;
        FireworkGame.shapeBurst[23] = 326;
        FireworkGame.shapeBurst[24] = 180;
        FireworkGame.shapeBurst[25] = 384;
        FireworkGame.shapeBurst[27] = 320;
        FireworkGame.shapeBurst[28] = 169;
        FireworkGame.shapeBurst[29] = 326;
        FireworkGame.shapeBurst[30] = 14;
        FireworkGame.shapeBurst[31] = 264;
        FireworkGame.shapeBurst[32] = 149;
        FireworkGame.shapeBurst[33] = 373;
        FireworkGame.shapeBurst[34] = 37;
        FireworkGame.shapeBurst[35] = 320;
        FireworkGame.shapeBurst[36] = 135;
        FireworkGame.shapeBurst[37] = 362;
        FireworkGame.shapeBurst[38] = 117;
        FireworkGame.shapeBurst[39] = 286;
        FireworkGame.shapeBurst[40] = 76;
        FireworkGame.shapeBurst[41] = 264;
        FireworkGame.shapeBurst[42] = 53;
        FireworkGame.shapeBurst[43] = 320;
        FireworkGame.shapeBurst[44] = 101;
        FireworkGame.shapeBurst[45] = 326;
        FireworkGame.shapeBurst[46] = 90;
        FireworkGame.shapeBurst[47] = 320;
        // each page goes through ScrollList.wrapText when shown; the index is the level minus 1
        itemHelpMode1 = new String[]{"\u63095\u952e\u65cb\u8f6c\u5bfc\u7ebf\uff0c\u4ece\u5de6\u81f3\u53f3\u5c06\u5bfc\u7ebf\u6bb5\u8fde\u63a5\u5230\u53f3\u4fa7\u7684\u70df\u82b1\u5373\u53ef\u70b9\u71c3\u5bfc\u7ebf\u3002\u70df\u82b1\u53f3\u4fa7\u7684\u5bfc\u7ebf\u4f1a\u968f\u65f6\u95f4\u9010\u6e10\u71c3\u70e7\uff0c\u71c3\u5c3d\u540e\u6e38\u620f\u7ed3\u675f\u3002\u5c4f\u5e55\u4e0a\u65b9\u4e2d\u95f4\u7684\u6570\u5b57\u4e3a\u672c\u5173\u9700\u8981\u71c3\u653e\u70df\u82b1\u7684\u4e2a\u6570\u3002", "\u540c\u65f6\u70b9\u71c3\u4e09\u652f\u6216\u66f4\u591a\u7684\u70df\u82b1\u4f1a\u6389\u843d\u968f\u673a\u7684\u9053\u5177\u3002\u4e0b\u4e00\u6b21\u706b\u7130\u71c3\u70e7\u5230\u6b64\u9053\u5177\u65f6\u5c06\u6fc0\u6d3b\u9053\u5177\u3002\u7b2c\u4e00\u4e2a\u51fa\u73b0\u7684\u9053\u5177\uff1a\u91d1\u5e01\u3002\u6536\u96c65\u4e2a\u91d1\u5e01\u5c31\u53ef\u4ee5\u5347\u7ea7\u70df\u82b1\uff0c\u4ece\u800c\u83b7\u5f97\u66f4\u591a\u7684\u5206\u6570.\u91d1\u5e01\u6570\u76ee\u4f1a\u663e\u793a\u5728\u5c4f\u5e55\u5de6\u4e0a\u65b9", "新增道具：玩具时钟。可以获得额外的游戏时间.但是不会超过本关初始时间。", "新增道具：强力爆竹。引燃后将炸掉该道具周围3x3的区域。灵活的运用此道具可以除去一些不需要的导线和道具。", "新增导线：导线结。新的并且麻烦的导线.有时候需要清除它才能保证线路畅通。", "新增道具：寒冰之霜。冻住燃烧时间的导线，从而让你有机会死里逃生。", "新增道具：冷凝液。当冷凝液附着在燃烧的导线上，火星会被扑灭，液体也将气化。", "新增道具：占卜八卦。为你将得到的道具抽支签吧.在你激活它之前，你无法预知能得到什么道具。", "新增道具：十字审判。强大的神圣魔法为你划出一个闪电十字架。闪电只能清除非连通导线及道具", "新增道具：龙卷风。这是毁灭性的道具，所有的道具都会被吸进去！请不要轻易触发。"};
        itemHelpMode2 = new String[]{"\u63095\u952e\u65cb\u8f6c\u5bfc\u7ebf\uff0c\u4ece\u5de6\u81f3\u53f3\u5c06\u5bfc\u7ebf\u6bb5\u8fde\u63a5\u5230\u53f3\u4fa7\u7684\u70df\u82b1\u5373\u53ef\u70b9\u71c3\u5bfc\u7ebf\u3002\u5c4f\u5e55\u53f3\u4e0a\u65b9\u7684\u706b\u67f4\u6570\u91cf\u8868\u793a\u4f60\u53ef\u4ee5\u70b9\u71c3\u5bfc\u7ebf\u7684\u6b21\u6570\uff0c\u6570\u91cf\u4e3a0\u6e38\u620f\u7ed3\u675f\u3002\u60f3\u83b7\u5f97\u66f4\u591a\u7684\u706b\u67f4\u6570\u91cf\u9700\u8981\u81f3\u5c11\u540c\u65f6\u70b9\u71c32\u652f\u70df\u82b1\u3002", "你的烟花已经升级到2级，你可以获得更多的分数，但是想获得更多的火柴数量需要至少同时点燃3支烟花。", "你的烟花已经升级到3级，你可以获得更多的分数，但是想获得更多的火柴数量需要至少同时点燃4支烟花。", "你的烟花已经升级到4级，你可以获得更多的分数，但是想获得更多的火柴数量需要至少同时点燃5支烟花。", "你的烟花已经升级到最高级，你可以获得最多的分数，但是想获得更多的火柴数量需要至少同时点燃6支烟花。"};
    }
}
