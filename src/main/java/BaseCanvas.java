import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas and its loop. Each pass sets GameScreen.tickCount to the milliseconds
 * since the last pass, runs the scene's logic, then paints; painting is part of the pass, since
 * the scenes change state while they paint. Keys and pointer presses are latched as bits until
 * reset().
 */
public abstract class BaseCanvas extends Canvas implements Runnable
{
    public static BaseCanvas instance;
    static final int KEY_UP = 1, KEY_DOWN = 2, KEY_LEFT = 4, KEY_RIGHT = 8, KEY_FIVE = 16,
            KEY_FIRE = 32, KEY_ONE = 64, KEY_TWO = 128, KEY_THREE = 256, KEY_SOFT_LEFT = 512,
            KEY_SOFT_RIGHT = 1024, TAP = 2048, TAP_LEFT = 4096, TAP_RIGHT = 8192;
    MIDlet midlet;
    volatile boolean running = true;
    /**
     * Keys that came since the last pass, the keys of this pass, and the keys held down.
     */
    int pendingKeys;
    int keys;
    int heldKeys;

    protected BaseCanvas()
    {
        instance = this;
    }

    public abstract void logic();

    public void run()
    {
        long last = System.currentTimeMillis();
        while(running)
        {
            long now = System.currentTimeMillis();
            GameScreen.tickCount = (int)(now - last);
            last = now;
            pass();
            repaint();
            serviceRepaints();
            resetInput();
            try
            {
                Thread.sleep(30);
            }
            catch(InterruptedException e)
            {
            }
        }
        if(midlet != null)
            midlet.notifyDestroyed();
    }

    /**
     * Takes the keys that came since the last pass and runs the scene's logic.
     */
    public void pass()
    {
        synchronized(this)
        {
            keys |= pendingKeys;
            pendingKeys = 0;
        }
        logic();
    }

    /**
     * Scene 3 of the canvas ends the program.
     */
    public void switchScene(int scene)
    {
        if(scene == 3)
            running = false;
    }

    int keyBit(int keyCode)
    {
        switch(keyCode)
        {
        case KEY_NUM1: return KEY_ONE;
        case KEY_NUM2: return KEY_TWO;
        case KEY_NUM3: return KEY_THREE;
        case KEY_NUM4: return KEY_LEFT;
        case KEY_NUM5: return KEY_FIVE;
        case KEY_NUM6: return KEY_RIGHT;
        case -6: return KEY_SOFT_LEFT;
        case -7: return KEY_SOFT_RIGHT;
        }
        switch(getGameAction(keyCode))
        {
        case UP: return KEY_UP;
        case DOWN: return KEY_DOWN;
        case LEFT: return KEY_LEFT;
        case RIGHT: return KEY_RIGHT;
        case FIRE: return KEY_FIRE;
        }
        return 0;
    }

    protected synchronized void keyPressed(int keyCode)
    {
        pendingKeys |= keyBit(keyCode);
        heldKeys |= keyBit(keyCode);
    }

    protected synchronized void keyReleased(int keyCode)
    {
        heldKeys &= ~keyBit(keyCode);
    }

    protected synchronized void pointerPressed(int x, int y)
    {
        pendingKeys |= TAP | (x < getScreenWidth() / 2 ? TAP_LEFT : TAP_RIGHT);
    }

    /**
     * Clears the keys latched since the last reset.
     */
    public void resetInput()
    {
        keys = 0;
    }

    public void reset()
    {
        resetInput();
    }

    boolean isKey(int bit)
    {
        return (keys & bit) != 0;
    }

    public int getScreenWidth()
    {
        return 240;
    }

    public int getCanvasWidth()
    {
        return getWidth();
    }

    public int getCanvasHeight()
    {
        return getHeight();
    }

    /**
     * Draws the pixels a row at a time as images, which the host blends by their alpha; its
     * drawRGB does not.
     */
    public static void drawRgb(Graphics g, int rgb[], int offset, int scanLength, int x, int y, int width, int height, boolean alpha)
    {
        int row[] = new int[width];
        for(int j = 0; j < height; j++)
        {
            System.arraycopy(rgb, offset + j * scanLength, row, 0, width);
            g.drawImage(Image.createRGBImage(row, width, 1, alpha), x, y + j, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2)
    {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void appendNumber(StringBuffer buffer, int n)
    {
        buffer.append(n);
    }
}
