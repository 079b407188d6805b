/*
 * Searches dream interpretations by keyword and lists the results. A keyword passed in the
 * launching intent is searched when the screen resumes. Otherwise the keyboard is opened for
 * typing. A search can start from the search icon, the keyboard's search action, or one of five
 * keyword buttons. Each search stores the keyword, shows progress and runs a DreamSearchTask. A
 * successful response is parsed as a JSON array into a shared item list, which feeds a single
 * adapter that is created on the first result and reused after that.
 */
package com.cysanix.card.fortuneint.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysanix.card.R;
import com.cysanix.card.fortuneint.adapter.DreamListAdapter;
import com.cysanix.card.fortuneint.network.DreamSearchTask;
import com.cysanix.card.fortuneint.network.ResponseListeners;
import com.cysanix.card.fortuneint.network.model.DreamItem;
import com.cysanix.card.fortuneint.network.request.QueryEncoder;
import com.cysanix.card.huffpostcard.util.CardUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 사주 카드 꿈해몽 검색 화면
 */
public class FortuneDreamSearchActivity extends Activity {

	private DreamListAdapter adapter;
	/**
	 * One list instance that is refilled on every search and passed to the adapter.
	 */
	private ArrayList<DreamItem> items = new ArrayList<DreamItem>();
	private Context context;

	/**
	 * The keyword of the most recent search. The adapter also receives it with each result set.
	 */
	private String keyword = "";

	private ListView dreamListView;
	private EditText searchEditText;
	private TextView noListView;
	private ImageView searchCloseView;
	private ProgressBar progressBar;

	private int[] keywordButtonIds = { R.id.btnkeyword1, R.id.btnkeyword2,
			R.id.btnkeyword3, R.id.btnkeyword4, R.id.btnkeyword5
	};

	/**
	 * Filled in initViews at the same index as keywordButtonIds.
	 */
	private Button[] keywordButtons = new Button[keywordButtonIds.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cv10_card_fortune_dream_search_activity);
		CardUtils.setStatusBarColor(FortuneDreamSearchActivity.this, getResources()
				.getColor(R.color.color_fortune_card_title));

		// Must come before initViews and any search, because it also sets context, which the
		// adapter is built with.
		readKeywordExtra();
		initViews();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			String searchText;
			switch (view.getId()) {
			case R.id.iviewBack:
				closeScreen();
				break;
			case R.id.iviewSearch:

				searchText = searchEditText.getText().toString();
				if (CardUtils.isNotEmpty(searchText)) {
					// A typed search clears any highlighted keyword button, so no button appears
					// to match the new text.
					clearKeywordSelection();
					searchDreams(searchText);
				}
				break;
			case R.id.iviewSearchClose:
				// Emptying the text makes the TextWatcher hide the clear icon.
				searchEditText.setText("");
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onResume() {
		super.onResume();

        // searchDreams overwrites keyword, so every resume repeats the last search, not only the
        // one from the intent.
        if (CardUtils.isNotEmpty(keyword)) {
            searchDreams(keyword);
            setSearchText(keyword);
        }
        else
        {
            // INVISIBLE keeps the icon's space in the layout, so the search bar does not shift
            // when the icon appears.
            searchCloseView.setVisibility(View.INVISIBLE);
            //키보드 열기
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 이전화면에서 넘어온 KEYWORD를 읽어옵니다.
	private void readKeywordExtra() {
		context = this;
		Intent intent = getIntent();
		if (intent != null) {
			// Read once in onCreate. Later searches replace this value.
			keyword = intent.getStringExtra("KEYWORD");
		}
	}

	private void initViews() {
		((ImageView) findViewById(R.id.iviewBack))
				.setOnClickListener(clickListener);
		((ImageView) findViewById(R.id.iviewSearch))
				.setOnClickListener(clickListener);
		searchCloseView = (ImageView)findViewById(R.id.iviewSearchClose);
		searchCloseView.setOnClickListener(clickListener);
		for (int i = 0; i < keywordButtonIds.length; i++) {
			keywordButtons[i] = (Button) findViewById(keywordButtonIds[i]);
			keywordButtons[i].setOnClickListener(keywordClickListener);
		}
		dreamListView = (ListView) findViewById(R.id.lviewSearchDream);
		noListView = (TextView) findViewById(R.id.tviewNoList);
		progressBar = (ProgressBar) findViewById(R.id.pbarSearchWait);
		searchEditText = (EditText) findViewById(R.id.etviewSearch);
		searchEditText.addTextChangedListener(textWatcher);
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						boolean handled = false;
						// The action is consumed even when the text is empty. In that case no
						// search runs and the keyboard stays open.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							String searchText = searchEditText.getText()
									.toString();
							if (CardUtils.isNotEmpty(searchText)) {
								clearKeywordSelection();
								searchDreams(searchText);
							}
							handled = true;
						}
						return handled;
					}
				});
	}

	// 버튼 Close  버튼 이벤트
	private void closeScreen() {
		finish();
	}

	private void setSearchText(String text) {
		searchEditText.setText(text);
		// Moves the cursor to the end of the text that was just set.
		searchEditText.setSelection(searchEditText.getText().toString()
				.length());
	}

	private void clearKeywordSelection() {
		for (int i = 0; i < keywordButtons.length; i++) {
			keywordButtons[i].setSelected(false);
		}
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Toggles the clear icon as text is typed or removed.
			if (CardUtils.isNotEmpty(s.toString())) {
				searchCloseView.setVisibility(View.VISIBLE);
			} else {
				searchCloseView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	View.OnClickListener keywordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			clearKeywordSelection();
			Button button = (Button) view;
			button.setSelected(true);
			// Button labels may contain '#'. For example, "#snake " is searched and shown as
			// "snake".
			String inputKeyword = button.getText().toString();
			searchDreams(inputKeyword.replace("#", "").trim());
			setSearchText(inputKeyword.replace("#", "").trim());
		}
	};

	// 검색
	public void searchDreams(String keyword) {
		// Stored before the task runs, because the success callback reads this field when it
		// passes the keyword to the adapter.
		this.keyword = keyword;
		progressBar.setVisibility(View.VISIBLE);
		hideKeyboard(FortuneDreamSearchActivity.this);

		new DreamSearchTask(new ResponseListeners.SuccessListener<Object>() {
			@Override
			public void onSuccess(Object response) {
				// Old results are dropped before parsing. If parsing fails part way, the catch
				// clears the list again so no partial results remain.
				items.clear();
				try {
					// The response must be a String holding a JSON array. Any other type, or an
					// object missing title, number or comment, goes to the catch.
					JSONArray jsonArray = new JSONArray((String) response);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						DreamItem item = new DreamItem();
						item.title = jo.getString("title");
						item.number = jo.getString("number");
						item.comment = jo.getString("comment");
						items.add(item);
					}

					if (items.size() == 0) {
						noListView.setVisibility(View.VISIBLE);
					} else
						noListView.setVisibility(View.INVISIBLE);

					// The adapter is created on the first successful result. Later results reuse
					// it.
					if (adapter == null) {
						adapter = new DreamListAdapter(context, items,
								FortuneDreamSearchActivity.this.keyword);
						dreamListView.setAdapter(adapter);
					} else {
						// search response
						adapter.setItems(items, FortuneDreamSearchActivity.this.keyword);
						adapter.notifyDataSetChanged();
					}

					progressBar.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					items.clear();
					// Before any success there is no adapter, so only the no-results message
					// appears.
					if (adapter != null) {
						adapter.setItems(items, FortuneDreamSearchActivity.this.keyword);
						adapter.notifyDataSetChanged();
					}
					noListView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
		}, new ResponseListeners.ErrorListener() {

			@Override
			public void onError(String errorMessage) {
				// On error, the previous results and the no-results state are left unchanged.
				progressBar.setVisibility(View.INVISIBLE);
			}
		}, QueryEncoder.encode(keyword)).execute("http://fortune.example/Fortune/Service.asmx/DreamStroy");
	}

	public void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a focused view there is no window token, so the keyboard is left as it is.
		if (activity.getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), 0);
	}
}
