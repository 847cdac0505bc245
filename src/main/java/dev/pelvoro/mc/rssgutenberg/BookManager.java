package dev.pelvoro.mc.rssgutenberg;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import dev.pelvoro.mc.rssgutenberg.config.ModConfig;
import dev.pelvoro.mc.rssgutenberg.feed.FeedEntry;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the full lifecycle of Written Books in the mod:
 * <ul>
 *   <li>Converting feed entries to book stacks</li>
 *   <li>Persisting them across restarts</li>
 *   <li>Notifying listeners when new books are added</li>
 * </ul>
 */
public class BookManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(RSSGutenberg.MOD_ID);
    /**
     * Pretty printing keeps the books file readable on disk, and HTML escaping is off so
     * characters like < and & stay literal in stored titles and pages.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * This is a compact serializer for page JSON, so every page string is stored on one line
     * without extra whitespace.
     */
    private static final Gson PAGE_GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * This is the maximum number of characters per book page before splitIntoChunks looks for a
     * break. A page can come out shorter when it breaks at a space or newline.
     */
    private static final int PAGE_CHARS = 240;
    /** Matches [img: URL] markers; capture group [1] = URL. */
    private static final Pattern IMG_PATTERN = Pattern.compile("\\[img: ([^\\]]{1,512})\\]");

    /**
     * This singleton is created lazily without synchronization, so the first call to getInstance
     * should happen on a single thread.
     */
    private static BookManager instance;

    // guid -> stored book, in insertion order
    private final Map<String, StoredBook> books = new LinkedHashMap<>();
    // guids that have already been turned into books
    private final Set<String> seenGuids = new HashSet<>();

    private final List<Runnable> changeListeners = new ArrayList<>();

    public static BookManager getInstance() {
        if (instance == null) instance = new BookManager();
        return instance;
    }

    private BookManager() {
        load();
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    private void notifyChanged() {
        changeListeners.forEach(Runnable::run);
    }

    // ─────────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────────

    /** Returns all currently stored books as ItemStacks ready for the player. */
    public synchronized List<class_1799> getAllBooks() {
        List<class_1799> stacks = new ArrayList<>();
        for (StoredBook b : books.values()) {
            stacks.add(toItemStack(b));
        }
        return stacks;
    }

    /** Returns the most recently added book, or empty if none. */
    public synchronized Optional<class_1799> getMostRecentBook() {
        if (books.isEmpty()) return Optional.empty();
        StoredBook last = null;
        // A LinkedHashMap iterates in insertion order, so the last value is the newest insertion.
        // After applySync, this is the last book in the received list.
        for (StoredBook b : books.values()) last = b;
        return Optional.of(toItemStack(last));
    }

    public synchronized int getBookCount() {
        return books.size();
    }

    /** Returns all stored books as plain objects (for network sync). */
    public synchronized List<StoredBook> getStoredBooks() {
        return new ArrayList<>(books.values());
    }

    /**
     * Replaces the local book store from a server sync packet (client-side only).
     * Does NOT persist — the server is authoritative.
     */
    public synchronized void applySync(List<StoredBook> received) {
        // Both collections are rebuilt together so that seenGuids always matches the keys of
        // books.
        books.clear();
        seenGuids.clear();
        for (StoredBook b : received) {
            books.put(b.guid, b);
            seenGuids.add(b.guid);
        }
        LOGGER.info("[RSS Gutenberg] Synced {} book(s) from server", books.size());
    }

    /**
     * Called after a successful poll. Adds books for all unseen entries,
     * in chronological order (oldest first).
     */
    public synchronized void processEntries(List<FeedEntry> entries) {
        ModConfig cfg = ModConfig.getInstance();
        boolean changed = false;

        // Sort by publication date so books are inserted oldest first
        List<FeedEntry> sorted = new ArrayList<>(entries);
        // Unparseable or missing dates sort as 0, so those entries come first. The sort is stable,
        // so entries with equal dates keep their feed order.
        sorted.sort(Comparator.comparingLong(e -> parseDateMillis(e.date)));

        for (FeedEntry entry : sorted) {
            // A guid that has been seen is never rebuilt, even if the entry content changes later.
            if (seenGuids.contains(entry.guid)) continue;

            seenGuids.add(entry.guid);

            String title = formatTitle(entry.title, entry.date, cfg);
            String author = resolveAuthor(entry.author, cfg);
            // This is recomputed for every new entry from the current config, so a changed feedUrl
            // affects only books created after the change.
            String siteBase = extractSiteBase(cfg.feedUrl);
            List<String> pages = buildPageChunks(entry.content, siteBase);

            StoredBook book = new StoredBook(entry.guid, title, author, pages);
            books.put(entry.guid, book);
            changed = true;

            LOGGER.info("[RSS Gutenberg] New book: {} ({} page(s))", title, pages.size());
        }

        // Saving and notifying happen only when at least one new book was added, which avoids
        // rewriting the file and rebroadcasting on polls that bring nothing new.
        if (changed) {
            save();
            notifyChanged();
            // Client receives the update via BookSyncPacket wired up in RSSGutenberg
        }
    }

    // ─────────────────────────────────────────────────
    // ItemStack construction
    // ─────────────────────────────────────────────────

    private class_1799 toItemStack(StoredBook book) {
        // Written book whose pages are stored as JSON text components.
        class_1799 stack = new class_1799(class_1802.field_8360);
        class_2487 tag = stack.method_7948();
        tag.method_10582("title", book.title);
        tag.method_10582("author", book.author);
        // Marks the book as already resolved.
        tag.method_10567("resolved", (byte) 1);

        class_2499 pageList = new class_2499();
        List<String> pages = book.pages != null ? book.pages : List.of();
        for (String page : pages) {
            pageList.add(class_2519.method_23256(chunkToPageJson(page)));
        }
        // A written book with no pages is replaced by a single placeholder page, so the stack is
        // never empty.
        if (pageList.isEmpty()) {
            JsonObject empty = new JsonObject();
            empty.addProperty("text", "(No content)");
            pageList.add(class_2519.method_23256(PAGE_GSON.toJson(empty)));
        }
        tag.method_10566("pages", pageList);
        return stack;
    }

    // ─────────────────────────────────────────────────
    // Title & Author
    // ─────────────────────────────────────────────────

    /**
     * Builds a title that fits within 16 characters.
     * The date suffix is always kept; the entry title is truncated with "..." to make room.
     */
    private String formatTitle(String rawTitle, String dateStr, ModConfig cfg) {
        String date = formatShortDate(dateStr, cfg.dateFormat);
        String suffix = date.isEmpty() ? "" : " - " + date;
        String title = rawTitle == null ? "" : rawTitle.trim();
        // Leave room for suffix; truncate title with "..." if it still overflows
        int maxTitle = 16 - suffix.length();
        if (title.length() > maxTitle) {
            // The Math.max call keeps the substring end from going negative. Without a date,
            // maxTitle is 16 and the title is cut at 13 characters.
            title = title.substring(0, Math.max(0, maxTitle - 3)) + "...";
        }
        return title + suffix;
    }

    /**
     * Returns the short date portion of a publication date as MM/DD or DD/MM
     * according to the MDY/DMY format string.
     */
    private String formatShortDate(String raw, String format) {
        if (raw == null || raw.isBlank()) return "";
        // New formatter instances are built on each call because SimpleDateFormat is not
        // thread-safe. The first pattern that parses wins.
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
                sdf.setLenient(false);
                Date date = sdf.parse(raw.trim());
                // The day and month come from the JVM's default time zone, so an entry near
                // midnight UTC can show a neighbouring day.
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int d = cal.get(Calendar.DAY_OF_MONTH);
                int m = cal.get(Calendar.MONTH) + 1;
                // Any format value other than "MDY", including "DMY" or an unknown value, produces
                // DD/MM.
                if ("MDY".equalsIgnoreCase(format.trim())) {
                    return String.format("%02d/%02d", m, d);       // MM/DD
                } else {
                    return String.format("%02d/%02d", d, m);       // DD/MM
                }
            } catch (ParseException ignored) {}
        }
        return "";
    }

    private static final String[] DATE_PATTERNS = {
        "EEE, dd MMM yyyy HH:mm:ss z",
        "EEE, dd MMM yyyy HH:mm:ss Z",
        "EEE, dd MMM yyyy HH:mm:ss zzz",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd",
    };

    /**
     * Formats a raw RSS date string into MM/DD/YY or DD/MM/YY based on config.
     * Tries several common date formats from RSS/Atom feeds.
     */
    private String formatDate(String raw, String format) {
        if (raw == null || raw.isBlank()) return "";
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
                sdf.setLenient(false);
                Date date = sdf.parse(raw.trim());
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int d = cal.get(Calendar.DAY_OF_MONTH);
                int m = cal.get(Calendar.MONTH) + 1;
                int y = cal.get(Calendar.YEAR) % 100;
                if ("MDY".equalsIgnoreCase(format.trim())) {
                    return String.format("%02d/%02d/%02d", m, d, y);
                } else {
                    return String.format("%02d/%02d/%02d", d, m, y);
                }
            } catch (ParseException ignored) {}
        }
        // If no pattern matches, the trimmed raw string is returned as it is instead of an empty
        // string.
        return raw.trim();
    }

    private String resolveAuthor(String feedAuthor, ModConfig cfg) {
        // A non-blank override replaces the author of every entry. Otherwise a blank or missing
        // author becomes "Unknown".
        if (cfg.authorOverride != null && !cfg.authorOverride.isBlank()) {
            return cfg.authorOverride;
        }
        return (feedAuthor != null && !feedAuthor.isBlank()) ? feedAuthor : "Unknown";
    }

    /** Returns epoch millis of the entry date for sorting; 0 if unparseable. */
    private long parseDateMillis(String raw) {
        if (raw == null || raw.isBlank()) return 0;
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
                sdf.setLenient(false);
                return sdf.parse(raw.trim()).getTime();
            } catch (ParseException ignored) {}
        }
        return 0;
    }

    // ─────────────────────────────────────────────────
    // Content / pagination
    // ─────────────────────────────────────────────────

    private List<String> buildPageChunks(String html, String siteBase) {
        String text = processHtml(html);
        text = resolveImageUrls(text, siteBase);
        return splitIntoChunks(text);
    }

    /**
     * Resolves root-relative and relative image URLs in [img: url] markers to
     * absolute URLs using the host from the configured feed URL.
     * Already-absolute URLs (http/https/protocol-relative) are left unchanged.
     */
    private String resolveImageUrls(String text, String siteBase) {
        // Without a site base, relative image URLs are left unresolved.
        if (siteBase == null || siteBase.isBlank()) return text;
        Matcher m = IMG_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String url = m.group(1);
            if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("//")) {
                url = siteBase + (url.startsWith("/") ? "" : "/") + url;
            }
            // Re-emit with the resolved URL so the page JSON builder can parse it normally.
            m.appendReplacement(sb, Matcher.quoteReplacement("[img: " + url + "]"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Extracts scheme + host (+ non-standard port) from the configured feed URL.
     * e.g. {@code https://blog.example/feed.xml} maps to {@code https://blog.example}
     */
    private static String extractSiteBase(String feedUrl) {
        if (feedUrl == null || feedUrl.isBlank()) return "";
        try {
            URI uri = new URI(feedUrl);
            String scheme = uri.getScheme();
            String host   = uri.getHost();
            if (scheme == null || host == null) return "";
            int port = uri.getPort();
            if (port != -1 && !(scheme.equals("http")  && port == 80)
                           && !(scheme.equals("https") && port == 443)) {
                return scheme + "://" + host + ":" + port;
            }
            return scheme + "://" + host;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Strips / converts HTML to plain text.
     * - Images become [img: URL] markers (clickable + hover in page JSON).
     * - Block elements become newlines.
     * - All remaining tags are removed.
     * - Common HTML entities are decoded.
     */
    private String processHtml(String html) {
        // The same placeholder text as an empty book is used, so it ends up as a single page.
        if (html == null || html.isBlank()) return "(No content)";

        // Convert <img src="URL" .../> -> [img: URL]  (with or without quotes around src)
        html = html.replaceAll("(?i)<img[^>]+src=[\"']([^\"']{1,512})[\"'][^>]*>", "[img: $1]");
        html = html.replaceAll("(?i)<img[^>]+src=([^\\s>\"']{1,512})[^>]*>", "[img: $1]");
        // Block elements -> newlines
        html = html.replaceAll("(?i)<br\\s*/?>", "\n");
        html = html.replaceAll("(?i)<p[^>]*>", "\n\n");
        html = html.replaceAll("(?i)</p>", "");
        html = html.replaceAll("(?i)<li[^>]*>", "\n• ");
        html = html.replaceAll("(?i)</li>", "");
        html = html.replaceAll("(?i)<h[1-6][^>]*>", "\n\n");
        html = html.replaceAll("(?i)</h[1-6]>", "\n");
        html = html.replaceAll("(?i)<(div|tr|td|th|blockquote)[^>]*>", "\n");
        // Remove all remaining tags (up to 500 characters long)
        html = html.replaceAll("<[^>]{0,500}>", "");

        // Decode common HTML entities
        html = html
            .replace("&lt;",    "<")
            .replace("&gt;",    ">")
            .replace("&quot;",  "\"")
            .replace("&apos;",  "'")
            .replace("&#39;",   "'")
            .replace("&nbsp;",  " ")
            .replace("&mdash;", "—")
            .replace("&ndash;", "–")
            .replace("&hellip;","...")
            // Last, so an escaped entity such as &amp;lt; stays &lt;
            .replace("&amp;",   "&");

        // Collapse runs of horizontal whitespace
        html = html.replaceAll("[ \t]+", " ");
        // Collapse more than two consecutive newlines into two
        html = html.replaceAll("\n{3,}", "\n\n");
        return html.trim();
    }

    /**
     * Splits text into pages of at most PAGE_CHARS characters.
     * Breaks at the last newline or space before the limit when possible.
     */
    private List<String> splitIntoChunks(String text) {
        List<String> chunks = new ArrayList<>();
        int pos = 0;
        while (pos < text.length()) {
            int end = Math.min(pos + PAGE_CHARS, text.length());
            if (end < text.length()) {
                // Find last break point (newline or space, whichever comes later)
                int lastNL    = text.lastIndexOf('\n', end);
                int lastSpace = text.lastIndexOf(' ',  end);
                int breakAt   = Math.max(lastNL, lastSpace);
                // The break is used only if it is after pos. With no break point, the text is
                // hard-cut at PAGE_CHARS characters, which can split a word across pages.
                if (breakAt > pos) end = breakAt + 1;
            }
            // An [img: ...] marker is never cut: the page ends before it, or after it when it
            // starts the page.
            Matcher img = IMG_PATTERN.matcher(text).region(pos, text.length());
            while (img.find() && img.start() < end) {
                if (img.end() > end) end = img.start() > pos ? img.start() : img.end();
            }
            String chunk = text.substring(pos, end).trim();
            if (!chunk.isEmpty()) chunks.add(chunk);
            pos = end;
        }
        // Text that is empty or only whitespace still produces one page.
        if (chunks.isEmpty()) chunks.add("(No content)");
        return chunks;
    }

    /**
     * Converts a plain-text page chunk (with optional [img: URL] markers) into
     * a Minecraft text-component JSON string that can be stored in a Written Book.
     * [img: URL] becomes a blue underlined "[Image]" link that opens the URL in
     * the browser, with the URL (shortened to 60 characters) shown on hover.
     * If there are no markers the text is wrapped in a simple {@code {"text":"..."}} object.
     */
    private static String chunkToPageJson(String chunk) {
        // Strip control characters other than newline before processing.
        chunk = chunk.replaceAll("[\\x00-\\x09\\x0B-\\x1F\\x7F]", "");

        Matcher m = IMG_PATTERN.matcher(chunk);
        if (!m.find()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("text", chunk);
            return PAGE_GSON.toJson(obj);
        }

        // Build: {"text":"","extra":[...]}
        m.reset();
        JsonObject root = new JsonObject();
        root.addProperty("text", "");
        JsonArray extra = new JsonArray();
        int last = 0;
        while (m.find()) {
            if (m.start() > last) {
                JsonObject textPart = new JsonObject();
                textPart.addProperty("text", chunk.substring(last, m.start()));
                extra.add(textPart);
            }
            String url = m.group(1);
            // URLs over 60 characters show 57 characters plus "...", which makes exactly 60. The
            // click target always keeps the full URL.
            String tooltip = url.length() > 60 ? url.substring(0, 57) + "..." : url;

            JsonObject clickEvent = new JsonObject();
            clickEvent.addProperty("action", "open_url");
            clickEvent.addProperty("value", url);

            JsonObject hoverContents = new JsonObject();
            hoverContents.addProperty("text", tooltip);
            JsonObject hoverEvent = new JsonObject();
            hoverEvent.addProperty("action", "show_text");
            hoverEvent.add("contents", hoverContents);

            JsonObject link = new JsonObject();
            link.addProperty("text", "[Image]");
            link.addProperty("color", "blue");
            link.addProperty("underlined", true);
            link.add("clickEvent", clickEvent);
            link.add("hoverEvent", hoverEvent);

            extra.add(link);
            last = m.end();
        }
        if (last < chunk.length()) {
            JsonObject textPart = new JsonObject();
            textPart.addProperty("text", chunk.substring(last));
            extra.add(textPart);
        }
        root.add("extra", extra);
        return PAGE_GSON.toJson(root);
    }

    // ─────────────────────────────────────────────────
    // Persistence
    // ─────────────────────────────────────────────────

    private Path booksFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("rss-gutenberg-books.json");
    }

    private void load() {
        Path path = booksFile();
        // A missing file means an empty store. On a read or parse error the store stays empty, and
        // the next save overwrites the file.
        if (!Files.exists(path)) return;
        try (Reader reader = Files.newBufferedReader(path)) {
            Type listType = new TypeToken<List<StoredBook>>(){}.getType();
            List<StoredBook> list = GSON.fromJson(reader, listType);
            if (list != null) {
                for (StoredBook b : list) {
                    // Entries without a guid are dropped because they cannot be keyed or
                    // deduplicated.
                    if (b.guid != null) {
                        books.put(b.guid, b);
                        seenGuids.add(b.guid);
                    }
                }
                LOGGER.info("[RSS Gutenberg] Loaded {} stored book(s)", books.size());
            }
        } catch (Exception e) {
            LOGGER.error("[RSS Gutenberg] Failed to load books store", e);
        }
    }

    private void save() {
        Path path = booksFile();
        // The file is written in place, so a failure partway through can leave it truncated.
        try (Writer w = Files.newBufferedWriter(path)) {
            GSON.toJson(new ArrayList<>(books.values()), w);
        } catch (Exception e) {
            LOGGER.error("[RSS Gutenberg] Failed to save books store", e);
        }
    }

    // ─────────────────────────────────────────────────
    // Serialisation POJO
    // ─────────────────────────────────────────────────

    public static class StoredBook {
        public String guid;
        public String title;
        public String author;
        public List<String> pages;

        public StoredBook() {}
        /**
         * The pages list is stored by reference, not copied.
         */
        public StoredBook(String guid, String title, String author, List<String> pages) {
            this.guid   = guid;
            this.title  = title;
            this.author = author;
            this.pages  = pages;
        }
    }
}
