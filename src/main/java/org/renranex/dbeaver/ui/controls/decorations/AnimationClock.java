/*
 * Converts successive nanosecond timestamps into elapsed seconds between frames; the first call
 * after construction or pause() returns zero.
 */
package org.renranex.dbeaver.ui.controls.decorations;

final class AnimationClock {

    private long frameTime;
    private boolean paused = true;

    void pause() {
        paused = true;
    }

    double advance(long currentTime) {
        double elapsed = paused ? 0.0 : (currentTime - frameTime) / 1_000_000_000.0;
        frameTime = currentTime;
        paused = false;
        return elapsed;
    }
}
