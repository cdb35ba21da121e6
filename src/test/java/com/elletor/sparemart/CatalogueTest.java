/*
 * Drives the catalogue screens against a fresh shop server: the category tab and its child
 * categories, paged product lists, product detail with adding to the cart, and keyword search with
 * its paging, failure and rejection paths. Each test builds an activity with Robolectric, then
 * runs the main looper through Host.idleUntil until the app's background loads show up. Only then
 * does it tap views and check the rows, intents and toasts that result.
 */
package com.elletor.sparemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elletor.sparemart.activity.CategoryChildActivity;
import com.elletor.sparemart.activity.CommActivityGroup;
import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.ProductDetailActivity;
import com.elletor.sparemart.activity.ProductListActivity;
import com.elletor.sparemart.activity.SearchActivity;
import com.elletor.sparemart.ui.widget.DetailGallery;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import greendroid.widget.ActionBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Inherits a fresh shop and no session or saved login for every test from AppTestBase.
 */
public class CatalogueTest extends AppTestBase {

	/** Taps the action bar's item at that place (0 = home "Back", 1 = the first added item). */
	private static void tapBarItem(View root, int index) {
		((ActionBar) root.findViewById(R.id.gd_action_bar)).getChildAt(index == 0 ? 0 : index + 1).performClick();
	}

	@Test
	public void aChildCategoryOpensItsProductList() {
		// Menu 1 makes the group show its category tab, whose current child activity holds the
		// category list.
		CommActivityGroup group = Robolectric.buildActivity(CommActivityGroup.class,
				new Intent().putExtra("menu", 1)).setup().get();
		ListView categories = (ListView) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.listview);
		// The categories load in the background, so the count is empty until the reply is bound.
		Host.idleUntil(() -> categories.getAdapter().getCount() == 3);
		// Clicks the third category; its child list replaces the current activity inside the same
		// group rather than starting a new one.
		categories.performItemClick(null, 2, 2);
		CategoryChildActivity child = (CategoryChildActivity) group.getLocalActivityManager().getCurrentActivity();
		ListView children = (ListView) child.findViewById(R.id.categorydetail);
		Host.idleUntil(() -> children.getAdapter().getCount() == 2);
		assertEquals("[Pumps, Valves]", Host.texts(children).toString());

		// A child category leaves the group and starts a product list, so the test follows the
		// started intent.
		children.performItemClick(null, 0, 0);
		ProductListActivity products = Host.follow(ProductListActivity.class);
		assertEquals("31", products.getCategoryId());
	}

	@Test
	public void productListLoadsPagesToTheEndThenOpensProductsAndTheCart() {
		ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class,
				new Intent().putExtra("categoryId", "11")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.product_list);
		// Ten products of the first page plus one footer row, which list counts include.
		Host.idleUntil(() -> list.getCount() == 10 + 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Oil Filter OF-100", text(row, R.id.product_name));
		assertEquals("Price:$12.50", text(row, R.id.product_price));
		assertEquals("Store Remain:40", text(row, R.id.product_store));

		// Scrolling to the last row is what asks for the next page; each page adds ten rows before
		// the footer.
		Host.scrollToEnd(list);
		Host.idleUntil(() -> list.getCount() == 20 + 1);
		Host.scrollToEnd(list);
		// The third page brings only five products, 20 + 5 = 25, and the footer goes once the end
		// is reached.
		Host.idleUntil(() -> list.getCount() == 25 && list.getFooterViewsCount() == 0);

		// Position 24 is the last product, whose id arrives in the started intent's productId
		// extra.
		list.performItemClick(null, 24, 24);
		assertEquals("125", Host.nextStarted().getStringExtra("productId"));
		// The first added bar item opens the cart, the group with menu 2.
		tapBarItem(activity.getWindow().getDecorView(), 1);
		Intent cart = Host.nextStarted();
		assertEquals(CommActivityGroup.class.getName(), cart.getComponent().getClassName());
		assertEquals(2, cart.getIntExtra("menu", 0));

		// started with neither a category nor a keyword, it opens with no list
		Robolectric.buildActivity(ProductListActivity.class).setup();
	}

	@Test
	public void anEmptyCategorySaysSo() {
		Robolectric.buildActivity(ProductListActivity.class, new Intent().putExtra("categoryId", "12")).setup();
		// Category 12 has no products, so the app raises a toast instead of rows.
		Host.idleUntil(() -> "List of Products is empty".equals(toast()));
	}

	@Test
	public void productDetailShowsTheProductAndAddsItToTheCart() throws Exception {
		// With a saved login the add button goes to the server; the next test shows that without
		// one it opens the login.
		saveLogin();
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("productId", "103")).setup().get();
		View root = detail.getWindow().getDecorView();
		// The detail scroll becomes visible only after the product's reply is bound, and the
		// progress view then hides.
		Host.idleUntil(() -> root.findViewById(R.id.detail_scroll).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, root.findViewById(R.id.progress_container).getVisibility());
		assertEquals("Air Filter AF-200", text(root, R.id.product_name));
		assertEquals("$24.00", text(root, R.id.product_price));
		assertTrue(text(root, R.id.desc_text).length() > 0);
		DetailGallery gallery = (DetailGallery) root.findViewById(R.id.productViewFlipper);
		assertEquals(2, gallery.getAdapter().getCount());
		// Item 1 is the second picture URL of product 103.
		assertTrue(((String) gallery.getAdapter().getItem(1)).endsWith("p103_2_big.png"));

		root.findViewById(R.id.addCartButton).performClick();
		// Each tap adds one more unit, so the total goes from 24.00 to 48.00 at $24.00 each.
		Host.idleUntil(() -> "Add cart success,Total price 24.00".equals(toast()));
		root.findViewById(R.id.addCartButton).performClick();
		Host.idleUntil(() -> "Add cart success,Total price 48.00".equals(toast()));

		tapBarItem(root, 1);
		assertEquals(2, Host.nextStarted().getIntExtra("menu", 0));
	}

	@Test
	public void addingToTheCartWithoutALoginOpensTheLogin() {
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("productId", "103")).setup().get();
		detail.findViewById(R.id.addCartButton).performClick();
		Host.follow(LoginActivity.class);
	}

	@Test
	public void searchListsMatchesPageByPageAndRejectsBadKeywords() {
		// The result list is wrapped by a pull-to-refresh view; the inner ListView adds header
		// rows, hence the HeaderViewListAdapter.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.edit_search);
		View noResult = search.findViewById(R.id.view_no_result);
		PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.product_list);
		ListView list = results.getRefreshableView();

		keyword.setText("filter");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Adapter matches = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page of matches holds ten products.
		Host.idleUntil(() -> matches.getCount() == 10);
		assertTrue(Host.texts(list).contains("Price:$12.50"));
		// Pulling from the end stays on while more pages may follow.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, results.getMode());
		// Makes the shop fail a product!list call, so the next pull gets an error.
		shop.failCall("product!list", 0);
		Host.pullUp(results);
		Host.idleUntil(() -> "Network error!".equals(toast()));
		// After the failure the refresh indicator is cleared, so the list can be pulled again.
		assertFalse(results.isRefreshing());
		ShadowToast.reset();
		Host.pullUp(results);
		// The second page brings six more matches, 10 + 6 = 16, and being the last it turns
		// pulling off.
		Host.idleUntil(() -> matches.getCount() == 16);
		assertEquals(PullToRefreshBase.Mode.DISABLED, results.getMode());
		// Position 0 is the header row, so position 1 is the first match, product 101.
		list.performItemClick(null, 1, 1);
		assertEquals("101", Host.nextStarted().getStringExtra("productId"));

		keyword.setText("no such part");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A keyword with no match shows the no-result view.
		Host.idleUntil(() -> noResult.getVisibility() == View.VISIBLE);

		noResult.setVisibility(View.GONE);
		// With the shop stopped, any request would end in an error toast.
		shop.stop();
		keyword.setText("oil@filter");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The keyword holds a special character, so the no-result view shows at once, before any
		// idle.
		assertEquals(View.VISIBLE, noResult.getVisibility());
		Host.idleUntil(() -> true);
		// No toast shows that the rejected keyword sent no request.
		assertEquals(null, toast());
	}
}
