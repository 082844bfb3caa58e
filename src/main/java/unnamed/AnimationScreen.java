/*
 * Steps through the animations, advancing the shown one's frame on each update and drawing it with
 * anchor 0 at the canvas centre. Arrow keys and pointer presses change the animation, and fire
 * plays sound 1. In each frame the canvas calls onAction, then update, then paint; render runs on
 * repaint and reads the x and y that paint left.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one screen: shows the animations one at a time, each frame placed so that its anchor 0
 * lands at the canvas centre.
 */
final class AnimationScreen extends GameScreen {
    private static final int ANIMATIONS = 359;

    private SpriteRef sprite;
    private final int[] anchor = new int[2];
    private int x, y;
    private boolean music;

    AnimationScreen(GameCanvas engine) {
        super(engine);
    }

    public void start() {
        sprite = AnimationManager.createSpriteRef();
        setMusic(true);
    }

    public void update() {
        // Wraps by the animation's frame count, so a two-frame animation shows 0, 1, 0.
        sprite.frame = (sprite.frame + 1) % AnimationManager.getElementCount(sprite.animation);
    }

    public void paint() {
        // A frame without anchor 0 leaves anchor at 0, 0 (as DrawTest expects), which puts the
        // frame's origin at the centre.
        AnimationManager.findAnchor(anchor, sprite.animation, sprite.frame, 0);
        x = engine.getWidth() / 2 - anchor[0];
        y = engine.getHeight() / 2 - anchor[1];
    }

    public void render(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, engine.getWidth(), engine.getHeight());
        AnimationManager.drawSprite(g, sprite, x, y);
    }

    public void onAction(int keyPressed, int keyState) {
        if (testAndApply(keyPressed, keyState, 1 << Canvas.RIGHT, 0)) {
            show(sprite.animation + 1);
        } else if (testAndApply(keyPressed, keyState, 1 << Canvas.LEFT, 0)) {
            // Adding ANIMATIONS - 1 keeps the sum non-negative before %, so animation 0 steps back
            // to 358 rather than -1.
            show(sprite.animation + ANIMATIONS - 1);
        } else if (testAndApply(keyPressed, keyState, 1 << Canvas.FIRE, 0)) {
            engine.sounds.play(1);
        }
    }

    // A key with no game action ('*', '#', '0') switches the music off and on.
    public void onKey(int keyState) {
        // keyState is the held-keys mask, and keys without a game action set bit 0.
        if ((keyState & 1) != 0) {
            setMusic(!music);
        }
    }

    public void onPointer(int eventType, int position) {
        if (eventType == 0) {
            show(sprite.animation + 1);
        }
    }

    public void onEvent(int messageType) {
        if (messageType == 0) {
            engine.sounds.pause();
        } else if (messageType == 1) {
            engine.sounds.resume();
        }
    }

    private void show(int animation) {
        sprite.animation = animation % ANIMATIONS;
        sprite.frame = 0;
    }

    private void setMusic(boolean on) {
        music = on;
        engine.sounds.setCurrent(on ? 0 : -1);
    }
}
