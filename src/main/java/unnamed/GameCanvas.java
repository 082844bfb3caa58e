/*
 * Gathers key state from the host's key callbacks into static bitmasks that every canvas shares.
 * Pointer, visibility and key events go straight on to the current screen. tick turns the presses
 * gathered since the last frame into this frame's presses. advance then hands those presses and
 * the held mask to the screen before update and paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: it keeps the key state, hands the host's events to the current screen and
 * advances it once a frame for FrameTimerTask. A key's bit is 1 << its game action.
 */
public final class GameCanvas extends Canvas implements CommandListener {
    // True while GameMIDlet loads its data
    static boolean loading;
    // Presses since the last tick, this frame's presses and the keys held down
    private static int newPresses;
    private static int framePresses;
    private static int heldKeys;

    final GameMIDlet midlet;
    final SoundManager sounds;
    final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private GameScreen screen;
    private boolean running = true;
    private boolean paused;

    GameCanvas(GameMIDlet midlet, SoundManager sounds) {
        this.midlet = midlet;
        this.sounds = sounds;
        addCommand(exitCommand);
        setCommandListener(this);
    }

    static boolean isRunning(GameCanvas canvas) {
        return canvas.running;
    }

    static boolean isPaused(GameCanvas canvas) {
        return canvas.paused;
    }

    static boolean isLoading() {
        return loading;
    }

    // Starts a frame: the presses since the last tick become this frame's presses.
    static void tick() {
        // Presses that arrive after tick wait for the next frame, and zeroing newPresses keeps one
        // press from repeating every frame.
        framePresses = newPresses;
        newPresses = 0;
    }

    static void clearKeys() {
        framePresses = 0;
    }

    static void releaseKeys(int keys) {
        heldKeys &= ~keys;
    }

    static void flush() {
        System.gc();
    }

    // Makes the screen current and starts it
    void setScreen(GameScreen screen) {
        this.screen = screen;
        screen.start();
    }

    void advance(int ms) {
        sounds.update(ms);
        screen.onAction(framePresses, heldKeys);
        screen.update();
        screen.paint();
    }

    protected void paint(Graphics g) {
        screen.render(g);
    }

    protected void keyPressed(int keyCode) {
        // getGameAction gives 0 for keys with no game action, so they set bit 0; FIRE (8) sets 256
        // and RIGHT (5) sets 32.
        int key = 1 << getGameAction(keyCode);
        heldKeys |= key;
        newPresses |= key;
        screen.onKey(heldKeys);
    }

    protected void keyReleased(int keyCode) {
        // Only the held bit is cleared, so a press released before the next tick still reaches
        // that frame.
        heldKeys &= ~(1 << getGameAction(keyCode));
    }

    protected void pointerPressed(int x, int y) {
        // x goes in the high 16 bits and y in the low 16, so (3, 4) becomes 196612.
        screen.onPointer(0, (x << 16) | y);
    }

    protected void pointerReleased(int x, int y) {
        screen.onPointer(1, (x << 16) | y);
    }

    protected void pointerDragged(int x, int y) {
        screen.onPointer(2, (x << 16) | y);
    }

    protected void hideNotify() {
        paused = true;
        screen.onEvent(0);
    }

    protected void showNotify() {
        paused = false;
        screen.onEvent(1);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            // Only clears the flag; the frame loop ends the game on its next run.
            running = false;
        }
    }
}
