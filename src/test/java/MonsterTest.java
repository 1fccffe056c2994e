/*
 * Drives Monster.update directly on a world built by Emulator.newGame and checks the behaviour
 * picked by the type byte given to the constructor: type 11 walking a sweep out and back, type 4
 * whose phase follows the player's state, and type 2 turning its animation toward the player and
 * then dying. Each test sets GameScreen's shared static fields, such as the player's position, the
 * flags and the tick count, before the updates that must see them. The tests then read Monster's
 * phase, state, posX and animation sequence.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Monster's behaviour by type, with the world of a new game around it.
 */
public class MonsterTest
{
    @Test
    public void rahulSweepsThirtyStepsRightThenBackAndStopsWhileDating() throws Exception
    {
        Emulator.newGame();
        // The player is placed at y 300 before the first update, the same y WorldTest uses to let
        // a touched character walk on.
        GameScreen.player.posY = 300;
        Monster rahul = new Monster((byte)11, GameScreen.loadSheet(GameScreen.RAHUL_SHEET), (short)30, (short)160, (byte)2);
        // A new type-11 monster starts in phase 3, the outward leg.
        assertEquals(3, rahul.phase);
        // The 1000-update cap turns a sweep that never leaves phase 3 into a failed assert instead
        // of a hang.
        for(int i = 0; i < 1000 && rahul.phase == 3; i++)
            rahul.update();
        assertEquals(4, rahul.phase);
        // Thirty steps from the start x of 30: if sweepStep were 2, the leg would end at 30 + 30 *
        // 2 = 90.
        assertEquals(30 + 30 * GameScreen.sweepStep, rahul.posX);
        for(int i = 0; i < 1000 && rahul.phase == 4; i++)
            rahul.update();
        // back at the start, the tick that turns takes the first step of the next leg
        assertEquals(30 + GameScreen.sweepStep, rahul.posX);

        GameScreen.rahulDating = true;
        // rahulSweep is kept so the two updates below can be shown to leave both it and posX
        // untouched while rahulDating is set.
        int rahulSweep = GameScreen.rahulSweep;
        rahul.update();
        rahul.update();
        assertEquals(rahulSweep, GameScreen.rahulSweep);
        assertEquals(30 + GameScreen.sweepStep, rahul.posX);
    }

    @Test
    public void anObjectKeepsItsPhaseOnlyWhileThePlayerDoesItsActivity() throws Exception
    {
        Emulator.newGame();
        Monster object = new Monster((byte)4, GameScreen.loadSheet(GameScreen.OBJECT_SHEET), (short)100, (short)100, (byte)2);
        // Phase 1 is set by hand here, while WorldTest reaches it by pressing FIRE on the object.
        object.phase = 1;
        GameScreen.player.state = 21;
        object.update();
        // While the player is in state 21, the object plays sequence 4 and keeps phase 1.
        assertEquals(4, object.animation.getSequence());
        assertEquals(1, object.phase);
        GameScreen.player.state = 0;
        // The first update after the player leaves state 21 only drops the phase to 0, so the
        // sequence is checked after a second update.
        object.update();
        assertEquals(0, object.phase);
        object.update();
        assertEquals(0, object.animation.getSequence());
    }

    @Test
    public void rohanFacesThePlayerAndDiesThroughSequenceEight() throws Exception
    {
        Emulator.newGame();
        Monster rohan = new Monster((byte)2, GameScreen.loadSheet(GameScreen.ROHAN_SHEET), (short)100, (short)100, (byte)2);
        rohan.phase = 0;
        GameScreen.player.sprite.setSequence(2);
        // With the player at x 20, left of Rohan at 100, Rohan shows sequence 6, and at x 200, to
        // his right, he shows sequence 7.
        GameScreen.player.posX = 20;
        rohan.update();
        assertEquals(6, rohan.animation.getSequence());
        GameScreen.player.posX = 200;
        rohan.update();
        assertEquals(7, rohan.animation.getSequence());

        GameScreen.ready = false;
        // State 5 with ready cleared switches Rohan to sequence 8.
        rohan.state = 5;
        rohan.update();
        assertEquals(8, rohan.animation.getSequence());
        // With tickCount far past the point where sequence 8 started, one more update leaves Rohan
        // in state 4 and sets GameScreen.ready back to true.
        GameScreen.tickCount = 10000;
        rohan.update();
        assertEquals(4, rohan.state);
        assertTrue(GameScreen.ready);
    }
}
