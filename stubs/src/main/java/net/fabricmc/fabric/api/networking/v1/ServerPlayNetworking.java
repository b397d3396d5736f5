// Stand-in for Fabric API's ServerPlayNetworking: a payload is encoded with its registered codec, decoded
// again and handed to the client's receiver, as over a connection.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ClientPlayNetworking.hasReceiver(type);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        send(payload.type(), payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(CustomPacketPayload.Type<T> type, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, T> codec = PayloadTypeRegistry.clientboundPlay().codec(type);
        if (codec == null) throw new IllegalArgumentException("Payload type " + type.id() + " is not registered");
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, (T) payload);
        buffer.flip();
        int size = buffer.readableBytes();
        try {
            T received = codec.decode(buffer);
            System.out.println("[net] " + type.id() + " " + size + " bytes");
            ClientPlayNetworking.receive(received);
        } catch (RuntimeException exception) {
            // The game drops the connection on a payload it can't read.
            System.out.println("[net] " + type.id() + " rejected: " + exception.getMessage());
        }
    }
}
