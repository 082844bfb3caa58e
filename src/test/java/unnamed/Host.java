/*
 * Starts and stops the host from a background thread, polling every 20 ms up to a deadline. It
 * reads results back as pixels with alpha dropped, palette colours, and player states through
 * reflection. loadFrom and writeAnimations let tests feed their own resources to the loaders.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless host, as a user's host does. Each test class runs in
 * a JVM of its own (surefire's reuseForks is false), so each starts the host afresh.
 */
final class Host {
    private Host() {}

    // Starts the host with GameMIDlet and returns the game's canvas once it is shown
    static GameCanvas startGame() throws Exception {
        // Runs the host on its own thread so this one can poll for the canvas.
        new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "unnamed.GameMIDlet"})).start();
        long end = System.currentTimeMillis() + 20000;
        GameCanvas game;
        // Waits until there is a current canvas and it is shown, failing after 20 s.
        while ((game = GameScreen.getCurrentEngine()) == null || !game.isShown()) {
            assertTrue("the game did not start", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return game;
    }

    // Chooses the canvas's Exit command and waits until the host has destroyed the MIDlet
    static void exit(GameCanvas game) throws Exception {
        game.commandAction(game.exitCommand, game);
        long end = System.currentTimeMillis() + 5000;
        // The host's current MIDlet changes from this one once the MIDlet is destroyed.
        while (MIDletBridge.getCurrentMIDlet() == game.midlet) {
            assertTrue("the game did not end", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // The host up, with the game started and ended: its data stays loaded, its images released
    static GameCanvas startAndExit() throws Exception {
        GameCanvas game = startGame();
        exit(game);
        return game;
    }

    // The colour that the canvas paints inside the 24 x 24 square of a shipped animation, placed
    // at the centre, and outside the image part drawn over its middle
    static int squareColour(GameCanvas canvas) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        // x is 10 left of centre: inside the square from -12 to 12, and left of the image part
        // that starts at -8.
        return pixel(image, canvas.getWidth() / 2 - 10, canvas.getHeight() / 2);
    }

    // The centre of shipped animation 0: grey where its image part's image is loaded, else colour 0
    static int centreOfAnimation0() {
        Image image = Image.createImage(40, 40);
        // Drawn at (20, 20), so the animation's origin is the image's centre.
        AnimationManager.drawAnimation(image.getGraphics(), 0, 0, 20, 20);
        return pixel(image, 20, 20);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so results compare with 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }

    // Colour c of the shipped palette, read from its file
    static int colour(int c) throws IOException {
        // 465 bytes hold 155 colours of three bytes each, read from palette resource 75.
        byte[] p = new byte[465];
        new DataInputStream(new ResourceLoader().openStream(75)).readFully(p);
        // Each byte is masked with 0xFF because Java bytes are signed; colour c is bytes 3c to 3c
        // + 2, as red, green and blue.
        return (p[3 * c] & 0xFF) << 16 | (p[3 * c + 1] & 0xFF) << 8 | p[3 * c + 2] & 0xFF;
    }

    // The state of the host's player in a slot of the SoundManager, or -1 for an empty slot
    static int state(SoundManager sounds, int index) throws Exception {
        // players is private, so reflection reads the array.
        Field field = SoundManager.class.getDeclaredField("players");
        field.setAccessible(true);
        Player player = ((Player[]) field.get(sounds))[index];
        return player == null ? -1 : player.getState();
    }

    // Points resource index at another path for the length of one load
    static boolean loadFrom(int index, String path, Callable<Boolean> load) throws Exception {
        String old = ResourceIndex.resourcePaths[index];
        ResourceIndex.resourcePaths[index] = path;
        try {
            return load.call();
        } finally {
            // finally restores the path even when the load throws, so later loads see the shipped
            // resource.
            ResourceIndex.resourcePaths[index] = old;
        }
    }

    /**
     * Writes an animation resource beside the test classes and returns its path: animation 0 has
     * the given frames, with element id 40 + frame number, the other 358 animations none. An
     * element is {type, values...}: a colour's value is a byte, all others shorts.
     */
    static String writeAnimations(String name, short[][]... frames) throws IOException {
        // Written to the root of the test classes, so the returned path "/name" finds it as a
        // resource.
        File file = new File(Host.class.getResource("/").getFile(), name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // Layout: frame count as a byte, then for each frame its id as a short, its element
            // count as a byte, and its elements.
            out.writeByte(frames.length);
            for (int f = 0; f < frames.length; f++) {
                out.writeShort(40 + f);
                out.writeByte(frames[f].length);
                for (short[] element : frames[f]) {
                    out.writeByte(element[0]);
                    for (int i = 1; i < element.length; i++) {
                        // Type 10 (colour) takes byte values, and writing a short there would
                        // shift every later field.
                        if (element[0] == 10) {
                            out.writeByte(element[i]);
                        } else {
                            out.writeShort(element[i]);
                        }
                    }
                }
            }
            // One zero byte for each of the other 358 animations, each a frame count of 0.
            out.write(new byte[358]);
        }
        return "/" + name;
    }
}
