/*
 * Immutable value holding one fetched feed item's guid, title, author, date and content as
 * strings, taken in that order with no checks, so any of them may be null.
 */
package dev.pelvoro.mc.rssgutenberg.feed;

public class FeedEntry {

    public final String guid;
    public final String title;
    public final String author;
    public final String date;
    public final String content;

    public FeedEntry(String guid, String title, String author, String date, String content) {
        this.guid = guid;
        this.title = title;
        this.author = author;
        this.date = date;
        this.content = content;
    }
}
