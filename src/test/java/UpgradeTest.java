/*
 * Covers the forms shown when a level-up passes the best level stored for a difficulty: the
 * congratulations form whose OK sends an SMS through MicroEmulator's connection stub, the failure
 * form, and the ways back. acceptCharges sets whether the send succeeds and is reset after each
 * test. Best levels live in bestLevels and as one byte per difficulty in record 1 of
 * BlockSoul_D508_DB.
 */
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The paid SMS prompt after a level-up beyond the best level stored for the difficulty. */
public class UpgradeTest
{
    private BlockSoulGame game;

    @Before
    public void title()
    {
        game = Driver.start();
    }

    @After
    public void unpaid()
    {
        Connection.acceptCharges(false);
    }

    private static byte storedBest(int difficulty) throws Exception
    {
        // Byte i of record 1 is compared with bestLevels[i].
        return RecordStore.openRecordStore("BlockSoul_D508_DB", false).getRecord(1)[difficulty];
    }

    /** Plays the first difficulty (levelCode 11) up to level 2 and waits for the prompt. */
    private void levelUpToPrompt()
    {
        Driver.newGame();
        // 6001 points reach level 2, above the stored best, so the congratulations form replaces
        // the canvas.
        game.score = 6001;
        Driver.waitFor(() -> MidletApp.display.getCurrent() == game.congratsForm);
    }

    private void assertBackAtTheTitle() throws Exception
    {
        Driver.waitFor(() -> MidletApp.display.getCurrent() == game);
        Driver.waitFor(Driver::atTitle);
        assertEquals(Player.STARTED, BlockSoulGame.bgMusic.player.getState());
        // A refused or cancelled send leaves difficulty index 2, used by levelCode 11, at 0 both
        // in memory and in the store.
        assertEquals(0, BlockSoulGame.bestLevels[2]);
        assertEquals(0, storedBest(2));
    }

    @Test
    public void unpaidSendFailsAndRetryCancelReturnsToTheTitle() throws Exception
    {
        levelUpToPrompt();
        Driver.command(game.okCommand);
        Driver.waitFor(() -> MidletApp.display.getCurrent() == game.failForm);
        // OK retries the send, which fails again, so failForm stays on screen until cancel.
        Driver.command(game.okCommand);
        assertSame(game.failForm, MidletApp.display.getCurrent());
        Driver.command(game.cancelCommand);
        assertBackAtTheTitle();
    }

    @Test
    public void cancelOnTheFirstFormReturnsToTheTitle() throws Exception
    {
        levelUpToPrompt();
        Driver.command(game.cancelCommand);
        assertBackAtTheTitle();
    }

    @Test
    public void paidSendStoresTheLevelAndPlayGoesOn() throws Exception
    {
        Connection.acceptCharges(true);
        // Four confirms pass the help pages; left then changes the difficulty, and the last
        // confirm starts levelCode 7.
        Driver.press(53, 53, 53, 53, -3, 53);
        assertEquals(7, game.levelCode);
        game.score = 6001;
        Driver.waitFor(() -> MidletApp.display.getCurrent() == game.congratsForm);
        Driver.command(game.okCommand);
        // After a paid send the canvas comes back paused (22), with best level 2 stored for
        // difficulty 0.
        Driver.waitFor(() -> MidletApp.display.getCurrent() == game && BlockSoulGame.state == 22);
        assertEquals(2, BlockSoulGame.bestLevels[0]);
        assertEquals(2, storedBest(0));
        Driver.press(-7);
        assertEquals(11, BlockSoulGame.state);

        Driver.toTitle();
        // The same level-up again is no longer above the stored best, so play continues after the
        // banner without a form.
        Driver.press(53, 53, 53, 53, -3, 53);
        game.score = 6001;
        Driver.waitFor(() -> BlockSoulGame.state == 19);
        Driver.waitFor(() -> BlockSoulGame.state == 11);
        Driver.frames(5);
        assertSame(game, MidletApp.display.getCurrent());
        assertEquals(11, BlockSoulGame.state);
    }
}
