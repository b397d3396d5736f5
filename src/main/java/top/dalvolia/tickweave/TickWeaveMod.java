/*
 * Registers TracePacket's type and codec as a clientbound play payload when the mod initializes,
 * so the client can decode trace packets.
 */
package top.dalvolia.tickweave;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import top.dalvolia.tickweave.net.TracePacket;

public final class TickWeaveMod implements ModInitializer {
    public static final String MOD_ID = "tickweave";

    @Override
    public void onInitialize() {
        PayloadTypeRegistry.clientboundPlay().register(TracePacket.TYPE, TracePacket.CODEC);
    }
}
