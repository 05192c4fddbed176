// Stand-in for Minecraft 1.20.1's BufferBuilder, not the real thing: keeps each vertex's position until end().
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class BufferBuilder implements VertexConsumer {
    private List<Vector3f> vertices = new ArrayList<>();

    public BufferBuilder(int capacity) { }

    @Override
    public void vertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(pose.transformPosition(x, y, z, new Vector3f()));
    }

    public List<Vector3f> end() {
        List<Vector3f> done = vertices;
        vertices = new ArrayList<>();
        return done;
    }
}
