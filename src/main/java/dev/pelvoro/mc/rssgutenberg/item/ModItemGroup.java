/*
 * Builds one Fabric item group titled "RSS Gutenberg" and registers it under the mod id with the
 * path "books". Its entries callback asks BookManager for every book each time it runs, so the
 * group lists whatever books exist at that moment. When none exist, it shows a single placeholder
 * book that explains the setup.
 */
package dev.pelvoro.mc.rssgutenberg.item;

import dev.pelvoro.mc.rssgutenberg.BookManager;
import dev.pelvoro.mc.rssgutenberg.RSSGutenberg;

import java.util.List;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ModItemGroup {

    public static final class_2960 ID = new class_2960(RSSGutenberg.MOD_ID, "books");
    /**
     * Stays null until register runs.
     */
    public static class_1761 TAB;

    public static void register() {
        TAB = FabricItemGroup.builder()
                .method_47321(class_2561.method_43470("RSS Gutenberg"))
                .method_47320(() -> new class_1799(class_1802.field_8360))
                .method_47317((params, output) -> {
                    // Read inside the callback rather than at registration time, so books added
                    // after startup appear the next time the entries are built.
                    List<class_1799> all = BookManager.getInstance().getAllBooks();
                    if (all.isEmpty()) {
                        // Placeholder shown while no books exist yet
                        class_1799 placeholder = new class_1799(class_1802.field_8360);
                        class_2487 tag = placeholder.method_7948();
                        // The placeholder's tag gets a title, an author, a resolved flag of 1, and
                        // one page.
                        tag.method_10582("title", "No articles yet");
                        tag.method_10582("author", "RSS Gutenberg");
                        tag.method_10567("resolved", (byte) 1);
                        class_2499 pages = new class_2499();
                        // The page is stored as a JSON text string, which is why the inner quotes
                        // are escaped. It points players to feedUrl and the check command.
                        pages.add(class_2519.method_23256(
                                "{\"text\":\"Configure feedUrl in config/rss-gutenberg.json, then run /rssgutenberg check\"}"
                        ));
                        tag.method_10566("pages", pages);
                        output.method_45420(placeholder);
                    } else {
                        all.forEach(output::method_45420);
                    }
                })
                .method_47324();

        // Registration uses TAB, so the build above must finish first.
        class_2378.method_10230(class_7923.field_44687, ID, TAB);
    }
}
