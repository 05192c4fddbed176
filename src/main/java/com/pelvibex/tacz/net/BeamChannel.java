/*
 * Registers one network channel that carries BeamPacket from server to clients, and broadcasts
 * each beam to players near the shooter's eye and near the hit point. register must run before
 * sendNear, because sendNear does nothing while CHANNEL is still null. Every step catches its own
 * errors, so a failure only drops that beam.
 */
package com.pelvibex.tacz.net;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * 自建的光束 SimpleChannel。
 * 出错只让该包被丢弃。
 */
public class BeamChannel {

    private static final String PROTOCOL = "1";
    // 延迟初始化，单例；volatile 保可见
    private static volatile SimpleChannel CHANNEL = null;
    private static volatile boolean sentLogged = false;

    public static void register() {
        // This is double-checked locking on the volatile field, so repeated or concurrent calls
        // register the channel at most once.
        if (CHANNEL != null) return;
        synchronized (BeamChannel.class) {
            if (CHANNEL != null) return;
            // The channel accepts a remote side, on either the client or the server, only if that
            // side reports exactly the PROTOCOL string.
            SimpleChannel ch = NetworkRegistry.newSimpleChannel(
                    new ResourceLocation("tacz_pelvibex", "beam"),
                    () -> PROTOCOL,
                    PROTOCOL::equals,
                    PROTOCOL::equals
            );
            // Discriminator 0 is the only message on the channel, and BeamPacket.handle is its
            // consumer.
            ch.messageBuilder(BeamPacket.class, 0)
                    .encoder(BeamPacket::encode)
                    .decoder(BeamPacket::decode)
                    .consumerMainThread(BeamPacket::handle)
                    .add();
            // The field is published only after the message is added, so any thread that sees a
            // non-null channel also sees the registered packet.
            CHANNEL = ch;
            try { System.out.println("[PelviBex] beam channel ready"); } catch (Throwable ignored) {}
        }
    }

    public static void sendNear(Level level, int shooterId, Vec3 eye, Vec3 dir, Vec3 hit, boolean hitSomething) {
        try {
            SimpleChannel ch = CHANNEL;
            if (ch == null || level == null || eye == null || dir == null || hit == null) return;
            ResourceKey<Level> dim;
            // The dimension key limits the NEAR target, so players in other dimensions receive
            // nothing.
            try { dim = level.dimension(); } catch (Throwable err) { return; }
            if (dim == null) return;
            BeamPacket pkt = new BeamPacket(shooterId,
                    eye.x, eye.y, eye.z,
                    dir.x, dir.y, dir.z,
                    hit.x, hit.y, hit.z,
                    hitSomething);
            // 第二次发送（命中点附近）用另一个实例
            BeamPacket pkt2 = new BeamPacket(shooterId,
                    eye.x, eye.y, eye.z,
                    dir.x, dir.y, dir.z,
                    hit.x, hit.y, hit.z,
                    hitSomething);
            try {
                // The first send covers a 128-block radius around the eye. If it throws, the send
                // around the hit point is skipped.
                ch.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        eye.x, eye.y, eye.z, 128.0, dim)), pkt);
            } catch (Throwable err) {
                try {
                    if (!sentLogged) { sentLogged = true; System.out.println("[PelviBex] beam send failed: " + err); }
                } catch (Throwable ignored) {}
                return;
            }
            try {
                // The second send covers players near the impact who may be far from the shooter.
                // A player within 128 blocks of both points receives two packets.
                ch.send(PacketDistributor.NEAR.with(PacketDistributor.TargetPoint.p(
                        hit.x, hit.y, hit.z, 128.0, dim)), pkt2);
                // sentLogged is shared by success and failure, so only the first outcome is ever
                // printed, once per run.
                if (!sentLogged) { sentLogged = true; System.out.println("[PelviBex] beam sent"); }
            } catch (Throwable err) {
                try {
                    if (!sentLogged) { sentLogged = true; System.out.println("[PelviBex] beam send failed: " + err); }
                } catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }
}
