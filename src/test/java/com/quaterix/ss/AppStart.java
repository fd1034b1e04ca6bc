/*
 * Drives one full app start in Robolectric and prints what a user would see; it is run by hand
 * through main and asserts nothing. The stubs/site tree is served as the proxy, launcher runs its
 * connection check, MainActivity is built from launcher's intent, then the requested services
 * start and the spinner, the current page's rows and any update notification are printed.
 */
package com.quaterix.ss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in Robolectric from launcher, with the content stand-in serving stubs/site, and
 * prints what a user would see. Run with: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// Robolectric instruments the Android jars itself instead of using preinstrumented ones.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exit code 0 only when the single test passed, so a script can tell.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Host.serve(new File("stubs/site"));
		Robolectric.buildActivity(launcher.class).setup();
		// Taken right after launcher's setup and before MainActivity exists, so this is launcher's
		// connection-check dialog.
		ProgressDialog check = (ProgressDialog) ShadowDialog.getLatestDialog();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, Host.nextActivity()).setup().get();
		System.out.println(shadowOf(check).getTitle() + " " + shadowOf(check).getMessage());
		// runUntil gives up after 20 seconds and returns false, and printing goes on from whatever
		// page is current.
		Host.runUntil(() -> main.mPager.getCurrentItem() == main.startPage);
		Host.startServices();

		Spinner categories = find(main.getWindow().getDecorView(), Spinner.class);
		SpinnerAdapter items = categories.getAdapter();
		StringBuilder line = new StringBuilder("Разделы:");
		for (int i = 0; i < items.getCount(); i++) {
			line.append(i == categories.getSelectedItemPosition() ? " [" + items.getItem(i) + "]" : " " + items.getItem(i));
		}
		System.out.println(line);
		ListView list = Host.pageList(main, main.mPager.getCurrentItem());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + Host.row(list, i));
		}
		// Notification id 2 is read as the update result; after 20 seconds without it runUntil
		// returns null, hence the check below.
		Notification update = Host.runUntil(() -> shadowOf((NotificationManager) main
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2));
		if (update != null) {
			System.out.println(update.extras.getString(Notification.EXTRA_TITLE) + ":"
					+ update.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
		}
	}

	/**
	 * Depth-first in child order, the root included; the first view of type wins, or null when
	 * there is none.
	 */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
