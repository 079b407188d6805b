/*
 * Shows the SmartVoice information screen with an app icon, a version line and three tappable
 * texts. The open-source text opens PreferenceSmartVoiceInfoLicenseActivity inside the app. The
 * location and privacy texts open fixed web pages in whichever app handles ACTION_VIEW. The
 * version line fills setting_smartvoice_info_version from VersionChecker's singleton.
 */
package com.cysanix.launcher.usersettings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

public class PreferenceSmartVoiceInfoActivity extends TrackedActivity{

	private TextView versionText;
	private TextView openSourceText;
	private TextView locationText;
	private TextView personalText;
	private ImageView appIcon;
	/**
	 * Both addresses are parsed into a Uri only when their text is tapped.
	 */
	private final String locationUrl = "https://blog.app.example/category/smartvoice-location/";
	private final String privacyUrl = "https://blog.app.example/category/smartvoice-privacy-policy/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_smartvoice_info_activity);
		
		appIcon = (ImageView)findViewById(R.id.smartvoice_info_appicon);
		versionText = (TextView)findViewById(R.id.smartvoice_info_version);
		openSourceText = (TextView)findViewById(R.id.smartvoice_info_opensource);
		locationText = (TextView)findViewById(R.id.smartvoice_info_location);
		personalText = (TextView)findViewById(R.id.smartvoice_info_personal);
		
		openSourceText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PreferenceSmartVoiceInfoActivity.this, PreferenceSmartVoiceInfoLicenseActivity.class);
				startActivity(intent);
			}
		});
		
		locationText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(locationUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		personalText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(privacyUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		// The three clickable texts are used without null checks, so the layout must contain them;
		// the icon and version views may be absent.
		if(appIcon != null) {
			appIcon.setImageResource(R.drawable.appicon_smart_voice);
		}
		
		if(versionText != null) {
			// The current version is prefixed with "v" before formatting, so a version of 1.2
			// appears as "v1.2".
			String version = getString(R.string.setting_smartvoice_info_version, "v" + VersionChecker.getInstance().getCurrentVersion());
			versionText.setText(version);
		}
	}

}
