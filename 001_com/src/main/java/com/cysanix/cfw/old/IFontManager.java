/*
 * Declares a manager that turns a Fonts entry into a Typeface, with each entry naming its asset
 * file.
 */
package com.cysanix.cfw.old;

import android.graphics.Typeface;

public interface IFontManager extends IManager {

    /**
     * the font list
     */
    public enum Fonts {
        LATO_BLA("lato_bla.ttf"), LATO_BOL("lato_bol.ttf"), LATO_HAI(
                "lato_hai.ttf"), LATO_LIG("lato_lig.ttf"), LATO_REG(
                "lato_reg.ttf"), SKP_GO_M("SKPGo_M.mp3"),
        ;

        /**
         * This asset path is passed to the loader, and FontManager also uses it as the cache key.
         * It is matched exactly as written, including case.
         */
        public final String resourceFileName;

        private Fonts(String resName) {
            resourceFileName = resName;
        }
    }

    /**
     * get typeface
     *
     * @param aFonts
     *            {@link Fonts}
     * @return Typeface
     */
    public Typeface getFont(Fonts aFonts);

}
