package dravonia.yatoyato.ennlibs.util.log;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

public class Logger {

	private Logger() {
		// 使用禁止
	}

	/**
	 * タグ付きのメッセージをStackLogのデバッグログとして出力する。
	 */
	public static void log(String tag, String message) {
		StackLog.d(tag, message);
	}
}
