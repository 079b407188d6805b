/*
 * Shows a list of syrup cards handed in by the starting intent and returns the one the user taps.
 * onCreate reads a ResponseCardListData from the serializable extra "extra.syrup.card.list" and
 * finishes at once if it is absent. Otherwise it binds that object's cardList to a CardListAdapter
 * on a ListView. A tap on row i reads the same list at index i and returns that card's id and name
 * with RESULT_OK. The adapter draws each card as a preference-style row that shows only the name,
 * and it reuses recycled rows through a holder kept in the view tag.
 */
package com.cysanix.launcher.usersettings;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.syrup.network.response.ResponseCardListData;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.List;

public class SyrupChooseActivity extends TrackedActivity {
    /**
     * Set only from the launching intent. The adapter and the click handler both use its cardList,
     * so a list position maps directly to a list index.
     */
    private ResponseCardListData cardListData;
    private CardListAdapter cardAdapter;

    /**
     * Result keys. The caller reads the chosen card's id and name from the returned intent under
     * these two names.
     */
    public static final String EXTRA_CHOSEN_SYRUP_CARD_LIST_RESULT_ID = "extra.chosen.syrup.card.list.result.id";
    public static final String EXTRA_CHOSEN_SYRUP_CARD_LIST_RESULT_NAME = "extra.chosen.syrup.card.list.result.name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedValue typeValue = new TypedValue();
        setContentView(R.layout.syrup_choose_activity);
        setTitle(R.string.syrup_card_choose_title);

        // Puts the counter_textview layout at the right of the action bar, centered vertically,
        // beside the title.
        ActionBar appBar = getActionBar();
        View appBarView = View.inflate(this, R.layout.counter_textview, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        // Converts 10dp to pixels. For example, at density 2.0 the margin is 20 px, and at 1.5 it
        // is 15 px.
        layoutParams.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
        appBar.setCustomView(appBarView, layoutParams);
        appBar.setDisplayShowCustomEnabled(true);

        // getSerializableExtra is reached only when extras exist. Without extras, cardListData
        // stays null and the next check closes the screen.
        if(getIntent().getExtras()!= null) {
            cardListData = (ResponseCardListData) getIntent().getSerializableExtra("extra.syrup.card.list");
        }

        // Finishing without setResult leaves Android's default RESULT_CANCELED, so the caller gets
        // no chosen card.
        if(cardListData == null) {
            finish();
            return;
        }

        ListView listView = (ListView)findViewById(R.id.list);
        cardAdapter = new CardListAdapter(this, cardListData.cardList, listView);
        listView.setAdapter(cardAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i matches the adapter row because the adapter was built on this same
                // cardList.
                ResponseCardListData.CardList selectedCardList = cardListData.cardList.get(i);
                Intent result = new Intent();
                result.putExtra(EXTRA_CHOSEN_SYRUP_CARD_LIST_RESULT_ID, selectedCardList.id);
                result.putExtra(EXTRA_CHOSEN_SYRUP_CARD_LIST_RESULT_NAME, selectedCardList.name);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * Renders cards with the shared preference_list_item layout instead of ArrayAdapter's own view
     * creation.
     */
    public static class CardListAdapter extends ArrayAdapter<ResponseCardListData.CardList> {

        private LayoutInflater inflater;
        private Context context;
        private AbsListView listView;
        private List<ResponseCardListData.CardList> cards;

        public CardListAdapter(Context context, List<ResponseCardListData.CardList> cards, AbsListView listView) {
            // Resource id 0 is passed because getView inflates its own layout and never uses
            // ArrayAdapter's default row.
            super(context, 0, cards);
            this.context = context;

            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.cards = cards;
            this.listView = listView;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private class CardViewHolder {
            TextView titleView;
            ImageView iconView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup view = null;
            CardViewHolder viewHolder = null;
            TextView titleView = null;
            ImageView iconView = null;

            // A new row is inflated only when nothing is recycled. Its title and icon views are
            // cached in a holder set as the tag, so reuse skips findViewById.
            if(convertView == null) {
                view = (ViewGroup) inflater.inflate(R.layout.preference_list_item, parent, false);

                titleView = (TextView) view.findViewById(android.R.id.title);
                iconView = (ImageView) view.findViewById(android.R.id.icon);

                viewHolder = new CardViewHolder();
                viewHolder.titleView = titleView;
                viewHolder.iconView = iconView;
                view.setTag(viewHolder);
            } else {
                // A recycled row is expected to come from this adapter and so to carry a
                // CardViewHolder tag.
                view = (ViewGroup) convertView;
                viewHolder = (CardViewHolder) view.getTag();
                titleView = viewHolder.titleView;
                iconView = viewHolder.iconView;
            }

            ResponseCardListData.CardList cardList = getItem(position);

            titleView.setText(cardList.name);

            // The icon is hidden on every bind, so every row shows text only.
            iconView.setVisibility(View.GONE);

            return view;
        }
    }
}
