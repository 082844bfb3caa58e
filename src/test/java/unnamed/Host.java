package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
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
        new Thread(() -> Headless.main(new String[] {"--appclassloader", "system", "unnamed.GameMIDlet"})).start();
        long end = System.currentTimeMillis() + 20000;
        GameCanvas game;
        while ((game = GameScreen.getCurrentEngine()) == null || Display.getDisplay(game.midlet).getCurrent() != game) {
            assertTrue("the game did not start", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return game;
    }

    // Chooses the canvas's Exit command and waits until the host has destroyed the MIDlet
    static void exit(GameCanvas game) throws Exception {
        game.commandAction(game.exitCommand, game);
        long end = System.currentTimeMillis() + 5000;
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

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    // Colour c of the shipped palette, read from its file
    static int colour(int c) {
        byte[] p = new ResourceLoader().readBlock(75);
        return (p[3 * c] & 0xFF) << 16 | (p[3 * c + 1] & 0xFF) << 8 | p[3 * c + 2] & 0xFF;
    }

    // The state of the host's player in a slot of the SoundManager, or -1 for an empty slot
    static int state(SoundManager sounds, int index) throws Exception {
        Field field = SoundManager.class.getDeclaredField("players");
        field.setAccessible(true);
        Player player = ((Player[]) field.get(sounds))[index];
        return player == null ? -1 : player.getState();
    }
}
