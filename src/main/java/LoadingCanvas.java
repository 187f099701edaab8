/*
 * Shows a loading screen with an animated hourglass while a background thread assembles the game.
 * The constructor starts a timer that repaints every 50 ms and launches the thread. run builds and
 * starts the checkers engine, the menu controller, the game screen and the solver, wires them
 * together, stores the solver in the application and then cancels the timer, which ends the
 * animation.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends FullCanvas implements Runnable {
    public LoadingCanvas(CheckersApp app) throws Exception {
        this.app = app;
        hourglassImage = Image.createImage("/hourglass.png");
        timer = new Timer();
        animation = new RepaintTask(this);
        timer.schedule(animation, 0L, 50L);
        width = getWidth();
        height = getHeight();
        (new Thread(this)).start();
    }

    public void run() {
        try {
            try {
                // The loading screen is held for at least one second before the setup starts.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            CheckersEngine g = new CheckersEngine();
            g.start(true);
            MenuController m = new MenuController();
            CheckersScreen c = new CheckersScreen();
            // The screen and solver are set up before init, which receives both and starts the
            // menu timer; app.game is assigned first because init is handed it.
            c.setup(app, m);
            app.game = new Solver();
            app.game.setup(g, m, true);
            m.init(app, g, app.game, c, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached after success or failure, so the animation stops either way.
        timer.cancel();
    }

    public void paint(Graphics g) {
        int x1 = 10;
        int y1 = height / 2 - 4;
        // Background and text are drawn only on the first paint; later paints redraw just the 9x9
        // icon area.
        if (!loaded) {
            g.setColor(191, 191, 191);
            g.fillRect(0, 0, width, height);
            g.setColor(0);
            g.drawString("Loading...", x1 + 9 + 5, y1 - 3, Graphics.TOP | Graphics.LEFT);
            loaded = true;
        }
        // the hourglass image is a strip of four 9px frames; show one per repaint
        g.setClip(x1, y1, 9, 9);
        g.setColor(191, 191, 191);
        g.fillRect(x1, y1, 9, 9);
        // Shifting the strip left by 9 pixels per frame puts the chosen frame at x1: for example,
        // frame 2 draws the image at x1 - 18.
        g.drawImage(hourglassImage, x1 - 9 * frame, y1, Graphics.TOP | Graphics.LEFT);
        frame = (byte) ((frame + 1) % 4);
    }

    private Image hourglassImage;
    private CheckersApp app;
    private int width;
    private int height;
    private byte frame;
    private Timer timer;
    private RepaintTask animation;
    private boolean loaded = false;
}
