// Stand-in for Minecraft 1.20.1's RenderBuffers, not the real thing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = MultiBufferSource.immediate(new BufferBuilder(256));

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
