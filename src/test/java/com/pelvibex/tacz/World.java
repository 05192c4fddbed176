/*
 * Test fixture: each World starts the server from a given directory, then fills one Level, server-
 * or client-side, so tests can fire bullets and check whether they entered it.
 */
package com.pelvibex.tacz;

import com.tacz.guns.entity.EntityKineticBullet;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

/** A started server with the mod constructed once, as Forge does: a shooter facing +z, targets at z 10 and 20, a wall at z 30. */
final class World {
    static {
        // A static initialiser runs once per class loader, so every World, server or client,
        // shares one mod instance.
        new TaczPelviBex();
    }

    final Level level;
    final LivingEntity shooter, near, far;

    World(Path serverDir, boolean clientSide) throws IOException {
        ServerLifecycleHooks.handleServerAboutToStart(serverDir);
        level = new Level(Level.OVERWORLD, clientSide);
        shooter = spawn(EntityType.PLAYER, new Vec3(0, 0, 0));
        near = target(10);
        far = target(20);
        // The wall is x -1 to 1, y 0 to 3, and one block deep at z 30, so only shots aimed close
        // to +z meet it.
        for (int y = 0; y < 4; y++) for (int x = -1; x <= 1; x++) level.solidBlocks.add(new BlockPos(x, y, 30));
    }

    LivingEntity target(double z) { return spawn(EntityType.ZOMBIE, new Vec3(0, 0.5, z)); }

    LivingEntity spawn(EntityType<LivingEntity> type, Vec3 pos) {
        LivingEntity e = new LivingEntity(type, level);
        e.setPos(pos);
        level.addFreshEntity(e);
        return e;
    }

    /** Fires as TACZ does: damage 10, speed 5, life 100. */
    EntityKineticBullet fire(int pierce, boolean explosive) {
        EntityKineticBullet bullet = new EntityKineticBullet(level, shooter, 10, 5, 100, pierce, explosive);
        level.addFreshEntity(bullet);
        return bullet;
    }

    /**
     * True only if the level returns this very object for the entity's id.
     */
    boolean inLevel(Entity e) { return level.getEntity(e.getId()) == e; }
}
