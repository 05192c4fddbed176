// Stand-in for Minecraft 1.20.1's MultiBufferSource, not the real thing: no renderer; a batch records its vertices,
// moved to `drawn` (by render type) when it is ended.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vector3f>> pending = new HashMap<>();
        public final Map<RenderType, List<Vector3f>> drawn = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vector3f> batch = pending.computeIfAbsent(type, t -> new ArrayList<>());
            return (pose, x, y, z) -> batch.add(pose.transformPosition(x, y, z, new Vector3f()));
        }

        public void endBatch(RenderType type) {
            List<Vector3f> batch = pending.remove(type);
            drawn.put(type, batch != null ? batch : List.of());
        }
    }
}
