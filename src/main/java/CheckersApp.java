/*
 * Application entry point: startApp shows the loading canvas, whose background thread later stores
 * the solver in game. The AppInfo methods give the name, version and help text to the menus, and
 * exit drops the solver and tells the platform the application has finished.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CheckersApp extends MIDlet implements AppInfo {
    public Solver game;

    public String getAppName() {
        return APP_NAME;
    }

    public String getVersion() {
        return VERSION;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void startApp() {
        try {
            // A failure while building the loading canvas, such as a missing image, is only
            // printed, and nothing is shown.
            Display.getDisplay(this).setCurrent(new LoadingCanvas(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyApp(boolean force) {
    }

    public void pauseApp() {
    }

    public void exit() {
        game = null;
        destroyApp(false);
        notifyDestroyed();
    }

    private static final String DESCRIPTION = "Try to take all your opponent's pieces. Pieces can be moved forward to vacant diagonally adjacent squares. If an opponent's piece is diagonally adjacent, it can be captured by jumping to a square directly behind it. When a piece reaches the last row, it becomes a king and can move and capture pieces backward.\nUse 2, 4, 6, 8 to move the pointer and 5 to select and place pieces.";
    private static final String APP_NAME = "Checkers";
    private static final String VERSION = "1.0.1";


}
