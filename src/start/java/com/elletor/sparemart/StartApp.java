package com.elletor.sparemart;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.elletor.sparemart.activity.CommActivityGroup;
import com.elletor.sparemart.activity.HomeActivity;
import com.elletor.sparemart.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopstub.ShopServer;

/**
 * Starts SpareMart as its launcher icon would, against the shop stand-in, prints what the home
 * tab shows and saves a picture of the screen as target/start.png. Run by the README's start
 * command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer shop = Host.startShop();
		try {
			Robolectric.buildActivity(SplashActivity.class,
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
			CommActivityGroup group = Host.follow(CommActivityGroup.class);
			final HomeActivity home = (HomeActivity) group.getLocalActivityManager()
					.getCurrentActivity();
			final ViewFlipper banners = (ViewFlipper) home.findViewById(R.id.myViewFlipper);
			final ListView products = (ListView) home.findViewById(R.id.shops_listview);
			Host.idleUntil(() -> products.getCount() > 0 && banners.getChildCount() > 0
					&& ((ImageView) banners.getChildAt(0)).getDrawable() != null);
			Thread.sleep(500);
			Host.idleUntil(() -> true);

			System.out.println("== SpareMart, home tab ==");
			System.out.println("Banners flipping: " + banners.getChildCount());
			for (String text : Host.texts(group.getWindow().getDecorView())) {
				System.out.println(text);
			}
			Host.screenshot(group, "target/start.png");
			System.out.println("Picture of the screen: target/start.png");
		} finally {
			shop.stop();
		}
	}
}
