/*
 * Checks, under Robolectric, that servise_2 started by MainActivity compares published section
 * counts with stored ones and posts notification 2 listing the sections that grew. upd writes the
 * counts file the served site offers, startService runs the first check, and each test then
 * changes counts, advances the main looper or stops the server before checking the notification
 * and the stored counts. Host.finishTasks follows every start or idle so each check's result is in
 * place before the assertions run.
 */
package com.quaterix.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.quaterix.saver.ButtonReceiver;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import servise.servise_2;

/** Job 16: servise_2 runs update, which notifies of the sections that grew. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends SiteTest {

	Application app = RuntimeEnvironment.getApplication();
	NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	ShadowNotificationManager notifications = shadowOf(manager);
	/**
	 * The stored count of each section is kept under its tag name in these preferences.
	 */
	SharedPreferences counts = app.getSharedPreferences("AppPreferences", 0);
	ActivityController<MainActivity> main;

	@Before
	public void publish() throws Exception {
		// Baseline counts, published before every test.
		upd(24, 47, 19, 33, 25, 19, 9, 30, 10, 11);
	}

	/**
	 * count needs at least ten values, matched to tags by position: the first value goes to titlej
	 * and the second to titlek.
	 */
	void upd(int... count) throws Exception {
		String[] tags = {"titlej", "titlek", "titlel", "titlem", "titlen", "titlep", "titlev", "titlelh", "titlenlo", "titlekzd"};
		StringBuilder xml = new StringBuilder("<stats><stat>");
		for (int i = 0; i < tags.length; i++) {
			xml.append("<").append(tags[i]).append(">").append(count[i]).append("</").append(tags[i]).append(">");
		}
		Host.put(site, "updates.example/publish/xml/upd.xml", xml.append("</stat></stats>").toString());
	}

	/** The service built from the intent MainActivity sent, started, and its first check done. */
	ServiceController<servise_2> startService() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key", 1)).setup();
		Intent asked = shadowOf(app).getNextStartedService();
		assertEquals(servise_2.class.getName(), asked.getComponent().getClassName());
		// Starting with the exact intent MainActivity asked for keeps the service's extras the
		// same as the app would give it.
		ServiceController<servise_2> service = Robolectric.buildService(servise_2.class, asked).create().startCommand(0, 1);
		Host.finishTasks();
		return service;
	}

	/**
	 * Reads the expanded text; this fails with a NullPointerException if the notification has no
	 * big text.
	 */
	static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
	}

	@Test
	public void notifiesOfTheSectionsThatGrewOnce() throws Exception {
		ServiceController<servise_2> service = startService();
		Notification notification = notifications.getNotification(2);
		assertEquals("Обновлены разделы", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(" Животные + 2  Выживание + 1 ", text(notification));
		// The assertions require titlej and titlev to be stored at their published values while
		// titlek stays unstored.
		assertEquals(24, counts.getInt("titlej", 0));
		assertEquals(9, counts.getInt("titlev", 0));
		assertFalse(counts.contains("titlek"));

		// The notification is cleared first, so the null check below shows that a repeat run with
		// unchanged counts posts nothing.
		manager.cancelAll();
		service.startCommand(0, 2);
		Host.finishTasks();
		assertNull(notifications.getNotification(2));
	}

	@Test
	public void checksAgainEachIntervalUntilStopped() throws Exception {
		ServiceController<servise_2> service = startService();
		// Only titlek rises, from 47 to 48, so one interval later the only entry expected is "
		// Космос + 1 ".
		upd(24, 48, 19, 33, 25, 19, 9, 30, 10, 11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(servise_2.INTERVAL));
		Host.finishTasks();
		assertEquals(" Космос + 1 ", text(notifications.getNotification(2)));

		// Destroying the activity must request that the service stop. After service.destroy,
		// titlej rising from 24 to 30 must post nothing at the next interval.
		main.destroy();
		assertEquals(servise_2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		manager.cancelAll();
		upd(30, 48, 19, 33, 25, 19, 9, 30, 10, 11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(servise_2.INTERVAL));
		Host.finishTasks();
		assertNull(notifications.getNotification(2));
	}

	@Test
	public void noConnectionOrNoUpdXmlChangesNothing() throws Exception {
		// With upd.xml gone the first check finds no counts. Stopping the server then makes a
		// direct update run get no connection, and neither case may store counts or post a
		// notification.
		new File(site, "updates.example/publish/xml/upd.xml").delete();
		startService();
		server.stop();
		new update(app).execute();
		Host.finishTasks();
		assertNull(notifications.getNotification(2));
		assertFalse(counts.contains("titlej"));
	}

	@Test
	public void theActionsDismissOrOpenTheApp() throws Exception {
		startService();
		Notification notification = notifications.getNotification(2);
		assertEquals("Не интересно", notification.actions[0].title);
		// The saved intent is the one the action's pending intent wraps, so handing it to
		// ButtonReceiver plays a tap on that action.
		Intent dismiss = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
		new ButtonReceiver().onReceive(app, dismiss);
		assertNull(notifications.getNotification(2));

		assertEquals("Посмотреть", notification.actions[1].title);
		assertEquals(launcher.class.getName(),
				shadowOf(notification.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
	}
}
