/**
 * Callbacks the game side uses to start play, send events and show the screen or messages.
 */
public interface GameListener {

	void startGame(Thread thr, byte c) throws SolverException;
    public void sendEvent(byte event, Object data);

    public void showCanvas();

    public void showMessage(String msg, byte ms);

    public void resumeGame();

}
