// Stand-in for Minecraft 1.20.1's EntityType, not the real thing: it only carries an entity's size.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public static final EntityType<LivingEntity> PLAYER = new EntityType<>(0.6f, 1.8f);
    public static final EntityType<LivingEntity> ZOMBIE = new EntityType<>(0.6f, 1.95f);
    final float width;
    final float height;

    public EntityType(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
