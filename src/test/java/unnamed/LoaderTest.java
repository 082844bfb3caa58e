/*
 * Checks ResourceLoader's raw reads and AnimationManager's loaders on shipped, missing and broken
 * resources. A failed load must leave earlier data in place. The last loads restore the shipped
 * data for the other tests in this JVM.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoaderTest {
    private static ResourceLoader loader;

    @BeforeClass
    public static void host() throws Exception {
        Host.startAndExit();
        loader = new ResourceLoader();
    }

    @Test
    public void readsResourcesAndNullForMissingOnes() throws Exception {
        byte[] palette = new byte[465];
        // readFully throws if the palette is shorter than 465 bytes.
        new DataInputStream(loader.openStream(75)).readFully(palette);
        // readBlock(i) reads bufferSizes[i] bytes of resource i
        assertArrayEquals(palette, loader.readBlock(75));
        assertEquals(63, loader.readBlock(123).length);
        assertNotNull(ResourceLoader.loadImage(1));

        // Resource 200 is listed but not packaged
        assertNull(loader.openStream(200));
        assertNull(loader.readBlock(200));
        // The static loadImage also reports a missing resource as null.
        assertNull(ResourceLoader.loadImage(200));
        // An index one past the path table gives null, not an exception.
        assertNull(ResourceLoader.loadImage(ResourceIndex.resourcePaths.length));
    }

    @Test
    public void loadsGoodDataAndRejectsBrokenData() throws Exception {
        assertFalse(Host.loadFrom(75, "/missing", () -> AnimationManager.loadPalette(loader)));
        // The 63-byte block is too short for the part table
        assertFalse(Host.loadFrom(92, "/dt", () -> AnimationManager.loadPartTable(loader)));
        // Frame 1 holds an unknown element type: the shipped one-frame animations stay
        String broken = Host.writeAnimations("unknown-type", new short[][] {{10, 1}}, new short[][] {{9}});
        assertFalse(Host.loadFrom(0, broken, () -> AnimationManager.loadAnimations(loader)));
        // The failed load changed nothing: animation 0 still has its shipped single frame.
        assertEquals(1, AnimationManager.getElementCount(0));

        // Reloads the shipped data so the other tests in this JVM see it.
        assertTrue(AnimationManager.loadPalette(loader));
        assertTrue(AnimationManager.loadPartTable(loader));
        assertTrue(AnimationManager.loadAnimations(loader));
    }

    @Test
    public void loadsListedImagesAndStopsDrawingReleasedOnes() throws Exception {
        // Resource 75, the palette, is not a listed image, so loading and releasing it both fail.
        assertFalse(AnimationManager.loadImage(loader, 75));
        assertFalse(AnimationManager.releaseImage(75));
        // Animation 0: colour 0, a square at (-12, -12) and image part 0 (resource 1) at (-8, -8)
        assertTrue(AnimationManager.loadImage(loader, 1));
        // Grey 0x808080 is the shipped image's colour at the centre; once the image is released,
        // only the square's colour 0 remains.
        assertEquals(0x808080, Host.centreOfAnimation0());
        assertTrue(AnimationManager.releaseImage(1));
        assertEquals(Host.colour(0), Host.centreOfAnimation0());
    }
}
