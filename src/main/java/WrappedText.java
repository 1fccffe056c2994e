/*
 * Lays text out with layout, which splits it into lines that fit a pixel width, and draws it with
 * paint, which draws only the lines inside the clip. layout runs the same line-breaking loop
 * twice, first to count lines and then to fill a spans array sized from that count. Lines end at
 * newlines, at the last space, '@' or '-' before an overflow, or with a hard cut mid-word when
 * none is found.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Breaks a string into lines no wider than maxWidth, or of one character where that is wider.
 * Each line is stored in lineSpans as a start offset and a character count, two shorts per line.
 */
public class WrappedText {
   /**
    * Spaces are dropped at a break, while '@' and '-' stay at the end of the line.
    */
   private static final char[] DEFAULT_BREAKS = new char[]{' ', '@', '-'};
   private BaseCanvas owner;
   private int flags;
   private String text;
   private short[] lineSpans;
   private char[] breakChars;
   private int maxWidth;
   private CharFont font;
   private int fontHeight;
   private int alpha = 255;

   public WrappedText(BaseCanvas owner) {
      this.owner = owner;
      this.reset();
   }

   public void paint(Graphics g, int x, int y, int anchor) {
      if(this.text != null) {
         if(this.font.hasGlyphs() && this.alpha != 255) {
            applyAlpha(this.font.getGlyphs(), this.alpha);
         }

         int lineY = y;
         // x is the box's left edge; for HCENTER (1) or RIGHT (8) it is moved to the box's center
         // or right edge, and the anchor is passed on to the font for each line.
         if((anchor & 1) == 1) {
            x += this.maxWidth >> 1;
         } else if((anchor & 8) == 8) {
            x += this.maxWidth;
         }

         int clipY = g.getClipY();
         int clipHeight = g.getClipHeight();
         int lineHeight = this.getLineHeight();
         int clipBottom = clipY + clipHeight;
         int spanIndex = 0;
         // skip the lines above the clip area
         if(y < clipY) {
            spanIndex = (clipY - y) / lineHeight;
            lineY = y + spanIndex * lineHeight;
         }

         spanIndex <<= 1;
         int spanCount = this.lineSpans.length;

         for(; spanIndex < spanCount && lineY <= clipBottom; lineY += lineHeight) {
            short start = this.lineSpans[spanIndex];
            short count = this.lineSpans[spanIndex + 1];
            // Empty lines, such as one between two newlines, are not drawn but still take a line's
            // height.
            if(count > 0) {
               this.font.drawString(g, this.text, start, count, x, lineY, anchor);
            }

            spanIndex += 2;
         }

      }
   }

   public int layout(CharFont font, String text, int width) {
      this.text = text;
      this.maxWidth = width;
      int length = text.length();
      this.font = font;
      this.fontHeight = this.font.getHeight();
      short[] spans = null;

      // the first pass counts the lines, the second one fills the spans
      for(int pass = 0; pass < 2; pass++) {
         int spanIndex = 0;
         int lineEnd;
         boolean skipBreak;
         int breakLength;

         // After a newline or a space break the break characters are stepped over; after an
         // overflow, '@' or '-' break the next line starts right at lineEnd.
         for(int lineStart = 0; lineStart < length; lineStart = lineEnd + (skipBreak?breakLength:0)) {
            lineEnd = lineStart;
            skipBreak = false;
            breakLength = 1;

            for(int lineWidth = 0; lineWidth <= width && lineEnd < length; lineEnd++) {
               char ch = text.charAt(lineEnd);
               // Only one leading space per line is dropped; a second one is measured like text.
               if(lineStart == lineEnd && ch == ' ') {
                  lineStart++;
                  ++lineEnd;
                  if(lineEnd >= length) {
                     break;
                  }

                  ch = text.charAt(lineEnd);
               }

               if(ch == '\n' || ch == '\r') {
                  breakLength = 1;
                  // CR LF counts as one break two characters long.
                  if(ch == '\r' && lineEnd + 1 < length && text.charAt(lineEnd + 1) == '\n') {
                     breakLength = 2;
                  }

                  skipBreak = true;
                  break;
               }

               int charWidth = this.font.charWidth(ch);
               // The character that would overflow is left for the next line, unless it is the
               // line's first: a box narrower than one character still takes one a line.
               if(lineWidth + charWidth > width && lineEnd > lineStart) {
                  break;
               }

               lineWidth += charWidth;
            }

            // A line cut by width looks back for the last break character after lineStart; without
            // one it is cut mid-word.
            if(!skipBreak && lineEnd < length) {
               int breakAt = -1;

               for(int i = 0; i < this.breakChars.length; i++) {
                  char breakChar = this.breakChars[i];
                  int found = StringSearch.lastIndexOf(text, breakChar, lineStart + 1, lineEnd);
                  // a '-' directly before a digit is a minus sign, not a break
                  if(breakAt < found && (breakChar != '-' || found + 1 >= length || !Character.isDigit(text.charAt(found + 1)))) {
                     breakAt = found;
                  }
               }

               // A space break ends the line before the space, so 'ab cd' cut at 'd' gives 'ab'
               // then 'cd'; '-' or '@' is kept, giving 'ab-' then 'cd' for 'ab-cd'.
               if(breakAt != -1 && breakAt > lineStart && breakAt < lineEnd) {
                  lineEnd = breakAt;
                  if(text.charAt(breakAt) == ' ') {
                     skipBreak = true;
                  } else {
                     lineEnd = breakAt + 1;
                     skipBreak = false;
                  }
               }
            }

            if(spans != null) {
               // Offsets and counts are stored as short, so they hold values up to 32767.
               spans[spanIndex] = (short)lineStart;
               spans[spanIndex + 1] = (short)(lineEnd - lineStart);
            }

            spanIndex += 2;
         }

         if(spans == null) {
            spans = new short[spanIndex];
         }
      }

      // Text ending in a newline gets no extra empty line, and empty text yields no lines at all.
      this.lineSpans = spans;
      return this.getLineCount();
   }

   public int getHeight() {
      return this.getLineHeight() * this.getLineCount();
   }

   public int getLineCount() {
      return this.lineSpans.length >> 1;
   }

   public int getLineHeight() {
      return this.fontHeight + 0;
   }

   public int getMaxWidth() {
      return this.maxWidth;
   }

   public void reset() {
      this.text = null;
      this.flags = 0;
      this.fontHeight = 0;
      this.maxWidth = 0;
      this.font = null;
      this.lineSpans = new short[0];
      this.breakChars = DEFAULT_BREAKS;
   }

   private static void applyAlpha(ImageSprite[] sprites, int alpha) {
      ImageSprite.copyAll(sprites);

      for(int i = 0; i < sprites.length; ++i) {
         sprites[i].onEvent(alpha);
      }

   }
}
