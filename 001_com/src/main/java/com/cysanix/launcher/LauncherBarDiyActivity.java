/*
 * Lets the user choose which of eight quick-setting items appear on the launcher bar, in what
 * order, and whether a day block, a time block or both take up bar slots. onCreate builds one
 * BarItem per id and reads the saved choice from the settings preferences. It then fills a
 * drag-and-drop list whose adapter keeps a permutation of the rows. Every toggle, drag or reset
 * changes the shared items map, the customDay/customTime flags or that permutation, and then calls
 * updatePreview to redraw the bar mock-up. confirmClick saves only when exactly seven slots are
 * used.
 */
package com.cysanix.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.CfwLog;
import com.cysanix.launcher.view.DragHandlerListAdapter;
import com.cysanix.launcher.view.DragNDropListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherBarDiyActivity extends Activity {
	
	/**
	 * These ids are also the keys written into the saved item string, so renaming one makes stored
	 * choices fail to match.
	 */
	public static final String ID_WIFI = "wifi";
	public static final String ID_BLUETOOTH = "bluetooth";
	public static final String ID_GPS = "gps";
	public static final String ID_RING = "ring";
	public static final String ID_RINGSETT = "ringsett";
	public static final String ID_FLASH = "flash";
	public static final String ID_KILLER = "killer";
	public static final String ID_ROTATION = "rotation";

	/**
	 * Holds one bar item's resources and whether the user has it switched on; the enabled flag is
	 * the only field that changes after construction.
	 */
	private static class BarItem{
		String id;
		int titleRes;
		int iconRes;
		int previewRes;
		boolean enabled;
	}
	
	/**
	 * The four arrays below are parallel to itemIds: index i of each describes the item
	 * itemIds[i], so all five must keep the same length and order.
	 */
	private static final int[] titleResIds = {
		R.string.launcher_bar_diy_title_wifi, R.string.launcher_bar_diy_title_bluetooth,
		R.string.launcher_bar_diy_title_gps, R.string.launcher_bar_diy_title_ring,
		R.string.launcher_bar_diy_title_ringsett, R.string.launcher_bar_diy_title_flash,
		R.string.launcher_bar_diy_title_killer, R.string.launcher_bar_diy_title_rotation
	};
	private static final int[] iconResIds = {
		R.drawable.bar_diy_list_wifi, R.drawable.bar_diy_list_bluetooth,
		R.drawable.bar_diy_list_gps, R.drawable.bar_diy_list_ring,
		R.drawable.bar_diy_list_ringsett, R.drawable.bar_diy_list_flash,
		R.drawable.bar_diy_list_killer, R.drawable.bar_diy_list_rotation
	};
	private static final int[] previewResIds = {
		R.drawable.bar_diy_top_pv_wifi, R.drawable.bar_diy_top_pv_bluetooth,
		R.drawable.bar_diy_top_pv_gps, R.drawable.bar_diy_top_pv_ring,
		R.drawable.bar_diy_top_pv_ringsett, R.drawable.bar_diy_top_pv_flash,
		R.drawable.bar_diy_top_pv_killer, R.drawable.bar_diy_top_pv_rotation
	};
	/**
	 * With only rotation off, the defaults give 7 enabled items and no day or time block, which is
	 * exactly the 7 slots confirmClick requires.
	 */
	private static final boolean[] defaultEnabled = {
		true, true, true, true, true, true, true, false
	};
	private static final String[] itemIds = {
		ID_WIFI, ID_BLUETOOTH, ID_GPS,
		ID_RING, ID_RINGSETT, ID_FLASH,
		ID_KILLER, ID_ROTATION
	};
	
	/**
	 * Whether the bar shows a day block and a time block; countEnabled and updatePreview both
	 * branch on these two flags.
	 */
	private boolean customDay = false;
	private boolean customTime = false;

	private HashMap<String, BarItem> items = new HashMap<String, BarItem>();
	private DragNDropListView listView;
	private BarDiyAdapter adapter;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcherbars_diy);
		
		
		for(int i=0; i<itemIds.length; i++) {
			BarItem barItem = new BarItem();
			barItem.id = itemIds[i];
			barItem.titleRes = titleResIds[i];
			barItem.iconRes = iconResIds[i];
			barItem.previewRes = previewResIds[i];
			barItem.enabled = defaultEnabled[i];
			items.put(itemIds[i], barItem);
		}
		
		// 저장된 정보 가져오기.
		prefs = Settings2.getSettingPreferences(LauncherBarDiyActivity.this);
		// Stored items are "id,enabled" pairs joined by ':', for example "wifi,true:gps,false:",
		// in the order they were shown when saved.
		customDay = prefs.getBoolean("workspace.snow_widget_type_custom_day", false);
		customTime = prefs.getBoolean("workspace.snow_widget_type_custom_time", false);
		String customItems = prefs.getString("workspace.snow_widget_type_custom_items", "");
		
		
		final ArrayList<Integer> titles = new ArrayList<Integer>();
		final ArrayList<Integer> icons = new ArrayList<Integer>();
		final ArrayList<String> ids = new ArrayList<String>();
		
		// An empty string means nothing was saved yet, so every item is listed in the default
		// order.
		if("".equals(customItems)) {
			for(String id : itemIds) {
				ids.add(id);
				titles.add(items.get(id).titleRes);
				icons.add(items.get(id).iconRes);
			}
		} else {
			// This local array hides the static itemIds field for the rest of the block.
			String [] itemIds =  customItems.split(":");
			if(itemIds != null) {
				for(String temp : itemIds) {
					String[] item = temp.split(",");
					// Entries that do not split into exactly two parts are skipped; parseBoolean
					// turns anything other than "true" (ignoring case) into false.
					if(item != null && item.length == 2) {
						ids.add(item[0]);
						titles.add(items.get(item[0]).titleRes);
						icons.add(items.get(item[0]).iconRes);
						items.get(item[0]).enabled = Boolean.parseBoolean(item[1]);
					}
				}
			}
		}
		
		Integer[] mTitles = new Integer[titles.size()];
		Integer[] mIcons = new Integer[icons.size()];
		String[] mIds = new String[ids.size()];

		titles.toArray(mTitles);
		icons.toArray(mIcons);
		ids.toArray(mIds);
		
		// Each row map carries the display title, the icon resource and the "_id" key; only title
		// and icon are bound to views, while "_id" is how later code finds the BarItem for a row.
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
		for(int i=0; i<mIds.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("title", getResources().getString(mTitles[i]));
			item.put("icon", mIcons[i]);
			item.put("_id", mIds[i]);
			listData.add(item);
		}
		
		listView = (DragNDropListView) findViewById(R.id.list1);
		adapter = new BarDiyAdapter(this, listData, 
				R.layout.launcherbars_diy_item, 
				new String[] { "title", "icon" }, 
				new int[] { R.id.title, R.id.icon }, R.id.handler);
		listView.setDragNDropAdapter(adapter);
		
		CheckBox day = (CheckBox) findViewById(R.id.day_toggle);
		CheckBox time = (CheckBox) findViewById(R.id.time_toggle);
		day.setChecked(customDay);
		time.setChecked(customTime);
		day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				boolean checked = checkBox.isChecked();
				int count = countEnabled();
				// count is taken before the flag changes. Turning the day block on adds 2 slots if
				// time is off (7 - 2 = 5 allowed beforehand) and 1 if time is on (the pair takes 3
				// instead of 2, so 6 allowed). Either way the total cannot pass 7.
				int maxCount = customTime ? 6 : 5;
				
				if (count > maxCount && checked) {
					// isChecked already reports the state after the click, so setting false here
					// undoes the tick the user just made.
					checkBox.setChecked(checked ? false : true);
					Toast.makeText(LauncherBarDiyActivity.this,
							R.string.launcher_bar_diy_error_massge1, Toast.LENGTH_SHORT).show();
				}else {
					customDay = checked;
					updatePreview();
				}
			}
		});
		time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				boolean checked = checkBox.isChecked();
				int count = countEnabled();
				int maxCount = customDay ? 6 : 5;
				
				if (count > maxCount && checked) {
					checkBox.setChecked(checked ? false : true);
					Toast.makeText(LauncherBarDiyActivity.this, 
							R.string.launcher_bar_diy_error_massge1, Toast.LENGTH_SHORT).show();
				}else {
					customTime = checked;
					updatePreview();
				}
			}
		});
		
		
		updatePreview();
	}

	// Counts the bar slots in use: the date/time block plus every enabled item.
	private int countEnabled() {
		int count = 0;

		// The date/time block takes 3 slots when both are on, 2 when only one is on and none
		// otherwise. For example, day on, time off and 5 enabled items gives 2 + 5 = 7.
		if (customDay && customTime) {
			count = count + 3;
		}else if (!customDay && !customTime){
			count = count;
		}else{
			count = count + 2;
		}

		// Rows are walked in display order through the adapter's permutation, so only the rows
		// currently listed are counted.
		if (adapter.positions != null) {
			for (int i : adapter.positions) {
				final String id = (String) adapter.data.get(i).get("_id");
				final boolean enabled = items.get(id).enabled;
				count = enabled ? count + 1 : count;
			}
		}

		CfwLog.d("countOnToggle = " + count);
		return count;
	}

	/**
	 * Shows exactly one of three mock-ups: preview1 for day and time, preview2 for one of them,
	 * preview3 for neither. It then fills that mock-up's slots with the enabled items in list
	 * order.
	 */
	private void updatePreview() {
		ViewGroup preview1 = (ViewGroup) findViewById(R.id .launcherbar_preview1);
		ViewGroup preview2 = (ViewGroup) findViewById(R.id.launcherbar_preview2);
		ViewGroup preview3 = (ViewGroup) findViewById(R.id .launcherbar_preview3);

		preview1.setVisibility(View.INVISIBLE);
		preview2.setVisibility(View.INVISIBLE);
		preview3.setVisibility(View.INVISIBLE);

		ViewGroup current;
		if (customDay && customTime) {
			current = preview1;
			preview1.setVisibility(View.VISIBLE);
		} else if (!customDay && !customTime) {
			current = preview3;
			preview3.setVisibility(View.VISIBLE);
		} else {
			current = preview2;
			preview2.setVisibility(View.VISIBLE);
			
			// preview2 has a single date/time image that shows the date picture when the day block
			// is on and the clock picture when only time is on.
			ImageView dateTime = (ImageView) preview2.findViewById(R.id.preview_date_time1);
			if(customDay) {
				dateTime.setImageResource(R.drawable.bar_diy_top_pv_date);
			}else {
				dateTime.setImageResource(R.drawable.bar_diy_top_pv_clock);
			}
		}

		if(adapter.positions != null) {
			// Slot views are reached by adding one to the view id, so the preview_item ids must be
			// numbered consecutively in each preview layout. A missing id leaves that item out of
			// the mock-up without stopping the walk.
			int subId = R.id.preview_item1;
		for (int i : adapter.positions) {
			final String id = (String) adapter.data.get(i).get("_id");
			if (items.get(id).enabled) {
				ImageView preview = (ImageView) current.findViewById(subId);
				if (preview != null) {
					preview.setImageResource(items.get(id).previewRes);
				}
				subId++;
			}
		}

			// Clear the remaining preview slots, at most 10 of them.
			for (int cleared = 0; cleared < 10; cleared++) {
				ImageView preview = (ImageView) current.findViewById(subId);
				if (preview == null) {
					break;
				}
				// Slots past the enabled items are blanked so that an item switched off or moved
				// does not leave a stale picture behind.
				preview.setImageResource(R.drawable.bar_diy_top_none);
				subId++;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Resets only the in-memory state: the default items, both flags off and a new adapter whose
	 * permutation is back to identity order. Nothing is written to preferences until confirmClick.
	 */
	public void defaultClick(View v) {
		customDay = false;
		customTime = false;
		
		items.clear();
		for(int i=0; i<itemIds.length; i++) {
			BarItem barItem = new BarItem();
			barItem.id = itemIds[i];
			barItem.titleRes = titleResIds[i];
			barItem.iconRes = iconResIds[i];
			barItem.previewRes = previewResIds[i];
			barItem.enabled = defaultEnabled[i];
			items.put(itemIds[i], barItem);
		}
		
		final ArrayList<Integer> titles = new ArrayList<Integer>();
		final ArrayList<Integer> icons = new ArrayList<Integer>();
		final ArrayList<String> ids = new ArrayList<String>();
		
		for(String id : itemIds) {
			ids.add(id);
			titles.add(items.get(id).titleRes);
			icons.add(items.get(id).iconRes);
		}
		
		Integer[] mTitles = new Integer[titles.size()];
		Integer[] mIcons = new Integer[icons.size()];
		String[] mIds = new String[ids.size()];

		titles.toArray(mTitles);
		icons.toArray(mIcons);
		ids.toArray(mIds);
		
		ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String,Object>>();
		for(int i=0; i<mIds.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("title", getResources().getString(mTitles[i]));
			item.put("icon", mIcons[i]);
			item.put("_id", mIds[i]);
			listData.add(item);
		}
		
		listView = (DragNDropListView) findViewById(R.id.list1);
		adapter = new BarDiyAdapter(this, listData, 
				R.layout.launcherbars_diy_item, 
				new String[] { "title", "icon" }, 
				new int[] { R.id.title, R.id.icon }, R.id.handler);
		listView.setDragNDropAdapter(adapter);
		
		CheckBox day = (CheckBox) findViewById(R.id.day_toggle);
		CheckBox time = (CheckBox) findViewById(R.id.time_toggle);
		day.setChecked(customDay);
		time.setChecked(customTime);
		
		updatePreview();
	}

	/**
	 * Saves the bar layout only when countEnabled returns exactly 7; otherwise it shows an error
	 * toast and leaves the activity open.
	 */
	public void confirmClick(View v) {
		AppEventTracker.logEvent(this, "Launcherbar DIY set");
		final int barCount = countEnabled();
		if (barCount != 7) {
			Toast.makeText(this, R.string.launcher_bar_diy_error_massge2, Toast.LENGTH_SHORT).show();
		} else {
			SharedPreferences.Editor ed = prefs.edit();
			// 10 is the bar type value this screen writes, both here and in the result extra
			// below.
			ed.putInt("workspace.snow_widget_type", 10);
			ed.putBoolean("workspace.snow_widget_type_custom_day", customDay);
			ed.putBoolean("workspace.snow_widget_type_custom_time", customTime);

			// Items are written in current display order, each followed by ':'. Switched-off items
			// are written too, so the order and off state are kept.
			StringBuffer selectedItems = new StringBuffer();
			if (adapter.positions != null) {
				for (int i : adapter.positions) {
					final String id = (String) adapter.data.get(i).get("_id");
					selectedItems.append(id + "," + items.get(id).enabled + ":");
				}

				ed.putString("workspace.snow_widget_type_custom_items", selectedItems.toString());
			}

			ed.commit();

			// When the activity was started without a request for a result, there is no caller, so
			// a preference-changed broadcast is sent instead of setting a result.
			if(getCallingActivity() == null) {
				sendBroadcast(new Intent("com.cysanix.launcher.intent.action.PREFERENCE_CHANGED"));
			}else {
				Intent data = new Intent();
				data.putExtra("bar.type", 10);
				setResult(RESULT_OK,data);
			}
			finish();
		}
	}
	
	/**
	 * Because attachToRoot is true, inflate adds the widget_diy layout under parent and returns
	 * parent itself, not the inflated layout.
	 */
	public static View getLauncherBarWidgetView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup widgetView = (ViewGroup) inflater.inflate(R.layout.widget_diy, parent, true);
		CfwLog.d("launcherBarWidgetView = "+widgetView);
		return widgetView;
	}
	
	/**
	 * Reorders rows without touching the data list. positions[displayRow] is the index into data,
	 * and every position-based override goes through it.
	 */
	class BarDiyAdapter extends SimpleAdapter implements DragHandlerListAdapter{
		
		private int[] positions;
		private int handlerId;
		private List<? extends Map<String, ?>> data; 

		public BarDiyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to, int handleResId) {
			super(context, data, resource, from, to);
			
			handlerId = handleResId;
			this.data = data;
			// Starts with the identity order, so display row i shows data row i.
			resetPositions(data.size());
		}
		
		private void resetPositions(int size){
			positions = new int[size];
			for(int i=0; i<size; i++) {
				positions[i] = i;
			}
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// These overrides turn a display row into a data index before delegating; without them
			// a dragged row would show the wrong data.
			return super.getDropDownView(positions[position], convertView, parent);
		}
		
		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(positions[position]);
		}
		
		@Override
		public Object getItem(int position) {
			return super.getItem(positions[position]);
		}
		
		@Override
		public int getItemViewType(int position) {
			return super.getItemViewType(positions[position]);
		}
		
		@Override
		public long getItemId(int position) {
			return super.getItemId(positions[position]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CfwLog.d();

			View v = super.getView(positions[position], convertView, parent);
			// The id is read from the mapped data row, so the checkbox always belongs to the item
			// shown, even after rows are reordered.
			final String id = (String) data.get(positions[position]).get("_id");
			final boolean checked = items.get(id).enabled;
			CfwLog.d("position = "+position + "mPosition[position] = "+positions[position]+" id = "+id+" checked = " + checked);
			
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.toggle);
			// The listener reads the id from the tag at click time rather than keeping position,
			// which stays correct when the row view is reused.
			checkBox.setTag(data.get(positions[position]).get("_id")); // 고유 ID 저장
			// 초기 상태 설정

			checkBox.setChecked(checked);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox) v;
					boolean checked = checkBox.isChecked();
					int count = countEnabled();

					// Switching an item on adds one slot, so a count of 7 before the click would
					// become 8 and is refused.
					if (count > 6 && checked) { // 최대 선택 갯수가 넘으면 다시 선택을 해제한다.
						checkBox.setChecked(checked ? false : true);
						Toast.makeText(LauncherBarDiyActivity.this,
								R.string.launcher_bar_diy_error_massge1,
								Toast.LENGTH_SHORT).show();
					} else {
						final String id = (String) checkBox.getTag();
						CfwLog.d(id + " " + checked);
						items.get(id).enabled = checked;
						updatePreview();
					}
				}
			});

			// Sets the resting look of a row: the drag background is hidden and the checkbox is
			// shown. onItemDrag switches to the dragging look.
			FrameLayout widgetBg = (FrameLayout) v.findViewById(R.id.diy_item_bg);
			ImageView move = (ImageView) v.findViewById(R.id.handler_image);
			if(widgetBg != null) {
				widgetBg.setVisibility(View.INVISIBLE);
			}
			if(move != null) {
				move.setImageResource(R.drawable.bar_diy_list_move);
			}
			if(checkBox != null) {
				checkBox.setVisibility(View.VISIBLE);
			}
			
			return v;
		}

		@Override
		public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
			FrameLayout widgetBg = (FrameLayout) view.findViewById(R.id.diy_item_bg);
			ImageView move = (ImageView) view.findViewById(R.id.handler_image);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.toggle);
			if(widgetBg != null) {
				widgetBg.setVisibility(View.VISIBLE);
			}
			if(move != null) {
				move.setImageResource(R.drawable.bar_diy_list_move_icon);
			}
			if(checkBox != null) {
				checkBox.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onItemDrop(DragNDropListView parent, View view,
				int startPosition, int endPosition, long id) {
			// Moves one entry of the permutation. From [0,1,2,3], a drag from 0 to 2 gives
			// [1,2,0,3], and a drag from 2 to 0 gives [2,0,1,3]. When both positions are equal the
			// loop does not run and the entry is written back unchanged.
			int position = startPosition;
			int dropPosition = endPosition;
			
			// Shift the entries between the two positions toward the start, then place the dragged one.
			int mTemp = positions[position];
			int startPos = 0;
			int endPos = 0;
	      	int moveDirection = 0;
			if (position < dropPosition) {
				startPos = position;
				endPos = dropPosition;
				moveDirection = +1;
			} else if (dropPosition < position) {
				startPos = position;
				endPos = dropPosition;
				moveDirection = -1;
			} else {
				startPos = position;
				endPos = position;
				moveDirection = 0;
			}
			// Each step copies the neighbour one step nearer the drop point into slot i, closing
			// the gap left by the dragged entry.
			for (int i = startPos; i != endPos; i+=moveDirection) {
				positions[i] = positions[i+moveDirection];
			}
			positions[dropPosition] = mTemp;
			for(int i=0; i<positions.length; i++) {
				CfwLog.d(i + " " + positions[i]);
			}
			// The preview is redrawn because a drop changes which item fills each preview slot.
			updatePreview();
		}

		@Override
		public int getCount() {
			// The row count comes from the data list; positions always has the same length because
			// it is rebuilt from data.size().
			return data.size();
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Rebuilding positions here discards any order made by dragging, so calling this after
			// a reorder puts the rows back in data order.
			resetPositions(data.size());
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getDragHandler() {
			// Gives the list view the id of the handle view inside each row, which the list uses
			// to start drags.
			return handlerId;
		}
	}
	
}
