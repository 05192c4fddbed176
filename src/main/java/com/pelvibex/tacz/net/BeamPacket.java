/*
 * An immutable message holding the shooter's entity id, eye position, look direction, hit point
 * and whether something was hit. encode writes a 4-byte int, nine 8-byte doubles and a boolean, 77
 * bytes in total. decode reads them back in the same order, and handle passes the packet to
 * ClientBeam on the client.
 */
package com.pelvibex.tacz.net;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * 服务端 -> 客户端：一次瞬间命中的光束。
 */
public class BeamPacket {

    /**
     * The client looks this id up in its own world, and a negative value makes it skip the lookup.
     */
    public final int shooterId;
    public final double ex;
    public final double ey;
    public final double ez;
    public final double dx;
    public final double dy;
    public final double dz;
    /**
     * The hit point is checked for NaN on the client, and a NaN value discards the beam.
     */
    public final double hx;
    public final double hy;
    public final double hz;
    public final boolean hitSomething;

    public BeamPacket(int shooterId,
                      double ex, double ey, double ez,
                      double dx, double dy, double dz,
                      double hx, double hy, double hz,
                      boolean hitSomething) {
        this.shooterId = shooterId;
        this.ex = ex;
        this.ey = ey;
        this.ez = ez;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
        this.hx = hx;
        this.hy = hy;
        this.hz = hz;
        this.hitSomething = hitSomething;
    }

    public static void encode(BeamPacket pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.shooterId);
        buf.writeDouble(pkt.ex);
        buf.writeDouble(pkt.ey);
        buf.writeDouble(pkt.ez);
        buf.writeDouble(pkt.dx);
        buf.writeDouble(pkt.dy);
        buf.writeDouble(pkt.dz);
        buf.writeDouble(pkt.hx);
        buf.writeDouble(pkt.hy);
        buf.writeDouble(pkt.hz);
        buf.writeBoolean(pkt.hitSomething);
    }

    /**
     * Java evaluates arguments left to right, so each read lands on the constructor parameter in
     * the order encode wrote it. Reordering either method misreads every field after the change.
     */
    public static BeamPacket decode(FriendlyByteBuf buf) {
        return new BeamPacket(
                buf.readInt(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readBoolean()
        );
    }

    public static void handle(BeamPacket pkt, Supplier<NetworkEvent.Context> ctxSup) {
        try {
            // DistExecutor calls ClientBeam.show only on the client distribution, inside the
            // queued work.
            ctxSup.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientBeam.show(pkt)));
            ctxSup.get().setPacketHandled(true);
        } catch (Throwable ignored) {
            // The packet is marked handled even when queuing throws, so a failed beam is still
            // consumed.
            try { ctxSup.get().setPacketHandled(true); } catch (Throwable ignored2) {}
        }
    }
}
