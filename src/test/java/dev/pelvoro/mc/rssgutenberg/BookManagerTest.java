/*
 * Drives BookManager's shared singleton through processEntries, then reads stored books back by
 * guid and inspects the item stacks built from them. The stored-book file is seeded before any
 * test runs. Tests that depend on the date format or the feed URL write the config file and reload
 * ModConfig themselves, because the singleton, the config and both files persist from one test to
 * the next.
 */
package dev.pelvoro.mc.rssgutenberg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.pelvoro.mc.rssgutenberg.BookManager.StoredBook;
import dev.pelvoro.mc.rssgutenberg.config.ModConfig;
import dev.pelvoro.mc.rssgutenberg.feed.FeedEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2499;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BookManagerTest {

    private static final Path CONFIG = Path.of("config", "rss-gutenberg.json");
    private static final Path BOOKS_FILE = Path.of("config", "rss-gutenberg-books.json");

    @BeforeAll
    static void lastRunsStore() throws Exception {
        // Also creates the config folder, which holds the books file too.
        Files.createDirectories(CONFIG.getParent());
        // Written before any test calls BookManager.getInstance(), so the test expects this book
        // to be read in as the previous run's store.
        Files.writeString(BOOKS_FILE, "[{\"guid\": \"kept\", \"title\": \"Kept\", \"author\": \"A\", \"pages\": [\"p\"]}]");
    }

    private static StoredBook book(String guid) {
        // Throws, failing the test, when no stored book has the guid.
        return BookManager.getInstance().getStoredBooks().stream().filter(b -> b.guid.equals(guid)).findFirst().orElseThrow();
    }

    @Test
    void booksOfTheLastRunAreLoadedAndNotAddedAgain() {
        // Same guid with a new title and text: the stored book must stay exactly as it was.
        BookManager.getInstance().processEntries(List.of(new FeedEntry("kept", "Again", null, null, "q")));
        assertEquals("Kept", book("kept").title);
        assertEquals(List.of("p"), book("kept").pages);
    }

    @Test
    void entriesBecomeBooksOldestFirstAndAreSaved() throws Exception {
        Files.writeString(CONFIG, "{\"feedUrl\": \"https://blog.example/feed.xml\"}");
        ModConfig.load();
        BookManager books = BookManager.getInstance();
        // One hundred repetitions of "word " give 500 characters, enough to need more than one
        // 240-character page.
        String longText = "<p>" + "word ".repeat(100) + "</p><img src=\"/pic.png\">";
        // Entries are given newest first, as feeds list them, and the store is expected to hold
        // them oldest first.
        books.processEntries(List.of(
                new FeedEntry("long", "A title far too long", "Ann", "Tue, 02 Jun 2026 12:00:00 GMT", longText),
                new FeedEntry("short", "Hello", "", "Mon, 01 Jun 2026 12:00:00 GMT", "<p>Hi &amp; bye</p>")));

        List<String> guids = books.getStoredBooks().stream().map(b -> b.guid).toList();
        assertTrue(guids.indexOf("short") < guids.indexOf("long"), "oldest first");
        // With the default DMY format, 1 June gives "01/06", joined to the title with " - ".
        assertEquals("Hello - 01/06", book("short").title);
        // An empty author string is expected to become "Unknown".
        assertEquals("Unknown", book("short").author);
        // Tags are dropped and the &amp; entity is decoded.
        assertEquals(List.of("Hi & bye"), book("short").pages);
        // The long title is expected to be cut to "A tit...", which makes 16 characters with the
        // date suffix, while the 13-character "Hello - 01/06" stays whole.
        assertEquals("A tit... - 02/06", book("long").title);
        assertEquals("Ann", book("long").author);
        assertTrue(book("long").pages.size() > 1);
        book("long").pages.forEach(page -> assertTrue(page.length() <= 240, page));

        // getAllBooks is expected to list the item stacks in the same order as getStoredBooks.
        class_1799 longBook = books.getAllBooks().get(guids.indexOf("long"));
        class_2499 pages = (class_2499) longBook.method_7969().method_10580("pages");
        String lastPage = pages.get(pages.size() - 1).method_10714();
        // In the item's pages the image becomes a blue, underlined "[Image]" link that opens the
        // resolved URL, unlike the plain "[img: ...]" marker kept in the stored pages.
        assertTrue(lastPage.contains("{\"text\":\"[Image]\",\"color\":\"blue\",\"underlined\":true,"
                + "\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://blog.example/pic.png\"}"), lastPage);

        // The saved file must hold exactly as many books as the store.
        assertEquals(guids.size(), JsonParser.parseString(Files.readString(BOOKS_FILE)).getAsJsonArray().size());
    }

    @Test
    void imageMarkersAreNeverSplitAcrossPages() {
        // With 250 extra letters this URL alone is longer than a 240-character page.
        String longUrl = "https://e.example/" + "a".repeat(250);
        BookManager.getInstance().processEntries(List.of(
                new FeedEntry("straddles", "T", null, null, "x".repeat(230) + " <img src=\"https://e.example/a.png\">"),
                new FeedEntry("longer", "T", null, null, "<img src=\"" + longUrl + "\">")));
        // The marker is 30 characters long, and 230 + 1 + 30 = 261 exceeds 240, so the whole
        // marker moves to a second page and the space before it is dropped.
        assertEquals(List.of("x".repeat(230), "[img: https://e.example/a.png]"), book("straddles").pages);
        // A marker longer than a page is still kept whole on a single page.
        assertEquals(List.of("[img: " + longUrl + "]"), book("longer").pages);
    }

    @Test
    void monthFirstDatesAndTheAuthorOverride() throws Exception {
        // Replaces the config left by other tests, so this date format and the override apply
        // here.
        Files.writeString(CONFIG, "{\"dateFormat\": \"MDY\", \"authorOverride\": \"Editor\"}");
        ModConfig.load();
        BookManager books = BookManager.getInstance();
        // An ISO date and null content are accepted. MDY turns 3 June into "06/03", and the
        // override replaces the feed's author "Bob".
        books.processEntries(List.of(new FeedEntry("mdy", "Title", "Bob", "2026-06-03", null)));
        assertEquals("Title - 06/03", book("mdy").title);
        assertEquals("Editor", book("mdy").author);

    }
}
