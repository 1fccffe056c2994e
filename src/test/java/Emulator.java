import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the game's canvas on MicroEmulator's large device, with the record store in memory, one
 * pass of 33 ms at a time, as BaseCanvas's loop does.
 */
public class Emulator
{
    static Image image;
    static Graphics graphics;

    static GameScreen start() throws Exception
    {
        if(graphics == null)
        {
            System.setProperty("java.awt.headless", "true");
            Headless headless = new Headless();
            Field emulator = Headless.class.getDeclaredField("emulator");
            emulator.setAccessible(true);
            ((Common)emulator.get(headless)).initParams(new ArrayList(Arrays.asList("--device", "org/microemu/device/large/device.xml", "--rms", "memory")), null, J2SEDevice.class);
            image = Image.createImage(240, 320);
            graphics = image.getGraphics();
        }
        GameScreen.nextScene = 0;
        GameController.fadeTimer = 0;
        return new GameScreen();
    }

    /**
     * Starts the game, turns the sound off and takes "new game" in the main menu: home, day 1.
     */
    static GameScreen newGame() throws Exception
    {
        GameScreen screen = start();
        passes(screen, 45);
        press(screen, SOFT_RIGHT, 10);
        press(screen, SOFT_LEFT, 10);
        press(screen, FIRE, 30);
        return screen;
    }

    /**
     * Puts the player's feet on an actor.
     */
    static void standOn(Monster actor)
    {
        GameScreen.player.posX = actor.posX - GameScreen.offsetX;
        GameScreen.player.posY = actor.posY - GameScreen.offsetY - 10;
    }

    /**
     * The colour of a pixel of the last pass's paint.
     */
    static int pixel(int x, int y)
    {
        int rgb[] = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void pass(GameScreen screen)
    {
        GameScreen.tickCount = 33;
        screen.pass();
        screen.paint(graphics);
        screen.resetInput();
    }

    static void passes(GameScreen screen, int n)
    {
        for(int i = 0; i < n; i++)
            pass(screen);
    }

    /**
     * A key pressed and released, then n passes.
     */
    static void press(GameScreen screen, int keyCode, int n)
    {
        screen.keyPressed(keyCode);
        screen.keyReleased(keyCode);
        passes(screen, n);
    }

    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
}
