/*
 * Builds Bounds boxes field by field and checks collision for shape 3 and shape 4 at overlap,
 * shared edges, zero width and one-pixel gaps.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoundsTest
{
    static Bounds box(int x, int y, int width, int height, int shape)
    {
        Bounds b = new Bounds();
        b.x = x;
        b.y = y;
        b.width = width;
        b.height = height;
        b.shape = shape;
        return b;
    }

    @Test
    public void rectanglesCollideOnlyWhenTheyOverlap()
    {
        assertTrue(box(0, 0, 10, 10, 3).collidesWith(box(9, 9, 10, 10, 3)));
        // Boxes at x 0 and x 10, each 10 wide, only share an edge and must not collide, and a
        // zero-width box must not collide either.
        assertFalse(box(0, 0, 10, 10, 3).collidesWith(box(10, 0, 10, 10, 3)));
        assertFalse(box(0, 0, 10, 10, 3).collidesWith(box(5, 5, 0, 10, 3)));
    }

    @Test
    public void circlesCollideWithCornersAndEachOtherUpToTouching()
    {
        // the centre 3 right of and 4 below the corner (10, 10): distance 5, the radius
        assertTrue(Bounds.circleIntersectsRect(13, 14, 5, box(0, 0, 10, 10, 3)));
        // A centre at (14, 14) is 4 and 4 from the corner, about 5.66 away, which is beyond the
        // radius of 5.
        assertFalse(Bounds.circleIntersectsRect(14, 14, 5, box(0, 0, 10, 10, 3)));
        // With shape 4 the edge-sharing pair does collide, while a one-pixel gap keeps them apart.
        assertTrue(box(0, 0, 10, 10, 4).collidesWith(box(10, 0, 10, 10, 4)));
        assertFalse(box(0, 0, 10, 10, 4).collidesWith(box(11, 0, 10, 10, 4)));
    }
}
