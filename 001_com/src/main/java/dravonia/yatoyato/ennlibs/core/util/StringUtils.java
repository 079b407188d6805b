package dravonia.yatoyato.ennlibs.core.util;

public class StringUtils {

	private StringUtils() {
		// 使用禁止
	}

	/**
	 * null又は空文字列の場合trueを返す。
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
