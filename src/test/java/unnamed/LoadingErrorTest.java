package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LoadingErrorTest {
   @Test
   public void anUnreadableTextOrFontFileLeavesTheLoadingGoingOn() {
      // no blocks are sized from a text file that cannot be read; the next file read sizes them
      GraphicalFont.loadCharBlock(1, "/missing.utf8");
      GraphicalFont.loadCharBlock(0, "/text_en.utf8");
      assertEquals("0", new String(GraphicalFont.lookupChars(0)));
      // a font that cannot be read is not registered, so asking for its id says so
      GraphicalFont.loadFonts(new int[]{99}, "/missing");
      try {
         new GraphicalFont(99, false);
         fail();
      } catch (IllegalArgumentException e) {
         assertEquals("No overloaded graphical font found with id = 99", e.getMessage());
      }
   }
}
