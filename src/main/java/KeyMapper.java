import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds with javax.microedition.media. Each slot is bound to a sound resource
 * and a loop count (-1 loops for ever); one player plays the sound of a slot at a time. A player
 * that cannot be opened, for want of an audio device, fails quietly.
 */
public class KeyMapper implements Listener
{
    private int resources[];
    private int loops[];
    private boolean enabled;
    private Player player;

    public KeyMapper(GameScreen screen, int slots)
    {
        resources = new int[slots];
        loops = new int[slots];
    }

    /**
     * Binds a slot to a sound resource and its loop count.
     */
    public void onBoundsChanged(int slot, int resource, int loopCount, int unused)
    {
        resources[slot] = resource;
        loops[slot] = loopCount;
    }

    public void onToggled(boolean state)
    {
        enabled = state;
    }

    /**
     * Stops what the player plays.
     */
    public void onIndexChanged(int index)
    {
        if(player != null)
        {
            player.close();
            player = null;
        }
    }

    /**
     * Plays the sound bound to slot "sound" on player channel "channel" (there is one, 0).
     */
    public void onMoved(int channel, int sound)
    {
        onIndexChanged(channel);
        if(!enabled)
            return;
        try
        {
            player = Manager.createPlayer(new ByteArrayInputStream(ResourceLoader.getData(resources[sound])), "audio/x-wav");
            player.setLoopCount(loops[sound]);
            player.start();
        }
        catch(Throwable t)
        {
            player = null;
        }
    }
}
