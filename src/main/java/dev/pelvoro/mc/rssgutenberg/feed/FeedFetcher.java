/*
 * Downloads a feed from a URL, parses it with a namespace-aware DOM parser and turns each RSS item
 * or Atom entry into a FeedEntry. The root element's namespace and local name decide which branch
 * runs. Each field comes from the first present element in a fixed fallback list, with its text
 * trimmed. The helpers look only at direct children and give null or an empty list when a parent
 * or element is missing. Any other root throws IllegalArgumentException, and parse or network
 * failures pass to the caller.
 */
package dev.pelvoro.mc.rssgutenberg.feed;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an RSS 2.0 or Atom 1.0 feed into entries, in feed order; fields the feed lacks are null.
 */
public class FeedFetcher {

    private static final String ATOM = "http://www.w3.org/2005/Atom";
    private static final String DC = "http://purl.org/dc/elements/1.1/";
    private static final String CONTENT = "http://purl.org/rss/1.0/modules/content/";

    public static List<FeedEntry> fetch(String feedUrl) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without this, getNamespaceURI and getLocalName stay null, so the namespace checks below
        // could never match dc:, content: or Atom elements.
        factory.setNamespaceAware(true);
        Element root;
        try (InputStream in = URI.create(feedUrl).toURL().openStream()) {
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }

        List<FeedEntry> entries = new ArrayList<>();
        // Plain RSS 2.0 elements carry no namespace, so null is matched here and is also passed
        // for the unprefixed children below.
        if (root.getNamespaceURI() == null && root.getLocalName().equals("rss")) {
            // A missing channel gives null, which children() turns into an empty list, so such a
            // feed yields no entries rather than an error.
            Element channel = child(root, null, "channel");
            for (Element item : children(channel, null, "item")) {
                String title = text(item, null, "title");
                // The id falls back from guid to link to the title, so an item with neither still
                // gets one, for example its title "Bare".
                String guid = firstNonNull(text(item, null, "guid"), text(item, null, "link"), title);
                String author = firstNonNull(text(item, null, "author"), text(item, DC, "creator"));
                String date = firstNonNull(text(item, null, "pubDate"), text(item, DC, "date"));
                String content = firstNonNull(text(item, CONTENT, "encoded"), text(item, null, "description"));
                entries.add(new FeedEntry(guid, title, author, date, content));
            }
        } else if (ATOM.equals(root.getNamespaceURI()) && root.getLocalName().equals("feed")) {
            for (Element entry : children(root, ATOM, "entry")) {
                Element link = child(entry, ATOM, "link");
                // child() takes the first link element whatever its rel attribute, and
                // getAttribute gives an empty string, not null, when href is absent.
                String guid = firstNonNull(text(entry, ATOM, "id"), link == null ? null : link.getAttribute("href"));
                Element author = child(entry, ATOM, "author");
                entries.add(new FeedEntry(guid, text(entry, ATOM, "title"),
                        author == null ? null : text(author, ATOM, "name"),
                        firstNonNull(text(entry, ATOM, "published"), text(entry, ATOM, "updated")),
                        firstNonNull(text(entry, ATOM, "content"), text(entry, ATOM, "summary"))));
            }
        } else {
            throw new IllegalArgumentException("Not an RSS or Atom feed: <" + root.getTagName() + ">");
        }
        return entries;
    }

    private static List<Element> children(Element parent, String namespace, String name) {
        List<Element> found = new ArrayList<>();
        if (parent == null) return found;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only direct children are scanned, so an element of the same name nested deeper, for
            // example inside author, is never picked up.
            if (n instanceof Element e && name.equals(e.getLocalName()) && Objects.equals(namespace, e.getNamespaceURI())) {
                found.add(e);
            }
        }
        return found;
    }

    private static Element child(Element parent, String namespace, String name) {
        List<Element> found = children(parent, namespace, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String text(Element parent, String namespace, String name) {
        Element e = child(parent, namespace, name);
        // getTextContent joins the text of all descendants, so markup written as child elements
        // loses its tags, while escaped or CDATA markup comes through as text.
        return e == null ? null : e.getTextContent().trim();
    }

    /**
     * Only null counts as absent: an empty element gives "" from text(), and that wins over every
     * later choice.
     */
    private static String firstNonNull(String... values) {
        for (String v : values) {
            if (v != null) return v;
        }
        return null;
    }
}
