/*
 * Timer task that calls the controller's tick each time the timer fires it.
 */
import java.util.TimerTask;

public class RefreshTask extends TimerTask {

    public MenuController controller;

    public RefreshTask(MenuController controller) {

        this.controller = controller;
    }

    public void run() {

        this.controller.tick();
    }
}
