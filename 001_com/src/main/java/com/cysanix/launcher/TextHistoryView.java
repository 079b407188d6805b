/*
 * Shows search history as word chips wrapped over at most two horizontal lines inside a vertical
 * layout. Duplicates are found with contains, so SearchItem equality decides them; addAllHistory
 * appends items and addHistoryItem puts one first. Every change rebuilds all chips through
 * layoutItems. That needs a measured width, so before the first measure it defers, and onMeasure
 * later runs it once and reports the count to the reserved listener. Items placed past the two
 * lines are removed from the history itself, so they also leave the live list that getHistoryArray
 * returns.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.search.SearchItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TextHistoryView extends LinearLayout {
	
	private int lineGap;
	private int itemGap;
	private OnItemClickListener itemClickListener;
	private LinkedList<SearchItem> history = new LinkedList<SearchItem>();
	private LayoutInflater inflater;
	private boolean needsRelayout = false;
	
	private OnCalculateReservedListener reservedListener;

	public TextHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnCalculateReservedListener(OnCalculateReservedListener onCalculateReservedListener) {
		this.reservedListener = onCalculateReservedListener;
	}
	
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        setOrientation(VERTICAL);
        
        itemGap = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_history_gap_between_items);
        lineGap = getContext().getResources().getDimensionPixelSize(R.dimen.searchwidget_history_gap_between_lines);
        
        // Creates two line containers for the rows that layoutItems fills, each with the line gap
        // below it.
        for (int i = 0; i < 2; i++) {
        	LinearLayout line = new LinearLayout(getContext());
        	LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	lp.bottomMargin = lineGap;
        	addView(line, lp);
        }
        
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Returns the number of shown chips, or -1 if the view is not measured yet; in that case the
     * count arrives later through the reserved listener.
     */
    public int addAllHistory(ArrayList<SearchItem> history) {
    	for (SearchItem item: history) {
    		if (!this.history.contains(item)) {
    			this.history.add(item);
    		}
    	}
        int reserved = layoutItems();
        return reserved;
    }
    
    public void addHistoryItem(SearchItem item) {
    	if (!history.contains(item)) {
    		// A new search goes first, so it takes the leftmost place on the top line.
    		history.addFirst(item);
    		layoutItems();
    	}
    }
    
    public void clear() {
    	history.clear();
    	layoutItems();
    }
    
    // Lays the history out in at most two lines; returns the number of shown items, or -1 until measured.
    private int layoutItems() {
    	if (getMeasuredWidth() == 0) {
    		needsRelayout = true;
    		return -1;
    	}
    	// Empties both lines first; chips are inflated fresh on every layout.
    	for (int i = 0; i < getChildCount(); i++) {
    		((LinearLayout)getChildAt(i)).removeAllViews();
    	}
    	ArrayList<ArrayList<TextView>> rows = new ArrayList<ArrayList<TextView>>();
    	// A third row collects the overflow, which the trimming pass below then drops.
    	for (int i = 0; i < 3; i++) rows.add(new ArrayList<TextView>());
    	int row = 0;
        int reserved = 0;
        LinkedList<SearchItem> history = (LinkedList<SearchItem>)(this.history.clone());
        int maxWidth = getMeasuredWidth();
        int available = maxWidth;
    	for (SearchItem item: history) {
    		TextView view = (TextView)inflater.inflate(R.layout.homewidget_search_fullview_searchword_item, null, false);
    		view.setText(item.getTitle());
    		view.setTag(item);
    		int gap = itemGap;
    		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    		lp.rightMargin = gap;
    		view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    		// A chip wider than the view is measured again at exactly the view width, so one long
    		// word cannot go past the line.
    		if (view.getMeasuredWidth() > maxWidth) view.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
    		view.setLayoutParams(lp);
    		view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchItem item = (SearchItem)v.getTag();
					if (itemClickListener != null) itemClickListener.onItemClick(item);
				}
			});
    		view.setTag(item);
    		// Packs greedily: with width 300, gap 10 and chips of 120, 120 and 80, the first two
    		// leave 300 − 130 − 130 = 40. The third needs 90, so it starts the next row with 300 −
    		// 90 = 210 left.
    		if (available >= view.getMeasuredWidth() + gap) {
    			ArrayList<TextView> r = rows.get(row);
    			r.add(view);
    			available -= (view.getMeasuredWidth() + gap);
    		} else {
        		// Chips past the two lines all go to row 2, whose items the trimming below drops.
        		if (row < 2) row++;
    			ArrayList<TextView> r = rows.get(row);
    			r.add(view);
    			available = getMeasuredWidth() - (view.getMeasuredWidth() + gap);
    		}
    	}
    	
    	int count = 0;
    	for (int i = 0; i < rows.size(); i++) {
    		ArrayList<TextView> r = rows.get(i);
    		// Once two non-empty rows are counted, any later row has its items deleted from the
    		// history, and the row is discarded.
    		if (count >= 2) {
    			for (TextView v: r) {
    				this.history.remove(v.getTag());
    			}
    			rows.remove(r);
    		} else {
	    		if (r.size() > 0)
	    			count++;
	    		else {
	    			for (TextView v: r) {
	    				this.history.remove(v.getTag());
	    			}
	    			rows.remove(r);
	    		}
    		}
    	}
    	
    	// Kept rows go into the line containers in order; reserved counts the chips actually
    	// attached.
    	for (int i = 0; i < rows.size(); i++) {
    		ArrayList<TextView> r = rows.get(i);
    		LinearLayout el = (LinearLayout)getChildAt(i);
    		el.removeAllViews();
    		for (TextView view: r) {
    			el.addView(view);
    			reserved++;
    		}
    	}
    	
    	return reserved;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// Runs the deferred layout once a width is known and reports the count, because the
    	// earlier call returned -1.
    	if (needsRelayout) {
    		int r = layoutItems();
    		if (reservedListener != null) reservedListener.onReservedCalculated(r);
    		needsRelayout = false;
    	}
    }
    
    public interface OnItemClickListener {
    	
    	public void onItemClick(SearchItem item);
    	
    }
    
    public interface OnCalculateReservedListener {
    	public void onReservedCalculated(int reserved);
    }
    
	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public List<SearchItem> getHistoryArray() {
		return history;
	}
}
