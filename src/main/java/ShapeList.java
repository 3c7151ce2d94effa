/*
 * Keeps vector shapes as int arrays and draws them through the same calls as ImageList, so a shape
 * list can stand in wherever an ImageList is drawn. Each array starts with type, color, width and
 * height (x and y increments for a line); arcs add a start angle and length, and polygons follow
 * with point pairs relative to the drawing position. Sizes given to drawAligned come from the
 * width and height fields, never from polygon points.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 绘制形状
 */
public final class ShapeList extends ImageList {

    /*
    0:直线（LINE）：坐标，颜色，x增量，y增量
    1:空矩形（EMPTY_RECT）：坐标，颜色，宽，高
    2:实矩形（FILL_RECT）：坐标，颜色，宽，高
    3:空圆弧（EMPTY_ARC）：坐标，颜色，宽，高，起始角度，长度
    4:实圆弧（FILL_ARC）：坐标，颜色，宽，高，起始角度，长度
    5:实心多边形（FILL_POLY）：坐标，颜色，X坐标0,Y坐标0,X坐标1,Y坐标1……
    6:空多边形（EMPTY_POLY）：坐标，颜色，X坐标0,Y坐标0,X坐标1,Y坐标1……
     */
    public static final int LINE = 0;
    public static final int EMPTY_RECT = 1;
    public static final int FILL_RECT = 2;
    public static final int EMPTY_ARC = 3;
    public static final int FILL_ARC = 4;
    public static final int FILL_POLY = 5;
    public static final int EMPTY_POLY = 6;

    /**
     * {型,颜色,宽,高,OXY,OXY...}
     */
    private int[][] shapes;

    public ShapeList() {
        clear();
    }

    @Override
    public final int getWidth(int i) {
        // One more than the magnitude, matching the w + 1 used for rectangles; a line with x
        // increment -5 reports width 6.
        return Math.abs(shapes[i][2]) + 1;
    }

    @Override
    public final int getHeight(int i) {
        return Math.abs(shapes[i][3]) + 1;
    }

    @Override
    public final void clear() {
        shapes = new int[0][];
    }

    public final void add(int[] shape) {
        final int[][] ntmp = shapes;
        shapes = new int[ntmp.length + 1][];
        System.arraycopy(ntmp, 0, shapes, 0, ntmp.length);
        shapes[ntmp.length] = shape;
    }

    @Override
    public final void draw(Graphics g, int index, int x, int y) {
        drawFlagged(g, index, x, y, 0);
    }

    @Override
    public final void drawFlagged(Graphics g, int index, int x, int y, int flag) {
        g.setColor(shapes[index][1]);

        final int w = shapes[index][2];
        final int h = shapes[index][3];

        switch (shapes[index][0]) {
        // 直线（LINE）：坐标，颜色，x增量，y增量
        case LINE:
            // w and h are offsets from the start point, so negative values draw up or left.
            g.drawLine(x, y, x + w, y + h);
            break;

        // 空矩形（EMPTY_RECT）：坐标，颜色，宽，高
        case EMPTY_RECT:
            GameUtil.drawRect(g, x, y, w + 1, h + 1, 1, shapes[index][1]);
            break;

        // 实矩形（FILL_RECT）：坐标，颜色，宽，高
        case FILL_RECT:
            GameUtil.fillRect(g, x, y, w + 1, h + 1, shapes[index][1]);
            break;

        // 空圆弧（EMPTY_ARC）：坐标，颜色，宽，高，起始角度，长度
        case EMPTY_ARC:
            g.drawArc(x, y, w, h, shapes[index][4], shapes[index][5]);
            break;

        // 实圆弧（FILL_ARC）：坐标，颜色，宽，高，起始角度，长度
        case FILL_ARC:
            g.fillArc(x, y, w, h, shapes[index][4], shapes[index][5]);
            break;

        // 实心多边形（FILL_POLY）：坐标，颜色，X坐标0,Y坐标0,X坐标1,Y坐标1……
        case FILL_POLY: {
            // Points start at element 4, two ints each; an odd trailing int is dropped by the
            // shift, e.g. length 10 gives 3 points.
            final int[] px = new int[(shapes[index].length - 4) >> 1];
            final int[] py = new int[px.length];

            for (int i = 0; i < px.length; i++) {
                px[i] = x + shapes[index][(i << 1) + 4];
                py[i] = y + shapes[index][(i << 1) + 5];
            }

            GameUtil.fillPolygon(g, px, py, shapes[index][1]);
        }
        break;

        // 空多边形（EMPTY_POLY）：坐标，颜色，X坐标0,Y坐标0,X坐标1,Y坐标1……
        case EMPTY_POLY: {
            // Same point unpacking as the filled polygon.
            final int[] px = new int[(shapes[index].length - 4) >> 1];
            final int[] py = new int[px.length];

            for (int i = 0; i < px.length; i++) {
                px[i] = x + shapes[index][(i << 1) + 4];
                py[i] = y + shapes[index][(i << 1) + 5];
            }

            GameUtil.drawPolygon(g, px, py, shapes[index][1]);
        }
        break;
        }
    }

    @Override
    public final void drawAligned(Graphics g, int i, int x, int y, int w, int h, int angle, int alignment) {
        final int imgWidth;
        final int imgHeight;

        if (angle < 4) {
            imgWidth = getWidth(i);
            imgHeight = getHeight(i);
        } else {
            imgWidth = getHeight(i);
            imgHeight = getWidth(i);
        }

        if ((alignment & Graphics.LEFT) != 0) {
            x += 0;
        } else if ((alignment & Graphics.RIGHT) != 0) {
            x += w - imgWidth;
        } else {
            x += (w - imgWidth) >> 1;
        }

        if ((alignment & Graphics.TOP) != 0) {
            y += 0;
        } else if ((alignment & Graphics.BOTTOM) != 0) {
            y += h - imgHeight;
        } else {
            y += (h - imgHeight) >> 1;
        }

        drawFlagged(g, i, x, y, angle);
    }
}
