/*
 * Holds images in insertion order and draws one by index: plain, through a Nokia DirectGraphics
 * transform, or aligned in a box. add copies into an array one slot longer, so indices never
 * shift.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageList {
    /**
     * Flags 0 to 7 index this table; entries 4 to 7 each include a 90 or 270 degree rotation,
     * which is why drawAligned swaps width and height for them.
     */
    public static final short[] transforms = {
        0,
        DirectGraphics.FLIP_VERTICAL,
        DirectGraphics.FLIP_HORIZONTAL,
        DirectGraphics.FLIP_VERTICAL | DirectGraphics.FLIP_HORIZONTAL,
        DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90,
        DirectGraphics.ROTATE_270,
        DirectGraphics.ROTATE_90,
        DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90
    };
    private Image[] images;

    public ImageList() {
        clear();
    }

    public int getWidth(int i) {
        return images[i].getWidth();
    }

    public int getHeight(int i) {
        return images[i].getHeight();
    }

    public void clear() {
        images = new Image[0];
    }

    public final void add(Image i) {
        final Image[] newImages = new Image[images.length + 1];

        System.arraycopy(images, 0, newImages, 0, images.length);
        newImages[images.length] = i;
        images = newImages;
    }

    public void draw(Graphics g, int index, int x, int y) {
        g.drawImage(images[index], x, y, Graphics.LEFT | Graphics.TOP);
    }

    public void drawFlagged(Graphics g, int index, int x, int y, int flag) {
        DirectUtils.getDirectGraphics(g).drawImage(images[index], x, y, Graphics.LEFT | Graphics.TOP,
                transforms[flag]);
    }

    public void drawAligned(Graphics g, int index, int x, int y, int w, int h, int flag, int align) {
        // An out-of-range index draws nothing here, whereas draw and drawFlagged would throw.
        if ((index < 0) || (index >= images.length)) {
            return;
        }

        final int imgWidth;
        final int imgHeight;

        if (flag < 4) {
            imgWidth = getWidth(index);
            imgHeight = getHeight(index);
        } else {
            imgWidth = getHeight(index);
            imgHeight = getWidth(index);
        }

        // LEFT wins over RIGHT and TOP over BOTTOM; with neither the image is centered, e.g. w 117
        // and width 20 add 48.
        if ((align & Graphics.LEFT) != 0) {
            x += 0;
        } else if ((align & Graphics.RIGHT) != 0) {
            x += w - imgWidth;
        } else {
            x += (w - imgWidth) >> 1;
        }

        if ((align & Graphics.TOP) != 0) {
            y += 0;
        } else if ((align & Graphics.BOTTOM) != 0) {
            y += h - imgHeight;
        } else {
            y += (h - imgHeight) >> 1;
        }

        drawFlagged(g, index, x, y, flag);
    }
}
