/*
 * Holds one downloadable card entry, with each field filled from the JSON key named in its
 * @ParsableField. The fields include localized names and descriptions, icon URLs, install
 * locations, flags and version data.
 */
package com.cysanix.cfw.internal.network;

import com.cysanix.cfw.volley.JsonParsableObject;
import com.cysanix.cfw.volley.ParsableField;

public class ResponseDownloadableCardObject extends JsonParsableObject {

    // publics
    @ParsableField(name = "description")
    public String mDescription;
    @ParsableField(name = "description_en")
    public String mDescriptionEn;
    @ParsableField(name = "icon_url")
    public String mIconUrl;
    @ParsableField(name = "install_googlestore_url")
    public String mInstallGoogleStoreUrl;
    @ParsableField(name = "install_tstore_pid")
    public String mInstallTStorePid;
    @ParsableField(name = "install_tstore_url")
    public String mInstallTStoreUrl;
    @ParsableField(name = "name")
    public String mName;
    @ParsableField(name = "name_en")
    public String mNameEn;
    /**
     * Flags such as this one are kept as raw strings, so callers must interpret their values
     * themselves.
     */
    @ParsableField(name = "new_card")
    public String mNewCard;
    @ParsableField(name = "order_all_card")
    public String mOrderAllCard;
    @ParsableField(name = "package_name")
    public String mPackageName;
    @ParsableField(name = "preview_icon_url")
    public String mPreviewIconUrl;
    @ParsableField(name = "recommend")
    public String mRecommend;
    @ParsableField(name = "urgent_disable")
    public String mUrgentDisable;
    @ParsableField(name = "urgent_disable_version_code")
    public String mUrgentDisableVersionCode;
    /**
     * Version codes are also Strings, so numeric comparison needs parsing first. No field has an
     * initializer, so unfilled fields start as null.
     */
    @ParsableField(name = "version_code")
    public String mVersionCode;
    @ParsableField(name = "version_name")
    public String mVersionName;

    // constructor
    public ResponseDownloadableCardObject() {
        super();
    }
}
