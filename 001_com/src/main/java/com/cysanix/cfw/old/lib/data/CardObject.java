/*
 * Holds one card's layout and catalog data as filled by ParsableData.parse. Position, size and
 * sequence arrive as strings, the update time as a Date, and the rest as text keyed by snake_case
 * JSON names. parseDetail claims nothing, so unmapped object or array values are skipped.
 */
package com.cysanix.cfw.old.lib.data;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonParser;

public class CardObject extends ParsableData
{
	@InjectJson("start_x") public String mX;
	@InjectJson("start_y") public String mY;
	@InjectJson("width") public String mWidth;
	@InjectJson("height") public String mHeight;
	@InjectJson("seq") public String mSeq;
    /**
     * Filled through the Date branch of parse: a value no longer than yyyy-mm-dd gets a midnight
     * time appended before Timestamp.valueOf.
     */
    @InjectJson("udate") public Date mUpdate;
    @InjectJson("card_id") public String mCardId;
    @InjectJson("card_version") public String mCardVersion;
    @InjectJson("card_preview_image_url") public String mCardPreviewImageUrl;
    @InjectJson("card_install_url") public String mCardInstallUrl;
    @InjectJson("full_card_yn") public String mFullCardYn;
    @InjectJson("mobile_comp_info") public String mMobileCompInfo;
    @InjectJson("card_frame_comp_info") public String mCardFrameCompInfo;
    @InjectJson("os_version_comp_info") public String mOsVersionCompInfo;
    @InjectJson("card_desc") public String mCardDesc;
    @InjectJson("card_nm") public String mCardNm;
    @InjectJson("mini_card_gn") public String mCardMiniCardGn;

	@Override
	protected boolean parseDetail(String p_key, JsonParser p_jp) throws IOException
	{
		return false;
	}
}
