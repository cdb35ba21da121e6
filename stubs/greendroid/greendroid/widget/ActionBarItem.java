/*
 * Stand-in for GreenDroid's ActionBarItem (see ActionBar): an item with a drawable and an id.
 */
package greendroid.widget;

public class ActionBarItem {

	int mDrawableId;
	int mItemId;

	public ActionBarItem setDrawable(int drawableId) {
		mDrawableId = drawableId;
		return this;
	}

	public int getItemId() {
		return mItemId;
	}
}
