/*
 * Drives the dating scene through Emulator: date() opens it on one of three characters, and
 * answer() writes a choice straight into DatingScene's fields and runs a single 33 ms update. The
 * tests then read GameScreen's static flags and the scene's affection, unlock and sprite fields.
 * Each test builds its own game and sets any affection or threshold it relies on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The dating scene, opened by FIRE on a character in the world.
 */
public class DatingTest
{
    /**
     * A new game at stage 3, where all three walk, and FIRE on character n (0 Rohan, 1 Rahul, 2
     * Priyanka).
     */
    static GameScreen date(int n) throws Exception
    {
        GameScreen screen = Emulator.newGame();
        // The stage is set before initScene so the scene is built for stage 3.
        GameScreen.stage = 3;
        screen.initScene();
        Emulator.standOn(screen.actors[n]);
        Emulator.press(screen, Emulator.FIRE, 1);
        return screen;
    }

    /**
     * Takes an answer as handleInput does, with the minute already changed.
     */
    static void answer(DatingScene scene, int category, int index)
    {
        scene.pendingChoice = (byte)category;
        scene.choiceIndex = (byte)index;
        scene.choiceMade = true;
        scene.animating = false;
        scene.update(33);
    }

    @Test
    public void fireOnACharacterOpensTheDatingWithHerOrHisSprites() throws Exception
    {
        // These are the expected actor types while dating: 2, 11 and 18 for n = 0, 1 and 2.
        int types[] = {2, 11, 18};
        for(int n = 0; n < 3; n++)
        {
            GameScreen screen = date(n);
            assertTrue(GameScreen.datingActive);
            assertEquals(n + 1, screen.datingScene.characterId);
            assertEquals(types[n], screen.actors[n].type);
            assertEquals(1, screen.actors[n].phase);
            assertEquals(24, GameScreen.player.state);
            // Only the chosen character's dating flag is set.
            assertEquals(n == 0, GameScreen.rohanDating);
            assertEquals(n == 1, GameScreen.rahulDating);
            assertEquals(n == 2, GameScreen.priyankaDating);
            // Three more passes with no key leave the scene open.
            Emulator.passes(screen, 3);
            assertTrue(GameScreen.datingActive);
        }
    }

    @Test
    public void anAnswerWaitsForTheMinuteThenMovesTheAffection() throws Exception
    {
        GameScreen screen = date(0);
        DatingScene scene = screen.datingScene;
        Emulator.press(screen, Emulator.FIRE, 1);
        // The first FIRE leaves category 0 pending, and KEY_NUM2 then starts an answer that does
        // not apply at once: Rohan stays at 1 at first and reaches 6 after 35 passes, a gain of 5.
        assertEquals(0, scene.pendingChoice);
        Emulator.press(screen, Canvas.KEY_NUM2, 1);
        assertTrue(scene.waitingForChoice);
        assertEquals(1, scene.rohanAffection);
        Emulator.passes(screen, 35);
        assertEquals(6, scene.rohanAffection);
        assertFalse(GameScreen.inDemo);
        Emulator.passes(screen, 15);
        // After 15 idle passes, KEY_NUM1 and 35 more passes bring him from 6 back to 1, a loss of
        // 5.
        Emulator.press(screen, Canvas.KEY_NUM1, 35);
        assertEquals(1, scene.rohanAffection);
    }

    @Test
    public void crossingAThresholdUnlocksItsMenuWithAStoryMessage() throws Exception
    {
        GameScreen screen = date(1);
        DatingScene scene = screen.datingScene;
        scene.rahulAffection = 15;
        // One positive answer takes Rahul from 15 to 20, and the next update performs the unlock:
        // it sets tier1Unlocked, command 97 and an open message, and closes the dating.
        answer(scene, 0, 0);
        assertEquals(20, scene.rahulAffection);
        scene.update(33);
        assertTrue(scene.tier1Unlocked);
        assertEquals(97, GameScreen.currentCommand);
        assertTrue(GameScreen.messageOpen);
        assertFalse(GameScreen.datingActive);
        // With the player moved to y 300, one pass sets Rahul to phase 3 and clears rahulDating,
        // and FIRE then closes the message.
        GameScreen.player.posY = 300;
        Emulator.pass(screen);
        assertEquals(3, screen.actors[1].phase);
        assertFalse(GameScreen.rahulDating);
        Emulator.press(screen, Emulator.FIRE, 1);
        assertFalse(GameScreen.messageOpen);
    }

    @Test
    public void leavingRestoresThePlayerAndTheCharacterWalksAgain() throws Exception
    {
        GameScreen screen = date(2);
        int x = GameScreen.player.posX;
        // KEY_NUM4 leaves the scene: the player returns to state 0 at the same x, and both view
        // offsets are back at 0.
        Emulator.press(screen, Canvas.KEY_NUM4, 2);
        assertFalse(GameScreen.datingActive);
        assertEquals(0, GameScreen.player.state);
        assertEquals(x, GameScreen.player.posX);
        assertEquals(0, GameScreen.offsetX);
        assertEquals(0, GameScreen.offsetY);
        // As with Rahul, one pass at y 300 returns Priyanka to phase 3.
        GameScreen.player.posY = 300;
        Emulator.pass(screen);
        assertEquals(3, screen.actors[2].phase);
    }

    @Test
    public void rohansLastCategorySendsHimAway() throws Exception
    {
        GameScreen screen = date(0);
        DatingScene scene = screen.datingScene;
        // Both tiers are unlocked so that category 2 can be answered, and answering it gives
        // command 75 and ends the dating with the player in state 0.
        scene.rohanAffection = 41;
        scene.tier1Unlocked = true;
        scene.tier2Unlocked = true;
        answer(scene, 2, 0);
        assertEquals(75, GameScreen.currentCommand);
        assertFalse(GameScreen.datingActive);
        assertEquals(0, GameScreen.player.state);
    }

    @Test
    public void positiveAnswersStopAtThreePicksAndAtTheCategoryThreshold() throws Exception
    {
        GameScreen screen = date(1);
        DatingScene scene = screen.datingScene;
        // Rahul starts at 0, so two picks give 0 + 5 + 5 = 10, and the third adds nothing while
        // actionSprite shows animation 6.
        answer(scene, 0, 0);
        answer(scene, 0, 0);
        assertEquals(10, scene.rahulAffection);
        answer(scene, 0, 0);
        assertEquals(10, scene.rahulAffection);
        assertEquals(6, scene.actionSprite.getAnimation());
        // a negative answer clears the category's counts
        answer(scene, 0, 1);
        // 10 - 5 = 5, and with the counts cleared the next pick adds 5 again.
        assertEquals(5, scene.rahulAffection);
        answer(scene, 0, 0);
        assertEquals(10, scene.rahulAffection);
        // At 25 with tier 1 open, a category-0 pick adds nothing and animation 6 shows once more.
        scene.rahulAffection = 25;
        scene.tier1Unlocked = true;
        answer(scene, 0, 0);
        assertEquals(25, scene.rahulAffection);
        assertEquals(6, scene.actionSprite.getAnimation());
    }

    @Test
    public void eachCharactersAffectionIsClampedItsOwnWay() throws Exception
    {
        DatingScene rahul = date(1).datingScene;
        rahul.rahulAffection = 0;
        // At 0 a negative answer keeps Rahul at 0 instead of going lower.
        answer(rahul, 0, 1);
        assertEquals(0, rahul.rahulAffection);
        rahul.rahulAffection = 40;
        rahul.tier1Unlocked = true;
        rahul.tier2Unlocked = true;
        // A category-2 pick from 40 adds 5 to reach 45 and shows animation 7.
        answer(rahul, 2, 2);
        assertEquals(45, rahul.rahulAffection);
        assertEquals(7, rahul.actionSprite.getAnimation());

        DatingScene rohan = date(0).datingScene;
        // Rohan's first category-0 pick leaves him at 1, where Rahul gained 5.
        answer(rohan, 0, 0);
        assertEquals(1, rohan.rohanAffection);

        DatingScene priyanka = date(2).datingScene;
        priyanka.priyankaAffection = 60;
        // stageThresholds[1] is raised to 100, yet a category-1 pick at 60 still leaves Priyanka
        // at 60.
        priyanka.stageThresholds[1] = 100;
        answer(priyanka, 1, 0);
        assertEquals(60, priyanka.priyankaAffection);
    }
}
