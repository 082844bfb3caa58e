/*
 * Starts the real MIDlet in the host: animation 0's square shows colour 0, a RIGHT press moves to
 * animation 1 in colour 1, then Exit ends it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GameMIDletTest {
    @Test
    public void startsRunsFramesAndExits() throws Exception {
        GameCanvas game = Host.startGame();
        assertFalse(GameCanvas.isLoading());
        // 300 ms spans about three 100 ms frames.
        Thread.sleep(300);
        assertEquals(Host.colour(0), Host.squareColour(game));

        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        Thread.sleep(300);
        assertEquals(Host.colour(1), Host.squareColour(game));

        Host.exit(game);
    }
}
