/*
 * Shared screen for a game on a full-screen canvas. It tracks which phase is showing (loading,
 * logo, splash, message, demo notice or running), loads or drops the images each phase needs, and
 * paints the non-running phases itself. Key presses go first to a pending manager transition;
 * otherwise numeric keys become game actions passed to the subclass's handleAction. setup must run
 * before painting or key handling, since it binds the manager used by keyPressed and caches the
 * screen size every layout uses. Subclasses supply game logic, image and sound loading, and the
 * per-tick update.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseGameCanvas extends FullCanvas {
    
    public static final byte STATE_RESOURCES_LOADING = 1;
    public static final byte STATE_MESSAGE           = 2;
    public static final byte STATE_RUNNING           = 3;
    public static final byte STATE_LOGO              = 4;
    public static final byte STATE_SPLASH            = 5;
    public static final byte STATE_DEMO              = 7;
    
	/**
	 * Current phase, one of the STATE_ constants; paint and subclasses branch on it, and setState
	 * changes it after loading the images the phase needs.
	 */
	public byte state;

    public Image introImage;
    public Image logoImage;
    public Image splashImage;

    public String message;

    public boolean loaded = false;

    /**
     * Cached by setup and zero until then, so any layout drawn before setup collapses to the
     * top-left corner.
     */
    public short screenHeight;
    public short screenWidth;

    public AppInfo midlet;
    public MenuController manager;

    /**
     * Prepare the game screen.
     * @param midlet The parent MIDlet controlling this game.
     * @param manager The game manager that manages this game.
     */
    public void setup( AppInfo midlet, MenuController manager ) throws SolverException {
        this.midlet = midlet;
        this.manager = manager;
        screenHeight = (short)super.getHeight();
        screenWidth = (short)super.getWidth();
    }

    public void setState( byte state ) {
        // Only RUNNING, LOGO and SPLASH touch images; other states are stored as they are. Nulling
        // the images the new phase doesn't draw lets the garbage collector reclaim them.
        try {
            switch( state ) {
                case BaseGameCanvas.STATE_RUNNING:
                    splashImage = null;
                    logoImage = null;
                    break;
                case BaseGameCanvas.STATE_LOGO:
                    logoImage = Image.createImage( "/ms_logo.png" );
                    splashImage = null;
                    break;
                case BaseGameCanvas.STATE_SPLASH:
                    splashImage = Image.createImage( "/splash.png" );
                    logoImage = null;
                    break;
            }
            // Reached only after any image load succeeds, so an IOException keeps the previous
            // state and is swallowed silently.
            this.state = state;
        } catch ( IOException e ) {
        }
    }

    /**
     * Paint the current state onto the canvas.
     * @param g The graphics object to be used for double buffering.
     */
    public void paint( Graphics g ) {
        Font boldFont, smallFont;
        switch ( state ) {
            case BaseGameCanvas.STATE_DEMO:
                smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
                g.setFont( smallFont );
                g.setColor( 0xFFFFFF );
                g.fillRect( 0, 0, screenWidth, screenHeight );
                g.setColor( 0 );
                // Three text lines are centred as a block, e.g. screen height 128 and font height
                // 13 give hh 39 and a first line at y 44.
                int hh = 3 * smallFont.getHeight();
                int offset2 = ( screenHeight - hh ) / 2;
                g.drawString( "- Demo Version -", screenWidth / 2, offset2, Graphics.HCENTER | Graphics.TOP );
                g.drawString( "For full version see", screenWidth / 2, offset2 + smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP );
                g.drawString( "brightgames.example", screenWidth / 2, offset2 + 2 * smallFont.getHeight(), Graphics.HCENTER | Graphics.TOP );
                break;

            case BaseGameCanvas.STATE_RESOURCES_LOADING:
                g.setColor( 0xFFFFFF );
                g.fillRect( 0, 0, screenWidth, screenHeight );
                // With no intro image the loading screen is plain white.
                if ( introImage != null )
                    g.drawImage( introImage, 0, 0, Graphics.TOP | Graphics.LEFT );
                break;

            case BaseGameCanvas.STATE_LOGO:
                boldFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
                smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );

                g.setFont( boldFont );
                g.setColor( 0xFFFFFF );
                g.fillRect( 0, 0, screenWidth, screenHeight );
                g.setColor( 0 );
                // Centres the logo, bold name and small line as one stack. logoImage must already
                // be loaded by setState(STATE_LOGO), or this dereferences null.
                int offset = ( screenHeight / 2 ) - ( logoImage.getHeight() + boldFont.getHeight() + smallFont.getHeight() ) / 2;
                g.drawImage( logoImage, screenWidth / 2, offset, Graphics.HCENTER | Graphics.TOP );
                offset += logoImage.getHeight();
                g.drawString( "brightgames", screenWidth / 2, offset, Graphics.HCENTER | Graphics.TOP );
                offset += boldFont.getHeight();
                g.setFont( smallFont );
                g.drawString( "presents", screenWidth / 2, offset, Graphics.HCENTER | Graphics.TOP );
                break;

            case BaseGameCanvas.STATE_MESSAGE:
                g.setColor( 0xFFFFFF );
                g.fillRect( 0, 0, screenWidth, screenHeight );
                g.setColor( 0 );
                if ( message != null ) {
                    // Uses whatever font g currently carries, so the centring follows that font's
                    // height.
                    Font small = g.getFont();
                    g.drawString( message, screenWidth / 2, ( screenHeight - small.getHeight() ) / 2, Graphics.HCENTER | Graphics.TOP );
                }
                break;

            case BaseGameCanvas.STATE_SPLASH:
                // No background fill, so any area the splash image does not cover keeps earlier
                // pixels.
                g.drawImage( splashImage, 0, 0, Graphics.TOP | Graphics.LEFT );
                break;

            default:
                break;
        }
    }

    /**
     * Handles key presses
     * @param keyCode The key code.
     */
    public void keyPressed( int keyCode ) {
        // Stays -1 for the menu keys and is still passed to handleAction, so subclasses see -1 as
        // an ordinary code.
        int action = -1;
        // A pending transition takes the key: restore() runs and nothing else happens.
        if ( manager.transition != null ) {
            manager.transition.restore();
            return;
        }
        switch ( keyCode ) {
            case Canvas.KEY_NUM1:
            case -6:
                // The menu opens only while menuShown is set; otherwise the key just produces
                // action -1.
                if ( manager.menuShown )
                    manager.display.setCurrent( manager.menu );
                break;
            case Canvas.KEY_NUM2:
                action = Canvas.UP;
                break;
            case Canvas.KEY_NUM4:
                action = Canvas.LEFT;
                break;
            case Canvas.KEY_NUM5:
                action = Canvas.FIRE;
                break;
            case Canvas.KEY_NUM6:
                action = Canvas.RIGHT;
                break;
            case Canvas.KEY_NUM8:
                action = Canvas.DOWN;
                break;

            case Canvas.KEY_NUM3:
            case -7:
                if ( manager.menuShown )
                    manager.display.setCurrent( manager.menu );
                break;
            default:
                // Other keys fall back to the platform's game-action mapping, such as a device's
                // arrow keys.
                action = super.getGameAction( keyCode );
                break;
        }
        handleAction( action );
    }

    /**
     * Handle a keypad action.
     * @param code The code representing the pressed action.
     */
    public abstract void handleAction( int code );

    /**
     * Handle a menu action.
     * @param c The command that generated the action.
     * @param s The screen on which the action occurred.
     */
    public abstract void handleCommand( Command c, Displayable s );

    /**
     * Initiate a new game.
     */
    public abstract void resetGame();

    /**
     * Resume a suspended game.
     */
    public abstract void onResume();

    /**
     * Load the images for the game.
     */
    public abstract void loadImages() throws SolverException;

    /**
     * This method is called by the game loop. Update your game here.
     */
    public abstract void update() throws SolverException;

    /**
     * Handle an event from the game manager.
     * @param event The type of event.
     * @param state Additional information about the event.
     */
    public abstract void onEvent( byte event, Object state );


    public abstract void loadSounds();
    
    public abstract void playSound( int index, int count );
    
    public abstract void stopSound( int index );      
    
    /**
     * Utility function to convert hex string to bytes array
     * String "FFBB11" to byte[]{0xFF,0xBB,0x11}
     * @param hex The uppercase hex string to be converted to bytes array
     * @return Converted bytes array
     */    
    public byte[] hexToBytes( String hex ) {        
        // Two hex characters make one byte, so the length must be even; an odd length makes
        // charAt(i + 1) throw on the last pass.
        byte[] bytes = new byte[ hex.length()/2 ];
        int buffer;
        for ( int i = 0; i < hex.length(); i += 2 ) {
            // The low nibble comes from the second character. Digits map to 0-9 and uppercase A-F
            // to 10-15, e.g. "3C" gives 12 + 16 * 3 = 60.
            char char1 = hex.charAt( i+1);
            if ( char1 >= '0' && char1 <= '9' )
                buffer = ( char1 - '0' );
            else
                buffer = ( char1 - 'A' + 10 );
            char char0 = hex.charAt( i );
            if ( char0 >= '0' && char0 <= '9' ) {
                buffer = buffer + 16 * ( char0 - '0' );
            } else {
                buffer = buffer + 16 * ( char0 - 'A' + 10 );
            }
            // Values above 127 wrap in the cast, e.g. "FF" builds 255 and stores -1.
            bytes[ i/2 ] = (byte)buffer;                                
        }
        return bytes;
	}

}
