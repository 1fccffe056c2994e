/*
 * Loads sprites, images and raw data by numeric id, delegating storage and caching to one shared
 * ResourcePages. Sprite tables are parsed here: a header gives the sprite count and flags that
 * select which of ten per-sprite fields are stored and whether each takes one or two bytes. The
 * fields are stored column by column and read into a shared buffer handed to each ImageSprite. A
 * helper also swaps a PNG's palette bytes with another array.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Static entry point for loading sprites, images and raw data by id. Everything except sprite
 * parsing is passed to one shared ResourcePages.
 */
public class ResourceLoader {
    private static final ResourcePages resourceCache = new ResourcePages();
    /**
     * Allocated on the first sprite parse and reused by every later one; decodeValues is refilled
     * for each sprite before readFields sees it.
     */
    static boolean[] sectionFlags;
    static byte[] decodeTypes;
    static short[] decodeValues;
    /**
     * Set by each sprite parse and passed to ImageSprite.loadImages.
     */
    private static char fileId;
    /**
     * Offset of the palette data from the start of the PNG, left by findChunkSize for swapBytes.
     */
    private static int dataOffset;



    private ResourceLoader() {
    }

    public static ImageSprite[] loadSprites(int id) {
        return loadSpritesData(id, null);
    }


    public static ImageSprite[] loadSpritesData(int id, byte[] data) {
        return parseSprites(id, data, getStream(id), null);
    }

    /**
     * Header layout: a char file id, one skipped byte, a short length of which 4 bytes are the two
     * flag chars, the two flag chars, then the field table. Any exception during parsing makes the
     * method return null.
     */
    private static ImageSprite[] parseSprites(int id, byte[] data, DataInputStream indexStream, DataInputStream dataStream) {
        try {
            // The high six bits of id are merged into the stored id.
            fileId = (char) (indexStream.readChar() | id & 0xfc00);
            indexStream.readByte();
            byte[] bytes = new byte[indexStream.readShort() - 4];
            char flagsLow = indexStream.readChar();
            char flagsHigh = indexStream.readChar();
            indexStream.readFully(bytes);
            if (sectionFlags == null) {
                touch();
                sectionFlags = new boolean[20];
                decodeTypes = new byte[10];
                decodeValues = new short[10];
            }
            int mask = 0x8000;
            for (int k = 0; k < 4; k++) {
                // The top four bits of flagsHigh fill sectionFlags 16 to 19 and its low twelve
                // bits are the sprite count, at most 4095.
                sectionFlags[16 + k] = (flagsHigh & mask) != 0;
                mask >>= 1;
            }
            int spriteCount = flagsHigh & 0xfff;
            for (int j = 0; j < 16; j++) {
                // Inverted: a section flag is true when its bit in flagsLow is clear.
                sectionFlags[j] = (flagsLow >> j & 1) == 0;
            }
            int partIndex = 5;
            int typeIndex = 0;
            // Ten fields in groups of 2, 4 and 4; a group whose flag (0 to 2) is false gives its
            // fields type 0 (absent). In a present group each field uses the next flag from index
            // 5 on, giving 2 (two bytes) or 1 (one byte), so width flags are used only by present
            // groups.
            for (int group = 0; group < 3; group++) {
                for (int m = 0; m < (group == 0 ? 2 : 4); m++) {
                    decodeTypes[typeIndex++] = (byte) (sectionFlags[group] ? sectionFlags[partIndex++] ? 2 : 1 : 0);
                }
            }

            touch();
            ImageSprite[] sprites = new ImageSprite[spriteCount];
            for (int s = 0; s < spriteCount; s++) {
                sprites[s] = new ImageSprite();
            }

            ImageSprite.loadImages(sprites, fileId, data, dataStream);

            // Each field is a column of spriteCount entries. After reading, offset moves to the
            // start of the next column: with 3 sprites, a one-byte field 0 and a two-byte field 1,
            // sprite 1 reads byte 1, then offset becomes 3 and it reads bytes 5 and 6.
            for (int s = 0; s < spriteCount; s++) {
                int offset = 0;
                for (int field = 0; field < decodeValues.length; field++) {
                    int value = 0;
                    int shift = decodeTypes[field] - 1;
                    if (shift >= 0) {
                        int pos = offset + (s << shift);
                        if (shift == 0) {
                            value = bytes[pos];
                            // Fields 0, 1, 6 and 7 stay signed when one byte wide; the rest are
                            // read as 0 to 255.
                            if (field > 1 && field != 6 && field != 7) {
                                value &= 0xff;
                            }
                        } else {
                            value = (bytes[pos] & 0xff) << 8 | bytes[pos + 1] & 0xff;
                        }

                        offset = pos + (spriteCount - s << shift);
                    }
                    // Absent fields store 0; two-byte values of 0x8000 and above become negative
                    // when narrowed to short.
                    decodeValues[field] = (short) value;
                }
                sprites[s].readFields(decodeValues);
            }
            return sprites;
        } catch (Exception e) {
            return null;
        }
    }

    public static Image createImage(byte[] data, int offset, int length) {
        touch();
        Image image = Image.createImage(data, offset, length);
        touch();
        return image;
    }

    public static Image getImage(int id) {
        return loadImage(id, null);
    }


    public static Image loadImage(int id, byte[] data) {
        return resourceCache.getImage(id, data);
    }


    // Exchanges the PNG palette bytes in data with the bytes of other.
    public static void swapBytes(byte[] data, int offset, byte[] other) {
        // Because the bytes are exchanged, calling it twice with the same arrays restores both.
        // other must not be longer than the palette's remaining data, and any read error leaves
        // both arrays unchanged.
        if (other != null) {
            DataInputStream stream = openStream(data, offset, data.length - offset);
            try {
                if (findChunkSize(stream) != -1) {
                    int idx = 0;
                    int pos = offset + dataOffset;
                    while (idx < other.length) {
                        byte tmp = data[pos];
                        data[pos++] = other[idx];
                        other[idx++] = tmp;
                    }
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    // Walks the PNG chunks after the signature; returns the PLTE length, or -1 once IEND is reached.
    private static int findChunkSize(DataInputStream stream) throws IOException {
        stream.skipBytes(8);
        // Counts the 8-byte signature; each chunk adds 8 for its length and type, and a skipped
        // chunk adds its data plus 4 CRC bytes, so on return dataOffset points at the palette
        // data.
        dataOffset = 8;
        int size = -1;
        while (true) {
            int chunkSize = stream.readInt();
            int chunkType = stream.readInt();
            dataOffset += 8;
            if (0x504c5445 == chunkType) {
                size = chunkSize;
                return size;
            }
            if (0x49454e44 == chunkType) {
                return size;
            }
            stream.skipBytes(chunkSize + 4);
            dataOffset += chunkSize + 4;
        }
    }

    public static byte[] getData(int id) {
        return resourceCache.readBytes(id);
    }

    /**
     * Marks the start when marking is supported so a caller can reset to it.
     */
    public static DataInputStream getStream(int id) {
        DataInputStream stream = resourceCache.openStream(id);
        if (stream.markSupported()) {
            stream.mark(0);
        }
        return stream;
    }

    public static byte getByteValue(int id) {
        return resourceCache.getType(id);
    }

    public static void clearCache() {
        resourceCache.clear();
    }



    public static SpriteData getTable(int id) {
        return SpriteData.load(id);
    }


    public static void touch() {
    }

    public static DataInputStream openStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }
}
