package com.pelvibex.tacz.client;

import com.pelvibex.tacz.EntityHitEntry;
import com.pelvibex.tacz.config.PelviBexConfig;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class TracerRenderer {
    public static boolean render(Entity bullet, Vec3 start, Vec3 dir, BlockHitResult blockHit,
                                  List<EntityHitEntry> entityHits, int piercesRemaining, boolean isExplosive) {
        if (bullet.level() == null || !bullet.level().isClientSide()) return false;
        if (!PelviBexConfig.ENABLE_TRACERS.get()) return true;
        if (!(Math.random() <= PelviBexConfig.TRACER_CHANCE.get())) return true;

        double maxDist = 512;
        if (blockHit != null) {
            maxDist = start.distanceTo(blockHit.getLocation());
        }

        // the tracer ends at the entity that stops the bullet, if it is before the block hit
        int remain = piercesRemaining;
        if (entityHits != null) {
            for (EntityHitEntry h : entityHits) {
                if (h.distance() > maxDist) break;
                if (remain > 1 && !isExplosive) {
                    remain--;
                    continue;
                }
                maxDist = h.distance();
                break;
            }
        }

        TracerRendererClient.doRender(start, dir, maxDist);
        return true;
    }

    // where the beam leaves the gun: the model's muzzle pivot (x right, y up, barrel along -z) placed on
    // the view basis from the eye, or a fixed hand offset when the held item has none
    public static Vec3 computeMuzzle(Vec3 eye, Vec3 dir, float[] pivot) {
        Vec3 forward = dir.normalize();
        Vec3 right = forward.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(forward);
        float[] p = pivot != null ? pivot : new float[]{0.3f, -0.2f, -0.5f};
        return eye.add(right.scale(p[0])).add(up.scale(p[1])).add(forward.scale(-p[2]));
    }
}
