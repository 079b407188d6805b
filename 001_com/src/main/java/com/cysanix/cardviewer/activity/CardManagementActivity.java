/*
 * Lets the user reorder and remove the cards attached to the current home in a drag-sort list,
 * under a fixed header that shows the home title. The cards are loaded from PageController and
 * sorted by index. Drags swap two cards' indexes, and removals mark cards as detached and set them
 * aside. On the back key or the title-bar back button, the remaining cards and the removed ones go
 * together to PageController.adjustCardIndex, and the screen closes.
 */
package com.cysanix.cardviewer.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.card.huffpostcard.view.dragdrop.DragSortListView;
import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.adapter.CardManagementAdapter;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.page.AttachedCard;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cardviewer.util.PrefStore;
import com.cysanix.cardviewer.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CardManagementActivity extends BaseActivity {

	private CardManagementActivity			self;

	private CardContractManager			cardDataManager;

	/**
	 * 0 means no home was stored; loadData then falls back to the default home.
	 */
	private long							homeId						= 0;
	private String							homeTitle;
	private ArrayList<AttachedCard>		attachedCards;
	
	private DragSortListView				listView;
	private CardManagementAdapter			adapter;
	
	private CardIndexCompare				indexComparator				= new CardIndexCompare();
	
	/**
	 * Cards removed in this session, kept so saveAndClose can report them with attached set to
	 * false.
	 */
	private ArrayList<AttachedCard>	removedCards				= new ArrayList<AttachedCard>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature has to be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.card_management_activity);
		StatusBarUtils.applyHomeColor(this, PageController.getInstance().getHomeColor(this));
		
		// loadData must run first, since setupViews needs attachedCards and homeTitle.
		loadData();
		setupViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the back key is handled; it saves the changes instead of plainly finishing. Any
		// other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveAndClose();
			handled = true;
		}
		return handled;
	}

	private void loadData() {
		
		self = this;
		
		if (cardDataManager == null) {
			cardDataManager = CardContractManager.getInstance();
			
			homeId = PrefStore.Channel.HOME.getLong(this, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey());
			
			if (homeId == 0) {
				homeId = PrefStore.Channel.HOME.getLong(this, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey());
			}

			homeTitle = cardDataManager.getHome(homeId).getTitle();

			attachedCards	= PageController.getInstance().getAttachedCardList();
			
			// Sorting by index ascending makes the list order match the stored card order.
			Collections.sort(attachedCards, indexComparator);

			removedCards.clear();
		} else {
			self.finish();
		}
	}

	private void setupViews() {
		setupTitleBar();
		setupListView();

	}
	
	private void setupTitleBar() {
		ImageView iviewTitleBack = (ImageView)findViewById(R.id.iviewCardManagementTitleBarBack);
		iviewTitleBack.setOnClickListener(titleBarBackListener);
	}


	private void setupListView() {

		adapter		= new CardManagementAdapter(this, R.layout.view_card_management_item, attachedCards);

		// 홈 제목을 보여주는 고정 헤더 (드래그/삭제 불가)
		View headerView = CommonUtils.inflate(this, R.layout.view_card_management_item);
		
		ImageView dragHandle	= (ImageView)headerView.findViewById(R.id.iviewCardManagementItemDrag);
		ImageView removeButton	= (ImageView)headerView.findViewById(R.id.iviewCardManagementItemRemove);
		TextView titleView		= (TextView)headerView.findViewById(R.id.tviewCardManagementItemTitle);

		// The header reuses the item layout, but its drag, remove and title views are disabled, so
		// the home row can't be moved or deleted.
		dragHandle.setEnabled(false);
		removeButton.setEnabled(false);
		titleView.setEnabled(false);
		titleView.setText(homeTitle);
	
		listView			= (DragSortListView)findViewById(R.id.lviewCardManagement);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		
		listView.setAdapter(adapter);

	}

	private void refresh() {

	}

	private void saveAndClose() {
		
		ArrayList<AttachedCard> attached	= adapter.getCards();
		if (attached != null) {
			// 삭제된 카드도 함께 넘겨 인덱스를 조정한다
			for(AttachedCard each : removedCards) {
				// Removed cards are sent along so PageController can take their detached state
				// into account when it adjusts indexes.
				attached.add(each);
			}
			PageController.getInstance().adjustCardIndex(attached);
		}

		self.finish();
	}

	public static class CardIndexCompare implements Comparator<AttachedCard> {

		@Override
		public int compare(AttachedCard arg0, AttachedCard arg1) {

			int index0	= arg0.getIndex();
			int index1	= arg1.getIndex();

			// Ascending order; for example, indexes 3 and 7 give -1, and equal indexes give 0.
			return index0 > index1 ? 1 : ( index0 < index1 ? -1 : 0);
		}
	
	}

	public DragSortListView getListView() {
		return listView;
	}
	
	DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {

			// Dropping an item back in its own place changes nothing.
			if (from != to) {
				DragSortListView list = getListView();

				AttachedCard fromCell = adapter.getCard(from);
				AttachedCard toCell = adapter.getCard(to);

				// 두 카드의 인덱스를 서로 바꾼다
				int indexFrom = fromCell.getIndex();
				fromCell.setIndex(toCell.getIndex());
				toCell.setIndex(indexFrom);

				adapter.remove(fromCell);
				adapter.insert(fromCell, to);

				list.onItemMoved(from, to);
			}
		}
	};
	
	
	DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			
			DragSortListView list = getListView();
			AttachedCard removeCell = adapter.getCard(which);
			
			// The card is marked detached and kept in removedCards rather than dropped, so the
			// save step still sees it.
			removeCell.setAttached(false);
			
			removedCards.add(removeCell);
			
			adapter.remove(removeCell);
			
			list.onItemRemoved(which);
		}
	};

	View.OnClickListener titleBarBackListener = new ClickListener() {
		@Override
		public void onClicked(View v) {
			// The listener checks the view id, so it acts only for the title-bar back button.
			if (v.getId() == R.id.iviewCardManagementTitleBarBack) {
				saveAndClose();
			}
		}
	};

	
}
