/*
 * Hosts a single card's full-screen view. It finds the card's CardContext by the id in the intent
 * and builds a CardMenuListener for the card item of the given home. The status bar takes the
 * card's title-bar colour. Whether the activity is running is stored in preferences through
 * setActivityExist, set true on create and false on destroy. Back presses and activity results go
 * to the card's full card first, and finishing closes the viewer's other activities when no
 * operator is left.
 */
package com.cysanix.cardviewer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cysanix.cardviewer.CardViewerOperator;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.controller.page.CardMenuListener;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cardviewer.util.StatusBarUtils;
import com.cysanix.cardviewer.fragment.FullCardFragment;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.internal.CardManagerProxy;

public class FullCardActivity extends BaseActivity {
	private CardManagerProxy cardManagerProxy;
	private CardContext cardContext;
	private CardMenuListener fullCardPresenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flag is set even on the early-exit path below; onDestroy clears it.
		FullCardActivity.setActivityExist(this, true);
		// CardViewer가 종료되었을 때 풀카드화면이 열려 있으면  close
		if (PageController.getInstance().getCardViewerOperator() == null) {
			finish();
			// super.onCreate must still run on this path, since Android throws if an activity's
			// onCreate skips it.
			super.onCreate(savedInstanceState);
			return;
		}
		
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fullcard_activity);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Needs the "CardContextId" and "homeId" extras; without extras, bundle is null and this
		// line throws.
		String cardContextId = bundle.getString("CardContextId");
		this.cardManagerProxy = CardManagerProxy.getInstance();
		this.cardContext = (CardContext) this.cardManagerProxy.getCardContexts().get(cardContextId);
		
		long homeId = intent.getExtras().getLong("homeId");
		CardItem cardItem = CardContractManager.getInstance().getCardItem(homeId, cardContextId);
		fullCardPresenter = new CardMenuListener(this, cardItem);
		fullCardPresenter.init();
		// 카드 전체 색상 변경
		StatusBarUtils.applyColor(this, Color.parseColor(this.cardManagerProxy.getCardMergedInfo(cardContextId).mDefaultTitleBarBgColor == null ? "#888888" : this.cardManagerProxy.getCardMergedInfo(cardContextId).mDefaultTitleBarBgColor));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Finishes only when there is no full card or its onBackPressed returns false, meaning it
		// did not consume the press.
		if(this.cardContext == null || this.cardContext.getFullCard() == null || !this.cardContext.getFullCard().onBackPressed()) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.attach_card_finish_in, R.anim.attach_card_finish_out);

		// With no operator left, finishing here also closes the viewer's remaining activities.
		if (PageController.getInstance().getCardViewerOperator() == null) {
			CardViewerOperator.finishRemainingActivities();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		FullCardActivity.setActivityExist(this, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 상태를 저장하지 않음
	}

	@Override
	public void onRestoreInstanceState(Bundle state) {
		// 상태를 복원하지 않음
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		// On 10001 with RESULT_OK, the fragment rechecks its status. Every result is still
		// forwarded to the full card below.
		case 10001:
			if(resultCode == RESULT_OK)
			{
				FullCardFragment f = fullCardPresenter.getFullCardFragment();
				if(f != null)
				{
					f.requestCheckStatus();
				}
			}
			break;
		}		
		if (cardContext != null && cardContext.getFullCard() != null) {
			cardContext.getFullCard().onActivityResult(requestCode, resultCode, data);
		}
		// A result for request 900 closes this screen after the full card has handled it.
		if (requestCode == 900) {
			finish();
		}
	}

	/**
	 * 풀카드 액티비티가 실행되고 있는지 여부
	 * 
	 * @param context
	 */
	public static boolean isActivityExist(Context context) {
		// Reads the stored flag, so the answer reflects the last create or destroy, not the live
		// activity stack.
		return PrefStore.Channel.FULL_CARD.getBoolean(context, PrefStore.PrefKey.FULL_CARD_ACTIVITY_EXIST.getKey());
	}
	
	public static void setActivityExist(Context context, boolean isActive) {
		PrefStore.Channel.FULL_CARD.put(context, PrefStore.PrefKey.FULL_CARD_ACTIVITY_EXIST.getKey(), isActive);
	}
}
