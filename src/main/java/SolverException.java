/**
 * Checked exception that newGame declares, carrying a text message.
 */
public class SolverException extends Exception {

    public SolverException(String message) {

        super(message);
    }
}
