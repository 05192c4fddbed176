// Stand-in for Minecraft 1.20.1's LivingEntity, not the real thing: health and a main-hand item.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20;
    private ItemStack mainHand;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public float getHealth() { return health; }
    /**
     * Clamps only at zero; the game also caps health at the maximum.
     */
    public void setHealth(float health) { this.health = Math.max(0, health); }
    public ItemStack getMainHandItem() { return mainHand; }
    public void setItemInHand(ItemStack stack) { this.mainHand = stack; }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }

    @Override
    public boolean isPickable() { return !isRemoved(); }
}
