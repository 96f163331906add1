/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
 * draws flipped and rotated images through MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws the image flipped as FLIP_HORIZONTAL and FLIP_VERTICAL say, then
     * turned counter-clockwise by ROTATE_90 or ROTATE_180.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        int turn = (manipulation & 0x1FF) / 90;
        if ((manipulation & FLIP_VERTICAL) != 0) {
            mirror = !mirror;
            turn += 2;
        }
        int transform;
        switch (turn % 4) {
            case 1:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
                break;
            case 2:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                break;
            case 3:
                transform = mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
                break;
            default:
                transform = mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                break;
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
