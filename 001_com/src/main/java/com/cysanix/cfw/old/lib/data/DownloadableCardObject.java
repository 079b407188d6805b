/*
 * Describes a card package offered for download: localized names and descriptions, icon URLs,
 * version data, store install links and status flags, all filled as strings by ParsableData.parse.
 * toString dumps every public field reflectively so the whole record can be logged in one line.
 */
package com.cysanix.cfw.old.lib.data;

import java.io.IOException;
import java.lang.reflect.Field;

import org.codehaus.jackson.JsonParser;

public class DownloadableCardObject extends ParsableData
{
	@InjectJson("package_name") public String mPackageName;
	@InjectJson("name") public String mName;
	@InjectJson("name_en") public String mNameEn;
	@InjectJson("description") public String mDescription;
	@InjectJson("description_en") public String mDescriptionEn;
	@InjectJson("preview_icon_url") public String mPreviewIconUrl;
	@InjectJson("icon_url") public String mIconUrl;
	@InjectJson("version_name") public String mVersionName;
	@InjectJson("version_code") public String mVersionCode;
	@InjectJson("install_tstore_url") public String mInstallTStoreUrl;
	@InjectJson("install_tstore_pid") public String mInstallTStorePid;
	@InjectJson("install_googlestore_url") public String mInstallGoogleStoreUrl;
	@InjectJson("order_all_card") public String mOrderAllCard;
	@InjectJson("recommend") public String mRecommend;
	@InjectJson("new_card") public String mNewCard;
	@InjectJson("urgent_disable") public String mUrgentDisable;
	@InjectJson("urgent_disable_version_code") public String mUrgentDisableVersionCode;

	@Override
	protected boolean parseDetail(String p_key, JsonParser p_jp) throws IOException
	{
		return false;
	}

	@Override
	public String toString()
	{
		StringBuffer _sb = new StringBuffer();
		// getFields returns public fields, inherited ones included, so a public field added here
		// shows up in the output with no change to this method.
		Field _fields[] = getClass().getFields();
		
		if ( _fields != null )
		{
			for ( Field _f : _fields )
			{
				try
				{
					Object _obj = _f.get(this);
					
					// Every public field of this class is a String, so only unset (null) fields
					// reach the NULL branch.
					if ( _obj instanceof String )
					{
						_sb.append("'").append(_f.getName()).append("':'").append(_obj).append("',");
					}
					else
					{
						_sb.append("'").append(_f.getName()).append("': NULL,");
					}
				}
				catch (IllegalArgumentException e)
				{
					// A field that fails to read is printed and skipped; the remaining fields are
					// still appended, and the output keeps a trailing comma.
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
		}
		return _sb.toString();
	}
	
}
