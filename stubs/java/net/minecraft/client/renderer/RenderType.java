// Stand-in for Minecraft 1.20.1's RenderType, not the real thing: named by what it draws.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name) {
    public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) {
        return new RenderType("beacon_beam " + texture + (translucent ? " translucent" : ""));
    }

    public static RenderType lines() { return new RenderType("lines"); }
}
