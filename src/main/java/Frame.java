/*
 * Wraps one frame index of a SpriteData together with its bounds. Drawing is passed back to the
 * SpriteData. The position getters mirror under the flip flags: flag bit 2 mirrors x and bit 1
 * mirrors y.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One frame of a SpriteData, with the bounds that SpriteData computed for it.
 */
public class Frame extends Drawable
{
    SpriteData data;
    int index;
    public int offsetX;
    public int offsetY;
    int width;
    int height;

    /**
     * bounds must hold at least four values, read in order as x offset, y offset, width and
     * height.
     */
    Frame(SpriteData data, int index, int bounds[])
    {
        this.data = data;
        this.index = index;
        offsetX = bounds[0];
        offsetY = bounds[1];
        width = bounds[2];
        height = bounds[3];
    }

    public void draw(Graphics g, int x, int y, int flags)
    {
        data.paintFrame(g, index, x, y, flags);
    }

    /**
     * Mirrors about x = 0 like ImageSprite: offsetX 3 and width 10 give -13.
     */
    public int getOffsetX(int flags)
    {
        return (flags & 2) == 0 ? offsetX : -(offsetX + width);
    }

    public int getOffsetY(int flags)
    {
        // Mirrors about y = 0 using flag bit 1: offsetY -4 and height 12 give -8.
        return (flags & 1) == 0 ? offsetY : -(offsetY + height);
    }

    public int getX(int flags)
    {
        return getOffsetX(flags);
    }

    public int getY(int flags)
    {
        return getOffsetY(flags);
    }

    /**
     * Width and height ignore the flags, since a mirror keeps the size.
     */
    public int getWidth(int flags)
    {
        return width;
    }

    public int getHeight(int flags)
    {
        return height;
    }
}
