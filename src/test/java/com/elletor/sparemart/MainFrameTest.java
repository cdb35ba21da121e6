/*
 * Robolectric tests of the tabbed main screen, which hosts one child activity per tab through its
 * local activity manager. Each test builds the group with a "menu" extra that picks the first tab.
 * It then clicks tab views, presses back, chooses an options item or pulls the home list. After
 * each step it checks the current child, the tab icons and the intents that get started. Lists
 * that fill later are polled with Host.idleUntil until they reach the expected counts.
 */
package com.elletor.sparemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.elletor.sparemart.activity.CartListActivity;
import com.elletor.sparemart.activity.CategoryActivity;
import com.elletor.sparemart.activity.CategoryChildActivity;
import com.elletor.sparemart.activity.CommActivityGroup;
import com.elletor.sparemart.activity.HomeActivity;
import com.elletor.sparemart.activity.ProductDetailActivity;
import com.elletor.sparemart.activity.ProductListActivity;
import com.elletor.sparemart.activity.SearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainFrameTest extends AppTestBase {

	/**
	 * setup() creates, starts and resumes the group. The "menu" extra chooses the opening tab: the
	 * tests here check 1 for categories and 0 for home.
	 */
	private CommActivityGroup group(int menu) {
		return Robolectric.buildActivity(CommActivityGroup.class,
				new Intent().putExtra("menu", menu)).setup().get();
	}

	/**
	 * Gets the drawable resource that the tab's ImageView was created from, using its Robolectric
	 * shadow. This lets a pressed or plain icon be compared by resource id.
	 */
	private int shownIcon(CommActivityGroup group, int id) {
		return shadowOf(((ImageView) group.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void menuExtraAndTabTapsPickTheShownTab() {
		CommActivityGroup group = group(1);
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof CategoryActivity);
		assertEquals(R.drawable.category_pressed, shownIcon(group, R.id.iv_category));
		assertEquals(R.drawable.home, shownIcon(group, R.id.iv_home));

		// Tapping the home tab must swap the current child and also swap which of the two icons is
		// pressed.
		group.findViewById(R.id.menu_home).performClick();
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
		assertEquals(R.drawable.home_pressed, shownIcon(group, R.id.iv_home));
		assertEquals(R.drawable.category, shownIcon(group, R.id.iv_category));
	}

	@Test
	public void backReturnsToTheCategoryListThenAsksBeforeQuitting() throws Exception {
		login();
		// This product list is started outside the group. The last assertion checks that quitting
		// from the group finishes it too.
		ProductListActivity below = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("categoryId", "11")).setup().get();
		CommActivityGroup group = group(1);
		CategoryActivity categories = (CategoryActivity) group.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) categories.findViewById(R.id.listview);
		// Waits for the three category rows, so the click at position 0 has a row to land on.
		Host.idleUntil(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 0, 0);
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof CategoryChildActivity);

		// Back from the subcategory screen returns to the category list instead of leaving the
		// group.
		group.onBackPressed();
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof CategoryActivity);
		// After picking another category and switching to the cart tab, back still lands on the
		// category list, and no quit dialog has appeared yet.
		list.performItemClick(null, 1, 1);
		group.findViewById(R.id.menu_cart).performClick();
		Host.idleUntil(() -> group.getLocalActivityManager().getCurrentActivity() instanceof CartListActivity);
		group.onBackPressed();
		assertTrue(group.getLocalActivityManager().getCurrentActivity() instanceof CategoryActivity);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// Back on the category list asks before quitting. The negative button closes the dialog
		// and leaves the group running.
		group.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleUntil(() -> !quit.isShowing());
		assertFalse(group.isFinishing());

		// A second back followed by the positive button finishes the group and the product list
		// built earlier.
		group.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> group.isFinishing());
		assertTrue(below.isFinishing());
	}

	@Test
	public void optionsMenuOpensSearch() {
		CommActivityGroup group = group(0);
		// clickMenuItem reports whether the activity handled the item, so this also asserts that
		// search is handled.
		assertTrue(shadowOf(group).clickMenuItem(R.id.search));
		assertEquals(SearchActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void homeFlipsBannersAndPullingUpAppendsPages() {
		HomeActivity home = (HomeActivity) group(0).getLocalActivityManager().getCurrentActivity();
		ListView products = (ListView) home.findViewById(R.id.shops_listview);
		ViewFlipper banners = (ViewFlipper) home.findViewById(R.id.myViewFlipper);
		PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.pull_refresh_scrollview);
		// The first page shows ten products and three banners, and the flipper must already be
		// flipping.
		Host.idleUntil(() -> products.getCount() == 10 && banners.getChildCount() == 3);
		assertTrue(banners.isFlipping());

		// Each pull up adds a page. Ten more rows make 20, then a short page of eight makes 28,
		// and pulling is switched off after that.
		Host.pullUp(pull);
		Host.idleUntil(() -> products.getCount() == 20);
		Host.pullUp(pull);
		Host.idleUntil(() -> products.getCount() == 28);
		assertEquals(PullToRefreshBase.Mode.DISABLED, pull.getMode());

		// The last row, position 27, opens the product detail with product id "203".
		products.performItemClick(null, 27, 27);
		Intent detail = Host.nextStarted();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("203", detail.getStringExtra("productId"));
	}
}
