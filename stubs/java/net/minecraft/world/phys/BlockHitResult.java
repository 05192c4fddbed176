// Stand-in for Minecraft 1.20.1's BlockHitResult, not the real thing: a block hit, or a miss at the ray's end.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, BlockPos blockPos) {
        super(location);
        this.blockPos = blockPos;
    }

    public static BlockHitResult miss(Vec3 location) { return new BlockHitResult(location, null); }

    @Override
    public Type getType() { return blockPos == null ? Type.MISS : Type.BLOCK; }
}
