/*
 * Steps a Sprite through animation 2 of sheet 8193 with explicit time deltas and checks which step
 * shows and when update stops returning true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Sprite over the hint sheet, whose animations have 4 steps of 100 ms.
 */
public class SpriteTest
{
    @Test
    public void runsItsStepsThenHoldsTheLastAndRestarts() throws Exception
    {
        Emulator.start();
        // The sheet is also stored in GameScreen.controller.hintSheet before the Sprite is built
        // over it.
        Sprite sprite = new Sprite(GameScreen.controller.hintSheet = ResourceLoader.getTable(8193));
        sprite.setAnimation(2);
        assertEquals(4, sprite.getFrameCount());
        // After 99 ms the sprite is still on step 0, and one more ms moves it to step 1.
        assertTrue(sprite.update(99));
        assertEquals(0, sprite.getFrameIndex());
        assertTrue(sprite.update(1));
        assertEquals(1, sprite.getFrameIndex());
        // 100 + 250 = 350 ms reaches step 3, the last.
        assertTrue(sprite.update(250));
        assertEquals(3, sprite.getFrameIndex());
        // Past the last step, update returns false and the index stays at 3.
        assertFalse(sprite.update(50));
        assertEquals(3, sprite.getFrameIndex());
        assertFalse(sprite.update(1000));
        assertEquals(3, sprite.getTimer());

        sprite.setSequence(2);
        // setSequence starts again at step 0.
        assertEquals(0, sprite.getFrameIndex());
        assertTrue(sprite.advance(10));
        assertEquals(2, sprite.getState());
    }
}
