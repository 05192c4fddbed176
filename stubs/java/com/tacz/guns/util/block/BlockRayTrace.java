// Stand-in for TACZ's BlockRayTrace, not the real thing: the first solid block on the segment, else a miss at its end.
package com.tacz.guns.util.block;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class BlockRayTrace {
    public static BlockHitResult rayTraceBlocks(Level level, ClipContext context) {
        Vec3 from = context.getFrom();
        BlockHitResult best = BlockHitResult.miss(context.getTo());
        double bestDist = Double.MAX_VALUE;
        for (BlockPos pos : level.solidBlocks) {
            Optional<Vec3> hit = new AABB(pos).clip(from, context.getTo());
            if (hit.isPresent() && from.distanceTo(hit.get()) < bestDist) {
                bestDist = from.distanceTo(hit.get());
                best = new BlockHitResult(hit.get(), pos);
            }
        }
        return best;
    }
}
