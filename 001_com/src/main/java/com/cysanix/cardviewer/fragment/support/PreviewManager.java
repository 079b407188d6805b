/*
 * Stores and shows the head and tail preview cards, their master settings and a rollup popup's
 * data. Each PreviewType is kept as one object file named by its type and the operator code, and
 * is read and written through ObjectFileStore. initialize writes defaults only for missing files.
 * getPreviewCard builds a card view from a PreviewCardInfo, taking its image from a cached file or
 * from its URL through CommonUtils.loadImage. It also wires close and tap handlers that save the
 * closed flag and send tracking events, and bitmaps taken from the cache are queued so cleanBitmap
 * can recycle them.
 */
package com.cysanix.cardviewer.fragment.support;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.model.preview.PreviewCardInfo;
import com.cysanix.cardviewer.model.preview.PreviewInfo;
import com.cysanix.cardviewer.model.preview.RollupInfo;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.ObjectFileStore;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cardviewer.flurry.CardViewerEventTracker;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PreviewManager {
	/**
	 * This is the single shared instance. clear only drops the reference, so the next getInstance
	 * starts with no store type and an empty bitmap queue.
	 */
	private static PreviewManager mInstance;
	private StoreType mStore;
	private final int PREVIEW_CARD_HEIGHT = R.dimen.dp132;

	private PreviewManager() {
	}

	public static synchronized PreviewManager getInstance() {
		if (mInstance == null) {
			mInstance = new PreviewManager();
		}
		return mInstance;
	}
	
	public static void clear() {
		mInstance = null;
	}
	
	public void deleteAllFile(final Context context){
		// Matching files are collected first and deleted only after listing ends. Names match by
		// containment, so operator-suffixed files such as "PreviewCard_" plus a code, and cached
		// images starting with "previewcard_", are all caught.
		ArrayList<File> fil2 = new ArrayList<File>();
		File files = context.getFilesDir();
		if(files != null){
			File[] fil = files.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.contains(PREVIEW_CACHE_FILE) | name.contains(PreviewType.MASTER.getFileName()) | name.contains(PreviewType.HEAD.getFileName())| name.contains(PreviewType.TAIL.getFileName())| name.contains(PreviewType.ROLL_UP.getFileName());
				}
			});
			if(fil != null){
				for(File f : fil){
					if(f != null){
						fil2.add(f);
					}
				}
			}
		}
		
		for(File f : fil2){
			if(f != null){
				f.delete();
			}
		}
	}
	
	public void initialize(Context context){
		// MASTER also gets a PreviewCardInfo as its default, and existing files are never
		// overwritten.
		PreviewType[] types = {PreviewType.MASTER, PreviewType.HEAD, PreviewType.TAIL};
		for(PreviewType type : types){
			if(isExistFile(context, type) == false){
				savePreviewInfo(context, type, new PreviewCardInfo());
			}
		}
		if(isExistFile(context, PreviewType.ROLL_UP) == false){
			savePreviewInfo(context, PreviewType.ROLL_UP, new RollupInfo());
		}
	}

	/**
	 * The tap handler in getPreviewCard passes this value when it opens the store app.
	 */
	public void setCurrentStoreType(StoreType store) {
		mStore = store;
	}

	public static final String TAG_HEAD_PREVIEW_CARD = "head_preview_card";
	public static final String TAG_TAIL_PREVIEW_CARD = "tail_preview_card";
	public static final String PREVIEW_CACHE_FILE = "previewcard_";
	public enum PreviewType {
		MASTER("PreviewCard"), HEAD("HeadPreviewCard"), TAIL("TailPreviewCard"), ROLL_UP("RollupPopup");
		private String mFileName;
		
		PreviewType(String filename){
			mFileName = filename;
		}
		
		public String getFileName(){
			return mFileName;
		}
	}

	/**
	 * For example, HEAD gives the files dir, "/HeadPreviewCard_" and then the operator code.
	 * isExistFile relies on the same name.
	 */
	private String getSaveFileName(Context context, PreviewType type) {
		StringBuffer sb = new StringBuffer();
		sb.append(context.getFilesDir());
		sb.append("/");
		sb.append(type.getFileName());
		sb.append("_");
		sb.append(CardViewerOperator.getOperatorCode(context));

		return sb.toString();
	}

	private PreviewInfo loadPreviewInfo(Context context, PreviewType type) {
		Object obj = ObjectFileStore.load(getSaveFileName(context, type));
		PreviewInfo info;
		// What a missing file yields depends on the type: HEAD, TAIL and ROLL_UP give null, while
		// MASTER gives a new PreviewInfo, so the master setters below never see null. A stored
		// object of another class makes the cast throw ClassCastException.
		switch (type) {
		case HEAD:
		case TAIL:
			info = obj != null ? (PreviewCardInfo) obj : null;
			break;
		case ROLL_UP:
			info = obj != null ? (RollupInfo) obj : (RollupInfo) obj;
			break;
		case MASTER:
		default:
			info = obj != null ? (PreviewInfo) obj : new PreviewInfo();
			break;
		}

		return info;
	}

	public void savePreviewInfo(Context context, PreviewType type, PreviewInfo info) {
		if (info != null) {
			PreviewInfo ninfo;
			// The casts make a mismatched info class fail with ClassCastException before anything
			// is written; null info writes nothing.
			switch (type) {
			case HEAD:
			case TAIL:
				ninfo = (PreviewCardInfo) info;
				break;
			case ROLL_UP:
				ninfo = (RollupInfo) info;
				break;
			case MASTER:
			default:
				ninfo = info;
				break;
			}
			ObjectFileStore.save(ninfo, getSaveFileName(context, type));
		}
	}
	
	public PreviewInfo loadPreviewInfo(Context context){
		return loadPreviewInfo(context, PreviewType.MASTER);	
	}
	
	public boolean isExistFile(Context context, PreviewType type){
		File f = new File(getSaveFileName(context, type));
		return f.exists();
	}
	
	/**
	 * A missing file comes back as a fresh empty object instead of null.
	 */
	public PreviewCardInfo getPreviewCardInfo(Context context, PreviewType type){
		PreviewCardInfo info = (PreviewCardInfo)loadPreviewInfo(context, type);
		return info == null ? new PreviewCardInfo() : info;
	}
	
	public RollupInfo getRollupInfo(Context context){
		RollupInfo info = (RollupInfo)loadPreviewInfo(context, PreviewType.ROLL_UP);
		return info == null ? new RollupInfo() : info;
	}
	
	/**
	 * Element 0 is HEAD and element 1 is TAIL; either may be null when its file is missing.
	 */
	public PreviewCardInfo[] getPreviewCardList(Context context){
		PreviewType[] types = {PreviewType.HEAD, PreviewType.TAIL};
		PreviewCardInfo[] previewCards = new PreviewCardInfo[types.length];
		for(int i = 0; i < types.length; i++){
			previewCards[i] = (PreviewCardInfo)loadPreviewInfo(context, types[i]);
		}
		return previewCards;
	}
	
	/**
	 * Works as read-modify-write: a missing file is replaced by a new default of the right class
	 * before the flag is set.
	 */
	public void setPressClose(Context context, PreviewType type, boolean isClosed){
		PreviewInfo info = loadPreviewInfo(context, type);
		if(info == null){
			info = (type == PreviewType.ROLL_UP) ? new RollupInfo() : new PreviewCardInfo();
		}
		info.setClosed(isClosed);
		savePreviewInfo(context, type, info);
	}
	
	/**
	 * Each of these setters rewrites the whole master object and keeps its other fields as loaded.
	 */
	public void setCheckSeverForPreviewCard(Context context, boolean isCheckServer){
		PreviewInfo info = loadPreviewInfo(context, PreviewType.MASTER);
		info.setCheckServer(isCheckServer);
		savePreviewInfo(context, PreviewType.MASTER, info);
	}
	
	public void setCheckServerForRollup(Context context, boolean isCheckRollup){
		PreviewInfo info = loadPreviewInfo(context, PreviewType.MASTER);
		info.setCheckRollup(isCheckRollup);
		savePreviewInfo(context, PreviewType.MASTER, info);
	}
	
	public void deceivePkgName(Context context, PreviewType type){
		PreviewInfo info = loadPreviewInfo(context, type);
		if(info != null){
			String pkgName = info.getName();
			// An empty name becomes a fixed package string; otherwise a value read from the HOME
			// preference channel is appended to the name.
			info.setName(CommonUtils.isEmpty(pkgName) ? "com.cardview.cummy" : pkgName + PrefStore.Channel.HOME.getString(context, "dummy_pkg_name"));
			savePreviewInfo(context, type, info);
		}
	}
	
	public View getPreviewCard(final Activity activity, final PreviewCardInfo info,
			final View.OnClickListener listener) {
		final PreviewType type = info.getType();
		View previewView = LayoutInflater.from(activity).inflate(R.layout.home_preview_card, null);
		final ImageView savedImage = (ImageView) previewView.findViewById(R.id.preview_card_image);
		View closeBtn = previewView.findViewById(R.id.preview_card_close);

		String imageUrl = info.getImagePath();
		if (CommonUtils.isEmpty(imageUrl) == false) {
			// Looks in the files dir for the cached image named "previewcard_", the card name, "_"
			// and the operator code. On a miss, CommonUtils.loadImage gets the URL and that same
			// name.
			String filePath = String.valueOf(activity.getFilesDir());
			String saveFileName = PREVIEW_CACHE_FILE + info.getName();
			String operatorCode = "_" + CardViewerOperator.getOperatorCode(activity);
			Bitmap bitmap = CommonUtils.loadBitmap("file://" + filePath + "/" + saveFileName + operatorCode);
			if(bitmap != null){
				savedImage.setImageBitmap(bitmap);
				// Only bitmaps loaded from the cache are queued for cleanBitmap.
				addBitmap(bitmap);
			}else{
				CommonUtils.loadImage(activity, imageUrl, savedImage, PREVIEW_CACHE_FILE + info.getName() + operatorCode);
			}
		}

		closeBtn.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				// The closed flag is saved before the caller's listener runs. HEAD sends the
				// top-delete event, and any other type sends the bottom one.
				setPressClose(activity, type, true);
				
				if (listener != null) {
					listener.onClick(v);
				}

				CardViewerEventTracker.Event event = info.getType() == PreviewType.HEAD ? CardViewerEventTracker.Event.EVENT_PREVIEW_TOP_DELETE : CardViewerEventTracker.Event.EVENT_PREVIEW_BOTTOM_DELETE;
				CardViewerEventTracker.sendEvent(activity, event);
			}
		});

		// Any type other than HEAD is tagged as a tail card, which is the tag isTailPreviewCard
		// checks.
		previewView.setTag(type == PreviewType.HEAD ? TAG_HEAD_PREVIEW_CARD : TAG_TAIL_PREVIEW_CARD);
		previewView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dimenToPx(activity, PREVIEW_CARD_HEIGHT)));

		previewView.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View view) {
				String linkType = info.getLinkType();
				// Link type "w" opens the URL. Anything else opens the store with the path's last
				// segment: "a/b/c" gives "c", and an empty path is passed as is.
				if ("w".equalsIgnoreCase(linkType)) {
					CommonUtils.openUrl(activity, info.getUrl());
				} else {
					String path = info.getLinkPath();
					String linkPath = path;
					if (CommonUtils.isEmpty(path) == false) {
						linkPath = path.substring(path.lastIndexOf("/") + 1);
					}
					CommonUtils.openStoreApp(activity, mStore, linkPath, info.getName());
				}

				CardViewerEventTracker.Event event = info.getType() == PreviewType.HEAD ? CardViewerEventTracker.Event.EVENT_PREVIEW_TOP_TAP : CardViewerEventTracker.Event.EVENT_PREVIEW_BOTTOM_TAP;
				CardViewerEventTracker.sendEvent(activity, event);
			}
		});

		return previewView;
	}
	
	public static boolean isTailPreviewCard(View view) {
		if(view != null) {
			// The tag must be a String or null; any other type makes this cast throw.
			String tag = (String)view.getTag();
			if(CommonUtils.isEmpty(tag) == false && TAG_TAIL_PREVIEW_CARD.equals(tag)) {
				return true;
			}
		}
		
		return false;
	}
	
	private BitmapRecycler mBitmapCleaner = new BitmapRecycler();
	public void addBitmap(Bitmap bitmap){
		if(mBitmapCleaner != null){
			mBitmapCleaner.add(bitmap);
		}
	}
	
	public void cleanBitmap(){
		if(mBitmapCleaner != null){
			mBitmapCleaner.recycleAll();
		}
	}
	
	/**
	 * Holds the bitmaps from getPreviewCard until they are recycled. ConcurrentLinkedQueue allows
	 * add and poll from different threads.
	 */
	private class BitmapRecycler {
		private ConcurrentLinkedQueue<Bitmap> bitmaps;
		
		public BitmapRecycler(){
			bitmaps = new ConcurrentLinkedQueue<Bitmap>();
		}
		
		public void add(Bitmap bitmap){
			bitmaps.add(bitmap);
		}
		
		public void recycleAll(){
			// Polls only as many bitmaps as were queued at the start, so bitmaps added meanwhile
			// wait for the next call. Bitmaps already recycled are skipped.
			int size = bitmaps.size();
			for(int i = 0; i < size; i++){
				Bitmap bitmap = bitmaps.poll();
				if(bitmap != null && bitmap.isRecycled() == false){
					bitmap.recycle();
				}
			}
		}
	}

}
