/*
 * Checks that confirming the title's last entry ends the MIDlet and leaves the background music
 * not playing.
 */
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class ExitTest
{
    @Test
    public void lastTitleEntryStopsTheMusicAndEndsTheMidlet()
    {
        Driver.start();
        Driver.press(-3);
        assertEquals(6, Driver.game.startMenu.getSelected());
        Player music = BlockSoulGame.bgMusic.player;
        // The key is pressed directly and never released, because the MIDlet ends before a release
        // or a frame wait could follow.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(53);
        Driver.waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof MidletApp));
        assertNotEquals(Player.STARTED, music.getState());
    }
}
