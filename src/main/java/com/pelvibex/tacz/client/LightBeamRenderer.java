/*
 * Draws short-lived glowing tracer beams on the client, from a shot origin toward a hit point.
 * addBeam checks its input and appends a Beam to a bounded shared list, registering the class on
 * the Forge event bus the first time it is called. The client tick handler ages each beam and
 * removes it once its lifetime runs out. At the after-particles stage, the level render handler
 * turns each live beam into tapered, fading, scrolling-texture quads plus a centerline, and the
 * start of the drawn span eases toward the hit point as the beam ages. Every entry point swallows
 * its own throwables, and one-shot console messages record the first occurrence of each event or
 * failure.
 */
package com.pelvibex.tacz.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class LightBeamRenderer {

    private static final ResourceLocation BEAM_TEX =
        new ResourceLocation("minecraft", "textures/entity/beacon_beam.png");

    /**
     * Passed to uv2 by beamVert as the packed light value of every beam vertex.
     */
    private static final int   FULLBRIGHT = 0xF000F0;
    /**
     * Cap on queued beams; addBeam evicts index 0 when the list reaches this size.
     */
    private static final int   MAX_BEAMS  = 64;
    /**
     * Full width at the front of the drawn span and at the hit point; renderBeam interpolates
     * linearly between them and halves the result to get the offset to each side.
     */
    private static final float WIDTH0     = 0.077f;
    private static final float WIDTH1     = 0.028f;
    /**
     * World length of one texture repeat: V grows by 1 every 2 blocks, and texOffset cycles
     * through 0 to 2 every 2000 ms.
     */
    private static final float TEX_LEN    = 2.0f;   
    /**
     * Beam color, turned into bytes by toByte: 1.00 gives 255, 0.5 gives 127 and 0.20 gives 51.
     */
    private static final float BEAM_R     = 1.00f;
    private static final float BEAM_G     = 0.5f;
    private static final float BEAM_B     = 0.20f;

    /**
     * Holds fixed copies of a beam's start, direction, end and distance, plus an age counter that
     * only onClientTick advances.
     */
    private static class Beam {
        final double sx, sy, sz;     // start
        final double dx, dy, dz;     // direction from start
        final double ex, ey, ez;     // hit (end)
        final double dist;
        int age = 0;
        final int maxAge;
        Beam(Vec3 origin, Vec3 dir, Vec3 end, double dist) {
            this.sx = origin.x; this.sy = origin.y; this.sz = origin.z;
            this.dx = dir.x;    this.dy = dir.y;    this.dz = dir.z;
            this.ex = end.x;    this.ey = end.y;    this.ez = end.z;
            this.dist = dist;
            // Lifetime in ticks is dist/3 clamped to 10 through 40; for example, dist 60 gives 20,
            // dist 15 gives 5 and so 10, and dist 300 gives 100 and so 40.
            int t = (int)(dist / 3.0);
            if (t < 10) t = 10;
            if (t > 40) t = 40;
            this.maxAge = t;
        }
        /**
         * Returns false once age passes maxAge, so a beam survives maxAge ticks before
         * onClientTick removes it.
         */
        boolean tick()   { age++; return age <= maxAge; }
        /**
         * Runs from 0 toward 1 over the lifetime; renderBeam clamps it anyway.
         */
        double  progress(){ return age / (double) maxAge; }
    }

    // Shared between the caller of addBeam and the render/tick handlers; guarded by its own lock.
    private static final List<Beam> BEAMS = Collections.synchronizedList(new ArrayList<>());

    // The centerlines get their own builder: asking the shared one for a second type ends and reuses it.
    private static final MultiBufferSource.BufferSource LINE_SOURCE = MultiBufferSource.immediate(new BufferBuilder(256));

    // Queue a beam from origin along direction towards end; the oldest beam is dropped when full.
    public static void addBeam(Vec3 origin, Vec3 direction, Vec3 end, double dist) {
        try {
            if (origin == null || direction == null || end == null) return;
            // The negated comparisons also reject a NaN distance, because every comparison with
            // NaN is false; the direction components are not checked here.
            if (!(dist > 0.3) || !(dist < 1024.0)) return;
            
            double sx = origin.x, sy = origin.y, sz = origin.z;
            double ex = end.x,    ey = end.y,    ez = end.z;
            // Reject NaN coordinates.
            if (sx != sx || sy != sy || sz != sz
             || ex != ex || ey != ey || ez != ez) return;
            // Registration comes before the first insert, so the handlers are subscribed by the
            // time any beam exists.
            ensureRegistered();
            // Locking the list itself makes the size check, eviction and append one atomic step;
            // the synchronized wrapper alone only guards single calls.
            synchronized (BEAMS) {
                // Beams are appended at the end, so index 0 is always the oldest.
                if (BEAMS.size() >= MAX_BEAMS) BEAMS.remove(0);
                BEAMS.add(new Beam(origin, direction, end, dist));
            }
            if (!queuedLogged) { queuedLogged = true;
                System.out.println("[PelviBex] beam queued len=" + dist); }
        } catch (Throwable t) { /* never break gameplay */ }
    }

    // registration 

    private static boolean registered = false;
    /**
     * One-shot flags: each is set on its first message, so that message prints once per run.
     */
    private static boolean stageLogged = false;
    private static boolean submitLogged = false;
    private static boolean queuedLogged = false;
    private static boolean renderFailLogged = false;

    /**
     * Checkpoint keys already reported; ckpt prints only when add returns true, so a failing check
     * logs once however often it recurs. A shared key such as "buffer" reports only the first of
     * its reasons.
     */
    private static final Set<String> CKPTS =
        Collections.synchronizedSet(new HashSet<>());
    static void ckpt(String key, String why) {
        try {
            if (CKPTS.add(key)) System.out.println("[PelviBex] render checkpoint " + key + ": " + why);
        } catch (Throwable ignored) {}
    }
    private static boolean sawLogged = false;

    private static void ensureRegistered() {
        if (registered) return;
        registered = true;
        try {
            MinecraftForge.EVENT_BUS.register(LightBeamRenderer.class);
            System.out.println("[PelviBex] beam renderer registered");
        } catch (Throwable t) {
            System.out.println("[PelviBex] beam renderer registration failed: " + t);
        }
    }

    // tick 

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        try {
            // Client ticks fire in both phases; handling only END ages each beam once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            // Iterating a synchronized list needs the list's own lock, which also keeps addBeam
            // and the renderer out while beams are removed.
            synchronized (BEAMS) {
                Iterator<Beam> it = BEAMS.iterator();
                while (it.hasNext()) { if (!it.next().tick()) it.remove(); }
            }
        } catch (Throwable t) { /* never break gameplay */ }
    }

    // render 

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        try {
            // The event fires for many stages; drawing happens only after particles.
            if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
            if (!stageLogged) { stageLogged = true;
                System.out.println("[PelviBex] level-stage render reached"); }

            PoseStack poseStack = event.getPoseStack();
            Camera cam = event.getCamera();
            if (poseStack == null || cam == null) { ckpt("stack","null poseStack/camera"); return; }
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) { ckpt("mc","null minecraft"); return; }
            MultiBufferSource.BufferSource bufferSource = null;
            // Each lookup below stops the frame at the first missing piece and records a
            // checkpoint naming the step that failed.
            try { bufferSource = mc.renderBuffers().bufferSource(); } catch (Throwable t) { ckpt("buffer","bufferSource failed: " + t); return; }
            if (bufferSource == null) { ckpt("buffer","null bufferSource"); return; }

            Vec3 camPos = null;
            try { camPos = cam.getPosition(); } catch (Throwable t) { ckpt("campos","camera pos failed: " + t); return; }
            if (camPos == null) { ckpt("campos","null camera pos"); return; }
            double camX = camPos.x, camY = camPos.y, camZ = camPos.z;

            PoseStack.Pose last = null;
            try { last = poseStack.last(); } catch (Throwable t) { ckpt("pose","poseStack.last failed: " + t); return; }
            if (last == null) { ckpt("pose","null pose"); return; }
            Matrix4f mat = null; Matrix3f normal = null;
            try { mat = last.pose(); normal = last.normal(); } catch (Throwable t) { ckpt("mat","pose matrices failed: " + t); return; }
            if (mat == null || normal == null) { ckpt("mat","null matrices"); return; }

            RenderType beamType = null; RenderType lineType = null;
            // The second argument of beaconBeam selects the translucent variant, which the
            // per-vertex alpha fade relies on.
            try { beamType = RenderType.beaconBeam(BEAM_TEX, true); lineType = RenderType.lines(); } catch (Throwable t) { ckpt("beamtype","rendertype failed: " + t); return; }
            if (beamType == null || lineType == null) { ckpt("beamtype","null rendertype"); return; }
            VertexConsumer beamBuffer = null; VertexConsumer lineBuffer = null;
            try { beamBuffer = bufferSource.getBuffer(beamType); lineBuffer = LINE_SOURCE.getBuffer(lineType); } catch (Throwable t) { ckpt("consumer","getBuffer failed: " + t); return; }
            if (beamBuffer == null || lineBuffer == null) { ckpt("consumer","null consumer"); return; }

            // Milliseconds modulo 2000, scaled to 0 through TEX_LEN; at 500 ms the offset is 0.5,
            // so the texture scrolls one repeat every two seconds.
            float texOffset = (float) ((System.currentTimeMillis() % 2000L) / 2000.0 * TEX_LEN);

            // Holding the lock for the whole loop stops the tick handler from removing beams
            // mid-iteration.
            synchronized (BEAMS) {
                if (!BEAMS.isEmpty() && !sawLogged) { sawLogged = true;
                    System.out.println("[PelviBex] render saw " + BEAMS.size() + " beam(s)"); }
                for (Beam beam : BEAMS) {
                    // Per-beam try, so one failing beam does not stop the others from being drawn.
                    try {
                        renderBeam(beam, camX, camY, camZ, mat, normal,
                                   beamBuffer, lineBuffer, texOffset);
                        if (!submitLogged) { submitLogged = true;
                            System.out.println("[PelviBex] beam submitted len="
                                + beam.dist); }
                    } catch (Throwable t) {
                        if (!renderFailLogged) { renderFailLogged = true;
                            System.out.println("[PelviBex] beam render failed: " + t); }
                    }
                }
            }
            // Flushes each render type once after the loop, so all beams draw in one batch per
            // type.
            try { bufferSource.endBatch(beamType); } catch (Throwable ignored) {}
            try { LINE_SOURCE.endBatch(lineType); } catch (Throwable ignored) {}
        } catch (Throwable t) { /* never break gameplay */ }
    }

    // ── layer renderers ───────────────────────────────────────────────────

    private static void renderBeam(Beam beam,
                                   double camX, double camY, double camZ,
                                   Matrix4f mat, Matrix3f normal,
                                   VertexConsumer beamBuffer,
                                   VertexConsumer lineBuffer,
                                   float texOffset) {
        // Clamped to the range 0 to 1.
        double p = beam.progress(); if (p < 0.0) p = 0.0; if (p > 1.0) p = 1.0;
        // Cubic ease-out of the beam's trailing front towards the hit point.
        double ease = 1.0 - (1.0 - p) * (1.0 - p) * (1.0 - p);
        // Example: p = 0.5 gives ease = 1 - 0.125 = 0.875, so after half the lifetime the front
        // sits at 87.5% of dist from the start.
        double front = ease * beam.dist;

        // The front point is the start plus the direction scaled by front.
        double fx = beam.sx + beam.dx * front;
        double fy = beam.sy + beam.dy * front;
        double fz = beam.sz + beam.dz * front;

        // The drawn span runs from the front point to the hit point and shortens as the beam ages.
        double vx = beam.ex - fx, vy = beam.ey - fy, vz = beam.ez - fz;
        double segLen = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // Skips the beam once fewer than 0.15 blocks remain, and skips NaN or very long spans.
        if (!(segLen > 0.15) || !(segLen < 1024.0)) return;
        double invLen = 1.0 / segLen;
        double vdx = vx * invLen, vdy = vy * invLen, vdz = vz * invLen;

        // Side vector perpendicular to both the beam and the view direction to its midpoint.
        double cx = (fx + beam.ex) * 0.5 - camX;
        double cy = (fy + beam.ey) * 0.5 - camY;
        double cz = (fz + beam.ez) * 0.5 - camZ;
        // Cross product of the beam direction with the camera-to-midpoint vector, which gives a
        // width axis that keeps the quads facing the viewer.
        double px = vdy * cz - vdz * cy;
        double py = vdz * cx - vdx * cz;
        double pz = vdx * cy - vdy * cx;
        double pl = Math.sqrt(px * px + py * py + pz * pz);
        // When the beam lies along the view line the cross product vanishes, so a horizontal
        // perpendicular is used. A vertical beam zeroes that as well and falls back to the x axis.
        if (!(pl > 0.0001)) {
            px = -vdz; py = 0; pz = vdx;
            pl = Math.sqrt(px * px + pz * pz);
            if (!(pl > 0.0001)) { px = 1; py = 0; pz = 0; pl = 1; }
        }
        double ux = px / pl, uy = py / pl, uz = pz / pl;

        // Split the beam into segments so the taper, fade and scrolling texture
        // show along its full span.
        int segs = (int) Math.ceil(segLen / 2.0);
        if (segs < 4) segs = 4;
        if (segs > 32) segs = 32;

        // Each V works out to (front + offset along the span) / TEX_LEN plus the time offset, so
        // the texture stays fixed relative to the start while it scrolls.
        float texV = (float) (front / TEX_LEN) + texOffset;
        for (int s = 0; s < segs; s++) {
            double t0 = s / (double) segs, t1 = (s + 1) / (double) segs;
            double o0 = t0 * segLen, o1 = t1 * segLen;
            // Segment ends are expressed relative to the camera position before the pose matrix is
            // applied.
            double ax = fx + vdx * o0 - camX, ay = fy + vdy * o0 - camY, az = fz + vdz * o0 - camZ;
            double bx = fx + vdx * o1 - camX, by = fy + vdy * o1 - camY, bz = fz + vdz * o1 - camZ;
            // Half-width goes from 0.0385 at the front to 0.014 at the hit point.
            float wa = (WIDTH0 + (WIDTH1 - WIDTH0) * (float) t0) * 0.5f;
            float wb = (WIDTH0 + (WIDTH1 - WIDTH0) * (float) t1) * 0.5f;
            float va = texV + (float) (o0 / TEX_LEN);
            float vb = texV + (float) (o1 / TEX_LEN);
            // Alpha fades from 0.95 at the front to 0.10 at the hit point.
            float aa = 0.95f - 0.85f * (float) t0;  float ab = 0.95f - 0.85f * (float) t1;

            // One camera-facing quad per segment.
            quad(beamBuffer, mat, normal,
                ax - ux * wa, ay - uy * wa, az - uz * wa,  0f, va, aa,
                ax + ux * wa, ay + uy * wa, az + uz * wa,  1f, va, aa,
                bx + ux * wb, by + uy * wb, bz + uz * wb,  1f, vb, ab,
                bx - ux * wb, by - uy * wb, bz - uz * wb,  0f, vb, ab);
        }

        // Thin white centerline.
        float ox = (float) (fx - camX), oy = (float) (fy - camY), oz = (float) (fz - camZ);
        float ex = (float) (beam.ex - camX), ey = (float) (beam.ey - camY), ez = (float) (beam.ez - camZ);
        // One line segment, from the front point to the hit point, with a constant upward normal.
        vert(lineBuffer, mat, normal, ox, oy, oz, 1f, 1f, 1f, 0.9f);
        vert(lineBuffer, mat, normal, ex, ey, ez, 1f, 1f, 1f, 0.9f);
    }

    // ── quad / vertex helpers ─────────────────────────────────────────────

    // Two opposite-wound copies so the beam renders from any camera angle.
    private static void quad(VertexConsumer vc, Matrix4f mat, Matrix3f normal,
                              double x0, double y0, double z0, float u0, float v0, float a0,
                              double x1, double y1, double z1, float u1, float v1, float a1,
                              double x2, double y2, double z2, float u2, float v2, float a2,
                              double x3, double y3, double z3, float u3, float v3, float a3) {
        // forward winding
        beamVert(vc, mat, normal, x0, y0, z0, u0, v0, a0);
        // Corner order is front-minus, front-plus, back-plus, back-minus, with u 0 on the minus
        // side and 1 on the plus side.
        beamVert(vc, mat, normal, x1, y1, z1, u1, v1, a1);
        beamVert(vc, mat, normal, x2, y2, z2, u2, v2, a2);
        beamVert(vc, mat, normal, x3, y3, z3, u3, v3, a3);
        // reverse winding
        beamVert(vc, mat, normal, x3, y3, z3, u3, v3, a3);
        beamVert(vc, mat, normal, x2, y2, z2, u2, v2, a2);
        beamVert(vc, mat, normal, x1, y1, z1, u1, v1, a1);
        beamVert(vc, mat, normal, x0, y0, z0, u0, v0, a0);
    }

    private static int toByte(float c) {
        // Scales 0 to 1 into 0 to 255, truncating and clamping; 0.95 gives 242, 0.10 gives 25 and
        // 1.5 gives 255.
        int b = (int) (c * 255.0f); if (b < 0) b = 0; if (b > 255) b = 255; return b;
    }

    private static void beamVert(VertexConsumer vc, Matrix4f mat, Matrix3f normal,
                                  double x, double y, double z, float u, float v, float a) {
        // Elements are supplied in the order of the beam render type's vertex format, and
        // endVertex completes each vertex.
        vc.vertex(mat, (float) x, (float) y, (float) z);
        vc.color(toByte(BEAM_R), toByte(BEAM_G), toByte(BEAM_B), toByte(a));
        vc.uv(u, v);
        vc.uv2(FULLBRIGHT);
        // Every beam vertex gets the same upward normal, transformed by the pose's normal matrix.
        vc.normal(normal, 0.0f, 1.0f, 0.0f);
        vc.endVertex();
    }

    // Thin line vertex.
    private static void vert(VertexConsumer vc, Matrix4f mat, Matrix3f normal,
                              float x, float y, float z, float r, float g, float b, float a) {
        // Line vertices carry no texture coordinates or light, only position, color and normal.
        vc.vertex(mat, x, y, z);
        vc.color(toByte(r), toByte(g), toByte(b), toByte(a));
        vc.normal(normal, 0.0f, 1.0f, 0.0f);
        vc.endVertex();
    }
}
