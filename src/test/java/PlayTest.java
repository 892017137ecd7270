/*
 * Tests play by swapping in crafted boards while the game is paused, then watching the score,
 * board cells, cursor and state change over frames. A board is 10 rows of 6 cells, with -1 for
 * empty and 0 to 4 for colours; row 0 is the top and row 9 the bottom. quietBoard, play,
 * continueToLevelUp and gameOver build the situations each test needs.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Play (state 11) and the screens around it. */
public class PlayTest
{
    private BlockSoulGame game;

    @Before
    public void title()
    {
        game = Driver.start();
    }

    /** Rows 2-9 full, no two neighbours of one colour; rows 0-1 empty. */
    private static int[][] quietBoard()
    {
        int[][] board = new int[10][6];
        // (r + 2c) mod 5 changes by 1 down a column and by 2 across a row, so neighbours never
        // match; row 2 reads 2, 4, 1, 3, 0, 2.
        for (int r = 0; r < 10; r++)
            for (int c = 0; c < 6; c++)
                board[r][c] = r < 2 ? -1 : (r + 2 * c) % 5;
        return board;
    }

    /** Sets up the board while the game is paused, so no frame sees it half made. */
    private void play(int[][] board, int score)
    {
        // -6 pauses (22) and -7 resumes, so no frame runs on a half-replaced board. rowScroll 0
        // restarts the count toward the next rising row.
        Driver.press(-6);
        game.board = board;
        game.score = score;
        game.rowScroll = 0;
        Driver.press(-7);
    }

    @Test
    public void cursorMovesWithinItsBoundsAndSwapsTheTwoBlocksUnderIt()
    {
        Driver.newGame();
        int[][] board = quietBoard();
        play(board, 0);
        // Left and up are already at their limits, so the cursor stays at cursorX 3, cursorY 21.
        // Each move is 20 pixels.
        Driver.press(-3, 52, 52, -1, 50);
        assertEquals(3, game.cursorX);
        assertEquals(21, game.cursorY);
        Driver.press(-4, 54);
        assertEquals(43, game.cursorX);
        // Three more rights stop at 83, the last of the five positions a two-block cursor has in
        // six columns. Eight downs stop at 161 after seven steps.
        Driver.press(-4, -4, -4, -2, -2, -2, -2, -2, -2, -2, 56);
        assertEquals(83, game.cursorX);
        assertEquals(161, game.cursorY);
        // At 83, 161 the cursor covers columns 4 and 5 of row 7, from (83 - 3) / 20 and (161 - 21)
        // / 20. Their values 0 and 2 trade places.
        Driver.press(53);
        assertEquals(2, game.board[7][4]);
        assertEquals(0, game.board[7][5]);
    }

    @Test
    public void fallingBlockCompletesARunThatClearsWithSmokeAndScores()
    {
        Driver.newGame();
        int[][] board = quietBoard();
        // The 3 at row 2 has four empty cells below it. It falls to row 6 onto the 3s at rows 7
        // and 8, making a run of three down, while row 9 holds 4.
        board[7][0] = board[8][0] = 3;
        board[2][0] = 3;
        for (int r = 3; r < 7; r++)
            board[r][0] = -1;
        play(board, 0);
        Driver.waitFor(() -> game.score > 0);
        assertEquals(300, game.score);
        for (int r = 0; r < 9; r++)
            assertEquals(-1, game.board[r][0]);
        // The block beside the run's top is of its colour too, but the run across is only two.
        assertArrayEquals(new int[] {3, 4, 0}, new int[] {game.board[6][1], game.board[7][1], game.board[8][1]});
        // Every cleared cell leaves an Effect, and each Effect removes itself after its last smoke
        // frame.
        assertFalse(BlockSoulGame.effects.isEmpty());
        Driver.waitFor(() -> BlockSoulGame.effects.isEmpty());
    }

    @Test
    public void runsStartAboveTheBottomRowAndClearAcrossAndDownTogether()
    {
        Driver.newGame();
        int[][] board = quietBoard();
        // A bottom row all of one colour never clears: the score is still 0 after 15 frames.
        Arrays.fill(board[9], 1);
        play(board, 0);
        Driver.frames(15);
        assertEquals(0, game.score);

        board = quietBoard();
        // Cell [2][0] was 2 and [8][0] is 3, so the downward run covers rows 1 to 7 and stops at
        // row 8.
        Arrays.fill(board[1], 0);
        for (int r = 2; r < 8; r++)
            board[r][0] = 0;
        play(board, 0);
        Driver.waitFor(() -> game.score > 0);
        // Six across and seven down share their first cell: 12 blocks, at 300 each.
        assertEquals(3600, game.score);
        // Row 0 is empty, so clearing row 1 leaves nothing to fall onto [2][1], and it keeps its
        // colour.
        assertEquals(quietBoard()[2][1], game.board[2][1]);
    }

    @Test
    public void boardRisesARowAfterTwentyStepsAndTheCursorFollows()
    {
        Driver.newGame();
        int[][] board = quietBoard();
        int[] bottom = board[9];
        Driver.press(-6);
        game.board = board;
        // rowScroll 19 is one step before the rise. After the rise the cursor moves up a row, from
        // 61 to 41, to stay on the same blocks.
        game.rowScroll = 19;
        game.cursorY = 61;
        Driver.press(-7);
        Driver.waitFor(() -> game.rowScroll == 0);
        Driver.frames(1);
        // The check is by identity: the old bottom array itself is now row 8, and row 9 is a new
        // row of colours 0 to 4.
        assertTrue(game.board[8] == bottom);
        for (int cell : game.board[9])
            assertTrue(cell >= 0 && cell <= 4);
        assertEquals(41, game.cursorY);
    }

    /** Stores a saved game, continues it from the title and waits for its level-up banner. */
    private static void continueToLevelUp(int levelCode, int level, int score) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The save holds levelCode twice, then level, score and four more ints, followed by the 60
        // board cells row by row.
        for (int value : new int[] {levelCode, levelCode, level, score, 23, 21, 0, 2})
            out.writeInt(value);
        for (int[] row : quietBoard())
            for (int cell : row)
                out.writeInt(cell);
        RecordStore store = RecordStore.openRecordStore("S", true);
        // setRecord overwrites an earlier save; in a new store the first record id is 1.
        if (store.getNumRecords() > 0)
            store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        else
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        // Title entry 1 continues the stored game.
        Driver.select(1);
        Driver.press(53);
        Driver.waitFor(() -> BlockSoulGame.state == 19);
    }

    @Test
    public void levelUpShowsTheBannerAndShortensTheFallIntervalByDifficulty() throws Exception
    {
        Driver.newGame();
        play(quietBoard(), 6001);
        // 6001 points reach level 2. Each later check starts from a save, so the level before the
        // banner is known exactly.
        Driver.waitFor(() -> BlockSoulGame.state == 19);
        assertEquals(2, game.level);
        assertEquals(11, game.fallInterval);
        Driver.toTitle();

        continueToLevelUp(11, 2, 12001);
        assertEquals(3, game.level);
        assertEquals(8, game.fallInterval);
        Driver.toTitle();

        continueToLevelUp(7, 1, 6001);
        assertEquals(6, game.fallInterval);
    }

    @Test
    public void safetyChargeClearsAChosenRowTwicePerGame()
    {
        Driver.newGame();
        play(quietBoard(), 0);
        // 48 is KEY_NUM0 and opens the row choice (23). Down keys raise safetyRow and up keys
        // lower it.
        Driver.press(48);
        assertEquals(23, BlockSoulGame.state);
        Driver.press(56, 56, -2);
        assertEquals(8, game.safetyRow);
        Driver.press(50, -1);
        assertEquals(6, game.safetyRow);
        Driver.press(53);
        assertEquals(11, BlockSoulGame.state);
        assertEquals(1, game.safetyCount);
        assertEquals(-1, game.board[2][0]);
        // A second charge sets safetyCount to 0, after which 0 no longer leaves play.
        Driver.press(48, 53);
        assertEquals(0, game.safetyCount);
        Driver.press(48);
        assertEquals(11, BlockSoulGame.state);
    }

    private void gameOver(int score)
    {
        Driver.newGame();
        int[][] board = quietBoard();
        // Column 0 gets 0 over 1 in the top rows, which, with 2 below, makes no run; the column is
        // full up to row 0 and the game ends.
        for (int r = 0; r < 2; r++)
            board[r][0] = r % 2;
        play(board, score);
        Driver.waitFor(() -> BlockSoulGame.state == 21);
        // By state 21 personSprite has been released.
        assertTrue(game.personSprite == null);
    }

    @Test
    public void gameOverPlaysTheDefeatThenTakesANameForANewHighScore() throws Exception
    {
        gameOver(3500);
        // 3500 ranks third, index 2, among the defaults 5000 to 1000.
        assertTrue(game.newHighScore);
        assertEquals(2, game.newScoreRank);
        Driver.press(-1, -2, 56, -4, -2, -2, -4, 54);
        assertEquals(2, game.nameCursor);
        Driver.press(-1, -3, 50, 53);
        assertEquals(101, BlockSoulGame.state);
        // The new score pushes 3000 and 2000 down a place, and 1000 drops out.
        assertArrayEquals(new int[] {5000, 4000, 3500, 3000, 2000}, BlockSoulGame.highScores);
        assertEquals("BBZ", BlockSoulGame.highScoreNames[2]);
        byte[] stored = RecordStore.openRecordStore("RLS", false).getRecord(1);

        // 4500 would rank second, but -7 leaves without entering a name, so RLS stays byte for
        // byte as before.
        gameOver(4500);
        assertEquals(1, game.newScoreRank);
        Driver.press(-7);
        assertEquals(101, BlockSoulGame.state);
        assertArrayEquals(stored, RecordStore.openRecordStore("RLS", false).getRecord(1));

        // 2000 only equals the lowest entry of the updated table, which does not count as a new
        // high score.
        gameOver(2000);
        assertFalse(game.newHighScore);
        Driver.press(53);
        assertEquals(101, BlockSoulGame.state);
    }

    @Test
    public void systemMenuSavesAndContinueRestoresTheGame() throws Exception
    {
        try
        {
            // Removing any earlier save makes entry 1 open difficulty select (16) instead of a
            // game.
            RecordStore.deleteRecordStore("S");
        }
        catch (Exception noSaveYet)
        {
        }
        Driver.select(1);
        Driver.press(53);
        assertEquals(16, BlockSoulGame.state);
        // Right then -6 starts play at levelCode 9.
        Driver.press(-4, -6);
        int[][] board = quietBoard();
        board[2][5] = -1;
        play(board, 4321);
        // Set directly during play; the later assertion shows the save carries it.
        game.safetyCount = 1;
        Driver.press(-4, -2);
        int cursorX = game.cursorX;
        int cursorY = game.cursorY;
        Driver.press(-7, -2, 53);
        // rowScroll is read just after saving and may move by one before play stops, hence the
        // tolerance of 1.
        int rowScroll = game.rowScroll;
        Driver.waitFor(() -> BlockSoulGame.state == 11);
        // Up from the first system-menu entry wraps to its last, which leaves to the title.
        Driver.press(-7, -1, 53);

        Driver.select(1);
        Driver.press(53);
        assertEquals(11, BlockSoulGame.state);
        assertEquals(9, game.levelCode);
        assertEquals(9, game.fallInterval);
        assertEquals(4321, game.score);
        assertEquals(1, game.safetyCount);
        assertEquals(cursorX, game.cursorX);
        assertEquals(cursorY, game.cursorY);
        assertEquals(rowScroll, game.rowScroll, 1);
        assertEquals(-1, game.board[2][5]);
        assertEquals(quietBoard()[2][4], game.board[2][4]);
    }
}
