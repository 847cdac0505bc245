// Stand-in for Fabric API's ServerPlayNetworking, joined as a loopback to the player's client.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_634;

public class ServerPlayNetworking {
    public static boolean canSend(class_3222 player, class_2960 channel) {
        return player.channels.contains(channel);
    }

    public static void send(class_3222 player, class_2960 channel, class_2540 buf) {
        // A client drops a packet on a channel it did not register.
        ClientPlayNetworking.PlayChannelHandler receiver = ClientPlayNetworking.RECEIVERS.get(channel);
        if (receiver != null && canSend(player, channel)) {
            // Calls the receiver synchronously; Fabric sends the packet over the network.
            receiver.receive(player.client, new class_634(), new class_2540(buf), null);
        }
    }
}
