/*
 * Shows a title-less dialog listing three Google Drive account rows and reports which row the user
 * tapped. onCreateDialog builds the row labels into mMenuList from the backup manager's connection
 * state, then hands them to the inner adapter, which reads that same list. A tap is forwarded by
 * position to the listener set through setOnGoogleDriveItemClickListener, and the caller decides
 * what each position means. onStart then dims the screen behind the dialog.
 */
package com.cysanix.launcher.backup;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.R;

import java.util.ArrayList;

public class GoogleDriveAccountDialog extends DialogFragment implements
		AdapterView.OnItemClickListener {

	public static final String TAG = "GoogleDriveAccountDialog";

	/**
	 * Row positions as added in onCreateDialog: 0 is the status line, 1 is connect or disconnect,
	 * 2 is account selection; the listener receives these positions.
	 */
	public static final int ID_ACTION_ITEM_STATE = 0;
	public static final int ID_ACTION_ITEM_DISCONNECT = 1;
	public static final int ID_ACTION_ITEM_SELECT = 2;

	private Activity mActivity;
	private ItemClickListener mItemClickListener;
	private ArrayList<String> mMenuList;

	private ListView mListView;
	private MenuListAdapter mListAdapter;

	public GoogleDriveAccountDialog() {
	}

	/**
	 * The arguments bundle is left empty; the dialog takes no parameters and reads connection
	 * state when it is created.
	 */
	public static GoogleDriveAccountDialog newInstance() {
		GoogleDriveAccountDialog f = new GoogleDriveAccountDialog();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mActivity = getActivity();
		Dialog dialog = new Dialog(mActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The layout is inflated with a null parent because the Dialog window becomes its
		// container through setContentView.
		View content = View.inflate(mActivity, R.layout.dialog_googledrive_connect, null);
		dialog.setContentView(content);

		TextView titleView = (TextView) content
				.findViewById(R.id.dialog_googledrive_title_textview);

		// 1. Set title text
		titleView.setText(R.string.googledrive_dialog_title);

		// 2. Close button
		FrameLayout btnClose = (FrameLayout) content
				.findViewById(R.id.close_button);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss() closes the dialog without calling the item listener.
				dismiss();
			}
		});

		// 3. ListView
		mMenuList = new ArrayList<String>();
		// Row 0 only shows state, for example "connected" when isConnected() is true; row 1 offers
		// the opposite action, "disconnect" in that case.
		mMenuList.add(GoogleDriveBackupManager.getsInstance().isConnected() ? 
				getString(R.string.googledrive_connected) : 
					getString(R.string.googledrive_not_connected));
		mMenuList.add(GoogleDriveBackupManager.getsInstance().isConnected() ? 
				getString(R.string.googledrive_disconnect) : 
					getString(R.string.googledrive_connect));
		// Row 2 is added whatever the connection state, so the list always has three rows.
		mMenuList.add(getString(R.string.googledrive_select_account));

		mListView = (ListView) content
				.findViewById(R.id.dialog_googledrive_listview);
		// Both calls are needed to remove the separator lines between rows.
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		// The adapter reads mMenuList directly, so the list must be filled before setAdapter is
		// called.
		mListAdapter = new MenuListAdapter(getActivity());
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The dialog window exists only after onCreateDialog, so the dim settings are applied
		// here; 0.5f dims what lies behind the dialog by half.
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.dimAmount = 0.5f;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(layoutParams);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// If no listener has been set, taps on any row are ignored and the dialog stays open.
		if (mItemClickListener != null) {
			mItemClickListener.onGoogleDriveItemClick(position);
		}
	}

	public void setOnGoogleDriveItemClickListener(ItemClickListener listener) {
		mItemClickListener = listener;
	}
	
	public interface ItemClickListener {
		public void onGoogleDriveItemClick(int position);
	}

	class MenuListAdapter extends BaseAdapter {
		private Context mContext;

		public MenuListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// Shares the enclosing fragment's mMenuList rather than keeping a copy.
			return mMenuList.size();
		}

		@Override
		public Object getItem(int position) {
			 return mMenuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id equals its position, matching the ID_ACTION_ITEM_* constants.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// A recycled view already carries its ViewHolder in its tag, so findViewById runs only
			// for newly inflated rows.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.dialog_googledrive_list_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) view.findViewById(R.id.googledrive_item_name_textview);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// If the row layout has no name TextView, the row is shown without text instead of
			// failing.
			if (holder.titleView != null) {
				holder.titleView.setText((String) getItem(position));
			}

			return view;
		}

		class ViewHolder {
			TextView titleView = null;
		}
	}
}
