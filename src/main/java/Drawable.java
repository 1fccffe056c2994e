/*
 * Abstract drawing element: subclasses give draw and their offset and size for a flags value.
 * paint draws at the origin with no flags, and collectRects asks fillRects for rectangles with
 * layer -1, which by default reports none.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Drawable
{
    protected Drawable()
    {
    }

    public void paint(Graphics g)
    {
        draw(g, 0, 0, 0);
    }

    public abstract void draw(Graphics g, int x, int y, int flags);

    public abstract int getOffsetX(int flags);

    public abstract int getOffsetY(int flags);

    public abstract int getWidth(int flags);

    public abstract int getHeight(int flags);

    public final int collectRects(int flags, Bounds rects[])
    {
        return fillRects(flags, rects, -1);
    }

    public int fillRects(int flags, Bounds rects[], int layer)
    {
        return 0;
    }

    public int hasArea()
    {
        return 0;
    }
}
