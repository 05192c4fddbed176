/*
 * Turns TaCZ kinetic bullets into instant raycasts: at the head of the bullet's tick it traces
 * blocks and then entities along the motion once, and cancels the normal tick. Entity hits in a
 * swept box are sorted by distance and passed to the bullet's own onHitEntity until pierce runs
 * out or the block is reached; then onHitBlock handles the block. On the client the same trace
 * only draws a tracer. A processed flag makes the following tick discard the bullet, and explosive
 * bullets can be left to normal projectile motion.
 */
package com.pelvibex.tacz.mixin;

import com.pelvibex.tacz.EntityHitEntry;
import com.pelvibex.tacz.client.TracerRenderer;
import com.pelvibex.tacz.config.PelviBexConfig;
import com.tacz.guns.entity.EntityKineticBullet;
import com.tacz.guns.util.HitboxHelper;
import com.tacz.guns.util.TacHitResult;
import com.tacz.guns.util.block.BlockRayTrace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityKineticBullet.class, remap = false)
public abstract class EntityKineticBulletMixin extends Projectile {

    @Shadow private int life;
    @Shadow private float speed;
    @Shadow private boolean explosion;
    @Shadow private int pierce;
    @Shadow private float gravity;

    @Shadow protected abstract void onHitEntity(TacHitResult hit, Vec3 start, Vec3 end);
    @Shadow protected abstract void onHitBlock(BlockHitResult hit, Vec3 start, Vec3 end);

    // set once the bullet has done its single raycast; it is removed on the next tick
    @Unique private boolean pelvibex$processed = false;

    protected EntityKineticBulletMixin(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Inject(method = "onBulletTick", at = @At("HEAD"), cancellable = true)
    private void pelvibex$onBulletTick(CallbackInfo ci) {
        // On the client the raycast tick cancels without discarding, so the bullet is removed here
        // one tick later.
        if (pelvibex$processed) {
            this.discard();
            ci.cancel();
            return;
        }
        if (!PelviBexConfig.ENABLED.get()) return;
        if (explosion && PelviBexConfig.SKIP_EXPLOSIVE.get()) return;
        // Set before the damage change, so later ticks return above and the multiplier is applied
        // only once.
        pelvibex$processed = true;
        ((EntityKineticBullet)(Object)this).shotDamageMultiplier *= (float)(double) PelviBexConfig.DAMAGE_MULTIPLIER.get();

        Vec3 pos = this.position();
        Vec3 motion = this.getDeltaMovement();
        // A bullet with almost no motion has no direction to trace, so it is dropped without
        // hitting anything.
        if (motion.lengthSqr() < 1.0e-7) {
            this.discard();
            ci.cancel();
            return;
        }

        Vec3 dir = motion.normalize();
        int cfgDist = PelviBexConfig.MAX_RAYCAST_DISTANCE.get();
        double maxDist;
        if (cfgDist > 0) {
            maxDist = cfgDist;
        } else {
            // Motion length is blocks per tick, so life 200 at 4 per tick gives 800, cut to 512.
            maxDist = life * motion.length();
            maxDist = Math.min(maxDist, 512);
        }
        Vec3 farPos = pos.add(dir.scale(maxDist));

        // Fluids are ignored, so water does not stop the ray.
        ClipContext ctx = new ClipContext(pos, farPos, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this);
        BlockHitResult blockHit = BlockRayTrace.rayTraceBlocks(this.level(), ctx);

        double blockDist = maxDist;
        // On a block hit the entity search below is cut at that block.
        if (blockHit.getType() != HitResult.Type.MISS) {
            blockDist = pos.distanceTo(blockHit.getLocation());
            farPos = blockHit.getLocation();
        }

        Vec3 endPos = pos.add(dir.scale(blockDist));
        // Grows the box by the direction times the block distance, plus one block around, so
        // entities grazing the line are collected; the clip test below decides real hits.
        AABB searchBox = this.getBoundingBox()
                .expandTowards(motion.scale(blockDist / motion.length()))
                .inflate(1.0);

        List<EntityHitEntry> hits = new ArrayList<>();
        Entity shooter = this.getOwner();

        // Passing the bullet as the excluded entity keeps it out of its own results.
        var entities = this.level().getEntities(this, searchBox,
                e -> !e.isSpectator() && e.isAlive() && e.isPickable());

        for (Entity entity : entities) {
            if (entity.equals(shooter)) continue;
            if (entity instanceof Projectile) continue;

            AABB entityBox = HitboxHelper.getFixedBoundingBox(entity, shooter);
            // clip gives where the segment enters the box, or empty if the segment misses it.
            Optional<Vec3> hitPos = entityBox.clip(pos, endPos);
            if (hitPos.isPresent()) {
                double dist = pos.distanceTo(hitPos.get());
                boolean isHead = pelvibex$isHeadshot(entity, hitPos.get());
                EntityKineticBullet.EntityResult res =
                        new EntityKineticBullet.EntityResult(entity, hitPos.get(), isHead);
                TacHitResult tacHit = new TacHitResult(res);
                hits.add(new EntityHitEntry(tacHit, dist));
            }
        }

        // Nearest first, so pierce is used up in the order the bullet would meet entities.
        hits.sort(Comparator.comparingDouble(a -> a.distance()));

        int remainingPierce = pierce;

        // on the client only the tracer is drawn; hits are resolved on the server
        if (TracerRenderer.render(this, pos, dir, blockHit, hits, remainingPierce, explosion)) {
            ci.cancel();
            return;
        }

        for (EntityHitEntry hitEntry : hits) {
            // Entities past the block are not hit, and since the list is sorted, all later ones
            // are past it too.
            if (blockHit.getType() != HitResult.Type.MISS) {
                double blockDist2 = pos.distanceTo(blockHit.getLocation());
                if (hitEntry.distance() > blockDist2) break;
            }

            onHitEntity(hitEntry.hitResult(), pos, hitEntry.hitResult().getLocation());

            // Pierce 3 hits three entities, counting 3, 2, then stopping at 1; an explosive bullet
            // stops at its first hit, and a stopped bullet never hits the block.
            if (remainingPierce <= 1 || explosion) {
                this.discard();
                ci.cancel();
                return;
            }
            remainingPierce--;
        }

        // Reached only when pierce was not used up, so the block is hit after every entity in
        // front of it.
        if (blockHit.getType() != HitResult.Type.MISS) {
            onHitBlock(blockHit, pos, blockHit.getLocation());
        }

        this.discard();
        ci.cancel();
    }

    @Unique
    private boolean pelvibex$isHeadshot(Entity entity, Vec3 hitPos) {
        if (!(entity instanceof LivingEntity)) return false;
        double relY = hitPos.y - entity.getY();
        double eyeH = entity.getEyeHeight();
        // A hit within 0.25 blocks of eye height above the feet counts as a headshot; eye height
        // 1.62 gives 1.37 to 1.87.
        return relY >= eyeH - 0.25 && relY <= eyeH + 0.25;
    }
}
