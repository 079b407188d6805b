package com.lanritro.hs.airlogsv.util;

import com.lanritro.hs.airlog.util.AirLogger;

/**
 * The voice agent's name for the AirLog log output (info, warning, setEnableLog).
 */
public class Logger extends AirLogger {
}
