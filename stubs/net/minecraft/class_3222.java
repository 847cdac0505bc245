// Stand-in for Minecraft's ServerPlayerEntity: its client and the channels that client registered.
package net.minecraft;

import java.util.Set;

public class class_3222 extends class_1297 {
    public final class_310 client;
    public final Set<class_2960> channels;

    public class_3222(class_310 client, Set<class_2960> channels) {
        this.client = client;
        this.channels = channels;
    }
}
