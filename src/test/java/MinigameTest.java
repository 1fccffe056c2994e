/*
 * Opens each minigame from the map (places 4, 5 and 6) and plays it with Emulator until it ends.
 * It then checks the scene it returns to, player.counters, scrollLimit, the clock and MemoryGame's
 * static lengths. open() builds a fresh game each time, finish() runs passes until the result is
 * over, and assertCountersShown compares counters with countersCopy. The memory game runs inside
 * scene 3 with GameScreen.paused set, so its end shows as paused clearing instead of as a scene
 * change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The three minigames from the map to their win or loss, with the counters that result.
 */
public class MinigameTest
{
    /**
     * A new game, the map, and place n.
     */
    static GameScreen open(int place) throws Exception
    {
        GameScreen screen = Emulator.newGame();
        // SOFT_LEFT opens the map, and each RIGHT moves one place on from place 0.
        Emulator.press(screen, Emulator.SOFT_LEFT, 2);
        for(int i = 0; i < place; i++)
            Emulator.press(screen, Emulator.RIGHT, 1);
        Emulator.press(screen, Emulator.FIRE, 3);
        return screen;
    }

    /**
     * Pause, quit, yes, and a new game.
     */
    static void restart(GameScreen screen)
    {
        Emulator.press(screen, Emulator.SOFT_RIGHT, 10);
        Emulator.press(screen, Emulator.DOWN, 1);
        Emulator.press(screen, Emulator.FIRE, 10);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        Emulator.press(screen, Emulator.FIRE, 30);
    }

    /**
     * Passes until the result sequence has shown every counter and the game has left its scene.
     */
    static void finish(GameScreen screen, int scene)
    {
        // For scenes 4 and 5 the loop runs while nextScene is unchanged, and for scene 3 it runs
        // while paused is still set; 2000 passes, about 66 s, bound it.
        for(int i = 0; i < 2000 && GameScreen.nextScene == scene && !(scene == 3 && !GameScreen.paused); i++)
            Emulator.pass(screen);
    }

    static void assertCountersShown()
    {
        // Counters 0 to 4 must each match their displayed copy.
        for(int i = 0; i < 5; i++)
            assertEquals(GameScreen.player.counters[i], GameScreen.player.countersCopy[i]);
    }

    @Test
    public void bubblesTappedInTheirWindowWinAndBringTheCutsceneHome() throws Exception
    {
        GameScreen screen = open(4);
        assertEquals(4, GameScreen.nextScene);
        // After the KEY_NUM5 that starts the game, bubble 0 is tapped only at animation 0, frame
        // index 7, which is the window; every other pass just waits until 20 hits.
        Emulator.press(screen, Canvas.KEY_NUM5, 1);
        while(screen.bubbleGame.hits < 20)
        {
            Sprite bubble = screen.bubbleGame.bubbles[0];
            if(bubble.getAnimation() == 0 && bubble.getFrameIndex() == 7)
                Emulator.press(screen, Canvas.KEY_NUM5, 1);
            else
                Emulator.pass(screen);
        }
        assertEquals(0, screen.bubbleGame.strikes);
        finish(screen, 4);
        assertEquals(3, GameScreen.nextScene);
        assertEquals(0, GameScreen.stage);
        assertTrue(GameScreen.cutsceneActive);
        // counter 0 lost 5 and was raised back to its floor of 5
        assertEquals(5, GameScreen.player.counters[0]);
        // A loss leaves counters 2 and 3 at 10, while this win leaves 15 and 20 and sets
        // scrollLimit to 250.
        assertEquals(15, GameScreen.player.counters[2]);
        assertEquals(20, GameScreen.player.counters[3]);
        assertEquals(250, GameScreen.scrollLimit);
        assertCountersShown();
    }

    @Test
    public void threeStrikesLoseTheBubbleGameAndReturnToTheMap() throws Exception
    {
        GameScreen screen = open(4);
        Emulator.press(screen, Emulator.FIRE, 1);
        // a tap before the window is a strike; a bubble left untapped is another
        Emulator.passes(screen, 3);
        Emulator.press(screen, Canvas.KEY_NUM5, 1);
        assertEquals(1, screen.bubbleGame.strikes);
        assertEquals(1, screen.bubbleGame.misses);
        // A loss goes to scene 8 with counters 2 and 3 at 10.
        finish(screen, 4);
        assertEquals(8, GameScreen.nextScene);
        assertEquals(10, GameScreen.player.counters[2]);
        assertEquals(10, GameScreen.player.counters[3]);
        assertCountersShown();

        // the second game plays to its own end and moves the clock again
        long clock = GameScreen.clockMinutes;
        // Four RIGHT presses reach place 4 again, so the map reopens on place 0.
        for(int i = 0; i < 4; i++)
            Emulator.press(screen, Emulator.RIGHT, 1);
        Emulator.press(screen, Emulator.FIRE, 3);
        assertEquals(4, GameScreen.nextScene);
        Emulator.press(screen, Emulator.FIRE, 1);
        finish(screen, 4);
        // The second game on its own moves clockMinutes on by 240.
        assertEquals(clock + 240, GameScreen.clockMinutes);
    }

    @Test
    public void alternatingKeysForThirtySecondsWinsTheAlternationGame() throws Exception
    {
        GameScreen screen = open(5);
        assertEquals(5, GameScreen.nextScene);
        MinigameView view = screen.minigameView;
        boolean left = false;
        // Keys alternate, starting with RIGHT, and a key is pressed only when position is below 0
        // or stage is 3, and barHeight is 0 or less.
        for(int i = 0; i < 2000 && !view.finished; i++)
        {
            // after the third stage the next accepted key wins
            if((view.position < 0 || view.stage == 3) && screen.barHeight <= 0)
            {
                Emulator.press(screen, left ? Emulator.LEFT : Emulator.RIGHT, 1);
                left = !left;
            }
            else
                Emulator.pass(screen);
        }
        assertTrue(view.won);
        // 30000 ms is about 910 passes of 33 ms.
        assertTrue(view.totalTime >= 30000);
        finish(screen, 5);
        assertEquals(3, GameScreen.nextScene);
        // A win leaves counters 0 and 1 at 9 and 13 and sets flying.
        assertEquals(9, GameScreen.player.counters[0]);
        assertEquals(13, GameScreen.player.counters[1]);
        assertTrue(screen.flying);
        assertCountersShown();
    }

    @Test
    public void driftingOffLosesTheAlternationGame() throws Exception
    {
        GameScreen screen = open(5);
        // past the limit the lose animation runs on from where it began
        MinigameView view = screen.minigameView;
        // With no key at all, the game is passed until lost.
        while(!view.lost)
            Emulator.pass(screen);
        Emulator.pass(screen);
        assertEquals(3, view.playerSprite.getAnimation());
        // 66 is two 33 ms updates, so the extra pass did not call setAnimation again, which would
        // have reset time to 0 before adding 33.
        assertEquals(2 * 33, view.playerSprite.time);
        finish(screen, 5);
        assertEquals(3, GameScreen.nextScene);
        assertFalse(screen.minigameView.won);
        // once the result ends, the player stands where he stood when the map opened
        for(int i = 0; i < 100 && GameScreen.busy; i++)
            Emulator.pass(screen);
        assertFalse(GameScreen.busy);
        assertEquals(120, GameScreen.player.posX);
        assertEquals(180, GameScreen.player.posY);
        // both counters lost 2 and were raised back to 5
        assertEquals(5, GameScreen.player.counters[0]);
        assertEquals(5, GameScreen.player.counters[1]);
        assertCountersShown();
    }

    @Test
    public void pushingPastTheRightLimitLosesTheAlternationGame() throws Exception
    {
        GameScreen screen = open(5);
        MinigameView view = screen.minigameView;
        // After 16 passes, alternating keys starting with RIGHT push past the right limit.
        Emulator.passes(screen, 16);
        for(int i = 0; i < 100 && !view.finished; i++)
            Emulator.press(screen, i % 2 == 0 ? Emulator.RIGHT : Emulator.LEFT, 1);
        assertTrue(view.lost);
        assertFalse(view.won);
        // The limit is half of the track width less 32, so a track 272 wide gives 120; this loss
        // shows animation 4, while drifting off shows 3.
        assertTrue(view.position > (view.trackSprite.getWidth(0) - 32) / 2);
        assertEquals(4, view.playerSprite.getAnimation());
    }

    @Test
    public void theMemoryGameTimerRunsOutWithoutAKey() throws Exception
    {
        GameScreen screen = open(6);
        // The game waits for state 3, then 200 passes (6.6 s) with no key keep it there, and 60
        // more end it at 5, the same end state as a wrong key.
        for(int i = 0; i < 1000 && MemoryGame.state != 3; i++)
            Emulator.pass(screen);
        Emulator.passes(screen, 200);
        assertEquals(3, MemoryGame.state);
        Emulator.passes(screen, 60);
        assertEquals(5, MemoryGame.state);
    }

    /**
     * Presses the memory game's key for each value asked, until it ends.
     */
    static void playMemory(GameScreen screen, boolean wrong)
    {
        // keys maps values 1 to 3 to KEY_NUM4 to KEY_NUM6, and index 0 is unused; in wrong mode
        // value % 3 + 1 turns 1, 2 and 3 into 2, 3 and 1, which is always another key.
        int keys[] = {0, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6};
        for(int i = 0; i < 5000 && MemoryGame.state < 4; i++)
        {
            MemoryGame game = screen.memoryGame;
            // A key is pressed only while state 3 takes input: not waiting, no press being shown,
            // and step at 0 or more.
            if(MemoryGame.state == 3 && !game.waiting && !game.correctPress && !game.wrongPress && game.step >= 0)
                Emulator.press(screen, keys[wrong ? game.playerSequence[game.step] % 3 + 1 : game.playerSequence[game.step]], 1);
            else
                Emulator.pass(screen);
        }
    }

    @Test
    public void fourRoundsWinTheMemoryGameAndTheNextStartsLonger() throws Exception
    {
        GameScreen screen = open(6);
        // The memory game stays in scene 3 with paused set and starts at length 4.
        assertEquals(3, GameScreen.nextScene);
        assertTrue(GameScreen.paused);
        assertEquals(4, MemoryGame.sequenceLength);
        playMemory(screen, false);
        assertEquals(4, MemoryGame.state);
        // A win leaves sequenceLength at 8 and the next game starts at 5, while a restart sets
        // initialLength back to 4.
        assertEquals(8, MemoryGame.sequenceLength);
        finish(screen, 3);
        assertFalse(GameScreen.paused);
        assertEquals(5, MemoryGame.initialLength);
        assertEquals(15, GameScreen.player.counters[2]);
        assertEquals(11, GameScreen.player.counters[3]);
        // This win sets scrollLimit to 50, where the bubble win set 250.
        assertEquals(50, GameScreen.scrollLimit);
        assertCountersShown();
        restart(screen);
        assertEquals(4, MemoryGame.initialLength);
    }

    @Test
    public void aWrongKeyLosesTheMemoryGame() throws Exception
    {
        GameScreen screen = open(6);
        playMemory(screen, true);
        assertEquals(5, MemoryGame.state);
        finish(screen, 3);
        assertFalse(GameScreen.paused);
        // A loss leaves counters 0 and 1 at 5 and counter 2 at 10.
        assertEquals(5, GameScreen.player.counters[0]);
        assertEquals(5, GameScreen.player.counters[1]);
        assertEquals(10, GameScreen.player.counters[2]);
        assertCountersShown();
    }

    @Test
    public void pauseInsideEachMinigameResumesIt() throws Exception
    {
        int scenes[] = {4, 5, 3};
        for(int place = 4; place <= 6; place++)
        {
            GameScreen screen = open(place);
            // FIRE and 20 passes start the game, SOFT_RIGHT opens the pause scene 9, and FIRE
            // resumes to 4, 5 or 3, with paused true only in the memory game.
            Emulator.press(screen, Emulator.FIRE, 20);
            Emulator.press(screen, Emulator.SOFT_RIGHT, 10);
            assertEquals(9, GameScreen.nextScene);
            Emulator.press(screen, Emulator.FIRE, 10);
            assertEquals(scenes[place - 4], GameScreen.nextScene);
            assertEquals(place == 6, GameScreen.paused);
        }
        // a restart from inside a minigame resumes the new game's world
        GameScreen screen = open(5);
        restart(screen);
        // After the restart, pausing and resuming return to the world's scene 3.
        Emulator.press(screen, Emulator.SOFT_RIGHT, 10);
        Emulator.press(screen, Emulator.FIRE, 10);
        assertEquals(3, GameScreen.nextScene);
    }
}
