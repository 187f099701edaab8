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

    public void solve(byte clues) throws SolverException {

        WorkerThread worker = new WorkerThread();
        // The listener is told stage 1 before the worker is bound and stage 2 just before it
        // starts.
        this.listener.startGame(worker, (byte) 1);

        worker.bind(this.state, this.listener);

        this.state.start(false);

        // Clue 1 sets every output slot to 1, clue 2 does the same except slot 0 is 0, and clue 3
        // only clears slots 0 and 1. Any other value leaves output as start left it.
        switch (clues) {

            case 1:
                for (int outputCounter = 0; outputCounter < this.state.input.length; outputCounter++)
                    this.state.output[outputCounter] = 1;
            break;

            case 2:
                this.state.output[0] = 0;
                for (int outputCounter = 1; outputCounter < this.state.input.length; outputCounter++)
                    this.state.output[outputCounter] = 1;
            break;

            case 3:
                this.state.output[0] = 0;
                this.state.output[1] = 0;
            break;

            default:
            break;
        }

        this.listener.startGame(worker, (byte) 2);
        worker.start();
        // Setting ready only after the worker is started and the outputs are filled means a thread
        // woken by the notify below sees the prepared output.
        this.state.ready = true;

        synchronized (this.state) {
            this.state.notifyAll();
        }
    }
}
