/*
 * Boots the MIDlet once per JVM in MicroEmulator's headless launcher and drives it only through
 * simulated key presses and commands. It stays in step with the game by polling the game's static
 * state and frame counter. Every wait polls every 5 ms and fails after 30 seconds. press, command
 * and settle route their work through the event thread, so any state read afterwards reflects what
 * that thread has done.
 */
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher, the way the phone starts it, and hands
 * key presses and commands to the host, which passes them to the game on its event thread.
 */
final class Driver
{
    /**
     * Shared across test classes, because the MIDlet starts only once and each test resumes from
     * the title.
     */
    static BlockSoulGame game;

    /** Starts the MIDlet once in this JVM and brings it to the title menu's first entry. */
    static BlockSoulGame start()
    {
        if (game == null)
        {
            Headless.main(new String[] {"--appclassloader", "system", "MidletApp"});
            waitFor(() -> MidletApp.display != null && MidletApp.display.getCurrent() instanceof BlockSoulGame);
            game = (BlockSoulGame) MidletApp.display.getCurrent();
        }
        // Every test begins at the title with the first entry selected, whatever the previous test
        // left behind.
        toTitle();
        select(0);
        return game;
    }

    static boolean atTitle()
    {
        // The canvas must also be the current screen, so that a form left open is not mistaken for
        // the title.
        return BlockSoulGame.state == 101 && !BlockSoulGame.loading && MidletApp.display.getCurrent() == game;
    }

    /** Goes back to the title menu from wherever a test left the game, through its own keys. */
    static void toTitle()
    {
        long end = System.currentTimeMillis() + 30000;
        while (!atTitle() && System.currentTimeMillis() < end)
        {
            // A form on screen is dismissed with its cancel command. In play (11), -7 opens the
            // system menu (18). There, up steps toward entry 4, which 53 turns into the title. 53
            // moves on from states 23 and 24, and -7 leaves 16, 21, 22 and 103. Any other state is
            // left to change by itself over frames.
            Displayable current = MidletApp.display.getCurrent();
            if (current != game && current != null)
            {
                command(game.cancelCommand);
                waitFor(() -> MidletApp.display.getCurrent() == game);
            }
            else if (BlockSoulGame.state == 11)
                press(-7);
            else if (BlockSoulGame.state == 18)
                press(game.systemMenu.getSelected() == 4 ? 53 : -1);
            else if (BlockSoulGame.state == 23 || BlockSoulGame.state == 24)
                press(53);
            else if (BlockSoulGame.state == 16 || BlockSoulGame.state == 21 || BlockSoulGame.state == 22 || BlockSoulGame.state == 103)
                press(-7);
            else
                frames(1);
        }
        assertTrue("not back at the title", atTitle());
    }

    static void select(int entry)
    {
        // Left moves one entry back and wraps, so any entry can be reached.
        while (game.startMenu.getSelected() != entry)
            press(-3);
    }

    /** From the title: help pages, then the first difficulty, into play. */
    static void newGame()
    {
        select(0);
        // One confirm opens the help pages, three step through them, and the fifth starts the
        // first difficulty.
        press(53, 53, 53, 53, 53);
        waitFor(() -> BlockSoulGame.state == 11);
    }

    static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep();
        }
    }

    /** Waits until the game loop has run n more frames. */
    static void frames(int n)
    {
        for (int i = 0; i < n; i++)
        {
            // The count is captured before waiting, so any change of the counter is taken as one
            // frame.
            int frame = BlockSoulGame.frameCount;
            waitFor(() -> BlockSoulGame.frameCount != frame);
        }
    }

    /**
     * Presses and holds each key for two frames, as a player's tap does, then releases it. Like a
     * player, it waits until a loading screen or the title intro is over.
     */
    static void press(int... keys)
    {
        for (int key : keys)
        {
            waitFor(() -> !BlockSoulGame.loading);
            DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
            access.keyPressed(key);
            // Ensures the press has been handled before frames are counted and the key is
            // released.
            settle();
            frames(2);
            access.keyReleased(key);
            settle();
        }
    }

    static void command(Command command)
    {
        DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable current = access.getCurrent();
        // commandAction runs on the event thread, as the platform would call it. current is read
        // before queuing, so the command goes to the screen shown now.
        MidletApp.display.callSerially(() -> access.commandAction(command, current));
        settle();
    }

    /** Waits until the host's event thread has handled everything queued so far. */
    static void settle()
    {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs calls in order, so when this one counts down, everything queued
        // earlier has run.
        MidletApp.display.callSerially(done::countDown);
        try
        {
            assertTrue("the event thread is stuck", done.await(30, TimeUnit.SECONDS));
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    private static void sleep()
    {
        try
        {
            Thread.sleep(5);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }
}
