/*
 * Holds a sprite definition decoded from a packed resource and builds positioned Frame objects
 * from it. load fills parallel arrays: composite frames as runs of packed references to box frames
 * (frameRanges, partData), box frames as runs of packed image-part placements (boxInfo, boxParts),
 * and per-box rectangles (pointData, pointFlags). getFrame and getMirroredFrame compute bounds and
 * cache one Frame per index, paintFrame draws a box frame's parts, and fillPoints copies a box's
 * rectangles into Bounds. Transforms use bit 2 to flip x, bit 1 to flip y and bit 4 to swap axes.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class SpriteData
{
    int resourceId;

    ImageSprite partSets[];
    /**
     * Per composite frame: start into partData in the top 16 bits, six bits from the stream at
     * 10-15, part count in the low 10 bits.
     */
    int frameRanges[];
    int frameExtras[];
    byte partIds[];
    /**
     * Packed references: box frame index in the top 10 bits, signed x offset in bits 12-21, signed
     * y offset in bits 2-11.
     */
    int partData[];
    /**
     * Start of each box's run in pointData and pointFlags.
     */
    char firstPartIndex[];
    /**
     * Per box frame: start into boxParts in the top 16 bits, point count in bits 8-15, part count
     * in the low 8 bits.
     */
    int boxInfo[];
    /**
     * Same layout as partData, indexing partSets, with the part's two flip bits in bits 0-1.
     */
    int boxParts[];
    /**
     * x in the top 11 bits and y in bits 10-20, both signed, width in the low 10 bits.
     */
    int pointData[];
    /**
     * Height from bit 6 up, shape flag at bit 5, layer in the low 5 bits.
     */
    char pointFlags[];
    char extraData[];

    /**
     * Filled lazily, one Frame per index, by getFrame and getMirroredFrame.
     */
    private Frame frames[];
    private Frame mirroredFrames[];

    private static int scratchBuffer[] = new int[4];
    private static DataInputStream reader;

    SpriteData()
    {
    }

    /**
     * Builds and caches a Frame for a composite frame from its untransformed bounds; the index is
     * passed negated.
     */
    Frame getMirroredFrame(int index)
    {
        if(mirroredFrames == null)
        {
            mirroredFrames = new Frame[getFrameCount()];
        }
        Frame frame = mirroredFrames[index];
        if(frame == null)
        {
            computeFrameBounds(index, 0, scratchBuffer);
            frame = new Frame(this, -index, scratchBuffer);
            mirroredFrames[index] = frame;
        }
        return frame;
    }

    public Frame getFrame(int index)
    {
        if(frames == null)
        {
            frames = new Frame[getBoxFrameCount()];
        }
        Frame frame = frames[index];
        if(frame == null)
        {
            computeBoxBounds(index, 0, scratchBuffer);
            frame = new Frame(this, index, scratchBuffer);
            frames[index] = frame;
        }
        return frame;
    }

    /**
     * Union of the part rectangles, each placed at its box frame's offset plus its own dx, dy,
     * with the transform applied. Example: parts at (0,0) and (5,-4), each 10x10, give
     * (0,-4,15,14). With no parts the width and height are 0 and x, y stay at Integer.MAX_VALUE.
     */
    public void computeFrameBounds(int frame, int transform, int bounds[])
    {
        int partCount = getPartCount(frame);
        int minX = 0x7fffffff;
        int minY = 0x7fffffff;
        int maxX = 0x80000000;
        int maxY = 0x80000000;
        int partStart = frameRanges[frame] >>> 16;
        for(int part = 0; part < partCount; part++)
        {
            int packed = partData[partStart + part];
            int frameIndex = packed >>> 22;
            int dx = (packed << 10) >> 22;
            int dy = (packed << 20) >> 22;
            Frame partFrame = getFrame(frameIndex);
            int baseX = partFrame.getOffsetX(transform);
            int baseY = partFrame.getOffsetY(transform);
            int px;
            int py;
            if(transform != 0)
            {
                px = baseX + transformX(dx, dy, 0, 0, transform);
                py = baseY + transformY(dx, dy, 0, 0, transform);
            } else
            {
                px = baseX + dx;
                py = baseY + dy;
            }
            minX = Math.min(minX, px);
            minY = Math.min(minY, py);
            maxX = Math.max(maxX, px + partFrame.getWidth(transform));
            maxY = Math.max(maxY, py + partFrame.getHeight(transform));
        }

        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = minX != 0x7fffffff || maxX != 0x80000000 ? maxX - minX : 0;
        bounds[3] = minY != 0x7fffffff || maxY != 0x80000000 ? maxY - minY : 0;
    }

    public void computeBoxBounds(int box, int transform, int bounds[])
    {
        int boxData = boxInfo[box];
        int start = boxData >>> 16;
        int end = start + (boxData & 0xff);
        int minX = 0x7fffffff;
        int minY = 0x7fffffff;
        int maxX = 0x80000000;
        int maxY = 0x80000000;
        for(; start < end; start++)
        {
            int packed = boxParts[start];
            // The part's own flip bits are combined with the requested transform, so a part stored
            // flipped in x and drawn with flip x comes out unflipped.
            int flags = (packed & 3) ^ transform;
            ImageSprite part = partSets[packed >>> 22];
            int dx = part.offsetX + ((packed << 10) >> 22);
            int dy = part.offsetY + ((packed << 20) >> 22);
            if((flags & 2) != 0)
            {
                // Flipping x maps a span dx..dx+width to -(dx+width)..-dx, e.g. 5..25 to -25..-5.
                dx = -(dx + part.width);
            }
            if((flags & 1) != 0)
            {
                dy = -(dy + part.height);
            }
            minX = Math.min(minX, dx);
            minY = Math.min(minY, dy);
            maxX = Math.max(maxX, dx + part.width);
            maxY = Math.max(maxY, dy + part.height);
        }

        bounds[0] = minX;
        bounds[1] = minY;
        bounds[2] = minX != 0x7fffffff || maxX != 0x80000000 ? maxX - minX : 0;
        bounds[3] = minY != 0x7fffffff || maxY != 0x80000000 ? maxY - minY : 0;
    }

    /**
     * Copies a box's rectangles into the caller's Bounds objects, up to points.length, and returns
     * how many were written. A negative layerFilter keeps every layer.
     */
    public int fillPoints(int box, int transform, Bounds points[], int layerFilter)
    {
        int index = firstPartIndex[box];
        int end = index + ((boxInfo[box] >> 8) & 0xff);
        int count = 0;
        while(index < end && count < points.length) 
        {
            int packed = pointData[index];
            int px = packed >> 21;
            int py = (packed << 11) >> 21;
            int width = packed & 0x3ff;
            char c = pointFlags[index++];
            int height = c >> 6;
            int layer = c & 0x1f;
            int shape = (c & 0x20) == 0 ? 0 : 1;
            // index was already advanced, so skipping a rectangle still moves on.
            if(layerFilter >= 0 && layer != layerFilter)
            {
                continue;
            }
            Bounds point = points[count];
            if(transform != 0)
            {
                // With the axis-swap bit set, the position comes from transformX/Y and width and
                // height trade places.
                if((transform & 4) != 0)
                {
                    point.x = transformX(px, py, width, height, transform);
                    point.y = transformY(px, py, width, height, transform);
                    int swap = width;
                    width = height;
                    height = swap;
                } else
                {
                    point.x = (transform & 2) == 0 ? px : -(px + width);
                    point.y = (transform & 1) == 0 ? py : -(py + height);
                }
            } else
            {
                point.x = px;
                point.y = py;
            }
            point.width = width;
            point.height = height;
            point.layer = layer;
            point.shape = shape != 0 ? 4 : 3;
            count++;
        }
        return count;
    }

    public int getBoxCount(int index)
    {
        return (boxInfo[index] >> 8) & 0xff;
    }

    public int getFrameCount()
    {
        return frameRanges.length;
    }

    public int getBoxFrameCount()
    {
        return boxInfo.length;
    }

    public int getPartCount(int index)
    {
        return frameRanges[index] & 0x3ff;
    }

    /**
     * Each part is shifted by its placement offset, drawn with its own flips combined with
     * transform, and shifted back, because the same ImageSprite is shared by every placement that
     * refers to it.
     */
    public void paintFrame(Graphics graphics, int frame, int x, int y, int transform)
    {
        int boxData = boxInfo[frame];
        int start = boxData >>> 16;
        int end = start + (boxData & 0xff);
        while(start < end) 
        {
            int packed = boxParts[start++];
            int dx = (packed << 10) >> 22;
            int dy = (packed << 20) >> 22;
            ImageSprite part = partSets[packed >>> 22];
            part.offsetX += dx;
            part.offsetY += dy;
            part.draw(graphics, x, y, (packed & 3) ^ transform);
            part.offsetX -= dx;
            part.offsetY -= dy;
        }
    }

    public void setPartSets(ImageSprite sets[])
    {
        partSets = sets;
    }

    /**
     * Reads the resource's sections in a fixed order into a new instance; any exception ends
     * decoding and the partly filled object is still returned. The static reader is cleared
     * afterwards.
     */
    static SpriteData load(int resourceId)
    {
        SpriteData spriteData = new SpriteData();
        try
        {
            reader = ResourceLoader.getStream(resourceId);
            spriteData.resourceId = resourceId;
            reader.read();
            int count = reader.readChar();
            spriteData.frameRanges = new int[count];
            spriteData.frameExtras = new int[count];
            int totalParts = readOffsets(spriteData.frameRanges);
            for(int i = 0; i < count; i++)
            {
                // Adds six bits per frame at bits 10-15, above the count set by readOffsets.
                spriteData.frameRanges[i] |= (0x3f & readSignedVarInt()) << 10;
            }

            spriteData.partIds = new byte[totalParts];
            spriteData.partData = new int[totalParts];
            for(int i = 0; i < totalParts; i++)
            {
                // The low byte of each value goes to partIds and the rest to the low bits of
                // partData, before readPackedBits adds index and offsets.
                count = readVarInt();
                spriteData.partIds[i] = (byte)count;
                spriteData.partData[i] = count >> 8;
            }

            readPackedBits(spriteData.partData);
            char boxCount = reader.readChar();
            spriteData.firstPartIndex = new char[boxCount];
            spriteData.boxInfo = new int[boxCount];
            int boxPartTotal = readOffsets(spriteData.boxInfo);
            spriteData.boxParts = new int[boxPartTotal];
            int bits = 0;
            // Flip flags come two bits at a time, four per byte, from the high end: byte 0x93
            // gives 2, 1, 0, 3.
            for(int i1 = 0; i1 < boxPartTotal; i1++)
            {
                if(bits == 0)
                {
                    count = readVarInt();
                    bits = 8;
                }
                bits -= 2;
                spriteData.boxParts[i1] = 3 & (count >> bits);
            }

            readPackedBits(spriteData.boxParts);
            int pointTotal = 0;
            // Point counts per box go into bits 8-15 of boxInfo, and a running total gives each
            // box's first index.
            for(int box = 0; box < boxCount; box++)
            {
                int boxPoints = readVarInt();
                spriteData.boxInfo[box] |= boxPoints << 8;
                spriteData.firstPartIndex[box] = (char)pointTotal;
                pointTotal += boxPoints;
            }

            spriteData.pointData = new int[pointTotal];
            spriteData.pointFlags = new char[pointTotal];
            // The point arrays are read column by column: x, y, width, then height and the
            // layer/shape bits.
            for(int xIndex = 0; xIndex < pointTotal; ) 
            {
                spriteData.pointData[xIndex++] = readSignedVarInt() << 21;
            }

            for(int yIndex = 0; yIndex < pointTotal; ) 
            {
                int index;
                int pointData[] = spriteData.pointData;
                index = yIndex;
                yIndex++;
                pointData[index] |= (readSignedVarInt() << 21) >>> 11;
            }

            for(int lowIndex = 0; lowIndex < pointTotal; ) 
            {
                int index;
                int pointData[] = spriteData.pointData;
                index = lowIndex;
                lowIndex++;
                pointData[index] |= readVarInt();
            }

            for(int flagIndex = 0; flagIndex < pointTotal; )
            {
                spriteData.pointFlags[flagIndex++] = (char)(readVarInt() << 6);
            }

            for(int flagLowIndex = 0; flagLowIndex < pointTotal; ) 
            {
                int index;
                char pointFlags[] = spriteData.pointFlags;
                index = flagLowIndex;
                flagLowIndex++;
                pointFlags[index] |= (char)readVarInt();
            }

            char extraCount = reader.readChar();
            spriteData.extraData = new char[extraCount];
            for(int i = 0; i < extraCount; i++)
            {
                spriteData.extraData[i] = (char)readVarInt();
            }

        }
        catch(Exception ex) { }
        reader = null;
        return spriteData;
    }

    // One unsigned byte, or a char when the byte is 255
    private static int readVarInt() throws IOException
    {
        int read = reader.read();
        if(read == 255)
        {
            return reader.readChar();
        } else
        {
            return read;
        }
    }

    // One signed byte, or a short when the byte is -128
    private static int readSignedVarInt() throws IOException
    {
        byte readByte = reader.readByte();
        if(readByte == -128)
        {
            return reader.readShort();
        } else
        {
            return readByte;
        }
    }

    /**
     * Stores each count with the running total before it in the top 16 bits and returns the sum;
     * counts 3 and 2 give 3 and 3<<16|2, total 5.
     */
    private static int readOffsets(int offsets[]) throws IOException
    {
        int total = 0;
        for(int index = 0; index < offsets.length; )
        {
            int count = readVarInt();
            offsets[index++] = total << 16 | count;
            total += count;
        }

        return total;
    }

    /**
     * Three passes over the whole array: unsigned index into bits 22-31, signed x into bits 12-21,
     * signed y into bits 2-11. Shifting left then logically right keeps 10 bits of each offset, so
     * -3 decodes back to -3 through (packed<<10)>>22.
     */
    private static void readPackedBits(int values[]) throws IOException
    {
        int length = values.length;
        int index = 0;
        while(index < length) 
        {
            int slot = index;
            index++;
            values[slot] |= readVarInt() << 22;
        }

        int index2 = 0;
        while(index2 < length) 
        {
            int slot = index2;
            index2++;
            values[slot] |= (readSignedVarInt() << 22) >>> 10;
        }

        int index3 = 0;
        while(index3 < length) 
        {
            int slot = index3;
            index3++;
            values[slot] |= (readSignedVarInt() << 22) >>> 20;
        }

    }

    /**
     * Bit 4 swaps axes, so x is taken from y, flipped when bit 1 is set; otherwise bit 2 flips x.
     * Example: x 5, width 20, transform 2 gives -25.
     */
    public static int transformX(int x, int y, int width, int height, int transform)
    {
        int i;
        if((transform & 4) != 0)
        {
            i = (transform & 1) == 0 ? y : -(y + height);
        } else
        {
            i = (transform & 2) == 0 ? x : -(x + width);
        }
        return i;
    }

    /**
     * Counterpart of transformX: with bit 4 set, y is taken from x and flipped when bit 2 is set.
     */
    public static int transformY(int x, int y, int width, int height, int transform)
    {
        int i;
        if((transform & 4) != 0)
        {
            i = (transform & 2) == 0 ? x : -(x + width);
        } else
        {
            i = (transform & 1) == 0 ? y : -(y + height);
        }
        return i;
    }
}
