/*
 * Mutable: AnimationScreen changes both fields in place every frame.
 */
package unnamed;

// The animation and frame that AnimationManager.drawSprite draws.
public final class SpriteRef {
    public int animation;
    public int frame;
}
