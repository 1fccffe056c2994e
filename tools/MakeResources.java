/*
 * Builds every resource entry in memory from SHEETS, IMAGES and TEXTS, plus fixed runs of empty
 * and silent entries, and files each one under its id through put. It then writes one page file
 * for each page. The high bits of an id pick the page and its low ten bits the entry. Each sheet
 * row also produces its sprite set and an image, and the set's first field points at that image's
 * entry. All fields are big-endian DataOutputStream writes, except inside the WAV, whose RIFF
 * fields are turned little-endian.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes the placeholder resource pages /RP<page>.rp that ResourcePages reads: blank
 * single-colour images, sprite sheets with as many frames and animations as their callers use,
 * silent sounds, empty font entries and short plain texts. JDK only:
 * java tools/MakeResources.java src/main/resources
 */
public class MakeResources
{
    /**
     * Maps a page number to a sorted map from entry number to bytes; the TreeMaps keep pages and
     * entries in ascending order when they are written.
     */
    static final Map<Integer, Map<Integer, byte[]>> pages = new TreeMap<>();

    /**
     * Sheets: sheet id, sprite set id, frames, animations, steps, step length (10 ms units), width,
     * height, offset x, offset y, colour, the x spread of frames (frame f moves (f % 5 - 2) times
     * it), then an animation that must last longer as anim, steps.
     */
    static final int[][] SHEETS = {
        {2048, 2055, 134, 40, 4, 10, 40, 20, -20, -20, 0xe0c040, 44},
        {2051, 2059, 1, 34, 4, 10, 16, 32, -8, -32, 0x2060e0, 0, 33, 40},
        {2053, 2061, 13, 8, 4, 10, 200, 120, -100, 40, 0x80c0ff},
        {2054, 2062, 14, 10, 4, 10, 40, 40, 40, 40, 0x40a040},
        {6144, 6148, 1, 1, 4, 10, 240, 320, -120, 0, 0x204060},
        {6145, 6149, 1, 8, 12, 10, 40, 40, -20, -20, 0x60e0ff},
        {6146, 6150, 7, 40, 4, 10, 48, 60, -24, -60, 0xe08040},
        {6147, 6151, 1, 3, 4, 10, 60, 40, -30, 0, 0xffff80},
        {3075, 3078, 1, 5, 4, 10, 32, 48, 104, 120, 0xe04040},
        {3076, 3079, 1, 5, 4, 10, 240, 20, 0, 170, 0x808080},
        {3077, 3080, 1, 1, 4, 10, 240, 320, 0, 0, 0x305030},
        {8192, 8194, 1, 17, 4, 10, 160, 30, 40, 200, 0xa0a0ff},
        {8193, 8195, 1, 12, 4, 10, 240, 20, 0, 300, 0x404040},
        // The soft-key labels.
        {8199, 8200, 15, 1, 4, 10, 40, 16, 0, -16, 0xffffff},
        // The world, the characters and the dating scene.
        {5120, 5121, 13, 40, 4, 10, 200, 40, -100, 0, 0xc0a080},
        {5122, 5123, 1, 5, 4, 10, 24, 24, -12, -24, 0xa06020},
        {5124, 5125, 1, 9, 4, 10, 24, 40, -12, -40, 0xff4040},
        {5126, 5127, 1, 6, 4, 10, 24, 40, -12, -40, 0x40ff40},
        {5128, 5129, 1, 8, 4, 10, 24, 40, -12, -40, 0xff40ff},
        {5130, 5131, 1, 3, 4, 10, 16, 32, -8, -32, 0x6080ff},
        {5132, 5133, 43, 11, 4, 10, 60, 30, -30, -120, 0xffa0a0},
        {5134, 5135, 43, 11, 4, 10, 60, 30, -30, -120, 0xa0ffa0},
        {5136, 5137, 43, 11, 4, 10, 60, 30, -30, -120, 0xffa0ff},
    };

    /**
     * Images: id, width, height, colour.
     */
    static final int[][] IMAGES = {
        {1031, 16, 8, 0xffffff}, {1032, 16, 8, 0xffffff}, {1034, 240, 320, 0}, {1036, 16, 8, 0xffffff},
        {1041, 16, 8, 0xffffff}, {1042, 40, 40, 0x808080}, {1043, 120, 60, 0xffd040},
        {3083, 20, 20, 0xffd700}, {3084, 20, 20, 0xc0c0c0}, {3085, 20, 20, 0xcd7f32},
        {3086, 40, 40, 0x4080ff}, {3087, 240, 320, 0x603080}, {8198, 240, 320, 0x203050},
    };

    /**
     * Pairs of a string-table index, written as text, and its content; texts() writes every
     * unlisted index up to 116 as an empty string.
     */
    static final String[][] TEXTS = {
        {"0", "Sound? Left soft key: on. Right soft key: off."},
        {"1", "Exit the game? Left soft key: yes. Right soft key: no."},
        {"3", "Restart? The saved game is lost. Left soft key: yes. Right soft key: no."},
        {"31", "Help (placeholder text).\nWorld: the arrows walk. FIRE uses the object or talks to the character you stand on. Left soft key: the map. Right soft key: pause.\nDating: UP and DOWN move, FIRE picks; or 1 to 5 pick an item directly.\nBubble game: 5 or a tap when the bubble is ready.\nAlternation game: 4 and 6, or a tap on each half, in turn.\nMemory game: 4, 5 and 6 repeat the values shown.\nMessages: FIRE or a tap closes them.\nUP and DOWN scroll this text. Right soft key: back."},
        {"32", "About (placeholder text). Right soft key: back."},
        {"33", "Scene 15 (placeholder text). Right soft key: back."},
        {"47", "Message 47: day 1, counters 1 and 2 both below 20."},
        {"49", "Message 49: day 1, counter 1 below 20."},
        {"51", "Message 51: counters high enough."},
        {"52", "Message 52: day 1, counter 2 below 20."},
        {"66", "Message 66: Rohan's story."},
        {"69", "Message 69: day 3, Rahul's affection below 35."},
        {"75", "Message 75: Rohan leaves."},
        {"84", "Message 84: day 3 event."},
        {"86", "Message 86: Rahul's story."},
        {"89", "Message 89: day 3, counter 2 below 40."},
        {"96", "Message 96: second menu unlocked."},
        {"97", "Message 97: first menu unlocked."},
        {"98", "Message 98: second menu unlocked."},
        {"107", "Message 107: day 6 event."},
        {"109", "Message 109: Priyanka's story."},
        {"116", "Bubble game: tap when the bubble is ready."},
    };

    public static void main(String[] args) throws IOException
    {
        for(int[] s : SHEETS)
        {
            // Each row makes three entries: the sheet, its sprite set, and an image on the set's
            // page at the set's entry plus 512. For set 2055 that is 2048 + 7 + 512 = 2567, entry
            // 519 of page 2, and the set records 519. Every set entry in SHEETS is below 512, so
            // the image entry stays below 1024, and the 0xfc00 mask keeps the page bits for these
            // ids, which are all below 65536.
            put(s[0], sheet(s));
            put(s[1], spriteSet((s[1] & 1023) + 512, s[6], s[7], s[8], s[9]));
            put((s[1] & 0xfc00) + (s[1] & 1023) + 512, png(s[6], s[7], s[10]));
        }
        for(int[] i : IMAGES)
            put(i[0], png(i[1], i[2], i[3]));
        // Zero-length entries, which ResourceTest reads as a null sprite set and a font with no
        // glyphs.
        for(int id = 1025; id <= 1028; id++)
            put(id, new byte[0]);
        // Nine sound ids, all given the same silent WAV.
        for(int id = 4096; id <= 4104; id++)
            put(id, silentWav());
        put(1044, texts());
        for(Map.Entry<Integer, Map<Integer, byte[]>> page : pages.entrySet())
        {
            // The entry count is one past the highest entry on the page: a page whose top entry is
            // 519 lists 520 lengths, and the gaps get zero length from getOrDefault.
            int count = page.getValue().keySet().stream().mapToInt(i -> i).max().getAsInt() + 1;
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The file is named RP followed by the page number, in the folder given as the first
            // argument.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(args[0] + "/RP" + page.getKey() + ".rp"));
            // The header is a byte 1, a two-byte entry count, then each entry's length as an int,
            // while the entry bytes collect in data.
            out.write(1);
            out.writeChar(count);
            for(int i = 0; i < count; i++)
            {
                byte[] entry = page.getValue().getOrDefault(i, new byte[0]);
                out.writeInt(entry.length);
                data.write(entry);
            }
            // One zero byte per entry follows the length table.
            out.write(new byte[count]);
            // The total data size comes next, then the entries back to back, so entry i starts at
            // the sum of the lengths before it.
            out.writeInt(data.size());
            data.writeTo(out);
            out.close();
        }
    }

    static void put(int id, byte[] entry)
    {
        // page = id >> 10 and entry = id & 1023, so 4103 gives page 4, entry 7; a later put with
        // the same id replaces the earlier one.
        pages.computeIfAbsent(id >> 10, p -> new TreeMap<>()).put(id & 1023, entry);
    }

    /**
     * The layout SpriteData.load reads. Every frame is part 0 of the sprite set; every step of
     * animation a shows frame a % frames.
     */
    static byte[] sheet(int[] s) throws IOException
    {
        int frames = s[2], anims = s[3];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(0);
        out.writeChar(anims);
        int total = 0;
        int[] steps = new int[anims];
        for(int a = 0; a < anims; a++)
        {
            // Only a row with a thirteenth value names an animation that gets the fourteenth as
            // its step count: row 2051 gives animation 33 forty steps and the others 4.
            steps[a] = s.length > 12 && s[12] == a ? s[13] : s[4];
            out.write(steps[a]);
            total += steps[a];
        }
        out.write(new byte[anims]);
        // Every step gets the same length byte s[5]; total counts the steps of all animations, 40
        // * 4 = 160 for sheet 2048.
        for(int i = 0; i < total; i++)
            out.write(s[5]);
        for(int a = 0; a < anims; a++)
            for(int k = 0; k < steps[a]; k++)
                out.write(a % frames);
        // Two zero bytes per step.
        out.write(new byte[2 * total]);
        out.writeChar(frames);
        for(int f = 0; f < frames; f++)
            out.write(1);
        // One zero byte per four frames, rounded up: 134 frames give 34.
        out.write(new byte[(frames + 3) / 4]);
        out.write(new byte[frames]);
        for(int f = 0; f < frames; f++)
            out.write(s.length > 11 ? s[11] * (f % 5 - 2) : 0);
        out.write(new byte[frames]);
        out.write(new byte[frames]);
        // A zero count closes the sheet.
        out.writeChar(0);
        return bytes.toByteArray();
    }

    /**
     * The layout ResourceLoader.parseSprites reads: one sprite covering its whole image, every
     * field two bytes.
     */
    static byte[] spriteSet(int imageEntry, int w, int h, int ox, int oy) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The image entry number, the set's entry plus 512 from main.
        out.writeChar(imageEntry);
        out.write(0);
        out.writeShort(20 + 4);
        out.writeChar(0);
        out.writeChar(1);
        // Signed shorts, so offsets such as -20 round-trip: the offset, then 0, 0, w, h twice.
        for(int v : new int[] {ox, oy, 0, 0, w, h, 0, 0, w, h})
            out.writeShort(v);
        return bytes.toByteArray();
    }

    static byte[] png(int w, int h, int rgb) throws IOException
    {
        // TYPE_INT_RGB has no alpha channel, so the filled image is opaque in rgb everywhere.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * A tenth of a second of silence, 8 kHz, 8 bits, mono.
     */
    static byte[] silentWav() throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // 8000 samples a second for a tenth of a second gives 800 one-byte samples.
        int n = 800;
        out.writeBytes("RIFF");
        // DataOutputStream writes big-endian and WAV fields are little-endian, hence reverseBytes.
        // The RIFF size leaves out the first 8 bytes: 4 for WAVE, 24 for the fmt chunk, 8 for the
        // data header and n samples, 36 + 800 = 836.
        out.writeInt(Integer.reverseBytes(36 + n));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format 1, plain PCM, followed by 1 channel.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(8000));
        // The byte rate is 8000 samples times 1 channel times 1 byte; the block align that follows
        // is 1 byte.
        out.writeInt(Integer.reverseBytes(8000));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(n));
        for(int i = 0; i < n; i++)
            out.write(128);
        return bytes.toByteArray();
    }

    /**
     * The layout StringTable reads: a char count, then each text as UTF.
     */
    static byte[] texts() throws IOException
    {
        // 117 slots cover indexes 0 to 116, the highest in TEXTS; a larger index in TEXTS would
        // throw here.
        String[] strings = new String[117];
        for(String[] t : TEXTS)
            strings[Integer.parseInt(t[0])] = t[1];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeChar(strings.length);
        for(String s : strings)
            out.writeUTF(s == null ? "" : s);
        return bytes.toByteArray();
    }
}
