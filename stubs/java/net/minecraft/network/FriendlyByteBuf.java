// Stand-in for Minecraft 1.20.1's FriendlyByteBuf, not the real thing: the reads and writes the packets use, over a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeInt(int v) { source.writeInt(v); }
    public void writeDouble(double v) { source.writeDouble(v); }
    public void writeBoolean(boolean v) { source.writeBoolean(v); }
    public int readInt() { return source.readInt(); }
    public double readDouble() { return source.readDouble(); }
    public boolean readBoolean() { return source.readBoolean(); }
}
