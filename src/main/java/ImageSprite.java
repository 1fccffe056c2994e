/*
 * Draws one rectangular region of an image at a stored offset, following the mirror bits of the
 * flags, and reports a separate collision rectangle through computeRect and fillRects. readFields
 * sets the geometry from a ten-entry short array, and loadImages gives one image to a whole array
 * of sprites, so both must run before draw. The static flip helpers mirror row-major pixel or byte
 * buffers in place, with width entries per row.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Drawable
{

    /**
     * Calls ResourceLoader.touch() and returns a new CopySprite built from this sprite; copyAll
     * uses it on each array entry.
     */
    public ImageSprite copy()
    {
        ResourceLoader.touch();
        return new CopySprite(this);
    }

    public boolean isBlank()
    {
        return false;
    }

    public void onEvent(int i)
    {
    }

    /**
     * Only the first entry is checked with isBlank(). If it is not blank, every entry is replaced
     * by its copy(). An empty array returns at once.
     */
    public static void copyAll(ImageSprite spriteArray[])
    {
        if(spriteArray.length == 0)
            return;
        if(!spriteArray[0].isBlank())
        {
            for(int i = 0; i < spriteArray.length; i++)
                spriteArray[i] = spriteArray[i].copy();

        }
    }

    ImageSprite()
    {
    }

    /**
     * Copies geometry and flipFlag only; srcX, srcY and image are not copied.
     */
    void copyTo(ImageSprite sprite)
    {
        sprite.offsetX = offsetX;
        sprite.offsetY = offsetY;
        sprite.width = width;
        sprite.height = height;
        sprite.frameX = frameX;
        sprite.frameY = frameY;
        sprite.rectWidth = rectWidth;
        sprite.rectHeight = rectHeight;
        sprite.flipFlag = flipFlag;
    }

    /**
     * With the horizontal mirror bit (2) the region reflects around x = 0, so its left edge
     * becomes -(offsetX + width); e.g. offsetX -5 and width 20 give -15.
     */
    public int getOffsetX(int flags)
    {
        if((flags & 2) == 0)
            return offsetX;
        else
            return -(offsetX + width);
    }

    /**
     * Same rule as getOffsetX, using the vertical bit (1) with offsetY and height.
     */
    public int getOffsetY(int flags)
    {
        if((flags & 1) == 0)
            return offsetY;
        else
            return -(offsetY + height);
    }

    /**
     * Size ignores flags, even for the axis-swapping bit 4.
     */
    public int getWidth(int flags)
    {
        return width;
    }

    public int getHeight(int flags)
    {
        return height;
    }

    /**
     * Writes the collision rectangle into rect, transformed by flags and shifted by (x, y), and
     * returns whether it has positive area.
     */
    public boolean computeRect(Bounds rect, int x, int y, int flags)
    {
        if(flags == 0)
        {
            rect.x = offsetX + frameX;
            rect.y = offsetY + frameY;
            rect.width = rectWidth;
            rect.height = rectHeight;
        } else if((flags & 4) == 0)
        {
            // Mirrored axes reflect around 0; e.g. offsetX 2, frameX 3, rectWidth 10 with bit 2
            // give x = -15.
            rect.x = (flags & 2) != 0 ? -(offsetX + frameX + rectWidth) : offsetX + frameX;
            rect.y = (flags & 1) != 0 ? -(offsetY + frameY + rectHeight) : offsetY + frameY;
            rect.width = rectWidth;
            rect.height = rectHeight;
        } else
        {
            // Bit 4 swaps the axes: x comes from the y values and the sizes trade places, while
            // bit 1 now mirrors x and bit 2 mirrors y.
            rect.x = (flags & 1) != 0 ? -(offsetY + frameY + rectHeight) : offsetY + frameY;
            rect.y = (flags & 2) != 0 ? -(offsetX + frameX + rectWidth) : offsetX + frameX;
            rect.width = rectHeight;
            rect.height = rectWidth;
        }
        rect.layer = -1;
        // Shape code is 4 when flipFlag is nonzero, else 3; the shift by (x, y) is added after the
        // transform.
        rect.shape = flipFlag != 0 ? 4 : 3;
        rect.x += x;
        rect.y += y;
        if(rectWidth > 0 && rectHeight > 0)
            return true;
        return false;
    }

    public int fillRects(int flags, Bounds rects[], int layer)
    {
        // Reports at most one rectangle. It is written only when rects has room, yet the count 1
        // is returned even for an empty array; layer is not used.
        boolean flag = rectWidth > 0 && rectHeight > 0;
        if(flag)
        {
            if(rects.length > 0)
                computeRect(rects[0], 0, 0, flags);
            return 1;
        } else
        {
            return 0;
        }
    }

    public int hasArea()
    {
        if(rectWidth > 0 && rectHeight > 0)
            return 1;
        else
            return 0;
    }

    /**
     * flipFlag 3, both mirrors, is a half turn, which for a row-major buffer equals reversing the
     * whole array, so its length must be width * height; otherwise bit 2 mirrors each row and bit
     * 1 each column.
     */
    static void flipPixels(int dataIntsARGB[], int width, int height, int flipFlag)
    {
        if(flipFlag == 3)
        {
            reversePixels(dataIntsARGB, width, height);
        } else
        {
            if((flipFlag & 2) != 0)
                flipHorizontalPixels(dataIntsARGB, width, height);
            if((flipFlag & 1) != 0)
                flipVerticalPixels(dataIntsARGB, width, height);
        }
    }

    /**
     * Swaps inward from both ends; width and height are not read. With an odd length the middle
     * element stays put.
     */
    static void reversePixels(int dataIntsARGB[], int width, int height)
    {
        int last = dataIntsARGB.length - 1;
        int front = 0;
        for(int back = last; front < back;)
        {
            int swap = dataIntsARGB[front];
            dataIntsARGB[front] = dataIntsARGB[back];
            dataIntsARGB[back] = swap;
            front++;
            back--;
        }

    }

    /**
     * Swaps within each row until left reaches the midpoint; e.g. width 5 swaps offsets 0 with 4
     * and 1 with 3, leaving 2.
     */
    static void flipHorizontalPixels(int dataIntsARGB[], int width, int height)
    {
        for(int row = 0; row < height; row++)
        {
            int left = row * width;
            int right = row * width + width - 1;
            int middle = row * width + (width >>> 1);
            while(left < middle) 
            {
                int swap = dataIntsARGB[left];
                dataIntsARGB[left] = dataIntsARGB[right];
                dataIntsARGB[right] = swap;
                left++;
                right--;
            }
        }

    }

    /**
     * For each column, top steps down and bottom steps up one row (width entries) at a time for
     * height / 2 swaps; height 1 makes none.
     */
    static void flipVerticalPixels(int dataIntsARGB[], int width, int height)
    {
        for(int column = 0; column < width; column++)
        {
            int top = column;
            int bottom = column + width * (height - 1);
            int half = height >>> 1;
            for(int step = 0; step < half; step++)
            {
                int swap = dataIntsARGB[top];
                dataIntsARGB[top] = dataIntsARGB[bottom];
                dataIntsARGB[bottom] = swap;
                top += width;
                bottom -= width;
            }

        }

    }

    /**
     * Same mirroring as flipPixels, for one byte per pixel.
     */
    static void flipBytes(byte dataBytesAlpha[], int width, int height, int flipFlag)
    {
        if(flipFlag == 3)
        {
            reverseBytes(dataBytesAlpha, width, height);
        } else
        {
            if((flipFlag & 2) != 0)
                flipHorizontalBytes(dataBytesAlpha, width, height);
            if((flipFlag & 1) != 0)
                flipVerticalBytes(dataBytesAlpha, width, height);
        }
    }

    static void reverseBytes(byte dataBytesAlpha[], int width, int height)
    {
        int last = dataBytesAlpha.length - 1;
        int front = 0;
        for(int back = last; front < back;)
        {
            byte swap = dataBytesAlpha[front];
            dataBytesAlpha[front] = dataBytesAlpha[back];
            dataBytesAlpha[back] = swap;
            front++;
            back--;
        }

    }

    static void flipHorizontalBytes(byte dataBytesAlpha[], int width, int height)
    {
        for(int row = 0; row < height; row++)
        {
            int left = row * width;
            int right = row * width + width - 1;
            int middle = row * width + (width >>> 1);
            while(left < middle) 
            {
                byte swap = dataBytesAlpha[left];
                dataBytesAlpha[left] = dataBytesAlpha[right];
                dataBytesAlpha[right] = swap;
                left++;
                right--;
            }
        }

    }

    static void flipVerticalBytes(byte dataBytesAlpha[], int width, int height)
    {
        for(int column = 0; column < width; column++)
        {
            int top = column;
            int bottom = column + width * (height - 1);
            int half = height >>> 1;
            for(int step = 0; step < half; step++)
            {
                byte swap = dataBytesAlpha[top];
                dataBytesAlpha[top] = dataBytesAlpha[bottom];
                dataBytesAlpha[bottom] = swap;
                top += width;
                bottom -= width;
            }

        }

    }

    /**
     * Finds the top-left corner with the same mirror rule as getOffsetX and getOffsetY and passes
     * flags as the drawRegion transform, anchored TOP | LEFT (20). Nothing is drawn for a zero or
     * negative size.
     */
    public void draw(Graphics g, int x, int y, int flags)
    {
        int x2 = x + ((flags & 2) == 0 ? offsetX : -(offsetX + width));
        int y2 = y + ((flags & 1) == 0 ? offsetY : -(offsetY + height));
        if(width > 0 && height > 0)
            g.drawRegion(image, srcX, srcY, width, height, flags, x2, y2, 20);
    }

    /**
     * Loads one Image and assigns the same object to every sprite; input is not read.
     */
    static void loadImages(ImageSprite sprites[], int i, byte fileBytes[], DataInputStream input)
    {
        Image sharedImage = ResourceLoader.loadImage(i, fileBytes);
        for(int j = 0; j < sprites.length; j++)
            sprites[j].image = sharedImage;

    }

    /**
     * Needs at least ten shorts in this order. Entry 8 packs two values: the low 15 bits are
     * rectWidth, and the top bit sets flipFlag. Since the short is sign-extended before the shift,
     * a set bit gives -1 and a clear bit 0; e.g. 0x800A gives rectWidth 10 and flipFlag -1.
     */
    void readFields(short sprData[])
    {
        offsetX = sprData[0];
        offsetY = sprData[1];
        srcX = sprData[2];
        srcY = sprData[3];
        width = sprData[4];
        height = sprData[5];
        frameX = sprData[6];
        frameY = sprData[7];
        rectWidth = (short)(sprData[8] & 0x7fff);
        rectHeight = sprData[9];
        flipFlag = (byte)(sprData[8] >>> 15);
    }

    /**
     * Offset of the drawn region's top-left from the anchor point.
     */
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    /**
     * Collision rectangle position relative to the offset; only positive rectWidth and rectHeight
     * count as area.
     */
    public short frameX;
    public short frameY;
    public short rectWidth;
    public short rectHeight;
    public byte flipFlag;
    /**
     * Top-left of the source region inside image.
     */
    short srcX;
    short srcY;
    private static int checksumKey = 55524;
    Image image;

}
