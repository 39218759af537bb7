/*
 * Runs the application. The constructor builds the SoundPlayer and the game canvas, which then
 * share that sound player. startApp creates the Display once, hands it to a ScreenManager,
 * registers six commands and loads assets. commandAction turns each command into changes to the
 * canvas's suspended, state and download flags, plus music calls.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// The MIDlet; routes the menu commands to the game canvas.
public class DredBrick extends MIDlet implements CommandListener {

    private BrickGameCanvas canvas;

    /**
     * All six commands are BACK commands; priorities 1 to 6 set their order in the device menu.
     */
    public Command pauseCommand = new Command("Pause", Command.BACK, 1);
    public Command returnCommand = new Command("Return", Command.BACK, 2);
    public Command mainMenuCommand = new Command("Main-Menu", Command.BACK,3);
    public Command exitCommand = new Command("Exit", Command.BACK, 4);
    public Command newLevelsCommand = new Command("Get New Levels", Command.BACK, 5);
    public Command nudgeCommand = new Command("Nudge Ball", Command.BACK, 6);    
   
    /**
     * Static, so initDisplay runs only on the first startApp.
     */
    public static Display display;
    public SoundPlayer sound;
  
    public DredBrick() {
        sound = new SoundPlayer();
        canvas = new BrickGameCanvas(sound, this);
    }

    public void startApp() {
        if(display==null) initDisplay();
        canvas.addCommand(exitCommand);
        canvas.addCommand(returnCommand);
        canvas.addCommand(mainMenuCommand);
        canvas.addCommand(pauseCommand);
        canvas.addCommand(newLevelsCommand);
        canvas.addCommand(nudgeCommand);
        canvas.setCommandListener(this);
        // Runs on every startApp call, including resumes after pauseApp.
        canvas.loadAssets();
    }
        
    private void initDisplay() {
        display = Display.getDisplay(this);
        new ScreenManager(display, canvas, sound);
    }

    public void pauseApp() {}
       
    /**
     * Drops the canvas's thread reference before notifyDestroyed; the unconditional flag is
     * ignored.
     */
    public void destroyApp(boolean unc) {
        canvas.gameThread = null;
        System.gc();
        notifyDestroyed();
    }

    public void destroy() {
        destroyApp(true);
    }

    /**
     * The canvas is suspended first; only Main-Menu, Return, Get New Levels and Nudge Ball clear
     * that flag again. Labels are compared with ==, which matches because the commands were built
     * from the same interned literals, so a renamed label must change in both places.
     */
    public void commandAction(Command c, Displayable d) {
        canvas.suspended = true;
        if(c.getLabel()=="Exit") {
            sound.stopTrack(1);
            destroyApp(true);
        }
        else
            if(c.getLabel()=="Main-Menu"){
                // State 9 is what Return and Get New Levels test before choosing menu track 0.
                canvas.state=9;
                canvas.needsLayout = true;
                canvas.resetGame();
                sound.stopTrack(1);
                sound.playTrack(0);
                canvas.suspended = false;
            }
            else
                if(c.getLabel()=="Pause") {
                    sound.stopTrack(1);
                    canvas.suspended = true;
                }
                else if(c.getLabel()=="Return") {
                    canvas.suspended = false;
                    // Level music is track 4 plus level/10; for example, level 23 plays track 6,
                    // and levels 0 to 49 map to SoundPlayer's tracks 4 to 8.
                    if(canvas.state==9) sound.playTrack(0);
                    else sound.playTrack(4 + canvas.level/10);
                }
                else if(c.getLabel()=="Get New Levels") {
                    if(canvas.state==9) sound.playTrack(0);
                    else sound.playTrack(4 + canvas.level/10);
                    // A download is only requested from state 9; otherwise this command just
                    // resumes.
                    if(canvas.state==9) canvas.needsDownload = true;
                    canvas.suspended = false;
                }
               else if(c.getLabel()=="Nudge Ball") {
                    canvas.randomizeBallSpeed();
                    canvas.suspended = false;
                }
    }
}
