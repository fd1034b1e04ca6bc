package com.quaterix.ss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.ContentServer;

/**
 * The host's part under Robolectric, for the tests and the start: the content stand-in as the
 * JVM's proxy, the main looper run while the app's tasks work, and the activities the app asks
 * for built from its own intents.
 */
class Host {

	static ContentServer serve(File root) throws IOException {
		ContentServer server = new ContentServer(root);
		server.start();
		server.useAsProxy();
		return server;
	}

	/** Runs the main looper, its clock moving on, until done gives a non-null, non-false value. */
	static <T> T runUntil(Callable<T> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T result = done.call();
			if ((result != null && !Boolean.FALSE.equals(result)) || System.currentTimeMillis() > end) {
				return result;
			}
			Thread.sleep(10);
		}
	}

	/** The next activity the app asked for, once it has asked. */
	static Intent nextActivity() throws Exception {
		return runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Builds and starts each of its own services the app has asked for. */
	static void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue; // the ads SDK asking for the store's billing service, which this host lacks
			}
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	/** The app's own start: launcher, its connection check, then MainActivity with its answer. */
	static MainActivity launch() throws Exception {
		Robolectric.buildActivity(launcher.class).setup();
		Intent main = nextActivity();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		return controller.get();
	}

	/** The list of the page at position once its task has filled it. */
	static ListView pageList(MainActivity activity, int position) throws Exception {
		return runUntil(() -> {
			android.support.v4.app.Fragment page = activity.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
			ListView list = page == null || page.getView() == null ? null
					: (ListView) page.getView().findViewById(android.R.id.list);
			return list != null && list.getAdapter() != null ? list : null;
		});
	}
}
