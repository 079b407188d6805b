/*
 * Lists backup files reported by CardBackupHelper, showing each file's name and creation date, and
 * starts a restore when a row is tapped. On each onResume it queries the files if the helper
 * reports ready, and it registers a broadcast receiver once; onDestroy unregisters that receiver.
 * A tap starts the app's service with the chosen file's DriveId. A result broadcast under
 * ACTION_CARD_PLUS_RECOVERY then either closes the activity with RESULT_OK or RESULT_CANCELED, or
 * keeps it open with an error popup. While the helper reports a restore in progress, the back key
 * is consumed and a popup is shown.
 */
package com.cysanix.cardviewer.fragment.mainmenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.cysanix.cardviewer.CardViewerUtils;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.activity.MainMenuActivity;
import com.cysanix.cardviewer.constant.LoginConstants.RecoveryResult;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.network.CardBackupHelper;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.L;

import java.util.ArrayList;

public class MainMenuRecoveryFragment extends MainMenuBaseFragment
{
	private ListView					mLviewFragmentRecovery;
	private RecoveryItemAdapter			mRecoveryItemAdapter;
	
	private CardBackupHelper			mCardBackupHelper;

	/**
	 * Still null when the adapter is created, so the list starts with zero rows until
	 * setBackupFile supplies items.
	 */
	private ArrayList<Metadata>			mListMetadata;

	/**
	 * Year.month.day with 24-hour time, used for each row's creation date.
	 */
	private final String				BACKUP_FILE_DATE_FORMAT = "yyyy.MM.dd. HH:mm";
	
	/**
	 * Non-null exactly while registered; regRecoveryReceiver and onDestroy keep this in step so
	 * the receiver is registered and unregistered at most once.
	 */
	private CardPlusRecoveryReceiver	mCardPlusRecoveryReceiver;

	/**
	 * constructor
	 */
	public MainMenuRecoveryFragment()
	{
		L.d();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mRootView = inflater.inflate(R.layout.fragment_main_menu_recovery, container, false);
		
		// init view data
		initData();
		
		// init view
		initView();
		
		return mRootView;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		resumeData();
	}
	
	@Override
	public boolean onFragmentBackPressed()
	{
		// Back is consumed only while a restore runs; otherwise false leaves handling to the
		// caller.
		if(mCardBackupHelper.isRecovering())
		{
			showExceptionPopup(mActivity.getString(R.string.common_recovery_of));
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The null check avoids the IllegalArgumentException that unregisterReceiver throws for a
		// receiver that was never registered, as when no resume happened.
		if(mCardPlusRecoveryReceiver != null)
		{
			mActivity.unregisterReceiver(mCardPlusRecoveryReceiver);
			mCardPlusRecoveryReceiver = null;
		}
	}
	
	/**
	 * init view data
	 * 이 fragment에서 사용하는 데이타 초기화
	 */
	private void initData()
	{
		// init CardBackupHelper object
		mCardBackupHelper = CardBackupHelper.getInstance();
	}

	/**
	 * init view
	 * UI 초기화
	 */
	private void initView()
	{
		// title bar
		ImageView iviewTitleBarBack = (ImageView)mRootView.findViewById(R.id.iviewFragmentRecoveryTitleBarBack);
		iviewTitleBarBack.setOnClickListener(new ClickListener()
		{
			@Override
			public void onViewClick(View v)
			{
				((MainMenuActivity)mActivity).exitActivity();
			}
		});

		// content view
		initContentView();
	}

	/**
	 * init content view
	 */
	private void initContentView()
	{
		// init ListView
		mRecoveryItemAdapter = new RecoveryItemAdapter(mActivity, mListMetadata, mRecoveryItemClickListener);
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView. Header rows shift ListView positions, but row clicks use the view tag,
		// not positions.
		View headerView = CommonUtils.inflateView(mActivity, R.layout.view_main_menu_recovery_item_header);
		mLviewFragmentRecovery = (ListView)mRootView.findViewById(R.id.lviewFragmentRecovery);
		mLviewFragmentRecovery.addHeaderView(headerView);
		mLviewFragmentRecovery.setAdapter(mRecoveryItemAdapter);
	}
	
	/**
	 * resume view data
	 * 데이타 갱신
	 */
	private void resumeData()
	{
		// init CardBackupHelper object
		mCardBackupHelper = CardBackupHelper.getInstance();
		
		// When the helper is not ready, no query runs and the rows stay as they were, but the
		// receiver is still registered below.
		if(mCardBackupHelper.isReady())
		{
			showProgressDialog(mActivity.getString(R.string.common_dialog_loading));
			// Both outcomes hide the progress dialog; a failure leaves the list unchanged.
			mCardBackupHelper.queryBackupFiles(new CardBackupHelper.BackupListener()
			{
				@Override
				public void onFailed() {
					hideProgressDialog();
				}
				
				@Override
				public void onResult(MetadataBuffer mdb)
				{
					hideProgressDialog();
					setBackupFile(mdb);
				}
			});
		}
		
		regRecoveryReceiver();
	}
	
	private void regRecoveryReceiver()
	{
		// Keeps repeated onResume calls from registering a second receiver.
		if(mCardPlusRecoveryReceiver != null)
			return;
		
		mCardPlusRecoveryReceiver = new CardPlusRecoveryReceiver();
		IntentFilter filter = new IntentFilter("ACTION_CARD_PLUS_RECOVERY");
		mActivity.registerReceiver(mCardPlusRecoveryReceiver, filter);
	}
	
	/**
	 * Folders are dropped. If nothing remains, the adapter keeps its old list, so a result holding
	 * only folders does not clear rows already shown.
	 */
	private void setBackupFile(MetadataBuffer mdb)
	{
		ArrayList<Metadata> list = new ArrayList<Metadata>();
		for(Metadata d : mdb)
		{
			if(!d.isFolder())
			{
				list.add(d);
			}
		}
		
		if(list.size() > 0)
		{
			mRecoveryItemAdapter.setItem(list);
			mRecoveryItemAdapter.notifyDataSetChanged();
		}
	}
	
	RecoveryItemClickListener mRecoveryItemClickListener = new RecoveryItemClickListener()
	{
		@Override
		public void onItemClickListener(Metadata item)
		{
			// Items without a DriveId are ignored. For the others, the progress dialog stays up
			// until the receiver handles the result broadcast.
			DriveId driveId = item.getDriveId();
			if(driveId != null)
			{
				showProgressDialog(mActivity.getString(R.string.common_dialog_recovering));
				
				Intent intent = new Intent(mActivity, CardViewerUtils.getServiceClass(mActivity));
				intent.putExtra("KEY_CARD_PLUS_RECOVERY_DRIVE_ID", driveId);
				mActivity.startService(intent);
			}
		}
	};
	
	public interface RecoveryItemClickListener
	{
		public void onItemClickListener(Metadata item);
	}
	
	public class RecoveryItemAdapter extends BaseAdapter
	{
		private Context						mContext;
		private ArrayList<Metadata>			mListMetadata;
		private RecoveryItemAdapter			mRecoveryItemAdapter;

		private int 						mSelectedPosition = -1;
		private RecoveryItemClickListener	mItemClickListener;
		
		public RecoveryItemAdapter(Context context, ArrayList<Metadata> listMetadata, RecoveryItemClickListener listener)
		{
			mContext = context;
			mListMetadata = listMetadata;
			mItemClickListener = listener;
			
			mRecoveryItemAdapter = this;
		}
		
		@Override
		public int getCount()
		{
			return mListMetadata == null ? 0 : mListMetadata.size();
		}

		@Override
		public Metadata getItem(int position)
		{
			return mListMetadata.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards, as
		 * setBackupFile does.
		 */
		public void setItem(ArrayList<Metadata> listMetadata)
		{
			mListMetadata = listMetadata;
		}

		public int getSelectedPosition()
		{
			return mSelectedPosition;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.view_main_menu_recovery_item, null);
			}
			
			ViewHolder viewHolder = (ViewHolder)convertView.getTag();
			if(viewHolder == null)
			{
				// New holders are tagged onto convertView inside initHolder; recycled ones only
				// have their id updated.
				viewHolder = initHolder(convertView, position);
			}
			else
			{
				viewHolder.mId = position;
			}
			
			// set data
			Metadata item = getItem(position);
			// a recycled row must carry the metadata of its current position
			viewHolder.mViewItem.setTag(item);
			viewHolder.mTviewMainMenuRecoveryItemName.setText(item.getTitle());
			viewHolder.mTviewMainMenuRecoveryItemDate.setText(CommonUtils.formatDate(item.getCreatedDate(), BACKUP_FILE_DATE_FORMAT));
			
			return convertView;
		}
		
		/**
		 * Tags the row root with the holder and the clickable item view with its Metadata; getView
		 * tags the item view again on every bind.
		 */
		private ViewHolder initHolder(View convertView, int id)
		{
			// init ViewHolder
			ViewHolder viewHolder = new ViewHolder(id);
			convertView.setTag(viewHolder);

			viewHolder.mViewItem = convertView.findViewById(R.id.llMainMenuRecoveryItem);
			viewHolder.mViewItem.setOnClickListener(mItemOnClickListener);
			viewHolder.mViewItem.setTag(getItem(id));
			viewHolder.mTviewMainMenuRecoveryItemName = (TextView)convertView.findViewById(R.id.tviewMainMenuRecoveryItemName);
			viewHolder.mTviewMainMenuRecoveryItemDate = (TextView)convertView.findViewById(R.id.tviewMainMenuRecoveryItemDate);
			
			return viewHolder;
		}
		
		// ViewHolder
		public class ViewHolder
		{
			private View 		mViewItem;
			private TextView 	mTviewMainMenuRecoveryItemName;
			private TextView 	mTviewMainMenuRecoveryItemDate;
			private int 		mId = -1;
			
			public ViewHolder(int id) 
			{
				mId = id;
			}
			
			public int getId()
			{
				return mId;
			}
		}
		
		// item on click listener
		View.OnClickListener mItemOnClickListener = new ClickListener()
		{
			@Override
			public void onViewClick(View v)
			{
				// The tag set during the last bind gives the Metadata of the row now shown, so
				// recycling and the header offset do not change which file is chosen.
				mItemClickListener.onItemClickListener((Metadata)v.getTag());
			}
		};
	}
	
	public class CardPlusRecoveryReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts without extras or without a result are ignored.
			if(intent != null)
			{
				Bundle extras = intent.getExtras();
				if(extras != null)
				{
					RecoveryResult result = (RecoveryResult)extras.getSerializable("KEY_CARD_PLUS_RECOVERY_RESULT");
					if(result != null)
					{
						// SUCCESS and any other result except REPRISTINATE_FAIL hide the dialog
						// and close the activity, passing the broadcast intent back as the result
						// data. REPRISTINATE_FAIL keeps the activity open, only shows a popup and
						// does not call hideProgressDialog.
						if(result == RecoveryResult.SUCCESS)
						{
							hideProgressDialog();
							showToast(mActivity.getString(R.string.common_recovery_success));
							((MainMenuActivity)mActivity).exitResultActivity(Activity.RESULT_OK, intent);
						}
						else if(result == RecoveryResult.REPRISTINATE_FAIL)
						{
							showExceptionPopup(mActivity.getString(R.string.common_recovery_system_error));
						}
						else
						{
							hideProgressDialog();
							showToast(mActivity.getString(R.string.common_recovery_fail));
							((MainMenuActivity)mActivity).exitResultActivity(Activity.RESULT_CANCELED, intent);
						}
					}
				}
			}
		}
	}
}
