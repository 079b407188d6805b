/*
 * Lets the user pick the grid size for either the workspace or the all-apps screen, chosen by a
 * boolean intent extra. loadGridValues reads the stored or default size and the allowed range into
 * gridValue, and the picker starts from it. OK saves the picked size only if both axes are
 * positive and it differs from what is stored. Shrinking the workspace grid also shows a notice,
 * and the activity then finishes.
 */
package com.cysanix.launcher.usersettings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.TrackedActivity;

public class PreferenceGridActivity extends TrackedActivity {
	
	/**
	 * A boolean extra; when it is missing the workspace grid is edited.
	 */
	public static String EXTRA_WORKSPACE="workspace";
	
    private SharedPreferences preferences;
	private GridPicker gridPicker;
	/**
	 * Holds the size loaded at start, which OK compares against to detect shrinking.
	 */
	private GridPicker.GridValue gridValue = new GridPicker.GridValue();
	private boolean isWorkspace = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_grid_activity);

		Intent intent = getIntent();
		if(intent!=null){
			isWorkspace = intent.getBooleanExtra(EXTRA_WORKSPACE, true);
		}
		
		preferences = Gestures.Settings2.getSettingPreferences(this);

		gridPicker = (GridPicker)findViewById(R.id.preference_grid_picker);

		initGridPicker();

		
		findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GridPicker.GridValue gridValue = gridPicker.getValue();
				
				// A zero or negative axis saves nothing, but the activity still finishes.
				if(gridValue.x > 0 && gridValue.y > 0){
					saveGridValues(gridValue, isWorkspace);
					if(isWorkspace){
						// Shrinking either axis shows the notice; for example, going from 5x5 to
						// 4x5 shows it, while 5x5 to 6x5 does not.
						if(gridValue.x < PreferenceGridActivity.this.gridValue.x || gridValue.y < PreferenceGridActivity.this.gridValue.y)
							Toast.makeText(PreferenceGridActivity.this, R.string.setting_screen_gridsettings_noti, Toast.LENGTH_LONG).show();
					}
				}

				finish();
			}
		});
		
		setLogEventForStart("Settings Grid");
		
	}
	
	private void initGridPicker(){
		if(preferences != null){
			loadGridValues();
			// The second argument is true for the all-apps grid.
			gridPicker.initialize(gridValue, !isWorkspace);
		}
	}

	private void saveGridValues(GridPicker.GridValue value, boolean isWorkspace){
		if(preferences != null){
			String key_x = isWorkspace?"workspace.cellcount_x":"allapps.cellcount_x";
			String key_y = isWorkspace?"workspace.cellcount_y":"allapps.cellcount_y";
            
			// Integer.MAX_VALUE as the default makes a key that was never stored count as
			// different, so the first save always writes both axes.
			int x = preferences.getInt(key_x, Integer.MAX_VALUE);
			int y = preferences.getInt(key_y, Integer.MAX_VALUE);

			if(x != value.x || y != value.y){
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt(key_x, value.x);
				editor.putInt(key_y, value.y);
				// commit writes synchronously, so the values are stored before other settings are
				// notified of the change.
				editor.commit();

                UserSettingsMainActivity.notifyPreferenceChanged(this);
			}
		}
	}
	
	private void loadGridValues(){
		if(preferences != null){
			
			if(isWorkspace){
				// Workspace defaults come from LauncherModel, and both axes share the same min and
				// max.
				gridValue.x = preferences.getInt("workspace.cellcount_x" , LauncherModel.getCellCountX());
				gridValue.y = preferences.getInt("workspace.cellcount_y" , LauncherModel.getCellCountY());
				gridValue.xMin = LauncherModel.getMinAxisCellCount();
				gridValue.xMax = LauncherModel.getMaxAxisCellCount();
				gridValue.yMin = LauncherModel.getMinAxisCellCount();
				gridValue.yMax = LauncherModel.getMaxAxisCellCount();
			}else{
				final Resources resources = getResources();
				
				// All-apps defaults and per-axis limits come from integer resources.
				gridValue.x = preferences.getInt("allapps.cellcount_x", resources.getInteger(R.integer.config_appsDefaultCellCountX));
				gridValue.y = preferences.getInt("allapps.cellcount_y", resources.getInteger(R.integer.config_appsDefaultCellCountY));
				gridValue.xMin = resources.getInteger(R.integer.config_appsMinCellCountX);
				gridValue.xMax = resources.getInteger(R.integer.config_appsMaxCellCountX);
				gridValue.yMin = resources.getInteger(R.integer.config_appsMinCellCountY);
				gridValue.yMax = resources.getInteger(R.integer.config_appsMaxCellCountY);
			}
		}
	}
}
