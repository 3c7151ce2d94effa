import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 工具类：字体与文字绘制、带透明度的填充、图片与资源包加载、随机数和记录存储
 */
public final class GameUtil {
    /**
     * style value of drawText that outlines the text in its second colour
     */
    private static final int OUTLINED = 253456;
    private static final String RECORD_NAME = "data";
    private static final Random rand = new Random();
    private static Font font = Font.getDefaultFont();
    /**
     * the images of the pack loaded by loadPack, by index
     */
    private static Image[] pack = new Image[0];
    public static boolean paused = false;
    public static boolean quit = false;
    /**
     * the game loop's sleep in ms; GameCanvas sets it to its frameDelay at every screen switch
     */
    public static int frameInterval = 66;
    /**
     * the length of a game frame in ms, by which the game timer counts its frames
     */
    public static int frameDelay;
    public static int lineHeight = font.getHeight();

    /**
     * 0, 1 and 2 pick the small, medium and large system font
     */
    public static void setFont(int size) {
        switch (size) {
            case 0:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                break;

            case 1:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                break;

            default:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                break;
        }

        lineHeight = font.getHeight();
    }

    public static int stringWidth(String s) {
        return font.stringWidth(s);
    }

    /**
     * moves x or y by the part of the box the content does not fill: LEFT and TOP keep the start,
     * RIGHT and BOTTOM align the far edge, anything else centres, as ImageList.drawAligned does
     */
    private static int align(int start, int box, int size, int anchor, int near, int far) {
        if ((anchor & near) != 0) {
            return start;
        } else if ((anchor & far) != 0) {
            return start + box - size;
        }

        return start + ((box - size) >> 1);
    }

    /**
     * draws the text in the current font inside the box, placed by anchor. Style OUTLINED first
     * draws it in color2 one pixel around, any other style draws it plain
     */
    public static void drawText(Graphics g, String text, int color, int color2, int x, int y, int w, int h,
                                int style, int anchor) {
        int tx = align(x, w, font.stringWidth(text), anchor, Graphics.LEFT, Graphics.RIGHT);
        int ty = align(y, h, font.getHeight(), anchor, Graphics.TOP, Graphics.BOTTOM);

        g.setFont(font);

        if (style == OUTLINED) {
            g.setColor(color2 & 0xFFFFFF);

            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    g.drawString(text, tx + dx, ty + dy, Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        g.setColor(color & 0xFFFFFF);
        g.drawString(text, tx, ty, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * draws each character c as image c - base of the list, spacing pixels apart, and places the
     * row inside the box by anchor
     */
    public static void drawNumber(Graphics g, ImageList images, char base, int spacing, String digits, int x,
                                  int y, int w, int h, int anchor) {
        int width = 0;
        int height = 0;

        for (int i = 0; i < digits.length(); i++) {
            int index = digits.charAt(i) - base;

            width += images.getWidth(index) + (i > 0 ? spacing : 0);
            height = Math.max(height, images.getHeight(index));
        }

        int dx = align(x, w, width, anchor, Graphics.LEFT, Graphics.RIGHT);
        int dy = align(y, h, height, anchor, Graphics.TOP, Graphics.BOTTOM);

        for (int i = 0; i < digits.length(); i++) {
            int index = digits.charAt(i) - base;

            images.draw(g, index, dx, dy);
            dx += images.getWidth(index) + spacing;
        }
    }

    /**
     * fills with the colour's alpha: opaque plainly, partly transparent blended, and an empty or
     * negative size draws nothing
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
        int alpha = argb >>> 24;

        if (w <= 0 || h <= 0 || alpha == 0) {
            return;
        }

        if (alpha == 255) {
            g.setColor(argb & 0xFFFFFF);
            g.fillRect(x, y, w, h);
            return;
        }

        int[] row = new int[w * h];

        for (int i = 0; i < row.length; i++) {
            row[i] = argb;
        }

        g.drawRGB(row, 0, w, x, y, w, h, true);
    }

    /**
     * a frame thickness pixels wide that covers exactly w by h pixels
     */
    public static void drawRect(Graphics g, int x, int y, int w, int h, int thickness, int argb) {
        fillRect(g, x, y, w, thickness, argb);
        fillRect(g, x, y + h - thickness, w, thickness, argb);
        fillRect(g, x, y + thickness, thickness, h - 2 * thickness, argb);
        fillRect(g, x + w - thickness, y + thickness, thickness, h - 2 * thickness, argb);
    }

    /**
     * fills the polygon as a fan of triangles from its first point
     */
    public static void fillPolygon(Graphics g, int[] xs, int[] ys, int argb) {
        g.setColor(argb & 0xFFFFFF);

        for (int i = 2; i < xs.length; i++) {
            g.fillTriangle(xs[0], ys[0], xs[i - 1], ys[i - 1], xs[i], ys[i]);
        }
    }

    public static void drawPolygon(Graphics g, int[] xs, int[] ys, int argb) {
        g.setColor(argb & 0xFFFFFF);

        for (int i = 0; i < xs.length; i++) {
            int next = (i + 1) % xs.length;

            g.drawLine(xs[i], ys[i], xs[next], ys[next]);
        }
    }

    /**
     * draws the region (sx, sy, w, h) of the image with its top left at (x, y)
     */
    public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y) {
        g.drawRegion(image, sx, sy, w, h, 0, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * draws the left width pixels of the image, each pixel row shifted sideways by a ripple of
     * amplitude pixels and a period of wavelength rows, moved on by phase degrees
     */
    public static void drawFaded(Graphics g, Image image, int x, int y, int width, int amplitude, int wavelength,
                                 int phase) {
        if (width <= 0) {
            return;
        }

        for (int row = 0; row < image.getHeight(); row++) {
            int shift = amplitude * FixedMath.sin((row * 360 / wavelength + phase) << 8) >> 8;

            drawRegion(g, image, 0, row, width, 1, x + shift, y + row);
        }
    }

    /**
     * a non-negative pseudo-random int
     */
    public static int random() {
        return rand.nextInt() >>> 1;
    }

    public static int rgb(int r, int g, int b) {
        return 0xFF000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    /**
     * the resource image at that path, read through this class so that it does not depend on the
     * runtime knowing the MIDlet yet
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(GameUtil.class.getResourceAsStream(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * the image at that index of the pack read from path
     */
    public static Image loadImage(String path, int index) {
        return readPack(path)[index];
    }

    /**
     * the image at that index of the pack loaded by loadPack
     */
    public static Image loadImage(int index) {
        return pack[index];
    }

    public static void loadPack(String path) {
        pack = readPack(path);
    }

    /**
     * a pack is an int count, then for each image an int length and that many bytes of PNG
     */
    private static Image[] readPack(String path) {
        InputStream in = GameUtil.class.getResourceAsStream(path);

        if (in == null) {
            return new Image[0];
        }

        DataInputStream data = new DataInputStream(in);

        try {
            Image[] images = new Image[data.readInt()];

            for (int i = 0; i < images.length; i++) {
                byte[] bytes = new byte[data.readInt()];

                data.readFully(bytes);
                images[i] = Image.createImage(bytes, 0, bytes.length);
            }

            return images;
        } catch (IOException e) {
            return new Image[0];
        } finally {
            try {
                data.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * the bytes saveRecord stored, or null when nothing was saved yet
     */
    public static byte[] loadRecord() {
        try {
            RecordStore rs = RecordStore.openRecordStore(RECORD_NAME, true);
            byte[] bytes = null;

            if (rs.getNumRecords() > 0) {
                bytes = rs.getRecord(1);
            }

            rs.closeRecordStore();
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveRecord(byte[] bytes) {
        try {
            RecordStore rs = RecordStore.openRecordStore(RECORD_NAME, true);

            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, bytes, 0, bytes.length);
            } else {
                rs.addRecord(bytes, 0, bytes.length);
            }

            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
