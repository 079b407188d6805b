/*
 * Five log levels ranked by declaration order, VERBOSE lowest at 0 and ERROR highest at 4. The
 * ordinal is both the priority and the bit position of each level's flag, and the list helpers
 * slice the cached values array around a level.
 */
package dravonia.yatoyato.ennlibs.core.log;

import java.util.ArrayList;
import java.util.List;

public enum LogPriority {

	VERBOSE, DEBUG, INFORMATION, WARNING, ERROR;
	private static final LogPriority[] sValues = values();

	public String getCapitalTag() {
		return String.valueOf(this.toString().charAt(0));
	}

	public int getBitFlag() {
		// Gives 1, 2, 4, 8 and 16 for VERBOSE through ERROR, so the flags of different levels
		// never overlap and can be ORed into one mask.
		return (int) Math.pow(2, ordinal());
	}

	public int getPriority() {
		return ordinal();
	}

	public boolean isHigher(LogPriority value) {
		return getPriority() > value.getPriority();
	}

	public boolean isLower(LogPriority value) {
		return getPriority() < value.getPriority();
	}

	// [GetList] : 参照元のログレベル以上のログレベルのリストを取得
	public List<LogPriority> getHigherLogPriorityList(boolean selfContain) {

		List<LogPriority> logPriorityHigherList = new ArrayList<>();
		// Walks from this level to the end, so WARNING yields [WARNING, ERROR]; remove drops this
		// level when selfContain is false.
		for (int i = ordinal(), s = sValues.length; i < s; i++) {
			logPriorityHigherList.add(sValues[i]);
		}
		if (!selfContain) {
			logPriorityHigherList.remove(this);
		}
		return logPriorityHigherList;
	}

	// [GetList] : 参照元のログレベル以下のログレベルのリストを取得
	public List<LogPriority> getLowerLogPriorityList(boolean selfContain) {

		List<LogPriority> logPriorityLowerList = new ArrayList<>();
		// Inserting each level at the front keeps ascending order, so DEBUG yields [VERBOSE,
		// DEBUG].
		for (int i = ordinal(); i >= 0; i--) {
			logPriorityLowerList.add(0, sValues[i]);
		}
		if (!selfContain) {
			logPriorityLowerList.remove(this);
		}
		return logPriorityLowerList;
	}

	// [GetArray] : LogPriority.values()よりも高速なLogPriority配列の取得
	public static LogPriority[] getValues() {
		// Returns the one cached array, not a copy, so a write into it is seen by every later
		// caller.
		return sValues;
	}
}
