/**
 * Holds one frame record's type, index, offset, size and length.
 */
class FrameHeader
{

    byte type;
    byte index;
    short offset;
    short size;
    int length;

    private FrameHeader()
    {
    }

    FrameHeader(FrameHeader frameheader)
    {
        this();
    }
}
