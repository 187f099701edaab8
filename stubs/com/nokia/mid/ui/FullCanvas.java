/*
 * Stand-in for Nokia's UI API, which no registry serves: only what this game calls. A MIDP 2.0
 * Canvas that covers the whole screen, done with setFullScreenMode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode( true );
    }
}
