/*
 * Runs the menus, settings and screen flow around the game canvas. After construction, init must
 * be called once: it loads saved settings from the "settings" record store, builds the About,
 * Help, difficulty and sound forms, and starts a timer task built around this controller. tick
 * shows the logo, then the splash with the menu after 1500 ms, and afterwards updates the canvas
 * while a game runs. commandAction turns menu picks and form commands into new games, saved
 * setting changes or exit. The GameListener methods let the game side switch the canvas state.
 */
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MenuController implements GameListener, CommandListener {
    /**
     * ms is the timer period and also the step by which elapsed grows, so tick's 1500 check counts
     * in these units.
     */
    public void init(MIDlet m, GameChannel g, Solver game, BaseGameCanvas canvas, int ms) {
        this.midlet = m;
        this.gameState = g;
        this.game = game;
        this.canvas = canvas;
        tickMillis = ms;
        display = Display.getDisplay(m);
        timer = new Timer();
        pollTask = new RefreshTask(this);
        // record 1 holds the option flags (music, sound, option4), record 2 the difficulty level
        try {
            RecordStore r = RecordStore.openRecordStore("settings", true);
            // Any store without exactly two records is discarded and rebuilt with defaults: flags
            // 7 (music, sound and option4 all on) and level 1, which selects "Medium". In that
            // case the in-memory flags keep their constructor value of true and the channel's
            // level is not set.
            if (r.getNumRecords() != 2) {
                r.closeRecordStore();
                RecordStore.deleteRecordStore("settings");
                r = RecordStore.openRecordStore("settings", true);
                byte b[] = new byte[1];
                b[0] = 7;
                r.addRecord(b, 0, 1);
                b[0] = 1;
                r.addRecord(b, 0, 1);
            } else {
                byte b[] = r.getRecord(1);
                // Each flag is one bit: for example, a stored 5 gives musicOn true, soundOn false
                // and option4 true.
                musicOn = (b[0] & 1) == 1;
                soundOn = (b[0] & 2) == 2;
                option4 = (b[0] & 4) == 4;
                b = r.getRecord(2);
                // The level byte goes straight to the channel; difficultyChoice later uses
                // getLevel as an index, so the level must stay in 0..2.
                g.setLevel(b[0]);
            }
            r.closeRecordStore();
        } catch (Exception e) {
            // A store failure leaves the flags at their constructor defaults and the level as the
            // channel already had it.
            e.printStackTrace();
        }
        // The MIDlet must implement AppInfo, or these casts throw ClassCastException.
        String appName = ((AppInfo) m).getAppName();
        String version = ((AppInfo) m).getVersion();
        aboutForm = new Form("About");
        aboutForm.append((new StringBuffer()).append(appName).append("\n").append(version).append("\n").append(appName).
                append(" is a product of Example Games Company. For more information, questions or feedback please email support@examplegames.example.\n").
                append("Copyright Example Games Company 2002. All Rights Reserved.\n").
                toString());
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);
        helpForm = new Form("Help");
        helpForm.append(((AppInfo) m).getDescription());
        helpForm.addCommand(backCommand);
        helpForm.setCommandListener(this);
        difficultyForm = new Form("Settings");
        String strChoice[] = {"Easy", "Medium", "Hard"};
        difficultyChoice = new ChoiceGroup("", Choice.EXCLUSIVE, strChoice, null);
        difficultyChoice.setSelectedIndex(g.getLevel(), true);
        difficultyForm.append(difficultyChoice);
        difficultyForm.addCommand(okCommand);
        difficultyForm.setCommandListener(this);
        soundForm = new Form("Settings");
        String strChoice2[] = {"Music", "Sound"};
        soundChoice = new ChoiceGroup("", Choice.MULTIPLE, strChoice2, null);
        // Index 0 mirrors musicOn and index 1 mirrors soundOn; option4 has no control here and is
        // only carried through when flags are saved.
        soundChoice.setSelectedIndex(0, musicOn);
        soundChoice.setSelectedIndex(1, soundOn);
        soundForm.append(soundChoice);
        soundForm.addCommand(soundOkCommand);
        soundForm.setCommandListener(this);
        canvas.loadSounds();
        // The timer is started last, so the first run, with no delay, finds the forms built and
        // the sounds loaded.
        timer.schedule(pollTask, 0L, tickMillis);
    }

    /**
     * Builds a fresh implicit List from the given labels but does not display it.
     */
    public void showMenu(String x[]) {
        menu = new List("Menu", Choice.IMPLICIT, x, null);
        menu.addCommand(backCommand);
        menu.setCommandListener(this);
        menuShown = true;
    }

	public void startGame(Thread thr, byte stage) throws SolverException {
        // Stage 1 starts the channel and records the game thread, stage 2 resets the canvas, and
        // any other stage does nothing.
        if (stage == 1) {
            gameState.start(false);
            gameThread = thr;
            waiting = false;
        } else if (stage == 2) {
            canvas.resetGame();
        }
    }

    public void resumeGame() {
        canvas.onResume();
    }

    public void showMessage(String str, byte seconds) {
        canvas.message = str;
        // transition is configured with the displayable and canvas state from before the switch to
        // message state; a negative seconds value schedules nothing.
        transition = new RestoreTask();
        transition.configure(this, canvas, display.getCurrent(), canvas.state);
        canvas.state = BaseGameCanvas.STATE_MESSAGE;
        display.setCurrent(canvas);
        canvas.repaint();
        if (seconds >= 0) {
            // For example 3 gives a delay of 3000 ms.
            timer.schedule(transition, seconds * 1000);
        }
    }

    public void showCanvas() {
        canvas.setState(BaseGameCanvas.STATE_RUNNING);
        display.setCurrent(canvas);
		canvas.repaint();
	}

	public void sendEvent(byte event, Object data) {
		canvas.onEvent(event, data);
	}

    public void navigate(byte screen) {
        // Screen 1 shows the logo; screen 2 shows the splash, rebuilds the menu and starts sound
        // 0; any other value only repaints and shows the canvas.
        if (screen == 1) {
            canvas.setState(BaseGameCanvas.STATE_LOGO);
        } else if (screen == 2) {
            canvas.setState(BaseGameCanvas.STATE_SPLASH);
            showMenu(menuItems);
            canvas.playSound(0, 0);
        }
        canvas.repaint();
        display.setCurrent(canvas);
    }

    public void commandAction(Command c, Displayable d) {
        try {
            // While a game runs, the canvas sees every command first, and the checks below still
            // run afterwards.
            if (canvas.state == BaseGameCanvas.STATE_RUNNING) {
                canvas.handleCommand(c, d);
            }
            // okCommand and soundOkCommand share the same label and type, so they are told apart
            // by object identity.
            if (c == backCommand) {
                display.setCurrent(canvas);
            } else if (c == okCommand) {
                // The level is written to record 2 only when it changed; a failed write is
                // ignored, so the change then lasts only for this session.
                if (difficultyChoice.getSelectedIndex() != gameState.getLevel()) {
                    gameState.setLevel(difficultyChoice.getSelectedIndex());
                    try {
                        RecordStore r = RecordStore.openRecordStore("settings", true);
                        r.setRecord(2, new byte[]{(byte) gameState.getLevel()}, 0, 1);
                        r.closeRecordStore();
                    } catch (Exception e) {
                    }
                }
                display.setCurrent(menu);
            } else if (c == soundOkCommand) {
                // Flags are rewritten only on a change. The stored byte is rebuilt from all three
                // bits, so option4 keeps its value: music off, sound on and option4 on gives 2 | 4
                // = 6.
                if (soundChoice.isSelected(0) != musicOn || soundChoice.isSelected(1) != soundOn) {
                    musicOn = soundChoice.isSelected(0);
                    soundOn = soundChoice.isSelected(1);
                    try {
                        byte data[] = new byte[1];
                        RecordStore r = RecordStore.openRecordStore("settings", true);
                        data[0] = 0;
                        if (musicOn) {
                            data[0] |= 1;
                        }
                        if (soundOn) {
                            data[0] |= 2;
                        }
                        if (option4) {
                            data[0] |= 4;
                        }
                        r.setRecord(1, data, 0, 1);
                        r.closeRecordStore();
                    } catch (Exception ee) {
                    }
                    // Music follows the new setting at once, stopping or restarting sound 0.
                    if (!musicOn) {
                        canvas.stopSound(0);
                    } else {
                        canvas.playSound(0, 0);
                    }
                }
                display.setCurrent(menu);
            } else if (c == List.SELECT_COMMAND) {
                if (d == menu) {
                    String item = menu.getString(menu.getSelectedIndex());
                    if (item.equals("Start 1P Game")) {
                        // newGame receives 2 for one player, 3 for two players and 1 for the demo.
                        game.newGame((byte) 2);
                    } else if (item.equals("Start 2P Game")) {
                        game.newGame((byte) 3);
                    } else if (item.equals("Difficulty")) {
                        display.setCurrent(difficultyForm);
                    } else if (item.equals("Settings")) {
                        display.setCurrent(soundForm);
                    } else if (item.equals("Demo")) {
                        game.newGame((byte) 1);
                    } else if (item.equals("About")) {
                        display.setCurrent(aboutForm);
                    } else if (item.equals("Help")) {
                        display.setCurrent(helpForm);
                    } else if (item.equals("Quit")) {
                        // From the splash screen, Quit leaves the application.
                        if (canvas.state == BaseGameCanvas.STATE_SPLASH) {
                            ((AppInfo) midlet).exit();
                        } else {
                            // Otherwise the running game is abandoned: setting closed and waking
                            // every thread waiting on the channel lets awaitReady and take return,
                            // and then the splash and menu come back.
                            gameState.closed = true;
                            synchronized (gameState) {
                                gameState.notifyAll();
                            }
                            navigate((byte) 2);
                        }
                    }
                }
            }
        } catch (Exception e1) {
            // Any exception here is shown in an alert that stays until dismissed, after which the
            // canvas is shown.
            Alert alert = new Alert("Exception occured", e1.toString(), null, AlertType.ERROR);
            alert.setTimeout(Alert.FOREVER);
            Display.getDisplay(midlet).setCurrent(alert, canvas);
        }
    }

    public void tick() {
        try {
            // elapsed grows by tickMillis per call and is compared exactly. With a 50 ms tick, the
            // first call shows the logo and loads images, and the thirty-first call, at 1500,
            // shows the splash and menu.
            if (elapsed == 0L) {
                navigate((byte) 1);
                canvas.loadImages();
            } else if (elapsed == 1500L) {
                navigate((byte) 2);
            } else if (canvas.state == BaseGameCanvas.STATE_RUNNING) {
                canvas.update();
            }
            elapsed += tickMillis;
        } catch (Exception e) {
        }
    }

    /**
     * commandAction dispatches on these exact strings, so any label change must be made there too.
     */
    public String menuItems[] = {"Start 1P Game", "Start 2P Game", "Difficulty", "Settings", "Demo", "Help", "About", "Quit"};
    public MIDlet midlet;
    public Display display;
    public Solver game;
    public BaseGameCanvas canvas;
    public Timer timer;
    public RefreshTask pollTask;
    public long elapsed;
    public int tickMillis;
    public List menu;
    public boolean menuShown = false;
    public Form soundForm;
    public Form difficultyForm;
    public Form aboutForm;
    public Form helpForm;
    public ChoiceGroup soundChoice;
    public ChoiceGroup difficultyChoice;
    public boolean musicOn;
    public boolean soundOn;
    public boolean option4;
    public Command backCommand;
    public Command okCommand;
    public Command soundOkCommand;
    public GameChannel gameState;
    public Thread gameThread;
    public boolean waiting;
    public RestoreTask transition;

    /**
     * Settings default to on until init reads the store, and the three commands must exist before
     * init attaches them to the forms.
     */
    public MenuController() {
        elapsed = 0L;
        musicOn = true;
        soundOn = true;
        option4 = true;
        backCommand = new Command("Back", Command.BACK, 1);
        okCommand = new Command("OK", Command.BACK, 1);
        soundOkCommand = new Command("OK", Command.BACK, 1);
    }
}
