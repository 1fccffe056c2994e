import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrontEndTest
{
    @Test
    public void startsAndReachesTheMainMenu() throws Exception
    {
        GameScreen screen = Emulator.start();
        Emulator.passes(screen, 45);
        assertEquals(11, GameScreen.nextScene);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        assertEquals(1, GameScreen.nextScene);
        Emulator.press(screen, Emulator.SOFT_LEFT, 10);
        assertEquals(10, GameScreen.nextScene);
    }
}
