/*
 * Robolectric test of a start with a saved login: the splash screen must lead into the tab group
 * already logged in, with home showing its first page and banners.
 */
package com.elletor.sparemart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.ViewFlipper;

import com.elletor.sparemart.activity.CommActivityGroup;
import com.elletor.sparemart.activity.HomeActivity;
import com.elletor.sparemart.activity.SplashActivity;
import com.elletor.sparemart.entity.Product;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

	@Test
	public void savedLoginStartShowsHomeWithFirstPageAndBanners() throws Exception {
		saveLogin();
		Robolectric.buildActivity(SplashActivity.class).setup();
		CommActivityGroup group = Host.follow(CommActivityGroup.class);
		assertTrue(app().isLogin());
		assertEquals("Gold", app().getMember().getRank());

		HomeActivity home = (HomeActivity) group.getLocalActivityManager().getCurrentActivity();
		ListView products = (ListView) home.findViewById(R.id.shops_listview);
		ViewFlipper banners = (ViewFlipper) home.findViewById(R.id.myViewFlipper);
		// The first page holds ten products and three banners. Checking the first and tenth names
		// pins the order the products arrive in.
		Host.idleUntil(() -> products.getCount() == 10 && banners.getChildCount() == 3);
		assertEquals("Oil Filter OF-100", ((Product) products.getItemAtPosition(0)).getName());
		assertEquals("Transmission Filter Kit TF-60", ((Product) products.getItemAtPosition(9)).getName());
	}
}
