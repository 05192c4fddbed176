// Stand-in for Minecraft 1.20.1's BuiltInRegistries, not the real thing: the one particle type the mod looks up.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;

public class BuiltInRegistries {
    public static final Map<ResourceLocation, ParticleOptions> PARTICLE_TYPE =
            Map.of(new ResourceLocation("minecraft", "end_rod"), new ParticleOptions() { });
}
