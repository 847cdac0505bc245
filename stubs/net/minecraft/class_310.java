// Stand-in for Minecraft's MinecraftClient: the local client, which runs the tasks handed to it at once.
package net.minecraft;

import java.util.concurrent.Executor;

public class class_310 implements Executor {
    @Override
    public void execute(Runnable task) {
        // Minecraft queues tasks from other threads for its own thread instead.
        task.run();
    }
}
