/*
 * Drives the title menu and the screens it leads to using key presses only. It checks the game's
 * state numbers, menu fields and static tables, and the record stores those screens write. Each
 * test begins at the title's first entry through Driver.start.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The title menu and the screens its keys and the system menu open. */
public class MenuTest
{
    private BlockSoulGame game;

    @Before
    public void title()
    {
        game = Driver.start();
    }

    private static int musicState()
    {
        return BlockSoulGame.bgMusic.player.getState();
    }

    @Test
    public void titleMenuStepsThroughSevenEntriesAndWraps()
    {
        // Left from entry 0 wraps to 6, so there are seven entries. Right (-4) wraps 6 back to 0,
        // the two presses of 54 (KEY_NUM6) reach 2, and 52 (KEY_NUM4) moves back to 1.
        Driver.press(-3);
        assertEquals(6, game.startMenu.getSelected());
        Driver.press(-4, 54, 54);
        assertEquals(2, game.startMenu.getSelected());
        Driver.press(52);
        assertEquals(1, game.startMenu.getSelected());
    }

    @Test
    public void newGameShowsHelpPagesThenDifficultySelectThenPlay()
    {
        // 53 is KEY_NUM5; on the first entry it opens the help pages (24).
        Driver.press(53);
        assertEquals(24, BlockSoulGame.state);
        // 56 steps through the help pages. After page 2 the next press opens difficulty select
        // (16), whose -7 key returns to the title.
        Driver.press(56, 56);
        assertEquals(2, game.helpPage);
        Driver.press(56);
        assertEquals(16, BlockSoulGame.state);
        Driver.press(-7);
        assertEquals(101, BlockSoulGame.state);

        // 53 also steps through the help pages, so four confirms reach difficulty select. From
        // there, direction keys change menuIndices, and levelCode follows them.
        Driver.press(53, 53, 53, 53);
        Driver.press(-4);
        assertEquals(9, game.levelCode);
        assertArrayEquals(new int[] {2, 0}, game.menuIndices);
        Driver.press(-4, -4, -3);
        assertEquals(7, game.levelCode);
        assertArrayEquals(new int[] {0, 1}, game.menuIndices);
        // -6 starts play. The board then equals one of the stored layouts, compared by value with
        // deepEquals.
        Driver.press(-6);
        assertEquals(11, BlockSoulGame.state);
        assertEquals(7, game.fallInterval);
        boolean isLayout = false;
        for (int[][] layout : BlockSoulGame.layouts)
            isLayout |= java.util.Arrays.deepEquals(layout, game.board);
        assertTrue(isLayout);
    }

    @Test
    public void highScoresShowDefaultsThenTheStoredTable() throws Exception
    {
        // Two presses of 6 move to entry 2, which opens the high-score table (21).
        Driver.press(54, 54);
        Driver.press(53);
        assertEquals(21, BlockSoulGame.state);
        // With no RLS record stored, the table shows the five default scores.
        assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, BlockSoulGame.highScores);
        Driver.press(56);
        assertEquals(101, BlockSoulGame.state);

        // Writes an RLS record: five ints, highest first, then five UTF names, which the next
        // assertions show the game reading back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 5; i > 0; i--)
            out.writeInt(i * 700);
        for (int i = 0; i < 5; i++)
            out.writeUTF("AB" + (char) ('A' + i));
        RecordStore store = RecordStore.openRecordStore("RLS", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        // Opening the table again reads RLS, so the stored scores 3500 down to 700 replace the
        // defaults.
        Driver.press(53);
        assertEquals(21, BlockSoulGame.state);
        assertArrayEquals(new int[] {3500, 2800, 2100, 1400, 700}, BlockSoulGame.highScores);
        assertEquals("ABE", BlockSoulGame.highScoreNames[4]);
        Driver.press(-7);
        assertEquals(101, BlockSoulGame.state);
    }

    @Test
    public void soundEntriesFlipStoreAndFollowTheSetting() throws Exception
    {
        // Three rights select entry 3, the sound entry. Each confirm flips settings[0], writes it
        // as the first byte of ST record 1, and stops or starts the music.
        Driver.press(-4, -4, -4);
        Driver.press(53);
        assertEquals(0, BlockSoulGame.settings[0]);
        assertEquals(0, RecordStore.openRecordStore("ST", false).getRecord(1)[0]);
        assertNotEquals(Player.STARTED, musicState());
        Driver.press(53);
        assertEquals(1, RecordStore.openRecordStore("ST", false).getRecord(1)[0]);
        assertEquals(Player.STARTED, musicState());

        Driver.newGame();
        // In play, -7 opens the system menu, where two downs and a confirm turn sound off.
        // Resuming with -7 then leaves the music stopped.
        Driver.press(-7, -2, -2, 53);
        assertEquals(0, BlockSoulGame.settings[0]);
        Driver.press(-7);
        assertEquals(11, BlockSoulGame.state);
        assertNotEquals(Player.STARTED, musicState());
        // Turning sound back on from the system menu and resuming starts the music again.
        Driver.press(-7, -2, -2, 53, -7);
        assertEquals(1, RecordStore.openRecordStore("ST", false).getRecord(1)[0]);
        assertEquals(Player.STARTED, musicState());
    }

    @Test
    public void textPagesScrollAndReturnToTheTitle()
    {
        // Two lefts from entry 0 reach entry 5, a scrolling text page (103).
        Driver.press(-3, -3);
        Driver.press(53);
        assertEquals(103, BlockSoulGame.state);
        // Up does nothing at scrollPosition 0. -2 and 56 each scroll one line down, and 50 scrolls
        // one line back.
        Driver.press(-1);
        assertEquals(0, game.helpMenu.scrollPosition);
        Driver.press(-2, 56);
        assertEquals(2, game.helpMenu.scrollPosition);
        Driver.press(50);
        assertEquals(1, game.helpMenu.scrollPosition);
        Driver.press(-7);
        assertEquals(101, BlockSoulGame.state);
        // Leaving the text page sets helpMenu to null.
        assertNull(game.helpMenu);
    }

    @Test
    public void leftSoftKeyOrAHiddenCanvasPausesPlay()
    {
        Driver.newGame();
        Driver.press(-6);
        assertEquals(22, BlockSoulGame.state);
        assertNotEquals(Player.STARTED, musicState());
        // Set while paused; thirty frames later it is unchanged, so nothing advances the board
        // during the pause.
        game.rowScroll = 5;
        Driver.frames(30);
        assertEquals(5, game.rowScroll);
        Driver.press(-7);
        assertEquals(11, BlockSoulGame.state);
        assertEquals(Player.STARTED, musicState());

        // Showing another Displayable hides the canvas, which pauses play by itself. Showing the
        // canvas again keeps play paused until -7.
        MidletApp.display.setCurrent(new Form("other"));
        Driver.waitFor(() -> BlockSoulGame.state == 22);
        MidletApp.display.setCurrent(game);
        Driver.press(-7);
        assertEquals(11, BlockSoulGame.state);
        assertEquals(Player.STARTED, musicState());
    }

    @Test
    public void systemMenuSavesShowsKeyHelpResumesAndLeavesToTheTitle() throws Exception
    {
        Driver.newGame();
        Driver.press(-7);
        assertEquals(18, BlockSoulGame.state);
        assertNotEquals(Player.STARTED, musicState());
        // Down then confirm picks the save entry, giving state 20 with one record in S, after
        // which play resumes by itself.
        Driver.press(-2, 53);
        assertEquals(20, BlockSoulGame.state);
        assertEquals(1, RecordStore.openRecordStore("S", false).getNumRecords());
        Driver.waitFor(() -> BlockSoulGame.state == 11);

        // Two ups wrap to the key-help entry. Its text page (103) returns to the system menu on
        // -7, not to the title.
        Driver.press(-7, -1, -1, 53);
        assertEquals(103, BlockSoulGame.state);
        Driver.press(-7);
        assertEquals(18, BlockSoulGame.state);
        Driver.press(53);
        assertEquals(11, BlockSoulGame.state);
        assertEquals(Player.STARTED, musicState());
        // One up wraps to the last system-menu entry, which leaves to the title.
        Driver.press(-7, -1, 53);
        assertEquals(101, BlockSoulGame.state);
    }
}
