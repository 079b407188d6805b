package com.cysanix.launchersupport;

/**
 * Resource ids used by the launchersupport package.
 */
public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0004;
        public static final int AppTheme = 0x7f0b0021;
    }
    
    public static final class drawable {
        public static final int ic_launcher = 0x7f02062f;
    }
    
    public static final class string {
        public static final int shop20_caption_market_google_play = 0x7f0804b9;
        public static final int shop20_caption_market_tstore = 0x7f0804ba;
        public static final int shop20_caption_market_wandoujia = 0x7f0804bb;
    }
}
