package unnamed;

/**
 * An entry of GraphicalFont's two-image list (initItems/paintItems): a RowScroller whose centre
 * curX/curY less the half-extents posX/posY is the image's top-left.
 */
public class ImageScroller extends RowScroller {
    // Drawn at all.
    public boolean displayed;
    // Drawn right-aligned (its right edge 47 pixels right of x).
    public boolean rightAligned;

    public ImageScroller(GraphicalFont list) {
        // The list keeps the entry's image; the entry only holds its place and flags.
    }
}
