/*
 * Holds the mod's settings as one shared instance stored in rss-gutenberg.json in the Fabric
 * config directory, read and written with a pretty-printing Gson. getInstance loads on first use.
 * load replaces the shared instance from disk, or writes a default file when none exists. save
 * writes whatever instance currently holds. getTradeItemObject resolves the tradeItem id through
 * the item registry, falling back to class_1802.field_8687 on any problem.
 */
package dev.pelvoro.mc.rssgutenberg.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.pelvoro.mc.rssgutenberg.RSSGutenberg;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger(RSSGutenberg.MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * load replaces this reference rather than changing its fields, so code that keeps an old
     * ModConfig keeps old values. FeedScheduler calls load from its own thread.
     */
    private static ModConfig instance;

    /**
     * A null or blank value makes FeedScheduler skip every check.
     */
    public String feedUrl = "";
    public String dateFormat = "DMY";
    public String authorOverride = "";
    /**
     * FeedScheduler parses this on each scheduling. If parsing fails, the scheduler waits 12 hours
     * and then tries the expression again.
     */
    public String checkSchedule = "0 */12 * * *"; // cron format, default every 12 hours
    public String tradeItem = "minecraft:emerald"; // item Librarians and Wandering Traders accept for sale
    /**
     * No range check is done here; the value goes straight into the payment stack count.
     */
    public int tradeQuantity = 1; // how many tradeItem required per purchase

    public static ModConfig getInstance() {
        if (instance == null) {
            load();
        }
        return instance;
    }

    public static void load() {
        Path configFile = FabricLoader.getInstance().getConfigDir().resolve("rss-gutenberg.json");
        if (Files.exists(configFile)) {
            try (Reader reader = Files.newBufferedReader(configFile)) {
                // ModConfig has a no-argument constructor, so Gson starts from the field defaults,
                // and keys missing from the file keep those defaults.
                instance = GSON.fromJson(reader, ModConfig.class);
                // Gson yields null for an empty file. The defaults are then used in memory, but
                // the file on disk is not rewritten.
                if (instance == null) instance = new ModConfig();
            } catch (Exception e) {
                LOGGER.error("Failed to load rss-gutenberg config, using defaults", e);
                // The unreadable file is left as it is, since save is not called on this path.
                instance = new ModConfig();
            }
        } else {
            instance = new ModConfig();
            // save serializes the static instance, so instance must be assigned before this call.
            save();
            LOGGER.info("Created default rss-gutenberg config at {}", configFile);
        }
    }

    public static void save() {
        Path configFile = FabricLoader.getInstance().getConfigDir().resolve("rss-gutenberg.json");
        try (Writer writer = Files.newBufferedWriter(configFile)) {
            GSON.toJson(instance, writer);
        } catch (Exception e) {
            LOGGER.error("Failed to save rss-gutenberg config", e);
        }
    }

    public class_1792 getTradeItemObject() {
        // Skips the registry lookup entirely for a missing or blank id.
        if (tradeItem == null || tradeItem.isBlank()) return class_1802.field_8687;
        try {
            // Any exception from building the id or from the lookup lands in the catch below and
            // yields the same fallback item.
            class_2960 loc = new class_2960(tradeItem);
            class_1792 item = class_7923.field_41178.method_10223(loc);
            // unknown item returns AIR, fall back to emerald
            return item == class_1802.field_8162 ? class_1802.field_8687 : item;
        } catch (Exception e) {
            LOGGER.warn("Invalid tradeItem '{}', defaulting to emerald", tradeItem);
            return class_1802.field_8687;
        }
    }
}
