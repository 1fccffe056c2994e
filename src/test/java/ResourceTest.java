/*
 * Reads entries back from the pages that tools/MakeResources writes, after Emulator.start, and
 * checks that ResourceLoader, CharFont, SpriteData and StringTable see the values the generator
 * wrote. Every id here splits as page * 1024 + entry, the same split MakeResources.put uses, so
 * 8198 is entry 6 of page 8.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The page, sprite-set and sheet loaders and the string table on the generated pages.
 */
public class ResourceTest
{
    @Test
    public void pagesHoldImagesSoundsAndEmptyFonts() throws Exception
    {
        Emulator.start();
        // MakeResources writes image 8198 as 240 by 320.
        Image backdrop = ResourceLoader.getImage(8198);
        assertEquals(240, backdrop.getWidth());
        assertEquals(320, backdrop.getHeight());
        // 4103 is one of the silent WAV entries, and its first four bytes spell RIFF.
        assertEquals("RIFF", new String(ResourceLoader.getData(4103), 0, 4));
        // Ids 1025 to 1028 are written with zero length: loadSprites gives null for 1025, and a
        // font built from 1027 has no glyphs.
        assertNull(ResourceLoader.loadSprites(1025));
        assertFalse(CharFont.create(ResourceLoader.loadSprites(1027)).hasGlyphs());
    }

    @Test
    public void spriteSetsAndSheetsReadTheirFields() throws Exception
    {
        Emulator.start();
        // Set 2055 belongs to sheet 2048 and holds one sprite, 40 by 20, at offset x -20.
        ImageSprite parts[] = ResourceLoader.loadSprites(2055);
        assertEquals(1, parts.length);
        assertEquals(-20, parts[0].offsetX);
        assertEquals(40, parts[0].width);
        assertEquals(20, parts[0].height);
        assertTrue(parts[0].image != null);

        SpriteData sheet = ResourceLoader.getTable(2048);
        sheet.setPartSets(parts);
        // Row 2048 in SHEETS has 134 frames and 40 animations, and the generator writes the 40
        // first: getFrameCount returns that first count and getBoxFrameCount the 134.
        assertEquals(40, sheet.getFrameCount());
        assertEquals(134, sheet.getBoxFrameCount());
        // Animation 37 has the row's default of 4 steps.
        assertEquals(4, sheet.getPartCount(37));
        // frame 8 is the part moved 44 to the right
        assertEquals(24, sheet.getFrame(8).getX(0));
        assertEquals(40, sheet.getFrame(8).getWidth(0));
        assertEquals(-64, sheet.getFrame(8).getX(2));
    }

    @Test
    public void theStringTableHoldsTheTexts() throws Exception
    {
        Emulator.start();
        StringTable strings = new StringTable(1044);
        // Index 14 is missing from TEXTS, so it is written as an empty string.
        assertTrue(strings.getString(0).startsWith("Sound?"));
        assertTrue(strings.getString(14).length() == 0);
        assertTrue(strings.getString(116).startsWith("Bubble game"));
    }
}
