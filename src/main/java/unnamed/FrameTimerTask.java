package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class FrameTimerTask extends TimerTask {
    private long lastTime;
    private final GameCanvas owner;

    FrameTimerTask(GameCanvas owner) {
        this.owner = owner;
        this.lastTime = System.currentTimeMillis();
    }

    public final void run() {
        if (!GameCanvas.isRunning(owner)) {
            owner.midlet.destroyApp(true);
        } else {
            // lastTime is not advanced while paused or loading, so the first frame afterwards
            // passes the whole gap. A 2000 ms pause yields advance(2000 or more).
            if (GameCanvas.isPaused(owner) || GameCanvas.isLoading()) {
                return;
            }

            GameCanvas.tick();
            long now = System.currentTimeMillis();
            owner.advance((int) (now - this.lastTime));
            this.lastTime = now;
            ((Canvas) owner).repaint();
            return;
        }
    }
}
