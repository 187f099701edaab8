public class WorkerThread extends Thread {

    public boolean finished = false;
    public GameChannel state;
    public GameListener listener;

    public void bind(GameChannel state, GameListener listener) {

        this.state = state;
        this.listener = listener;
    }

    public void run() {

        try {

            this.state.awaitReady();

            this.listener.showCanvas();

            // Each pass exchanges one byte and handles event 0 as a take and event 1 as a
            // receive-and-forward. The loop ends when isGameOver(0) holds or the channel is closed.
            while (!this.state.isGameOver((byte) 0)) {

                byte sentCommand = this.state.getTurn((byte) 0);
                byte event = this.state.getPlayerType(sentCommand);

                Object spawnItem = null;

                if (event == 0) {

                    spawnItem = this.state.take();
                    if (this.state.closed)
                        break;

                } else if (event == 1) {

                    spawnItem = this.state.computeMove();
                    if (this.state.closed)
                        break;

                    this.state.makeMove((byte) 0, spawnItem);
                    this.listener.sendEvent((byte) 3, spawnItem);
                    this.state.endTurn((byte) 0);
                    this.listener.sendEvent((byte) 2, null);
                }

                // The request and counter are updated before notifyAll, so waiters see this pass's
                // item. Other event values store null.
                this.state.request = spawnItem;
                this.state.counter++;

                synchronized (this.state) {
                    this.state.notifyAll();
                }
            }

            this.listener.resumeGame();

            if (!this.state.closed) {

                String message;

                // The wait is half a second, and an interrupt only shortens it.
                try {
                   Thread.sleep(500L);
                } catch (Exception ignore) {}

                message = this.state.getResultText();

                this.listener.showMessage(message, (byte) 3);
            }

            // Closed and finished are set on both normal exits, including an early break, before
            // threads waiting on this worker are woken.
            this.state.closed = true;
            this.finished = true;

            synchronized (this) {
                this.notifyAll();
                return;
            }
        } catch (Exception exception) {

            exception.printStackTrace();
            // A failed game ends as a finished one does, so nothing waits on it for ever.
            this.state.closed = true;
            this.finished = true;

            synchronized (this) {
                this.notifyAll();
            }
        }
    }
}
