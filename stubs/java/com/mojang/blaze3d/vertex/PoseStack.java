// Stand-in for Minecraft 1.20.1's PoseStack, not the real thing: one pose on JOML matrices.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Pose pose = new Pose();

    public void translate(double x, double y, double z) { pose.pose.translate((float) x, (float) y, (float) z); }

    public void mulPose(Quaternionf rotation) {
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    /**
     * Scales only the position matrix, unlike Minecraft's PoseStack, which also rescales the
     * normal matrix.
     */
    public void scale(float x, float y, float z) { pose.pose.scale(x, y, z); }

    public Pose last() { return pose; }

    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();

        public Matrix4f pose() { return pose; }
        public Matrix3f normal() { return normal; }
    }
}
