import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quit from the main menu ends the MIDlet, so it runs in a JVM of its own. */
public class QuitTest {

    @Test
    public void quitFromTheMainMenuEndsTheMidlet() throws Exception {
        // Uses GameTest's setup, so its static fields point to this JVM's MIDlet.
        GameTest.startMidlet();
        GameTest.select( "Quit" );
        assertNull( GameTest.app.game );
        assertNotSame( GameTest.app, MIDletBridge.getCurrentMIDlet() );
    }
}
