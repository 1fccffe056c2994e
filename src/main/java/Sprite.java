import javax.microedition.lcdui.Graphics;

/**
 * Plays the animations of a SpriteData. Animation n is frameRanges[n]: its steps are partData
 * words (frame index in bits 31-22, dx, dy), and step s lasts partIds[s] units of 10 ms.
 */
public class Sprite
{
    SpriteData data;
    int animation;
    int step;
    int time;
    boolean ended;
    int x;
    int y;

    public Sprite()
    {
    }

    public Sprite(SpriteData data)
    {
        this.data = data;
    }

    /**
     * Always restarts animation n from its first step.
     */
    public void setAnimation(int n)
    {
        animation = n;
        step = 0;
        time = 0;
        ended = false;
    }

    public int getAnimation()
    {
        return animation;
    }

    /**
     * Advances by dt ms. Returns true while the animation runs; on the pass where its last step
     * ends it returns false, and from then on it holds that step and keeps returning false.
     */
    public boolean update(int dt)
    {
        if(ended)
            return false;
        time += dt;
        while(time >= getDuration(step))
        {
            time -= getDuration(step);
            if(step + 1 >= getFrameCount())
            {
                ended = true;
                return false;
            }
            step++;
        }
        return true;
    }

    private int getDuration(int s)
    {
        return (data.partIds[(data.frameRanges[animation] >>> 16) + s] & 0xff) * 10;
    }

    private int getPart()
    {
        return data.partData[(data.frameRanges[animation] >>> 16) + step];
    }

    public void draw(Graphics g, int x, int y, int flags)
    {
        int packed = getPart();
        data.paintFrame(g, packed >>> 22, x + ((packed << 10) >> 22), y + ((packed << 20) >> 22), flags);
    }

    public void paint(Graphics g)
    {
        draw(g, x, y, 0);
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getFrameIndex()
    {
        return step;
    }

    public int getFrameCount()
    {
        return data.getPartCount(animation);
    }

    public Frame getCurrentFrame()
    {
        return data.getFrame(getPart() >>> 22);
    }

    public int getWidth(int flags)
    {
        return getCurrentFrame().getWidth(flags);
    }

    public int getHeight(int flags)
    {
        return getCurrentFrame().getHeight(flags);
    }

    public void setSequence(int n)
    {
        setAnimation(n);
    }

    public void setAction(int n)
    {
        setAnimation(n);
    }

    public int getSequence()
    {
        return getAnimation();
    }

    public int getAction()
    {
        return getAnimation();
    }

    public int getState()
    {
        return getAnimation();
    }

    public int getTimer()
    {
        return getFrameIndex();
    }

    public int getFrame()
    {
        return getFrameIndex();
    }

    public boolean advance(int dt)
    {
        return update(dt);
    }

    public boolean updateAnimation(int dt)
    {
        return update(dt);
    }
}
