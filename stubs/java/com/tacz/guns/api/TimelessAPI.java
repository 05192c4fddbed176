// Stand-in for TACZ's TimelessAPI, not the real thing: answers from the gun displays that the host has loaded.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.GunDisplayInstance;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class TimelessAPI {
    private static final Map<ResourceLocation, GunDisplayInstance> GUN_DISPLAYS = new HashMap<>();

    public static void loadGunDisplay(ResourceLocation gunId, GunDisplayInstance display) {
        GUN_DISPLAYS.put(gunId, display);
    }

    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) {
        return Optional.ofNullable(GUN_DISPLAYS.get(stack.gunId));
    }
}
