/*
 * Reads numbered resource entries grouped into pages: the bits of an id above the low ten select a
 * page file and the low ten select an entry in it. ensurePage loads a page's header (entry sizes,
 * type bytes and, for in-memory pages, the concatenated data) when a different page is asked for,
 * and clears the previous one. In memory, accessors find an entry by summing the sizes before it.
 * The static loadedPage is shared by all instances, while sizes, types and data belong to each
 * instance.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourcePages {
   protected static int loadedPage = -1;
   protected boolean hasExtra;
   protected boolean inMemory;
   protected int[] sizes;
   protected byte[] data;
   protected byte[] types;
   private static StringBuffer pathBuffer = new StringBuffer(8);

   public Image getImage(int id, byte[] key) {
      this.ensurePage(id);
      // Accessors mask the id to its entry index; id 2050 is entry 2 of page 2.
      int index = id & 1023;
      byte[] bytes = this.getData(index);
      int offset = this.offsetOf(index);
      // swapBytes runs with the key on the shared buffer at the entry's offset before decoding and
      // again afterwards.
      ResourceLoader.swapBytes(bytes, offset, key);
      Image image = ResourceLoader.createImage(bytes, offset, this.sizes[index]);
      ResourceLoader.swapBytes(bytes, offset, key);
      return image;
   }

   public byte[] readBytes(int id) {
      this.ensurePage(id);
      int index = id & 1023;
      ResourceLoader.touch();
      byte[] bytes = new byte[this.sizes[index]];
      if(this.inMemory) {
         System.arraycopy(this.data, this.offsetOf(index), bytes, 0, bytes.length);
      } else {
         this.readInto(index, bytes);
      }

      return bytes;
   }

   protected void readInto(int partCode, byte[] buffer) {
      // Part files are named from loadedPage and the entry index; read errors become
      // RuntimeException while close errors are ignored.
      DataInputStream stream = this.openResource(this.pathFor(loadedPage, partCode));

      try {
         stream.readFully(buffer, 0, buffer.length);
      } catch (Exception e) {
         throw new RuntimeException(e.toString());
      } finally {
         try {
            stream.close();
         } catch (Exception e) {
            ;
         }

      }

   }

   public DataInputStream openStream(int id) {
      this.ensurePage(id);
      int index = id & 1023;
      return ResourceLoader.openStream(this.getData(index), this.offsetOf(index), this.sizes[index]);
   }

   /**
    * Callers pass an already masked index, which selects page 0 and so leaves the loaded page
    * alone. In memory the offset is the sum of earlier sizes, so sizes 10, 20, 5 give 30 for entry
    * 2; for part files it is 0, as each entry is read on its own.
    */
   public int offsetOf(int id) {
      this.ensurePage(id);
      int index = id & 1023;
      int offset = 0;
      if(this.inMemory) {
         while(--index >= 0) {
            offset += this.sizes[index];
         }
      }

      return offset;
   }

   public byte getType(int id) {
      this.ensurePage(id);
      return this.types[id & 1023];
   }

   public byte[] getData(int id) {
      this.ensurePage(id);
      // Returns the whole page buffer, to be read at offsetOf, or a fresh array holding just this
      // entry.
      return this.inMemory?this.data:this.readBytes(id);
   }

   public void ensurePage(int id) {
      // the bits above the lower ten select the page
      int page = id >> 10;
      // Page 0 and the current page do nothing. loadedPage is set after the attempt whether or not
      // opening or parsing succeeded, and a missing page file leaves sizes and types null.
      if(page != 0 && page != loadedPage) {
         this.clear();
         if(page > 0) {
            DataInputStream stream = null;

            try {
               ResourceLoader.touch();
               stream = this.openPage(page);
               if(stream != null) {
                  this.loadHeader(stream);
                  stream.close();
               }

               stream = null;
               ResourceLoader.touch();
               ResourceLoader.touch();
            } catch (Exception e) {
               ;
            }

            loadedPage = page;
         }
      }

   }

   void onReset() {
   }

   public boolean loadHeader(DataInputStream in) {
      this.clear();
      loadedPage = 0;

      try {
         int total = 0;
         // each size entry is stored in 2 or 4 bytes
         int entryBytes = 1 + (in.read() & 1) << 1;
         char count = in.readChar();
         byte[] sizeBytes = new byte[entryBytes * count];
         in.readFully(sizeBytes);
         this.sizes = new int[count];
         int pos = 0;

         for(int entry = 0; entry < count; ++entry) {
            for(int shift = entryBytes - 1; shift >= 0; --shift) {
               this.sizes[entry] |= (255 & sizeBytes[pos++]) << (shift << 3);
            }

            total += this.sizes[entry];
         }

         this.types = new byte[count];
         in.readFully(this.types);
         if(this.hasExtra) {
            // The data block is read only when hasExtra is set, which openPage always does.
            this.data = new byte[in.readInt()];
            in.readFully(this.data);
         }

         return true;
      } catch (Exception e) {
         this.clear();
         return false;
      }
   }

   public void clear() {
      this.sizes = null;
      this.types = null;
      this.data = null;
      loadedPage = -1;
      this.onReset();
      ResourceLoader.touch();
   }

   public DataInputStream openResource(String path) {
      InputStream resourceStream = this.getClass().getResourceAsStream(path);
      if(resourceStream != null) {
         return new DataInputStream(resourceStream);
      }

      return null;
   }

   public DataInputStream openPage(int page) {
      this.inMemory = true;
      this.hasExtra = true;
      return this.openResource(this.pathFor(page, -1));
   }

   protected String pathFor(int page, int partCode) {
      return this.buildPath(page, partCode, null);
   }

   /**
    * Builds /RP, the page number, then part and the part code when one is given, then .rp or the
    * given extension; numbers are written by BaseCanvas.appendNumber into one static buffer.
    */
   protected String buildPath(int page, int partCode, String extension) {
      pathBuffer.setLength(0);
      pathBuffer.append('/').append("RP");
      BaseCanvas.appendNumber(pathBuffer, page);
      if(partCode != -1) {
         pathBuffer.append("part");
         BaseCanvas.appendNumber(pathBuffer, partCode);
      }

      pathBuffer.append('.').append(extension != null?extension:"rp");
      return pathBuffer.toString();
   }
}
