/*
 * Runs a falling-block matching game on a fixed 176 by 208 MIDP canvas, with a logo, title menu,
 * difficulty picker, help pages, pause and system menus, and a high-score table. The constructor
 * starts one game thread that loops in run. run advances the board only while state is 11.
 * keyPressed, on the event thread, reacts to keys for the current screen. run, paint and
 * keyPressed all switch on the shared static state byte, and paint itself moves some states on
 * when their animations end. The enter and leave methods free the previous screen's images, load
 * the next ones, often behind a loading screen, and set the new state. Settings, high scores, a
 * saved game and per-difficulty unlocked levels persist in separate RMS record stores, each kept
 * in record 1.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Implements Runnable for its own frame loop and CommandListener for the unlock forms shown over
 * the canvas.
 */
public final class BlockSoulGame extends Canvas
    implements Runnable, CommandListener
{

    /**
     * Sets starting values, reads the settings and unlocked-level stores, then starts the game
     * thread last so run sees every field already set. cursorX 23 and cursorY 21 put the cursor on
     * columns 1 and 2 of row 0.
     */
    public BlockSoulGame()
    {
        levelCode = 11;
        fallInterval = 0;
        level = 1;
        board = new int[boardRows][boardColumns];
        cursorX = 23;
        cursorY = 21;
        lightActive = false;
        blocksFalling = false;
        gameOver = false;
        matches = new int[10][4];
        loadedFromSave = false;
        topOffset = 6;
        newHighScore = false;
        // Two row-clearing charges per game; startGame sets this again for each new game.
        safetyCount = 2;
        menuIndices = new int[2];
        setFullScreenMode(true);
        // The screen size is fixed rather than read from getWidth and getHeight. The layout math
        // throughout assumes these numbers, as does the 220-pixel clip, which is screenHeight plus
        // twice topOffset.
        screenWidth = 176;
        screenHeight = 208;
        try
        {
            // Byte 0 of store ST is the sound flag, 1 on and 0 off. When the store is empty, both
            // bytes are set to 1 and written as record 1, so sound starts on. Any exception is
            // swallowed, and the game runs with whatever the array holds.
            RecordStore recordstore = RecordStore.openRecordStore("ST", true);
            if(recordstore.getNumRecords() > 0)
            {
                settings = recordstore.getRecord(1);
            } else
            {
                settings[1] = settings[0] = 1;
                recordstore.addRecord(settings, 0, settings.length);
            }
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
        try
        {
            // This store keeps one byte per difficulty, indexed by (levelCode - 7) / 2: the
            // highest level already unlocked. A fresh store gets three zero bytes.
            RecordStore recordstore = RecordStore.openRecordStore("BlockSoul_D508_DB", true);
            if(recordstore.getNumRecords() > 0)
            {
                bestLevels = recordstore.getRecord(1);
            } else
            {
                bestLevels[0] = 0;
                recordstore.addRecord(bestLevels, 0, bestLevels.length);
            }
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
        logoImage = loadImage("/Image/logo/logo.png");
        // Registers this canvas as the static listener shared by every MenuView.
        MenuView.listener = this;
        bgMusic = new MusicPlayer("/Image/sound/bgsound.mid", "audio/midi");
        // State 100 is the logo screen. run moves to the title after 60 frames, which is at least
        // 4.5 seconds at 75 ms a frame.
        state = 100;
        frameDelay = 75;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Stores the sound flag and writes the settings store at once. It does not start or stop the
     * music; each caller does that itself.
     */
    private void setSoundOn(boolean on)
    {
        if(on)
            settings[0] = 1;
        else
            settings[0] = 0;
        saveSettings();
    }

    /**
     * Overwrites record 1 of ST, which the constructor adds on first run; failures are ignored.
     */
    private static void saveSettings()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("ST", true);
            recordstore.setRecord(1, settings, 0, settings.length);
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Writes the five scores as ints, followed by the five names as UTF strings, into record 1 of
     * RLS, adding the record the first time. loadHighScores reads the same order, so the two must
     * change together.
     */
    private static void saveHighScores()
    {
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("RLS", true);
            for(int i = 0; i < highScores.length; i++)
                dataoutputstream.writeInt(highScores[i]);

            for(int j = 0; j < highScoreNames.length; j++)
                dataoutputstream.writeUTF(highScoreNames[j]);

            // toByteArray is called twice, once for the data and once for its length; both calls
            // give the same bytes.
            if(recordstore.getNumRecords() > 0)
                recordstore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            else
                recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Replaces the in-memory table with the stored one. If an error happens partway, the entries
     * already read stay replaced and the rest keep their old values.
     */
    private static void loadHighScores()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("RLS", false);
            // On first run there is no store yet, so the open throws and the built-in defaults
            // stay.
            byte record[] = recordstore.getRecord(1);
            recordstore.closeRecordStore();
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            for(int i = 0; i < highScores.length; i++)
                highScores[i] = datainputstream.readInt();

            for(int j = 0; j < highScoreNames.length; j++)
                highScoreNames[j] = datainputstream.readUTF();

        }
        catch(Exception exception) { }
    }

    /**
     * Frees the logo, loads the title images and menu, and starts the music when sound is on.
     * Resetting frameCount to 0 makes paint replay the title intro. loading is set true again
     * after hideLoading, so keyPressed ignores keys until paint case 101 ends the intro at frame
     * 25.
     */
    private void enterTitleMenu()
    {
        showLoading();
        logoImage = null;
        System.gc();
        frameCount = 0;
        mainBgImage = loadImage("/Image/main/mainbg.png");
        mainImage = loadImage("/Image/main/main.png");
        mainTextImage = loadImage("/Image/main/mainText.png");
        // arrowImage and selectArrowImage survive some other screens, so they are loaded only when
        // missing. resetToTitle clears selectArrowImage to force a reload.
        if(arrowImage == null)
            arrowImage = loadImage("/Image/main/point.png");
        menuTextImage = loadImage("/Image/main/text.png");
        soundImage = loadImage("/Image/main/sound.png");
        if(selectArrowImage == null)
            selectArrowImage = loadImage("/Image/system/select.png");
        // The selected index, 0 to 6, picks the action in keyPressed case 101.
        startMenu = new MenuView(new Image[7], 4, 4, 1, 7);
        startMenu.activate();
        startMenu.resetSelection();
        // hideNotify drops the player when a form covers the canvas, so it is built again here.
        if(bgMusic == null)
            bgMusic = new MusicPlayer("/Image/sound/bgsound.mid", "audio/midi");
        // setSoundOn(true) rewrites the stored flag even though it is already 1.
        if(settings[0] == 1)
        {
            setSoundOn(true);
            bgMusic.setVolume(100);
            bgMusic.play(true);
        }
        hideLoading();
        loading = true;
        state = 101;
    }

    /**
     * Frees the title images and resets the per-game counters, so the next game starts at level 1
     * with score 0, then loads the difficulty screen. It is called by leaveHelp, and by loadGame
     * when no save exists. Both callers went through showLoading, which the hideLoading call here
     * ends.
     */
    private void enterSelectScreen()
    {
        mainBgImage = null;
        mainImage = null;
        mainTextImage = null;
        menuTextImage = null;
        startMenu = null;
        soundImage = null;
        System.gc();
        score = 0;
        pendingBlocks = 0;
        matchCount = 0;
        level = 1;
        // Clearing loadedFromSave makes startGame pick a fresh layout and reset rowScroll,
        // safetyCount and fallInterval.
        loadedFromSave = false;
        bgScroll = 0;
        dialogFrames = new Image[2];
        dialogBgImage = loadImage("/Image/main/dBg.png");
        dialogTextImage = loadImage("/Image/main/dText.png");
        headImage0 = loadImage("/Image/main/head0.png");
        headImage1 = loadImage("/Image/main/head1.png");
        dialogFrames[0] = loadImage("/Image/main/dText1.png");
        dialogFrames[1] = loadImage("/Image/main/dText2.png");
        selectMenu = new MenuView(new Image[3], 0, 0, 1, 3);
        selectMenu.resetSelection();
        menuSelection = 0;
        // menuIndices give the head frames drawn left and right of the centre head. For choice 0
        // they show choices 1 and 2.
        menuIndices[0] = 1;
        menuIndices[1] = 2;
        hideLoading();
        state = 16;
    }

    /**
     * Shows the high-score table. When score beats an entry, it opens a slot for that score and
     * lets keyPressed case 21 edit the name. It is reached at game over and from title entry 2.
     */
    private void enterScoreScreen()
    {
        showLoading();
        releaseGameImages();
        gameOver = false;
        scoreBgImage = loadImage("/Image/score/scorebg.png");
        scoreText2Image = loadImage("/Image/score/scoreText2.png");
        scoreNumImage = loadImage("/Image/score/scoreNum.png");
        scoreText1Image = loadImage("/Image/score/scoreText1.png");
        newScoreRank = -1;
        loadHighScores();
        // The first rank holding a lower score is taken; an equal score does not qualify. Example:
        // with scores 5000, 4000, 3000, 2000, 1000, a score of 3500 gets rank 2.
        for(int i = 0; i < highScores.length; i++)
            if(score > highScores[i])
            {
                newHighScore = true;
                newScoreRank = i;
                break;
            }

        if(newHighScore)
        {
            nameCursor = 0;
            // shift lower entries down to make room for the new score
            for(int j = highScores.length - 1; j > newScoreRank; j--)
            {
                // Swapping pairwise from the last slot upward carries the old last entry up to
                // newScoreRank while the others move down one place. Example with rank 1: 5000,
                // 4000, 3000, 2000, 1000 becomes 5000, 1000, 4000, 3000, 2000, and the 1000 is
                // then overwritten.
                int movedScore = highScores[j];
                highScores[j] = highScores[j - 1];
                highScores[j - 1] = movedScore;
                // Names move with their scores. The old last name sits at the new rank until
                // keyPressed stores the entered one.
                String movedName = highScoreNames[j];
                highScoreNames[j] = highScoreNames[j - 1];
                highScoreNames[j - 1] = movedName;
            }

            // Writing the score now lets drawHighScores show it while the name is edited. Nothing
            // is saved until the name is confirmed.
            highScores[newScoreRank] = score;
        }
        hideLoading();
        state = 21;
    }

    /**
     * Frame loop: each pass advances the current state, asks for a repaint and waits out the rest
     * of frameDelay. Only states 11, 100 and 103 do work here. In states such as the level-up
     * banner, safety row picking, saving and the system menu, paint still draws the board, but it
     * neither rises nor settles.
     */
    public final void run()
    {
        do
        {
            long frameStart = System.currentTimeMillis();
            // paint also reads frameCount for blinking and animation, and enterTitleMenu and
            // enterSafetyMode reset it to 0.
            frameCount++;
            switch(state)
            {
            default:
                break;

            case 11:
                if(state == -1)
                    return;
                // A block anywhere in the top row ends the game and switches the person sprite to
                // animation 1. This check runs only until gameOver is set.
                if(!gameOver)
                {
                    for(int i = 0; i < board[0].length; i++)
                        if(board[0][i] != -1)
                        {
                            personSprite.playAnimation(1, true);
                            gameOver = true;
                        }

                }
                if(gameOver)
                {
                    // The score screen opens only after the sprite reports finished, so the end
                    // animation plays out first.
                    if(personSprite.finished)
                        enterScoreScreen();
                    break;
                }
                // The board rises one pixel every fallInterval frames. After 20 pixels, one cell
                // height, a new random row is pushed in, and the cursor moves up with its blocks.
                // Example: fallInterval 11 gives 11 × 20 = 220 frames per row, at least 16.5
                // seconds at 75 ms a frame.
                if(frameCount % fallInterval == 0)
                {
                    rowScroll++;
                    if(rowScroll >= 20)
                    {
                        rowScroll = 0;
                        addBottomRow();
                        moveCursor(1);
                    }
                }
                // Gravity runs every frame and sets blocksFalling, which holds matching off until
                // every block has landed.
                applyGravity();
                handleInput();
                // Matching runs every fifth frame. Start cells in the bottom row are not scanned,
                // so that row only joins vertical runs that begin above it.
                if(frameCount % 5 == 0 && !blocksFalling)
                {
                    for(int j = 0; j < board.length - 1; j++)
                    {
                        for(int k = 0; k < board[j].length; k++)
                        {
                            if(board[j][k] != -1)
                                findMatch(k, j);
                        }

                    }

                    if(matchCount > 0)
                    {
                        for(int i = 0; i < matchCount; i++)
                            clearMatch(matches[i]);

                        // The blocks counted by clearMatch are scored together, and addScore sets
                        // pendingBlocks back to 0.
                        addScore(pendingBlocks);
                    }
                }
                // The level rises when score passes level × 6000, up to level 9; level 1, for
                // example, needs more than 6000. levelUp switches to state 19, which stops this
                // case until the banner ends.
                if(score > level * 6000)
                    if(level < 9)
                        levelUp();
                // Only one sparkle runs at a time. It shows frames 0 to 4, and then the slot is
                // free again.
                if(lightActive)
                {
                    lightFrame++;
                    if(lightFrame > 4)
                    {
                        lightFrame = 0;
                        lightActive = false;
                    }
                } else
                {
                    // One random cell is tried per frame, and the sparkle starts only if that cell
                    // holds a block. lightX and lightY use the same pixel formula as the blocks:
                    // column × 20 + 3 and row × 20 + 21.
                    int column = Math.abs(random.nextInt()) % boardColumns;
                    int row = Math.abs(random.nextInt()) % boardRows;
                    if(board[row][column] != -1)
                    {
                        lightActive = true;
                        lightX = column * 20 + 3;
                        lightY = row * 20 + 21;
                    }
                }
                // paint walks the same vector on the event thread.
                synchronized(effects)
                {
                    // Finished effects are dropped here on the game thread, under the same lock
                    // paint takes.
                    for(int i = 0; i < effects.size(); i++)
                    {
                        currentEffect = (Effect)effects.elementAt(i);
                        if(currentEffect.finished)
                            effects.removeElementAt(i);
                    }
                }

                break;

            case 100:
                if(frameCount > 60)
                    enterTitleMenu();
                break;

            case 103:
                // The text page needs a MenuView update every frame while state is 103.
                helpMenu.update();
                break;
            }
            // State -1 is set just before exit, so no repaint is requested then.
            if(state != -1)
                repaint();
            // Frame pacing yields until frameDelay ms have passed since frameStart.
            for(; System.currentTimeMillis() - frameStart < frameDelay; Thread.yield());
        } while(true);
    }

    /**
     * Raises the level and, every (levelCode - 5) / 2 levels, shortens fallInterval by that same
     * step, never below 1. Example for levelCode 11: the step is 3, so at levels 3, 6 and 9
     * fallInterval goes 11, 8, 5, 2. For levelCode 7 the step is 1, and the interval drops by one
     * each level until it reaches the floor of 1.
     */
    private void levelUp()
    {
        // levelUpTick counts paint calls in state 19 and drives the banner slide.
        levelUpTick = 0;
        level++;
        if(level % ((levelCode - 5) / 2) == 0)
            fallInterval = fallInterval - (levelCode - 5) / 2;
        if(fallInterval < 1)
            fallInterval = 1;
        // The banner images are loaded here, and paint frees them when the banner ends.
        levelUpImages = new Image[2];
        levelUpImages[0] = loadImage("/Image/bar/levelUp0.png");
        levelUpImages[1] = loadImage("/Image/bar/levelUp1.png");
        state = 19;
    }

    /**
     * Moves each block down by at most one cell per call. Scanning from the bottom row upward
     * means a block that just moved is not met again in the same pass. The method then reports in
     * blocksFalling whether any block still has an empty cell below it.
     */
    private void applyGravity()
    {
        blocksFalling = true;
        for(int i = board.length - 1; i >= 1; i--)
        {
            for(int j = board[i].length - 1; j >= 0; j--)
                if(board[i][j] == -1 && board[i - 1][j] != -1)
                {
                    board[i][j] = board[i - 1][j];
                    board[i - 1][j] = -1;
                }

        }

        // The check returns at the first block resting over a gap. blocksFalling is set false
        // after each row that has no such block, so it ends false only when every row has passed.
        // The bottom row has no row below and is not checked.
        for(int k = 0; k < board.length - 1; k++)
        {
            for(int l = 0; l < board[k].length; l++)
                if(board[k][l] != -1 && board[k + 1][l] == -1)
                {
                    blocksFalling = true;
                    return;
                }

            blocksFalling = false;
        }

    }

    /**
     * Counts same-coloured cells going right and down from (column, row), including the start
     * cell. It records the start and both run lengths when either run is 3 or more. -1 marks an
     * empty cell.
     */
    private void findMatch(int column, int row)
    {
        boolean searching = true;
        boolean rowDone = false;
        boolean columnDone = false;
        int runRight = 0;
        int runDown = 0;
        int color = board[row][column];
        // Both runs grow in the same loop. Each stops at the board edge or the first different
        // cell, and the loop ends once both have stopped.
        while(searching)
        {
            if(column + runRight <= boardColumns - 1 && board[row][column + runRight] == color)
                runRight++;
            else
                rowDone = true;
            if(row + runDown <= boardRows - 1 && board[row + runDown][column] == color)
                runDown++;
            else
                columnDone = true;
            if(rowDone && columnDone)
                searching = false;
        }
        // runRight and runDown include the start cell, so a value above 2 means at least three
        // blocks. Example: colours 2, 2, 2, 4 from column 0 give runRight 3, and a match is
        // recorded.
        if(runRight > 2 || runDown > 2)
        {
            // Entries go into matches[matchCount], which has room for 10.
            matches[matchCount][0] = column;
            matches[matchCount][1] = row;
            matches[matchCount][2] = runRight;
            matches[matchCount][3] = runDown;
            matchCount++;
        }
    }

    /**
     * match holds column, row, width and height. Every cell of the run across (top row) and of the
     * run down (left column) that reaches 3 is emptied, gets a smoke effect and counts toward
     * pendingBlocks.
     */
    private void clearMatch(int match[])
    {
        int column = match[0];
        int row = match[1];
        int width = match[2];
        int height = match[3];
        for(int down = 0; down < height; down++)
        {
            for(int across = 0; across < width; across++)
            {
                // The rest of the rectangle was never compared, so it stays.
                if(!(down == 0 && width > 2 || across == 0 && height > 2))
                    continue;
                // The smoke effect uses the cell's pixel position, the same formula paint uses for
                // blocks.
                spawnEffect((column + across) * 20 + 3, (row + down) * 20 + 21);
                board[row + down][column + across] = -1;
                pendingBlocks++;
            }

        }

        matchCount = 0;
    }

    /**
     * Enters state 23, where keyPressed moves safetyRow with up and down and confirm clears that
     * row. run does nothing in state 23, so the board stops rising meanwhile. The row marker
     * starts at row 7, and frameCount restarts for its blink.
     */
    private void enterSafetyMode()
    {
        safetyRectImage = loadImage("/Image/bar/safetyRect.png");
        safetyMode = true;
        safetyRow = 7;
        frameCount = 0;
        state = 23;
    }

    /**
     * Empties one row and puts a smoke effect on each block removed; no score is added. On the
     * next playing frame, gravity drops the blocks above into the gap.
     */
    private void clearRow(int row)
    {
        for(int j = 0; j < board[row].length; j++)
            if(board[row][j] != -1)
            {
                spawnEffect(j * 20 + 3, row * 20 + 21);
                board[row][j] = -1;
            }

    }

    /**
     * Spends one charge, frees the marker image and returns to play. keyPressed enters safety mode
     * only while safetyCount > 0.
     */
    private void useSafetyCharge()
    {
        safetyCount--;
        safetyRectImage = null;
        safetyMode = false;
        state = 11;
    }

    /**
     * Acts on at most one key per frame, in the order up, down, left, right, fire. It then clears
     * every flag, so a single press gives a single move even if the key is still held.
     */
    private void handleInput()
    {
        if(keyUp)
            moveCursor(1);
        else
        if(keyDown)
            moveCursor(2);
        else
        if(keyLeft)
            moveCursor(3);
        else
        if(keyRight)
            moveCursor(4);
        else
        if(keyFire)
            swapBlocks();
        keyFire = false;
        keyRight = false;
        keyLeft = false;
        keyDown = false;
        keyUp = false;
    }

    /**
     * Steps the cursor one 20-pixel cell and clamps it. cursorX runs from 3 to (boardColumns - 2)
     * × 20 + 3 = 83, because the cursor covers two side-by-side cells. cursorY runs from 21 to
     * (boardRows - 3) × 20 + 21 = 161, which is rows 0 to 7. Directions 1 to 4 are up, down, left
     * and right.
     */
    private void moveCursor(int direction)
    {
        switch(direction)
        {
        default:
            break;

        case 1:
            cursorY -= 20;
            if(cursorY <= 21)
                cursorY = 21;
            break;

        case 3:
            cursorX -= 20;
            if(cursorX <= 3)
                cursorX = 3;
            break;

        case 4:
            cursorX += 20;
            if(cursorX >= (boardColumns - 2) * 20 + 3)
                cursorX = (boardColumns - 2) * 20 + 3;
            break;

        case 2:
            cursorY += 20;
            if(cursorY >= (boardRows - 3) * 20 + 21)
                cursorY = (boardRows - 3) * 20 + 21;
            break;
        }
    }

    /**
     * Adds an Effect at a pixel position; paint draws it until run removes it. Vector's own
     * methods synchronize on the vector, the same lock run and paint take while iterating.
     */
    private Effect spawnEffect(int x, int y)
    {
        Effect effect = new Effect(this, x, y);
        effects.addElement(effect);
        return effect;
    }

    /**
     * Sums charWidth over each character; an empty string gives 0.
     */
    public static int textWidth(String text, Font font)
    {
        int width = 0;
        for(int j = 0; j < text.length(); j++)
            width += font.charWidth(text.charAt(j));

        return width;
    }

    /**
     * Skips drawing when loadImage returned null. Anchor 20 is Graphics.TOP | LEFT.
     */
    public static void drawImageSafe(Graphics g, Image image, int x, int y)
    {
        if(image != null)
            g.drawImage(image, x, y, 20);
    }

    /**
     * Draws one row per table entry: name glyphs and score digits. The row at editRank shows
     * nameLetters in place of the stored name, with the letter at editLetter blinking. On this
     * screen nameX = 44 - 30 = 14, rowHeight = (208 - 80) / 5 = 25 and scoreX = 132 - 27 = 105. A
     * letter's glyph sits at x = (letter - 'A') × 15 in scoreText2Image; 'C' is at 30.
     */
    private void drawHighScores(Graphics g, int editRank, int editLetter, int color)
    {
        g.setFont(smallFont);
        g.drawImage(scoreBgImage, 0, topOffset, 20);
        g.drawImage(scoreText1Image, (screenWidth - scoreText1Image.getWidth()) / 2, 20 + topOffset, 20);
        g.setColor(color);
        int nameX = screenWidth / 4 - 10 * nameLetters.length;
        int rowHeight = (screenHeight - 80) / highScoreNames.length;
        int scoreX = screenWidth / 4 * 3 - 27;
        for(int rank = 0; rank < highScoreNames.length; rank++)
        {
            if(rank == editRank)
            {
                for(int letter = 0; letter < highScoreNames[rank].length(); letter++)
                    if(letter != editLetter || frameCount % 6 > 2)
                        drawSprite(g, scoreText2Image, nameX + letter * 7 * 2, 60 + rowHeight * rank, (nameLetters[letter] - 65) * 15, 0, 15, 12);

            } else
            {
                for(int letter = 0; letter < highScoreNames[rank].length(); letter++)
                    drawSprite(g, scoreText2Image, nameX + letter * 7 * 2, 60 + rowHeight * rank, (highScoreNames[rank].charAt(letter) - 65) * 15, 0, 15, 12);

            }
            drawNumber(g, scoreNumImage, String.valueOf(highScores[rank]), scoreX, 60 + rowHeight * rank, 9, 0);
        }

    }

    /**
     * Draws the text four times, offset by one pixel in each direction, in outlineColor, then once
     * on top in color, giving a one-pixel outline.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int color)
    {
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    /**
     * Splits text into lines measured in smallFont. A newline is appended first so the last line
     * is always flushed; as a result, text that already ends in a newline gains one empty line.
     */
    public static String[] wrapText(String text, int maxWidth)
    {
        int lineStart = 0;
        int index = 0;
        int lineWidth = 0;
        Vector lines = new Vector();
        for(text = text + '\n'; index < text.length(); index++)
        {
            lineWidth += smallFont.charWidth(text.charAt(index));
            // A line breaks when its width reaches maxWidth or at a newline; the newline itself is
            // not kept.
            if(lineWidth >= maxWidth || text.charAt(index) == '\n')
            {
                lines.addElement(text.substring(lineStart, index));
                // The character that overflowed becomes the first of the next line, but its width
                // is not added to that line's count.
                lineStart = index;
                if(text.charAt(index) == '\n')
                    lineStart++;
                lineWidth = 0;
            }
        }

        String result[] = new String[lines.size()];
        for(int i = 0; i < lines.size(); i++)
            result[i] = (String)lines.elementAt(i);

        return result;
    }

    /**
     * Copies each row into new arrays so play never writes into the shared layouts templates;
     * final on layouts fixes only the reference, not the contents. Every row is taken to be as
     * long as row 0.
     */
    private static int[][] copyBoard(int source[][])
    {
        int copy[][] = new int[source.length][source[0].length];
        for(int i = 0; i < copy.length; i++)
            System.arraycopy(source[i], 0, copy[i], 0, source[i].length);

        return copy;
    }

    /**
     * Drops the in-game images, the person sprite and pending effects, then asks for garbage
     * collection so the next screen has memory for its images.
     */
    private void releaseGameImages()
    {
        effects.removeAllElements();
        gameBgImage = null;
        gameFgImage = null;
        blockImage = null;
        cursorRectImage = null;
        smokeImage = null;
        lightImage = null;
        scoreRectImage = null;
        numberImage = null;
        difficultyImage = null;
        difficultyTextImage = null;
        difficultyNumImage = null;
        safetyTypeImage = null;
        personSprite = null;
        System.gc();
    }

    /**
     * True for -6, -5 or the 5 key, the same set keyPressed treats as confirm on the title and
     * difficulty screens.
     */
    public static boolean isConfirmKey(int keyCode)
    {
        return keyCode == -6 || keyCode == KEY_NUM5 || keyCode == -5;
    }

    /**
     * Frees the difficulty screen, loads the in-game images for levelCode and enters state 11. A
     * new game copies a random layout and sets fallInterval to levelCode. A loaded game keeps the
     * values loadGame read.
     */
    private void startGame()
    {
        showLoading();
        arrowImage = null;
        dialogBgImage = null;
        dialogTextImage = null;
        headImage0 = null;
        headImage1 = null;
        dialogFrames = null;
        selectMenu = null;
        System.gc();
        if(!loadedFromSave)
        {
            int layout = Math.abs(random.nextInt()) % layouts.length;
            board = copyBoard(layouts[layout]);
            rowScroll = 0;
            safetyCount = 2;
            fallInterval = levelCode;
        }
        // (levelCode - 7) / 2 maps levelCode 7, 9 and 11 to 0, 1 and 2. That index picks the
        // background, safety icon and person files, and indexes bestLevels.
        gameBgImage = loadImage("/Image/bar/bg" + (levelCode - 7) / 2 + ".png");
        gameFgImage = loadImage("/Image/bar/fg0.png");
        blockImage = loadImage("/Image/bar/block.png");
        cursorRectImage = loadImage("/Image/bar/rect.png");
        smokeImage = loadImage("/Image/bar/smoke.png");
        lightImage = loadImage("/Image/bar/light.png");
        scoreRectImage = loadImage("/Image/bar/scoreRect.png");
        numberImage = loadImage("/Image/bar/num.png");
        difficultyImage = loadImage("/Image/bar/difficulty.png");
        difficultyTextImage = loadImage("/Image/bar/difficultyText.png");
        difficultyNumImage = loadImage("/Image/bar/difficultyNum.png");
        safetyTypeImage = loadImage("/Image/bar/safetyType" + (levelCode - 7) / 2 + ".png");
        personSprite = new AnimSprite("/Image/person/ren" + (levelCode - 7) / 2 + ".png", "/Image/person/ren" + (levelCode - 7) / 2 + ".bin");
        personSprite.setAnimation(0);
        safetyMode = false;
        hideLoading();
        state = 11;
    }

    /**
     * Writes eight ints, levelCode through safetyCount in the order below, then the board row by
     * row, into record 1 of store S. loadGame reads in exactly this order, so a field added here
     * must be read there at the same place.
     */
    private void saveGame()
    {
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeInt(levelCode);
            dataoutputstream.writeInt(fallInterval);
            dataoutputstream.writeInt(level);
            dataoutputstream.writeInt(score);
            dataoutputstream.writeInt(cursorX);
            dataoutputstream.writeInt(cursorY);
            dataoutputstream.writeInt(rowScroll);
            dataoutputstream.writeInt(safetyCount);
            // boardRows × boardColumns = 60 cell values, with -1 for empty.
            for(int i = 0; i < board.length; i++)
            {
                for(int j = 0; j < board[i].length; j++)
                    dataoutputstream.writeInt(board[i][j]);

            }

            RecordStore recordstore = RecordStore.openRecordStore("S", true);
            if(recordstore.getNumRecords() > 0)
                recordstore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            else
                recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            dataoutputstream.close();
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Frees the title images. If store S has a record, it restores the saved game and starts it;
     * otherwise it goes on to the difficulty screen. loadedFromSave makes startGame keep the
     * restored board and counters.
     */
    private void loadGame()
    {
        showLoading();
        mainBgImage = null;
        mainImage = null;
        mainTextImage = null;
        menuTextImage = null;
        startMenu = null;
        soundImage = null;
        System.gc();
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("S", true);
            if(recordstore.getNumRecords() > 0)
            {
                byte record[] = recordstore.getRecord(1);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
                DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                levelCode = datainputstream.readInt();
                fallInterval = datainputstream.readInt();
                level = datainputstream.readInt();
                score = datainputstream.readInt();
                cursorX = datainputstream.readInt();
                cursorY = datainputstream.readInt();
                rowScroll = datainputstream.readInt();
                safetyCount = datainputstream.readInt();
                // board must already be boardRows by boardColumns, the shape saveGame wrote.
                for(int i = 0; i < board.length; i++)
                {
                    for(int j = 0; j < board[i].length; j++)
                        board[i][j] = datainputstream.readInt();

                }

                datainputstream.close();
                recordstore.closeRecordStore();
                loadedFromSave = true;
                startGame();
            } else
            {
                recordstore.closeRecordStore();
                enterSelectScreen();
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Switches to state 13 and paints the loading image at once through flushScreen, so it is
     * visible while the caller loads images on the same thread. loading makes keyPressed ignore
     * keys until hideLoading.
     */
    private void showLoading()
    {
        if(loadingImage == null)
            loadingImage = loadImage("/Image/system/load.png");
        state = 13;
        loading = true;
        flushScreen();
    }

    /**
     * Frees the loading image and re-enables keys; each caller sets the next state right after.
     */
    private static void hideLoading()
    {
        loadingImage = null;
        loading = false;
    }

    /**
     * Runs on the event thread and dispatches on state. During play it only sets key flags for run
     * to consume; menu screens act directly. Codes -1 to -4 pair with 2, 8, 4 and 6 as directions,
     * and -5 pairs with 5. -7 opens the system menu in play and backs out elsewhere. -6 pauses
     * play and confirms on some menus.
     */
    public final void keyPressed(int keyCode)
    {
        if(loading)
            return;
        switch(state)
        {
        default:
            break;

        case 11:
            switch(keyCode)
            {
            case KEY_NUM2:
            case -1: 
                keyUp = true;
                break;

            case KEY_NUM8:
            case -2: 
                keyDown = true;
                break;

            case KEY_NUM4:
            case -3: 
                keyLeft = true;
                break;

            case KEY_NUM6:
            case -4: 
                keyRight = true;
                break;

            case KEY_NUM5:
            case -5: 
                keyFire = true;
                break;

            // Key 0 starts safety mode only while charges remain.
            case KEY_NUM0:
                if(safetyCount > 0)
                    enterSafetyMode();
                break;

            case -7: 
                enterSystemMenu();
                break;

            case -6: 
                pauseGame();
                break;
            }
            loading = false;
            break;

        case 23:
            switch(keyCode)
            {
            case KEY_NUM2:
            case -1: 
                safetyRow--;
                if(safetyRow < 0)
                    safetyRow = 0;
                break;

            case KEY_NUM8:
            case -2: 
                safetyRow++;
                // safetyRow runs from 0 to boardRows-2, so the bottom row cannot be chosen.
                if(safetyRow > boardRows - 2)
                    safetyRow = boardRows - 2;
                break;

            case KEY_NUM5:
            case -5: 
                clearRow(safetyRow);
                useSafetyCharge();
                break;

            case -7: 
                enterSystemMenu();
                break;

            case -6: 
                pauseGame();
                break;
            }
            break;

        case 18:
            systemMenu.handleKey(keyCode);
            if(keyCode == -7)
                leaveSystemMenu();
            break;

        case 103:
            helpMenu.handleKey(keyCode);
            if(keyCode == -7)
            {
                if(savedState == 18)
                {
                    systemMenu.resetSelection();
                    state = 18;
                    savedState = -1;
                } else
                {
                    startMenu.resetSelection();
                    state = 101;
                    savedState = -1;
                }
                // Dropped only once the state has left 103, where run still updates the menu.
                helpImage = null;
                helpMenu = null;
            }
            repaint();
            break;

        // Any key turns the help page. After page 2, the help ends and the difficulty screen
        // opens.
        case 24:
            helpPage++;
            if(helpPage > 2)
            {
                leaveHelp();
                break;
            }
            helpSprite.setAnimation(helpPage);
            break;

        // Only -7 leaves pause; resumeGame restores the state pauseGame saved.
        case 22:
            if(keyCode == -7)
                resumeGame();
            break;

        case 21:
            // While a new score is being named, up and down cycle the current letter through A to
            // Z with wraparound, and left and right move between the three letters.
            if(newHighScore)
            {
                switch(keyCode)
                {
                case -1: 
                case KEY_NUM2:
                    if(nameLetters[nameCursor] == 'A')
                        nameLetters[nameCursor] = 'Z';
                    else
                        nameLetters[nameCursor]--;
                    break;

                case -2: 
                case KEY_NUM8:
                    if(nameLetters[nameCursor] == 'Z')
                        nameLetters[nameCursor] = 'A';
                    else
                        nameLetters[nameCursor]++;
                    break;

                case -3: 
                case KEY_NUM4:
                    if(nameCursor > 0)
                        nameCursor--;
                    break;

                case -4: 
                case KEY_NUM6:
                    if(nameCursor < nameLetters.length - 1)
                        nameCursor++;
                    break;

                // Confirm builds the name from nameLetters, stores it with the score at
                // newScoreRank, saves the table and returns to the title.
                case -5: 
                case KEY_NUM5:
                case -6: 
                    scoreBgImage = null;
                    scoreText2Image = null;
                    scoreNumImage = null;
                    StringBuffer name = new StringBuffer();
                    for(int j = 0; j < nameLetters.length; j++)
                        name.append(nameLetters[j]);

                    highScoreNames[newScoreRank] = new String(name);
                    highScores[newScoreRank] = score;
                    saveHighScores();
                    newHighScore = false;
                    resetToTitle();
                    break;

                // -7 returns to the title without saving the table.
                case -7: 
                    scoreBgImage = null;
                    scoreText2Image = null;
                    scoreNumImage = null;
                    newHighScore = false;
                    resetToTitle();
                    break;
                }
            } else
            if(savedState == 101)
            {
                scoreBgImage = null;
                scoreText2Image = null;
                scoreNumImage = null;
                savedState = -1;
                state = 101;
            } else
            {
                resetToTitle();
            }
            break;

        case 100:
            break;

        // Each key first moves the selection. The choice is then mapped to levelCode 11, 9 or 7.
        // Confirm starts a game with that levelCode, and -7 goes back to the title.
        case 16:
            selectMenu.handleKey(keyCode);
            menuSelection = selectMenu.getSelected();
            if(menuSelection < 0)
                menuSelection = 0;
            if(menuSelection == 0)
            {
                levelCode = 11;
                menuIndices[0] = 1;
                menuIndices[1] = 2;
            } else
            if(menuSelection == 1)
            {
                levelCode = 9;
                menuIndices[0] = 2;
                menuIndices[1] = 0;
            } else
            if(menuSelection == 2)
            {
                levelCode = 7;
                menuIndices[0] = 0;
                menuIndices[1] = 1;
            }
            switch(keyCode)
            {
            case -5: 
            case -6: 
            case KEY_NUM5:
                startGame();
                break;

            case -7: 
                dialogBgImage = null;
                dialogTextImage = null;
                headImage0 = null;
                headImage1 = null;
                dialogFrames = null;
                System.gc();
                enterTitleMenu();
                break;
            }
            break;

        // Every key is passed to the menu, but only the confirm keys act on the selection.
        case 101:
            startMenu.handleKey(keyCode);
            if(keyCode != -5 && keyCode != KEY_NUM5 && keyCode != -6)
                break;
            switch(startMenu.getSelected())
            {
            case 0:
                enterHelp();
                break;

            case 1:
                loadGame();
                break;

            case 2:
                savedState = state;
                enterScoreScreen();
                break;

            // Choice 3 flips the sound flag and stops or starts the music to match.
            case 3:
                if(settings[0] == 1)
                {
                    setSoundOn(false);
                    bgMusic.stop();
                } else
                {
                    setSoundOn(true);
                    bgMusic.play(true);
                }
                break;

            // Choices 4 and 5 open helpTexts[0] or helpTexts[1] as a text MenuView. savedState 101
            // makes -7 return here.
            case 4:
            case 5:
                helpImage = loadImage("/Image/main/help.png");
                String lines[] = wrapText(helpTexts[startMenu.getSelected() - 4], screenWidth - 35);
                helpMenu = new MenuView(null, lines, -2, 5, 10, 1, screenWidth);
                helpMenu.selectable = false;
                helpMenu.scrollPosition = 0;
                helpMenu.wrapSelection = false;
                helpMenu.textMode = true;
                savedState = state;
                state = 103;
                break;

            // State -1 stops further repaint requests before MidletApp.exit.
            case 6:
                if(bgMusic != null)
                    bgMusic.stop();
                state = -1;
                MidletApp.exit();
                break;
            }
            break;

        case 13:
            break;

        case 20:
            break;

        case 19:
            break;
        }
    }

    /**
     * Clears the direction flags on any release. keyFire is left for handleInput, which clears it
     * after use.
     */
    public final void keyReleased(int keyCode)
    {
        keyRight = false;
        keyLeft = false;
        keyDown = false;
        keyUp = false;
    }

    /**
     * Handles a chosen system-menu entry; calls for other menus are ignored. Entry 0 goes back to
     * play. Entry 1 saves and shows the saving message. Entry 2 flips the sound flag. Entry 3
     * opens text page 0. Entry 4 restarts the music if sound is on and returns to the title.
     */
    public final void onMenuAction(Object menu, int index)
    {
        if(menu == systemMenu)
            switch(index)
            {
            case 0:
                leaveSystemMenu();
                break;

            case 1:
                saveGame();
                leaveSystemMenu();
                // leaveSystemMenu sets state 11 first; state 20 then overrides it so paint shows
                // the message for 20 paints before returning to play.
                saveTimer = 20;
                state = 20;
                break;

            case 2:
                // Only the flag changes here; leaveSystemMenu starts the music if the flag is on.
                if(settings[0] == 1)
                    setSoundOn(false);
                else
                    setSoundOn(true);
                break;

            case 3:
                helpImage = loadImage("/Image/main/help.png");
                String lines[] = wrapText(helpTexts[0], screenWidth - 35);
                helpMenu = new MenuView(null, lines, -2, 5, 10, 1, screenWidth);
                helpMenu.selectable = false;
                helpMenu.scrollPosition = 0;
                helpMenu.wrapSelection = false;
                helpMenu.textMode = true;
                savedState = state;
                state = 103;
                break;

            case 4:
                if(settings[0] == 1)
                    bgMusic.play(true);
                resetToTitle();
                break;
            }
    }

    /**
     * serviceRepaints blocks until the pending paint has run, so the screen is updated before the
     * caller continues.
     */
    private void flushScreen()
    {
        repaint();
        serviceRepaints();
    }

    /**
     * The platform calls this when the canvas is hidden, for example when an unlock form is shown.
     * The music player is closed and dropped, and the game pauses. The state check keeps a second
     * hide during pause from overwriting pausedState with 22.
     */
    public final void hideNotify()
    {
        if(state != 22)
        {
            bgMusic.close();
            bgMusic = null;
            pauseGame();
        }
    }

    /**
     * Nothing resumes on return; the game stays paused until -7 is pressed.
     */
    public final void showNotify()
    {
    }

    /**
     * Draws the current state. States 11, 18, 19, 20 and 23 share the board view and add their own
     * overlays. Several cases also advance counters or change state, so the number of paint calls
     * sets their pace. Everything is drawn topOffset pixels lower, and black bars over y 0 to 6
     * and 214 to 220 frame a 176 by 220 area.
     */
    public final void paint(Graphics g)
    {
        g.setFont(smallFont);
        switch(state)
        {
        default:
            break;

        case 11:
        case 18:
        case 19:
        case 20:
        case 23:
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(gameBgImage, 0, topOffset, 20);
            // Rows are drawn rowScroll pixels above their cell position, so the stack rises
            // smoothly between added rows. Colour c is taken from x = c × 20 in blockImage.
            for(int i = 0; i < board.length; i++)
            {
                for(int j = 0; j < board[i].length; j++)
                    if(board[i][j] != -1)
                        drawSprite(g, blockImage, j * 20 + 3, i * 20 + 21 - rowScroll + topOffset, board[i][j] * 20, 0, 20, 20);

            }

            if(!safetyMode)
                drawSprite(g, cursorRectImage, cursorX - 2, cursorY - 2 - rowScroll + topOffset, frameCount / 4 % 2 * 44, 0, 44, 24);
            g.drawImage(scoreRectImage, 3 + (120 - scoreRectImage.getWidth()) / 2, 4 + topOffset, 20);
            // padScore gives ten digits, each 5 pixels wide and placed 7 apart, starting 13 pixels
            // inside the score box.
            drawNumber(g, numberImage, padScore(score), 16 + (120 - scoreRectImage.getWidth()) / 2, 8 + topOffset, 5, 2);
            g.drawImage(difficultyImage, 127, 44 + topOffset, 20);
            g.drawImage(difficultyTextImage, 132, 46 + topOffset, 20);
            drawNumber(g, difficultyNumImage, String.valueOf(level), 162, 49 + topOffset, 7, 0);
            if(safetyCount > 0)
            {
                // One icon per remaining charge, 23 pixels apart.
                for(int k = 0; k < safetyCount; k++)
                    g.drawImage(safetyTypeImage, 130 + 23 * k, 65 + topOffset, 20);

            }
            if(lightActive)
                drawSprite(g, lightImage, lightX, lightY - rowScroll + topOffset, lightFrame * 20, 0, 20, 20);
            g.drawImage(gameFgImage, 0, screenHeight - gameFgImage.getHeight() + topOffset, 20);
            synchronized(effects)
            {
                for(int l = 0; l < effects.size(); l++)
                    ((Effect)effects.elementAt(l)).paint(g, -14, -11 + topOffset);
            }

            personSprite.paint(g, 138, 114 + topOffset);
            // Banner for state 19: ticks 1 to 3 slide frame 0 in from the right edge, 40 pixels a
            // tick. Ticks 4 to 19 hold frame 1 centred. Ticks 20 to 23 slide frame 0 out to the
            // left. Tick 24 frees the images, may show the unlock form and resumes play.
            if(state == 19)
            {
                levelUpTick++;
                if(levelUpTick < 4)
                    g.drawImage(levelUpImages[0], screenWidth - levelUpTick * 40, 80 + topOffset, 20);
                else
                if(levelUpTick < 20)
                    g.drawImage(levelUpImages[1], (screenWidth - levelUpImages[1].getWidth()) / 2, 80 + topOffset, 20);
                else
                if(levelUpTick < 24)
                    g.drawImage(levelUpImages[0], screenWidth - (levelUpTick - 16) * 40, 80 + topOffset, 20);
                else
                {
                    levelUpImages = null;
                    showUpgradePrompt();
                    state = 11;
                }
            }
            if(state == 18)
            {
                // Five entries, 20 pixels apart. Each entry's label is row entry × 13 of
                // systemTextImage, and the sound icon's frame is settings[0].
                int menuX = (screenWidth - systemBgImage.getWidth()) / 2;
                for(int entry = 0; entry < 5; entry++)
                {
                    g.drawImage(systemBgImage, menuX, 50 + entry * 20 + topOffset, 20);
                    drawSprite(g, systemTextImage, menuX + 13, 53 + entry * 20 + topOffset, 0, entry * 13, 52, 13);
                }

                drawSprite(g, systemSoundImage, menuX + 50, 93 + topOffset, settings[0] * 13, 0, 13, 13);
                // On even frames animOffset steps through 0 to 4 and wraps, nudging the pointer
                // sideways.
                if(frameCount % 2 == 0 && animOffset++ > 3)
                    animOffset = 0;
                g.drawImage(systemPointImage, (menuX - 21) + animOffset, 53 + 20 * systemMenu.getSelected() + topOffset, 20);
                int arrowY = (screenHeight - selectArrowImage.getHeight()) - 2 + topOffset;
                drawSprite(g, selectArrowImage, 4, arrowY, 0, 0, 17, 14);
                drawSprite(g, selectArrowImage, screenWidth - 21, arrowY, 17, 0, 17, 14);
            }
            if(state == 20)
            {
                // saveTimer counts paint calls, not frames.
                if(saveTimer > 0)
                {
                    g.setFont(largeFont);
                    drawOutlinedText(g, "\u6b63\u5728\u4fdd\u5b58\u4e2d...", 40, 100 + topOffset, 0, 0xffffff);
                    g.setFont(smallFont);
                    saveTimer--;
                } else
                {
                    state = 11;
                }
            }
            // The chosen row's marker blinks, showing five frames in every ten. It is drawn 3
            // pixels above the row and follows rowScroll.
            if(state == 23 && frameCount % 10 < 5)
                g.drawImage(safetyRectImage, 0, 21 + 20 * safetyRow - rowScroll + topOffset - 3, 20);
            break;

        case 16:
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if(frameCount % 2 == 0 && animOffset++ > 3)
                animOffset = 0;
            if(selectMenu != null)
            {
                g.drawImage(dialogBgImage, 0, topOffset, 20);
                // menuSelection picks the label row of dialogTextImage and the centre head frame;
                // menuIndices pick the side heads.
                drawSprite(g, dialogTextImage, 74, 115 + topOffset, 0, menuSelection * 13, 25, 13);
                drawSprite(g, arrowImage, 103 + animOffset, 88 + topOffset, 23, 0, 23, 11);
                drawSprite(g, arrowImage, 47 - animOffset, 88 + topOffset, 0, 0, 23, 11);
                drawSprite(g, headImage1, 66, 41 + topOffset, menuSelection * 41, 0, 41, 40);
                drawSprite(g, headImage0, 22, 32 + topOffset, menuIndices[0] * 39, 0, 39, 38);
                drawSprite(g, headImage0, 113, 32 + topOffset, menuIndices[1] * 39, 0, 39, 38);
                // Two caption images scroll left 4 pixels per paint, starting just off the right
                // edge. bgScroll resets once the second image has passed fully off the left edge.
                bgScroll -= 4;
                if(bgScroll < -screenWidth * 2 - dialogFrames[1].getWidth())
                    bgScroll = 0;
                g.drawImage(dialogFrames[0], screenWidth + bgScroll, (screenHeight - dialogFrames[0].getHeight()) - 6 + topOffset, 20);
                g.drawImage(dialogFrames[1], screenWidth * 2 + bgScroll, (screenHeight - dialogFrames[0].getHeight()) - 6 + topOffset, 20);
            }
            break;

        case 100:
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, 220);
            if(logoImage == null)
                break;
            // The logo sheet holds two pictures stacked. Rows 0 to 71 show for the first 30
            // frames, then the 138-pixel part below; each is centred.
            int logoX = (screenWidth - logoImage.getWidth()) >> 1;
            if(frameCount < 30)
                drawSprite(g, logoImage, logoX, (screenHeight - 72) >> 1, 0, 0, 163, 72);
            else
                drawSprite(g, logoImage, logoX, (screenHeight - 138) >> 1, 0, 72, 163, 138);
            break;

        case 101:
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, 220);
            g.drawImage(mainBgImage, 0, topOffset, 20);
            // The title intro follows frameCount. Frames 0 to 7 drop the caption 20 pixels a
            // frame. Frames 8 to 19 bounce it 4 pixels a frame in four 3-frame phases. Frames 20
            // to 24 raise mainImage 10 pixels a frame. From frame 25 the menu shows.
            if(frameCount < 8)
            {
                g.drawImage(mainTextImage, 17, frameCount * 20 - mainTextImage.getHeight(), 20);
                titleY = frameCount * 20 - mainTextImage.getHeight();
                break;
            }
            if(frameCount < 11)
            {
                g.drawImage(mainTextImage, 17, titleY - (frameCount - 8) * 4, 20);
                // titleY is updated on each phase's last frame, so the next phase starts where
                // this one ended. The four phases cancel out: -8 + 8 - 8 + 8 = 0.
                if(frameCount == 10)
                    titleY -= (frameCount - 8) * 4;
                break;
            }
            if(frameCount < 14)
            {
                g.drawImage(mainTextImage, 17, titleY + (frameCount - 11) * 4, 20);
                if(frameCount == 13)
                    titleY += (frameCount - 11) * 4;
                break;
            }
            if(frameCount < 17)
            {
                g.drawImage(mainTextImage, 17, titleY - (frameCount - 14) * 4, 20);
                if(frameCount == 16)
                    titleY -= (frameCount - 14) * 4;
                break;
            }
            if(frameCount < 20)
            {
                g.drawImage(mainTextImage, 17, titleY + (frameCount - 17) * 4, 20);
                if(frameCount == 19)
                    titleY += (frameCount - 17) * 4;
                break;
            }
            if(frameCount < 25)
            {
                g.drawImage(mainImage, 29, titleY - (frameCount - 20) * 10, 20);
                g.drawImage(mainTextImage, 17, titleY, 20);
                // titleSlideY ends at titleY - 40 after frame 24 and stays there.
                titleSlideY = titleY - (frameCount - 20) * 10;
                break;
            }
            if(frameCount % 2 == 0 && animOffset++ > 3)
                animOffset = 0;
            // Clears the flag set by enterTitleMenu, so keys work from here on.
            if(loading)
                loading = false;
            g.drawImage(mainImage, 29, titleSlideY, 20);
            g.drawImage(mainTextImage, 17, titleY, 20);
            drawSprite(g, arrowImage, 126 + animOffset, 154 + topOffset, 23, 0, 23, 11);
            drawSprite(g, arrowImage, 26 - animOffset, 154 + topOffset, 0, 0, 23, 11);
            // The label sprite row is the selected index × 21. The sound icon is added on entry 3.
            drawSprite(g, menuTextImage, 54, 150 + topOffset, 0, startMenu.getSelected() * 21, 68, 21);
            if(startMenu.getSelected() == 3)
                drawSprite(g, soundImage, 105, 151 + topOffset, settings[0] * 20, 0, 20, 19);
            break;

        case 13:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, 220);
            g.setColor(0xffffff);
            g.drawImage(loadingImage, (screenWidth - loadingImage.getWidth()) / 2, (screenHeight - loadingImage.getHeight()) - 5, 20);
            break;

        case 21:
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, 220);
            g.drawImage(scoreBgImage, 0, topOffset, 20);
            drawHighScores(g, newScoreRank, nameCursor, 0);
            drawSprite(g, selectArrowImage, screenWidth - 21, (screenHeight - selectArrowImage.getHeight()) - 2 + topOffset, 17, 0, 17, 14);
            break;

        case 22:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, 220);
            g.drawImage(pauseImage, (screenWidth - pauseImage.getWidth()) / 2, (screenHeight - pauseImage.getHeight()) / 2, 20);
            drawSprite(g, selectArrowImage, screenWidth - 21, (screenHeight - selectArrowImage.getHeight()) - 2 + topOffset, 17, 0, 17, 14);
            break;

        case 24:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, 220);
            g.drawImage(helpBgImage, 0, topOffset, 20);
            // Subtraction binds tighter than >>, so x is (screenWidth - width) / 2, centring the
            // page.
            g.drawImage(helpImages[helpPage], screenWidth - helpImages[helpPage].getWidth() >> 1, 30, 20);
            helpSprite.paint(g, screenWidth >> 1, 150 + topOffset);
            break;

        case 103:
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, 220);
            // The help background tile is repeated five times down the screen.
            for(int j = 0; j < 5; j++)
                g.drawImage(helpImage, 0, j * helpImage.getHeight() + topOffset, 20);

            helpMenu.paint(g);
            drawSprite(g, selectArrowImage, screenWidth - 21, (screenHeight - selectArrowImage.getHeight()) - 2 + topOffset, 17, 0, 17, 14);
            break;
        }
        // These bars hide anything drawn above y 6 or below y 214.
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, 6);
        g.fillRect(0, 214, screenWidth, 6);
    }

    /**
     * Swaps the two cells under the cursor; an empty cell swaps too, and gravity then settles the
     * result. cellIndex(cursorX, cursorY - 20) turns the pixel position into row × boardColumns +
     * column. Example: cursorX 43 and cursorY 61 give row 2, column 2, index 14, which is swapped
     * with index 15.
     */
    private void swapBlocks()
    {
        int index = cellIndex(cursorX, cursorY - 20);
        int block = getBlock(index);
        // Index index+1 stays in the same row because moveCursor never lets the left cell pass
        // column boardColumns-2.
        board[index / boardColumns][index % boardColumns] = board[(index + 1) / boardColumns][(index + 1) % boardColumns];
        board[(index + 1) / boardColumns][(index + 1) % boardColumns] = block;
        keyFire = false;
    }

    /**
     * Stops the music, loads the images for a five-entry system menu and enters state 18. The
     * board is drawn but does not advance.
     */
    private void enterSystemMenu()
    {
        bgMusic.stop();
        systemBgImage = loadImage("/Image/system/systembg.png");
        systemTextImage = loadImage("/Image/system/systemText.png");
        systemSoundImage = loadImage("/Image/system/systemSound.png");
        systemPointImage = loadImage("/Image/system/systemPoint.png");
        systemMenu = new MenuView(new Image[5], 0, 0, 5, 1);
        systemMenu.activate();
        state = 18;
    }

    /**
     * Frees the menu, returns to play and restarts the music when sound is on. -7 also opens this
     * menu from safety mode; clearing safetyMode here leaves that mode without using a charge.
     */
    private void leaveSystemMenu()
    {
        systemBgImage = null;
        systemTextImage = null;
        systemSoundImage = null;
        systemPointImage = null;
        systemMenu = null;
        System.gc();
        safetyMode = false;
        if(settings[0] == 1)
            bgMusic.play(true);
        state = 11;
    }

    /**
     * Stops the music, remembers the current state in pausedState and shows the pause image in
     * state 22.
     */
    private void pauseGame()
    {
        if(bgMusic != null)
            bgMusic.stop();
        pauseImage = loadImage("/Image/system/pause.png");
        pausedState = state;
        state = 22;
    }

    /**
     * Rebuilds the music player if hideNotify closed it. The music restarts only when play resumes
     * with sound on. It stays stopped when pausing from the system menu or from a text page opened
     * there, matching enterSystemMenu.
     */
    private void resumeGame()
    {
        pauseImage = null;
        System.gc();
        if(pausedState == 18 || savedState == 18)
        {
            if(bgMusic == null)
                bgMusic = new MusicPlayer("/Image/sound/bgsound.mid", "audio/midi");
        } else
        {
            if(bgMusic == null)
                bgMusic = new MusicPlayer("/Image/sound/bgsound.mid", "audio/midi");
            if(settings[0] == 1)
                bgMusic.play(true);
        }
        state = pausedState;
        pausedState = -1;
    }

    /**
     * Loads three help pages and an animated sprite, then enters state 24, where keyPressed turns
     * the pages.
     */
    private void enterHelp()
    {
        showLoading();
        helpPage = 0;
        helpBgImage = loadImage("/Image/gameHelp/gameHelpBg.png");
        helpImages = new Image[3];
        for(int i = 0; i < 3; i++)
            helpImages[i] = loadImage("/Image/gameHelp/gameHelpText" + (i + 1) + ".png");

        helpSprite = new AnimSprite("/Image/gameHelp/gameHelp.png", "/Image/gameHelp/gameHelp.bin");
        helpSprite.setAnimation(0);
        hideLoading();
        state = 24;
    }

    /**
     * Frees the help images and goes on to the difficulty screen, so the help pages lead into a
     * new game.
     */
    private void leaveHelp()
    {
        showLoading();
        helpBgImage = null;
        helpImages = null;
        helpSprite = null;
        System.gc();
        enterSelectScreen();
    }

    /**
     * Integer division turns pixel coordinates into a flat cell index; the 3-pixel x margin
     * vanishes in x / 20. Example: (83, 141) gives 7 × 6 + 4 = 46.
     */
    private static int cellIndex(int x, int y)
    {
        return y / 20 * boardColumns + x / 20;
    }

    /**
     * Returns the colour at a flat index, or -1 for an empty cell.
     */
    private int getBlock(int index)
    {
        return board[index / boardColumns][index % boardColumns];
    }

    /**
     * Frees the game images and resets score. Clearing selectArrowImage makes enterTitleMenu
     * reload it.
     */
    private void resetToTitle()
    {
        showLoading();
        releaseGameImages();
        score = 0;
        selectArrowImage = null;
        enterTitleMenu();
    }

    /**
     * Shifts the row references up one place, dropping row 0, and puts a new row of random colours
     * 0 to 4 at the bottom. Game over is checked at the start of each frame, so blocks pushed into
     * row 0 end the game on the next pass.
     */
    private void addBottomRow()
    {
        int row[] = new int[boardColumns];
        for(int i = 0; i < row.length; i++)
            row[i] = Math.abs(random.nextInt()) % 5;

        for(int j = 0; j < board.length - 1; j++)
            board[j] = board[j + 1];

        board[boardRows - 1] = row;
    }

    /**
     * Left-pads with zeros to ten digits; 625 becomes 0000000625. Values of 1000000000 or more are
     * returned as they are.
     */
    private static String padScore(int value)
    {
        String digits = String.valueOf(value);
        if(value < 10)
            digits = "000000000" + digits;
        else
        if(value < 100)
            digits = "00000000" + digits;
        else
        if(value < 1000)
            digits = "0000000" + digits;
        else
        if(value < 10000)
            digits = "000000" + digits;
        else
        if(value < 100000)
            digits = "00000" + digits;
        else
        if(value < 1000000)
            digits = "0000" + digits;
        else
        if(value < 10000000)
            digits = "000" + digits;
        else
        if(value < 100000000)
            digits = "00" + digits;
        else
        if(value < 1000000000)
            digits = "0" + digits;
        return digits;
    }

    /**
     * Scores a batch of cleared blocks at a per-block rate that rises with batch size: 100 below
     * 4, 125 for 4 or 5, 200 for 6 to 9, and 300 for 10 to 19. Example: 5 blocks give 625 points
     * and 6 give 1200. An empty batch returns at once.
     */
    private void addScore(int blocks)
    {
        if(blocks == 0)
            return;
        int points = 0;
        if(blocks < 4)
            points = blocks * 100;
        else
        if(blocks < 6)
            points = blocks * 125;
        else
        if(blocks < 10)
            points = blocks * 200;
        else
        if(blocks < 20)
            points = blocks * 300;
        score += points;
        pendingBlocks = 0;
    }

    // draws a digit string using a horizontal strip of digit glyphs
    private static void drawNumber(Graphics g, Image image, String digits, int x, int y, int digitWidth, int spacing)
    {
        for(int index = 0; index < digits.length(); index++)
        {
            // For a one-character String, hashCode equals that character's code, so subtracting
            // 48, the code of '0', gives the digit value.
            int code = digits.substring(index, index + 1).hashCode();
            // Glyphs are digitWidth wide and placed digitWidth+spacing apart. Example: digitWidth 5,
            // spacing 2, x 16 puts the third digit at 16+2*7 = 30.
            int digitX = index * (digitWidth + spacing) + x;
            int digit = code - 48;
            g.setClip(digitX, y, digitWidth, image.getHeight());
            // Shifting the strip left by digit*digitWidth puts that digit's glyph under the clip
            // window.
            g.drawImage(image, digitX - digit * digitWidth, y, 20);
        }

        // Restores the full-area clip for later drawing.
        g.setClip(0, 0, screenWidth, 220);
    }

    /**
     * Returns null, after printing the path, when the resource is missing or cannot be decoded, so
     * callers must expect null.
     */
    public static Image loadImage(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch(Exception exception)
        {
            System.out.println("fileName " + path);
        }
        return image;
    }

    public static void drawSprite(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height)
    {
        // Clips to a width-by-height window and shifts the sheet so its region starting at
        // (srcX, srcY) lands at (x, y). Anchor 20 is Graphics.TOP | LEFT.
        g.setClip(x, y, width, height);
        g.drawImage(image, x - srcX, y - srcY, 20);
        // Resets the clip to the full 176 by 220 area so later drawing is not cut off.
        g.setClip(0, 0, screenWidth, 220);
    }

    private static boolean sendSms(String number, String text)
    {
        MessageConnection messageconnection = null;
        boolean sent = true;
        try
        {
            String address = "sms://" + number;
            messageconnection = (MessageConnection)Connector.open(address);
            TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
            textmessage.setAddress(address);
            textmessage.setPayloadText(text);
            messageconnection.send(textmessage);
        }
        catch(Throwable throwable)
        {
            sent = false;
        }
        if(messageconnection != null)
        {
            try
            {
                messageconnection.close();
            }
            catch(Exception exception)
            {
                return false;
            }
            return sent;
        } else
        {
            return false;
        }
    }

    /**
     * Handles the two unlock forms. On OK it sends the SMS. On success the unlocked level is
     * stored and the canvas comes back, still paused by hideNotify until -7 is pressed. On failure
     * a retry form appears. Cancel on either form returns to the title.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if(displayable == congratsForm)
        {
            if(command == okCommand)
            {
                if(sendSms("000000000", "SMS_PAYLOAD_PLACEHOLDER"))
                {
                    saveUnlock();
                    MidletApp.display.setCurrent(this);
                } else
                {
                    failForm = new Form("\u53d1\u9001\u5931\u8d25\uff01");
                    failForm.append("\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001\uff1f");
                    // New command objects replace the fields, so from here on only failForm's
                    // commands match okCommand and cancelCommand.
                    okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
                    cancelCommand = new Command("\u53d6\u6d88", Command.BACK, 1);
                    failForm.addCommand(okCommand);
                    failForm.addCommand(cancelCommand);
                    failForm.setCommandListener(this);
                    MidletApp.display.setCurrent(failForm);
                }
            } else
            if(command == cancelCommand)
            {
                enterTitleMenu();
                MidletApp.display.setCurrent(this);
            }
        } else
        if(displayable == failForm)
        {
            if(command == okCommand)
            {
                if(sendSms("000000000", "SMS_PAYLOAD_PLACEHOLDER"))
                {
                    saveUnlock();
                    MidletApp.display.setCurrent(this);
                } else
                {
                    MidletApp.display.setCurrent(failForm);
                }
            } else
            if(command == cancelCommand)
            {
                enterTitleMenu();
                MidletApp.display.setCurrent(this);
            }
        }
    }

    // asks for a paid SMS unlock when a new level beyond the stored one is reached
    private void showUpgradePrompt()
    {
        // difficulty indexes bestLevels. The form appears only when level is above the stored
        // value, so a level already unlocked passes silently.
        int difficulty = (levelCode - 7) / 2;
        if(bestLevels[difficulty] < level)
        {
            congratsForm = new Form("\u8fdb\u5165\u4e0b\u4e00\u7ea7\uff01");
            congratsForm.append("\u606d\u559c\u60a8,\u60a8\u73b0\u5728\u5df2\u7ecf\u8f7b\u677e\u5347\u7ea7,\u60a8\u60f3\u8fdb\u5165\u4e0b\u4e00\u7ea7\u5417\uff1f\u70b9\u51fb\u786e\u5b9a\u53d1\u9001\u77ed\u4fe1\u8fdb\u5165\u4e0b\u4e00\u7ea7\uff0c\u70b9\u51fb\u53d6\u6d88\u5219\u9000\u51fa\u6e38\u620f\u3002\u77ed\u4fe1\u53d1\u9001\u6210\u529f\u6536\u8d39 2 \u5143\u3002");
            okCommand = new Command("\u786e\u5b9a", Command.OK, 1);
            cancelCommand = new Command("\u53d6\u6d88", Command.BACK, 1);
            congratsForm.addCommand(okCommand);
            congratsForm.addCommand(cancelCommand);
            congratsForm.setCommandListener(this);
            MidletApp.display.setCurrent(congratsForm);
        }
    }

    /**
     * Records the current level for this difficulty, then writes all three bytes to record 1 of
     * the unlocked-level store.
     */
    private void saveUnlock()
    {
        int difficulty = (levelCode - 7) / 2;
        bestLevels[difficulty] = (byte)level;
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.write(bestLevels);
            RecordStore recordstore = RecordStore.openRecordStore("BlockSoul_D508_DB", true);
            if(recordstore.getNumRecords() > 0)
                recordstore.setRecord(1, bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            else
                recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.toByteArray().length);
            dataoutputstream.close();
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * smallFont is paint's default and also wrapText's width measure.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Thread gameThread;
    /**
     * Minimum time per frame in run, in milliseconds.
     */
    public static int frameDelay;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The current screen: 100 logo, 101 title, 16 difficulty, 11 play, 13 loading, 18 system menu,
     * 19 level-up banner, 20 saving, 21 scores, 22 paused, 23 safety row, 24 help pages, 103 text
     * page, and -1 exiting. run, paint and keyPressed read it on two threads, and every value must
     * fit in a byte.
     */
    public static byte state;
    /**
     * The state a text page or the score table returns to; set to -1 once used.
     */
    public byte savedState;
    /**
     * State saved by pauseGame and restored by resumeGame.
     */
    public byte pausedState;
    /**
     * Key flags set by keyPressed on the event thread and consumed once per frame by handleInput.
     */
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyFire;
    /**
     * True while a screen loads or the title intro runs; keyPressed ignores keys then.
     */
    public static boolean loading;
    public static Random random = new Random();
    /**
     * Byte 0 is the sound flag, 1 on and 0 off, and also serves as the sound icon's frame index.
     */
    public static byte settings[] = new byte[2];
    public MenuView systemMenu;
    public MenuView selectMenu;
    public MenuView helpMenu;
    public MenuView startMenu;
    /**
     * Null after hideNotify closes it, until enterTitleMenu or resumeGame builds a new one.
     */
    public static MusicPlayer bgMusic;
    /**
     * Bounce offset, 0 to 4, for menu arrows and pointers.
     */
    public int animOffset;
    /**
     * Pixels the board has risen since the last added row, 0 to 19.
     */
    public int rowScroll;
    /**
     * Caption y during and after the title intro; titleSlideY is mainImage's final y.
     */
    public int titleY;
    public int titleSlideY;
    /**
     * Text for the text pages. Index 0 is shown from title entry 4 and system-menu entry 3, index
     * 1 from title entry 5. Each newline starts a line in wrapText.
     */
    public static final String helpTexts[] = {
        "\n\n\n\n\n\n\n- \u6309\u952e\u8bf4\u660e -\n\u4e0a\u65b9\u5411\u952e(2\u952e)\uff1a\u5411\u4e0a\u79fb\u52a8\u5149\u6807\n\u5de6\u65b9\u5411\u952e(4\u952e)\uff1a\u5411\u5de6\u79fb\u52a8\u5149\u6807\n\u53f3\u65b9\u5411\u952e(6\u952e)\uff1a\u5411\u53f3\u79fb\u52a8\u5149\u6807\n\u4e0b\u65b9\u5411\u952e(8\u952e)\uff1a\u5411\u4e0b\u79fb\u52a8\u5149\u6807\n\u786e\u8ba4\u952e(5\u952e)\uff1a\u8f6c\u6362\u65b9\u5757\u4f4d\u7f6e\n\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de\u3001\u6253\u5f00\u6e38\u620f\u83dc\u5355\n\u5de6\u8f6f\u952e\uff1a\u786e\u8ba4\uff0c\u6682\u505c\u6e38\u620f\n\n", 
        "\n\n\n- \u53d1\u884c -\n\u793a\u4f8b\u516c\u53f8\n - \u5ba2\u670d\u70ed\u7ebf -\n010-00000000\n- \u5ba2\u670d\u90ae\u7bb1 -\nservice@publisher.example\n\n"
    };
    /**
     * Difficulty code, 11, 9 or 7. It is the starting fallInterval and the base of the levelUp
     * step, and through (levelCode - 7) / 2 it gives an index of 2, 1 or 0.
     */
    public int levelCode;
    /**
     * Frames per pixel of rise; smaller is faster, and levelUp never takes it below 1.
     */
    public int fallInterval;
    public int menuSelection;
    public int bgScroll;
    public int level;
    /**
     * The board is boardRows by boardColumns cells of 20 pixels, with cell (0, 0) at pixel (3,
     * 21).
     */
    public static int boardColumns = 6;
    public static int boardRows = 10;
    /**
     * Blocks cleared in the current matching pass; addScore scores them and resets this.
     */
    public int pendingBlocks;
    public static int frameCount;
    /**
     * board[row][column] holds colour 0 to 4, or -1 for empty. Row 0 is the top, and row boardRows
     * - 1 rises in from below.
     */
    public int board[][];
    /**
     * Pixel position of the cursor's left cell, on the same grid as the blocks.
     */
    public int cursorX;
    public int cursorY;
    public static Image logoImage;
    public static Image mainBgImage;
    public static Image mainImage;
    public static Image mainTextImage;
    public static Image arrowImage;
    public static Image blockImage;
    public static Image gameBgImage;
    public static Image gameFgImage;
    public static Image cursorRectImage;
    public static Image menuTextImage;
    public static Image soundImage;
    public static Image smokeImage;
    public static Image numberImage;
    public static Image lightImage;
    public static Image scoreRectImage;
    public static Image difficultyImage;
    public static Image difficultyTextImage;
    public static Image difficultyNumImage;
    public static Image levelUpImages[];
    public static Image helpImage;
    public static Image dialogBgImage;
    public static Image dialogTextImage;
    public static Image dialogFrames[];
    public static Image headImage0;
    public static Image headImage1;
    public static Image systemBgImage;
    public static Image systemTextImage;
    public static Image systemPointImage;
    public static Image systemSoundImage;
    public static Image scoreBgImage;
    public static Image scoreNumImage;
    public static Image scoreText2Image;
    public static Image scoreText1Image;
    public static Image loadingImage;
    public static Image pauseImage;
    public static Image selectArrowImage;
    public static Image safetyTypeImage;
    public static Image safetyRectImage;
    public int menuIndices[];
    /**
     * Sparkle state: lightFrame 0 to 4 drawn at pixel (lightX, lightY).
     */
    public boolean lightActive;
    public int levelUpTick;
    public int lightFrame;
    public int lightX;
    public int lightY;
    /**
     * True while applyGravity still finds a block over a gap; matching waits until it is false.
     */
    public boolean blocksFalling;
    /**
     * Active smoke effects; run and paint synchronize on the vector while iterating it.
     */
    public static Vector effects = new Vector();
    public Effect currentEffect;
    public int score;
    public AnimSprite personSprite;
    public boolean gameOver;
    /**
     * Matches found in one pass, each {column, row, runRight, runDown} as findMatch records them.
     */
    public int matches[][];
    public int matchCount;
    public boolean loadedFromSave;
    public int saveTimer;
    /**
     * Vertical shift of all drawing; paint's black bars cover 6 pixels above and below.
     */
    public int topOffset;
    /**
     * Defaults until loadHighScores reads the store. enterScoreScreen keeps the table highest
     * first.
     */
    public static int highScores[] = {
        5000, 4000, 3000, 2000, 1000
    };
    public static String highScoreNames[] = {
        "FAN", "FAN", "FAN", "FAN", "FAN"
    };
    /**
     * Letters of the name being entered, 'A' to 'Z'. The array is static, so the last entry is
     * offered again the next time.
     */
    public static char nameLetters[] = {
        'A', 'A', 'A'
    };
    public int nameCursor;
    /**
     * -1 when the score reached no rank.
     */
    public int newScoreRank;
    public boolean newHighScore;
    public boolean safetyMode;
    /**
     * Row chosen in safety mode, 0 to boardRows - 2.
     */
    public int safetyRow;
    public int safetyCount;
    public Image helpBgImage;
    public Image helpImages[];
    public AnimSprite helpSprite;
    /**
     * Help page 0 to 2 in state 24.
     */
    public int helpPage;
    /**
     * Six starting boards of boardRows by boardColumns, each with empty top rows and one fully
     * empty column. startGame copies one at random.
     */
    public static final int layouts[][][] = {
        {
            {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                2, 1, 1, -1, 3, 2
            }, {
                3, 2, 2, -1, 4, 1
            }, {
                1, 2, 3, -1, 4, 4
            }, {
                4, 3, 2, -1, 2, 1
            }, {
                4, 2, 3, -1, 3, 4
            }, {
                3, 1, 3, -1, 3, 2
            }
        }, {
            {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                3, 2, 2, -1, 4, 1
            }, {
                1, 2, 3, -1, 4, 4
            }, {
                4, 3, 2, -1, 2, 1
            }, {
                4, 2, 3, -1, 3, 4
            }, {
                3, 1, 3, -1, 3, 2
            }
        }, {
            {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                2, 1, -1, 1, 3, 2
            }, {
                3, 2, -1, 2, 4, 1
            }, {
                1, 2, -1, 3, 4, 4
            }, {
                4, 3, -1, 4, 2, 1
            }, {
                4, 2, -1, 2, 3, 4
            }, {
                3, 1, -1, 3, 3, 2
            }
        }, {
            {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                2, -1, 1, 1, 3, 2
            }, {
                3, -1, 2, 2, 4, 1
            }, {
                1, -1, 3, 3, 4, 4
            }, {
                4, -1, 2, 4, 2, 1
            }, {
                4, -1, 3, 2, 3, 4
            }, {
                3, -1, 3, 1, 3, 2
            }
        }, {
            {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                3, -1, 2, 2, 4, 1
            }, {
                1, -1, 3, 3, 4, 4
            }, {
                4, -1, 2, 4, 2, 1
            }, {
                4, -1, 3, 2, 3, 4
            }, {
                3, -1, 3, 1, 3, 2
            }
        }, {
            {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                -1, -1, -1, -1, -1, -1
            }, {
                3, 2, -1, 2, 4, 1
            }, {
                1, 2, -1, 3, 4, 4
            }, {
                4, 3, -1, 4, 2, 1
            }, {
                4, 2, -1, 2, 3, 4
            }, {
                3, 1, -1, 3, 3, 2
            }
        }
    };
    /**
     * Highest unlocked level per difficulty index, 0 to 2, stored as bytes.
     */
    public static byte bestLevels[] = new byte[3];
    /**
     * Forms and commands for the unlock prompt; commandAction compares them by identity.
     */
    public Form congratsForm;
    public Form failForm;
    public Command cancelCommand;
    public Command okCommand;

}
