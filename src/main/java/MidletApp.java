/*
 * Entry point that creates the game canvas on the first start. It exposes the Display and a static
 * exit, so other code can switch screens or end the MIDlet without holding the instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the BlockSoulGame canvas, which runs the whole game.
 */
public final class MidletApp extends MIDlet
{

    public MidletApp()
    {
        // exit relies on this field, which stays null until the platform constructs the MIDlet.
        instance = this;
    }

    protected void startApp()
    {
        display = Display.getDisplay(this);
        // startApp runs again after a pause, so the canvas is made only once.
        if(game == null)
        {
            game = new BlockSoulGame();
            display.setCurrent(game);
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    public static void exit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static Display display;
    private static MidletApp instance;
    private BlockSoulGame game;
}
