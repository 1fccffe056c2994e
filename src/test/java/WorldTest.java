/*
 * Plays through GameScreen's key handlers and Emulator's passes rather than by calling the actors,
 * so each test covers input, the player's state, the actors and GameScreen's shared statics
 * together. Emulator.standOn puts the player on an actor, and the checks on GameScreen.nextScene
 * follow the keys: 8 after the left soft key, 9 after the right one, and 3 when play returns to
 * the world. Two tests get a fresh main menu through FrontEndTest.toMainMenu to see what the save
 * kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world as a player meets it, through GameScreen's passes.
 */
public class WorldTest
{
    @Test
    public void aHeldArrowWalksAndReleaseStops() throws Exception
    {
        GameScreen screen = Emulator.newGame();
        int x = GameScreen.player.posX;
        screen.keyPressed(Emulator.RIGHT);
        Emulator.passes(screen, 10);
        // Ten passes with RIGHT held put the player in state 2 and move him 20 to the right.
        assertEquals(2, GameScreen.player.state);
        assertEquals(x + 20, GameScreen.player.posX);
        screen.keyReleased(Emulator.RIGHT);
        // One pass after release is enough to return to state 0, and it moves the player no
        // further.
        Emulator.pass(screen);
        assertEquals(0, GameScreen.player.state);
        assertEquals(x + 20, GameScreen.player.posX);
    }

    @Test
    public void anObjectsActivityPlaysAndEndsWithItsMessageThatFireCloses() throws Exception
    {
        GameScreen screen = Emulator.newGame();
        Monster object = screen.actors[1];
        // actors[1] of a new game is a type-4 object.
        assertEquals(4, object.type);
        Emulator.standOn(object);
        // FIRE while standing on it sets state 21, busy and object phase 1, the state MonsterTest
        // sets by hand.
        Emulator.press(screen, Emulator.FIRE, 1);
        assertEquals(21, GameScreen.player.state);
        assertTrue(GameScreen.busy);
        assertEquals(1, object.phase);
        // Twenty passes run the activity out and open message 47, whose text in MakeResources
        // names day 1 with counters 1 and 2 below 20.
        Emulator.passes(screen, 20);
        assertEquals(0, GameScreen.player.state);
        assertFalse(GameScreen.busy);
        assertEquals(0, object.phase);
        assertTrue(GameScreen.messageOpen);
        assertEquals(47, GameScreen.currentCommand);
        // the world under the message is dimmed, not black
        assertEquals(0x0f0b08, Emulator.pixel(5, 250));
        // A single FIRE closes the message.
        Emulator.press(screen, Emulator.FIRE, 1);
        assertFalse(GameScreen.messageOpen);
    }

    @Test
    public void pastMidnightThePlayerSleepsAndTheNextDayIsSavedAndContinued() throws Exception
    {
        GameScreen screen = Emulator.newGame();
        // Counter 2, Rahul's affection and scrollLimit are set before the night so the reload
        // below can show that the save kept them.
        GameScreen.player.counters[2] = 30;
        screen.datingScene.rahulAffection = 15;
        GameScreen.scrollLimit = 250;
        // At 1431 minutes, 23 h 51 min, a single pass puts the player to sleep in state 5.
        GameScreen.clockMinutes = 1431;
        Emulator.pass(screen);
        assertEquals(5, GameScreen.player.state);
        // Twenty more passes finish the sleep: day 2, state 0, and a clock below 500.
        Emulator.passes(screen, 20);
        assertEquals(2, screen.dayNumber);
        assertEquals(0, GameScreen.player.state);
        assertTrue(GameScreen.clockMinutes < 500);

        // the program started again: continue is the second item
        screen = FrontEndTest.toMainMenu();
        // A fresh main menu still sees the save written when the day changed.
        assertTrue(GameScreen.saveExists);
        // DOWN, then FIRE, picks continue and goes to scene 3 with the day, counter 2, its copy in
        // countersCopy, Rahul's affection and scrollLimit as they were saved.
        Emulator.press(screen, Emulator.DOWN, 1);
        Emulator.press(screen, Emulator.FIRE, 30);
        assertEquals(3, GameScreen.nextScene);
        assertEquals(2, screen.dayNumber);
        assertEquals(30, GameScreen.player.counters[2]);
        assertEquals(30, GameScreen.player.countersCopy[2]);
        assertEquals(15, screen.datingScene.rahulAffection);
        // day 2 starts Rohan again from nothing
        assertEquals(0, screen.datingScene.rohanAffection);
        assertEquals(250, GameScreen.scrollLimit);
    }

    @Test
    public void theMapOpensAStageWithItsCharacters() throws Exception
    {
        GameScreen screen = Emulator.newGame();
        // The left soft key opens scene 8.
        Emulator.press(screen, Emulator.SOFT_LEFT, 2);
        assertEquals(8, GameScreen.nextScene);
        // Two RIGHT presses and FIRE pick stage 2, whose scene has two actors, of types 2 and 18.
        Emulator.press(screen, Emulator.RIGHT, 1);
        Emulator.press(screen, Emulator.RIGHT, 1);
        Emulator.press(screen, Emulator.FIRE, 5);
        assertEquals(3, GameScreen.nextScene);
        assertEquals(2, GameScreen.stage);
        assertEquals(2, screen.actors.length);
        assertEquals(2, screen.actors[0].type);
        assertEquals(18, screen.actors[1].type);
        int y = screen.actors[0].posY;
        // Nine passes later the first actor's posY has grown with no key pressed.
        Emulator.passes(screen, 9);
        assertTrue(screen.actors[0].posY > y);
    }

    @Test
    public void aCharacterThePlayerTouchesFacesHimAndWalksOnAfter() throws Exception
    {
        GameScreen screen = Emulator.newGame();
        GameScreen.stage = 1;
        // With stage set to 1 by hand, initScene rebuilds the actors, and actors[0] is the
        // character the test touches.
        screen.initScene();
        Monster rahul = screen.actors[0];
        Emulator.standOn(rahul);
        // While the player stands on him, Rahul's phase is 0 and six passes leave his posX
        // unchanged.
        Emulator.pass(screen);
        assertEquals(0, rahul.phase);
        int x = rahul.posX;
        Emulator.passes(screen, 6);
        assertEquals(x, rahul.posX);
        // Moving the player to y 300 lets one pass put Rahul back in phase 3, the sweep
        // MonsterTest starts in.
        GameScreen.player.posY = 300;
        Emulator.pass(screen);
        assertEquals(3, rahul.phase);
    }

    @Test
    public void pauseResumesTheWorldAndQuitAsksBeforeTheSaveIsLost() throws Exception
    {
        GameScreen screen = Emulator.newGame();
        // The right soft key opens scene 9, and FIRE there returns to scene 3.
        Emulator.press(screen, Emulator.SOFT_RIGHT, 10);
        assertEquals(9, GameScreen.nextScene);
        Emulator.press(screen, Emulator.FIRE, 10);
        assertEquals(3, GameScreen.nextScene);

        // Passing midnight writes a save, which the quit path below must then remove.
        GameScreen.clockMinutes = 1431;
        Emulator.passes(screen, 20);
        assertTrue(GameScreen.saveExists);
        Emulator.press(screen, Emulator.SOFT_RIGHT, 10);
        // The second pause item leads to scene 16, and the right soft key from there returns to
        // pause.
        Emulator.press(screen, Emulator.DOWN, 1);
        Emulator.press(screen, Emulator.FIRE, 10);
        assertEquals(16, GameScreen.nextScene);
        Emulator.press(screen, Emulator.SOFT_RIGHT, 10);
        assertEquals(9, GameScreen.nextScene);
        // The same item again, answered with the left soft key, goes to scene 10 and clears
        // saveExists.
        Emulator.press(screen, Emulator.DOWN, 1);
        Emulator.press(screen, Emulator.FIRE, 10);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        assertEquals(10, GameScreen.nextScene);
        assertFalse(GameScreen.saveExists);
        // A fresh main menu also reports no save, so it is gone from the stored state as well as
        // from the flag.
        assertFalse(FrontEndTest.toMainMenu().saveExists);
    }
}
