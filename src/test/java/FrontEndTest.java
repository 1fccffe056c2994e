/*
 * Plays the front end through Emulator key presses and 33 ms passes and checks
 * GameScreen.nextScene after each step: 0 on the splash, 11 for the sound question, 1 after it, 10
 * in the main menu, 12, 13 and 15 for the text items, 14 for the exit question and 3 for a new
 * game. Pixel reads check the menu marker and the soft-key labels, and the exit checks watch
 * screen.running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The front end as a player goes through it: splash, sound question, title, main menu and its
 * items.
 */
public class FrontEndTest
{
    /**
     * Starts the game and answers the sound question and the title with the left soft key.
     */
    static GameScreen toMainMenu() throws Exception
    {
        GameScreen screen = Emulator.start();
        // 45 passes, about 1.5 s, end the splash, and 10 passes after each answer let the next
        // scene settle.
        Emulator.passes(screen, 45);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        return screen;
    }

    @Test
    public void startsAndReachesTheMainMenu() throws Exception
    {
        GameScreen screen = Emulator.start();
        // 44 passes leave scene 0 and the 45th brings 11, so the splash lasts exactly 45 passes.
        Emulator.passes(screen, 44);
        assertEquals(0, GameScreen.nextScene);
        Emulator.pass(screen);
        assertEquals(11, GameScreen.nextScene);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        assertEquals(1, GameScreen.nextScene);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        assertEquals(10, GameScreen.nextScene);
        // the marker follows the item, and only the left soft key has a label
        assertEquals(0xffffff, Emulator.pixel(2, 25));
        // One DOWN moves the white marker from y 25 to y 60.
        Emulator.press(screen, Emulator.DOWN, 1);
        assertEquals(0xffffff, Emulator.pixel(2, 60));
        assertTrue(Emulator.pixel(2, 25) != 0xffffff);
        // The bottom-left corner is white for the left label, and the bottom-right is not.
        assertEquals(0xffffff, Emulator.pixel(2, 318));
        assertTrue(Emulator.pixel(238, 318) != 0xffffff);
    }

    @Test
    public void theSoundAnswerTurnsTheMusicOnOrOff() throws Exception
    {
        // lastSoundTime is zeroed first, so finding it above 0 later shows a sound played only
        // after the left answer, while the right answer leaves music off and the time at 0.
        GameController.lastSoundTime = 0;
        GameScreen screen = Emulator.start();
        Emulator.passes(screen, 45);
        Emulator.press(screen, Emulator.SOFT_RIGHT, 10);
        assertEquals(1, GameScreen.nextScene);
        assertFalse(GameController.musicEnabled);
        assertEquals(0, GameController.lastSoundTime);

        screen = Emulator.start();
        Emulator.passes(screen, 45);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        assertTrue(GameController.musicEnabled);
        assertTrue(GameController.lastSoundTime > 0);
    }

    @Test
    public void eachTextItemOpensItsSceneAndTheRightSoftKeyReturns() throws Exception
    {
        GameScreen screen = toMainMenu();
        int scenes[] = {12, 13, 15};
        for(int i = 0; i < scenes.length; i++)
        {
            Emulator.press(screen, Emulator.DOWN, 1);
            Emulator.press(screen, Emulator.FIRE, 2);
            assertEquals(scenes[i], GameScreen.nextScene);
            Emulator.press(screen, Emulator.SOFT_RIGHT, 25);
            assertEquals(10, GameScreen.nextScene);
            // The loop relies on the menu reopening on its first item: i + 1 DOWN presses bring
            // back item i + 1, and the next round's DOWN moves one further, so items 1, 2 and 3
            // are opened in turn.
            for(int j = 0; j <= i; j++)
                Emulator.press(screen, Emulator.DOWN, 1);
        }
    }

    @Test
    public void theHelpTextScrollsDownAndBackUp() throws Exception
    {
        GameScreen screen = toMainMenu();
        Emulator.press(screen, Emulator.DOWN, 1);
        Emulator.press(screen, Emulator.FIRE, 20);
        // top is taken after 20 passes; one DOWN sets scrollOffsetMax to 1 and lowers
        // scrollPosition, and the second UP, past the top, leaves the offset at 0 and the position
        // at top.
        int top = GameController.scrollPosition;
        Emulator.press(screen, Emulator.DOWN, 1);
        assertEquals(1, GameController.scrollOffsetMax);
        assertTrue(GameController.scrollPosition < top);
        Emulator.press(screen, Emulator.UP, 1);
        Emulator.press(screen, Emulator.UP, 1);
        assertEquals(0, GameController.scrollOffsetMax);
        assertEquals(top, GameController.scrollPosition);
    }

    @Test
    public void exitAsksAndYesEndsTheProgram() throws Exception
    {
        GameScreen screen = toMainMenu();
        // UP from the first item reaches exit, whose question is scene 14.
        Emulator.press(screen, Emulator.UP, 1);
        Emulator.press(screen, Emulator.FIRE, 2);
        assertEquals(14, GameScreen.nextScene);
        // SOFT_RIGHT answers no, so the menu is back at 10 and the game is still running.
        Emulator.press(screen, Emulator.SOFT_RIGHT, 10);
        assertEquals(10, GameScreen.nextScene);
        assertTrue(screen.running);

        // The exit command opens the same question after one pass, and SOFT_LEFT answers yes,
        // which makes running false.
        screen.commandAction(screen.exitCommand, screen);
        Emulator.pass(screen);
        assertEquals(14, GameScreen.nextScene);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        assertFalse(screen.running);

        // the host destroys the MIDlet
        GameMIDlet midlet = new GameMIDlet();
        midlet.screen = screen = toMainMenu();
        midlet.destroyApp(true);
        assertFalse(screen.running);
    }

    @Test
    public void newGameOpensHomeOnDayOne() throws Exception
    {
        GameScreen screen = toMainMenu();
        // FIRE on the first item starts a new game.
        Emulator.press(screen, Emulator.FIRE, 10);
        assertEquals(3, GameScreen.nextScene);
        assertEquals(1, screen.dayNumber);
        assertEquals(0, GameScreen.stage);
        assertEquals(8, screen.actors.length);
    }
}
