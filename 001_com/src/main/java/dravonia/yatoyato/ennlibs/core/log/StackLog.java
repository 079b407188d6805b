/*
 * Static logging facade: each level method first asks isVisibleLocalLogLevel whether the level is
 * on for the tag. It then fills sLogFormat with the tag, the display-option text and the message,
 * and passes the result to the pluggable sLogger with sGlobalLogtag as category. Visibility lives
 * in bit masks, one global and one per parent tag, where a parent tag is the text before the first
 * dot. Display-option text comes from the stack frame that the logger's index points at. The
 * default sLogger discards everything and returns -1, so nothing appears until setLogger installs
 * another logger.
 */
package dravonia.yatoyato.ennlibs.core.log;

import java.security.InvalidParameterException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class StackLog {

	/**
	 * Simple class name, used as the default global tag until setGlobalLogtag changes it.
	 */
	private static final String TAG = StackLog.class.getSimpleName();

	/**
	 * Splits a tag into parent and child in getParentLogTag, so Net.Http has the parent Net.
	 */
	private static final String DELIMITER_LOGTAG_DEFAULT = ".";
	/**
	 * Used by the simple class name option to cut the package off a fully qualified name.
	 */
	private static final String DELIMITER_PACKAGE = ".";
	/**
	 * Appended once after the option text, and only when that text is not empty.
	 */
	private static final String DELIMITER_DISPLAY_OPTION_TEXT_SUFFIX = ": ";
	/**
	 * With CLASS_NAME_SIMPLE, METHOD_NAME, METHOD_LINE_NUMBER and FILE_NAME all on, these
	 * delimiters build text such as Foo.run:42[Foo.java]: in front of the message.
	 */
	private static final String DELIMITER_DISPLAY_OPTION_TEXT_METHOD_NAME_PREFIX = ".";
	private static final String DELIMITER_DISPLAY_OPTION_TEXT_METHOD_NAME_SUFFIX = "";
	private static final String DELIMITER_DISPLAY_OPTION_TEXT_METHOD_LINE_NUMBER_PREFIX = ":";
	private static final String DELIMITER_DISPLAY_OPTION_TEXT_FILE_NAME_PREFIX = "[";
	private static final String DELIMITER_DISPLAY_OPTION_TEXT_FILE_NAME_SUFFIX = "]";

	// [BFlag] : BFlagで扱う際のログレベル
	private static final int BFLAG_LOG_LEVEL_ALL_VISIBLE = LogPriority.ERROR.getBitFlag()
			| LogPriority.WARNING.getBitFlag()
			| LogPriority.INFORMATION.getBitFlag()
			| LogPriority.DEBUG.getBitFlag()
			| LogPriority.VERBOSE.getBitFlag();

	// [Format] : ログメッセージの出力フォーマット
	private static final String FORMAT_LOG_DEFAULT = "%-18s :: %s%s";

	// [GlobalLogtag] : ログ出力をする際のグローバルなログタグ
	private static String sGlobalLogtag = TAG;

	// [Format] : ログメッセージの出力フォーマット
	private static String sLogFormat = FORMAT_LOG_DEFAULT;

	// [VisibleLogLevel] : 出力が有効となっているログレベル(BFlag)
	private static int sGlobalLogVisibleLevelBflag = BFLAG_LOG_LEVEL_ALL_VISIBLE;

	// [LocalLogtagMap] : 出力が有効となっているログレベル(BFlag)をログタグごとに保持(参照元Classからアクセスをする際に使用)
	private static Map<String, Integer> sLocalLogVisibleLevelBflagMap = new HashMap<>();

	// [DisplayOption] : 各ログに付与するオプション情報
	private static TreeSet<LogDisplayOption> sDisplayOptionSet = new TreeSet<>(new Comparator<LogDisplayOption>() {
		// Orders options by ordinal, so iteration follows the enum's declaration order whatever
		// order they were added in, and an option already present is not stored twice.
		@Override
		public int compare(LogDisplayOption t0, LogDisplayOption t1) {
			int ret;
			if (t0.ordinal() > t1.ordinal()) {
				ret = 1;
			} else if (t0.ordinal() < t1.ordinal()) {
				ret = -1;
			} else {
				ret = 0;
			}
			return ret;
		}
	});

	// [Logger] : 各レベルごとのログを実際に扱うクラス
	private static Logger sLogger = new Logger() {
		// Default back end: every method does nothing, so log calls pass the level check and
		// format their text, then the text is discarded.
		@Override
		public void e(String category, String message, Throwable throwable) {

		}

		@Override
		public void e(String category, Throwable throwable) {

		}

		@Override
		public void e(String category, String message) {

		}

		@Override
		public void w(String category, String message, Throwable throwable) {

		}

		@Override
		public void w(String category, Throwable throwable) {

		}

		@Override
		public void w(String category, String message) {

		}

		@Override
		public void i(String category, String message, Throwable throwable) {

		}

		@Override
		public void i(String category, Throwable throwable) {

		}

		@Override
		public void i(String category, String message) {

		}

		@Override
		public void d(String category, String message, Throwable throwable) {

		}

		@Override
		public void d(String category, Throwable throwable) {

		}

		@Override
		public void d(String category, String message) {

		}

		@Override
		public void v(String category, String message, Throwable throwable) {

		}

		@Override
		public void v(String category, Throwable throwable) {

		}

		@Override
		public void v(String category, String message) {

		}

		@Override
		public int getTargetMethodIndexInTraceStack() {
			// A negative index makes getDisplayOptionFormattedText skip the stack lookup and
			// return an empty string.
			return -1;
		}
	};


	/********************
	 * [Log] : Error
	 */

	// [Log] : Error(1)
	public static void e(String targetClassTag, String message, Throwable throwable) {
		// A null tag throws NullPointerException in getParentLogTag before any check; a parent tag
		// with no entry of its own falls back to the global mask.
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.ERROR)) {
			// With the default format %-18s :: %s%s, the tag Net.Http, no options and the message
			// ok, the text is Net.Http padded to 18 characters followed by " :: ok". The logger
			// gets the global tag as its category, not targetClassTag.
			sLogger.e(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message), throwable);
		}
	}

	// [Log] : Error(2)
	public static void e(String targetClassTag, Throwable throwable) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.ERROR)) {
			// The message is the throwable's toString, so a null throwable throws
			// NullPointerException here whenever ERROR is visible.
			sLogger.e(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), throwable.toString()), throwable);
		}
	}

	// [Log] : Error(3)
	public static void e(String targetClassTag, String message) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.ERROR)) {
			sLogger.e(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message));
		}
	}

	// [Log] : Error(4)
	public static void e(String targetClassTag) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.ERROR)) {
			// An empty message leaves only the tag and any option text.
			sLogger.e(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), ""));
		}
	}


	/********************
	 * [Log] : Warning
	 */

	// [Log] : Warning(1)
	public static void w(String targetClassTag, String message, Throwable throwable) {
		// The warning, information, debug and verbose groups repeat the error group's four shapes
		// and differ only in the level checked and the logger method called.
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.WARNING)) {
			sLogger.w(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message), throwable);
		}
	}

	// [Log] : Warning(2)
	public static void w(String targetClassTag, Throwable throwable) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.WARNING)) {
			sLogger.w(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), throwable.toString()), throwable);
		}
	}

	// [Log] : Warning(3)
	public static void w(String targetClassTag, String message) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.WARNING)) {
			sLogger.w(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message));
		}
	}

	// [Log] : Warning(4)
	public static void w(String targetClassTag) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.WARNING)) {
			sLogger.w(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), ""));
		}
	}


	/********************
	 * [Log] : Information
	 */

	// [Log] : Information(1)
	public static void i(String targetClassTag, String message, Throwable throwable) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.INFORMATION)) {
			sLogger.i(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message), throwable);
		}
	}

	// [Log] : Information(2)
	public static void i(String targetClassTag, Throwable throwable) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.INFORMATION)) {
			sLogger.i(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), throwable.toString()), throwable);
		}
	}

	// [Log] : Information(3)
	public static void i(String targetClassTag, String message) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.INFORMATION)) {
			sLogger.i(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message));
		}
	}

	// [Log] : Information(4)
	public static void i(String targetClassTag) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.INFORMATION)) {
			sLogger.i(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), ""));
		}
	}


	/********************
	 * [Log] : Debug
	 */

	// [Log] : Debug(1)
	public static void d(String targetClassTag, String message, Throwable throwable) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.DEBUG)) {
			sLogger.d(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message), throwable);
		}
	}

	// [Log] : Debug(2)
	public static void d(String targetClassTag, Throwable throwable) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.DEBUG)) {
			sLogger.d(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), throwable.toString()), throwable);
		}
	}

	// [Log] : Debug(3)
	public static void d(String targetClassTag, String message) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.DEBUG)) {
			sLogger.d(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message));
		}
	}

	// [Log] : Debug(4)
	public static void d(String targetClassTag) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.DEBUG)) {
			sLogger.d(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), ""));
		}
	}


	/********************
	 * [Log] : Verbose
	 */

	// [Log] : Verbose(1)
	public static void v(String targetClassTag, String message, Throwable throwable) {
		// VERBOSE is the lowest level, so setVisibleGlobalLogLevelRange with any level above it
		// turns these calls off.
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.VERBOSE)) {
			sLogger.v(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message), throwable);
		}
	}

	// [Log] : Verbose(2)
	public static void v(String targetClassTag, Throwable throwable) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.VERBOSE)) {
			sLogger.v(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), throwable.toString()), throwable);
		}
	}

	// [Log] : Verbose(3)
	public static void v(String targetClassTag, String message) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.VERBOSE)) {
			sLogger.v(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), message));
		}
	}

	// [Log] : Verbose(4)
	public static void v(String targetClassTag) {
		if (isVisibleLocalLogLevel(targetClassTag, LogPriority.VERBOSE)) {
			sLogger.v(sGlobalLogtag, String.format(sLogFormat, targetClassTag, getDisplayOptionFormattedText(), ""));
		}
	}


	/********************
	 * [LogLevel] 出力
	 */

	// [Check] : 特定のログレベルの有効状態をチェック
	private static boolean isVisibleLogLevel(int targetLogLevelBflag, LogPriority checkLogLevel) {
		// ログレベルが有効な状態だとTrueを返す
		return (targetLogLevelBflag & checkLogLevel.getBitFlag()) == checkLogLevel.getBitFlag();
	}

	// [Set] : 特定のログレベルの出力の有効状態を変更
	private static int setVisibleLogLevel(int targetLogLevelBflag, boolean isVisible, LogPriority... setLogLevel) {
		// Each listed level sets (OR) or clears (AND NOT) its own bit: from 31, clearing DEBUG (2)
		// gives 29, and setting it again gives 31. An empty list returns the mask unchanged, and
		// the caller must store the returned value.
		for (LogPriority e : setLogLevel) {
			int bitFlag = e.getBitFlag();
			if (isVisible) {
				// ログレベルを有効にする
				targetLogLevelBflag |= bitFlag;
			} else {
				// ログレベルを無効にする
				targetLogLevelBflag &= ~bitFlag;
			}
		}
		return targetLogLevelBflag;
	}

	// [McheckVisibleGlobalLevel] : 指定したグローバルログレベルの有効状態をチェック
	public static synchronized boolean isVisibleGlobalLogLevel(LogPriority checkLogLevel) {
		// The global mask starts at 31, the OR of 1, 2, 4, 8 and 16, so every level is visible
		// until something changes it.
		return isVisibleLogLevel(sGlobalLogVisibleLevelBflag, checkLogLevel);
	}

	// [McheckVisibleGlobalLevel] : 指定したグローバルログレベルの出力の有効状態を変更する
	public static synchronized void setVisibleGlobalLogLevel(boolean isVisible, LogPriority... setLogLevel) {
		sGlobalLogVisibleLevelBflag = setVisibleLogLevel(sGlobalLogVisibleLevelBflag, isVisible, setLogLevel);
	}

	// [SetRange] : 指定したグローバルログレベルの出力の有効状態を変更する(二分割指定)
	public static synchronized void setVisibleGlobalLogLevelRange(LogPriority visibleBottomLogLevel) {
		// Enables the bottom level and all levels above it, then disables everything below. For
		// INFORMATION this sets 4, 8 and 16 and clears 1 and 2, leaving 28 whatever the mask was
		// before. The two lists never overlap, so their order does not change the result.
		setVisibleGlobalLogLevel(true, visibleBottomLogLevel.getHigherLogPriorityList(true).toArray(new LogPriority[]{}));
		setVisibleGlobalLogLevel(false, visibleBottomLogLevel.getLowerLogPriorityList(false).toArray(new LogPriority[]{}));
	}

	public static synchronized boolean isVisibleLocalLogLevel(String parentLogtag, LogPriority checkLogLevel) {
		parentLogtag = getParentLogTag(parentLogtag);
		// Map.get returns null for a parent tag with no entry. Unboxing that null into the int
		// parameter throws NullPointerException, and the catch turns it into a fallback to the
		// global mask.
		try {
			// 親レベル用のログタグで保存されているログレベルの有効状態をチェック
			return isVisibleLogLevel(sLocalLogVisibleLevelBflagMap.get(parentLogtag), checkLogLevel);
		} catch (NullPointerException e) {
			// グローバルログレベルの有効状態をチェック
			return isVisibleGlobalLogLevel(checkLogLevel);
		}
	}

	// [SetLocalLogLevel] 親レベルのログ出力用のログタグ(parentLogtag)の出力の有効状態を変更する
	public static synchronized void setVisibleLocalLogLevel(String parentLogtag, boolean isVisible, LogPriority... setLogLevel) {
		// Example: setVisibleLocalLogLevel("Net.Http", false, DEBUG) also silences DEBUG for
		// Net.Db and plain Net, since all three reduce to Net.
		parentLogtag = getParentLogTag(parentLogtag);

		// The first change for a tag copies the current global flags and applies the change to
		// that copy. Later global changes no longer affect this tag. The key is stored and
		// looked up using only the text before the first '.'.
		try {
			// 親レベル用のログタグで保存されているログレベルを取得
			sLocalLogVisibleLevelBflagMap.put(parentLogtag, setVisibleLogLevel(sLocalLogVisibleLevelBflagMap.get(parentLogtag), isVisible, setLogLevel));
		} catch (NullPointerException e) {
			// NULLだった場合は、グローバルログレベルの有効状態を呼び出し先でログタグごとに保持し、呼び出し元から切り替える
			sLocalLogVisibleLevelBflagMap.put(parentLogtag, setVisibleLogLevel(sGlobalLogVisibleLevelBflag, isVisible, setLogLevel));
		}
	}

	// [SetLocalRange] : 指定したローカルログレベルの出力の有効状態を変更する(ログタグベース/二分割指定)
	public static void setVisibleLocalLogLevelRange(String parentLogtag, LogPriority visibleBottomLogLevel) {
		// Every one of the five bits is either set or cleared, so the final entry does not depend
		// on the global mask: WARNING on a new tag stores 24 (8 | 16).
		setVisibleLocalLogLevel(parentLogtag, true, visibleBottomLogLevel.getHigherLogPriorityList(true).toArray(new LogPriority[]{}));
		setVisibleLocalLogLevel(parentLogtag, false, visibleBottomLogLevel.getLowerLogPriorityList(false).toArray(new LogPriority[]{}));
	}


	/********************
	 * [DisplayOption] 各ログ出力時のログ表示情報関連
	 */

	// [checkDisplayOption] : 各ログ出力時に同時に表示をするオプションの有無をチェック
	public static synchronized boolean hasDisplayOption(LogDisplayOption logDisplayOption) {
		// Membership is decided by the ordinal comparator, not by equals.
		return sDisplayOptionSet.contains(logDisplayOption);
	}

	// [SetDisplayOption] : 各ログ出力時に同時に表示をするオプションの有無を変更
	public static synchronized void setDisplayOptions(boolean isVisible, LogDisplayOption... setLogDisplayOption) {
		// Options are applied one at a time in argument order, so setDisplayOptions(true,
		// CLASS_NAME_SIMPLE, CLASS_NAME) leaves only CLASS_NAME.
		for (LogDisplayOption e : setLogDisplayOption) {
			if (isVisible) {
				// オプションを追加
				sDisplayOptionSet.add(e);
			} else {
				// オプションを削除
				sDisplayOptionSet.remove(e);
			}
			// Runs after every step, so the full and simple class names are never held together;
			// removing CLASS_NAME later does not bring CLASS_NAME_SIMPLE back.
			if (sDisplayOptionSet.contains(LogDisplayOption.CLASS_NAME)) {
				// クラス名がフルの場合は、シンプルなクラス名を含めない
				sDisplayOptionSet.remove(LogDisplayOption.CLASS_NAME_SIMPLE);
			}
		}
	}

	// [GetDisplayOptionSimpleText] : 各ログ出力時に同時に表示をするオプションの表示内容を取得
	private static String getDisplayOptionText(StackTraceElement elem, LogDisplayOption logDisplayOption) {
		// Starts empty, and the switch covers every LogDisplayOption constant, so each option
		// yields its own text.
		String ret = "";
		switch (logDisplayOption) {
			case CLASS_NAME:
				ret = elem.getClassName();
				break;
			case CLASS_NAME_SIMPLE:
				String cn = elem.getClassName();
				// Keeps what follows the last dot, so a.b.Foo gives Foo. A name with no dot makes
				// lastIndexOf return -1, so substring(0) keeps the name whole.
				ret = cn.substring(cn.lastIndexOf(DELIMITER_PACKAGE) + 1);
				break;
			case METHOD_NAME:
				ret = elem.getMethodName();
				break;
			case METHOD_LINE_NUMBER:
				// StackTraceElement reports a negative number when the line is unknown, and that
				// number is written out as it is.
				ret = String.valueOf(elem.getLineNumber());
				break;
			case FILE_NAME:
				// getFileName returns null when the frame has no file information, and
				// StringBuilder.append then writes the text null.
				ret = elem.getFileName();
				break;
		}
		return ret;
	}

	// [GetDisplayOptionFormattedText] : 各ログ出力時に同時に表示をするオプションの表示内容を取得
	private static synchronized String getDisplayOptionFormattedText() {
		// A negative index from the logger switches all option text off, even when options are
		// set.
		if (sLogger.getTargetMethodIndexInTraceStack() >= 0) {
			StringBuilder ret = new StringBuilder();
			// The index counts frames from the top of the array taken here, so it must stay below
			// the stack depth or the access throws. Adding a method between a public log method
			// and this one shifts which frame is read.
			StackTraceElement elem = Thread.currentThread().getStackTrace()[sLogger.getTargetMethodIndexInTraceStack()];
			// The TreeSet yields options in ordinal order, so the class name comes before the
			// method name, line and file.
			for (LogDisplayOption e: sDisplayOptionSet) {
				switch (e) {
					case CLASS_NAME:
					case CLASS_NAME_SIMPLE:
						ret.append(getDisplayOptionText(elem, e));
						break;
					case METHOD_NAME:
						ret.append(DELIMITER_DISPLAY_OPTION_TEXT_METHOD_NAME_PREFIX);
						ret.append(getDisplayOptionText(elem, e));
						ret.append(DELIMITER_DISPLAY_OPTION_TEXT_METHOD_NAME_SUFFIX);
						break;
					case METHOD_LINE_NUMBER:
						ret.append(DELIMITER_DISPLAY_OPTION_TEXT_METHOD_LINE_NUMBER_PREFIX);
						ret.append(getDisplayOptionText(elem, e));
						break;
					case FILE_NAME:
						ret.append(DELIMITER_DISPLAY_OPTION_TEXT_FILE_NAME_PREFIX);
						ret.append(getDisplayOptionText(elem, e));
						ret.append(DELIMITER_DISPLAY_OPTION_TEXT_FILE_NAME_SUFFIX);
						break;
				}
			}
			// With no options the result is empty, and the format's %s adds nothing before the
			// message.
			if (ret.length() > 0) ret.append(DELIMITER_DISPLAY_OPTION_TEXT_SUFFIX);
			return ret.toString();
		} else {
			return "";
		}
	}


	/********************
	 * その他
	 */

	// [Check] : 仮引数で受け取ったログタグの親ログタグが同一かどうかをチェック
	public static boolean isSameParentLogTag(String logtag0, String logtag1) {
		// Compares parents only: Net.Http and Net.Db match, but Net and Network do not.
		return getParentLogTag(logtag0).equals(getParentLogTag(logtag1));
	}

	// [GetParentLogTag] : 仮引数で受け取ったログタグの親ログタグを取得
	public static String getParentLogTag(String logtag) {
		// Cuts at the first dot, so Net.Http.Client gives Net; a tag without a dot comes back
		// unchanged.
		if (logtag.contains(DELIMITER_LOGTAG_DEFAULT)) {
			logtag = logtag.substring(0, logtag.indexOf(DELIMITER_LOGTAG_DEFAULT));
		}
		return logtag;
	}

	// [Get] : グローバルログタグの取得
	public static String getGlobalLogtag() {
		return sGlobalLogtag;
	}

	// [Get] : ログフォーマットの取得
	public static String getLogFormat() {
		return sLogFormat;
	}

	// [Get] : ロガーの取得
	public static Logger getLogger() {
		return sLogger;
	}

	// [Set] : グローバルログタグの変更
	public static void setGlobalLogtag(String globalLogtag) {
		// Used as the category of every later logger call, not as the text inside the message.
		sGlobalLogtag = globalLogtag;
	}

	// [Set] : ログフォーマットの変更
	public static void setLogFormat(String logFormat) {
		// ログフォーマットの内容のチェック
		if (logFormat.matches(".*%-?[0-9]*s.*%-?[0-9]*s.*%-?[0-9]*s.*")) {
			// Requires three string specifiers in order, each optionally left-justified with a
			// width, to take the tag, the option text and the message: %-18s :: %s%s passes, but
			// %s %s throws. matches tests the whole string, and a dot does not match line
			// terminators, so a format containing a newline is refused.
			sLogFormat = logFormat;
		} else {
			// InvalidParameterException extends IllegalArgumentException, so callers may catch
			// either one.
			throw new InvalidParameterException("Please contain two string formatters in the log format.");
		}
	}

	// [Set] : ロガーの変更
	public static void setLogger(Logger logger) {
		// The new logger's index decides which frame supplies the option text; passing null makes
		// any later visible log call throw NullPointerException.
		sLogger = logger;
	}


	/********************
	 * 列挙子
	 */

	// [Enum] : ログ表示内容用のオプション
	public enum LogDisplayOption {
		/**
		 * Declaration order is the display order, because the option set sorts by ordinal.
		 */
		CLASS_NAME,
		CLASS_NAME_SIMPLE,
		METHOD_NAME,
		METHOD_LINE_NUMBER,
		FILE_NAME;
	}
}
