// Stand-in for Forge 47's NetworkEvent, not the real thing: this host has one thread, so queued work runs at once.
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
        public void enqueueWork(Runnable work) { work.run(); }
        public void setPacketHandled(boolean handled) { }
    }
}
