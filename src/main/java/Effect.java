/*
 * Draws a one-shot smoke animation at a fixed point, one frame per paint, shifted by the offset
 * the caller passes.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The smoke puff on a cleared cell. Each paint draws the next 48x42 frame of
 * BlockSoulGame.smokeImage; after the last frame it is finished and run drops it.
 */
public final class Effect
{

    public Effect(BlockSoulGame game, int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void paint(Graphics g, int offsetX, int offsetY)
    {
        if(finished)
            return;
        BlockSoulGame.drawSprite(g, BlockSoulGame.smokeImage, x + offsetX, y + offsetY, frame * 48, 0, 48, 42);
        frame++;
        // With a 240-pixel-wide sheet there are five frames: after frame 4 is drawn, 5 * 48
        // reaches 240.
        if(frame * 48 >= BlockSoulGame.smokeImage.getWidth())
            finished = true;
    }

    public boolean finished;
    private int x;
    private int y;
    private int frame;
}
