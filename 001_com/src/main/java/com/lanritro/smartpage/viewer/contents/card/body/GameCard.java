/*
 * Shows a game card: a player nickname label that can be renamed, and an embedded WebView game
 * whose page script talks back through a JavaScript bridge. setData and setSPDataFramework must be
 * called before getView, because the first getView runs init once, and init reads both. init asks
 * the data framework for the player info and fills playerInfoData and the label. When the first
 * item's URL ends in the expected page name, it also calls prepGame, whose callback builds the
 * WebView and loads the game with the top-three ranking appended as query parameters. initParam
 * also stores the ranking and player values in defaultGameData, which the script later reads
 * through getScoreInfo. Scores posted back through setScoreInfo go to recordGame under the same
 * game id.
 */
package com.lanritro.smartpage.viewer.contents.card.body;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameListener;
import com.lanritro.smartpage.dataframework.data.listener.ISmartGameTopRecordListener;
import com.lanritro.smartpage.dataframework.model.box.contents.ContentsTemplateItem;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGame;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameData;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameTopRecord;
import com.lanritro.smartpage.dataframework.network.response.ResSmartGameTopRecordData;
import com.lanritro.smartpage.dataframework.util.Logger;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.common.SmartPageState;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.contents.card.CardBox;
import com.lanritro.smartpage.viewer.device.ViewUtils;
import com.lanritro.smartpage.viewer.listener.SingleClickListener;
import com.lanritro.smartpage.viewer.popup.RenameDialog;
import com.lanritro.smartpage.viewer.view.NonLeakingWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game 카드 클래스
 */
public class GameCard extends Card {

	public String text;
	public String iconId;
	/**
	 * Set through setCardBox; setGameTitleList treats card 0 of this box as the title card that
	 * receives the game selector buttons.
	 */
	private CardBox mCardBox;

	public final ViewGroup rootViewGroup;
	public ViewHolder mViewHolder;
	/**
	 * Id of the first data item; it is sent to prepGame and later to recordGame, so both calls use
	 * the same game.
	 */
	private String gameIdByPrepGame;
	/**
	 * Subtitle group of the title card; its children are the selector TextViews, indexed in the
	 * order they were added.
	 */
	private LinearLayout linearLayout;
	private ArrayList<ContentsTemplateItem> mData;
	/**
	 * Must be set before the first getView, since init and the rename listener call it without a
	 * null check.
	 */
	protected SPDataFramework mSPDataFramework;

	/**
	 * Sends the new nickname to the server and changes the label only when the response reports
	 * result 1; a null response or any other result shows a failure toast and keeps the old name.
	 */
	public RenameDialog.InputListener mPositiveButtonClickListener = new RenameDialog.InputListener() {
		@Override
		public void doLastAction(final String nickname) {
			mSPDataFramework.updatePlayer(nickname, new ISmartGameListener() {
				@Override
				public void onResult(ResSmartGame result) {
					if (result != null && result.result == 1) {
						setUserTextView(nickname);
					} else {
						Utils.showToast(mContext, mContext.getString(R.string.game_rename_failed));
					}
				}
			});
		}
	};

	/**
	 * Only inflates the layout, with no parent; views are looked up and wired lazily in init.
	 */
	public GameCard(Context context){
		super(context);
		rootViewGroup = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.card_game_list, null);
	}
	
	@Override
	public void setData(Object data) {
		if(data != null) {
			mData = (ArrayList)data;
		}
	}
	
	/**
	 * 초기화 작업
	 */
	public void init() {
		// Asynchronous player lookup; the default name is shown when the response is null, has no
		// data, has an empty nickname, or throws while being read.
		mSPDataFramework.getPlayerInfo(new ISmartGameListener() {
			@Override
			public void onResult(ResSmartGame result) {
				if (result != null) {
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / msg : " + result.msg);
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / result : " + result.result);
					try {
						ResSmartGameData gameData = result.data;
						if (gameData != null) {
							Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / nickname : " + gameData.nickname + " , gameData.gameCoin = " + gameData.gameCoin);
							// These keys are read later by initParam; if they are absent at that
							// point, initParam falls back to its own defaults.
							playerInfoData.put("myname", gameData.nickname);
							playerInfoData.put("mycoin", gameData.gameCoin);

							if (Utils.isEmptyString(gameData.nickname)) {
								setUserTextView(mContext.getString(R.string.game_default_name));
							} else {
								setUserTextView(gameData.nickname);
							}
						}
						else {
							Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / nickname : 나");
							setUserTextView(mContext.getString(R.string.game_default_name));
						}
					} catch (Exception e) {
						e.printStackTrace();
						setUserTextView(mContext.getString(R.string.game_default_name));
					}
				} else {
					setUserTextView(mContext.getString(R.string.game_default_name));
				}
			}
		});

		if(mData != null && mData.size() > 0){
			gameIdByPrepGame = mData.get(0).getId();
		}

		// The game is only prepared when the first item carries a content URL; otherwise no
		// WebView is ever set up, and refreshData and release skip it.
		if(mData != null && mData.size() > 0
				&& mData.get(0).getExternalLink() != null
				&& mData.get(0).getExternalLink().getContentsURL() != null){
			String url = mData.get(0).getExternalLink().getContentsURL();

			// Only the last path segment is compared, case-insensitively, so ".../games/TREX.HTM"
			// matches. A trailing slash makes split drop the empty tail, so the previous segment
			// is tested. A URL of just "/" yields an empty array, which the length check guards.
			String[] arr = url.split("/");
			if(arr != null && arr.length > 0) {
				if(arr[arr.length - 1].toLowerCase().equals("trex.htm")) {
					// The callback passes the response to initWebView as is; initParam tolerates a
					// null response and then sends empty ranker fields.
					mSPDataFramework.prepGame(gameIdByPrepGame, new ISmartGameTopRecordListener() {
						@Override
						public void onResult(ResSmartGameTopRecord result) {
							Logger.i("@@@@@ [TestActivity] initView() / onResult @@@@@123");
							initWebView(result);
						}
					});
				}
			}
		}
		
		//뷰 초기화
		
		mViewHolder = new ViewHolder(mContext);

		// Caps the label width so a long nickname cannot push past the edit icon area.
		settingUserTextView();

		SingleClickListener clickListener = new SingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				// Renaming is gated on the phone-state permission; without it only a toast is
				// shown.
				if(CompatibilitySupport.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)) {
					RenameDialog renameDialog = new RenameDialog();
					if (mViewHolder.userTextView != null) {
						// Pre-fills the dialog with the name currently on screen, which may be the
						// default name.
						renameDialog.setString(mViewHolder.userTextView.getText().toString());
					}
		
					renameDialog.setPositiveButtonListener(mPositiveButtonClickListener);
					renameDialog.setTitleResId(R.string.game_rename);
					renameDialog.show(mOperator.getActivity().getFragmentManager());
					sendLogEvent("SPGame_menuclick", "nickname");
				} else {
					Utils.showToast(mContext, mContext.getString(R.string.game_rename_phone_permission_failed));
				}
			}
		};

		mViewHolder.userGroupRelativeLayout.setOnClickListener(clickListener);
		// Gives pressed feedback only. Returning false leaves the event unconsumed, so the
		// SingleClickListener above still fires.
		mViewHolder.userGroupRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();

				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.border_white_alpha15);
		            // Padding is re-applied after each background change because setting a
		            // drawable background can replace the view's padding with the drawable's own.
		            v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
					break;
	
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.border_white);
		            v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
					break;
	
				case MotionEvent.ACTION_MOVE:
					// Dragging outside the view restores the normal look; moving back inside does
					// not restore the pressed look until the next ACTION_DOWN.
					if (x < 0 || x > v.getWidth() ||
							y < 0 || y > v.getHeight()) {
						v.setBackgroundResource(R.drawable.border_white);
				        v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
					}
					break;
	
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.border_white);
			        v.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp13), v.getPaddingBottom());
					break;
				}
				return false;
			}
		});
		mViewHolder.editImageView.setOnClickListener(clickListener);
		
		// Same pressed feedback for the edit icon, without the padding reset.
		mViewHolder.editImageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();

				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.edit_btn_pressed);
					break;
	
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.edit_btn);
					break;
	
				case MotionEvent.ACTION_MOVE:
					if (x < 0 || x > v.getWidth() ||
							y < 0 || y > v.getHeight()) {
						v.setBackgroundResource(R.drawable.edit_btn);
					}
					break;
	
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.edit_btn);
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void initView() {

	}

	@Override
	public void setView() {
		// Guards init so it runs once; getView calls setView on every request.
		if (!mIsViewCreated) {
			init();
			mIsViewCreated = true;
		}
	}

	@Override
	public View getView() {
		setView();
		return rootViewGroup;
	}

	@Override
	public void refreshData() {
		// Reloads whatever page is currently shown, which may be a selector page loaded without
		// ranking parameters.
		if (mViewHolder != null && mViewHolder.webview != null) {
			mViewHolder.webview.reload();
		}
	}

	@Override
	public void setTitle(String title) {

	}

	/**
	 * Adds one selector button per data item that has an external link, in list order, to the
	 * title card's subtitle group. Items without a link are skipped, so a child's index can differ
	 * from its item's index in mData.
	 */
	public void setGameTitleList(){
		//타이틀에 그려야하는 것! 이 타이틀이 제일 앞에 있다.
		if(mCardBox != null && mCardBox.getCardList() != null){
			if(mCardBox.getCardList().size() > 0){
				// Assumes card 0 is a TitleCard; any other type there throws ClassCastException.
				linearLayout = (LinearLayout)((TitleCard)mCardBox.getCard(0)).getSubTitleGroup();
				linearLayout.setVisibility(View.VISIBLE);
				
				for(int i = 0; i < mData.size(); i++){
					if (mData.get(i).getExternalLink() != null) {
						final String url = mData.get(i).getExternalLink().getContentsURL();
						TextView title = new TextView(mContext);
						title.setText(mData.get(i).getTitle());
			            // Text size is given in pixels, resolved from a dp dimension, so it does
			            // not scale with the user's font size.
			            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getPxFromDp(mContext, R.dimen.dp10));
			            title.setIncludeFontPadding(false);
			            title.setTextColor(0xFFFFFFFF);
			            title.setBackgroundResource(R.drawable.border_white);
			            title.setGravity(Gravity.CENTER);
			            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.getPxFromDp(mContext, R.dimen.dp20));
			            params.setMargins(0,0,0,0);
			            params.leftMargin = Utils.getPxFromDp(mContext, R.dimen.dp6);
			            title.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp9), title.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp9), title.getPaddingBottom());
			            title.setLayoutParams(params);
			            linearLayout.addView(title);
			            
			            // A tap highlights this button and loads its URL through the asset-path
			            // helper, without the ranking query that initParam adds to the first load.
			            title.setOnClickListener(new SingleClickListener() {
							
							@Override
							public void onSingleClick(final View v) {
								setClickedButton((TextView)v);
								
								if(mViewHolder.webview != null){
									mViewHolder.webview.loadUrl(Utils.getGameUrlToAssetPath(url));
								}
							}
						});
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Highlights the child equal to the tapped view and resets every other child. The analytics
	 * label comes from the child index: 0, 1 and 2 map to first, second and third. Index 3 or more
	 * leaves the label empty, and sendLogEvent then sends nothing.
	 */
	public void setClickedButton(TextView textView){
		if(linearLayout != null && linearLayout.getChildCount() > 0){
			for(int i = 0; i < linearLayout.getChildCount(); i++) { 
			   // Every child of the group is cast to TextView, so the group must hold only
			   // TextViews.
			   TextView clickedTextView = (TextView)linearLayout.getChildAt(i);
			   if(clickedTextView != null && clickedTextView.equals(textView)){
				   clickedTextView.setBackgroundResource(R.drawable.border_white_alpha15);
				   clickedTextView.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp9), clickedTextView.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp9), clickedTextView.getPaddingBottom());

				   String label = "";
				   if  (i == 0) {
					   label = "first";
				   } else if (i == 1) {
					   label = "second";
				   } else if (i == 2) {
					   label = "third";
				   }
				   sendLogEvent("SPGame_menuclick", label);
			   } else {
				   clickedTextView.setBackgroundResource(R.drawable.border_white);
				   clickedTextView.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp9), clickedTextView.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp9), clickedTextView.getPaddingBottom());
			   }
		   } 
		}
	}
	
	/**
	 * Index-based variant with no analytics; a num outside the child range leaves every button in
	 * the normal style.
	 */
	public void setClickedButton(int num){
		if(linearLayout != null && linearLayout.getChildCount() > 0){
			for(int i = 0; i < linearLayout.getChildCount(); i++) { 
			   TextView clickedTextView = (TextView)linearLayout.getChildAt(i);
			   if(i == num){
				   clickedTextView.setBackgroundResource(R.drawable.border_white_alpha15);
				   clickedTextView.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp9), clickedTextView.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp9), clickedTextView.getPaddingBottom());
			   } else {
				   clickedTextView.setBackgroundResource(R.drawable.border_white);
				   clickedTextView.setPadding(Utils.getPxFromDp(mContext, R.dimen.dp9), clickedTextView.getPaddingTop(), Utils.getPxFromDp(mContext, R.dimen.dp9), clickedTextView.getPaddingBottom());
			   }
		   } 
		}
	}

	public void setSPDataFramework(SPDataFramework spDataFramework) {
		mSPDataFramework = spDataFramework;
	}

	/**
	 *  스마트 게임 key:value 출력
	 */
	private void printSmartGameResult(Object result) {
		if (result != null) {
			if (result instanceof ResSmartGame) {
				ResSmartGame gameResult = (ResSmartGame) result;
				Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / msg : " + gameResult.msg);
				Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / result : " + gameResult.result);

				ResSmartGameData gameData = gameResult.data;
				if (gameData != null) {
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / deviceId : " + gameData.deviceId);
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / nickname : " + gameData.nickname);
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / gameCoin : " + gameData.gameCoin);
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / playerIdx : " + gameData.playerIdx);
				}
			} else if (result instanceof ResSmartGameTopRecord) {
				ResSmartGameTopRecord topRecordResult = (ResSmartGameTopRecord) result;
				Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / msg : " + topRecordResult.msg);
				Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / result : " + topRecordResult.result);

				ResSmartGameTopRecordData topRecordData = topRecordResult.data;

				if (topRecordData != null) {
					Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / playerHighest : " + topRecordData.playerHighest);

					ArrayList<ResSmartGameData> gameDataList = topRecordData.topRecords;
					if (gameDataList != null) {
						for (ResSmartGameData gameData : gameDataList) {
							if (gameData != null) {
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / deviceId : " + gameData.deviceId);
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / nickname : " + gameData.nickname);
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / gameCoin : " + gameData.gameCoin);
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / playerIdx : " + gameData.playerIdx);
								Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / score : " + gameData.score);
							}
						}
					}
				}
			}
		} else {
			Logger.i("@@@@@ [btn_test_smartgame] printSmartGameResult / result is null");
		}
	}

	private void initWebView(final ResSmartGameTopRecord result) {
		// Runs its setup once; later calls only log. The selector buttons are built here, before
		// setClickedButton(0) below, so child 0 exists when it is highlighted.
		if (mViewHolder.webview == null) {
			Logger.i("@@@@@ [initContentsTimeout] initWebView()");
			mViewHolder.webview = (NonLeakingWebView) rootViewGroup.findViewById(R.id.webview);

			setGameTitleList();
			// Sizing needs the webview reference found just above.
			setWidthNHeight();

			// The cache is cleared and caching is switched off, so each load fetches the game
			// files again rather than reusing a stored copy.
			mViewHolder.webview.clearCache(true);
			mViewHolder.webview.setWebViewClient(new WebViewClient());
			mViewHolder.webview.getSettings().setDomStorageEnabled(true);
			mViewHolder.webview.getSettings().setAllowFileAccess(true);
			mViewHolder.webview.getSettings().setJavaScriptEnabled(true);
			// Exposes AndroidBridge to page scripts under the global name android.
			mViewHolder.webview.addJavascriptInterface(new AndroidBridge(mContext), "android");
			mViewHolder.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mViewHolder.webview.getSettings().setAppCacheEnabled(false);
			mViewHolder.webview.getSettings().setDatabaseEnabled(true);
			String databasePath;
			// Before KitKat the database directory is built by hand from the package name; from
			// KitKat on, a private app directory from getDir is used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				databasePath = "/data/data/" + mViewHolder.webview.getContext().getPackageName()
						+ "/databases/";
			} else {
				databasePath = mContext.getApplicationContext().getDir(
						"database", Context.MODE_PRIVATE).getPath();
			}
			mViewHolder.webview.getSettings().setDatabasePath(databasePath);
			if(mData != null && mData.size() > 0 && mData.get(0).getExternalLink() != null) {
				// The first load is posted about 500 ms later on an animation frame. It uses the
				// first item's URL plus the ranking query built from the prepGame response.
				mViewHolder.webview.postOnAnimationDelayed(new Runnable() {
					@Override
					public void run() {
						mViewHolder.webview.loadUrl(initParam(Utils.getGameUrlToAssetPath(
								mData.get(0).getExternalLink().getContentsURL()), result));
					}
				}, 500);

				//타이틀에 그려야하는 것!
				setClickedButton(0);
			}

			addTouchEventListenerOnWebView();

		} else {
			Logger.i("@@@@@ [initContentsTimeout] initWebView() already initialized");
		}
	}

	/**
	 * Sets the shared playing flag while a finger is down or moving on the game and clears it on
	 * up or cancel. Returning false lets the WebView still receive every touch.
	 */
	private void addTouchEventListenerOnWebView() {
		mViewHolder.webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						SmartPageState.INSTANCE.setPlayingGame(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						SmartPageState.INSTANCE.setPlayingGame(false);
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Kept across calls and returned as JSON by getScoreInfo; initParam overwrites its keys but
	 * never clears them.
	 */
	private JSONObject defaultGameData = new JSONObject();
	private JSONObject playerInfoData = new JSONObject();

	/**
	 * Builds the ranking query and, when the response is successful, fills defaultGameData. For
	 * example, top records {nickname "", score 120} and {nickname "Ace", score 90} give
	 * "?first=y&t1=Guest&t1s=120&t2=Ace&t2s=90&t3=&t3s=&myname=" appended to gameUrl.
	 */
	private String initParam(String gameUrl, ResSmartGameTopRecord result) {


		String queryParams;
		String ranker1Name = "";
		String ranker2Name = "";
		String ranker3Name = "";
		String ranker1Score = "";
		String ranker2Score = "";
		String ranker3Score = "";

		if (result == null) {
			Logger.i("@@@@@>>>>> [btn_test_smartgame] initParam / result : null");
		} else {
			Logger.i("@@@@@>>>>> [btn_test_smartgame] initParam / msg : " + result.msg);
			Logger.i("@@@@@>>>>> [btn_test_smartgame] initParam / result : " + result.result);

			// Any result other than 1 leaves every ranker empty and defaultGameData unchanged.
			if (result.result == 1) {
				ResSmartGameTopRecordData topRecordData = result.data;
				if (topRecordData != null) {
					Logger.i("@@@@@ [btn_test_smartgame] initParam / playerHighest : " + topRecordData.playerHighest);
					try {
						defaultGameData.put("myfirst" ,"y");

						// The player name and coin come from playerInfoData when present,
						// otherwise from fixed defaults. getString also returns numeric coin
						// values as text.
						if(!playerInfoData.has("myname"))
							defaultGameData.put("myname", "나");
						else
							defaultGameData.put("myname" ,playerInfoData.getString("myname"));

						if(!playerInfoData.has("mycoin"))
							defaultGameData.put("mycoin" ,"0");
						else
							defaultGameData.put("mycoin" ,playerInfoData.getString("mycoin"));

						defaultGameData.put("myscore" ,topRecordData.playerHighest);

						ArrayList<ResSmartGameData> gameDataList = topRecordData.topRecords;
						if (gameDataList != null) {
							Log.w("@@@@@>>>>>", "topRecords.size() = " + gameDataList.size());
							// Each of the first three records is copied only if it exists; an
							// empty nickname becomes "Guest", and the tNt keys get the current
							// time in milliseconds.
							if (gameDataList.size() > 0) {
								ranker1Name = gameDataList.get(0).nickname;
								ranker1Score = String.valueOf(gameDataList.get(0).score);

								ranker1Name = Utils.isEmptyString(ranker1Name) ? "Guest" : ranker1Name;

								defaultGameData.put("t1" ,ranker1Name);
								defaultGameData.put("t1s" ,ranker1Score);
								defaultGameData.put("t1t" ,System.currentTimeMillis());

								Logger.i("@@@@@>>>>> [btn_test_smartgame] initParam / ranker1Name : " + ranker1Name + " / ranker1Score : " + ranker1Score);
							}
							if (gameDataList.size() > 1) {
								ranker2Name = gameDataList.get(1).nickname;
								ranker2Score = String.valueOf(gameDataList.get(1).score);

								ranker2Name = Utils.isEmptyString(ranker2Name) ? "Guest" : ranker2Name;

								defaultGameData.put("t2" ,ranker2Name);
								defaultGameData.put("t2s" ,ranker2Score);
								defaultGameData.put("t2t" ,System.currentTimeMillis());

								Logger.i("@@@@@>>>>> [btn_test_smartgame] initParam / ranker2Name : " + ranker2Name + " / ranker3Score : " + ranker2Score);
							}
							if (gameDataList.size() > 2) {
								ranker3Name = gameDataList.get(2).nickname;
								ranker3Score = String.valueOf(gameDataList.get(2).score);

								ranker3Name = Utils.isEmptyString(ranker3Name) ? "Guest" : ranker3Name;

								defaultGameData.put("t3" ,ranker3Name);
								defaultGameData.put("t3s" ,ranker3Score);
								defaultGameData.put("t3t" ,System.currentTimeMillis());

								Logger.i("@@@@@>>>>> [btn_test_smartgame] initParam / ranker3Name : " + ranker3Name + " / ranker3Score : " + ranker3Score);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Names are URI-encoded but scores are not; scores come from String.valueOf, so they carry
		// no reserved characters. myname is always sent empty.
		queryParams = "?first=y&t1=" + Uri.encode(ranker1Name) + "&t1s=" + ranker1Score
				+ "&t2=" + Uri.encode(ranker2Name) + "&t2s=" + ranker2Score
				+ "&t3=" + Uri.encode(ranker3Name) + "&t3s=" + ranker3Score
				+ "&myname=";

		gameUrl += queryParams;

		Logger.i("@@@@@ [btn_test_smartgame] initParam / url : " + gameUrl);

		return gameUrl;
	}

	//웹뷰의 게임 스크립트에서 호출하는 브리지
	private class AndroidBridge {
		private Context mContext;

		public AndroidBridge(Context context) {
			this.mContext = context;
		}

		@JavascriptInterface
		public void log(String msg) {
			Log.d("SSS", msg);
		}

		@JavascriptInterface
		public void showToast(String txt) {
			Logger.i("@@@@@ showToast()" + txt);
			Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public long getCurrentTimeMillis() {
			Logger.i("@@@@@ getCurrentTimeMillis()");
			return System.currentTimeMillis();
		}

		@JavascriptInterface
		public boolean updateScore(int gamescore, int coin, long time) {
			Logger.i("@@@@@ updateScore() / score : " + gamescore);
			Logger.i("@@@@@ updateScore() / coin : " + coin);
			Logger.i("@@@@@ updateScore() / time : " + time);
			return false;
		}

		@JavascriptInterface
		public String getMynameInfo() {
			Logger.i("@@@@@ getMynameInfo()");

			JSONObject obj = new JSONObject();
			try {
				if(mViewHolder != null && mViewHolder.userTextView != null)
					obj.put("myname", mViewHolder.userTextView.getText());
				else
					obj.put("myname", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj.toString();
		}

		@JavascriptInterface
		public String getScoreInfo() {
			Logger.i("@@@@@ getScoreInfo()");
			Logger.i("@@@@@ [btn_test_smartgame] getScoreInfo / defaultGameData : " + defaultGameData.toString());
			return defaultGameData.toString();
		}

		@JavascriptInterface
		public String setScoreInfo(String score) {
			Logger.i("@@@@@ setScoreInfo()" + score);

			try {
				JSONObject obj = new JSONObject(score);

				String j_score =  obj.getString("myscore");
				String j_coin =  obj.getString("mycoin");
				int j_time =  obj.getInt("mytime");

				mSPDataFramework.recordGame(gameIdByPrepGame, j_score, j_coin, new ISmartGameListener() {
					@Override
					public void onResult(ResSmartGame result) {
						Logger.i("@@@@@ [btn_test_smartgame] recordGame @@@@@");
						printSmartGameResult(result);
					}
				});

				Logger.i("@@@@@ setScoreInfo() myscore"+j_score+":"+j_coin+":"+j_time);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return score;
		}

		@JavascriptInterface
		public String setCoinInfo(String coin) {
			try {
				JSONObject obj = new JSONObject(coin);
				
				int j_coin =  obj.getInt("mycoin");
				int j_time =  obj.getInt("mytime");

				Logger.i("@@@@@ setCoinInfo() mycoin"+j_coin+":"+j_time);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.i("@@@@@ setCoinInfo()" + coin);
			return coin;
		}
		
		@JavascriptInterface
		public String setStatus(String status) {
			Log.i("TEST", "@@@@@ setStatus() : " + status);
			if(!Utils.isEmptyString(status)){
				HashMap<String, String> eventParams = new HashMap<String, String>();
				if(status.equals("game1_1")){
					sendLogEvent("SPGame_1Play", "Play");
				}else if(status.equals("game1_2_1") || status.equals("game1_2_2") || status.equals("game1_2_3") || status.equals("game1_2_4")){
					sendLogEvent("SPGame_1Play", "Character");
				}else if(status.equals("game2_1")){
					sendLogEvent("SPGame_2Play", "start");
				}else if(status.equals("game3_1")){
					sendLogEvent("SPGame_3Play", "lotto");
				}else if(status.equals("game3_2")){
					sendLogEvent("SPGame_3Play", "lotto_start");
				}else if(status.equals("game3_3")){
					sendLogEvent("SPGame_3Play", "book_home");
				}else if(status.equals("game3_4")){
					sendLogEvent("SPGame_3Play", "book");
				}else if(status.equals("game3_5")){
					sendLogEvent("SPGame_3Play", "book_start");
				}else if(status.equals("game3_6")){
					sendLogEvent("SPGame_3Play", "book_home");	
				}
			}
			return status;
		}
	}
	
	/**
	 * The webview field is not looked up here; it stays null until initWebView runs, and other
	 * methods test that null to know whether the game was set up.
	 */
	private class ViewHolder {
		public final RelativeLayout userGroupRelativeLayout;
		public TextView userTextView;
		public NonLeakingWebView webview;
		public ImageView editImageView;
		public ViewHolder(Context context) {
			userGroupRelativeLayout = (RelativeLayout) rootViewGroup.findViewById(R.id.user_group);
			userTextView = (TextView) rootViewGroup.findViewById(R.id.user);
			editImageView = (ImageView) rootViewGroup.findViewById(R.id.edit_img);
		}
	}

	/**
	 * Looks up the label again if it is missing. Callers need mViewHolder to exist, which init
	 * ensures only after it sends the player request.
	 */
	public void setUserTextView(String name) {
		if (mViewHolder.userTextView == null) {
			mViewHolder.userTextView =  (TextView) rootViewGroup.findViewById(R.id.user);
		}
		mViewHolder.userTextView.setText(name);
	}
	
	public void setCardBox(CardBox cardBox){
		mCardBox = cardBox;
	}


	/**
	 * Sizes the WebView from the shorter display side minus a margin and keeps a fixed 660:350
	 * width-to-height proportion. For example, a 1080x1920 display with dp30 at 90 px gives width
	 * 990, height 990*350/660 = 525, percent 150, and initial scale 300.
	 */
	private void setWidthNHeight() {
		float displayWidth = ViewUtils.getDisplayWidth(mContext);
		float displayHeight = ViewUtils.getDisplayHeight(mContext);
		float tempWidth = displayWidth >= displayHeight ? displayHeight : displayWidth;

		float webViewHorizontalMargin = Utils.getPxFromDp(mContext, R.dimen.dp30);
		tempWidth = tempWidth - webViewHorizontalMargin;
		RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) mViewHolder.webview.getLayoutParams();

		webViewParams.width = (int) tempWidth;
		//game height 적용
		webViewParams.height = (int) (tempWidth * 350/660);
		mViewHolder.webview.setPadding(0, 0, 0, 0);
		mViewHolder.webview.setLayoutParams(webViewParams);
		
		double percent = (double) tempWidth / 660 * 100;
		int pageScale = (int) percent;
		mViewHolder.webview.setInitialScale(pageScale*2);
	}
	
	/**
	 * Sends one parameter whose key and value are both the label; an empty key or label sends
	 * nothing.
	 */
	public void sendLogEvent(String eventKey, String eventLabel){
		if(!Utils.isEmptyString(eventKey) && !Utils.isEmptyString(eventLabel)) {
			HashMap<String, String> eventParams = new HashMap<String, String>();
			eventParams.put(eventLabel, eventLabel);
			LauncherBridge.getInstance().sendLogEvent(eventKey, eventParams);
		}
	}

	public void settingUserTextView() {
		// Limits the label to the display width minus a fixed dp98 reserve, so it needs
		// mViewHolder to be created first.
		int displayWidth = ViewUtils.getDisplayWidth(mContext);
		mViewHolder.userTextView.setMaxWidth(displayWidth-Utils.getPxFromDp(mContext, R.dimen.dp98));
	}

	@Override
	public void release() {
		if (mViewHolder != null){
			if(mViewHolder.webview != null){
				mViewHolder.webview.setWebViewClient(null);
				mViewHolder.webview.setWebChromeClient(null);
				mViewHolder.webview.removeAllViews();
				mViewHolder.webview.destroy();
			}
		}
	}
}
