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

    public MusicPlayer(String s, String s1)
    {
        try
        {
            InputStream inputstream = getClass().getResourceAsStream(s);
            player = Manager.createPlayer(inputstream, s1);
            player.realize();
        }
        catch(Exception exception) { }
    }

    public void play(boolean flag)
    {
        try
        {
            // A loop count of -1 repeats until stop.
            player.setLoopCount(flag ? -1 : 1);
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

    public void setVolume(int i)
    {
        try
        {
            ((VolumeControl)player.getControl("VolumeControl")).setLevel(i);
        }
        catch(Exception exception) { }
    }

    Player player;
}
