/*
 * Checks how the canvas passes its events to a logging Recorder screen, how testAndApply consumes
 * presses, and AnimationScreen's key, pointer and music behaviour. Key state is static in
 * GameCanvas, so each test first clears it and builds a new canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenTest {
    /**
     * Bits are 1 << game action: RIGHT is 32 and FIRE is 256.
     */
    private static final int RIGHT = 1 << Canvas.RIGHT, FIRE = 1 << Canvas.FIRE;
    private static GameCanvas game;
    private GameCanvas canvas;
    private Recorder screen;

    // A screen that logs what its canvas hands it and tries testAndApply on each action
    static final class Recorder extends GameScreen {
        String log = "";
        /**
         * Passed as testAndApply's third and fourth arguments on every action.
         */
        int targetA, targetB;

        Recorder(GameCanvas canvas) {
            super(canvas);
        }

        public void start() { log += "start "; }
        public void onKey(int keyState) { log += "key" + keyState + " "; }
        public void onAction(int keyPressed, int keyState) {
            log += "action" + keyPressed + "," + keyState + "=" + testAndApply(keyPressed, keyState, targetA, targetB) + " ";
        }
        public void update() { log += "update "; }
        public void paint() { log += "paint "; }
        public void render(Graphics g) { log += "render "; }
        public void onPointer(int eventType, int position) { log += "pointer" + eventType + "," + position + " "; }
        public void onEvent(int messageType) { log += "event" + messageType + " "; }
    }

    @BeforeClass
    public static void host() throws Exception {
        game = Host.startAndExit();
    }

    @Before
    public void screen() {
        // tick moves stale presses out of newPresses, clearKeys drops them, and releaseKeys(~0)
        // clears every held bit.
        GameCanvas.tick();
        GameCanvas.clearKeys();
        GameCanvas.releaseKeys(~0);
        canvas = new GameCanvas(game.midlet, new SoundManager(new ResourceLoader()));
        screen = new Recorder(canvas);
        canvas.setScreen(screen);
    }

    @Test
    public void theCanvasHandsItsEventsToTheCurrentScreen() {
        assertSame(canvas, GameScreen.getCurrentEngine());
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        canvas.pointerPressed(3, 4);
        canvas.pointerReleased(3, 4);
        canvas.pointerDragged(5, 6);
        canvas.hideNotify();
        assertTrue(GameCanvas.isPaused(canvas));
        canvas.showNotify();
        assertFalse(GameCanvas.isPaused(canvas));
        canvas.paint(Image.createImage(1, 1).getGraphics());
        canvas.advance(0);
        // render comes first because paint was called directly. The action sees no presses because
        // no tick ran after the FIRE press, yet 256 is still held.
        assertEquals("start key256 pointer0,196612 pointer1,196612 pointer2,327686 event0 event1 render "
            + "action0,256=false update paint ", screen.log);
    }

    @Test
    public void testAndApplyClearsThePressesAndReleasesTheMatchedKeys() {
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        // Without a tick the press is only held, giving action0,32.
        canvas.advance(0);
        GameCanvas.tick();
        screen.targetA = screen.targetB = FIRE;
        // FIRE matches nothing, so the result is false.
        canvas.advance(0);
        screen.targetA = RIGHT;
        // RIGHT as the first target matches, giving true, and the next frame sees neither the
        // press nor the held key.
        canvas.advance(0);
        canvas.advance(0);

        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        GameCanvas.tick();
        screen.targetA = 0;
        screen.targetB = RIGHT;
        // A match through the second target also clears the press, but the next frame still shows
        // RIGHT held.
        canvas.advance(0);
        screen.targetB = 0;
        canvas.advance(0);
        assertEquals("start key32 action0,32=false update paint action32,32=false update paint "
            + "action32,32=true update paint action0,0=false update paint "
            + "key32 action32,32=true update paint action0,32=false update paint ", screen.log);
    }

    @Test
    public void animationScreenStepsThroughTheAnimationsAndSwitchesTheMusic() throws Exception {
        SoundManager sounds = new SoundManager(new ResourceLoader());
        sounds.loadPlayer(0);
        sounds.loadPlayer(1);
        sounds.setEnabled(true);
        canvas = new GameCanvas(game.midlet, sounds);
        canvas.setScreen(new AnimationScreen(canvas));
        canvas.advance(0);
        assertEquals(Host.colour(0), Host.squareColour(canvas));
        assertEquals(Player.STARTED, Host.state(sounds, 0));

        press(canvas.getKeyCode(Canvas.LEFT));
        // LEFT from animation 0 wraps to 358, whose square the test expects in colour 358 % 155,
        // which is colour 48.
        assertEquals(Host.colour(358 % 155), Host.squareColour(canvas));
        // A pointer press steps to 358 + 1, which wraps to 0.
        canvas.pointerPressed(0, 0);
        canvas.advance(0);
        assertEquals(Host.colour(0), Host.squareColour(canvas));
        press(canvas.getKeyCode(Canvas.FIRE));
        // While the music plays, fire's sound 1 does not start.
        assertEquals(Player.REALIZED, Host.state(sounds, 1));

        // '*', '#' and '0' each flip the music: off, on, off.
        press(Canvas.KEY_STAR);
        assertEquals(Player.PREFETCHED, Host.state(sounds, 0));
        press(Canvas.KEY_POUND);
        assertEquals(Player.STARTED, Host.state(sounds, 0));
        press(Canvas.KEY_NUM0);
        assertEquals(Player.PREFETCHED, Host.state(sounds, 0));
        press(canvas.getKeyCode(Canvas.FIRE));
        // With the music off, fire's sound starts.
        assertEquals(Player.STARTED, Host.state(sounds, 1));
        sounds.releaseAll();
    }

    // Presses and releases a key, then runs a frame
    private void press(int keyCode) {
        // The release before tick still counts, because tick reads presses, not held keys.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        GameCanvas.tick();
        canvas.advance(0);
    }
}
