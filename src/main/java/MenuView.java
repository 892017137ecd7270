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

    public MenuView(Image aimage[], int i, int j, int k, int l)
    {
        this(aimage, null, i, j, k, l, 0);
    }

    public MenuView(Image aimage[], String as[], int i, int j, int k, int l, int i1)
    {
        selectable = true;
        wrapSelection = true;
        lines = as;
        x = i;
        y = j;
        rows = k;
        columns = l;
        width = i1;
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

    public void handleKey(int i)
    {
        if(textMode)
        {
            // Scrolls one line at a time, and never past the last full page.
            if((i == -1 || i == Canvas.KEY_NUM2) && scrollPosition > 0)
                scrollPosition--;
            else
            if((i == -2 || i == Canvas.KEY_NUM8) && scrollPosition < lines.length - rows)
                scrollPosition++;
            return;
        }
        if(columns > 1 && (i == -3 || i == Canvas.KEY_NUM4))
            moveSelection(-1);
        else
        if(columns > 1 && (i == -4 || i == Canvas.KEY_NUM6))
            moveSelection(1);
        else
        if(rows > 1 && (i == -1 || i == Canvas.KEY_NUM2))
            moveSelection(-columns);
        else
        if(rows > 1 && (i == -2 || i == Canvas.KEY_NUM8))
            moveSelection(columns);
        else
        if(active && selectable && BlockSoulGame.isConfirmKey(i))
            listener.onMenuAction(this, selected);
    }

    private void moveSelection(int i)
    {
        int j = rows * columns;
        selected += i;
        if(selected < 0)
            selected = wrapSelection ? selected + j : 0;
        else
        if(selected >= j)
            selected = wrapSelection ? selected - j : j - 1;
    }

    /**
     * Moves the drawn text a few pixels toward scrollPosition, so a scroll glides over frames.
     */
    public void update()
    {
        int i = scrollPosition * BlockSoulGame.smallFont.getHeight();
        if(textOffset < i)
            textOffset = Math.min(textOffset + 4, i);
        else
            textOffset = Math.max(textOffset - 4, i);
    }

    public void paint(Graphics g)
    {
        Font font = BlockSoulGame.smallFont;
        int i = font.getHeight();
        g.setClip(0, y, BlockSoulGame.screenWidth, rows * i);
        g.setColor(0xffffff);
        for(int j = 0; j < lines.length; j++)
            g.drawString(lines[j], x + (width - BlockSoulGame.textWidth(lines[j], font)) / 2, (y + j * i) - textOffset, 20);

        g.setClip(0, 0, BlockSoulGame.screenWidth, 220);
    }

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
