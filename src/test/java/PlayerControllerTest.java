/*
 * Calls PlayerController.update with a time step on the shared GameScreen.player of a new game,
 * after setting its state field by hand. It then reads back the sprite action, the state and
 * GameScreen's static flags. A step of 10000 is used to run an animation to its end, which is
 * where the controller either goes back to idle or moves to another state, places the player,
 * opens a dialog, or starts the day events.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * PlayerController's animations by state, the end of a busy animation and the day events.
 */
public class PlayerControllerTest
{
    @Test
    public void eachStatePlaysItsAnimationAndIdleFollowsTheWalk() throws Exception
    {
        Emulator.newGame();
        PlayerController player = GameScreen.player;
        player.update(10000);
        player.state = 1;
        player.update(10);
        // Each assert follows one update of 10: state 1 plays action 2, state 0 plays action 5 and
        // state 28 plays action 33.
        assertEquals(2, player.sprite.getAction());
        player.state = 0;
        player.update(10);
        assertEquals(5, player.sprite.getAction());
        player.state = 28;
        player.update(10);
        assertEquals(33, player.sprite.getAction());
    }

    @Test
    public void theEndOfABusyAnimationReturnsToIdleExceptStatesThirteenAndSleep() throws Exception
    {
        GameScreen screen = Emulator.newGame();
        PlayerController player = GameScreen.player;
        // The state-15 case below expects these values back as the player's posX and posY.
        GameScreen.playerX = 50;
        GameScreen.frameCounter = 60;
        GameScreen.busy = true;
        player.state = 13;
        player.update(10000);
        // When state 13 ends, the player does not go idle: the state moves on to 14 and busy stays
        // set.
        assertEquals(14, player.state);
        assertTrue(GameScreen.busy);

        player.state = 5;
        // At 1431 minutes, which is 23 h 51 min, state 5 keeps its state even though busy is
        // cleared.
        GameScreen.clockMinutes = 1431;
        player.update(10000);
        assertEquals(5, player.state);
        assertFalse(GameScreen.busy);

        GameScreen.busy = true;
        // The clock goes back to 600, before the 1431 used above, before state 15 is tried.
        GameScreen.clockMinutes = 600;
        player.state = 15;
        player.update(10000);
        // When state 15 ends, the player goes to state 0 with action 8, is placed at playerX and
        // frameCounter, a dialog opens and the screen's cursor sprite is set to action 30.
        assertEquals(0, player.state);
        assertFalse(GameScreen.busy);
        assertEquals(8, player.sprite.getAction());
        assertEquals(50, player.posX);
        assertEquals(60, player.posY);
        assertTrue(GameScreen.dialogOpen);
        assertEquals(30, screen.cursorSprite.getAction());
    }

    @Test
    public void theMinigameResultRunsTheDayEvents() throws Exception
    {
        GameScreen screen = Emulator.newGame();
        PlayerController player = GameScreen.player;
        screen.dayNumber = 3;
        GameScreen.busy = true;
        player.state = 28;
        player.update(10000);
        // On day 3, the end of state 28 sets command 84 and opens a message.
        assertEquals(84, GameScreen.currentCommand);
        assertTrue(GameScreen.messageOpen);

        screen.dayNumber = 2;
        player.counters[4] = 0;
        GameScreen.busy = true;
        player.state = 28;
        player.update(10000);
        // On day 2 with counters[4] at 0, the same ending records the bonus and puts hudMenu on
        // action 39.
        assertTrue(GameScreen.bonusRecorded);
        assertEquals(39, screen.hudMenu.getAction());
    }
}
