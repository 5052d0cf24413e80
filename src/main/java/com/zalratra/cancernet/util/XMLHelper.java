/*
 * Turns XML feed strings into model objects: ContentNode lists for browse pages and info items, a
 * single detail node, TreeNode question groups and CancerType links, plus a
 * ContentNode-to-NewsItem copy. Each call parses its own string, so calls share no state. Most
 * methods stream with an XmlPullParser that keeps the latest text event and assigns it when a
 * matching end tag closes. parseNewXML instead reads a DOM through JOOX and links nodes by the
 * name of their enclosing item. Errors are logged with Timber, and parseCancerTypeLinks then
 * returns null.
 */
package com.zalratra.cancernet.util;

import android.text.TextUtils;
import android.util.Pair;

import com.zalratra.cancernet.model.CancerType;
import com.zalratra.cancernet.model.ContentNode;
import com.zalratra.cancernet.model.NewsItem;
import com.zalratra.cancernet.model.TreeNode;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.joox.JOOX;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class XMLHelper {

    /**
     * This is a plain substring test on the whole string, so the word hierarchy anywhere, even
     * inside text, sends the feed to the DOM reader.
     */
    public static ArrayList<ContentNode> parseXML(String xml) {
        if (xml.contains("hierarchy")) {
            return parseNewXML(xml);
        }
        return parseOldXML(xml);
    }

    /**
     * Streams the feed with a single current node; a subitem nests one level under its item, and
     * the enclosing item is kept in parent until the subitem closes.
     */
    private static ArrayList<ContentNode> parseOldXML(String xml) {

        ArrayList<ContentNode> parsedNodes = new ArrayList<>();

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // XML tag names are case-sensitive, so closing tags written as Link are lower-cased to
            // match a link start tag; otherwise the parser stops with a mismatch error.
            String cleanedXml = xml.replace("</Link>", "</link>");
            xpp.setInput(new StringReader(cleanedXml));

            int eventType = xpp.getEventType();
            ContentNode node = null;
            ContentNode parent = null;
            // text holds the latest TEXT event and is not cleared, so an end tag whose element has
            // no text of its own receives the text seen before it.
            String text = null;
            String href = null;
            String url = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String name = xpp.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:

                        // Attributes can only be read at the start tag, so the link1 and enclosure
                        // links are kept here for their end tags.
                        href = xpp.getAttributeValue(null, "href");
                        url = xpp.getAttributeValue(null, "url");

                        if (name.equalsIgnoreCase("item")) {
                            node = new ContentNode();
                        } else if (name.equalsIgnoreCase("subitem")) {
                            // keep track of the parent node
                            parent = node;
                            // A subitem must sit inside an item: if one comes first, node is null,
                            // the exception reaches the catch below and only the nodes finished so
                            // far are returned.
                            node.setHasChildLinks(true);
                            if (node.getChildNodes() == null) {
                                node.setChildNodes(new ArrayList<>());
                            }

                            node = new ContentNode();
                            node.setParentNode(parent);
                        }

                        break;

                    case XmlPullParser.TEXT:

                        text = xpp.getText();

                        break;

                    case XmlPullParser.END_TAG:

                        // Until the first item starts, node is null and end tags such as a channel
                        // title are ignored.
                        if (node != null) {
                            if (name.equalsIgnoreCase("item")) {
                                parsedNodes.add(node);
                            } else if (name.equalsIgnoreCase("subitem")) {
                                // The finished subitem joins the parent's children, then the
                                // parent becomes current again so its later tags fill the item
                                // rather than the subitem.
                                parent.getChildNodes().add(node);
                                node = parent;
                            } else if (name.equalsIgnoreCase("title") || name.equalsIgnoreCase("hierarchy")) {
                                node.setName(text);
                            } else if (name.equalsIgnoreCase("Description") || name.equalsIgnoreCase("Desciption")) {
                                node.setDescription(text);
                            } else if ((name.equalsIgnoreCase("Node") || name.equalsIgnoreCase("link")) && (node.getLink() == null || node.getLink().length() == 0)) {
                                node.setLink(text);
                            } else if (name.equalsIgnoreCase("link1")) {
                                // href was read at the latest start tag; when present it replaces
                                // the element text, so an attribute beats the text.
                                node.setLink(text);
                                if (href != null) {
                                    node.setLink(href);
                                }
                            } else if (name.equalsIgnoreCase("enclosure")) {
                                if (url != null) {
                                    node.setLink(url);
                                }
                            } else if (name.equalsIgnoreCase("pubDate")) {
                                // The heading keeps the full pubDate text, before it is cut down
                                // for the date.
                                if (text.startsWith("Approved")) {
                                    node.setHeading(text);
                                }
                                // The kept part runs from after the first space to nine characters
                                // before the last space and must read as day, English month
                                // abbreviation and four-digit year; otherwise an exception ends
                                // parsing with the nodes already added.
                                text = text.substring(text.indexOf(" ") + 1, text.lastIndexOf(" ") - 9);
                                Date publishDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).parse(text);
                                node.setPublished(publishDate);
                            } else if (name.equalsIgnoreCase("published")) {
                                // Only the part before the first T is parsed; without a T,
                                // substring throws and parsing stops. published and updated write
                                // the same field, so whichever closes last sets it.
                                text = text.substring(0, text.indexOf("T"));
                                Date publishDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(text);
                                node.setPublished(publishDate);
                            } else if (name.equalsIgnoreCase("updated")) {
                                text = text.substring(0, text.indexOf("T"));
                                Date publishDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(text);
                                node.setPublished(publishDate);
                            }
                        }

                        break;

                }

                eventType = xpp.next();
            }

        } catch (Exception e) {
            // The caller gets the items completed before the failure and never null.
            Timber.e(e, "Error parsing XML: " + e.getMessage());
        }

        return parsedNodes;
    }

    /**
     * Builds nodes from hierarchy elements, then makes passes over them: collect the nodes that
     * hold nested items, find an editor entry and the top-level display nodes, then fill those
     * parents' child lists. Only displayNodes is returned; deeper nodes reach the caller through
     * child lists.
     */
    private static ArrayList <ContentNode> parseNewXML(String xml) {

        ArrayList <ContentNode> parsedNodes = new ArrayList<>();
        ArrayList<ContentNode> displayNodes = new ArrayList<>();
        // depth and parsedNodes gain one entry each per node, so index i in both refers to the
        // same node; zip depends on that.
        ArrayList<Integer> depth = new ArrayList<>();
        ArrayList<ContentNode> parentNodes = new ArrayList<>();
        ArrayList<Integer> parentDepths = new ArrayList<>();

        // mMin is the pull-parser depth of the first item start tag, or 0 when that scan fails;
        // each node's ancestor count is compared with it.
        int mMin = getXMLdepth(xml, "min");

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));

            JOOX.$(dBuilder.parse(is)).find("hierarchy").each(ctx -> {

                // text() on an empty selection gives null, so only hierarchy elements whose parent
                // is an item become nodes.
                if(JOOX.$(ctx).parent("item").text() != null) {

                    ContentNode node = new ContentNode();

                    // The name is the last bar-separated segment, so A|B|C gives C; text without a
                    // bar is used whole.
                    String[] arr = JOOX.$(ctx).text().split("\\|");
                    node.setName(arr[arr.length - 1]);
                    node.setLink(JOOX.$(ctx).siblings("node").text());
                    node.setDescription(JOOX.$(ctx).siblings("description").text());

                    String heading = JOOX.$(ctx).siblings("pubDate").text();
                    if (heading != null && heading.startsWith("Approved")) {
                        node.setHeading(heading);
                    }

                    // parent is a fresh node built from the fields of the enclosing item, not the
                    // node made for that item, so children of one item get separate parent objects
                    // and later passes match parents by name.
                    ContentNode parent = new ContentNode();
                    // When the enclosing item has no hierarchy sibling, the parent's name stays
                    // null and such nodes never match a parent by name below.
                    if(JOOX.$(ctx).parent("item").siblings("hierarchy").text() == null) {
                        parent.setName(JOOX.$(ctx).parent("item").siblings("hierarchy").text());
                    } else {
                        arr = JOOX.$(ctx).parent("item").siblings("hierarchy").text().split("\\|");
                        parent.setName(arr[arr.length - 1]);
                    }
                    parent.setLink(JOOX.$(ctx).parent("item").siblings("node").text());
                    parent.setDescription(JOOX.$(ctx).parent("item").siblings("description").text());
                    parent.setHasChildLinks(true);
                    if (parent.getChildNodes() == null) {
                        parent.setChildNodes(new ArrayList<>());
                    }

                    // A hierarchy with an item sibling means its item holds nested items, so the
                    // node is flagged and given an empty child list for the last pass.
                    if(JOOX.$(ctx).siblings("item").text() != null) {
                        node.setHasChildLinks(true);
                        if (node.getChildNodes() == null) {
                            node.setChildNodes(new ArrayList<>());
                        }
                    }

                    // keep track of the parent node
                    node.setParentNode(parent);
                    // add node to it's parent childnodes list
                    parent.getChildNodes().add(node);

                    depth.add(JOOX.$(ctx).parents().size());
                    parsedNodes.add(node);
                }

            });

            // Get only parent nodes which have child links
            for(Pair<Integer,ContentNode> pair : zip(depth, parsedNodes)) {
                if(pair.second.getHasChildLinks()) {
                    parentNodes.add(pair.second);
                    parentDepths.add(pair.first);
                }
            }

            ContentNode editorNode = new ContentNode();
            ContentNode parentEditor = new ContentNode();
            for (Pair<Integer, ContentNode> parentPair : zip(parentDepths, parentNodes)) {
                ContentNode parent = parentPair.second;
                for(Pair<Integer,ContentNode> pair : zip(depth, parsedNodes)) {
                    ContentNode node = pair.second;

                    // A node whose recorded parent name equals this parent's, ignoring case, and
                    // whose description mentions Editor in Chief becomes the editor entry; the
                    // last match wins. Each node needs a description here, or the exception ends
                    // parsing.
                    if (pair.second.getParentNode().getName() != null && pair.second.getParentNode().getName().equalsIgnoreCase(parent.getName()) && node.getDescription().contains("Editor in Chief")) {
                        parentEditor = parent;
                        editorNode = node;
                    }

                    // Display nodes sit at the first item's depth and have a digit in their link,
                    // such as page12 but not about; contains() stops repeats because this runs
                    // once per parent. With no parent nodes the result is empty.
                    if (mMin == pair.first && !displayNodes.contains(node) && node.getLink().matches(".*\\d+.*")) {
                        displayNodes.add(node);
                    }
                }
            }

            // Add editors only on main page
            if(editorNode.getName() != null) {
                // The editor is appended before the last pass, so it comes first among that
                // parent's children.
                parentEditor.getChildNodes().add(editorNode);
            }

            // Create subnodes
            for (Pair<Integer, ContentNode> parentPair : zip(parentDepths, parentNodes)) {
                ContentNode parent = parentPair.second;
                for(Pair<Integer,ContentNode> pair : zip(depth, parsedNodes)) {
                    ContentNode node = pair.second;

                    // Children go to every parent with the same name, ignoring case, so repeated
                    // names put a node in several lists; the editor entry and digitless links are
                    // left out.
                    if (pair.second.getParentNode().getName() != null && pair.second.getParentNode().getName().equalsIgnoreCase(parent.getName())) {
                        if(!node.getDescription().contains("Editor in Chief")) {
                            if (node.getLink().matches(".*\\d+.*")) {
                                parent.getChildNodes().add(node);
                            }
                        }
                    }
                }
            }

        } catch (Exception e){
            // Whatever displayNodes holds at the failure is returned.
            Timber.e(e, "Error parsing XML: " + e.getMessage());
        }

        return displayNodes;
    }

    /**
     * Streams the document once to measure item start-tag depths: the first seen and the deepest.
     * A start tag's depth is at least 1, so 0 in mMin means no item yet.
     */
    private static int getXMLdepth(String xml, String mode) {

        int mMin = 0;
        int mMax = 0;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            String cleanedXml = xml.replace("</Link>", "</link>");
            xpp.setInput(new StringReader(cleanedXml));

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String name = xpp.getName();
                int xDepth = xpp.getDepth();

                if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("item")) {
                    // depth of the first item encountered
                    if (mMin == 0) {
                        mMin = xDepth;
                    }
                    if (mMax < xDepth) {
                        mMax = xDepth;
                    }
                }

                eventType = xpp.next();

            }

        } catch (Exception e) {
            // A failed scan reports 0 for either mode.
            return 0;
        }

        // Any mode other than max returns the first item's depth.
        switch (mode) {
            case "min":
                return mMin;
            case "max":
                return mMax;
            default:
                return mMin;
        }
    }

    /**
     * Pairs elements by index; lists of different lengths throw, which parseNewXML catches and
     * logs like a parse error.
     */
    private static <A, B> List<Pair<A, B>> zip(List<A> a, List<B> b) {
        if(a.size() != b.size())
            throw new IllegalArgumentException("Lists must have same size");
        List<Pair<A,B>> zipped = new LinkedList<>();
        for(int i=0;i<a.size();++i) {
            zipped.add(Pair.create(a.get(i), b.get(i)));
        }
        return zipped;
    }

    /**
     * Unlike parseOldXML, this trims text, sets no publish date and lets the last node or link in
     * an item win; a pubDate starting with Approved becomes the heading.
     */
    public static ArrayList<ContentNode> parseInfoItemXml(String xml) {

        ArrayList<ContentNode> parsedNodes = new ArrayList<>();

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            String cleanedXml = xml.replace("</Link>", "</link>");
            xpp.setInput(new StringReader(cleanedXml));

            int eventType = xpp.getEventType();
            ContentNode node = null;
            String text = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String name = xpp.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("item")) {
                            node = new ContentNode();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        text = xpp.getText().trim();
                        break;

                    case XmlPullParser.END_TAG:
                        if (node != null) {

                            if (name.equalsIgnoreCase("item")) {
                                parsedNodes.add(node);
                            } else if (name.equalsIgnoreCase("title")) {
                                node.setName(text);
                            } else if (name.equalsIgnoreCase("description")) {
                                node.setDescription(text);
                            } else if (name.equalsIgnoreCase("pubDate")) {
                                if (text != null && text.startsWith("Approved")) {
                                    node.setHeading(text);
                                }
                            } else if (name.equalsIgnoreCase("node") || name.equalsIgnoreCase("link")) {
                                node.setLink(text);
                            }

                        }
                        break;
                }

                eventType = xpp.next();
            }

        } catch (Exception e) {
            Timber.e(e, "Error parsing XML: " + e.getMessage());
        }

        return parsedNodes;
    }

    /**
     * Reads one record from the whole document rather than per item: for each field the last
     * matching end tag with non-empty text wins, and pubDate counts only when it starts with
     * Approved. The result is null unless both title and description were found.
     */
    public static ContentNode parseInfoItemDetailsXml(String xml) {
        String title = null, description = null, published = null, link = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            String cleanedXml = xml.replace("</Link>", "</link>");
            xpp.setInput(new StringReader(cleanedXml));
            int eventType = xpp.getEventType();
            String text = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = xpp.getText().trim();
                        break;
                    case XmlPullParser.END_TAG:
                        // text is not reset, so an end tag with no text of its own takes the last
                        // text seen; this check only skips whitespace-only runs, which trim to
                        // empty.
                        if (!TextUtils.isEmpty(text)) {
                            if (name.equalsIgnoreCase("title")) {
                                title = text;
                            } else if (name.equalsIgnoreCase("description")) {
                                description = text;
                            } else if (name.equalsIgnoreCase("pubDate")) {
                                if (text != null && text.startsWith("Approved")) {
                                    published = text;
                                }
                            } else if (name.equalsIgnoreCase("node") || name.equalsIgnoreCase("Node") || name.equalsIgnoreCase("link")) {
                                link = text;
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            Timber.e(e, "Error parsing XML: " + e.getMessage());
        }

        if (TextUtils.isEmpty(title)) {
            Timber.e("Could not find title in info item details XML");
            return null;
        }

        if (TextUtils.isEmpty(description)) {
            Timber.e("Could not find description in info item details XML");
            return null;
        }

        // published carries the Approved text itself, not a parsed date.
        return new ContentNode(0, title, description, published, link, null);
    }

    /**
     * Without any title tag, each value becomes its own childless group; with titles, a title
     * starts a group, following values become its children, and each items end tag adds the group
     * to the list.
     */
    public static ArrayList<TreeNode<String>> parseSuggestedQuestions(String xml) {

        ArrayList<TreeNode<String>> suggestions = new ArrayList<>();

        try {
            TreeNode<String> category = new TreeNode<>("");
            // The format is chosen by a plain substring test for the title start tag on the raw
            // string.
            boolean hasCategoryTitles = xml.contains("<title>");

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            String cleanedXml = xml.replace("</Link>", "</link>");
            xpp.setInput(new StringReader(cleanedXml));

            int eventType = xpp.getEventType();
            String text = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String name = xpp.getName();

                switch (eventType) {

                    // Removing line breaks joins the words on either side, so a space survives
                    // there only if one already sat beside the break.
                    case XmlPullParser.TEXT:
                        // strip newlines and collapse repeated spaces
                        text = xpp.getText().trim().replace("\n", "").replace("\r", "").replaceAll(" +", " ");
                        break;

                    case XmlPullParser.END_TAG:
                        if (!hasCategoryTitles) {
                            if (name.equalsIgnoreCase("value")) {
                                category = new TreeNode<>(text);
                                suggestions.add(category);
                            }
                        } else {
                            // These names match case-sensitively, unlike the other tag tests here.
                            // Values closing before any title go into the initial empty-named
                            // group, listed only if an items end tag follows.
                            switch (name) {
                                case "title":
                                    category = new TreeNode<>(text);
                                    break;
                                case "value":
                                    category.addChild(text);
                                    break;
                                case "items":
                                    suggestions.add(category);
                                    break;
                            }
                        }
                        break;
                }

                eventType = xpp.next();
            }


        } catch (Exception e) {
            Timber.e(e, "Error parsing XML");
        }

        return suggestions;
    }

    /**
     * Builds a CancerType for each item that has both a title and a Node or link. Both fields are
     * cleared at each item start, so nothing carries over from the previous item or from channel
     * tags; any failure returns null instead of a partial list.
     */
    public static ArrayList<CancerType> parseCancerTypeLinks(String xml) {
        ArrayList<CancerType> cancerTypeLinks = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            String cleanedXml = xml.replace("</Link>", "</link>");
            xpp.setInput(new StringReader(cleanedXml));
            int eventType = xpp.getEventType();
            String title = null, link = null, text = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.TEXT:
                        text = xpp.getText().trim();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("item")) {
                            if (title != null && link != null) {
                                cancerTypeLinks.add(new CancerType(title, link));
                            }
                        } else if (name.equalsIgnoreCase("title")) {
                            title = text;
                        } else if (name.equalsIgnoreCase("Node") || name.equalsIgnoreCase("link")) {
                            link = text;
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("item")) {
                            title = null;
                            link = null;
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to parse cancer types XML");
            return null;
        }
        return cancerTypeLinks;
    }

    /**
     * Converts ArrayList of ContentNode objects to ArrayList of NewsItem objects
     * @param nodes, source list of ContentNode objects
     * @param category, view category value
     * @return ArrayList of NewsItems.
     */
    public static ArrayList<NewsItem> convertNodesToNewsItems(List<ContentNode> nodes, int category) {
        ArrayList<NewsItem> newsItems = new ArrayList<>();
        for (ContentNode node: nodes) {
            String title = node.getName();
            // Every item gets a name and a date: a missing name becomes the placeholder, a missing
            // date the conversion time, while description and link pass through even when null.
            if (title == null) {
                title = "(no name)";
            }
            Date published = node.getPublished();
            if (published == null) {
                published = new Date(); // default to current time
            }
            newsItems.add(new NewsItem(
                    node.getId(),
                    title,
                    node.getDescription(),
                    node.getLink(),
                    category,
                    published));
        }
        return newsItems;
    }
}
