// Stand-in for TACZ's TacHitResult, not the real thing: an entity hit.
package com.tacz.guns.util;

import com.tacz.guns.entity.EntityKineticBullet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

/**
 * Extends HitResult directly, whereas TACZ's TacHitResult extends EntityHitResult.
 */
public class TacHitResult extends HitResult {
    private final Entity entity;
    private final boolean headshot;

    public TacHitResult(EntityKineticBullet.EntityResult result) {
        super(result.getHitPos());
        this.entity = result.getEntity();
        this.headshot = result.isHeadshot();
    }

    public Entity getEntity() { return entity; }
    public boolean isHeadshot() { return headshot; }

    @Override
    public Type getType() { return Type.ENTITY; }
}
