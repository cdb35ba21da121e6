package com.elletor.sparemart;

import android.app.Activity;
import android.content.SharedPreferences;

import com.elletor.sparemart.activity.CommActivityGroup;
import com.elletor.sparemart.task.CategoryTask;
import com.elletor.sparemart.util.AESEncryptor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Each test runs the app against a fresh shop stand-in, with no session and no saved login.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ShopServer shop;

	@Before
	public void startShop() {
		shop = Host.startShop();
		CategoryTask.Category_LIST = null;
		CommActivityGroup.activityStack.clear();
	}

	@After
	public void stopShop() {
		shop.stop();
	}

	protected SpareMartApplication app() {
		return (SpareMartApplication) RuntimeEnvironment.getApplication();
	}

	/** Saves the stand-in's member as "remember me" does. */
	protected void saveLogin() throws Exception {
		SharedPreferences.Editor editor = app().getSharedPreferences("CNBM", Activity.MODE_PRIVATE).edit();
		editor.putString("username", "demo");
		editor.putString("password", AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", "demo123"));
		editor.commit();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
