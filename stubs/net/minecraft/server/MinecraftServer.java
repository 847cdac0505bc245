// Stand-in for Minecraft's MinecraftServer: a server thread that runs the tasks handed to it, and its players.
package net.minecraft.server;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.class_3324;

public class MinecraftServer {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "Server thread");
        t.setDaemon(true);
        return t;
    });
    private final class_3324 playerManager = new class_3324();

    /**
     * This always queues the task, even when called on the server thread, where Minecraft runs it
     * at once.
     */
    public void execute(Runnable task) {
        thread.execute(task);
    }

    public class_3324 method_3760() {
        return playerManager;
    }
}
