/*
 * Callback that receives progress as a total, the current count and a skip count.
 */
package dravonia.yatoyato.ennlibs.core.interfacable;

public interface Progressable {
	// [Callback] : 進捗を受け取る
	void onProgressUpdate(int total, int current, int skipCount);
}
