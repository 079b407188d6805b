package com.cysanix.card.huffpostcard.constants;

/**
 * Kinds of the news card: card forms, feeds of an edition and news categories.
 */
public class CardConstants {
	public enum CardType {
		CARD_TYPE_SQUARE, CARD_TYPE_RECTANGLE, CARD_TYPE_FULL
	}

	/**
	 * Feeds of an edition. The index is the feed's place in an edition's locale array (0 main feed,
	 * 1 blogs, 2 news) and in the request; the type name keys its loaded items.
	 */
	public enum RssCategory {
		RSS_FEED(0, "feed"), RSS_BLOG(1, "blog"), RSS_NEWS(2, "news"), RSS_ALL(3, "all"), RSS_CATEGORY(4, "category");

		/** The feeds a mini card merges, in order. */
		public static final String[] ARRAY_CATEGORY = { "feed", "news", "blog" };
		/** The feeds the full card merges for the Korean edition, in order. */
		public static final String[] HUFPOST_FEED_RSS = { "feed", "news", "blog" };

		private final int mIndex;
		private final String mTypeName;

		RssCategory(int index, String typeName) {
			mIndex = index;
			mTypeName = typeName;
		}

		public int getIndex() {
			return mIndex;
		}

		public String getTypeName() {
			return mTypeName;
		}

		public String getKey() {
			return mTypeName;
		}
	}

	/** News categories: index in the category list and the tag of the category feed. */
	public enum CagegoryType {
		ALL(0, "all"), POLITICS(1, "politics"), BUSINESS(2, "business"), ENTERTAINMENT(3, "entertainment"),
		LIFESTYLE(4, "lifestyle"), WOMEN(5, "women"), WORLD(6, "world"), COMEDY(7, "comedy"), MOVIE(8, "movie"),
		STYLE(9, "style");

		private final int mIndex;
		private final String mTag;

		CagegoryType(int index, String tag) {
			mIndex = index;
			mTag = tag;
		}

		public int getIndex() {
			return mIndex;
		}

		public String getTag() {
			return mTag;
		}

		public String getKey() {
			return mTag;
		}
	}
}
