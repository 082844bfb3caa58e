package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for screens. Building any screen records its canvas as the static current engine.
 */
abstract class GameScreen implements Refreshable, Closeable, SoundIds, ImageIds, ResourceIndex, Timing, Palette, LookupTables, Layout {
    /**
     * Tests whether the pressed keys match targetA or the held keys
     * match targetB; if so, clears the key state and releases targetA.
     * 
     * @param targetA			standard
     * @param targetB			alt
     * @return
     */
    public static boolean testAndApply(int keyPressed, int keyDown, int targetA, int targetB) {

    	// targetB is tested against held keys and targetA against pressed keys; either one is
    	// enough.
    	if (0 != (keyDown & targetB)
    	|| 0 != (keyPressed & targetA)) {
            GameCanvas.clearKeys();
            GameCanvas.releaseKeys(targetA);
            return true;
    	}
    	return false;
    }

    /**** INSTANCE FIELDS ****************************************************/

    // Delegate to control reference
    protected final GameCanvas engine;
    private static GameCanvas currentEngine = null;
    
    protected int state;
    
    
    /**** ABSTRACT METHODS ***************************************************/

    
    /**
     * Event message
     * 
     * @param messageType
     */
    public abstract void onEvent(int messageType);
    
    /**
     * Update
     */
    public abstract void update();


    /**
     * Paint
     */
    public abstract void paint();
    
    
    /**
     * Start
     */
    public abstract void start();

    /**
     * Render from game canvas.
     */
    public abstract void render(Graphics graphics);

    /**
     * Pointer event
     */
    public abstract void onPointer(int eventType, int position);
    
    /**
     * 
     * @param keyState
     */
    public abstract void onKey(int keyState);

    /**
     * Key action
     */
    public abstract void onAction(int keyPressed, int keyState);

    
    /**
     * Abstract constructor
     * 
     * @param inputEngine
     */
    protected GameScreen(GameCanvas inputEngine) {
        engine = inputEngine;
    	// Overwritten by every construction, so getCurrentEngine returns the canvas of the most
    	// recently built screen.
    	currentEngine = inputEngine;
	}
        
    public static GameCanvas getCurrentEngine() {
    	return currentEngine;
    }
}
