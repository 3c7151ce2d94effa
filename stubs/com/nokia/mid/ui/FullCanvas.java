/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. Only the members
 * the game calls are here: a MIDP 2.0 Canvas that takes the whole screen, so the soft keys reach
 * keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
