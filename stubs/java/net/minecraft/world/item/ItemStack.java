// Stand-in for Minecraft 1.20.1's ItemStack, not the real thing: a held gun, known by the gun id its tag would carry.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class ItemStack {
    public final ResourceLocation gunId;

    public ItemStack(ResourceLocation gunId) {
        this.gunId = gunId;
    }
}
