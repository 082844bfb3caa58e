/*
 * On the first startApp it builds the loader, sounds and canvas, and loads the palette, part table
 * and animations. It then loads the images and players and starts a Timer that runs FrameTimerTask
 * every 100 ms. A later startApp only resumes the canvas. destroyApp cancels the timer and frees
 * the players and images.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: the first start loads the data, shows the canvas and runs the frame loop.
 */
public final class GameMIDlet extends MIDlet {
    private SoundManager sounds;
    private GameCanvas canvas;
    private Timer timer;

    protected void startApp() {
        if (canvas != null) {
            canvas.showNotify();
            return;
        }
        ResourceLoader loader = new ResourceLoader();
        sounds = new SoundManager(loader);
        canvas = new GameCanvas(this, sounds);

        GameCanvas.loading = true;
        // The || chain skips the later loads once one fails, and the MIDlet then ends.
        if (!AnimationManager.loadPalette(loader)
                || !AnimationManager.loadPartTable(loader)
                || !AnimationManager.loadAnimations(loader)) {
            notifyDestroyed();
            return;
        }
        for (int i = 0; i < ImageIds.RESOURCE_IDS.length; i++) {
            AnimationManager.loadImage(loader, ImageIds.RESOURCE_IDS[i]);
        }
        for (int i = 0; i < SoundIds.resourceIds.length; i++) {
            sounds.loadPlayer(i);
        }
        GameCanvas.loading = false;

        // Sounds are enabled before the screen starts, because AnimationScreen.start selects the
        // music.
        sounds.setEnabled(true);
        canvas.setScreen(new AnimationScreen(canvas));
        Display.getDisplay(this).setCurrent(canvas);
        timer = new Timer();
        timer.schedule(new FrameTimerTask(canvas), 100, 100);
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        // timer is null when startApp never ran or ended early, and sounds is null when startApp
        // never ran.
        if (timer != null) {
            timer.cancel();
        }
        if (sounds != null) {
            sounds.releaseAll();
        }
        for (int i = 0; i < ImageIds.RESOURCE_IDS.length; i++) {
            AnimationManager.releaseImage(ImageIds.RESOURCE_IDS[i]);
        }
        notifyDestroyed();
    }
}
