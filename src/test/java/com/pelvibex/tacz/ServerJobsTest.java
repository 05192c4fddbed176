/*
 * Checks the server side on a fresh World per test: a shot the mod takes at spawn is resolved as
 * it is added and never enters the level, while one it lets through flies and is handled on level
 * ticks. Health starts at 20; the mod's hits take 10 x 0.5 = 5, and TACZ's own take the full 10.
 */
package com.pelvibex.tacz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvibex.tacz.config.PelviBexConfig;
import com.tacz.guns.entity.EntityKineticBullet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerJobsTest {
    @TempDir
    Path serverDir;
    World w;

    @BeforeEach
    void start() throws IOException {
        w = new World(serverDir, false);
    }

    @Test
    void spawnHitIsResolvedAtOnceUpToTheWall() {
        // At z 35 this target is beyond the wall at z 30, so the pierce-5 shot is expected to hit
        // near and far, then stop on the wall's face at z 30.
        LivingEntity behindWall = w.target(35);
        EntityKineticBullet bullet = w.fire(5, false);

        assertFalse(w.inLevel(bullet), "spawn cancelled");
        assertEquals(15, w.near.getHealth(), 1e-4, "damage 10 x damageMultiplier 0.5");
        assertEquals(15, w.far.getHealth(), 1e-4);
        assertEquals(20, behindWall.getHealth(), "shielded by the wall");
        assertEquals(30, bullet.blockImpact.z, 1e-6);
    }

    @Test
    void spawnHitStopsAtPierceAndExplosiveAtTheFirst() {
        // With pierce 1 only near loses 5, and no block impact is recorded because the entity
        // ended the shot.
        EntityKineticBullet single = w.fire(1, false);
        assertEquals(15, w.near.getHealth(), 1e-4);
        assertEquals(20, w.far.getHealth());
        assertNull(single.blockImpact, "the entity stopped the round");

        // Explosives are resolved at spawn once skipExplosive is off; pierce 3 is then expected to
        // stop at near, taking it from 15 to 10.
        PelviBexConfig.SKIP_EXPLOSIVE.set(false);
        w.fire(3, true);
        assertEquals(10, w.near.getHealth(), 1e-4);
        assertEquals(20, w.far.getHealth());
    }

    @Test
    void tickPathHitsPierceTargetsOnceThenTheBulletIsGone() {
        LivingEntity third = w.target(25);
        // The mod is off only for the spawn, so the bullet enters the level, and on again so its
        // tick is the mod's.
        PelviBexConfig.ENABLED.set(false);
        EntityKineticBullet bullet = w.fire(2, false);
        PelviBexConfig.ENABLED.set(true);
        assertTrue(w.inLevel(bullet));

        // One tick is expected to hit the targets at z 10 and z 20, although a single step is only
        // 5 blocks.
        w.level.tick();
        assertEquals(15, w.near.getHealth(), 1e-4);
        assertEquals(15, w.far.getHealth(), 1e-4);
        assertEquals(20, third.getHealth(), "pierce 2 stops at the second");
        assertFalse(w.inLevel(bullet));

        PelviBexConfig.ENABLED.set(false);
        PelviBexConfig.SKIP_EXPLOSIVE.set(false);
        EntityKineticBullet explosive = w.fire(3, true);
        PelviBexConfig.ENABLED.set(true);
        w.level.tick();
        assertEquals(10, w.near.getHealth(), 1e-4);
        assertEquals(15, w.far.getHealth(), 1e-4, "an explosive round stops at the first");
        assertFalse(w.inLevel(explosive));
    }

    @Test
    void settingsChangeWhatAShotDoes() throws IOException {
        // With the mod off the bullet steps 5 blocks a tick; the second step reaches near's face
        // at z 9.7 and deals the full 10.
        PelviBexConfig.ENABLED.set(false);
        EntityKineticBullet disabled = w.fire(1, false);
        assertTrue(w.inLevel(disabled), "flies as TACZ's own");
        w.level.tick();
        w.level.tick();
        assertEquals(10, w.near.getHealth(), 1e-4, "full damage on the second tick's step");

        PelviBexConfig.ENABLED.set(true);
        // skipExplosive is on here, so this explosive also flies, and its full 10 takes near from
        // 10 to 0.
        EntityKineticBullet explosive = w.fire(1, true);
        assertTrue(w.inLevel(explosive), "skipExplosive lets it fly");
        w.level.tick();
        w.level.tick();
        assertEquals(0, w.near.getHealth(), 1e-4);

        // The test expects a restart to read damageMultiplier 0.25 from this file, so the next hit
        // lands on far: 20 - 10 x 0.25 = 17.5.
        Files.createDirectories(serverDir.resolve("serverconfig"));
        Files.writeString(serverDir.resolve("serverconfig/tacz-pelvibex-server.toml"), "[general]\ndamageMultiplier = 0.25\n");
        ServerLifecycleHooks.handleServerAboutToStart(serverDir);
        w.fire(1, false);
        assertEquals(17.5, w.far.getHealth(), 1e-4);
    }
}
