/*
 * Simulates falling particles that sway sideways on a sine wave inside a width-by-height area.
 * resize sets the area, trims or grows the particle list to a count proportional to the area, and
 * re-places particles left outside it. update then moves every particle by a capped time step and
 * sends any that passed the bottom edge back above the top. Callers read positions through the
 * read-only particles() view. Before the first positive resize the list is empty, so update has
 * nothing to move.
 */
package org.renranex.dbeaver.ui.controls.decorations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class SnowflakeSimulation {

    private static final double DENSITY = 0.0001;
    private static final int MAX_PARTICLES = 300;
    private static final double MAX_TIME_STEP = 0.1;
    private static final double MIN_SPEED = 40.0;
    private static final double MAX_SPEED = 100.0;
    private static final double SPEED_VARIATION = 15.0;
    private static final double MIN_FREQUENCY = 0.1;
    private static final double MAX_FREQUENCY = 1.0;
    private static final double MIN_AMPLITUDE = 25.0;
    private static final double MAX_AMPLITUDE = 50.0;

    private final Random random;
    private final int typeCount;
    private final int[] sizes;
    private final List<Particle> particles = new ArrayList<>();
    private final List<Particle> particleView = Collections.unmodifiableList(particles);

    private int width;
    private int height;

    SnowflakeSimulation(Random random, int typeCount, int[] sizes) {
        this.random = random;
        this.typeCount = typeCount;
        this.sizes = sizes.clone();
    }

    List<Particle> particles() {
        return particleView;
    }

    void resize(int width, int height) {
        if (this.width == width && this.height == height) {
            return;
        }
        this.width = width;
        this.height = height;
        if (width <= 0 || height <= 0) {
            particles.clear();
            return;
        }

        // Count is area times DENSITY, kept between 1 and MAX_PARTICLES; 800x600 gives 48, while
        // 2000x2000 gives 400 and is capped to 300.
        int targetCount = (int) Math.min(MAX_PARTICLES, Math.max(1, width * (double) height * DENSITY));
        if (particles.size() > targetCount) {
            // Dropping the tail keeps the earlier particles where they are.
            particles.subList(targetCount, particles.size()).clear();
        }

        for (Particle particle : particles) {
            // Particles below the new bottom restart at a random height inside the area; those
            // only outside sideways just get a new x.
            if (particle.y >= height) {
                spawn(particle, true);
            } else if (particle.x < 0 || particle.x > Math.max(0, width - particle.size)) {
                repositionHorizontally(particle);
            }
        }
        while (particles.size() < targetCount) {
            int type = random.nextInt(typeCount);
            int mip = random.nextInt(sizes.length);
            // Mip 0 gets depth 1.0 (fastest), the last mip gets depth 0.0 (slowest).
            double depth = sizes.length == 1 ? 1.0 : 1.0 - (double) mip / (sizes.length - 1);
            // Depth 1.0 gives speeds from 85 to 100 and depth 0.0 from 40 to 55; with three sizes,
            // mip 1 has depth 0.5, so minSpeed is 62.5 and speed falls below 77.5.
            double minSpeed = MIN_SPEED + depth * (MAX_SPEED - MIN_SPEED - SPEED_VARIATION);
            Particle particle = new Particle(
                    type,
                    mip,
                    sizes[mip],
                    random.nextDouble(minSpeed, minSpeed + SPEED_VARIATION),
                    random.nextDouble(MIN_FREQUENCY, MAX_FREQUENCY),
                    random.nextDouble(MIN_AMPLITUDE, MAX_AMPLITUDE));
            // New particles are placed inside the area so they show at once rather than all
            // entering from the top.
            spawn(particle, true);
            particles.add(particle);
        }
    }

    void update(double deltaTime) {
        // Zero, negative, NaN or infinite deltas leave every particle untouched.
        if (deltaTime <= 0 || !Double.isFinite(deltaTime)) {
            return;
        }
        // Capping at 0.1 s keeps a long frame gap from making particles jump far.
        double dt = Math.min(deltaTime, MAX_TIME_STEP);
        for (Particle particle : particles) {
            particle.phase += particle.frequency * dt;
            particle.x = particle.originX + particle.amplitude * Math.sin(particle.phase);
            particle.y += particle.speed * dt;
            if (particle.y >= height) {
                // Respawns just above the top edge so the particle slides back into view.
                spawn(particle, false);
            }
        }
    }

    private void spawn(Particle particle, boolean insideViewport) {
        particle.phase = random.nextDouble(Math.PI * 2);
        repositionHorizontally(particle);
        // Inside the area y is random from 0 to height minus size; otherwise the particle starts
        // one size above the top.
        particle.y = insideViewport ? random.nextDouble() * Math.max(0, height - particle.size) : -particle.size;
    }

    private void repositionHorizontally(Particle particle) {
        particle.x = random.nextDouble() * Math.max(0, width - particle.size);
        // originX is chosen so the sine offset at the current phase lands exactly on x, which
        // keeps the next update from snapping sideways.
        particle.originX = particle.x - particle.amplitude * Math.sin(particle.phase);
    }

    /**
     * type, mip and size are fixed at creation; the simulation alone changes position and phase.
     */
    static final class Particle {
        final int type;
        final int mip;
        final int size;

        private final double speed;
        private final double frequency;
        private final double amplitude;
        private double originX;
        private double phase;
        private double x;
        private double y;

        private Particle(int type, int mip, int size, double speed, double frequency, double amplitude) {
            this.type = type;
            this.mip = mip;
            this.size = size;
            this.speed = speed;
            this.frequency = frequency;
            this.amplitude = amplitude;
        }

        double x() {
            return x;
        }

        double y() {
            return y;
        }
    }
}
