package com.quaterix.ss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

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
		// As the JVM's proxy, the ContentServer answers the app's requests to hosts such as
		// content.example.
		server.useAsProxy();
		return server;
	}

	/** Writes text to the site's file at path (HOST/PATH). */
	static void put(File site, String path, String text) throws IOException {
		File file = new File(site, path);
		// Missing parent folders are created, so any path can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The Животные feed (rootf1's jiv.xml) with one entry per title and data pair; entry i links to
	 * content.example/a/i.html, which shows the picture img/p.png.
	 */
	static void feed(File site, String... titleData) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><stats>");
		for (int i = 0; i < titleData.length; i += 2) {
			// Pairs: ("Совы", "13.12.2026") makes entry 0, linked to a/0.html; an odd count throws
			// for the missing data.
			xml.append("<stat><title>").append(titleData[i]).append("</title><data>").append(titleData[i + 1])
					.append("</data><link>http://content.example/a/").append(i / 2).append(".html</link><tab>1</tab>")
					.append("<imag>http://content.example/img/p.png</imag></stat>");
			put(site, "content.example/a/" + i / 2 + ".html", "<html><head><meta charset=\"utf-8\"></head><body><h1>"
					+ titleData[i] + "</h1><img src=\"/img/p.png\"></body></html>");
		}
		put(site, "content.example/publish/xml/jiv.xml", xml.append("</stats>").toString());
		new File(site, "content.example/img").mkdirs();
		// Every entry shares one picture, a copy of jiv.png stored as img/p.png.
		Files.copy(new File("stubs/site/content.example/publish/img/jiv.png").toPath(),
				new File(site, "content.example/img/p.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Runs the main looper, its clock moving on, until done gives a non-null, non-false value. */
	static <T> T runUntil(Callable<T> done) throws Exception {
		// Gives up after 20 s of wall time and returns the last result, which may be null or
		// false.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper clock moves 50 ms per round, so delayed posts come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			T result = done.call();
			if ((result != null && !Boolean.FALSE.equals(result)) || System.currentTimeMillis() > end) {
				return result;
			}
			// The pause gives background threads time to run.
			Thread.sleep(10);
		}
	}

	/** Waits for the AsyncTasks run with execute(), then runs what they posted back. */
	static void finishTasks() throws Exception {
		waitForTasks();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the AsyncTasks, serial ones and those on the pool; what they post back stays queued. */
	static void waitForTasks() throws Exception {
		// Queued behind every serial task, so get() returns only after all of them have run.
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get();
		// Pool tasks have no queue to wait behind, so the active count is polled instead.
		while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
			Thread.sleep(10);
		}
	}

	/**
	 * Runs steps while every request waits unanswered, then lets the requests fail, waits for the
	 * tasks and runs what they post back, the clock moving on by a second.
	 */
	static void whileRequestsWait(Callable<?> steps) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Bound but never accepting: connections to it queue and their requests hang until the
		// socket closes.
		try (ServerSocket held = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(held.getLocalPort()));
			steps.call();
		} finally {
			// The earlier port is restored even if steps throws.
			System.setProperty("http.proxyPort", port);
		}
		waitForTasks();
		// A second of looper clock lets delayed work caused by the failures run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The next activity the app asked for, once it has asked. */
	static Intent nextActivity() throws Exception {
		return runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Builds and starts each of its own services the app has asked for so far. */
	static void startServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue; // the ads SDK asking for the store's billing service, which this host lacks
			}
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// Flags 0, start id 1, as for a first plain start.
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

	/** The row at i of a list as a user sees it: its title and its data line. */
	static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.rank)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.country)).getText();
	}

	/** The page at position of the pager. */
	static Fragment page(MainActivity activity, int position) {
		// The tag FragmentPagerAdapter gives its pages: "android:switcher:", the pager id, ":",
		// then the position.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** The list of the page at position once its task has filled it. */
	static ListView pageList(MainActivity activity, int position) throws Exception {
		return runUntil(() -> {
			Fragment page = page(activity, position);
			ListView list = page == null || page.getView() == null ? null
					: (ListView) page.getView().findViewById(android.R.id.list);
			// Stays null until the page, its view and its adapter all exist, so runUntil keeps
			// waiting.
			return list != null && list.getAdapter() != null ? list : null;
		});
	}
}
