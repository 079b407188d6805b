package com.lanritro.hs.airlogsv.util;

import com.lanritro.hs.airlog.util.CommonUtil2;

/**
 * The voice agent's name for the AirLog helpers (isNullString).
 */
public class CommonUtil extends CommonUtil2 {
}
