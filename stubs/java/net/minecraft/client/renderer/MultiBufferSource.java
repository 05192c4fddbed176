// Stand-in for Minecraft 1.20.1's MultiBufferSource, not the real thing: no renderer. As in the game, an immediate
// source has one builder for all types, so asking for another type ends the batch in it; an ended batch's
// vertices are kept in DRAWN by render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(BufferBuilder builder) { return new BufferSource(builder); }

    class BufferSource implements MultiBufferSource {
        public static final Map<RenderType, List<Vector3f>> DRAWN = new HashMap<>();
        private final BufferBuilder builder;
        private RenderType started;

        BufferSource(BufferBuilder builder) { this.builder = builder; }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (!type.equals(started)) {
                if (started != null) endBatch(started);
                started = type;
            }
            return builder;
        }

        public void endBatch(RenderType type) {
            if (!type.equals(started)) return;
            DRAWN.put(type, builder.end());
            started = null;
        }
    }
}
