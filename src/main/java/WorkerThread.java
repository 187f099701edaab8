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

            // Each pass takes a human's move (player type 0) or computes and plays the computer's
            // (type 1). The loop ends when isGameOver(0) holds or the channel is closed.
            while (!this.state.isGameOver((byte) 0)) {

                byte turn = this.state.getTurn((byte) 0);
                byte playerType = this.state.getPlayerType(turn);

                Object move = null;

                if (playerType == 0) {

                    move = this.state.take();
                    if (this.state.closed)
                        break;

                } else if (playerType == 1) {

                    move = this.state.computeMove();
                    if (this.state.closed)
                        break;

                    this.state.makeMove((byte) 0, move);
                    this.listener.sendEvent((byte) 3, move);
                    this.state.endTurn((byte) 0);
                    this.listener.sendEvent((byte) 2, null);
                }

                // The last move and counter are updated before notifyAll, so waiters see this
                // pass's move. Other player types store null.
                this.state.lastMove = move;
                this.state.counter++;

                synchronized (this.state) {
                    this.state.notifyAll();
                }
            }

            this.listener.resumeGame();

            if (!this.state.closed) {

                // The wait is half a second, and an interrupt only shortens it.
                try {
                   Thread.sleep(500L);
                } catch (Exception ignore) {}

                this.listener.showMessage(this.state.getResultText(), (byte) 3);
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
