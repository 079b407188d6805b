/*
 * Contract for anything that can be shown or hidden on demand.
 */
package dravonia.yatoyato.ennlibs.indicator;

/**
 * 表示と非表示する
 *
 */
public interface Indicatable {

    public void show();

    public void hide();
}
