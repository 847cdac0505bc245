/*
 * Loads itself again through the Fabric launcher's class loader and runs inGame there, so the
 * Minecraft classes it creates carry the mod's mixins. inGame sets a trade quantity and adds two
 * books. It then checks the offers of a librarian, of a villager with another profession and of
 * class_3989.
 */
package dev.pelvoro.mc.rssgutenberg.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pelvoro.mc.rssgutenberg.BookManager;
import dev.pelvoro.mc.rssgutenberg.RSSGutenberg;
import dev.pelvoro.mc.rssgutenberg.feed.FeedEntry;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.knot.KnotClient;
import net.minecraft.class_1646;
import net.minecraft.class_1802;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_3852;
import net.minecraft.class_3989;

import org.junit.jupiter.api.Test;

/** Runs inside the launcher's class loader, where the mixins are applied. */
public class MerchantOffersTest {

    @Test
    void merchantsSellTheBooks() throws Throwable {
        try {
            // Loads a second copy of this class in that loader and calls its static inGame
            // reflectively.
            KnotClient.loader().loadClass(MerchantOffersTest.class.getName()).getMethod("inGame").invoke(null);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so that assertion failures show as themselves.
            throw e.getCause();
        }
    }

    public static void inGame() throws Exception {
        Path config = Files.createDirectories(Path.of("config"));
        Files.deleteIfExists(config.resolve("rss-gutenberg-books.json"));
        // Quantity 3, checked against each librarian offer below.
        Files.writeString(config.resolve("rss-gutenberg.json"), "{\"tradeQuantity\": 3}");
        new RSSGutenberg().onInitialize();
        // Given newest first, while the offers are expected oldest first.
        BookManager.getInstance().processEntries(List.of(
                new FeedEntry("b", "Newer", null, "2026-06-02", "text"),
                new FeedEntry("a", "Older", null, "2026-06-01", "text")));

        // A librarian built with class_3852.field_17060.
        class_1646 librarian = new class_1646(class_3852.field_17060);
        class_1916 librarianOffers = librarian.method_8264();
        // Each stored book is offered once, in store order.
        assertEquals(List.of("Older - 01/06", "Newer - 02/06"), librarianOffers.stream().map(MerchantOffersTest::title).toList());
        // A level-up fills the offers again; the books already on offer are not added twice.
        Method refill = class_1646.class.getDeclaredMethod("method_7237");
        // The method is not public, so access must be opened first.
        refill.setAccessible(true);
        refill.invoke(librarian);
        // Still two after the refill, because books already on offer are skipped.
        assertEquals(2, librarianOffers.size());
        for (class_1914 offer : librarianOffers) {
            assertEquals(12, offer.method_8248());
            assertEquals(class_1802.field_8687, offer.method_8246().method_7909());
            // Matches tradeQuantity from the config.
            assertEquals(3, offer.method_8246().method_7947());
        }
        // A villager of another profession gets no book offers.
        assertTrue(new class_1646(new class_3852("farmer")).method_8264().isEmpty());

        // The trader's mixin and its pool's factory each offer the newest book.
        class_1916 traderOffers = new class_3989().method_8264();
        assertFalse(traderOffers.isEmpty());
        for (class_1914 offer : traderOffers) {
            // Every offer of class_3989 is the newest book.
            assertEquals("Newer - 02/06", title(offer));
            assertEquals(1, offer.method_8248());
        }
    }

    private static String title(class_1914 offer) {
        // The offered item's "title" tag, read from its NBT.
        return offer.method_8250().method_7969().method_10580("title").method_10714();
    }
}
