/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. Only the
 * members the game uses are here: drawImage with a flip and turn, drawn by MIDP 2.0 drawRegion,
 * and the flip and turn values.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_270 = 270;
    private Graphics graphics;

    DirectGraphics(Graphics g) {
        graphics = g;
    }

    /**
     * manipulation is a sum of the flips and a counter-clockwise turn of 0, 90, 180 or 270
     * degrees; the image is flipped first, then turned.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean mirror = false;
        int turn = manipulation & 0x1FF;

        if ((manipulation & FLIP_HORIZONTAL) != 0) {
            mirror = !mirror;
        }

        // A vertical flip is a horizontal flip followed by a half turn.
        if ((manipulation & FLIP_VERTICAL) != 0) {
            mirror = !mirror;
            turn += 180;
        }

        // Sprite turns clockwise, so a counter-clockwise turn t is a clockwise 360 - t.
        int transform;

        switch ((360 - turn % 360) % 360) {
            case 90:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
                break;

            case 180:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                break;

            case 270:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
                break;

            default:
                transform = mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                break;
        }

        graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
