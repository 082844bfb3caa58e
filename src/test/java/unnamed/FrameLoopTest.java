/*
 * Runs FrameTimerTask by hand against a canvas whose Recorder screen logs every call. It checks
 * that no frame runs while paused or loading, that time spent paused does not count, and that a
 * run after Exit destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FrameLoopTest {
    @Test
    public void advancesByTheElapsedTimeUnlessPausedOrLoadingAndEndsOnceStopped() throws Exception {
        GameCanvas game = Host.startAndExit();
        ResourceLoader loader = new ResourceLoader();
        SoundManager sounds = new SoundManager(loader);
        sounds.loadPlayer(0);
        sounds.setEnabled(true);
        sounds.setCurrent(0);
        GameCanvas canvas = new GameCanvas(game.midlet, sounds);
        ScreenTest.Recorder screen = new ScreenTest.Recorder(canvas);
        canvas.setScreen(screen);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(canvas);
        // Waits for the host's showNotify, so its event1 is logged before the test starts pausing.
        while (!screen.log.contains("event1")) {
            Thread.sleep(20);
        }
        FrameTimerTask task = new FrameTimerTask(canvas);

        sounds.pause();
        canvas.hideNotify();
        Thread.sleep(3000);
        task.run();
        canvas.showNotify();
        // While loading, a run makes no frame either.
        GameCanvas.loading = true;
        task.run();
        GameCanvas.loading = false;
        assertFalse(screen.log, screen.log.contains("action"));

        // The 3 s paused don't count: the music waits out the pause's 3000 ms cooldown in frames
        task.run();
        assertNotEquals(Player.STARTED, Host.state(sounds, 0));
        Thread.sleep(3000);
        screen.log = "";
        task.run();
        assertEquals(Player.STARTED, Host.state(sounds, 0));
        Thread.sleep(200);
        // One frame with no keys gives action, update and paint, then the repaint's render.
        assertEquals("action0,0=false update paint render ", screen.log);

        // Once Exit is chosen the next frame destroys the MIDlet, which releases the images
        assertTrue(AnimationManager.loadImage(loader, 1));
        canvas.commandAction(canvas.exitCommand, canvas);
        task.run();
        // Destroying the MIDlet released the image loaded just before, so animation 0's centre
        // shows colour 0.
        assertEquals(Host.colour(0), Host.centreOfAnimation0());
        sounds.releaseAll();
    }
}
