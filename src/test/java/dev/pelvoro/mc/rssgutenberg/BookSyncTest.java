/*
 * Runs the mod's server and client entrypoints in one process. It checks that BookManager pushes
 * its full book list, on join and after each change, to every joined player whose client accepts
 * BookSyncPacket.ID. It also checks that these pushes stop once that server has stopped. The
 * Client subclass queues each task handed to it instead of running it, so the test can count
 * deliveries and decide when a received list is applied.
 */
package dev.pelvoro.mc.rssgutenberg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pelvoro.mc.rssgutenberg.feed.FeedEntry;
import dev.pelvoro.mc.rssgutenberg.network.BookSyncPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class BookSyncTest {

    /** A client that keeps the tasks handed to it. */
    static class Client extends class_310 {
        /**
         * One task per received sync, so its size is the number of packets delivered.
         */
        final List<Runnable> tasks = new ArrayList<>();

        @Override
        public void execute(Runnable task) {
            // Queued, not run, so the store changes only when the test runs a task.
            tasks.add(task);
        }
    }

    @Test
    void playersGetTheFullListOnJoinAndEveryChange() throws Exception {
        // Removes the saved books, so no file from an earlier run is loaded into the store.
        Files.deleteIfExists(Path.of("config", "rss-gutenberg-books.json"));
        new RSSGutenberg().onInitialize();
        new RSSGutenbergClient().onInitializeClient();
        MinecraftServer server = new MinecraftServer();
        // The test expects sync to reach only the players of a started server.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        BookManager books = BookManager.getInstance();
        books.processEntries(List.of(new FeedEntry("1", "First", null, null, "a")));

        Client registered = new Client();
        Client unregistered = new Client();
        // This player's client accepts the sync channel; the second player's accepts none and must
        // receive nothing.
        class_3222 player = new class_3222(registered, Set.of(BookSyncPacket.ID));
        server.method_3760().method_14571().add(player);
        server.method_3760().method_14571().add(new class_3222(unregistered, Set.of()));
        // Joining sends the current list once, so exactly one task is queued.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, server);
        assertEquals(1, registered.tasks.size());

        // The client replaces its store with the list it received.
        books.applySync(List.of());
        registered.tasks.get(0).run();
        assertEquals(List.of("1"), books.getStoredBooks().stream().map(b -> b.guid).toList());

        // A new book triggers another full-list send, to the accepting player only.
        books.processEntries(List.of(new FeedEntry("2", "Second", null, null, "b")));
        assertEquals(2, registered.tasks.size());
        assertTrue(unregistered.tasks.isEmpty());
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);

        // A second server in the same process: the stopped one is sent nothing more.
        MinecraftServer next = new MinecraftServer();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(next);
        books.processEntries(List.of(new FeedEntry("3", "Third", null, null, "c")));
        // Still two: after SERVER_STOPPING, books added while the next server runs are not sent to
        // the old server's player.
        assertEquals(2, registered.tasks.size());
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(next);
    }
}
