/*
 * Builds an RssFeed from SAX events by turning each closing element's name into a setter that is
 * called by reflection. startDocument creates the feed, and startElement resets the text buffer;
 * for an item element it also creates a TrendingItem and adds it to the feed. characters
 * accumulates text, and endElement passes that text to set<Name> on the feed, or on the current
 * item once any item has started. getResult returns null until a parse has started the document.
 */
package com.cysanix.launcher.search.googletrends;

import java.lang.reflect.Method;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssHandler extends DefaultHandler {
	private RssFeed rssFeed;
	private TrendingItem rssItem;
	private StringBuilder stringBuilder;

	@Override
	public void startDocument() {
		rssFeed = new RssFeed();
	}

	public RssFeed getResult() {
		return rssFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		stringBuilder.append(ch, start, length);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Replaced at every opening tag, so a closing tag's setter sees only the text since the
		// most recent opening tag.
		stringBuilder = new StringBuilder();

		if (qName.equals("item") && rssFeed != null) {
			rssItem = new TrendingItem();
			rssFeed.addItem(rssItem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		try {
			// rssItem is never cleared, so after the first item every closing element, including
			// channel-level ones, is applied to the latest item.
			if (rssFeed != null && rssItem == null) {
				if (qName != null && qName.length() > 0) {
					StringBuilder setMethod = new StringBuilder();
					setMethod.append("set");
					// For example, "pubDate" becomes setPubDate. An element with no matching
					// String setter throws NoSuchMethodException, which is caught below, and that
					// element is skipped.
					setMethod.append(qName.substring(0, 1).toUpperCase());
					setMethod.append(qName.substring(1));

					Method setValue = rssFeed.getClass().getMethod(setMethod.toString(), String.class);
					setValue.invoke(rssFeed, stringBuilder.toString());
				}
			} else {
				if (rssItem != null) {
					if (qName.equals("ht:picture")) {
						qName = "picture";
					} else if (qName.equals("ht:approx_traffic")) {
						qName = "traffic";
					} else if (qName.equals("ht:news_item_url")) {
						// Only the first non-empty news URL in an item is kept; later ones are
						// skipped.
						if (rssItem.getNewsItemUrl() != null && !"".equals(rssItem.getNewsItemUrl())) {
							return;
						} else {
							qName = "newsItemUrl";
						}
					}
					StringBuilder setMethod = new StringBuilder();
					setMethod.append("set");
					setMethod.append(qName.substring(0, 1).toUpperCase());
					setMethod.append(qName.substring(1));

					Method setValue = rssItem.getClass().getMethod(setMethod.toString(), String.class);
					setValue.invoke(rssItem, stringBuilder.toString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
