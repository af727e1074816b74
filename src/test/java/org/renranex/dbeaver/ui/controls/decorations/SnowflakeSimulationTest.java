/*
 * Checks SnowflakeSimulation and AnimationClock with a Random seeded to 1, so every run gets the
 * same particles.
 */
package org.renranex.dbeaver.ui.controls.decorations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

class SnowflakeSimulationTest {

    @Test
    void particleCountFollowsTheAreaUpToTheCap() {
        SnowflakeSimulation simulation = new SnowflakeSimulation(new Random(1), 3, new int[] {16, 8});
        simulation.resize(800, 600);
        // An 800 by 600 area gives 48 particles, and a 4000 by 3000 area stops at the cap of 300.
        assertEquals(48, simulation.particles().size());
        simulation.resize(4000, 3000);
        assertEquals(300, simulation.particles().size());
    }

    @Test
    void particlePastTheBottomComesBackAboveTheTop() {
        SnowflakeSimulation simulation = new SnowflakeSimulation(new Random(1), 1, new int[] {10});
        simulation.resize(100, 100);
        SnowflakeSimulation.Particle particle = simulation.particles().get(0);
        double lowest = particle.y();
        // Each step moves at least 40 * 0.1 pixels, so 25 steps carry it past a 100 pixel height.
        for (int step = 0; step < 25 && particle.y() >= lowest; step++) {
            lowest = particle.y();
            simulation.update(1.0);
        }
        // A wrapped particle starts exactly its own size above the top edge.
        assertEquals(-particle.size, particle.y());
    }

    @Test
    void firstAdvanceAfterPauseReturnsZero() {
        AnimationClock clock = new AnimationClock();
        assertEquals(0.0, clock.advance(1_000_000_000L));
        // Times are in nanoseconds, so a step of 500,000,000 returns 0.5 seconds.
        assertEquals(0.5, clock.advance(1_500_000_000L));
        clock.pause();
        // The first advance after pause returns 0, however long the gap.
        assertEquals(0.0, clock.advance(9_000_000_000L));
    }
}
