/*
 * Timer task that sets a canvas's state to a stored mode, clears its message and intro image, and
 * shows a stored screen. configure must be called first; run restores only while the controller
 * still names this task as its transition.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

public class RestoreTask extends TimerTask {

    private Displayable screen;
    private byte mode;

    private BaseGameCanvas canvas;
    private MenuController controller;

    public void configure(MenuController controller, BaseGameCanvas canvas, 
            Displayable screen, byte mode) {

        this.controller = controller;
        this.canvas = canvas;
        this.screen = screen;
        this.mode = mode;
    }

    public void run() {

        if (this.controller.transition == this)
            this.restore();
    }

    public void restore() {

        this.canvas.state = this.mode;
        this.canvas.message = null;
        this.canvas.introImage = null;

        // Clearing the transition makes any later run of this task find no match and do nothing.
        this.controller.transition = null;

        this.canvas.repaint();

        if (this.controller.display.getCurrent() != this.screen)
            this.controller.display.setCurrent(this.screen);
    }
}
