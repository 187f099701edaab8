/**
 * Base for a game engine, with abstract turn, move, level and result methods, plus a single-slot
 * handoff between threads. put stores a response and wakes every waiter; a second put before take
 * replaces the first. take blocks until a response exists or closed is set, then empties the slot
 * and returns it, giving null when closed with nothing pending. awaitReady blocks until ready or
 * closed is set, and an interrupted wait is swallowed and the condition rechecked. reset clears
 * closed, ready and counter.
 */
public abstract class GameChannel {
    public GameChannel() {
    }

    public void reset() {
        closed = false;
        ready = false;
        counter = 0;
    }

    public abstract void start(boolean flag) throws SolverException;

    public abstract boolean isGameOver(byte channel) throws SolverException;

    public abstract void makeMove(byte channel, Object move) throws SolverException;

    public abstract byte getPlayerType(byte side) throws SolverException;

    public abstract byte getTurn(byte channel) throws SolverException;

    public abstract Object computeMove() throws SolverException;

    public abstract boolean isHumanTurn() throws SolverException;

    public abstract String getResultText() throws SolverException;

    public abstract void setLevel(int i);

    public abstract int getLevel();

    public abstract void endTurn(byte channel) throws SolverException;

    public synchronized void awaitReady() throws SolverException {
        while (!ready && !closed) {
            try {
                wait();
            } catch (Exception e) {
            }
        }
    }

    public synchronized Object take() {
        while (response == null && !closed) {
            try {
                wait();
            } catch (Exception e) {
            }
        }
        Object ret = response;
        response = null;
        return ret;
    }

    public synchronized void put(Object x) {
        response = x;
        notifyAll();
    }

    public Object lastMove;
    public Object response;
    public boolean ready;
    public int counter;
    public boolean closed;
    public byte mode;
    public byte kind;
    public byte sides[];
    public byte playerTypes[];
}
