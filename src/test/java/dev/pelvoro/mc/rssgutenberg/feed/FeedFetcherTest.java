/*
 * Fetches the rss.xml and atom.xml test resources through their classpath URLs and checks each
 * entry field and its fallbacks. It then checks that a non-feed document and unclosed XML are both
 * refused.
 */
package dev.pelvoro.mc.rssgutenberg.feed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FeedFetcherTest {

    private static String url(String resource) {
        // A file or jar URL, which fetch opens like any other URL.
        return FeedFetcherTest.class.getResource("/" + resource).toString();
    }

    @Test
    void readsRssItemsInFeedOrder() throws Exception {
        List<FeedEntry> entries = FeedFetcher.fetch(url("rss.xml"));
        // Items are expected in feed order.
        assertEquals(3, entries.size());

        FeedEntry first = entries.get(0);
        assertEquals("post-1", first.guid);
        assertEquals("Older post", first.title);
        assertEquals("ann@example.com", first.author);
        assertEquals("Mon, 01 Jun 2026 10:00:00 GMT", first.date);
        // The HTML inside the item is kept as text, with its tags and relative link unchanged.
        assertEquals("<p>Full <b>text</b> <img src=\"/pic.png\"></p>", first.content);

        FeedEntry noGuid = entries.get(1);
        // Without a guid, the link becomes the id.
        assertEquals("http://127.0.0.1/no-guid", noGuid.guid);
        assertEquals("Bob", noGuid.author);
        // The date is kept as written, not parsed, here in ISO form.
        assertEquals("2026-06-02T08:00:00Z", noGuid.date);
        // With no content:encoded, the description is used.
        assertEquals("Only a description", noGuid.content);

        FeedEntry bare = entries.get(2);
        // With neither guid nor link, the title becomes the id.
        assertEquals("Bare", bare.guid);
        assertNull(bare.author);
        assertNull(bare.date);
        // Missing elements give null, not empty strings.
        assertNull(bare.content);
    }

    @Test
    void readsAtomEntries() throws Exception {
        List<FeedEntry> entries = FeedFetcher.fetch(url("atom.xml"));
        assertEquals(2, entries.size());

        FeedEntry first = entries.get(0);
        assertEquals("urn:entry:1", first.guid);
        assertEquals("Atom entry", first.title);
        assertEquals("Cleo", first.author);
        assertEquals("2026-06-03T09:00:00Z", first.date);
        // The content element is read before summary.
        assertEquals("<p>Long</p>", first.content);

        FeedEntry linked = entries.get(1);
        // With no id, the first link's href is used.
        assertEquals("http://127.0.0.1/linked", linked.guid);
        assertNull(linked.author);
        // Published is used if present, otherwise updated.
        assertEquals("2026-06-05T09:00:00Z", linked.date);
        assertEquals("Only a summary", linked.content);
    }

    @Test
    void rejectsWhatIsNoFeed(@TempDir Path dir) throws Exception {
        // Well-formed XML with an html root is rejected with IllegalArgumentException.
        Path html = Files.writeString(dir.resolve("page.xml"), "<html><body>no feed</body></html>");
        assertThrows(IllegalArgumentException.class, () -> FeedFetcher.fetch(html.toUri().toString()));
        // Unclosed elements make the parser itself fail, so any exception type is accepted.
        Path broken = Files.writeString(dir.resolve("broken.xml"), "<rss><channel>");
        assertThrows(Exception.class, () -> FeedFetcher.fetch(broken.toUri().toString()));
    }
}
