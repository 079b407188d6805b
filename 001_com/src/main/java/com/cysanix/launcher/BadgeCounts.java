/*
 * Keeps badge counts keyed by flattened component name; a zero or negative count removes the
 * entry, so the lookup then returns 0.
 */
package com.cysanix.launcher;

import android.content.ComponentName;

import java.util.HashMap;

/**
 * @brief [UI/UX] 홈 화면의 뱃지(SNS, Message 등등) 처리 클래스
 */
public class BadgeCounts {

	private final HashMap<String, Integer> counts = new HashMap<String, Integer>();

	public void clear() {
		counts.clear();
	}

	public void setBadgeCount(ComponentName unflattenedComponent, int count) {
		String component = unflattenedComponent.flattenToString();
		if (count <= 0) {
			counts.remove(component);
		} else {
			counts.put(component, count);
		}
	}

	public int getBadgeCount(ComponentName unflattenedComponent) {
		int count = 0;

		if (unflattenedComponent != null) {
			final String component = unflattenedComponent.flattenToString();
			Integer k = counts.get(component);

			// fall back to the class name with an empty package
			if (k == null) {
				// A count stored under an empty package matches this class name in any package.
				ComponentName anyPackage = new ComponentName("",
						unflattenedComponent.getClassName());
				k = counts.get(anyPackage.flattenToString());
			}

			if (k != null) {
				count = k.intValue();
			}
		}

		// Stays 0 when the component is null or neither key matches.
		return count;
	}

}
