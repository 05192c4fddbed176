// Stand-in for TACZ's EntityKineticBullet, not the real thing: fired from the shooter's eyes along its look, it flies
// one step a tick and hits the nearest entity or the block on that step.
package com.tacz.guns.entity;

import com.tacz.guns.util.EntityUtil;
import com.tacz.guns.util.TacHitResult;
import com.tacz.guns.util.block.BlockRayTrace;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE = new EntityType<>(0.0625f, 0.0625f);
    private static final float HEADSHOT_MULTIPLIER = 2;
    private final float damage;
    private int life;
    private float speed;
    private boolean explosion;
    private int pierce;
    private float gravity = 0;
    public float shotDamageMultiplier = 1;
    /** Where the bullet struck a block, if it did. */
    public Vec3 blockImpact;

    public EntityKineticBullet(Level level, LivingEntity shooter, float damage, float speed, int life, int pierce, boolean explosion) {
        super(TYPE, level);
        setOwner(shooter);
        setPos(shooter.getEyePosition());
        setDeltaMovement(shooter.getLookAngle().scale(speed));
        this.damage = damage;
        this.speed = speed;
        this.life = life;
        this.pierce = pierce;
        this.explosion = explosion;
    }

    public void setShotDamageMultiplier(float multiplier) { this.shotDamageMultiplier = multiplier; }

    @Override
    public void tick() {
        onBulletTick();
    }

    public void onBulletTick() {
        Vec3 start = position(), end = start.add(getDeltaMovement());
        BlockHitResult block = BlockRayTrace.rayTraceBlocks(level(),
                new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (block.getType() != HitResult.Type.MISS) end = block.getLocation();
        EntityResult nearest = null;
        // Only the nearest entity on the step is hit, and this stub's own code never reads pierce,
        // unlike TACZ, whose bullet goes on hitting entities along its path until its pierce runs
        // out.
        for (Entity e : level().getEntities(this, getBoundingBox().expandTowards(end.subtract(start)).inflate(1), Entity::isAlive)) {
            EntityResult r = e == getOwner() || !e.isPickable() ? null : EntityUtil.getHitResult(this, e, start, end);
            if (r != null && (nearest == null || start.distanceTo(r.getHitPos()) < start.distanceTo(nearest.getHitPos()))) nearest = r;
        }
        if (nearest != null) {
            onHitEntity(new TacHitResult(nearest), start, end);
            discard();
        } else if (block.getType() != HitResult.Type.MISS) {
            onHitBlock(block, start, end);
            discard();
        }
        setPos(end);
        setDeltaMovement(getDeltaMovement().subtract(new Vec3(0, gravity, 0)));
        if (--life <= 0) discard();
    }

    protected void onHitEntity(TacHitResult result, Vec3 startVec, Vec3 endVec) {
        if (result.getEntity() instanceof LivingEntity living) {
            float amount = damage * shotDamageMultiplier * (result.isHeadshot() ? HEADSHOT_MULTIPLIER : 1);
            // Sets health directly, with no damage source, armour or hurt event, unlike TACZ,
            // which damages through Minecraft's hurt call.
            living.setHealth(living.getHealth() - amount);
        }
    }

    protected void onHitBlock(BlockHitResult result, Vec3 startVec, Vec3 endVec) {
        if (result.getType() != HitResult.Type.MISS) blockImpact = result.getLocation();
    }

    public static class EntityResult {
        private final Entity entity;
        private final Vec3 hitPos;
        private final boolean headshot;

        public EntityResult(Entity entity, Vec3 hitPos, boolean headshot) {
            this.entity = entity;
            this.hitPos = hitPos;
            this.headshot = headshot;
        }

        public Entity getEntity() { return entity; }
        public Vec3 getHitPos() { return hitPos; }
        public boolean isHeadshot() { return headshot; }
    }
}
