package com.elletor.sparemart.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elletor.sparemart.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of tappable rows, each a title with an optional subtitle. Rows are added, then shown
 * by commit().
 */
public class UITableView extends LinearLayout {

	private LinearLayout mListContainer;
	private List<BasicItem> mItemList = new ArrayList<BasicItem>();
	private ClickListener mClickListener;

	public interface ClickListener {
		void onClick(int index);
	}

	private static class BasicItem {
		private String title;
		private String subtitle;

		BasicItem(String title, String subtitle) {
			this.title = title;
			this.subtitle = subtitle;
		}
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.list_container, this, true);
		mListContainer = (LinearLayout) findViewById(R.id.buttonsContainer);
	}

	public void addBasicItem(String title, String subtitle) {
		mItemList.add(new BasicItem(title, subtitle));
	}

	public void setClickListener(ClickListener listener) {
		this.mClickListener = listener;
	}

	public int getCount() {
		return mItemList.size();
	}

	/**
	 * Shows the rows added so far.
	 */
	public void commit() {
		mListContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < mItemList.size(); i++) {
			BasicItem item = mItemList.get(i);
			View row = inflater.inflate(R.layout.list_item_single, mListContainer, false);
			((TextView) row.findViewById(R.id.title)).setText(item.title);
			TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
			if (item.subtitle == null) {
				subtitle.setVisibility(View.GONE);
			} else {
				subtitle.setText(item.subtitle);
			}
			final int index = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onClick(index);
					}
				}
			});
			mListContainer.addView(row);
		}
	}
}
