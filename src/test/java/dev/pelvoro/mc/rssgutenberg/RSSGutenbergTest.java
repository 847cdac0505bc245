/*
 * Runs the mod's start-up, its check command, the timed check and the creative tab in a fixed
 * order, against one shared dispatcher and one shared server. Each test therefore depends on the
 * files, config and books the earlier tests left behind. Config changes go through an atomic file
 * replace. Book counts are awaited by polling, because a check completes after the command or the
 * schedule has returned.
 */
package dev.pelvoro.mc.rssgutenberg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.pelvoro.mc.rssgutenberg.config.ModConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Start-up, the check command, the timed check and the creative tab, in the order a server goes through them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RSSGutenbergTest {

    /**
     * The same file the mod reads and writes.
     */
    private static final Path CONFIG = Path.of("config", "rss-gutenberg.json");
    /**
     * Filled once in startUp by firing the registration event; every test runs its commands
     * against it.
     */
    private static final CommandDispatcher<class_2168> DISPATCHER = new CommandDispatcher<>();
    /**
     * One server object, reused for every start and stop event.
     */
    private static final MinecraftServer SERVER = new MinecraftServer();

    @BeforeAll
    static void startUp() throws Exception {
        // Both files are removed, so onInitialize must write the default config and start with no
        // books.
        Files.deleteIfExists(CONFIG);
        Files.deleteIfExists(CONFIG.resolveSibling("rss-gutenberg-books.json"));
        new RSSGutenberg().onInitialize();
        // Fires the registration callback with null as its second and third arguments, so the
        // mod's command registration must not use them.
        CommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null, null);
    }

    @Test
    @Order(1)
    void writesTheDefaultConfigAndRegistersTheTab() throws Exception {
        JsonObject config = JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
        // The default feed URL is empty.
        assertEquals("", config.get("feedUrl").getAsString());
        assertEquals("DMY", config.get("dateFormat").getAsString());
        // Default schedule: minute 0 of every twelfth hour, that is 00:00 and 12:00.
        assertEquals("0 */12 * * *", config.get("checkSchedule").getAsString());
        assertEquals("minecraft:emerald", config.get("tradeItem").getAsString());
        assertEquals(1, config.get("tradeQuantity").getAsInt());

        // With no books, the tab holds a single placeholder item titled "No articles yet".
        assertEquals(List.of("No articles yet"), tabTitles());
    }

    @Test
    @Order(2)
    void checkCommandNeedsLevelTwoAndBringsTheFeedsBooks() throws Exception {
        // A test resource's classpath URL serves as the feed, so no network is needed.
        writeConfig("{\"feedUrl\": \"" + resource("rss.xml") + "\"}");
        // The check is issued only after the server has started.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(SERVER);

        List<class_2561> feedback = new ArrayList<>();
        // Permission level 0 fails the command's requirement, so the dispatcher throws and no
        // feedback is sent.
        assertThrows(CommandSyntaxException.class, () -> DISPATCHER.execute("rssgutenberg check", new class_2168(feedback::add, 0)));
        assertTrue(feedback.isEmpty());

        // Level 2 meets the requirement; the command answers at once and the check finishes later.
        DISPATCHER.execute("rssgutenberg check", new class_2168(feedback::add, 2));
        assertEquals("[RSS Gutenberg] Triggering feed check...", feedback.get(0).toString());
        // Polls for up to 10 seconds until the three RSS items have become books.
        awaitBooks(3, 10);
        // The undated "Bare" comes first and has no date suffix. The dated items follow oldest
        // first, and "Older post" is cut to "Older..." so that the title is 16 characters long.
        assertEquals(List.of("Bare", "Older... - 01/06", "No guid - 02/06"), tabTitles());
    }

    @Test
    @Order(3)
    void timedCheckRunsOnTheScheduleAndRereadsTheConfig() throws Exception {
        // A restarted server schedules from the loaded config: every minute.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(SERVER);
        writeConfig("{\"feedUrl\": \"" + resource("rss.xml") + "\", \"checkSchedule\": \"* * * * *\"}");
        // Loaded before the start event, so the restarted server schedules from the every-minute
        // setting.
        ModConfig.load();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(SERVER);
        // Changed after scheduling: the timed check is expected to reread the config and fetch the
        // Atom feed, whose two entries raise the count from 3 to 5.
        writeConfig("{\"feedUrl\": \"" + resource("atom.xml") + "\", \"checkSchedule\": \"* * * * *\"}");
        // Waits up to 70 seconds, since the next whole minute can be almost 60 seconds away.
        awaitBooks(5, 70);
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(SERVER);
    }

    private static List<String> tabTitles() {
        // Looks the tab up in the item-group registry by the id rss-gutenberg:books.
        class_1761 tab = class_7923.field_44687.method_10223(new class_2960("rss-gutenberg", "books"));
        List<String> titles = new ArrayList<>();
        // Reads the "title" tag from each item's NBT.
        for (class_1799 book : tab.method_47313()) titles.add(book.method_7969().method_10580("title").method_10714());
        return titles;
    }

    private static String resource(String name) {
        // Throws NullPointerException if the resource is not on the test classpath.
        return RSSGutenbergTest.class.getResource("/" + name).toString();
    }

    private static void writeConfig(String json) throws Exception {
        // Replaced in one step, so a check running meanwhile never reads half a file.
        Path tmp = Files.writeString(CONFIG.resolveSibling("next.json"), json);
        Files.move(tmp, CONFIG, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static void awaitBooks(int count, int seconds) throws InterruptedException {
        // Checks every 100 ms, at most seconds × 10 times, and stops early once the count is
        // reached.
        for (int i = 0; i < seconds * 10 && BookManager.getInstance().getBookCount() < count; i++) Thread.sleep(100);
        // Asserts the exact count, so too many books fail just as too few do.
        assertEquals(count, BookManager.getInstance().getBookCount());
    }
}
