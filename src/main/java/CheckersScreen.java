import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Checkers game screen: draws the 8x8 board from an off-screen buffer, moves a cursor over it, and
 * turns FIRE presses into simple moves, jumps and multi-jump chains sent to the engine as player
 * 0.
 */
public class CheckersScreen extends BaseGameCanvas {

    private Image borderImages[];
    private Image redCoinImage, blackCoinImage;
    private Image redKingImage, blackKingImage;
    private Image redBigCoinImage, blackBigCoinImage;
    private Image controlImage; // splash screen image
    private Image boardImage; // checkerboard image
    private Image panelImage; // game panel image
    private Image turnImage; // turn image
    private Image hourglassImage; // waiting image
    private Image handImage; // cursor image

    private boolean splashShowing = true; // true while splash is showing

    private Image boardBuffer; // buffer for copying board image to canvas
    private Graphics bufferGraphics; // graphics context for board image buffer

    private Font smallFont; // small font

    private boolean redrawPending = false; // true when board should be redrawn
    private boolean statusDirty = false; // true when status panel should be redrawn
    private byte flipped; // flipped state for the board
    private boolean moveInProgress; // true while a move is in progress
    private ItemList jumpChain; // Jump chain being performed

    /**
     * Both arrays hold screen-space column and row, each 0..7; board indices come from mapCoord. A
     * value of -1 in selected[0] means nothing is selected.
     */
    private byte[] cursor = { -1, -1 }; // current position for cursor
    private byte[] selected = { -1, -1 }; // stores initial position when piece is selected
    private long blinkTime; // time at which cursor blink occurred last
    private long animTime; // time at which border animation occurred last
    public boolean cursorVisible = true; // true if cursor visible
    public byte selectionFrame = 0; // current frame in selection border animation
    public byte hourglassFrame = 0; // current position in hourglass frame

    // menu commands
    private String[] idleCommands = { "Quit" };
    private String[] jumpCommands = { "End Move", "Cancel", "Quit" };
    private String[] selectCommands = { "Cancel", "Quit" };

    
    public Sound[] sounds;


    /**
     * Prepare the game screen.
     * @param midlet The parent MIDlet controlling this game.
     * @param manager The game manager that manages this game.
     */
    public void setup( AppInfo midlet, MenuController manager ) throws SolverException {
        super.setup( midlet, manager );

        // Create board buffer
        boardBuffer = Image.createImage( 114, 114 );
        bufferGraphics = boardBuffer.getGraphics();

        smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
    }

    public void resetGame() {
        stopSound( 0 );
        flipped = 0;
        selected[ 0 ] = -1;
        selected[ 1 ] = -1;
        cursor[ 0 ] = 0;
        cursor[ 1 ] = 7;
        super.manager.showMenu( idleCommands );

        // Skip the splash screen when the computer plays both sides
        if ( super.manager.gameState.playerTypes[ 0 ] == 1 && super.manager.gameState.playerTypes[ 1 ] == 1 ) {
            splashShowing = false; // don't show splash screen
        } else {
            splashShowing = true; // show the splash
            super.manager.menuShown = false; // don't show menu yet
        }

        moveInProgress = false;
        jumpChain = null;
        cursorVisible = false;
        redrawPending = true;
        statusDirty = true;
        blinkTime = System.currentTimeMillis();
        animTime = System.currentTimeMillis();
    }

    public void onResume() {
    }

    /**
     * Load the images for the game.
     */
    public void loadImages() throws SolverException {
        borderImages = new Image[ 8 ];
        try {
            System.gc();
            redCoinImage = Image.createImage( "/redcoin.png" );
            blackCoinImage = Image.createImage( "/blackcoin.png" );
            redKingImage = Image.createImage( "/redking.png" );
            blackKingImage = Image.createImage( "/blackking.png" );
            redBigCoinImage = Image.createImage( "/redbigcoin.png" );
            blackBigCoinImage = Image.createImage( "/blackbigcoin.png" );
            boardImage = Image.createImage( "/board.png" );
            panelImage = Image.createImage( "/panel.png" );
            turnImage = Image.createImage( "/turn.png" );
            hourglassImage = Image.createImage( "/hourglass.png" );
            controlImage = Image.createImage( "/control.png" );
            handImage = Image.createImage( "/hand.png" );
        } catch ( Exception e ) {
            throw new SolverException( "Cannot load images" );
        }

        // Horizontal dashed border, phase 0
        borderImages[ 0 ] = Image.createImage( 13, 1 );
        Graphics borderGraphics0 = borderImages[ 0 ].getGraphics();
        borderGraphics0.setColor( 255, 255, 255 );
        borderGraphics0.drawLine( 0, 0, 13, 0 );
        borderGraphics0.setColor( 0, 0, 0 );
        // The loop starts at 0 and steps by 4, so black pixels fall at 0-1, 4-5, 8-9 and 12-13.
        // Phases 1 to 3 move this start by one pixel each, which makes the dashes appear to crawl
        // when the frames are cycled.
        for ( int i = 0; i < 13; i += 4 )
            borderGraphics0.drawLine( i, 0, i + 1, 0 );

        // Horizontal dashed border, phase 1
        borderImages[ 1 ] = Image.createImage( 13, 1 );
        Graphics borderGraphics1 = borderImages[ 1 ].getGraphics();
        borderGraphics1.setColor( 255, 255, 255 );
        borderGraphics1.drawLine( 0, 0, 13, 0 );
        borderGraphics1.setColor( 0, 0, 0 );
        for ( int i = 1; i < 13; i += 4 )
            borderGraphics1.drawLine( i, 0, i + 1, 0 );

        // Horizontal dashed border, phase 2
        borderImages[ 2 ] = Image.createImage( 13, 1 );
        Graphics borderGraphics2 = borderImages[ 2 ].getGraphics();
        borderGraphics2.setColor( 255, 255, 255 );
        borderGraphics2.drawLine( 0, 0, 13, 0 );
        borderGraphics2.setColor( 0, 0, 0 );
        for ( int i = 2; i < 13; i += 4 )
            borderGraphics2.drawLine( i, 0, i + 1, 0 );

        // Horizontal dashed border, phase 3
        borderImages[ 3 ] = Image.createImage( 13, 1 );
        Graphics borderGraphics3 = borderImages[ 3 ].getGraphics();
        borderGraphics3.setColor( 255, 255, 255 );
        borderGraphics3.drawLine( 0, 0, 13, 0 );
        borderGraphics3.setColor( 0, 0, 0 );
        // A start of -1 gives black at 0, 3-4, 7-8 and 11-12, one step beyond phase 2. The dash at
        // -1 is clipped by the image edge.
        for ( int i = -1; i < 13; i += 4 )
            borderGraphics3.drawLine( i, 0, i + 1, 0 );

        // Vertical dashed border, phase 0
        borderImages[ 4 ] = Image.createImage( 1, 11 );
        Graphics borderGraphics4 = borderImages[ 4 ].getGraphics();
        borderGraphics4.setColor( 255, 255, 255 );
        borderGraphics4.drawLine( 0, 0, 0, 13 );
        borderGraphics4.setColor( 0, 0, 0 );
        // The vertical phases use starts 2, 1, 0 and -1, the reverse of the horizontal order. This
        // keeps the dashes moving in one direction around the square.
        for ( int i = 2; i < 13; i += 4 )
            borderGraphics4.drawLine( 0, i, 0, i + 1 );

        // Vertical dashed border, phase 1
        borderImages[ 5 ] = Image.createImage( 1, 11 );
        Graphics borderGraphics5 = borderImages[ 5 ].getGraphics();
        borderGraphics5.setColor( 255, 255, 255 );
        borderGraphics5.drawLine( 0, 0, 0, 13 );
        borderGraphics5.setColor( 0, 0, 0 );
        for ( int i = 1; i < 13; i += 4 )
            borderGraphics5.drawLine( 0, i, 0, i + 1 );

        // Vertical dashed border, phase 2
        borderImages[ 6 ] = Image.createImage( 1, 11 );
        Graphics borderGraphics6 = borderImages[ 6 ].getGraphics();
        borderGraphics6.setColor( 255, 255, 255 );
        borderGraphics6.drawLine( 0, 0, 0, 13 );
        borderGraphics6.setColor( 0, 0, 0 );
        for ( int i = 0; i < 13; i += 4 )
            borderGraphics6.drawLine( 0, i, 0, i + 1 );

        // Vertical dashed border, phase 3
        borderImages[ 7 ] = Image.createImage( 1, 11 );
        Graphics borderGraphics7 = borderImages[ 7 ].getGraphics();
        borderGraphics7.setColor( 255, 255, 255 );
        borderGraphics7.drawLine( 0, 0, 0, 13 );
        borderGraphics7.setColor( 0, 0, 0 );
        for ( int i = -1; i < 13; i += 4 )
            borderGraphics7.drawLine( 0, i, 0, i + 1 );

        // Threads that wait on this canvas for the images to finish loading are woken only after
        // loaded is set.
        super.loaded = true;
        synchronized ( this ) {
            this.notifyAll();
        }
    }

    /**
     * Paint the game screen.
     * @param g The graphics object to be used for drawing.
     */
    public void paint( Graphics g ) {
        try {
            if ( super.state == BaseGameCanvas.STATE_RUNNING ) {
                // Draw the game screen
                drawFrame( g );
            } else {
                super.paint( g );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the current board on the board buffer, drawing the checkerboard
     * first and the pieces over it.
     */
    public void drawBoard() {
        CheckersEngine engine = (CheckersEngine) super.manager.gameState;
        byte row, col;
        int x, y;

        // Draw checkerboard
        bufferGraphics.drawImage( boardImage, 0, 0, Graphics.TOP | Graphics.LEFT );
        // Draw coins/kings over the checkerboard
        x = 5;
        // The board is indexed as board[column][row]. The outer loop walks columns left to right
        // in 13-pixel steps, starting 5 pixels into the buffer. The values 0 to 3 pick red coin,
        // black coin, red king or black king; any other value leaves the square empty.
        if ( flipped == 0 ) {
            for ( row = 0; row < 8; row++ ) {
                y = 5;
                for ( col = 0; col < 8; col++ ) {
                    switch ( engine.board[ row ][ col ] ) {
                        case 0:
                            bufferGraphics.drawImage( redCoinImage, x, y, Graphics.TOP | Graphics.LEFT );
                            break;
                        case 1:
                            bufferGraphics.drawImage( blackCoinImage, x, y, Graphics.TOP | Graphics.LEFT );
                            break;
                        case 2:
                            bufferGraphics.drawImage( redKingImage, x, y, Graphics.TOP | Graphics.LEFT );
                            break;
                        case 3:
                            bufferGraphics.drawImage( blackKingImage, x, y, Graphics.TOP | Graphics.LEFT );
                            break;
                    }
                    y += 13;
                }
                x += 13;
            }
        } else {
            // The flipped pass walks both indices from 7 down to 0, so the board appears rotated
            // half a turn. Its rows start at y = 0, not 5.
            for ( row = 7; row >= 0; row-- ) {
                y = 0;
                for ( col = 7; col >= 0; col-- ) {
                    switch ( engine.board[ row ][ col ] ) {
                        case 0:
                            bufferGraphics.drawImage( redCoinImage, x, y, Graphics.TOP | Graphics.LEFT );
                            break;
                        case 1:
                            bufferGraphics.drawImage( blackCoinImage, x, y, Graphics.TOP | Graphics.LEFT );
                            break;
                        case 2:
                            bufferGraphics.drawImage( redKingImage, x, y, Graphics.TOP | Graphics.LEFT );
                            break;
                        case 3:
                            bufferGraphics.drawImage( blackKingImage, x, y, Graphics.TOP | Graphics.LEFT );
                            break;
                    }
                    y += 13;
                }
                x += 13;
            }
        }
    }

    /**
     * Draw the game panel including the turn indicator or the game result.
     * @param g The graphics object to be used for drawing.
     */
    public void drawPanel( Graphics g ) {
        // drawPanel is called only when statusDirty is set, so the panel is repainted only after a
        // state change. The full-screen clip is restored first because a clipped hourglass draw
        // may precede it.
        GameChannel engine = super.manager.gameState;

        g.setClip( 0, 0, super.screenWidth, super.screenHeight );
        g.drawImage( panelImage, 0, 114, Graphics.TOP | Graphics.LEFT );
        switch ( engine.mode ) {
            case 0: // White turn
                g.drawImage( redBigCoinImage, 4, 116, Graphics.TOP | Graphics.LEFT );
                g.drawImage( turnImage, 39, 118, Graphics.TOP | Graphics.LEFT );
                break;
            case 1: // Black turn
                g.drawImage( blackBigCoinImage, 4, 116, Graphics.TOP | Graphics.LEFT );
                g.drawImage( turnImage, 39, 118, Graphics.TOP | Graphics.LEFT );
                break;
            case 2: // White won
                g.drawString( "White won!", 45, 118, Graphics.TOP | Graphics.LEFT );
                break;
            case 3: // Black won
                g.drawString( "Black won!", 45, 118, Graphics.TOP | Graphics.LEFT );
                break;
            case 4: // A draw
                g.drawString( "Draw!", 45, 118, Graphics.TOP | Graphics.LEFT );
                break;
        }
    }

    /**
     * Handle a keypad action.
     * @param code The code representing the pressed action.
     */
    public void handleAction( int code ) {
        if ( super.state != BaseGameCanvas.STATE_RUNNING )
            return; // invalid state

        // While the splash is showing, any key hides it and enables the menu
        if ( splashShowing ) {
            splashShowing = false;
            super.manager.menuShown = true;
            return;
        }

        CheckersEngine engine = (CheckersEngine) super.manager.gameState;
        try {
            switch ( code ) {
                case Canvas.UP:
                    // The cursor moves only while isHumanTurn() or closed holds, and it is clamped
                    // to 0..7 on each axis.
                    if ( ( engine.isHumanTurn() || engine.closed ) && ( cursor[ 1 ] > 0 ) ) {
                        cursor[ 1 ]--;
                    }
                    break;
                case Canvas.LEFT:
                    if ( ( engine.isHumanTurn() || engine.closed ) && ( cursor[ 0 ] > 0 ) ) {
                        cursor[ 0 ]--;
                    }
                    break;
                case Canvas.RIGHT:
                    if ( ( engine.isHumanTurn() || engine.closed ) && ( cursor[ 0 ] < 7 ) ) {
                        cursor[ 0 ]++;
                    }
                    break;
                case Canvas.DOWN:
                    if ( ( engine.isHumanTurn() || engine.closed ) && ( cursor[ 1 ] < 7 ) ) {
                        cursor[ 1 ]++;
                    }
                    break;
                case Canvas.FIRE:
                    // Only isHumanTurn() gates FIRE here. getTurn(0) returns the side to move,
                    // which is compared with piece % 2 below, so even values are red and odd
                    // values are black.
                    if ( engine.isHumanTurn() ) {
                        byte turn = engine.getTurn( (byte) 0 );
                        if ( !moveInProgress ) {

                            byte x = mapCoord( cursor[ 0 ] );
                            byte y = mapCoord( cursor[ 1 ] );

                            // If cursored piece belong to the current player, select that piece
                            if ( ( engine.board[ x ][ y ] != 4 ) && ( engine.board[ x ][ y ] % 2 == turn ) ) {
                                // Select piece
                                selected[ 0 ] = cursor[ 0 ];
                                selected[ 1 ] = cursor[ 1 ];
                                moveInProgress = true; // move is in progress
                                super.manager.showMenu( selectCommands ); // change menus
                            }
                        } else {

                            byte x = mapCoord( cursor[ 0 ] );
                            byte y = mapCoord( cursor[ 1 ] );

                            byte sx = mapCoord( selected[ 0 ] );
                            byte sy = mapCoord( selected[ 1 ] );
                            byte piece = engine.board[ sx ][ sy ];
                            if ( jumpChain == null ) {
                                Move move = new Move();
                                move.set( piece, sx, sy, x, y );

                                // A simple Move is tried first. A jump is tried only if the simple
                                // move is rejected.
                                if ( engine.isLegalMove( (byte) 0, move ) ) {
                                    // Valid simple move, make the move
                                    engine.makeMove( (byte) 0, move );
                                    engine.endTurn( (byte) 0 );
                                    selected[ 0 ] = -1;
                                    selected[ 1 ] = -1;
                                    jumpChain = null;
                                    moveInProgress = false;
                                    super.manager.showMenu( idleCommands ); // change menus
                                    redrawPending = true;
                                    statusDirty = true;

                                    engine.put( move );
                                    playSound( 1, 1 );
                                } else {

                                    // Not a simple move, might be a jump over the middle square
                                    byte mx = (byte) ( ( sx + x ) / 2 );
                                    byte my = (byte) ( ( sy + y ) / 2 );
                                    byte jumpPiece = engine.board[ mx ][ my ];

                                    JumpMove jumpMove = new JumpMove();
                                    jumpMove.set( piece, sx, sy, x, y, jumpPiece );

                                    if ( engine.isLegalMove( (byte) 0, jumpMove ) ) {
                                        // Move is valid, make the jump
                                        engine.makeMove( (byte) 0, jumpMove );

                                        // If can make another jump from the destination
                                        // show the option to continue the jump sequence
                                        if ( engine.canJump( (byte) 0, x, y ) ) {
                                            jumpChain = new ItemList();
                                            jumpChain.kind = jumpMove.piece;
                                            jumpChain.items.addElement( jumpMove );

                                            selected[ 0 ] = cursor[ 0 ];
                                            selected[ 1 ] = cursor[ 1 ];
                                            super.manager.showMenu( jumpCommands ); // change menus
                                            redrawPending = true;
                                        } else {
                                            // If no more jumps can be made, end current turn
                                            engine.setPiece( (byte) 0, jumpMove.toRow, jumpMove.toCol );
                                            engine.endTurn( (byte) 0 );
                                            selected[ 0 ] = -1;
                                            selected[ 1 ] = -1;
                                            jumpChain = null;
                                            moveInProgress = false;
                                            super.manager.showMenu( idleCommands ); // change menus
                                            redrawPending = true;
                                            statusDirty = true;

                                            engine.put( jumpMove );
                                        }
                                        // The jump sound plays for every legal jump, whether or
                                        // not the chain continues.
                                        playSound( 2, 1 );
                                    }
                                }
                            } else {
                                // Currently in jump sequence, jump over the middle square
                                byte mx = (byte) ( ( sx + x ) / 2 );
                                byte my = (byte) ( ( sy + y ) / 2 );
                                byte jumpPiece = engine.board[ mx ][ my ];

                                JumpMove jumpMove = new JumpMove();
                                jumpMove.set( piece, sx, sy, x, y, jumpPiece );

                                if ( engine.isLegalMove( (byte) 0, jumpMove ) ) {
                                    // Move is valid, make the jump
                                    engine.makeMove( (byte) 0, jumpMove );

                                    // If can make another jump from the destination
                                    // show the option to continue the jump sequence
                                    if ( engine.canJump( (byte) 0, x, y ) ) {
                                        jumpChain.items.addElement( jumpMove );
                                        selected[ 0 ] = cursor[ 0 ];
                                        selected[ 1 ] = cursor[ 1 ];
                                        redrawPending = true;
                                    } else {
                                        // If no more jumps can be made, end current turn
                                        engine.setPiece( (byte) 0, jumpMove.toRow, jumpMove.toCol );
                                        // The last jump is added to the chain before the whole
                                        // chain goes to the history. The chain therefore holds
                                        // every jump of the turn in order.
                                        jumpChain.items.addElement( jumpMove );
                                        engine.endTurn( (byte) 0 );
                                        selected[ 0 ] = -1;
                                        selected[ 1 ] = -1;
                                        moveInProgress = false;
                                        super.manager.showMenu( idleCommands );
                                        redrawPending = true;
                                        statusDirty = true;

                                        engine.put( jumpChain );
                                        jumpChain = null;
                                    }
                                    playSound( 2, 1 );
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        // Any key press shows the cursor at once and restarts the 500 ms blink timer.
        cursorVisible = true;
        blinkTime = System.currentTimeMillis();
    }

    /**
     * Updates the animation state and repaints the screen.
     */
    public void update() throws SolverException {
        if ( super.state != BaseGameCanvas.STATE_RUNNING )
            return; // invalid state

        if ( !splashShowing ) {
            // The board buffer is rebuilt only when redrawPending is set. Each frame otherwise
            // just copies the cached buffer.
            if ( redrawPending ) {
                drawBoard();
                redrawPending = false;
            }
            if ( System.currentTimeMillis() - blinkTime >= 500 ) {
                cursorVisible = !cursorVisible; // alternate cursor visibility
                blinkTime = System.currentTimeMillis();
            }

            // The selection border moves to its next phase every 300 ms, but only while a piece is
            // selected.
            if ( ( selected[ 0 ] != -1 ) && ( System.currentTimeMillis() - animTime >= 300 ) ) {
                selectionFrame = (byte) ( ( selectionFrame + 1 ) % 4 ); // next frame
                animTime = System.currentTimeMillis();
            }
            // The hourglass advances one frame per update while the game is live and the side to
            // move is not human, which means the computer is thinking.
            if ( !super.manager.gameState.isHumanTurn() && !super.manager.gameState.isGameOver( (byte) 0 ) ) {
                hourglassFrame = (byte) ( ( hourglassFrame + 1 ) % 4 ); // next frame
            }

        }

        repaint();
        serviceRepaints();
    }

    /**
     * Draw current game frame onto graphics context.
     * @param g Graphics context to draw on.
     */
    public void drawFrame( Graphics g ) {
        try {
            if ( splashShowing ) {
                // Draw splash if splash if showing
                g.setColor( 0xFF000000 );
                g.fillRect( 0, 0, super.screenWidth, super.screenHeight );
                g.drawImage( controlImage, super.screenWidth / 2, super.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER );
                return;
            }

            // Draw score panel
            if ( statusDirty ) {
                drawPanel( g );
                statusDirty = false;
            }

            g.setClip( 0, 0, super.screenWidth, super.screenHeight );
            g.setColor( 0xFF766454 );
            g.fillRect( 0, 0, super.screenWidth, 114 );
            // Draw the board from the buffer
            g.drawImage( boardBuffer, 7, 0, Graphics.TOP | Graphics.LEFT );
            // Draw cursor to current position
            int cx = 12 + cursor[ 0 ] * 13;
            int cy = 5 + cursor[ 1 ] * 13;
            if ( cursorVisible ) {
                g.setColor( 0xFF000000 );
                g.drawRect( cx, cy, 13 - 1, 13 - 1 );
            }
            g.drawImage( handImage, cx + 1, cy + 4 + 1, Graphics.TOP | Graphics.LEFT );
            if ( selected[ 0 ] != -1 ) {
                int sx = 12 + selected[ 0 ] * 13;
                int sy = 5 + selected[ 1 ] * 13;
                // The top and left edges use frame f, and the bottom and right edges use the
                // opposite phase. This makes the dashes appear to run around the square.
                g.drawImage( borderImages[ selectionFrame ], sx, sy, Graphics.TOP | Graphics.LEFT );
                g.drawImage( borderImages[ 3 - ( selectionFrame ) ], sx, sy + 13 - 1, Graphics.TOP | Graphics.LEFT );
                g.drawImage( borderImages[ 4 + ( selectionFrame ) ], sx, sy + 1, Graphics.TOP | Graphics.LEFT );
                g.drawImage( borderImages[ 4 + ( 5 - ( selectionFrame ) ) % 4 ], sx + 13 - 1, sy + 1, Graphics.TOP | Graphics.LEFT );
            }
            g.setClip( 0, 0, super.screenWidth, super.screenHeight );
            if ( !super.manager.gameState.isHumanTurn() && !super.manager.gameState.isGameOver( (byte) 0 ) ) {
                // The clip limits drawing to a 9x9 window at (110,118). The panel is redrawn there
                // to clear the last frame, and the hourglass strip is then shifted 9 pixels per
                // frame so only one cell shows.
                g.setClip( 110, 118, 9, 9 );
                g.drawImage( panelImage, 0, 114, Graphics.TOP | Graphics.LEFT );
                g.drawImage( hourglassImage, 110 - 9 * hourglassFrame, 118, Graphics.TOP | Graphics.LEFT );
                g.setClip( 0, 0, super.screenWidth, super.screenHeight );
            }
        } catch ( Exception e ) {
            // Ignore drawing exceptions
        }
    }

    /**
     * Handle a menu action.
     * @param c The command that generated the action.
     * @param s The screen on which the action occurred.
     */
    public void handleCommand( Command c, Displayable s ) {
        CheckersEngine engine = (CheckersEngine) super.manager.gameState;
        if ( c == List.SELECT_COMMAND && s == super.manager.menu ) {
            String option = super.manager.menu.getString( super.manager.menu.getSelectedIndex() );
            if ( option.equals( "Cancel" ) ) {
                // Cancel does something only while a move is in progress. The menu is then
                // dismissed and this canvas is shown again.
                if ( moveInProgress ) {
                    if ( jumpChain == null ) {
                        // Restore changes to the cursor and menu
                        cursor[ 0 ] = selected[ 0 ];
                        cursor[ 1 ] = selected[ 1 ];
                        selected[ 0 ] = -1;
                        selected[ 1 ] = -1;
                        super.manager.showMenu( idleCommands );
                    } else {
                        // Undo jumps if we are in the middle of a jump sequence
                        try {
                            // The first jump in the chain holds the square where the turn started,
                            // and the cursor goes back there. The engine then undoes the whole
                            // chain.
                            JumpMove move = (JumpMove) jumpChain.items.elementAt( 0 );
                            cursor[ 0 ] = move.fromRow;
                            cursor[ 1 ] = move.fromCol;
                            engine.undoMove( (byte) 0, jumpChain );
                            // Event 4 is not handled in onEvent, so this call has no effect on
                            // this screen.
                            onEvent( (byte) 4, jumpChain );
                            jumpChain = null;
                            selected[ 0 ] = -1;
                            selected[ 1 ] = -1;
                            super.manager.showMenu( idleCommands );
                            redrawPending = true;
                        } catch ( SolverException e ) {
                            e.printStackTrace();
                        }

                    }

                    moveInProgress = false;
                }
                super.manager.display.setCurrent( this );
            }
            else if ( option.equals( "End Move" ) ) {
                // Ends the move currently being performed
                if ( jumpChain != null ) {
                    // Set new position of piece permanently
                    engine.setPiece( (byte) 0, selected[ 0 ], selected[ 1 ] );
                    engine.endTurn( (byte) 0 );
                    selected[ 0 ] = -1;
                    selected[ 1 ] = -1;
                    moveInProgress = false;
                    super.manager.showMenu( idleCommands ); // change menus

                    super.manager.gameState.put( jumpChain );
                    jumpChain = null;
                    redrawPending = true;
                    statusDirty = true;
                }
                super.manager.display.setCurrent( this );
            }
        }
    }

    /**
     * Take a given board coordinate, and return a new coordinate that represents
     * that same square on the current board orientation. For example, the square
     * (0, 0) is the top left corner on a regular array, but in a flipped board,
     * it becomes the (7, 7) square in the bottom right corner.
     * @param coord The current coordinate on a regular board.
     * @return The coordinate on a board with the given orientation.
     */
    private byte mapCoord( byte coord ) {
        // This is the same half-turn rotation drawBoard uses, so each screen square maps to the
        // board index drawn under it. For example, 2 maps to 5 when flipped.
        if ( flipped == 0 ) {
            return coord;
        }
        return (byte) ( 7 - coord );
    }

    /**
     * Handle an event from the game manager.
     * @param event The type of event.
     * @param state Additional information about the event.
     */
    public void onEvent( byte event, Object state ) {
        switch ( event ) {
            // Event 2 signals a change of game state. The panel is repainted, and a win sound
            // plays for results 2 and 3. A draw, result 4, plays no sound.
            case 2:
                statusDirty = true;
                CheckersEngine engine = (CheckersEngine) super.manager.gameState;
                switch ( engine.mode ) {
                    case 2:
                        playSound( 3, 1 ); // White won
                        break;
                    case 3:
                        playSound( 4, 1 ); // Black won
                        break;
                }
                blinkTime = System.currentTimeMillis();
                break;
            // Event 3 replays a move that has already been applied: it is undone and sent again
            // one second later, so the cursor can be seen sliding from start to end. The sleep
            // blocks the calling thread for a second at each step.
            case 3:
                // Take the move back, then replay it while moving the cursor
                try {
                    CheckersEngine engine1 = (CheckersEngine) super.manager.gameState;
                    engine1.undoMove( (byte) 0, state );
                    if ( state instanceof Move ) {
                        // Slide cursor from, to of move
                        Move move = (Move) state;
                        cursor[ 0 ] = move.fromRow;
                        cursor[ 1 ] = move.fromCol;
                        cursorVisible = true;
                        blinkTime = System.currentTimeMillis();
                        Thread.sleep( 1000 );
                        engine1.makeMove( (byte) 0, state );
                        redrawPending = true;
                        cursor[ 0 ] = move.toRow;
                        cursor[ 1 ] = move.toCol;
                        playSound( 1, 1 );
                    } else if ( state instanceof JumpMove ) {
                        // Slide cursor from, to of jump move
                        JumpMove jumpMove = (JumpMove) state;
                        cursor[ 0 ] = jumpMove.fromRow;
                        cursor[ 1 ] = jumpMove.fromCol;
                        cursorVisible = true;
                        blinkTime = System.currentTimeMillis();
                        Thread.sleep( 1000 );
                        engine1.makeMove( (byte) 0, state );
                        redrawPending = true;
                        cursor[ 0 ] = jumpMove.toRow;
                        cursor[ 1 ] = jumpMove.toCol;
                        playSound( 2, 1 );
                    } else if ( state instanceof ItemList ) {
                        // Slide cursor through the jump chain
                        ItemList chain = (ItemList) state;
                        JumpMove move = null;
                        // Each step of the chain gets its own one-second pause and sound. After
                        // the loop, the cursor rests on the last jump's landing square.
                        for ( int i = 0; i < chain.items.size(); i++ ) {
                            move = (JumpMove) chain.items.elementAt( i );
                            cursor[ 0 ] = move.fromRow;
                            cursor[ 1 ] = move.fromCol;
                            cursorVisible = true;
                            blinkTime = System.currentTimeMillis();
                            Thread.sleep( 1000 );
                            engine1.makeMove( (byte) 0, move );
                            redrawPending = true;
                            playSound( 2, 1 );
                        }
                        cursor[ 0 ] = move.toRow;
                        cursor[ 1 ] = move.toCol;
                    }

                    cursorVisible = true;
                    blinkTime = System.currentTimeMillis();
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                break;
        }
    }
    
    public void loadSounds() {
        try {           
            sounds = new Sound[ 5 ];
            // Sound index 0 is background music, 1 a simple move, 2 a jump, 3 a white win and 4 a
            // black win. If any of them fails to build, the exception is swallowed and later
            // entries stay null.
            sounds[ 0 ] = new Sound( hexToBytes( "024A3A758DA1958DAD95C9CD7DD1D5B994040089166A06E0720A22C27022C49A81B81C8288B09C08B126A05A04604E05605A06206A06205A06204606A06E0A23027023049A81B8288B09C08B126A06E0720A22C27022C2302702902B02AC2AC27049C8188288C09C126E06986E061800" ), Sound.FORMAT_TONE );
            sounds[ 0 ].setGain( 25 );
            sounds[ 1 ] = new Sound( hexToBytes( "024A3A758DA1958DAD95C9CD7DD1D5B99404000516460000" ), Sound.FORMAT_TONE );
            sounds[ 2 ] = new Sound( hexToBytes( "024A3A59B58DD1BDB994040009204605205E0000" ), Sound.FORMAT_TONE );
            sounds[ 2 ].setGain( 75 );
            sounds[ 3 ] = new Sound( hexToBytes( "024A3A59B58DD1BDB99404002F2A492418498498598418498418598418658418718418658418718418A22C20C24900" ), Sound.FORMAT_TONE );
            sounds[ 3 ].setGain( 75 );
            sounds[ 4 ] = new Sound( hexToBytes( "024A3A59B58DD1BDB9940400191C61A61862061A6D86A06986206185E061A000" ), Sound.FORMAT_TONE );
            sounds[ 4 ].setGain( 75 );
        } catch ( Exception e ) { }
    }    
    
    /**
     * Plays a sound.
     */
    public void playSound( int index, int count ) {
        try {
            // Music starts only if it is not already playing, so repeated calls do not restart it.
            // All other sounds depend only on soundOn.
            if ( index == 0 ) { // if background music
                if ( ( super.manager.musicOn ) && ( sounds[ 0 ].getState() == Sound.SOUND_STOPPED ) ) {
                    sounds[ 0 ].play( count ); // play music
                }
            } else if ( super.manager.soundOn ) {
                sounds[ index ].play( count ); // play sound
            }
        } catch ( Exception e ) { }
    }

    /**
     * Stops a sound.
     */
    public void stopSound( int index ) {                
        // This fails if sounds has not been loaded or if the entry at that index is null.
        sounds[ index ].stop();
    }    
	
}
