import javax.microedition.lcdui.Graphics;

/**
 * Fills a rectangle in the graphics colour at the given alpha, 0 to 255.
 */
public interface Painter
{
    public abstract void fillRect(Graphics g, int x, int y, int width, int height, int alpha);
}
