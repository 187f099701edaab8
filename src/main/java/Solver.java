import java.util.Random;

public class Solver {

    public GameChannel state;
    public GameListener listener;
    public boolean enabled = false;
    public Random random;

    public void setup(GameChannel state, GameListener listener, boolean enabled) {

        this.state = state;
        this.listener = listener;
        this.enabled = enabled;

        this.random = new Random();
    }

    public void newGame(byte mode) throws SolverException {

        WorkerThread worker = new WorkerThread();
        // The listener is told stage 1 before the worker is bound and stage 2 just before it
        // starts.
        this.listener.startGame(worker, (byte) 1);

        worker.bind(this.state, this.listener);

        this.state.start(false);

        // Mode 1 sets every player type to 1, mode 2 does the same except slot 0 is 0, and mode 3
        // only clears slots 0 and 1. Any other value leaves playerTypes as start left it.
        switch (mode) {

            case 1:
                for (int side = 0; side < this.state.sides.length; side++)
                    this.state.playerTypes[side] = 1;
            break;

            case 2:
                this.state.playerTypes[0] = 0;
                for (int side = 1; side < this.state.sides.length; side++)
                    this.state.playerTypes[side] = 1;
            break;

            case 3:
                this.state.playerTypes[0] = 0;
                this.state.playerTypes[1] = 0;
            break;

            default:
            break;
        }

        this.listener.startGame(worker, (byte) 2);
        worker.start();
        // Setting ready only after the worker is started and the player types are filled means a
        // thread woken by the notify below sees the prepared playerTypes.
        this.state.ready = true;

        synchronized (this.state) {
            this.state.notifyAll();
        }
    }
}
