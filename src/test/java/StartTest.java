/*
 * Boots the MIDlet directly and checks its opening. First comes state 100 with logoImage loaded,
 * then the title (101) once loading ends, with the music playing and the first byte of ST record 1
 * set to 1.
 */
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest
{
    @Test
    public void logoThenTitleMenuWithMusicOn() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "MidletApp"});
        Driver.waitFor(() -> BlockSoulGame.state == 100);
        assertNotNull(BlockSoulGame.logoImage);
        Driver.waitFor(() -> BlockSoulGame.state == 101 && !BlockSoulGame.loading);
        assertEquals(Player.STARTED, BlockSoulGame.bgMusic.player.getState());
        assertEquals(1, RecordStore.openRecordStore("ST", false).getRecord(1)[0]);
    }
}
