// Stand-in for Minecraft 1.20.1's VertexConsumer, not the real thing: only the position is kept.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    void vertex(Matrix4f pose, float x, float y, float z);

    default void color(int r, int g, int b, int a) { }
    default void uv(float u, float v) { }
    default void uv2(int packedLight) { }
    default void normal(Matrix3f normal, float x, float y, float z) { }
    default void endVertex() { }
}
