/*
 * Creates and realizes a Player from a bundled resource once, so later starts need less
 * preparation. Callers can then start it looping or once, stop it, close it or set its volume. If
 * creation threw, every later call does nothing.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One MMAPI player over a resource. Failures are swallowed, so a phone without sound still plays
 * the game.
 */
public final class MusicPlayer
{

    public MusicPlayer(String path, String type)
    {
        try
        {
            InputStream inputstream = getClass().getResourceAsStream(path);
            player = Manager.createPlayer(inputstream, type);
            player.realize();
        }
        catch(Exception exception) { }
    }

    public void play(boolean loop)
    {
        try
        {
            // A loop count of -1 repeats until stop.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        }
        catch(Exception exception) { }
    }

    public void stop()
    {
        try
        {
            player.stop();
        }
        catch(Exception exception) { }
    }

    public void close()
    {
        try
        {
            player.close();
        }
        catch(Exception exception) { }
    }

    public void setVolume(int level)
    {
        // getControl returns null when the player has no volume control, and the exception that
        // follows is caught here.
        try
        {
            ((VolumeControl)player.getControl("VolumeControl")).setLevel(level);
        }
        catch(Exception exception) { }
    }

    /**
     * Package-private so that tests can read the player's state.
     */
    Player player;
}
