/*
 * Loads a strip image and a binary table of animations, then on each paint draws one frame and
 * steps forward, either looping or holding the last frame. paint uses whichever animation was
 * chosen last, or the first one by default. A caller reads finished to learn when a single play
 * has ended.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet of equal frames laid side by side, and its animation table. The .bin holds the
 * frame width and height (one unsigned byte each), the number of animations, and for each
 * animation its frame count followed by that many frame numbers (one byte each).
 */
public final class AnimSprite
{

    public AnimSprite(String imagePath, String tablePath)
    {
        sheet = BlockSoulGame.loadImage(imagePath);
        try
        {
            // Each stored byte names a column of the sheet, and paint multiplies it by frameWidth.
            // For example, frame number 3 with 40-pixel frames starts at x 120.
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(tablePath));
            frameWidth = datainputstream.readUnsignedByte();
            frameHeight = datainputstream.readUnsignedByte();
            animations = new byte[datainputstream.readUnsignedByte()][];
            for(int i = 0; i < animations.length; i++)
            {
                animations[i] = new byte[datainputstream.readUnsignedByte()];
                datainputstream.readFully(animations[i]);
            }

            datainputstream.close();
        }
        catch(Exception exception)
        {
            // On a read failure only the table path is printed, and construction still completes
            // with whatever was read so far.
            System.out.println("fileName " + tablePath);
        }
    }

    /**
     * Loops the animation: paint wraps the frame back to 0 after the last one.
     */
    public void setAnimation(int index)
    {
        playAnimation(index, false);
    }

    public void playAnimation(int index, boolean once)
    {
        animation = index;
        // Resetting the frame and finished lets the same sprite replay an animation it has already
        // finished.
        frame = 0;
        this.once = once;
        finished = false;
    }

    /**
     * Draws the current frame centred on x with its top at y, then steps to the next one.
     */
    public void paint(Graphics g, int x, int y)
    {
        byte frames[] = animations[animation];
        BlockSoulGame.drawSprite(g, sheet, x - frameWidth / 2, y, frames[frame] * frameWidth, 0, frameWidth, frameHeight);
        // frame counts paints. In a 4-frame loop the fifth paint shows frames[0] again; with once
        // set, frames[3] is drawn on every paint from then on.
        if(++frame < frames.length)
            return;
        if(once)
        {
            // The last frame stays on screen once a single play has ended.
            frame--;
            finished = true;
        } else
        {
            frame = 0;
        }
    }

    public boolean finished;
    private Image sheet;
    private int frameWidth;
    private int frameHeight;
    private byte animations[][];
    private int animation;
    private int frame;
    private boolean once;
}
