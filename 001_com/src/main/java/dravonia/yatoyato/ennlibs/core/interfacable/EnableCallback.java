/*
 * Callback whose boolean result tells the caller whether to carry out its work.
 */
package dravonia.yatoyato.ennlibs.core.interfacable;

public interface EnableCallback {
	// [Callback] : 処理を行うか否かを決定
	boolean returnEnable();
}
