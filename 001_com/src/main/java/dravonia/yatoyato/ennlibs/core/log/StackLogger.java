/*
 * Console back end for StackLog: error and warning go to System.err, while information, debug and
 * verbose go to System.out. Each line starts with the level's capital letter and the category in
 * brackets. Forms that carry a throwable first print a separator line and end with the throwable's
 * stack trace. The index this class reports tells StackLog which stack frame to describe.
 */
package dravonia.yatoyato.ennlibs.core.log;

public class StackLogger implements Logger {

	// [Integer] : スタックトレース配列のどの位置にログを出力をする対象となるメソッドが格納されているかの定数
	private static final int POSITION_TARGET_METHOD_IN_TRACE_STACK = 4;

	// [String] : ログエントリの区切り文字列
	private static final String SEPARATOR_LOG_LINE = "--------------------------------------------------------------------------------";

	// [String] ログの種類情報とログタグ情報の出力フォーマット
	private static final String FORMAT_LOG_TAG = "[%-12s][%-24s] ";


	/********************
	 * [Log] : Error
	 */

	// [Log] : Error(1)
	@Override
	public void e(String category, String message, Throwable throwable) {
		// Only the throwable forms print a separator, so each stack trace starts its own visually
		// separated entry.
		System.err.println(SEPARATOR_LOG_LINE);
		// Pads the level letter to 12 characters and the category to 24 inside brackets, ending
		// with a space; printf adds no newline, so the message prints on the same line.
		System.err.printf(FORMAT_LOG_TAG, LogPriority.ERROR.getCapitalTag(), category);
		System.err.println(message);
		// Throwable.printStackTrace writes to standard error, and a null throwable throws
		// NullPointerException after the header has already been printed.
		throwable.printStackTrace();
	}

	// [Log] : Error(2)
	@Override
	public void e(String category, Throwable throwable) {
		System.err.println(SEPARATOR_LOG_LINE);
		System.err.printf(FORMAT_LOG_TAG, LogPriority.ERROR.getCapitalTag(), category);
		// Ends the header line with no message; the throwable's own description opens the stack
		// trace that follows.
		System.err.println();
		throwable.printStackTrace();
	}

	// [Log] : Error(3)
	@Override
	public void e(String category, String message) {
		// No separator and no trace, so consecutive plain messages run together as single lines.
		System.err.printf(FORMAT_LOG_TAG, LogPriority.ERROR.getCapitalTag(), category);
		System.err.println(message);
	}


	/********************
	 * [Log] : Warning
	 */

	// [Log] : Warning(1)
	@Override
	public void w(String category, String message, Throwable throwable) {
		System.err.println(SEPARATOR_LOG_LINE);
		System.err.printf(FORMAT_LOG_TAG, LogPriority.WARNING.getCapitalTag(), category);
		System.err.println(message);
		throwable.printStackTrace();
	}

	// [Log] : Warning(2)
	@Override
	public void w(String category, Throwable throwable) {
		System.err.println(SEPARATOR_LOG_LINE);
		System.err.printf(FORMAT_LOG_TAG, LogPriority.WARNING.getCapitalTag(), category);
		System.err.println();
		throwable.printStackTrace();
	}

	// [Log] : Warning(3)
	@Override
	public void w(String category, String message) {
		System.err.printf(FORMAT_LOG_TAG, LogPriority.WARNING.getCapitalTag(), category);
		System.err.println(message);
	}


	/********************
	 * [Log] : Information
	 */

	// [Log] : Information(1)
	@Override
	public void i(String category, String message, Throwable throwable) {
		// Header lines go to System.out here while printStackTrace still writes to System.err, so
		// the two parts travel on different streams.
		System.out.println(SEPARATOR_LOG_LINE);
		System.out.printf(FORMAT_LOG_TAG, LogPriority.INFORMATION.getCapitalTag(), category);
		System.out.println(message);
		throwable.printStackTrace();
	}

	// [Log] : Information(2)
	@Override
	public void i(String category, Throwable throwable) {
		System.out.println(SEPARATOR_LOG_LINE);
		System.out.printf(FORMAT_LOG_TAG, LogPriority.INFORMATION.getCapitalTag(), category);
		System.out.println();
		throwable.printStackTrace();
	}

	// [Log] : Information(3)
	@Override
	public void i(String category, String message) {
		System.out.printf(FORMAT_LOG_TAG, LogPriority.INFORMATION.getCapitalTag(), category);
		System.out.println(message);
	}


	/********************
	 * [Log] : Debug
	 */

	// [Log] : Debug(1)
	@Override
	public void d(String category, String message, Throwable throwable) {
		System.out.println(SEPARATOR_LOG_LINE);
		System.out.printf(FORMAT_LOG_TAG, LogPriority.DEBUG.getCapitalTag(), category);
		System.out.println(message);
		throwable.printStackTrace();
	}

	// [Log] : Debug(2)
	@Override
	public void d(String category, Throwable throwable) {
		System.out.println(SEPARATOR_LOG_LINE);
		System.out.printf(FORMAT_LOG_TAG, LogPriority.DEBUG.getCapitalTag(), category);
		System.out.println();
		throwable.printStackTrace();
	}

	// [Log] : Debug(3)
	@Override
	public void d(String category, String message) {
		System.out.printf(FORMAT_LOG_TAG, LogPriority.DEBUG.getCapitalTag(), category);
		System.out.println(message);
	}


	/********************
	 * [Log] : Verbose
	 */

	// [Log] : Verbose(1)
	@Override
	public void v(String category, String message, Throwable throwable) {
		System.out.println(SEPARATOR_LOG_LINE);
		System.out.printf(FORMAT_LOG_TAG, LogPriority.VERBOSE.getCapitalTag(), category);
		System.out.println(message);
		throwable.printStackTrace();
	}

	// [Log] : Verbose(2)
	@Override
	public void v(String category, Throwable throwable) {
		System.out.println(SEPARATOR_LOG_LINE);
		System.out.printf(FORMAT_LOG_TAG, LogPriority.VERBOSE.getCapitalTag(), category);
		System.out.println();
		throwable.printStackTrace();
	}

	// [Log] : Verbose(3)
	@Override
	public void v(String category, String message) {
		System.out.printf(FORMAT_LOG_TAG, LogPriority.VERBOSE.getCapitalTag(), category);
		System.out.println(message);
	}


	/********************
	 * その他
	 */

	// [Get] : ログを出力したい対象となるメソッドのスタックトレース位置を取得
	@Override
	public int getTargetMethodIndexInTraceStack() {
		// StackLog reads the frame at this index from a stack array captured inside its own
		// formatting method, so the value depends on how many frames lie between that capture and
		// the calling code on the running platform.
		return POSITION_TARGET_METHOD_IN_TRACE_STACK;
	}
}
