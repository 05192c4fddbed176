// Stand-in for Forge 47's PacketDistributor, not the real thing: a target is a test on the receiving player.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PacketDistributor<T> {
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((p, player) ->
            player.level().dimension() == p.dim && player.position().distanceTo(new Vec3(p.x, p.y, p.z)) <= p.r2);

    private final BiPredicate<T, Entity> reaches;

    private PacketDistributor(BiPredicate<T, Entity> reaches) {
        this.reaches = reaches;
    }

    /**
     * Returns a test on one player here, where Forge returns a PacketTarget that the channel uses
     * to pick the receiving players.
     */
    public Predicate<Entity> with(Supplier<T> input) {
        T target = input.get();
        return player -> reaches.test(target, player);
    }

    public static class TargetPoint {
        public final double x, y, z, r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            return () -> new TargetPoint(x, y, z, r2, dim);
        }
    }
}
