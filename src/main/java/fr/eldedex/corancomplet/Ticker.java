package fr.eldedex.corancomplet;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its target every half second between start() and stop(): the screens blink the
 * current-time label with it while playback is paused.
 */
public final class Ticker {

    static final long PERIOD_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable target;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Checking running lets a stop() called from inside target end the ticks, even though
            // this run reposts.
            if (running) {
                target.run();
                handler.postDelayed(this, PERIOD_MS);
            }
        }
    };

    public Ticker(Runnable target) {
        this.target = target;
    }

    /** Starts ticking; does nothing when already started. */
    public void start() {
        if (!running) {
            running = true;
            // The first tick comes one period after start, not immediately.
            handler.postDelayed(tick, PERIOD_MS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
