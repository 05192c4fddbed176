// Stand-in for Minecraft 1.20.1's ResourceKey, not the real thing: compared by identity, as the real keys are interned.
package net.minecraft.resources;

public final class ResourceKey<T> {
}
