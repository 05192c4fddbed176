// Stand-in for Minecraft 1.20.1's Particle, not the real thing: where it was made and how long it lives.
package net.minecraft.client.particle;

import net.minecraft.world.phys.Vec3;

public class Particle {
    public final Vec3 position;
    public int lifetime = 20;

    public Particle(Vec3 position) {
        this.position = position;
    }

    public void setLifetime(int lifetime) { this.lifetime = lifetime; }
}
