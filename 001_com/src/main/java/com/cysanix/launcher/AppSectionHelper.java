package com.cysanix.launcher;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Groups the drawer's items into index sections: one section of all folders (shown with the folder
 * icon), then one section per leading letter of the app titles (Hangul by initial consonant, Latin
 * by upper-case letter, anything else under "#").
 */
public class AppSectionHelper {

	private static final char[] INITIAL_CONSONANTS = {0x3131, 0x3131, 0x3134, 0x3137, 0x3137,
			0x3139, 0x3141, 0x3142, 0x3142, 0x3145, 0x3145, 0x3147, 0x3148, 0x3148, 0x314a,
			0x314b, 0x314c, 0x314d, 0x314e};

	public static class AppSection {
		public static final int NO_ICON = 0;
		public static final int TYPE_TEXT = 0;
		public static final int TYPE_ICON = 1;

		public int type = TYPE_TEXT;
		public String title;
		public int iconResId = NO_ICON;
		public ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
	}

	public static AppSection[] buildSections(Context context, List<? extends ItemInfo> items) {
		AppSection folders = new AppSection();
		folders.type = AppSection.TYPE_ICON;
		folders.iconResId = R.drawable.ic_semantic_folder;
		folders.title = "";
		LinkedHashMap<String, AppSection> byIndex = new LinkedHashMap<String, AppSection>();
		for (ItemInfo item : items) {
			if (item instanceof FolderInfo) {
				folders.items.add(item);
				continue;
			}
			String index = getIndex(titleOf(item));
			AppSection section = byIndex.get(index);
			if (section == null) {
				section = new AppSection();
				section.title = index;
				byIndex.put(index, section);
			}
			section.items.add(item);
		}
		ArrayList<AppSection> sections = new ArrayList<AppSection>();
		if (folders.items.size() > 0) {
			sections.add(folders);
		}
		sections.addAll(byIndex.values());
		return sections.toArray(new AppSection[sections.size()]);
	}

	/** The index a title is filed under: its Hangul initial consonant, Latin letter, or "#". */
	static String getIndex(String title) {
		if (title == null || title.length() == 0) {
			return "#";
		}
		char c = title.trim().length() > 0 ? title.trim().charAt(0) : ' ';
		if (c >= 0xac00 && c <= 0xd7a3) {
			return String.valueOf(INITIAL_CONSONANTS[(c - 0xac00) / (28 * 21)]);
		}
		if (c >= 0x3131 && c <= 0x314e) {
			return String.valueOf(c);
		}
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		return "#";
	}

	static String titleOf(Object o) {
		CharSequence title = null;
		if (o instanceof ItemInfo) {
			title = ((ItemInfo) o).title;
		} else if (o instanceof AppSection) {
			title = ((AppSection) o).title;
		}
		return title != null ? title.toString() : "";
	}

	/** Korean sorts Hangul first; every other language sorts Latin first. */
	public static String getSortLanguage(String language) {
		return "ko".equals(language) ? "ko" : "en";
	}

	public static Collator getCollator(String language) {
		return Collator.getInstance(new Locale(getSortLanguage(language)));
	}

	/** 0 for the language's own script, 1 for the other script, 2 for the rest. */
	private static int scriptRank(String title, boolean hangulFirst) {
		String t = title.trim();
		if (t.length() == 0) {
			return 2;
		}
		char c = t.charAt(0);
		boolean hangul = (c >= 0xac00 && c <= 0xd7a3) || (c >= 0x3131 && c <= 0x318e);
		boolean latin = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
		if (hangul) {
			return hangulFirst ? 0 : 1;
		}
		if (latin) {
			return hangulFirst ? 1 : 0;
		}
		return 2;
	}

	/** Orders items or sections by title: script rank first, then the language's collator. */
	public static <T> Comparator<T> getComparator(String language) {
		final String sortLanguage = getSortLanguage(language);
		final Collator collator = getCollator(sortLanguage);
		final boolean hangulFirst = "ko".equals(sortLanguage);
		return new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				String ta = titleOf(a);
				String tb = titleOf(b);
				int ra = scriptRank(ta, hangulFirst);
				int rb = scriptRank(tb, hangulFirst);
				if (ra != rb) {
					return ra - rb;
				}
				return collator.compare(ta, tb);
			}
		};
	}

	public static Comparator<AppSection> getSectionComparator(String language) {
		return getComparator(language);
	}
}
