/**
 * Character search over a part of a string.
 */
public class StringSearch
{
    /**
     * The last index of ch in text from "from" up to "to", both included; -1 when absent.
     */
    public static int lastIndexOf(String text, char ch, int from, int to)
    {
        for(int i = to; i >= from; i--)
        {
            if(text.charAt(i) == ch)
                return i;
        }
        return -1;
    }
}
