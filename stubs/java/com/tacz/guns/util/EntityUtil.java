// Stand-in for TACZ's EntityUtil, not the real thing: clips the entity's hitbox with the bullet's segment.
package com.tacz.guns.util;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

public class EntityUtil {
    public static EntityKineticBullet.EntityResult getHitResult(Projectile bullet, Entity entity, Vec3 start, Vec3 end) {
        return HitboxHelper.getFixedBoundingBox(entity, bullet.getOwner()).clip(start, end)
                .map(hit -> new EntityKineticBullet.EntityResult(entity, hit, Math.abs(hit.y - entity.getEyePosition().y) <= 0.25))
                .orElse(null);
    }
}
