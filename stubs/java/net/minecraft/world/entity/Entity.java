// Stand-in for Minecraft 1.20.1's Entity, not the real thing: position, motion, box, eyes, a level look, and removal.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId = 1;
    private int id = nextId++;
    private final Level level;
    private final EntityType<?> type;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public void tick() {
    }

    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public Vec3 position() { return position; }
    public double getY() { return position.y; }
    public void setPos(Vec3 position) { this.position = position; }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    /**
     * Players get 1.53 here, whereas the game gives a standing player an eye height of 1.62.
     */
    public float getEyeHeight() { return type.height * 0.85f; }
    public Vec3 getEyePosition() { return position.add(new Vec3(0, getEyeHeight(), 0)); }
    public void setYRot(float yRot) { this.yRot = yRot; }

    /**
     * Uses yaw only, so the vector is always horizontal; the game also tilts it by the pitch,
     * which this stub lacks.
     */
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw), 0, Math.cos(yaw));
    }

    public AABB getBoundingBox() {
        double w = type.width / 2;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + type.height, position.z + w);
    }

    public boolean isPickable() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    public Entity getVehicle() { return null; }
    public boolean isPassengerOfSameVehicle(Entity other) { return false; }
}
