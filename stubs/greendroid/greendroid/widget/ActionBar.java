/*
 * Stand-in for GreenDroid's ActionBar. GreenDroid is served by no registry, so this plain bar
 * holds only what SpareMart calls: a home button that says "Back" (reported as position -1), the
 * screen's title, and the items added to it (reported by their position).
 */
package greendroid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionBar extends LinearLayout {

	public interface OnActionBarListener {
		void onActionBarItemClicked(int position);
	}

	private OnActionBarListener mListener;
	private List<ActionBarItem> mItems = new ArrayList<ActionBarItem>();

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.rgb(0x1F, 0x4E, 0x79));

		// A text button replaces GreenDroid's home image button; a click still reports position
		// -1, the value GreenDroid uses for the home item.
		Button home = new Button(context);
		home.setText("Back");
		home.setOnClickListener(new ItemClick(-1));
		addView(home);

		TextView title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setPadding(16, 0, 16, 0);
		// Title is set only here; this stub lacks GreenDroid's setTitle, so it never changes
		// later.
		if (context instanceof Activity) {
			title.setText(((Activity) context).getTitle());
		}
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setOnActionBarListener(OnActionBarListener listener) {
		mListener = listener;
	}

	public ActionBarItem newActionBarItem(Class<? extends ActionBarItem> klass) {
		try {
			return klass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void addItem(ActionBarItem item, int itemId) {
		item.mItemId = itemId;
		mItems.add(item);
		ImageButton view = new ImageButton(getContext());
		view.setImageResource(item.mDrawableId);
		view.setOnClickListener(new ItemClick(mItems.size() - 1));
		addView(view);
	}

	public ActionBarItem getItem(int position) {
		return mItems.get(position);
	}

	private class ItemClick implements View.OnClickListener {
		private final int position;

		ItemClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onActionBarItemClicked(position);
			}
		}
	}
}
