package unnamed;

import java.util.TimerTask;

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
            // lastTime follows the clock while paused or loading, so the first frame afterwards
            // passes only its own time, not the whole gap.
            if (GameCanvas.isPaused(owner) || GameCanvas.isLoading()) {
                this.lastTime = System.currentTimeMillis();
                return;
            }

            GameCanvas.tick();
            long now = System.currentTimeMillis();
            owner.advance((int) (now - this.lastTime));
            this.lastTime = now;
            owner.repaint();
        }
    }
}
