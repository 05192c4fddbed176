/*
 * Drives the mod's client side: a server and a client World share a directory and the shooter's
 * id, and the client player holds a gun whose muzzle path TimelessAPI serves. Each test fires,
 * ticks the client, and reads the line vertices that one AFTER_PARTICLES render event leaves in
 * the drawn buffers.
 */
package com.pelvibex.tacz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvibex.tacz.config.PelviBexConfig;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.GunDisplayInstance;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientJobsTest {
    static final ResourceLocation GUN = new ResourceLocation("tacz", "test_gun");

    @TempDir
    Path serverDir;
    World server, client;
    Minecraft mc;

    @BeforeEach
    void joinClient() throws IOException {
        // muzzle flash at (0.25, -0.1875, -1.125) blocks in model space
        TimelessAPI.loadGunDisplay(GUN, new GunDisplayInstance(new BedrockGunModel(
                List.of(new BedrockPart(4, -3, 0), new BedrockPart(0, 0, -12), new BedrockPart(0, 0, -6)))));
        server = new World(serverDir, false);
        client = new World(serverDir, true);
        // The client copy takes the server shooter's id, so an entity id sent from the server
        // names the client's player.
        client.shooter.setId(server.shooter.getId());
        client.shooter.setItemInHand(new ItemStack(GUN));
        mc = new Minecraft();
        mc.level = client.level;
        mc.player = client.shooter;
        for (int i = 0; i <= 40; i++) mc.tick();
    }

    /**
     * The camera sits at the origin, so the returned vertices are world positions, and each pair
     * of them is one beam.
     */
    List<Vector3f> frameLines() {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, new PoseStack(), new Camera(Vec3.ZERO)));
        return MultiBufferSource.BufferSource.DRAWN.get(RenderType.lines());
    }

    static void assertAt(Vec3 expected, Vector3f actual) {
        assertEquals(expected.x, actual.x, 1e-4);
        assertEquals(expected.y, actual.y, 1e-4);
        assertEquals(expected.z, actual.z, 1e-4);
    }

    @Test
    void spawnHitReachesTheClientAsABeamFromTheMuzzleUntilItsLifetimeEnds() {
        server.fire(1, false);
        List<Vector3f> lines = frameLines();
        Vec3 eye = mc.player.getEyePosition();
        assertEquals(4, lines.size(), "sent to the players near the eyes and near the hit");
        // The parts sum to (4, -3, -18) pixels, which divided by 16 is the muzzle offset above;
        // facing +z flips its x and z, so the beam starts at eye + (-0.25, -0.1875, 1.125).
        assertAt(eye.add(new Vec3(-0.25, -0.1875, 1.125)), lines.get(0));
        // It ends at z 9.7, the near target's front face, at eye height.
        assertAt(new Vec3(0, eye.y, 9.7), lines.get(1));
        assertTrue(MultiBufferSource.BufferSource.DRAWN.get(RenderType.beaconBeam(
                new ResourceLocation("minecraft", "textures/entity/beacon_beam.png"), true)).size() > 0);

        // The beams are still drawn after 5 ticks and gone after 11 in all, past the 10-tick
        // lifetime.
        for (int i = 0; i < 5; i++) mc.tick();
        assertEquals(4, frameLines().size(), "a short beam lives 10 ticks");
        for (int i = 0; i < 6; i++) mc.tick();
        assertTrue(frameLines().isEmpty());
    }

    @Test
    void aMissBeamIsShortenedTo96Blocks() {
        // Turned 45 degrees, the shot passes the targets and the wall, which spans only x -1 to 1.
        server.shooter.setYRot(45);
        client.shooter.setYRot(45);
        server.fire(1, false);
        List<Vector3f> lines = frameLines();
        // One beam cut to 96 blocks is expected, because the second send, made near the miss
        // point, does not reach this client.
        assertEquals(2, lines.size(), "the miss point is out of reach of the second send");
        assertEquals(96, lines.get(0).distance(lines.get(1)), 1e-3);
    }

    @Test
    void aClientBulletDrawsEndRodParticlesToTheFirstTargetUnlessTracersAreOff() {
        Vec3 start = client.shooter.getEyePosition();
        client.fire(1, false);
        mc.tick();
        int made = mc.particleEngine.particles.size();
        assertTrue(made > 0);
        // The farthest particle from the eye should sit at near's front face; looking along +z
        // from the origin, that distance equals the box's minZ.
        double reach = mc.particleEngine.particles.stream().mapToDouble(p -> p.position.distanceTo(start)).max().orElse(0);
        assertEquals(client.near.getBoundingBox().minZ, reach, 1e-6);
        assertEquals(20, client.near.getHealth(), "the client only draws");

        // With tracers off, a second client shot must add no particles.
        PelviBexConfig.ENABLE_TRACERS.set(false);
        client.fire(1, false);
        mc.tick();
        assertEquals(made, mc.particleEngine.particles.size());
    }
}
