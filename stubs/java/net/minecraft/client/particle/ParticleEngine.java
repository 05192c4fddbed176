// Stand-in for Minecraft 1.20.1's ParticleEngine, not the real thing: it records the particles created.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.phys.Vec3;

public class ParticleEngine {
    public final List<Particle> particles = new ArrayList<>();

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        Particle p = new Particle(new Vec3(x, y, z));
        particles.add(p);
        return p;
    }
}
