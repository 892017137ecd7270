import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher, the way the phone starts it, and
 * presses keys on the canvas that it shows.
 */
final class Driver
{
    static BlockSoulGame game;

    /** Starts the MIDlet and waits for the title menu to take keys. */
    static BlockSoulGame start()
    {
        Headless.main(new String[] {"--appclassloader", "system", "MidletApp"});
        waitFor(() -> MidletApp.display != null && MidletApp.display.getCurrent() instanceof BlockSoulGame);
        game = (BlockSoulGame) MidletApp.display.getCurrent();
        waitFor(() -> BlockSoulGame.state == 101 && !BlockSoulGame.loading);
        return game;
    }

    static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    static void press(int... keys)
    {
        for (int key : keys)
        {
            game.keyPressed(key);
            game.keyReleased(key);
        }
    }
}
