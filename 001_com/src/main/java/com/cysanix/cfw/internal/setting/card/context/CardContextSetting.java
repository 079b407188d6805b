package com.cysanix.cfw.internal.setting.card.context;

import java.util.HashMap;

/**
 * Stored state of one card context: its meta data and the time it was removed (0 while in use).
 */
public class CardContextSetting {
	public HashMap<String, Object> metaDatas;
	public long removedDate;
}
