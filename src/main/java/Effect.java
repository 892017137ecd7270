import javax.microedition.lcdui.Graphics;

/**
 * The smoke puff on a cleared cell. Each paint draws the next 48x42 frame of
 * BlockSoulGame.smokeImage; after the last frame it is finished and run drops it.
 */
public final class Effect
{

    public Effect(BlockSoulGame blocksoulgame, int i, int j)
    {
        x = i;
        y = j;
    }

    public void paint(Graphics g, int i, int j)
    {
        if(finished)
            return;
        BlockSoulGame.drawSprite(g, BlockSoulGame.smokeImage, x + i, y + j, frame * 48, 0, 48, 42);
        frame++;
        if(frame * 48 >= BlockSoulGame.smokeImage.getWidth())
            finished = true;
    }

    public boolean finished;
    private int x;
    private int y;
    private int frame;
}
