/**
 * Holds a kind byte plus active, locked and hidden flags.
 */
class StateFlags {

    public byte kind;
    public boolean isActive;
    public boolean isLocked;
    public boolean isHidden;
}
