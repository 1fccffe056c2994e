/**
 * Callbacks for a toggled state, changed bounds, a move and a changed index.
 */
public interface Listener
{
    public abstract void onToggled(boolean state);
    public abstract void onBoundsChanged(int x, int y, int width, int height);
    public abstract void onMoved(int x, int y);
    public abstract void onIndexChanged(int index);
}
