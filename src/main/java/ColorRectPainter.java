/*
 * Fills a clipped rectangle with the current colour at a chosen alpha, through a shared row of
 * ARGB pixels that BaseCanvas.drawRgb draws for the whole height.
 */
import javax.microedition.lcdui.Graphics;

public class ColorRectPainter implements Painter
{
    /**
     * Shared by all instances and reallocated only when too short, so it never shrinks.
     */
    private static int[] rowBuffer;

    public ColorRectPainter()
    {
    }

    private void fillBuffer(int color, int p)
    {
        // Sizing to at least the screen width lets later fills reuse the array; only the first p
        // entries are rewritten.
        int size = Math.max(p, BaseCanvas.instance.getScreenWidth());
        if(rowBuffer == null || rowBuffer.length < size)
        {
            rowBuffer = new int[size];
        }
        for(int k = 0; k < p; k++)
        {
            rowBuffer[k] = color;
        }

    }

    @Override
    public void fillRect(Graphics g, int x, int y, int width, int height, int alpha)
    {
        int oleft = g.getClipX();
        int otop = g.getClipY();
        int oright = oleft + g.getClipWidth();
        int obottom = otop + g.getClipHeight();

        if(x < oleft)
        {
            width -= oleft - x;
            x = oleft;
        }
        if(x + width > oright)
        {
            width = oright - x;
        }
        if(width > 0)
        {
            if(y < otop)
            {
                height -= otop - y;
                y = otop;
            }
            if(y + height > obottom)
            {
                height = obottom - y;
            }
            if(height > 0)
            {
                // Alpha goes in the top byte over the colour's RGB, e.g. alpha 128 with 0xFF0000
                // gives 0x80FF0000.
                fillBuffer(alpha << 24 | g.getColor() & 0xffffff, width);
                BaseCanvas.drawRgb(g, rowBuffer, 0, 0, x, y, width, height, true);
            }
        }
    }
}
