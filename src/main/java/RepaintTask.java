/*
 * Timer task that repaints the loading canvas and blocks until that paint is done.
 */
import java.util.TimerTask;

public class RepaintTask extends TimerTask {

    public RepaintTask(LoadingCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    private LoadingCanvas canvas;
}
