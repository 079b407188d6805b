/*
 * Percent-encodes or decodes each segment of a delimited path separately, so the delimiters
 * themselves stay as they are.
 */
package dravonia.yatoyato.ennlibs.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class UriUtils {

	private static final String TAG = UriUtils.class.getSimpleName();

	private UriUtils() {
		// 使用禁止
	}

	public static String encodePath(String paramPath, String delimiter, String encoding) throws UnsupportedEncodingException {
		// Every character of delimiter separates tokens and empty tokens are skipped, so "/a//b/"
		// comes back as "a/b".
		StringTokenizer paramPathSt = new StringTokenizer(paramPath, delimiter);
		StringBuilder encodePathSb = new StringBuilder(paramPath.length());
		while (paramPathSt.hasMoreTokens()) {
			// URLEncoder writes a space as '+' and a literal '+' as %2B, so this replace only
			// turns spaces into %20: "a b/c" with "/" becomes "a%20b/c".
			encodePathSb.append(URLEncoder.encode(paramPathSt.nextToken(), encoding).replace("+", "%20"));
			encodePathSb.append(delimiter);
		}
		// 末尾に付いた区切り文字を取り除く
		if (encodePathSb.length() > 0) {
			encodePathSb.delete(encodePathSb.length() - delimiter.length(), encodePathSb.length());
		}
		return encodePathSb.toString();
	}

	public static String decodePath(String paramPath, String delimiter, String encoding) throws UnsupportedEncodingException {
		StringTokenizer paramPathSt = new StringTokenizer(paramPath, delimiter);
		StringBuilder decodePathSb = new StringBuilder(paramPath.length());
		while (paramPathSt.hasMoreTokens()) {
			// URLDecoder turns '+' into a space as well as decoding %XX sequences.
			decodePathSb.append(URLDecoder.decode(paramPathSt.nextToken(), encoding));
			decodePathSb.append(delimiter);
		}
		// 末尾に付いた区切り文字を取り除く
		if (decodePathSb.length() > 0) {
			decodePathSb.delete(decodePathSb.length() - delimiter.length(), decodePathSb.length());
		}
		return decodePathSb.toString();
	}
}
