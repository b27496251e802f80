// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Payload types with their codec and handler. A payload sent to a client is encoded on the
 * sender's thread, then decoded and handled as a task on the client.
 */
public class PayloadRegistrar {
    private static final Map<ResourceLocation, ToClient<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final IPayloadContext CONTEXT = new IPayloadContext() {
    };

    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
                                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                         IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new ToClient<>(codec, handler));
        return this;
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        ToClient<?> registration = TO_CLIENT.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        registration.send(player, payload);
    }

    private record ToClient<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                           IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void send(ServerPlayer player, CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            codec.encode(buffer, (T) payload);
            player.client.execute(() -> handler.handle(codec.decode(buffer), CONTEXT));
        }
    }
}
