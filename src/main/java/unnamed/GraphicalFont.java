/*
 * Serves several separate jobs, chosen by the constructor that builds an instance: an image
 * wrapper, a bitmap font drawn from a glyph strip, a slot-based list state, a pool of RowScroller
 * items painted with frame images, a seeded random generator, and a queue of GameListener
 * callbacks. Static members load localized text blocks and language codes from resources, wrap and
 * format text, and send POST requests to a server whose address and identity come from MIDlet
 * application properties. Fonts that loadFonts registers are later picked by id in the
 * GraphicalFont(int, boolean) constructor, and drawInternal uses them both to measure and to draw.
 * Listener callbacks are only queued under a lock, and dispatch replays them in order on whichever
 * thread calls it. The network helpers read midlet, so setMidlet or initMidlet must run first.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GraphicalFont implements GameListener {
   
   /**
    * Reports 1 while langStrings is still null, either before loadLanguages or when it failed
    * before allocating, so callers get a count even without a language file.
    */
   public static int getLanguageCount() {
      return langStrings != null ? langStrings.length : 1;
   }
   
   /**
    * Reads /langs.utf8: a short, then for each language a display string and a code string whose
    * first two chars go into langPairs. The short counts code chars, so it is halved to get the
    * language count; for example 6 gives three languages whose codes fill langPairs[0..5]. Any
    * failure is caught, and the arrays keep whatever was read up to that point.
    */
   public static void loadLanguages() {
      try {
         DataInputStream input = openResource("/langs.utf8");
         
         try {
            short pairLength = input.readShort();
            langStrings = new char[pairLength / 2][];
            langPairs = new char[pairLength];

            for(int i = 0; i < langStrings.length; ++i) {
               langStrings[i] = input.readUTF().toCharArray();
               // Copies exactly two chars at i * 2. A code shorter than two chars throws, which
               // ends loading through the catch below.
               System.arraycopy(input.readUTF().toCharArray(), 0, langPairs, i * 2, 2);
            }
         } finally {
            input.close();
         }

      } catch (Exception e) {
         // languages stay unloaded
      }
   }
   
   static {
      // variantIndex -1 means no variant was chosen; loadCharBlock then uses language 0.
      language = "";
      variantIndex = -1;
   }
   
   /**
    * Supplies the left edge that paintItems adds to every item x.
    */
   public GameScreen owner;
   /**
    * Number of recycled items at the front of poolItems; popItem takes the one at the top.
    */
   public int poolSize;
   /**
    * Number of items in pendingItems that flushPending will remove.
    */
   public int pendingCount;
   /**
    * Length of the three item arrays and of frameImages; nothing here grows them.
    */
   public int capacity;
   /**
    * Generator state; only the low 48 bits are ever kept.
    */
   private long seed;
   /**
    * Null when loadImage failed, which isEmpty reports.
    */
   private Image image;
   /**
    * Queued listener calls. Each is an Object array whose first element is the Integer type code
    * that dispatch switches on. Only the no-argument constructor creates this Vector.
    */
   private Vector pendingCalls;
   public static MIDlet midlet;
   public RowScroller[] displayItems;
   /**
    * Meaning depends on the constructor: slot 0 holds either the int state array or a font record
    * shared from overloadedFonts.
    */
   public Object[] slots;
   /**
    * Text entries per block number, shared by all instances; lookupChars reads them.
    */
   private static char[][][] charBlocks;
   public static char[] plusSign = new char[]{'+'};
   /**
    * Scratch list for formatTextArgs, set to null again at the end of each call.
    */
   public static Vector wrapLines;
   /**
    * Two chars per language, inserted into file names by loadCharBlock.
    */
   private static char[] langPairs;
   public static char[] hyphenChars = new char[]{'-'};
   /**
    * Number of live items at the front of displayItems, kept in display order.
    */
   public int itemCount;
   public RowScroller[] pendingItems;
   public RowScroller[] poolItems;
   /**
    * Frame image for each position, filled by initItems next to the item at the same index.
    */
   private GraphicalFont[] frameImages;
   /**
    * Running entry totals from the last loadCharBlock: global entry numbers of block b run from
    * blockOffsets[b] up to, but not including, blockOffsets[b + 1].
    */
   private static int[] blockOffsets;
   public static String language;
   /**
    * Each element is an Object[6] font record built by loadFonts.
    */
   private static Vector overloadedFonts;
   private static char[][] langStrings;
   private static int variantIndex;
   
   /**
    * True for instances built without an image and for those whose image failed to load.
    */
   public boolean isEmpty() {
      boolean empty;
      if(this.image != null) {
         empty = false;
      } else {
         empty = true;
      }

      return empty;
   }
   
   /**
    * Steps the same 48-bit linear congruential generator as java.util.Random and returns its top
    * bits; with 31 bits the shift is 17, giving a value from 0 to 2^31 - 1.
    */
   private int nextRandomBits(int bits) {
      // Masking with 2^48 - 1 drops every product bit above the 48-bit state.
      this.seed = this.seed * 25214903917L + 11L & 281474976710655L;
      return (int)(this.seed >>> 48 - bits);
   }
   
   public int getCurrentIndex() {
      return this.getState()[2];
   }
   
   /**
    * state[7] is the glyph position that setCurrentIndex, advance and retreat keep up to date.
    */
   public int getCharCount() {
      return this.getState()[7];
   }
   
   public int getInterval() {
      return this.getState()[6];
   }

   
   public int getImageWidth() {
      return this.image.getWidth();
   }

   
   public int getImageHeight() {
      return this.image.getHeight();
   }

   
   /**
    * XORs the seed with the multiplier, as java.util.Random does, and keeps 48 bits. This
    * constructor creates neither slots nor the call queue, so only the random methods work on such
    * an instance.
    */
   public GraphicalFont(long seed) {
      this.seed = (seed ^ 25214903917L) & 281474976710655L;
   }

   /**
    * Only instances built here can accept GameListener callbacks and replay them through dispatch.
    */
   public GraphicalFont() {
      this.pendingCalls = new Vector();
   }

   /**
    * The slots are: 0 state, 1 char blocks, 2 block widths, 3 char map, 4 key chars, 5 char data,
    * 6 string table, 7 symbol or line table. State holds 0 page id, 1 mode, 2 current index, 3 and 4
    * source offsets, 5 timeout, 6 repeat interval, 7 char count and 9 visible rows.
    */
   public GraphicalFont(boolean withState) {
      // Allocates nine slots, then fills slot 0 with a ten-int state array, all zero, so mode,
      // index and offsets start at 0.
      this(9);
      this.setSlot(0, new int[10]);
   }

   /**
    * Each GameListener method here only queues its arguments behind a type code. The listener
    * receives the call later, when some thread calls dispatch.
    */
   public void onRateFailed(int value) {
      this.enqueue(new Object[]{new Integer(4), new Integer(value)});
   }


   public void onTableFailed(int value) {
      this.enqueue(new Object[]{new Integer(2), new Integer(value)});
   }


   public void onSubmitFailed(int value) {
      this.enqueue(new Object[]{new Integer(10), new Integer(value)});
   }


   public void onStatusFailed(int value) {
      this.enqueue(new Object[]{new Integer(8), new Integer(value)});
   }


   public void onRated(int first, int second) {
      this.enqueue(new Object[]{new Integer(7), new Integer(first), new Integer(second)});
   }


   public void onAccountCheckFailed(int first, int second) {
      this.enqueue(new Object[]{new Integer(6), new Integer(first), new Integer(second)});
   }


   public void onStatusList(int id, String[] lines) {
      this.enqueue(new Object[]{new Integer(9), new Integer(id), lines});
   }


   public void onAccountName(int id, String text) {
      this.enqueue(new Object[]{new Integer(5), new Integer(id), text});
   }


   public void onScoreAccepted(int id, int value, String text) {
      this.enqueue(new Object[]{new Integer(0), new Integer(id), new Integer(value), text});
   }


   public void onSubmitted(int id, int mode, String text) {
      this.enqueue(new Object[]{new Integer(1), new Integer(id), new Integer(mode), text});
   }


   public void onLoggedIn(int id, String first, String second) {
      this.enqueue(new Object[]{new Integer(11), new Integer(id), first, second});
   }


   public void onLoginFailed(int id, String text, int number) {
      this.enqueue(new Object[]{new Integer(12), new Integer(id), text, new Integer(number)});
   }


   /**
    * The page object is queued by reference, so any change made to it before dispatch runs is what
    * the listener sees.
    */
   public void onTableReceived(int id, MenuPanel page, String text, int value) {
      this.enqueue(new Object[]{new Integer(3), new Integer(id), page, text, new Integer(value)});
   }

   
   public static int getVariantIndex() {
      return variantIndex;
   }

   
   public int getTimeout() {
      return this.getState()[5];
   }

   
   public int getMode() {
      return this.getState()[1];
   }

   
   public int getPageId() {
      return this.getState()[0];
   }
   
   /**
    * Code 13 is the one call whose array has no numeric id after the type code.
    */
   public void onPlayerName(String name) {
      this.enqueue(new Object[]{new Integer(13), name});
   }
   
   /**
    * Draws with the device font through drawSystemString, not with the bitmap glyphs. That method
    * takes color before anchor, the reverse of this signature.
    */
   public void drawChars(Graphics graphics, char[] chars, int offset, int length, int x, int y, int anchor, int color) {
      this.drawSystemString(graphics, new String(chars, offset, length), x, y, color, anchor);
   }
   
   /**
    * Same device-font path with color 0.
    */
   public void drawCharsAligned(Graphics graphics, char[] chars, int offset, int length, int x, int y, int anchor) {
      this.drawSystemString(graphics, new String(chars, offset, length), x, y, 0, anchor);
   }
   
   /**
    * Both overloads reach drawInternal through drawCharsAt. Here flags combine Graphics anchor
    * bits with the style bits 128 (underline), 256 (shadow) and 512 (strike-through).
    */
   public void drawChars(Graphics graphics, char[] chars, int offset, int length, int x, int y, int flags) { drawCharsAt(graphics, chars, offset, length, x, y, flags); }
   public void drawText(Graphics graphics, char[] chars, int offset, int length, int x, int y, int flags) { drawCharsAt(graphics, chars, offset, length, x, y, flags); }
   public void drawCharsAt(Graphics graphics, char[] chars, int offset, int length, int x, int y, int flags) {
      this.drawInternal(graphics, chars, offset, length, x, y, flags);
   }
   
   /**
    * Converts the string to a new char array on every call.
    */
   public void drawString(Graphics graphics, String text, int x, int y, int flags) {
      char[] chars = text.toCharArray();
      this.drawCharsAt(graphics, chars, 0, chars.length, x, y, flags);
   }

   
   /**
    * Measures by running drawInternal without a Graphics, so spacing and missing-glyph widths are
    * counted exactly as when drawing.
    */
   public int stringWidth(char[] chars, int offset, int length) { return measureChars(chars, offset, length); }
   public int measureChars(char[] chars, int offset, int length) {
      return this.drawInternal(null, chars, offset, length, 0, 0, 0);
   }
   
   /**
    * Uses the current font of GameScreen.graphics rather than the bitmap font, so that static
    * Graphics must already be set.
    */
   public static int measureStringWidth(char[] chars, int offset, int length) {
      String text = new String(chars, offset, length);
      return GameScreen.graphics.getFont().stringWidth(text);
   }
   
   public static int getLineHeight() {
      return GameScreen.graphics.getFont().getHeight();
   }

   
   /**
    * Returns the top 31 bits of the new 48-bit state, the same value nextRandomBits(31) would
    * give, never negative.
    */
   public int nextRandom() {
      this.seed = this.seed * 25214903917L + 11L & 281474976710655L;
      return (int)(this.seed >>> 17);
   }

   
   /**
    * Reads the row height from the font record in slot 0, so this works only on instances built by
    * the overloaded-font constructor.
    */
   public int getHeight() {
      return ((int[])((Object[])this.slots[0])[0])[0];
   }

   
   /**
    * Returns the width value that setBlock stored for the current block; initialize must have
    * created slot 2.
    */
   public int getItemId() {
      return ((int[])this.getSlot(2))[this.getCurrentIndex()];
   }
   
   /**
    * The ascent read by loadFonts, used to place the baseline, underline and strike-through.
    */
   private int getGlyphHeight() {
      return ((int[])((Object[])this.slots[0])[0])[1];
   }

   
   /**
    * Total entries over all blocks, since countGlyphs is given the full block count.
    */
   public int getGlyphCount() {
      return this.countGlyphs(this.getCharBlocks().length);
   }

   
   /**
    * Compares by reference, not content: only the exact arrays stored by setTextAt or
    * setTextWithOffset return their offsets, and any other array gives -3.
    */
   public int findSourceIndex(char[] text) {
      int[] state = this.getState();
      Object keyChars = this.getSlot(4);
      Object charData = this.getSlot(5);
      int index;
      if(keyChars == text) {
         index = 3;
      } else {
         if(charData != text) {
            return -3;
         }

         index = 4;
      }

      return state[index];
   }

   /**
    * Follows the java.util.Random.nextInt(bound) method. A power of two takes the top bits: for
    * bound 8 and 31 random bits 0x40000000, 8 * 2^30 >> 31 gives 4. Any other bound uses a
    * remainder and draws again when the check overflows negative, which rejects the final
    * incomplete range so every result is equally likely.
    */
   public int nextRandomBelow(int bound) {
      int result;
      // bound & -bound keeps only the lowest set bit, so it equals bound only for powers of two
      // and for zero.
      if((bound & -bound) == bound) {
         result = (int)((long)bound * this.nextRandomBits(31) >> 31);
      } else {
         int bits;
         do {
            bits = this.nextRandomBits(31);
            result = bits % bound;
         } while(bits - result + (bound - 1) < 0);
      }

      return result;
   }

   
   /**
    * Rewinds to block 0 and glyph position 0; mode, offsets and timing stay as they were.
    */
   public void resetState() {
      int[] state = this.getState();
      state[2] = 0;
      state[7] = 0;
   }
   
   /**
    * Counts the entries in blocks 0 to blockCount - 1, which is the global position of the first
    * entry of block blockCount. For example, blocks of 3 and 5 entries give 8 for blockCount 2.
    */
   private int countGlyphs(int blockCount) {
      int total = 0;
      char[][][] blocks = this.getCharBlocks();

      for(int i = 0; i < blockCount; ++i) {
         total += blocks[i].length;
      }

      return total;
   }
   
   /**
    * Drops the reference to one loaded block so its memory can be reclaimed. Does nothing when no
    * blocks exist or that block is already empty.
    */
   public static void unloadCharBlock(int block) {
      boolean loaded;
      if(charBlocks != null && charBlocks[block] != null) {
         loaded = true;
      } else {
         loaded = false;
      }

      if(loaded) {
         charBlocks[block] = null;
      }

   }

   
   /**
    * Prepares slots 1 to 3 for count blocks: empty blocks, zero widths, and a char map holding -1
    * until setIntAt sets an entry.
    */
   public void initialize(int count) {
      this.setSlot(1, new char[count][0][0]);
      this.setSlot(2, new int[count]);
      int[] charMap = new int[count];

      for(int i = 0; i < count; ++i) {
         charMap[i] = -1;
      }

      this.setSlot(3, charMap);
   }
   
   /**
    * A failed load leaves image null instead of throwing; isEmpty detects it.
    */
   public GraphicalFont(String path) {
      this(loadImage(path));
   }
   
   private static Image loadImage(String path) {
      try {
         return Image.createImage(path);
      } catch (Exception e) {
         return null;
      }
   }

   
   /**
    * Draws part of the image untransformed with its top-left at x,y. Any exception, such as a
    * region reaching outside the image, skips the draw.
    */
   public void drawRegion(Graphics graphics, int srcX, int srcY, int width, int height, int x, int y) {
      try {
         graphics.drawRegion(this.image, srcX, srcY, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
      } catch (Exception e) {
         return;
      }
   }

   
   public void drawAt(Graphics graphics, int x, int y, int anchor) { drawImage(graphics, x, y, anchor); }
   public void drawImage(Graphics graphics, int x, int y, int anchor) {
      graphics.drawImage(this.image, x, y, anchor);
   }
   
   /**
    * Builds an item-pool instance; allocateArrays or initItems must run before items are added or
    * painted.
    */
   public GraphicalFont(GameScreen owner, int capacity) {
      this.owner = owner;
      this.capacity = capacity;
   }
   
   /**
    * Returns one of eight fixed characters in a new one-char array; an index outside 0 to 7
    * throws.
    */
   public static char[] getSymbol(int index) {
      return new char[]{"\u2564\u2565\u2190\u2563\u2566\u2567\u2191\u2193".charAt(index)};
   }

   
   /**
    * Display string of a language as read by loadLanguages; langStrings must be loaded.
    */
   public static char[] getLangEntry(int index) {
      return langStrings[index];
   }

   
   /**
    * Keeps the low 11 bits of the mode value.
    */
   public int getFlags() {
      return this.getState()[1] & 2047;
   }
   
   public char[][] getStringTable() {
      return (char[][])this.getSlot(6);
   }
   
   public char[][] getSymbolTable() {
      return (char[][])this.getSlot(7);
   }
   
   public char[] getKeyChars() {
      return (char[])this.getSlot(4);
   }
   
   public char[] getCharData() {
      return (char[])this.getSlot(5);
   }
   
   public int[] getState() {
      return (int[])this.getSlot(0);
   }

   
   public int[] getCharMap() {
      return (int[])this.getSlot(3);
   }

   
   public void setTimeout(int value) {
      this.getState()[5] = value;
   }

   
   public void setInterval(int value) {
      this.getState()[6] = value;
   }
   
   public void setVisibleRows(int value) {
      this.getState()[9] = value;
   }

   
   /**
    * Sets the language directly, without reading the application property.
    */
   public static void setMidlet(MIDlet app, String lang) {
      midlet = app;
      language = lang;
   }

   
   /**
    * Takes the language from the UNITYLANGUAGE property, trimmed; when the property is absent it
    * becomes the empty string, which openPost still sends.
    */
   public static void initMidlet(MIDlet app) {
      midlet = app;
      language = midlet.getAppProperty("UNITYLANGUAGE");
      if(language != null) {
         language = language.trim();
      } else {
         language = "";
      }

   }
   
   private GraphicalFont(Image image) {
      this.image = image;
   }
   
   /**
    * Passes value to every live item, in display order.
    */
   public void updateItems(int value) {
      for(int i = 0; i < this.itemCount; ++i) {
         this.displayItems[i].advance(value);
      }

   }
   
   /**
    * Finds the first item equal to the argument, puts it in the pool and closes the gap by
    * shifting the later items left, so display order is kept. For example, removing index 1 of 4
    * shifts two entries and clears the last slot.
    */
   public final void removeItem(RowScroller item) {
      for(int i = 0; i < this.itemCount; ++i) {
         if(this.displayItems[i].equals(item)) {
            this.poolItems[this.poolSize++] = this.displayItems[i];
            int remaining = this.itemCount - i - 1;
            if(remaining > 0) {
               System.arraycopy(this.displayItems, i + 1, this.displayItems, i, remaining);
            }

            --this.itemCount;
            this.displayItems[this.itemCount] = null;
            break;
         }
      }

   }

   
   public void setMode(int value) {
      this.getState()[1] = value;
   }

   
   public void setPageId(int value) {
      this.getState()[0] = value;
   }
   
   /**
    * Slot 7 holds either a symbol table or line texts; this setter and setLineTexts both write it.
    */
   public void setTextObject(Object text) {
      this.setSlot(7, text);
   }
   
   public void setLineTexts(char[][] lines) {
      this.setSlot(7, lines);
   }
   
   public void setKeyTable(char[][] table) {
      this.setSlot(6, table);
   }

   
   /**
    * Stores the offset in state[4] next to the array in slot 5; findSourceIndex returns it for
    * that same array.
    */
   public void setTextWithOffset(char[] text, int offset) {
      this.getState()[4] = offset;
      this.setSlot(5, text);
   }

   
   public void setTextAt(char[] text, int offset) {
      this.getState()[3] = offset;
      this.setSlot(4, text);
   }

   
   public void setIntAt(int index, int value) {
      ((int[])this.getSlot(3))[index] = value;
   }

   
   public void setSlot(int index, Object value) {
      this.slots[index] = value;
   }

   
   public Object getSlot(int index) {
      return this.slots[index];
   }
   
   /**
    * Slots 1 and 2 must have been created by initialize with more than index entries.
    */
   public void setBlock(int index, char[][] block, int width) {
      this.getCharBlocks()[index] = block;
      ((int[])this.getSlot(2))[index] = width;
   }

   
   public char[][][] getCharBlocks() {
      return (char[][][])this.getSlot(1);
   }
   
   public final void tickItems(int value) {
      for(int i = 0; i < this.itemCount; ++i) {
         this.displayItems[i].interpolate(value);
      }

   }
   
   /**
    * Only records the item; flushPending removes it from the display list later. At most capacity
    * items can wait at once.
    */
   public final void addPending(RowScroller item) {
      this.pendingItems[this.pendingCount++] = item;
   }
   
   /**
    * The address comes from the UNITYENTRYPOINT property, trimmed; the property must be present.
    */
   public static HttpConnection openServerConnection() throws IOException {
      return (HttpConnection)Connector.open(midlet.getAppProperty("UNITYENTRYPOINT").trim());
   }
   
   public static DataInputStream openResource(String path) {
      // An absolute path starts at the archive root. The game's own class resolves it: on a
      // desktop JVM the String class belongs to the boot loader, which sees no game resources.
      return new DataInputStream(GraphicalFont.class.getResourceAsStream(path));
   }

   
   public static void setVariantIndex(int index) {
      variantIndex = index;
   }

   // the high 16 bits select the block, the low 16 bits the entry counted over all blocks
   public static char[] getText(int id) { return lookupChars(id); }

   /**
    * For example, id 0x00020005 with blockOffsets[2] = 3 gives block 2, index 2. Negative ids and
    * indexes outside the loaded block return null.
    */
   public static char[] lookupChars(int id) {
      if(id >= 0) {
         int block = id >>> 16;
         int index = (id & 0xffff) - blockOffsets[block];
         char[][] entries = charBlocks[block];
         if(index >= 0 && index < entries.length) {
            return entries[index];
         }
      }

      return null;
   }

   
   /**
    * Removes every queued item from the display list, then empties the queue.
    */
   public final void flushPending() {
      for(int i = 0; i < this.pendingCount; ++i) {
         this.removeItem(this.pendingItems[i]);
         this.pendingItems[i] = null;
      }

      this.pendingCount = 0;
   }
   
   /**
    * Returns the most recently pooled item, or null when the pool is empty.
    */
   public final RowScroller popItem() {
      return this.poolSize > 0?this.poolItems[--this.poolSize]:null;
   }
   
   /**
    * Pools every live item and also forgets pending removals, because those items are already back
    * in the pool.
    */
   public void clearItems() {
      for(int i = 0; i < this.itemCount; ++i) {
         this.poolItems[this.poolSize++] = this.displayItems[i];
         this.displayItems[i] = null;
      }

      this.itemCount = 0;
      this.pendingCount = 0;
   }

   /**
    * Appends an ImageScroller at each position along with a frame image named from
    * BitFlags.frameNames plus .png. The loop appends starting at itemCount, so itemCount must be 0
    * beforehand.
    */
   public void initItems() {
      this.allocateArrays();
      this.frameImages = new GraphicalFont[this.capacity];

      for(int i = 0; i < this.capacity; ++i) {
         this.displayItems[this.itemCount++] = new ImageScroller(this);
         this.frameImages[i] = new GraphicalFont(BitFlags.frameNames[i] + ".png");
      }

   }

   public void paintItems(Graphics graphics) {
      int leftEdge = this.owner.getLeftEdge();

      for(int i = 0; i < this.itemCount; ++i) {
         ImageScroller item = (ImageScroller)this.displayItems[i];
         if(item.displayed) {
            // Item positions are 16.16 fixed point: the difference is shifted right by 16 to get
            // pixels, so 0x30000 becomes 3.
            int x = leftEdge + (item.curX - item.posX >> 16);
            int y = item.curY - item.posY >> 16;
            GraphicalFont frame = this.frameImages[i];
            int shift;
            if(item.rightAligned) {
               // A right-aligned item moves left by its frame width minus 47.
               shift = this.frameImages[i].getImageWidth() - 47;
            } else {
               shift = 0;
            }

            frame.drawImage(graphics, x - shift, y, Graphics.TOP | Graphics.LEFT);
         }
      }

   }
   
   public GraphicalFont(GameScreen owner, int capacity, boolean unused) {
      this(owner, capacity);
   }
   
   /**
    * Replaces all three arrays at capacity; items held in the old arrays are dropped, not pooled.
    */
   public final void allocateArrays() {
      this.displayItems = new RowScroller[this.capacity];
      this.poolItems = new RowScroller[this.capacity];
      this.pendingItems = new RowScroller[this.capacity];
   }

   
   /**
    * Shares the font record in slot 0 with every instance built for an id it lists. The first
    * registered record that lists the id wins, and loadFonts must have run before, since
    * overloadedFonts starts null.
    */
   public GraphicalFont(int id, boolean overloaded) {
      this(1);
      int count = overloadedFonts.size();

      for(int i = 0; i < count; ++i) {
         Object[] font = (Object[])overloadedFonts.elementAt(i);
         int[] ids = (int[])font[3];

         for(int j = 0; j < ids.length; ++j) {
            if(ids[j] == id) {
               this.setSlot(0, font);
               return;
            }
         }
      }

      throw new IllegalArgumentException("No overloaded graphical font found with id = " + id);
   }

   /**
    * Base constructor for slot-based instances; every slot starts null.
    */
   public GraphicalFont(int slotCount) {
      this.slots = new Object[slotCount];
   }
   
   /**
    * Closes output, then input, then the connection, ignoring each failure so the others still
    * close. Null arguments are skipped.
    */
   public static void closeAll(DataInputStream input, DataOutputStream output, HttpConnection connection) {
      if(output != null) {
         try {
            output.close();
         } catch (IOException e) {
            ;
         }
      }

      if(input != null) {
         try {
            input.close();
         } catch (IOException e) {
            ;
         }
      }

      if(connection != null) {
         try {
            connection.close();
         } catch (IOException e) {
            ;
         }
      }

   }

   
   /**
    * Returns null unless the server answers 200; a failure to read the code counts as code 0. On
    * success it reads past a fixed header of a long, an int, a UTF string and an int, so the
    * stream is left at the body.
    */
   public static DataInputStream openResponse(HttpConnection connection) throws IOException {
      int responseCode = 0;

      DataInputStream input;
      try {
         responseCode = connection.getResponseCode();
      } catch (IOException e) {
         ;
      }

      if(responseCode != HttpConnection.HTTP_OK) {
         input = null;
      } else {
         input = connection.openDataInputStream();
         // skip the response header
         input.readLong();
         input.readInt();
         input.readUTF();
         input.readInt();
      }

      return input;
   }
   
   /**
    * Sets the method and headers, then writes the prefix that every request here starts with: the
    * int 90001, user id, device id, game id, language, a zero int and the request type. Each
    * caller then writes its command name and arguments after this prefix.
    */
   public static DataOutputStream openPost(HttpConnection connection, int requestType) throws IOException {
      connection.setRequestMethod("POST");
      String contentType = midlet.getAppProperty("UNITYCONTENTTYPE");
      if(contentType != null) {
         contentType = contentType.trim();
         if("NONE".equals(contentType)) {
            contentType = null;
         }
      } else {
         contentType = "*/*";
      }

      if(contentType != null) {
         connection.setRequestProperty("content-type", contentType);
      }

      connection.setRequestProperty("accept", "*/*");
      DataOutputStream output = new DataOutputStream(connection.openOutputStream());
      // UNITYUSERTAG names the property that holds the user id
      String userKey;
      if(midlet.getAppProperty("UNITYUSERTAG") != null) {
         userKey = midlet.getAppProperty("UNITYUSERTAG").trim();
      } else {
         userKey = "UNITYUSERID";
      }

      output.writeInt(90001);
      // The user id property and UNITYDEVICEID must exist, and the device id must parse as an int;
      // otherwise this throws into the caller's catch.
      output.writeUTF(midlet.getAppProperty(userKey).trim());
      output.writeInt(Integer.parseInt(midlet.getAppProperty("UNITYDEVICEID").trim()));

      int gameId;
      try {
         // A missing or unparsable game id is sent as -1.
         String gameIdProperty = midlet.getAppProperty("UNITYGAMEID");
         if(gameIdProperty != null) {
            gameId = Integer.parseInt(gameIdProperty.trim());
         } else {
            gameId = -1;
         }
      } catch (Exception e) {
         gameId = -1;
      }

      output.writeInt(gameId);
      output.writeUTF(language);
      output.writeInt(0);
      output.writeInt(requestType);
      return output;
   }
   
   /**
    * Returns the server's int reply, or 0 on any failure. A non-200 reply makes openResponse
    * return null, so the readInt throws into the catch. A null text is left out of the body.
    */
   public static int rateGame(int rating, String text) {
      DataInputStream input = null;
      HttpConnection connection = null;
      DataOutputStream output = null;

      int result;
      try {
         connection = openServerConnection();
         output = openPost(connection, 1);
         output.writeUTF("RATEGAME");
         output.writeInt(rating);
         if(text != null) {
            output.writeUTF(text);
         }

         input = openResponse(connection);
         result = input.readInt();
      } catch (Exception e) {
         return 0;
      } finally {
         closeAll(input, output, connection);
      }

      return result;
   }

   
   /**
    * Sends the board, position and name, with null sent as an empty name. After a non-negative
    * status int, the rest of the body is copied into memory and handed back. A negative status,
    * non-200 reply or exception returns null. Errors are rethrown after the output and connection
    * are closed.
    */
   public static DataInputStream getHighScore(int board, int position, String name) {
      DataInputStream input = null;
      DataOutputStream output = null;
      HttpConnection connection = null;

      DataInputStream result;
      try {
         connection = openServerConnection();
         output = openPost(connection, 1);
         output.writeUTF("getHighScore");
         output.writeInt(board);
         output.writeInt(position);
         if(name == null) {
            name = "";
         }

         output.writeUTF(name);
         input = openResponse(connection);
         result = input;
         if(result.readInt() < 0) {
            result.close();
            result = null;
         } else {
            // The rest is read before the connection closes: on MicroEmulator closing the
            // connection also closes its stream.
            ByteArrayOutputStream rest = new ByteArrayOutputStream();
            for(int b = result.read(); b != -1; b = result.read()) {
               rest.write(b);
            }
            result.close();
            result = new DataInputStream(new ByteArrayInputStream(rest.toByteArray()));
         }
      } catch (Exception e) {
         closeAll(input, output, connection);
         return null;
      } catch (Error e) {
         closeAll(null, output, connection);
         throw e;
      }

      // the response stream goes to the caller and stays open
      closeAll(null, output, connection);
      return result;
   }
   
   /**
    * status starts at -1, so a failure before the reply is read returns -1, while a failure after
    * the status int was read returns that status. The reply text is appended to message, and null
    * name or details are sent as empty strings.
    */
   public static int addHighScore(int score, String name, String details, StringBuffer message) {
      HttpConnection connection = null;
      int status = -1;
      DataInputStream input = null;
      DataOutputStream output = null;

      try {
         connection = openServerConnection();
         output = openPost(connection, 1);
         output.writeUTF("addHighScore");
         output.writeInt(score);
         if(name == null) {
            name = "";
         }

         output.writeUTF(name);
         if(details == null) {
            details = "";
         }

         output.writeUTF(details);
         input = openResponse(connection);
         status = input.readInt();
         message.append(input.readUTF());
      } catch (Exception e) {
         return status;
      } finally {
         closeAll(input, output, connection);
      }

      return status;
   }

   
   /**
    * Same request and reply shape as addHighScore, but the fallback status is 0; the property
    * value is appended to value.
    */
   public static int lookupUserProp(String property, StringBuffer value) {
      HttpConnection connection = null;
      DataInputStream input = null;
      DataOutputStream output = null;
      int status = 0;

      try {
         connection = openServerConnection();
         output = openPost(connection, 1);
         output.writeUTF("LookupUserProp");
         output.writeUTF(property);
         input = openResponse(connection);
         status = input.readInt();
         value.append(input.readUTF());
      } catch (Exception e) {
         return status;
      } finally {
         closeAll(input, output, connection);
      }

      return status;
   }
   
   /**
    * Sends userName and, when not null, details; a status of 0 can mean either that no reply was
    * read or that the server sent 0.
    */
   public static int registerUser(String userName, String details, StringBuffer message) {
      DataInputStream input = null;
      HttpConnection connection = null;
      DataOutputStream output = null;
      int status = 0;

      try {
         connection = openServerConnection();
         output = openPost(connection, 1);
         output.writeUTF("REGISTERUSER");
         output.writeUTF(userName);
         if(details != null) {
            output.writeUTF(details);
         }

         input = openResponse(connection);
         status = input.readInt();
         message.append(input.readUTF());
      } catch (Exception e) {
         return status;
      } finally {
         closeAll(input, output, connection);
      }

      return status;
   }

   
   /**
    * Reads the resource in 1024-byte chunks kept in a Vector, then joins them into one array of
    * exact size. For example, 2500 bytes give two full chunks plus 452 bytes in the last, so data
    * holds 2 * 1024 + 452 bytes. Returns null if reading fails.
    */
   public static byte[] readResourceBytes(String path) {
      InputStream input;
      try {
         input = openResource(path);
      } catch (Exception e) {
         return null;
      }

      byte[] result = null;
      try {
         Vector chunks = new Vector();
         byte[] chunk = new byte[1024];
         int filled = 0;
         int read = 0;

         // filled counts the bytes in the current chunk. A full chunk is stored before the next
         // read, so read never asks for zero bytes, which would return 0 and end the loop early.
         do {
            filled += read;
            if(filled == 1024) {
               filled = 0;
               chunks.addElement(chunk);
               chunk = new byte[1024];
            }

            read = input.read(chunk, filled, 1024 - filled);
         } while(read > 0);

         int chunkCount = chunks.size();
         byte[] data = new byte[chunkCount * 1024 + filled];

         for(int i = 0; i < chunkCount; ++i) {
            System.arraycopy((byte[])chunks.elementAt(i), 0, data, i * 1024, 1024);
         }

         if(filled > 0) {
            System.arraycopy(chunk, 0, data, chunkCount * 1024, filled);
         }

         result = data;
      } catch (Exception e) {
         return null;
      } finally {
         try {
            input.close();
         } catch (Exception e) {
            ;
         }

      }

      return result;
   }

   
   /**
    * Reads name.font and name.png and registers a record of metrics, glyph string, offsets, ids,
    * image and row padding under the given ids. Glyphs lie left to right in a strip that wraps
    * over image rows of rowHeight pixels, so offsets are positions in the unwrapped strip. A font
    * file that cannot be read registers nothing.
    */
   public static void loadFonts(int[] ids, String name) {
      if(overloadedFonts == null) {
         overloadedFonts = new Vector();
      }

      Object[] font = null;
      String fontPath = name + ".font";
      String imagePath = name + ".png";
      Runtime.getRuntime().gc();
      GraphicalFont fontImage = new GraphicalFont(imagePath);

      try {
         DataInputStream input = openResource(fontPath);
         int rowHeight;
         int ascent;
         int spaceWidth;
         byte spacing;
         String glyphs;
         short[] offsets;
         short[] rowPadding;

         try {
            // The first byte of the font file is read and not used.
            input.readUnsignedByte();
            rowHeight = input.readUnsignedByte();
            ascent = input.readUnsignedByte();
            spaceWidth = input.readUnsignedByte();
            spacing = input.readByte();
            glyphs = input.readUTF();
            // offsets[i] is the strip start of glyph i and offsets[i + 1] is its end, so n glyphs
            // need n + 1 entries.
            offsets = new short[glyphs.length() + 1];
            rowPadding = new short[fontImage.getImageHeight() / rowHeight];
            int rowEnd = fontImage.getImageWidth();

            // Example with image width 100 and glyph widths 60 and 50: offsets[1] is 60, and
            // offsets[2] would be 110, past 100. So padding 40 is stored for row 0, offsets[1]
            // becomes 100 and offsets[2] becomes 150, and glyph 1 starts at x 0 of row 1.
            for(int i = 1; i < offsets.length; ++i) {
               offsets[i] = (short)(input.readUnsignedByte() + offsets[i - 1]);
               if(offsets[i] > rowEnd) {
                  // a glyph that does not fit moves to the start of the next image row
                  short padding = (short)(rowEnd - offsets[i - 1]);
                  // (rowEnd - 1) / width is the index of the row that just ended.
                  rowPadding[(rowEnd - 1) / fontImage.getImageWidth()] = padding;
                  rowEnd += fontImage.getImageWidth();
                  offsets[i] += padding;
                  offsets[i - 1] += padding;
               }
            }
         } finally {
            input.close();
         }

         // drawInternal, getHeight and getGlyphHeight read this layout; the first entry holds row
         // height, ascent, spacing and the width used for chars missing from the glyph string.
         font = new Object[6];
         font[5] = rowPadding;
         font[0] = new int[]{rowHeight, ascent, spacing, spaceWidth};
         font[1] = glyphs;
         font[2] = offsets;
         font[4] = fontImage;
      } catch (Exception e) {
         // font stays null when the file cannot be read, and is not registered
      }

      if(font != null) {
         font[3] = ids;
         overloadedFonts.addElement(font);
      }
   }
   
   public static void resetFonts() {
      overloadedFonts = null;
   }

   /**
    * Loads one block of entries from a file whose name gets the chosen language code inserted
    * before the last dot; for example text.bin with code xy becomes textxy.bin. The path needs a
    * dot when language codes are loaded.
    */
   public static void loadCharBlock(int block, String path) {
      char[][] entries = null;
      if(langPairs != null) {
         int langIndex;
         if(variantIndex != -1) {
            langIndex = variantIndex;
         } else {
            langIndex = 0;
         }

         StringBuffer localized = new StringBuffer(path);
         int extension = path.lastIndexOf(46);
         path = localized.insert(extension, getLangPair(langIndex)).toString();
      }

      try {
         DataInputStream input = openResource(path);

         try {
            // The header is a block count byte and one short per block with its entry count; the
            // running totals become blockOffsets, so counts 3 and 5 give 0, 3, 8.
            int blockCount = input.readUnsignedByte();
            int total = 0;
            int i = 0;

            for(blockOffsets = new int[blockCount + 1]; i < blockCount; ++i) {
               total += input.readShort();
               blockOffsets[i + 1] = total;
            }

            int first = blockOffsets[block];
            int end = blockOffsets[block + 1];
            entries = new char[end - first][];
            int filled = 0;

            // Entries before the wanted block are read and discarded, because UTF strings have no
            // fixed length to skip over; reading stops at the end of the block.
            for(int j = 0; j < end; ++j) {
               String entry = input.readUTF();
               if(entry == null) {
                  break;
               }

               if(j >= first) {
                  entries[filled] = entry.toCharArray();
                  ++filled;
               }
            }
         } finally {
            input.close();
         }
      } catch (Exception e) {
         // entries keeps what was read before the failure
      }

      // charBlocks is sized only once, from the first file read. blockOffsets is replaced on
      // every call.
      if(charBlocks == null) {
         int size;
         if(blockOffsets != null) {
            size = blockOffsets.length - 1;
         } else {
            // With no header read, there is nothing to size charBlocks from, so the block is not
            // stored.
            return;
         }

         charBlocks = new char[size][][];
      }

      charBlocks[block] = entries;
   }

   
   /**
    * Wraps text to maxWidth as measured by font; break characters are left out of the lines.
    * Spaces are break points: when a word overflows, the line goes back to the last space where it
    * fitted. A single overlong word is split at a soft hyphen or zero-width break if a prefix
    * fits, otherwise at the last char that fits. Line feeds force a break, and empty text gives
    * one empty line.
    */
   public static char[][] wrapText(GraphicalFont font, char[] text, int maxWidth) {
      int length = text.length;
      Vector lines = new Vector();
      if(length == 0) {
         lines.addElement(text);
      } else {
         // breakLength and breakIndex remember the line length and the text position at the last
         // space where the line still fitted; 0 means none yet.
         int breakLength = 0;
         int lineStart = 0;
         int breakIndex = 0;
         StringBuffer line = new StringBuffer();

         for(int i = 0; i < length; ++i) {
            char c = text[i];
            boolean flush = false;
            // line feeds and soft break characters are not copied into the line
            if(c != '\n' && c != '\u0082' && c != '\u200b' && c != '\u00ad') {
               line.append(c);
            }

            // At a space, a line feed or the last char, the line so far is measured without its
            // trailing space.
            if(c == ' ' || i == length - 1 || c == '\n') {
               int wordEnd = line.length();
               if(c == ' ') {
                  --wordEnd;
               }

               char[] lineChars = new char[wordEnd];
               if(wordEnd != 0) {
                  line.getChars(0, wordEnd, lineChars, 0);
               }

               if(font.measureChars(lineChars, 0, wordEnd) > maxWidth) {
                  // No earlier space fits, so the loop searches backwards from i for a soft break;
                  // tailLength counts the chars after it.
                  if(breakIndex == 0) {
                     boolean found = false;
                     int tailLength = 0;

                     for(int j = i; j >= lineStart; --j) {
                        if(text[j] != '\u0082' && text[j] != '\u200b' && text[j] != '\u00ad') {
                           ++tailLength;
                        } else {
                           boolean hyphen = text[j] == '\u00ad';
                           int limit;
                           if(hyphen) {
                              // A soft hyphen becomes a '-', so its width is reserved from the
                              // limit.
                              char[] dash = new char[]{'-'};
                              limit = maxWidth - font.measureChars(dash, 0, dash.length);
                           } else {
                              limit = maxWidth;
                           }

                           // If the line without the tail fits, it is cut there, a hyphen is added
                           // when needed, and scanning continues after the break char.
                           if(font.measureChars(lineChars, 0, line.length() - tailLength) <= limit) {
                              line.setLength(line.length() - tailLength);
                              if(hyphen) {
                                 line.append('-');
                              }

                              i = j;
                              found = true;
                              break;
                           }
                        }
                     }

                     if(!found) {
                        // Hard split at the first overflowing length j: j - 1 chars stay, and i
                        // moves so the next line starts with the first char cut off. For example,
                        // if only four chars of abcdefg fit, j = 5 keeps abcd and the next line
                        // begins at e.
                        for(int j = 2; j <= line.length(); ++j) {
                           if(font.measureChars(lineChars, 0, j) > maxWidth) {
                              line.setLength(j - 1);
                              i = lineStart + (j - 1) - 1;
                           }
                        }
                     }
                  } else {
                     // Goes back to the last fitting space: the line keeps the text before it, and
                     // scanning restarts right after it.
                     line.setLength(breakLength);
                     i = breakIndex;
                  }

                  flush = true;
               } else if(i != length - 1 && c != '\n') {
                  // The word fits and more text follows, so this space becomes the new break
                  // point.
                  breakLength = line.length() - 1;
                  breakIndex = i;
               } else {
                  flush = true;
               }
            }

            // Emits the line; the next one starts after i, which the branches above may have moved
            // back.
            if(flush) {
               int lineLength = line.length();
               char[] lineChars = new char[lineLength];
               if(lineLength != 0) {
                  line.getChars(0, lineLength, lineChars, 0);
               }

               breakLength = 0;
               line = new StringBuffer();
               lineStart = i + 1;
               breakIndex = 0;
               lines.addElement(lineChars);
            }
         }
      }

      int count = lines.size();
      char[][] result = new char[count][];

      for(int i = 0; i < count; ++i) {
         result[i] = (char[])lines.elementAt(i);
      }

      return result;
   }
   
   /**
    * Two-char code of a language in a new array, or null before loadLanguages has filled
    * langPairs.
    */
   public static char[] getLangPair(int index) {
      return langPairs != null?new char[]{langPairs[index * 2], langPairs[index * 2 + 1]}:null;
   }
   
   // replaces $0..$9 with the given arguments, $$ stands for a single $
   public static char[] substitutePlaceholders(char[] text, char[][] args) {
      // copyStart is the first char not yet copied into buffer. When nothing is replaced it stays
      // 0 and the original array is returned unchanged. For example, a$1b with args[1] = X gives
      // aXb: at the digit, a is copied, X is appended, and the final b is copied after the loop.
      if(args != null && args.length > 0) {
         boolean afterDollar = false;
         int copyStart = 0;
         int length = text.length;
         StringBuffer buffer = new StringBuffer();

         for(int i = 0; i < length; ++i) {
            char c = text[i];
            if(c == 36) {
               if(afterDollar) {
                  int count = i - copyStart;
                  if(count != 0) {
                     buffer.append(text, copyStart, count);
                  }

                  copyStart = i + 1;
               }

               if(afterDollar) {
                  afterDollar = false;
               } else {
                  afterDollar = true;
               }
            } else {
               if(afterDollar && c >= 48 && c <= 57) {
                  int count = i - 1 - copyStart;
                  if(count != 0) {
                     buffer.append(text, copyStart, count);
                  }

                  copyStart = i + 1;
                  buffer.append(args[c - 48]);
               }

               afterDollar = false;
            }
         }

         if(copyStart != 0) {
            int count = length - copyStart;
            if(count != 0) {
               buffer.append(text, copyStart, count);
            }

            text = new char[buffer.length()];
            buffer.getChars(0, buffer.length(), text, 0);
         }
      }

      return text;
   }

   
   /**
    * Replaces $n with args[n] only when n is below args.length, leaving other $ sequences in
    * place. The result is then wrapped by the width of the small plain system font, where '|' and
    * line feeds also break lines and are dropped.
    */
   public static char[][] formatTextArgs(char[] text, int maxWidth, char[][] args) {
      if(args != null && args.length > 0) {
         int length = text.length;
         StringBuffer buffer = new StringBuffer();
         int copyStart = 0;
         boolean afterDollar = false;

         for(int i = 0; i < length; ++i) {
            char c = text[i];
            if(c == 36) {
               afterDollar = true;
            } else if(afterDollar && c >= 48 && c <= 57 && c - 48 < args.length) {
               int count = i - 1 - copyStart;
               if(text.length != 0) {
                  buffer.append(text, copyStart, count);
               }

               char[] arg = args[c - 48];
               if(arg.length != 0) {
                  buffer.append(arg, 0, arg.length);
               }

               copyStart = i + 1;
               afterDollar = false;
            } else {
               afterDollar = false;
            }
         }

         int count = length - copyStart;
         if(text.length != 0) {
            buffer.append(text, copyStart, count);
         }

         text = new char[buffer.length()];
         if(buffer.length() != 0) {
            buffer.getChars(0, buffer.length(), text, 0);
         }
      }

      String content = new String(text);
      int lineWidth = 0;
      int length = content.length();
      int lineStart = 0;
      if(wrapLines == null) {
         wrapLines = new Vector();
      }

      wrapLines.removeAllElements();

      // '|' and '\n' force a line break
      int i;
      for(i = 0; i < length; ++i) {
         char c = content.charAt(i);
         // The char's width is added before the test, so an overflowing char starts the next line,
         // and its width begins the new count. For example, with maxWidth 20 and chars 6 wide, the
         // fourth char reaches 24 and opens a new line at width 6.
         lineWidth += Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(c);
         if(c != 124 && c != 10) {
            if(lineWidth > maxWidth) {
               wrapLines.addElement(content.substring(lineStart, i));
               lineStart = i;
               lineWidth = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(c);
            }
         } else {
            lineWidth = 0;
            wrapLines.addElement(content.substring(lineStart, i));
            lineStart = i + 1;
         }
      }

      wrapLines.addElement(content.substring(lineStart, i));
      int count = wrapLines.size();
      String[] lines = new String[count];

      for(int j = 0; j < count; ++j) {
         lines[j] = (String)wrapLines.elementAt(j);
      }

      wrapLines.removeAllElements();
      wrapLines = null;
      Runtime.getRuntime().gc();
      char[][] result = new char[lines.length][];

      for(int j = 0; j < lines.length; ++j) {
         result[j] = lines[j].toCharArray();
      }

      return result;
   }

   // anchor bits follow the Graphics constants
   private void drawSystemString(Graphics graphics, String text, int x, int y, int color, int anchor) {
      graphics.setColor(color);
      int textWidth = graphics.getFont().stringWidth(text);
      int dy = 0;
      int dx = 0;
      int height = graphics.getFont().getHeight();
      if((Graphics.LEFT & anchor) == 0) {
         if((Graphics.HCENTER & anchor) == 0) {
            if((Graphics.RIGHT & anchor) != 0) {
               dx = -textWidth;
            }
         } else {
            dx = -textWidth / 2;
         }
      } else {
         dx = 0;
      }

      if((Graphics.TOP & anchor) == 0) {
         if((Graphics.VCENTER & anchor) != 0) {
            dy = -height / 2;
         } else if((Graphics.BOTTOM & anchor) != 0) {
            dy = -height;
         }
      } else {
         dy = 0;
      }

      // a leading symbol is drawn with the graphical font, the rest with the system font
      if(text.length() > 1 && (text.substring(0, 1).equals("\u2564") || text.substring(0, 1).equals("\u2565")
            || text.substring(0, 1).equals("\u2566"))) {
         // The rest of the text starts after the bitmap width of the leading symbol. The symbol is
         // raised by the bitmap row height minus the device font height, so both share a bottom
         // edge; slot 0 must hold a font record.
         graphics.drawString(text.substring(1), x + dx + this.measureChars(text.substring(0, 1).toCharArray(), 0, 1), y + dy, 0);
         this.drawCharsAt(graphics, text.substring(0, 1).toCharArray(), 0, 1, x + dx, y + dy - (this.getHeight() - getLineHeight()), 0);
         return;
      }

      graphics.drawString(text, x + dx, y + dy, 0);
   }

   
   /**
    * In mode 2 only the index changes; in other modes the glyph position moves to the first entry
    * of the new block.
    */
   public void setCurrentIndex(int index) {
      int[] state = this.getState();
      state[2] = index;
      if(state[1] != 2) {
         state[7] = this.countGlyphs(state[2]);
      }

   }
   
   /**
    * In mode 2 the glyph position becomes state[2] + 1, capped at the last glyph, and state[2]
    * itself stays. In other modes the block index wraps to 0 after the last block, and the glyph
    * position jumps to the first entry of that block. For example, with blocks of 3 and 5 entries,
    * index 1 wraps to 0 and position 0.
    */
   public void advance() {
      char[][][] blocks = this.getCharBlocks();
      int[] state = this.getState();
      int current = state[2];
      int glyph;
      if(state[1] == 2) {
         glyph = Math.min(this.getGlyphCount() - 1, current + 1);
      } else {
         state[2] = current + 1 >= blocks.length?0:current + 1;
         glyph = this.countGlyphs(state[2]);
      }

      state[7] = glyph;
   }

   
   /**
    * Mirror of advance. Mode 2 gives state[2] - 1, never below 0; other modes wrap from block 0 to
    * the last block. For example, with blocks of 3 and 5 entries, index 0 goes to 1 and position
    * 3.
    */
   public void retreat() {
      char[][][] blocks = this.getCharBlocks();
      int[] state = this.getState();
      int current = state[2];
      int glyph;
      if(state[1] == 2) {
         glyph = Math.max(0, current - 1);
      } else {
         state[2] = (current - 1 < 0?blocks.length:current) - 1;
         glyph = this.countGlyphs(state[2]);
      }

      state[7] = glyph;
   }
   
   /**
    * Locks the same Vector that dispatch locks, so a call queued during a dispatch is picked up by
    * its loop.
    */
   private void enqueue(Object call) {
      synchronized(this.pendingCalls) {
         this.pendingCalls.addElement(call);
      }

   }
   
   /**
    * type starts at -1, which matches no case, so the first pass only fetches; each later pass
    * delivers the call fetched by the pass before. The lock is held only while the head is taken,
    * so listener code runs unlocked, and calls queued meanwhile are delivered in the same run.
    * Returns when the queue is empty.
    */
   public void dispatch(GameListener listener) {
      int type = -1;
      Object[] call = null;

      do {
         switch(type) {
         case 0:
            // Type codes here must match the numbers that the GameListener methods above enqueue.
            listener.onScoreAccepted(((Integer)call[1]).intValue(), ((Integer)call[2]).intValue(), (String)call[3]);
            break;
         case 1:
            listener.onSubmitted(((Integer)call[1]).intValue(), ((Integer)call[2]).intValue(), (String)call[3]);
            break;
         case 2:
            listener.onTableFailed(((Integer)call[1]).intValue());
            break;
         case 3:
            listener.onTableReceived(((Integer)call[1]).intValue(), (MenuPanel)call[2], (String)call[3], ((Integer)call[4]).intValue());
            break;
         case 4:
            listener.onRateFailed(((Integer)call[1]).intValue());
            break;
         case 5:
            listener.onAccountName(((Integer)call[1]).intValue(), (String)call[2]);
            break;
         case 6:
            listener.onAccountCheckFailed(((Integer)call[1]).intValue(), ((Integer)call[2]).intValue());
            break;
         case 7:
            listener.onRated(((Integer)call[1]).intValue(), ((Integer)call[2]).intValue());
            break;
         case 8:
            listener.onStatusFailed(((Integer)call[1]).intValue());
            break;
         case 9:
            listener.onStatusList(((Integer)call[1]).intValue(), (String[])call[2]);
            break;
         case 10:
            listener.onSubmitFailed(((Integer)call[1]).intValue());
            break;
         case 11:
            listener.onLoggedIn(((Integer)call[1]).intValue(), (String)call[2], (String)call[3]);
            break;
         case 12:
            listener.onLoginFailed(((Integer)call[1]).intValue(), (String)call[2], ((Integer)call[3]).intValue());
            break;
         case 13:
            listener.onPlayerName((String)call[1]);
            break;
         default:
            break;
         }

         synchronized(this.pendingCalls) {
            if(this.pendingCalls.size() > 0) {
               call = (Object[])this.pendingCalls.elementAt(0);
               this.pendingCalls.removeElementAt(0);
               type = ((Integer)call[0]).intValue();
            } else {
               type = -1;
            }
         }
      } while(type != -1);

   }
   
   // draws when graphics is set, always returns the text width
   private int drawInternal(Graphics graphics, char[] chars, int offset, int length, int x, int y, int flags) {
      boolean underline = (flags & 128) != 0;
      boolean shadow = (flags & 256) != 0;
      boolean strikeThrough = (flags & 512) != 0;

      int cellHeight = 0;
      // Slot 0 must hold a font record from loadFonts; its image supplies the glyph strip.
      Object[] font = (Object[])this.slots[0];
      int[] metrics = (int[])font[0];
      int spacing = metrics[2];
      int missingWidth = metrics[3];
      String glyphs = (String)font[1];
      short[] offsets = (short[])font[2];
      GraphicalFont fontImage = (GraphicalFont)font[4];
      int imageWidth = fontImage.getImageWidth();
      int width = 0;
      short[] rowPadding = (short[])font[5];
      // anchor bits without the style flags
      int anchor = flags & -897;
      int clipHeight = 0;
      int clipX = 0;
      int clipY = 0;
      int clipWidth = 0;
      if(graphics != null) {
         clipX = graphics.getClipX();
         clipY = graphics.getClipY();
         clipWidth = graphics.getClipWidth();
         clipHeight = graphics.getClipHeight();
         cellHeight = metrics[0];
         // BOTTOM lifts y by the row height and BASELINE by the ascent, so y ends at the top of
         // the cell.
         if((anchor & Graphics.BOTTOM) == 0) {
            if((anchor & Graphics.BASELINE) != 0) {
               y -= this.getGlyphHeight();
            }
         } else {
            y -= cellHeight;
         }

         int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
         // The width is measured by a recursive call without Graphics only when centering, right
         // alignment or an underline needs it. For example, centered text 30 wide moves x left by
         // 15.
         int textWidth = horizontal == Graphics.LEFT && !underline?-1:this.drawInternal(null, chars, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
         if(horizontal == Graphics.HCENTER) {
            x -= textWidth >> 1;
         } else if(horizontal == Graphics.RIGHT) {
            x -= textWidth;
         }

         if(underline) {
            int color = graphics.getColor();
            int lineY = y + this.getGlyphHeight() + 1;
            if(shadow) {
               // The shadow is drawn in the inverted RGB color, one pixel down and to the right.
               graphics.setColor(color ^ 16777215);
               graphics.fillRect(x + 1, lineY + 1, textWidth, 1);
               graphics.setColor(color);
            }

            graphics.fillRect(x, lineY, textWidth, 1);
         }
      }

      int end = offset + length;

      for(int i = offset; i < end; ++i) {
         // A char missing from the glyph string adds the space width but draws nothing.
         int index = glyphs.indexOf(chars[i], 0);
         int charWidth;
         if(index >= 0) {
            // With the strip from the loadFonts example (image 100 wide, glyphs 60 and 50 wide),
            // glyph 0 ends at 100, a row edge, so row 0's padding of 40 is subtracted to give
            // width 60. Glyph 1 starts at 100 and is drawn from column 100 % 100 = 0 of row 100 /
            // 100 = 1.
            int next = offsets[index + 1];
            // an end on an image row edge loses the unused space of its row
            if(next % imageWidth == 0) {
               next -= rowPadding[(next - 1) / imageWidth];
            }

            charWidth = next - offsets[index] & 0xffff;
            if(graphics != null) {
               // The caller's clip is restored before each glyph and then narrowed to the glyph
               // cell, so the whole font image can be drawn shifted while only that glyph shows.
               graphics.setClip(clipX, clipY, clipWidth, clipHeight);
               int drawX = x + width;
               graphics.clipRect(drawX, y, charWidth, cellHeight);
               // Shifting the image left by the glyph's column and up by its row times cellHeight
               // puts the glyph at drawX, y.
               fontImage.drawImage(graphics, drawX - offsets[index] % imageWidth, y - offsets[index] / imageWidth * cellHeight, Graphics.TOP | Graphics.LEFT);
            }
         } else {
            charWidth = missingWidth;
         }

         width += charWidth + spacing;
      }

      // Spacing follows every glyph except the last; widths 5 and 6 with spacing 1 give 12.
      if(length > 0) {
         width -= spacing;
      }

      if(graphics != null) {
         // Puts back the caller's clip, which the glyph loop changed.
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
         if(strikeThrough) {
            graphics.fillRect(x, y + (this.getGlyphHeight() >> 1), width, 1);
         }
      }

      return width;
   }
}
