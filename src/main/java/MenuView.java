/*
 * Keeps a selection index over rows × columns entries and moves it with the direction keys,
 * wrapping or clamping at the ends. In textMode the same keys change scrollPosition instead, and
 * update eases the drawn offset toward it one frame at a time. The caller must therefore call
 * update every frame for a scroll to show. The confirm key reaches the static listener only after
 * activate, and only while selectable is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of rows by columns entries moved with the direction keys, or in textMode a page of text
 * lines that scrolls. An activated, selectable menu reports the confirm key to listener.
 */
public final class MenuView
{

    public MenuView(Image images[], int x, int y, int rows, int columns)
    {
        this(images, null, x, y, rows, columns, 0);
    }

    public MenuView(Image images[], String lines[], int x, int y, int rows, int columns, int width)
    {
        selectable = true;
        wrapSelection = true;
        this.lines = lines;
        this.x = x;
        this.y = y;
        this.rows = rows;
        this.columns = columns;
        this.width = width;
    }

    public void activate()
    {
        active = true;
    }

    public void resetSelection()
    {
        selected = 0;
    }

    public int getSelected()
    {
        return selected;
    }

    /**
     * Key codes -1 to -4 are read together with KEY_NUM2, 8, 4 and 6 as up, down, left and right.
     * A direction this grid cannot move in, such as left with one column, falls through to the
     * confirm check.
     */
    public void handleKey(int keyCode)
    {
        if(textMode)
        {
            // Scrolls one line at a time, and never past the last full page.
            if((keyCode == -1 || keyCode == Canvas.KEY_NUM2) && scrollPosition > 0)
                scrollPosition--;
            else
            if((keyCode == -2 || keyCode == Canvas.KEY_NUM8) && scrollPosition < lines.length - rows)
                scrollPosition++;
            // Text mode never passes the confirm key to listener.
            return;
        }
        if(columns > 1 && (keyCode == -3 || keyCode == Canvas.KEY_NUM4))
            moveSelection(-1);
        else
        if(columns > 1 && (keyCode == -4 || keyCode == Canvas.KEY_NUM6))
            moveSelection(1);
        else
        if(rows > 1 && (keyCode == -1 || keyCode == Canvas.KEY_NUM2))
            moveSelection(-columns);
        else
        if(rows > 1 && (keyCode == -2 || keyCode == Canvas.KEY_NUM8))
            moveSelection(columns);
        else
        if(active && selectable && BlockSoulGame.isConfirmKey(keyCode))
            listener.onMenuAction(this, selected);
    }

    /**
     * Adding or subtracting count once is enough, because a step is at most columns. In a one-row
     * grid of seven, left from 0 gives -1 + 7 = 6; with wrapSelection off it stops at 0 or count -
     * 1.
     */
    private void moveSelection(int step)
    {
        int count = rows * columns;
        selected += step;
        if(selected < 0)
            selected = wrapSelection ? selected + count : 0;
        else
        if(selected >= count)
            selected = wrapSelection ? selected - count : count - 1;
    }

    /**
     * Moves the drawn text a few pixels toward scrollPosition, so a scroll glides over frames.
     */
    public void update()
    {
        // With a 16-pixel font and scrollPosition 2 the target is 32, which is reached from 0 in
        // eight updates of 4 pixels.
        int target = scrollPosition * BlockSoulGame.smallFont.getHeight();
        if(textOffset < target)
            textOffset = Math.min(textOffset + 4, target);
        else
            textOffset = Math.max(textOffset - 4, target);
    }

    public void paint(Graphics g)
    {
        Font font = BlockSoulGame.smallFont;
        int lineHeight = font.getHeight();
        // The clip hides lines scrolled above or below the visible page of rows lines.
        g.setClip(0, y, BlockSoulGame.screenWidth, rows * lineHeight);
        g.setColor(0xffffff);
        // Anchor 20 is TOP|LEFT, and x centres each line in width: with width 200, a 60-pixel line
        // starts at x + 70.
        for(int line = 0; line < lines.length; line++)
            g.drawString(lines[line], x + (width - BlockSoulGame.textWidth(lines[line], font)) / 2, (y + line * lineHeight) - textOffset, 20);

        // A wider clip is restored so that later drawing in the same frame is not cut to this
        // page.
        g.setClip(0, 0, BlockSoulGame.screenWidth, 220);
    }

    /**
     * Static, so every menu reports to the same game.
     */
    public static BlockSoulGame listener;
    public boolean selectable;
    public boolean wrapSelection;
    public boolean textMode;
    public int scrollPosition;
    private String lines[];
    private int x;
    private int y;
    private int rows;
    private int columns;
    private int width;
    private int selected;
    private boolean active;
    private int textOffset;
}
