import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font drawn from glyph sprites, falling
 * back to a system font when no glyphs are loaded.
 */
public class CharFont 
{	
	/**
	 * A single static buffer is shared by all instances; charWidth and drawString both overwrite
	 * it.
	 */
	private static char[] buffer;
	private Font fallbackFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private int scale = 1;	
	private ImageSprite[] glyphs;


	/**
	 * Factory method: builds a CharFont from
	 * an array of ImageSprite glyph entries.
	 */
	public static CharFont create(ImageSprite[] items)
	{
		CharFont f = new CharFont();
		f.buildOffsets(items);		
		return f;
	}
	
	public boolean hasGlyphs() 
	{
		return glyphs != null;
	}
	
	public ImageSprite[] getGlyphs()
	{
		return glyphs;
	}

	/**
	 * The first entries double as font metrics through rectHeight: 0 for height, 1 for baseline, 2
	 * for the advance of a missing glyph, and 6 for the gap flag. At least 7 entries are needed.
	 */
	public void buildOffsets(ImageSprite[] items)
	{
		glyphs = items;
		
		// rectHeight 255 in slot 3 marks unconverted data. Setting it to 0 below makes a second
		// call return early instead of accumulating twice.
		if ((glyphs == null) || items[3].rectHeight != 255) 
		{
			return;
		}
		
		items[3].rectHeight = 0;

		short xAccum = 0;
		
		for (int i = 0; i < items.length; i++) 
		{
			ImageSprite s = items[i];
			// Each entry stores a delta as (offsetX << 8) + (offsetY & 0xFF), and frameX becomes
			// the running sum, which is the glyph's character code. For example, deltas 32 and
			// then 1 give codes 32 and 33. The old frameX and frameY become the draw offsets.
			xAccum += (s.offsetX << 8) + (s.offsetY & 0xFF);
			s.offsetX = s.frameX;
			s.offsetY = s.frameY;
			s.frameX = xAccum;
		}
	}

	/**
	 * Finds the glyph matching the given character
	 * via binary search. Returns null if not found.
	 */
	public ImageSprite findGlyph(char ch)
	{
		if (glyphs == null)
		{
			return null;
		}

		// The binary search assumes frameX codes ascend with the index.
		int lo = 0;
		int hi = glyphs.length - 1;

		while (lo <= hi)
		{
			int mid = (lo + hi) >> 1;
			char cm = (char) glyphs[mid].frameX;

			if (cm < ch) 
			{
				lo = mid + 1;
			} 
			else if (cm > ch) 
			{
				hi = mid - 1;
			} 
			else 
			{
				return glyphs[mid];
			}
		}
		return null;
	}

	public int getBaselinePosition()
	{
		int baseline = 0;

		if (glyphs != null) 
		{
			baseline = glyphs[1].rectHeight;
		}
		else if (fallbackFont != null) 
		{
			baseline = fallbackFont.getBaselinePosition();
		}
		return baseline;
	}
	/**
	 * Returns true if glyph slot 6 holds
	 * a non-zero gap value.
	 */
	public boolean hasGap() 
	{
		return getGap() != 0;
	}

	/**
	 * Returns the gap value from glyph slot 6,
	 * or 0 if no custom font is loaded.
	 */
	private int getGap() 
	{
		short gap = 0;

		if (this.glyphs != null)
		{
			gap = glyphs[6].rectHeight;
		}
		return gap;
	}

	public int getHeight()
	{
		int height = 0;

		if (glyphs != null)
		{
			height = glyphs[0].rectHeight;
		} 
		else if (fallbackFont != null) 
		{
			height = fallbackFont.getHeight();
		}
		return height;
	}

	public int charWidth(char ch) 
	{
		ensureBuffer(1);
		buffer[0] = ch;
		return stringWidth(buffer, 0, 1);
	}
	public int stringWidth(char[] chars, int offset, int length) 
	{
		int width = 0;

		if (glyphs != null)
		{
			int end = offset + length;

			for (int i = offset; i < end; i++)
			{
				ImageSprite sprite = findGlyph(chars[i]);
				// A character with no glyph still advances by the width in slot 2.
				width += sprite != null ? sprite.rectWidth : glyphs[2].rectHeight;
			}
			return width;
		}
		if ((length != 0) && (fallbackFont != null))
		{
			width = fallbackFont.charsWidth(chars, offset, length);
		}
		return width;
	}
	private int getLeftBearing(char[] chars, int start) 
	{
		short bearing = 0;

		if (glyphs != null && start < chars.length) 
		{
			ImageSprite sprite = findGlyph(chars[start]);
			if (sprite != null) 
			{
				bearing = sprite.offsetX;
			}
		}
		return bearing;
	}

	private int measureWidth(char[] chars, int offset, int length, int leftBearing)
	{
		if (glyphs != null)
		{
			int end = offset + length;
			int totalWidth = 0;
			int cursor = 0;

			for (int i = offset; i < end; i++) 
			{
				ImageSprite sprite = findGlyph(chars[i]);

				if (sprite != null)
				{
					// The measured width ends at the right edge of the last drawn glyph (offsetX +
					// width), not at its advance.
					totalWidth = cursor + (sprite.offsetX + sprite.width);
					cursor += sprite.rectWidth;
				} 
				else 
				{
					cursor += glyphs[2].rectHeight;
				}
			}

			// A negative left bearing widens the result. For example, a bearing of -2 with an edge
			// at 30 gives 32.
			if (leftBearing < 0) 
			{
				totalWidth -= leftBearing;
			}

			return totalWidth;
		}

		return stringWidth(chars, offset, length);
	}

	/**
	 * Draws a substring onto the Graphics context
	 * at (x, y) with the given anchor alignment.
	 */
	public void drawString(Graphics g, String str, int offset, int length, int x, int y, int anchor) 
	{		
		// offset is consumed by the copy, so the buffer is always drawn from 0.
		copyToBuffer(str, offset, length);		
		drawChars(g, buffer, 0, length, x, y, anchor);
	}

	/**
	 * Draws a char array segment onto the Graphics
	 * context at (x, y) with the given anchor alignment.
	 */
	public void drawChars(Graphics g, char[] chars, int offset, int length, int x,	int y, int anchor) 
	{
		// 64 and 32 are the MIDP BASELINE and BOTTOM anchors, which are converted to a top edge.
		if ((anchor & 64) != 0)
		{
			y -= getBaselinePosition();
		}
		else if ((anchor & 32) != 0)
		{
			y -= getHeight();
		}

		if ((anchor & 9) != 0) 
		{
			int leftBearing = getLeftBearing(chars, offset);
			int totalWidth = hasGap() ? stringWidth(chars, offset, length) : measureWidth(chars, offset, length, leftBearing);

			// 9 is HCENTER (1) or RIGHT (8). HCENTER shifts by half the width, RIGHT by all of it;
			// for example, a width of 50 with HCENTER moves x back 25.
			x -= totalWidth >> (anchor & 1);
		}
		if (glyphs != null)
		{
			int end = offset + length;

			for (int i = offset; i < end; i++)
			{
				ImageSprite sprite = findGlyph(chars[i]);
				if (sprite != null)
				{
					sprite.draw(g, x, y, 0);
					x += sprite.rectWidth;
				} 
				else 
				{	
					x += glyphs[2].rectHeight; // advance for characters without a glyph
				}
			}
			return;
		}		
		if ((length != 0) && (fallbackFont != null))
		{
			if (g.getFont() != fallbackFont) 
			{
				g.setFont(fallbackFont);
			}

			// x and y are already adjusted to the top-left corner, hence anchor 20 (TOP | LEFT).
			g.drawChars(chars, offset, length, x, y, 20);
		}
	}

	private void ensureBuffer(int length) 
	{
		if (CharFont.buffer == null|| CharFont.buffer.length < length) 
		{
			CharFont.buffer = new char[length];
		}
	}
	private void copyToBuffer(String str, int offset, int length)
	{
		ensureBuffer(length);
		str.getChars(offset, offset + length, CharFont.buffer, 0);
	}
}
