/*
 * Drives CheckersEngine directly, with no MIDlet running. Each test starts from an empty board and
 * places pieces by writing board values: 0 red man, 1 black man, 2 red king, 3 black king, 4
 * empty. It then checks move legality, making and undoing moves, crowning, the end of the game,
 * the computer's reply and the score. Moves come from the step and jump helpers, and a chain of
 * jumps is an ItemList of JumpMoves in the order they are made.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules and the computer player, on an engine of its own; board[x][y], red moves to y 0. */
public class CheckersEngineTest {

    CheckersEngine engine = new CheckersEngine();

    /**
     * start(true) resets the engine, then every square is set to 4, the empty value, so a test
     * sees only the pieces it places itself.
     */
    @Before
    public void emptyBoard() {
        engine.start( true );
        for ( int i = 0; i < 8; i++ )
            for ( int j = 0; j < 8; j++ )
                engine.board[ i ][ j ] = 4;
    }

    static Move step( int piece, int fx, int fy, int tx, int ty ) {
        Move m = new Move();
        m.set( (byte) piece, (byte) fx, (byte) fy, (byte) tx, (byte) ty );
        return m;
    }

    static JumpMove jump( int piece, int fx, int fy, int tx, int ty, int captured ) {
        JumpMove m = new JumpMove();
        m.set( (byte) piece, (byte) fx, (byte) fy, (byte) tx, (byte) ty, (byte) captured );
        return m;
    }

    @Test
    public void stepsAndJumpsFollowTheRules() throws Exception {
        // Red moves toward y 0, so from (3,4) the squares (2,3) and (4,3) are forward and (2,5) is
        // backward.
        engine.board[ 3 ][ 4 ] = 0;
        assertTrue( engine.isLegalMove( (byte) 0, step( 0, 3, 4, 2, 3 ) ) );
        assertTrue( engine.isLegalMove( (byte) 0, step( 0, 3, 4, 4, 3 ) ) );
        assertFalse( "men don't move backwards", engine.isLegalMove( (byte) 0, step( 0, 3, 4, 2, 5 ) ) );
        // The step names piece 2 while the square holds 0, and it is rejected, so a move's piece
        // must agree with the board.
        assertFalse( engine.isLegalMove( (byte) 0, step( 2, 3, 4, 2, 3 ) ) );
        engine.board[ 3 ][ 4 ] = 2;
        assertTrue( "kings do", engine.isLegalMove( (byte) 0, step( 2, 3, 4, 2, 5 ) ) );
        engine.board[ 2 ][ 5 ] = 1;
        assertFalse( engine.isLegalMove( (byte) 0, step( 2, 3, 4, 2, 5 ) ) );
        // With black at (2,5) and (1,6) free, the king may jump; naming 3 instead of 1 as the
        // captured piece fails.
        assertTrue( engine.isLegalMove( (byte) 0, jump( 2, 3, 4, 1, 6, 1 ) ) );
        assertFalse( engine.isLegalMove( (byte) 0, jump( 2, 3, 4, 1, 6, 3 ) ) );
        engine.board[ 2 ][ 5 ] = 0;
        assertFalse( "no jump over one's own", engine.isLegalMove( (byte) 0, jump( 2, 3, 4, 1, 6, 0 ) ) );
        // Square (4,3), which a jump toward (5,2) would pass over, is empty, so there is nothing
        // to capture there.
        assertFalse( engine.isLegalMove( (byte) 0, jump( 2, 3, 4, 5, 2, 4 ) ) );
    }

    @Test
    public void chainOfJumpsIsAppliedAndTakenBack() throws Exception {
        // Red man at (4,5), black man at (3,4), black king at (3,2): the first jump lands on
        // (2,3), the second on (4,1), both toward y 0.
        engine.board[ 4 ][ 5 ] = 0;
        engine.board[ 3 ][ 4 ] = 1;
        engine.board[ 3 ][ 2 ] = 3;
        ItemList chain = new ItemList();
        chain.items.addElement( jump( 0, 4, 5, 2, 3, 1 ) );
        chain.items.addElement( jump( 0, 2, 3, 4, 1, 3 ) );
        assertTrue( engine.isLegalMove( (byte) 0, chain ) );
        engine.makeMove( (byte) 0, chain );
        assertEquals( 0, engine.board[ 4 ][ 1 ] );
        for ( byte[] square : new byte[][] { { 4, 5 }, { 3, 4 }, { 3, 2 }, { 2, 3 } } )
            assertEquals( "emptied", 4, engine.board[ square[ 0 ] ][ square[ 1 ] ] );
        // Undo gets the same chain and must put back both captured pieces with their own values, 1
        // and 3, and empty the landing square.
        engine.undoMove( (byte) 0, chain );
        assertEquals( 0, engine.board[ 4 ][ 5 ] );
        assertEquals( 1, engine.board[ 3 ][ 4 ] );
        assertEquals( 3, engine.board[ 3 ][ 2 ] );
        assertEquals( 4, engine.board[ 4 ][ 1 ] );
    }

    @Test
    public void menAreCrownedOnTheLastRow() throws Exception {
        engine.board[ 1 ][ 1 ] = 0;
        engine.board[ 6 ][ 6 ] = 1;
        engine.makeMove( (byte) 0, step( 0, 1, 1, 0, 0 ) );
        // The test sets mode to 1 before black's move; black is crowned on y 7 as red is on y 0.
        engine.mode = 1;
        engine.makeMove( (byte) 0, step( 1, 6, 6, 7, 7 ) );
        assertEquals( 2, engine.board[ 0 ][ 0 ] );
        assertEquals( 3, engine.board[ 7 ][ 7 ] );
    }

    @Test
    public void gameEndsWhenASideCannotMove() throws Exception {
        engine.board[ 0 ][ 6 ] = 1; // blocked by the red man in front of it
        engine.board[ 1 ][ 7 ] = 0;
        // Black's only man at (0,6) has no step or jump, so ending red's turn ends the game with
        // mode 2.
        engine.endTurn( (byte) 0 );
        assertEquals( 2, engine.mode );
        assertTrue( engine.isGameOver( (byte) 0 ) );
        assertEquals( "Red wins!", engine.getResultText() );

        // Freeing (1,7) gives black a step, so play passes to black and mode becomes 1.
        engine.board[ 1 ][ 7 ] = 4;
        engine.board[ 5 ][ 5 ] = 0;
        engine.mode = 0;
        engine.endTurn( (byte) 0 );
        assertEquals( "black can move", 1, engine.mode );
        // With no red pieces left, ending black's turn gives black the win.
        engine.board[ 5 ][ 5 ] = 4;
        engine.endTurn( (byte) 0 );
        assertEquals( "Black wins!", engine.getResultText() );
    }

    @Test
    public void searchGivesALegalReplyAtEachLevel() throws Exception {
        // Each level starts a new game, has red step from (0,5) to (1,4) and hands the turn to
        // black.
        for ( int level = 0; level <= 2; level++ ) {
            engine.start( false );
            engine.setLevel( level );
            engine.makeMove( (byte) 0, step( 0, 0, 5, 1, 4 ) );
            engine.endTurn( (byte) 0 );
            Object reply = engine.computeMove();
            assertTrue( reply instanceof Move || reply instanceof JumpMove || reply instanceof ItemList );
            assertTrue( engine.isLegalMove( (byte) 0, reply ) );
            // A plain step must move a black piece, 1 or 3; the other reply types get 1 here and
            // pass this check.
            assertEquals( 1, ( reply instanceof Move ? ( (Move) reply ).piece : 1 ) % 2 );
        }
        // a black man next to a red one with a free square behind it takes it
        emptyBoard();
        engine.board[ 2 ][ 2 ] = 1;
        engine.board[ 3 ][ 3 ] = 0;
        engine.board[ 6 ][ 6 ] = 0;
        engine.mode = 1;
        Object reply = engine.computeMove();
        assertTrue( reply instanceof JumpMove );
        assertTrue( engine.isLegalMove( (byte) 0, reply ) );
    }

    /** Both sides' men weigh alike, and a new game after an endgame is scored normally again. */
    @Test
    public void startingPositionScoresEvenInANewGame() throws Exception {
        // With one man each, prepareSearch switches strategy to 1; after start(false) a new game
        // gives 0 again.
        engine.board[ 2 ][ 2 ] = 1;
        engine.board[ 5 ][ 5 ] = 0;
        engine.prepareSearch();
        assertEquals( "few men left", 1, engine.strategy );
        engine.start( false );
        engine.prepareSearch();
        assertEquals( 0, engine.strategy );
        int score = engine.evaluate();
        assertTrue( score + " is more than noise", score >= 0 && score < 100 );
    }

    @Test
    public void searchSlipsAreMended() throws Exception {
        // With only a black man on the board, evaluate returns Integer.MAX_VALUE - 1.
        engine.board[ 2 ][ 2 ] = 1;
        engine.prepareSearch();
        assertEquals( Integer.MAX_VALUE - 1, engine.evaluate() );
        CheckersEngine.SearchNode node = new CheckersEngine.SearchNode();
        node.bestScore = 5;
        // Given -2 among its coordinates, set replaces the bestScore of 5 with Integer.MAX_VALUE.
        node.set( (byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) -2, (byte) 0, (short) 2 );
        assertEquals( Integer.MAX_VALUE, node.bestScore );
    }
}
