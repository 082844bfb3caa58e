package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameMIDletTest {
    private static int centre(GameCanvas game) {
        Image image = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(image.getGraphics());
        // Inside the 24 x 24 square, outside the image part drawn over its middle
        return Host.pixel(image, game.getWidth() / 2 - 10, game.getHeight() / 2);
    }

    @Test
    public void startsRunsFramesAndExits() throws Exception {
        GameCanvas game = Host.startGame();
        assertFalse(GameCanvas.isLoading());
        Thread.sleep(300);
        assertEquals(Host.colour(0), centre(game));

        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        Thread.sleep(300);
        assertEquals(Host.colour(1), centre(game));

        Host.exit(game);
    }
}
