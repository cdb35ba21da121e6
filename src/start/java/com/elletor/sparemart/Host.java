package com.elletor.sparemart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elletor.sparemart.core.HttpManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopstub.ShopServer;

/**
 * Does the host's part under Robolectric, for the start command and the tests: starts the shop
 * stand-in, runs the main looper while the app's background work answers, and starts the
 * activities that the app asks for, as Android would.
 */
public final class Host {

	private Host() {
	}

	/** Starts the shop stand-in with fresh state and points the app's requests at it. */
	public static ShopServer startShop() {
		ShopServer shop = ShopServer.start();
		shop.useAsProxy();
		HttpManager.JSESSIONID = null;
		return shop;
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity that the app asked for last, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the app asks for an activity of that class, then starts it. */
	public static <T extends Activity> T follow(Class<T> cls) {
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = nextStarted();
		if (!cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("the app started " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Scrolls a pull-to-refresh view to its end and pulls it up with a finger, as a user does. */
	public static void pullUp(PullToRefreshBase<?> pull) {
		View content = pull.getRefreshableView();
		if (content instanceof AbsListView) {
			scrollToEnd((AbsListView) content);
		} else {
			content.scrollTo(0, ((ViewGroup) content).getChildAt(0).getHeight());
		}
		idleUntil(() -> true);
		dragUp(pull, 400);
	}

	/** Drags the list up with a finger until its last row shows, as a user scrolls to the end. */
	public static void scrollToEnd(AbsListView list) {
		for (int i = 0; i < 20; i++) {
			dragUp(list, list.getHeight() / 2);
			if (list.getLastVisiblePosition() >= list.getCount() - 1) {
				return;
			}
		}
		throw new AssertionError("the list did not reach its end");
	}

	/** Moves a finger up over the view, holds it still (no fling), and lifts it. */
	public static void dragUp(View view, int distance) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() - 10;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, MotionEvent.ACTION_MOVE,
					x, y - distance * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_MOVE, x, y - distance, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 310, MotionEvent.ACTION_UP, x, y - distance, 0));
		idleUntil(() -> true);
	}

	/** The texts of the shown text views under a view, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	/** Lays a window out at its size and saves a picture of it as PNG. */
	public static void screenshot(Activity activity, String file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
