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

    public AnimSprite(String s, String s1)
    {
        sheet = BlockSoulGame.loadImage(s);
        try
        {
            DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(s1));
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
            System.out.println((new StringBuffer("fileName ")).append(s1).toString());
        }
    }

    public void setAnimation(int i)
    {
        playAnimation(i, false);
    }

    public void playAnimation(int i, boolean flag)
    {
        animation = i;
        frame = 0;
        once = flag;
        finished = false;
    }

    /**
     * Draws the current frame centred on x with its top at y, then steps to the next one.
     */
    public void paint(Graphics g, int i, int j)
    {
        byte abyte0[] = animations[animation];
        BlockSoulGame.drawSprite(g, sheet, i - frameWidth / 2, j, abyte0[frame] * frameWidth, 0, frameWidth, frameHeight);
        if(++frame < abyte0.length)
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
