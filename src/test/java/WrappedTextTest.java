/*
 * Lays out text with WrappedText using the font that CharFont.create(null) returns, and checks the
 * line count that layout returns and, through reflection, the first line's length. Widths are
 * measured with that same font, so the box is exactly as wide as a chosen piece of text, and the
 * break points follow from that.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Line breaking with the system font, CharFont's fallback.
 */
public class WrappedTextTest
{
    @Test
    public void breaksAtTheLastSpaceThatFitsAndAtNewlines() throws Exception
    {
        GameScreen screen = Emulator.start();
        CharFont font = CharFont.create(null);
        WrappedText text = new WrappedText(screen);
        // The box is exactly as wide as "one two", so that text fits on one line, while "one two
        // three" breaks after "two".
        int width = font.stringWidth("one two".toCharArray(), 0, 7);
        assertEquals(1, text.layout(font, "one two", width));
        assertEquals(2, text.layout(font, "one two three", width));
        // At width 1000 only the newline breaks, and the height is two line heights.
        assertEquals(2, text.layout(font, "one\ntwo", 1000));
        assertEquals(2 * text.getLineHeight(), text.getHeight());
    }

    /**
     * The timeout turns a width-0 layout that never moves forward into a failure instead of a
     * hang.
     */
    @Test(timeout = 10000)
    public void aBoxNarrowerThanACharacterTakesOneCharacterALine() throws Exception
    {
        GameScreen screen = Emulator.start();
        // Even at width 0 each character takes a line, so "abc" gives 3.
        assertEquals(3, new WrappedText(screen).layout(CharFont.create(null), "abc", 0));
    }

    /**
     * The first line's length.
     */
    static int firstLine(WrappedText text) throws Exception
    {
        Field spans = WrappedText.class.getDeclaredField("lineSpans");
        // setAccessible lets the read go through whatever access the field declares.
        spans.setAccessible(true);
        return ((short[])spans.get(text))[1];
    }

    @Test
    public void aMinusStaysOnItsLineButNotBeforeADigit() throws Exception
    {
        GameScreen screen = Emulator.start();
        CharFont font = CharFont.create(null);
        WrappedText text = new WrappedText(screen);
        // The box fits "ab-cd-1", seven characters: "ab-cd-ef" breaks after the second minus with
        // 6 characters on line one, while with "12" after it the first line holds 7, "ab-cd-1".
        int width = font.stringWidth("ab-cd-1".toCharArray(), 0, 7);
        assertEquals(2, text.layout(font, "ab-cd-ef", width));
        assertEquals(6, firstLine(text));
        assertEquals(2, text.layout(font, "ab-cd-12", width));
        assertEquals(7, firstLine(text));
    }
}
