/*
 * Draws a tracer as a row of short-lived end rod particles from a start point along a direction,
 * half a block apart, plus one more at the exact end.
 */
package com.pelvibex.tacz.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public class TracerRendererClient {
    public static void doRender(Vec3 from, Vec3 dir, double distance) {
        // The end rod type has no options of its own, so its registry entry can be used directly
        // as the particle options.
        ParticleOptions particle = (ParticleOptions) BuiltInRegistries.PARTICLE_TYPE.get(new ResourceLocation("minecraft", "end_rod"));
        if (particle == null) return;

        Minecraft mc = Minecraft.getInstance();
        ParticleEngine pe = mc.particleEngine;

        // The steps start one block out, and the direction is taken as unit length, so distance is
        // in blocks; distance 3 gives particles at 1, 1.5, 2, 2.5 and 3.
        for (double d = 1.0; d <= distance; d += 0.5) {
            double x = from.x + dir.x * d;
            double y = from.y + dir.y * d;
            double z = from.z + dir.z * d;
            Particle p = pe.createParticle(particle, x, y, z, 0, 0, 0);
            if (p != null) {
                p.setLifetime(3);
            }
        }
        // Marks the endpoint even when the steps miss it: with 2.7 the loop stops at 2.5, and this
        // adds 2.7.
        Particle p = pe.createParticle(particle, from.x + dir.x * distance, from.y + dir.y * distance, from.z + dir.z * distance, 0, 0, 0);
        if (p != null) {
            p.setLifetime(2);
        }
    }
}
