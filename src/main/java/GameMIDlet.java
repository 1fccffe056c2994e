/*
 * Creates the GameScreen only on the first startApp, so a later resume keeps the running game.
 * destroyApp clears midlet before stopping the loop, so the loop's exit skips notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Builds the game's canvas once, full screen, and starts its loop.
 */
public class GameMIDlet extends MIDlet
{
    GameScreen screen;

    protected void startApp()
    {
        if(screen == null)
        {
            screen = new GameScreen();
            screen.midlet = this;
            Display.getDisplay(this).setCurrent(screen);
            new Thread(screen).start();
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        if(screen != null)
        {
            screen.midlet = null;
            screen.running = false;
        }
    }
}
