/*
 * Turns a received beam into a rendered light beam. It prefers the shooter's live eye position and
 * look direction from the client world and falls back to the packet values. It then has
 * TracerRenderer place the muzzle, using a pivot taken from the held gun's model. After checking
 * the distance, it hands muzzle, direction, end and length to LightBeamRenderer. Any failure
 * discards only this beam.
 */
package com.pelvibex.tacz.net;

import com.pelvibex.tacz.client.LightBeamRenderer;
import com.pelvibex.tacz.client.TracerRenderer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.GunDisplayInstance;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ClientBeam {

    // 未命中时光束的视觉长度上限
    private static final double MISS_VISUAL_CAP = 96.0;
    /**
     * Printed once, for the first beam shown, to record whether a model pivot was found.
     */
    private static volatile boolean pivotLogged = false;

    public static void show(BeamPacket pkt) {
        try {
            if (pkt == null) return;
            // For a double, x != x is true only when x is NaN.
            double hx = pkt.hx, hy = pkt.hy, hz = pkt.hz;
            // NaN 直接丢
            if (hx != hx || hy != hy || hz != hz) return;

            Vec3 eye = null;
            Vec3 dir = null;
            float[] pivot = null;
            try {
                Minecraft mc = Minecraft.getInstance();
                Level level = mc != null ? mc.level : null;
                Entity ent = null;
                // If the shooter is not loaded here or is not a LivingEntity, eye, dir and pivot
                // stay null and the packet values are used instead.
                if (level != null && pkt.shooterId >= 0) {
                    try {
                        ent = level.getEntity(pkt.shooterId);
                    } catch (Throwable ignored) {
                        ent = null;
                    }
                }
                LivingEntity shooter = ent instanceof LivingEntity ? (LivingEntity) ent : null;
                if (shooter != null) {
                    try {
                        eye = shooter.getEyePosition();
                    } catch (Throwable ignored) {
                        eye = null;
                    }
                    try {
                        Vec3 d = shooter.getLookAngle();
                        if (d != null) dir = d;
                    } catch (Throwable ignored) {
                        dir = null;
                    }
                    try {
                        pivot = muzzlePivotFor(shooter);
                    } catch (Throwable ignored) {
                        pivot = null;
                    }
                }
            } catch (Throwable ignored) {
                // fall through to packet values
            }

            if (eye == null) {
                // 用包里 eye 兜底（必须非 NaN）
                if (pkt.ex != pkt.ex || pkt.ey != pkt.ey || pkt.ez != pkt.ez) return;
                eye = new Vec3(pkt.ex, pkt.ey, pkt.ez);
            }

            if (dir == null) {
                // 用包里 dir 兜底（必须非 NaN）
                if (pkt.dx != pkt.dx || pkt.dy != pkt.dy || pkt.dz != pkt.dz) return;
                dir = new Vec3(pkt.dx, pkt.dy, pkt.dz);
            }

            // dir 安全归一化
            try {
                double ln = dir.length();
                // Writing !(ln > 1e-6) rejects zero, tiny and NaN lengths at once, because any
                // comparison with NaN is false.
                if (!(ln > 1e-6)) return;
                Vec3 n = dir.normalize();
                if (n != null) dir = n;
            } catch (Throwable e) {
                return;
            }

            if (!pivotLogged) {
                pivotLogged = true;
                if (pivot != null) {
                    System.out.println("[PelviBex] muzzle pivot gun=[" + pivot[0] + ", " + pivot[1] + ", " + pivot[2] + "]");
                } else {
                    System.out.println("[PelviBex] muzzle pivot fallback (default)");
                }
            }

            Vec3 muzzle;
            try {
                // pivot may be null here, and it is passed through unchanged.
                muzzle = TracerRenderer.computeMuzzle(eye, dir, pivot);
            } catch (Throwable e) {
                return;
            }

            if (muzzle == null) return;

            Vec3 target = new Vec3(hx, hy, hz);
            double dist;
            try {
                // The distance is measured from the muzzle, not the eye, so the 0.3 and 2048
                // limits below apply to the visible beam.
                dist = muzzle.distanceTo(target);
            } catch (Throwable e) {
                return;
            }

            // 贴脸、过远或 NaN 都拒绝
            if (!(dist > 0.3 && dist < 2048)) return;

            // 未命中时按上限截短光束
            Vec3 visualEnd = target;
            double visualDist = dist;
            // Example: a miss at distance 300 gives visualEnd = muzzle + dir*96 and visualDist 96,
            // while a hit at 300 keeps the full 300.
            if (!pkt.hitSomething && dist > MISS_VISUAL_CAP) {
                try {
                    visualEnd = muzzle.add(dir.scale(MISS_VISUAL_CAP));
                    if (visualEnd == null) return;
                    visualDist = MISS_VISUAL_CAP;
                } catch (Throwable e) {
                    return;
                }
            }

            // 最终使用的 beam 方向 = muzzle -> visualEnd
            Vec3 finalDir = dir;
            // The muzzle is offset from the eye, so the eye's look direction does not point from
            // the muzzle to the target; the direction is recomputed. For a capped miss, visualEnd
            // lies along dir, so finalDir equals dir.
            try {
                Vec3 n2 = new Vec3(visualEnd.x - muzzle.x,
                        visualEnd.y - muzzle.y,
                        visualEnd.z - muzzle.z).normalize();
                if (n2 != null && n2.length() > 1e-6) finalDir = n2;
            } catch (Throwable ignored) {
                finalDir = dir;
            }

            // The renderer receives the end point and the length together. Both must describe the
            // same segment, which holds for the capped and the uncapped case.
            LightBeamRenderer.addBeam(muzzle, finalDir, visualEnd, visualDist);
        } catch (Throwable ignored) {
            // 任何异常都只丢弃本条光束
        }
    }

    // wrapped so a nasty BedrockPart access doesn't take the connection down
    static float[] muzzlePivotFor(LivingEntity shooter) {
        // Every failure or null in the chain returns null for the whole pivot, never a partial
        // result.
        try {
            if (shooter == null) return null;
            ItemStack stack = null;
            try {
                stack = shooter.getMainHandItem();
            } catch (Throwable ignored) {
                return null;
            }
            if (stack == null) return null;
            Optional<GunDisplayInstance> opt = null;
            try {
                opt = TimelessAPI.getGunDisplay(stack);
            } catch (Throwable ignored) {
                return null;
            }
            // The optional is empty when the held stack has no gun display.
            if (opt == null || !opt.isPresent()) return null;
            GunDisplayInstance display = opt.get();
            if (display == null) return null;
            BedrockGunModel model = null;
            try {
                model = display.getGunModel();
            } catch (Throwable ignored) {
                return null;
            }
            if (model == null) return null;
            List<BedrockPart> path = null;
            try {
                path = model.getMuzzleFlashPosPath();
            } catch (Throwable ignored) {
                return null;
            }
            // An empty path means there is no muzzle-flash location to compose.
            if (path == null || path.isEmpty()) return null;

            // Each part's translate, rotate and scale is applied in path order onto a single
            // stack. Transforming the origin by the final matrix then gives the muzzle-flash point
            // in the gun model's space.
            PoseStack poseStack = new PoseStack();
            for (BedrockPart part : path) {
                if (part == null) return null;
                try {
                    part.translateAndRotateAndScale(poseStack);
                } catch (Throwable ignored) {
                    return null;
                }
            }
            PoseStack.Pose pose = null;
            try {
                pose = poseStack.last();
            } catch (Throwable ignored) {
                return null;
            }
            if (pose == null) return null;
            Matrix4f m = null;
            try {
                m = pose.pose();
            } catch (Throwable ignored) {
                return null;
            }
            if (m == null) return null;
            Vector3f o = null;
            try {
                o = m.transformPosition(new Vector3f(0f, 0f, 0f));
            } catch (Throwable ignored) {
                return null;
            }
            if (o == null) return null;
            float x = o.x, y = o.y, z = o.z;
            // NaN 与超出范围的值都拒绝
            if (x != x || y != y || z != z) return null;
            // The accepted box is x in [-2, 2], y in [-1, 3] and z in [-5, 2]. Example: (0.1, 0.5,
            // -3.2) passes, but z = -6 returns null.
            if (x < -2f || x > 2f || y < -1f || y > 3f || z < -5f || z > 2f) return null;
            return new float[]{x, y, z};
        } catch (Throwable ignored) {
            return null;
        }
    }
}
