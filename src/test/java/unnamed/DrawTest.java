/*
 * Draws a hand-written two-frame animation 0 into a fresh 100 × 100 image and checks single
 * pixels. It covers each element type, the clip afterwards, scaling, mirroring, sizes and anchors.
 * The host is started and ended first so the shipped palette and part table stay loaded. Resources
 * 0 and 1 point at test files only while they load.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DrawTest {
    private static final int WHITE = 0xFFFFFF, BLACK = 0, RED = 0xFF0000;
    private Image image;
    private Graphics g;

    @BeforeClass
    public static void host() throws Exception {
        Host.startAndExit();
        ResourceLoader loader = new ResourceLoader();
        // Frame 0 uses one element of each type in colours 1 and 2. Frame 1 holds colour 3, a
        // rectangle, image part 0 and anchors 0 and 1.
        String animations = Host.writeAnimations("animations",
            new short[][] {
                {10, 1},               // colour 1
                {4, 0, 0, 10, 10},     // filled rectangle
                {3, 20, 0, 10, 10},    // outline rectangle
                {6, 40, 0, 10, 10},    // filled arc
                {5, 60, 0, 10, 10},    // outline arc
                {8, 0, 20, 10, 20},    // line
                {12, 20, 20, 30, 30},  // triangle
                {10, 2},               // colour 2
                {0, 0, 40, 20},        // image part 0
                {11, 0, 60, 20},       // mirrored image part 0
                {1, 0, 50, 20, 20},    // clip
                {4, 0, 50, 40, 10}},   // filled rectangle, half clipped
            new short[][] {
                {10, 3},
                {4, 3, 2, 4, 5},
                {0, 0, 5, 4},
                {7, 6, 7},             // anchor 0
                {7, 9, 1}});           // anchor 1
        assertTrue(Host.loadFrom(0, animations, () -> AnimationManager.loadAnimations(loader)));
        // Part 0 is image slot 0, resource 1: here 16 x 16, its left half black, its right red
        assertTrue(Host.loadFrom(1, "/half.png", () -> AnimationManager.loadImage(loader, 1)));
    }

    @Before
    public void blank() {
        // MIDP fills a new mutable image with white, which the WHITE checks rely on.
        image = Image.createImage(100, 100);
        g = image.getGraphics();
    }

    @Test
    public void drawsEveryElementTypeWhereItsDataPutsIt() throws Exception {
        SpriteRef sprite = AnimationManager.createSpriteRef();
        // The origin is (10, 10), so each element lands 10 pixels right of and below its data.
        AnimationManager.drawSprite(g, sprite, 10, 10);

        int c1 = Host.colour(1);
        assertEquals(c1, Host.pixel(image, 15, 15));
        assertEquals(c1, Host.pixel(image, 30, 15));
        assertEquals(WHITE, Host.pixel(image, 35, 15));
        assertEquals(c1, Host.pixel(image, 39, 15));
        assertEquals(WHITE, Host.pixel(image, 40, 15));
        assertEquals(c1, Host.pixel(image, 55, 15));
        assertEquals(WHITE, Host.pixel(image, 75, 15));
        assertEquals(c1, Host.pixel(image, 75, 10));
        assertEquals(c1, Host.pixel(image, 15, 30));
        assertEquals(c1, Host.pixel(image, 32, 38));
        assertEquals(WHITE, Host.pixel(image, 38, 32));
        // Image part 0 at (40, 20) lands at (50, 30), with the 16-wide image's left half black and
        // right half red. The mirrored copy at (70, 30) has the halves swapped.
        assertEquals(BLACK, Host.pixel(image, 51, 35));
        assertEquals(RED, Host.pixel(image, 62, 35));
        assertEquals(RED, Host.pixel(image, 71, 35));
        assertEquals(BLACK, Host.pixel(image, 82, 35));
        // The clip (0, 50, 20, 20) covers x 10 to 30 on screen, so the rectangle from x 10 to 50
        // shows at x 25 but not at x 35.
        assertEquals(Host.colour(2), Host.pixel(image, 25, 62));
        assertEquals(WHITE, Host.pixel(image, 35, 62));
        // Drawing must leave the clip as it found it.
        assertArrayEquals(new int[] {0, 0, 100, 100},
            new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});

        blank();
        // Animation -1 draws nothing.
        AnimationManager.drawAnimation(g, -1, 0, 10, 10);
        assertEquals(WHITE, Host.pixel(image, 15, 15));
    }

    @Test
    public void scalesAndMirrorsTheAskedFrameWithoutImageParts() throws Exception {
        // Frame 1's rectangle (3, 2, 4, 5) at 2 x 1.5 covers (6, 3) to (13, 10)
        AnimationManager.drawAnimationAt(g, 0, 1, 50, 50, 0x20000, 0x18000, false);
        int c3 = Host.colour(3);
        assertEquals(c3, Host.pixel(image, 57, 54));
        assertEquals(c3, Host.pixel(image, 63, 60));
        assertEquals(WHITE, Host.pixel(image, 55, 54));
        assertEquals(WHITE, Host.pixel(image, 64, 54));
        assertEquals(WHITE, Host.pixel(image, 66, 66));

        blank();
        // Mirrored about the origin, columns 56 to 63 become 37 to 44.
        AnimationManager.drawAnimationAt(g, 0, 1, 50, 50, 0x20000, 0x18000, true);
        assertEquals(c3, Host.pixel(image, 37, 54));
        assertEquals(WHITE, Host.pixel(image, 57, 54));
    }

    @Test
    public void measuresAnimations() {
        assertEquals(2, AnimationManager.getElementCount(0));
        // getElement returns a frame's id, and writeAnimations writes 40 + frame number.
        assertEquals(41, AnimationManager.getElement(0, 1));
        // From x 3 (the rectangle) to 21 (the 16-wide part at 5); y 1 (anchor 1) to 20
        assertEquals(18, AnimationManager.getAnimWidth(0, 1));
        assertEquals(19, AnimationManager.getAnimHeight(0, 1));

        int[] anchor = new int[2];
        // Anchor 1 of frame 1 is the element {7, 9, 1}.
        assertTrue(AnimationManager.findAnchor(anchor, 0, 1, 1));
        assertArrayEquals(new int[] {9, 1}, anchor);
        // A missing anchor returns false and zeroes the array.
        assertFalse(AnimationManager.findAnchor(anchor, 0, 1, 2));
        assertArrayEquals(new int[] {0, 0}, anchor);
    }
}
