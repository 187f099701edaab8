/*
 * Starts CheckersApp in MicroEmulator and drives it the way a user would. Menu items are chosen
 * through the controller's commandAction, keypad digits are sent to the canvas, and the tests poll
 * the engine's board, mode and counter and the canvas state until they change. The MIDlet, its
 * controller, canvas and engine are statics set once in startMidlet and shared by every test, and
 * the tests run in name order. Key 2 moves the cursor one row toward y 0 and 8 one row back, 4 and
 * 6 move it one column down or up in x, and 5 selects.
 */
import static org.junit.Assert.*;

import com.nokia.mid.sound.Sound;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator with no window and plays it through its menu and keypad. Each
 * test leaves it on the main menu with the settings it found.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class GameTest {

    static CheckersApp app;
    static MenuController mc;
    static CheckersScreen canvas;
    static CheckersEngine engine;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Headless.main( new String[] { "--usesystemclassloader", "CheckersApp" } );
        app = (CheckersApp) MIDletBridge.getCurrentMIDlet();
        // Headless.main can return before the game and its listener exist, so both are waited for
        // before the casts.
        waitFor( () -> app.game != null && app.game.listener != null );
        mc = (MenuController) app.game.listener;
        waitFor( () -> mc.menuShown );
        canvas = (CheckersScreen) mc.canvas;
        engine = (CheckersEngine) mc.gameState;
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, then asserts once more, so a condition that
     * never holds fails the test instead of hanging it.
     */
    static void waitFor( BooleanSupplier condition ) throws InterruptedException {
        for ( int i = 0; i < 500 && !condition.getAsBoolean(); i++ )
            Thread.sleep( 20 );
        assertTrue( condition.getAsBoolean() );
    }

    /** MicroEmulator switches screens on its own event thread. */
    static void shows( Object screen ) throws InterruptedException {
        waitFor( () -> mc.display.getCurrent() == screen );
    }

    /**
     * Picks the last entry whose text equals item and fires SELECT_COMMAND on the test thread, so
     * the command has run when select returns; an item that is not in the menu fails the
     * assertEquals.
     */
    static void select( String item ) {
        for ( int i = 0; i < mc.menu.size(); i++ )
            if ( mc.menu.getString( i ).equals( item ) )
                mc.menu.setSelectedIndex( i, true );
        assertEquals( item, mc.menu.getString( mc.menu.getSelectedIndex() ) );
        mc.commandAction( List.SELECT_COMMAND, mc.menu );
    }

    /**
     * Each char is passed as its own code, which for digits equals MIDP's KEY_NUM0 to KEY_NUM9.
     */
    static void press( String keys ) {
        for ( int i = 0; i < keys.length(); i++ )
            canvas.keyPressed( keys.charAt( i ) );
    }

    static void startGame( String item ) throws Exception {
        select( item );
        waitFor( () -> canvas.state == 3 );
        if ( !item.equals( "Demo" ) )
            press( "5" ); // hides the splash
    }

    static void quitGame() throws Exception {
        // Read before Quit, so the thread that ran this game is the one that gets joined.
        Thread worker = mc.gameThread;
        select( "Quit" );
        worker.join( 10000 );
        assertFalse( worker.isAlive() );
        assertEquals( 5, canvas.state );
    }

    static void clearBoard() {
        for ( int i = 0; i < 8; i++ )
            for ( int j = 0; j < 8; j++ )
                engine.board[ i ][ j ] = 4;
    }

    /**
     * Opens the store without creating it, so a missing store throws; returns the first byte of
     * the record.
     */
    static byte record( int id ) throws Exception {
        RecordStore r = RecordStore.openRecordStore( "settings", false );
        byte b = r.getRecord( id )[ 0 ];
        r.closeRecordStore();
        return b;
    }

    @Test
    public void aboutAndHelpShowTheirFormsAndBackReturns() throws Exception {
        select( "About" );
        shows( mc.aboutForm );
        assertTrue( mc.aboutForm.get( 0 ).toString().length() > 0 );
        mc.commandAction( mc.backCommand, mc.aboutForm );
        shows( canvas );
        select( "Help" );
        shows( mc.helpForm );
        mc.commandAction( mc.backCommand, mc.helpForm );
        shows( canvas );
    }

    @Test
    public void demoPlaysBothSidesUntilQuit() throws Exception {
        startGame( "Demo" );
        waitFor( () -> engine.counter >= 2 );
        assertEquals( 0, engine.mode );
        quitGame();
        assertTrue( engine.closed );

        // a level the search doesn't know gives no move: the failed game thread ends the game
        engine.setLevel( 3 );
        startGame( "Demo" );
        WorkerThread worker = (WorkerThread) mc.gameThread;
        worker.join( 10000 );
        // The result is asserted only after the level is set back to 1 and the game is quit, so a
        // failure still leaves the settings as they were found.
        boolean ended = worker.finished && engine.closed;
        engine.setLevel( 1 );
        quitGame();
        assertTrue( ended );
    }

    @Test
    public void difficultyIsStoredAndUsed() throws Exception {
        // Level 2 first, then 1, so the loop ends on 1, the stored value that the start test
        // expects in record 2.
        for ( int level = 2; level >= 1; level-- ) {
            select( "Difficulty" );
            shows( mc.difficultyForm );
            mc.difficultyChoice.setSelectedIndex( level, true );
            mc.commandAction( mc.okCommand, mc.difficultyForm );
            assertEquals( level, engine.getLevel() );
            assertEquals( level, record( 2 ) );
            shows( mc.menu );
        }
    }

    /** Red at (2,5) takes black's last piece; the message goes after 3 s, or at once on a key. */
    @Test
    public void endOfGameShowsWinnerThenTheBoard() throws Exception {
        for ( int round = 0; round < 2; round++ ) {
            startGame( "Start 2P Game" );
            clearBoard();
            engine.board[ 2 ][ 5 ] = 0;
            engine.board[ 1 ][ 4 ] = 1;
            // From the cursor's start at (0,7), 66 and 22 reach red's man at (2,5) and 5 picks it
            // up; 44 and 22 reach (0,3) past black's man at (1,4), and 5 jumps there.
            press( "66225" + "44225" );
            waitFor( () -> "Red wins!".equals( canvas.message ) && canvas.state == 2 );
            if ( round == 0 )
                press( "0" );
            else
                Thread.sleep( 3000 );
            waitFor( () -> canvas.state == 3 && canvas.message == null && mc.transition == null );
            quitGame();
        }
    }

    @Test
    public void hexToBytesReadsPairsOfDigits() {
        // Each pair of digits becomes one byte: 1F is 31, 0A is 10, and A0 is 160, which is -96 as
        // a signed byte.
        assertArrayEquals( new byte[] { 31, 10, (byte) 0xA0 }, canvas.hexToBytes( "1F0AA0" ) );
    }

    /** Red at (4,5) can jump (3,4) to (2,3), then (3,2) to (4,1). */
    @Test
    public void inGameMenuCancelsAndEndsMoves() throws Exception {
        startGame( "Start 2P Game" );
        press( "225" );
        assertEquals( 2, mc.menu.size() );
        select( "Cancel" );
        assertEquals( 1, mc.menu.size() );
        press( "5" ); // the cursor is back on (0,5): select it again and step
        press( "625" );
        assertEquals( 0, engine.board[ 1 ][ 4 ] );
        waitFor( () -> engine.counter == 1 );
        quitGame();

        startGame( "Start 2P Game" );
        clearBoard();
        engine.board[ 4 ][ 5 ] = 0;
        engine.board[ 3 ][ 4 ] = 1;
        engine.board[ 3 ][ 2 ] = 1;
        // 666622 and 5 select (4,5), then 4422 and 5 jump over (3,4) to (2,3); the jump over (3,2)
        // is still open, and the menu now has three items.
        press( "666622" + "5" + "4422" + "5" );
        assertEquals( 0, engine.board[ 2 ][ 3 ] );
        assertEquals( 3, mc.menu.size() );
        select( "Cancel" );
        assertEquals( 0, engine.board[ 4 ][ 5 ] );
        assertEquals( 1, engine.board[ 3 ][ 4 ] );
        assertEquals( 4, engine.board[ 2 ][ 3 ] );
        press( "5" + "4422" + "5" ); // the cursor is back on the chain's first square
        // End Move ends the turn after one jump even though a capture is still open, and play
        // passes to black.
        select( "End Move" );
        assertEquals( 1, engine.mode );
        assertEquals( 4, engine.board[ 3 ][ 4 ] );
        assertEquals( 0, engine.board[ 2 ][ 3 ] );
        waitFor( () -> engine.counter == 1 );
        quitGame();
    }

    @Test
    public void onePlayerGameGetsTheComputersReply() throws Exception {
        startGame( "Start 1P Game" );
        press( "225" + "625" );
        assertEquals( 4, engine.board[ 0 ][ 5 ] );
        assertEquals( 0, engine.board[ 1 ][ 4 ] );
        assertEquals( 1, engine.mode );
        byte[][] before = new byte[ 8 ][];
        for ( int i = 0; i < 8; i++ )
            before[ i ] = engine.board[ i ].clone();
        waitFor( () -> engine.counter == 2 && engine.mode == 0 );
        int changed = 0;
        for ( int i = 0; i < 8; i++ )
            for ( int j = 0; j < 8; j++ )
                if ( before[ i ][ j ] != engine.board[ i ][ j ] ) {
                    changed++;
                    assertTrue( before[ i ][ j ] == 1 || engine.board[ i ][ j ] == 1 );
                }
        // Exactly two squares change, and each one held or now holds a black man, so the reply is
        // a plain step of a black man with no capture and no crowning.
        assertEquals( 2, changed );
        quitGame();
    }

    @Test
    public void settingsAreStoredAndSwitchTheMusic() throws Exception {
        Sound music = canvas.sounds[ 0 ];
        select( "Settings" );
        mc.soundChoice.setSelectedIndex( 0, false );
        mc.commandAction( mc.soundOkCommand, mc.soundForm );
        // Record 1 is 7 with all options on; clearing item 0, the music, leaves 6 and stops
        // sounds[0].
        assertEquals( 6, record( 1 ) );
        assertEquals( Sound.SOUND_STOPPED, music.getState() );
        select( "Settings" );
        mc.soundChoice.setSelectedIndex( 0, true );
        mc.commandAction( mc.soundOkCommand, mc.soundForm );
        assertEquals( 7, record( 1 ) );
        assertNotEquals( Sound.SOUND_STOPPED, music.getState() );
        shows( mc.menu );
    }

    @Test
    public void soundsFollowTheSoundSetting() throws Exception {
        startGame( "Start 2P Game" );
        Sound step = canvas.sounds[ 1 ];
        // Stopped first, so a sound started earlier cannot pass for one started by this move.
        step.stop();
        mc.soundOn = false;
        press( "225" + "625" );
        assertEquals( Sound.SOUND_STOPPED, step.getState() );
        waitFor( () -> engine.counter == 1 );
        mc.soundOn = true;
        // The cursor stays on (1,4), where red's move ended; 2266 and 5 select black's man at
        // (3,2), then 4, 8 and 5 step it to (2,3).
        press( "22665" + "485" );
        assertEquals( 1, engine.board[ 2 ][ 3 ] );
        assertNotEquals( Sound.SOUND_STOPPED, step.getState() );
        quitGame();
    }

    @Test
    public void startShowsTheMenuWithStoredSettings() throws Exception {
        // Runs after the settings and sound tests in name order, so it reads the values those
        // tests put back.
        assertEquals( 5, canvas.state );
        assertEquals( mc.menuItems.length, mc.menu.size() );
        assertEquals( "Start 1P Game", mc.menu.getString( 0 ) );
        assertEquals( 7, record( 1 ) );
        assertEquals( 1, record( 2 ) );
        assertNotEquals( Sound.SOUND_STOPPED, canvas.sounds[ 0 ].getState() );
    }

    /** The read side of the settings bytes, and the rebuild of a store that is not two records. */
    @Test
    public void storedSettingsAreReadAtStart() throws Exception {
        RecordStore r = RecordStore.openRecordStore( "settings", false );
        // Record 1 keeps flags as bits: music 1, sound 2, option4 4, so 2 leaves only sound on;
        // record 2 holds the level.
        r.setRecord( 1, new byte[] { 2 }, 0, 1 );
        r.setRecord( 2, new byte[] { 2 }, 0, 1 );
        r.closeRecordStore();
        MenuController m = initController();
        assertFalse( m.musicOn );
        assertTrue( m.soundOn );
        assertFalse( m.option4 );
        assertEquals( 2, m.gameState.getLevel() );

        // A store with a single record is rebuilt with 7 and level 1, so every flag comes back on.
        RecordStore.deleteRecordStore( "settings" );
        r = RecordStore.openRecordStore( "settings", true );
        r.addRecord( new byte[] { 2 }, 0, 1 );
        r.closeRecordStore();
        m = initController();
        assertTrue( m.musicOn && m.soundOn && m.option4 );
        assertEquals( 1, m.gameState.getLevel() );
        assertEquals( 7, record( 1 ) );
        assertEquals( 1, record( 2 ) );
        mc.display.setCurrent( canvas );
    }

    static MenuController initController() throws Exception {
        // A second controller, engine and screen around the running MIDlet, so init reads the
        // store again without a restart.
        MenuController m = new MenuController();
        CheckersEngine g = new CheckersEngine();
        g.start( true );
        CheckersScreen c = new CheckersScreen();
        c.setup( app, m );
        m.init( app, g, app.game, c, 50 );
        // The extra controller's timer is cancelled, so it does not keep running beside the app's
        // own.
        m.timer.cancel();
        return m;
    }

    @Test
    public void twoPlayerGameTakesTurnsFromTheKeypad() throws Exception {
        startGame( "Start 2P Game" );
        press( "225" + "625" );
        assertEquals( 1, engine.mode );
        waitFor( () -> engine.counter == 1 );
        press( "22665" + "485" );
        assertEquals( 4, engine.board[ 3 ][ 2 ] );
        assertEquals( 1, engine.board[ 2 ][ 3 ] );
        assertEquals( 0, engine.mode );
        waitFor( () -> engine.counter == 2 );
        quitGame();
    }
}
