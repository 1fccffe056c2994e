import java.io.DataInputStream;

/**
 * The game's texts, read from one resource entry: a char count, then each string as UTF.
 */
public class StringTable
{
    private String strings[];

    public StringTable(int id)
    {
        try
        {
            DataInputStream in = ResourceLoader.getStream(id);
            strings = new String[in.readChar()];
            for(int i = 0; i < strings.length; i++)
                strings[i] = in.readUTF();
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.toString());
        }
    }

    public String getString(int id)
    {
        return strings[id];
    }
}
