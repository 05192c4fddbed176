// Stand-in for TACZ's HitboxHelper, not the real thing: no lag compensation, the entity's own box.
package com.tacz.guns.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class HitboxHelper {
    public static AABB getFixedBoundingBox(Entity entity, Entity owner) {
        return entity.getBoundingBox();
    }
}
