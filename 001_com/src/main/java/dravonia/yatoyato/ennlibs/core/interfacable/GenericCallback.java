/*
 * Callback that hands back an object of type T when the caller asks for one.
 */
package dravonia.yatoyato.ennlibs.core.interfacable;

public interface GenericCallback<T> {
	// [Callback] : 任意のオブジェクトを返す
	T returnObject();
}
