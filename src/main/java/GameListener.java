/**
 * Lets game logic start games in stages, send events, show the canvas or timed messages, and
 * resume.
 */
public interface GameListener {

	void startGame(Thread thr, byte stage) throws SolverException;
    public void sendEvent(byte event, Object data);

    public void showCanvas();

    public void showMessage(String msg, byte seconds);

    public void resumeGame();

}
