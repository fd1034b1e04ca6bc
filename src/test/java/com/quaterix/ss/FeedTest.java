/*
 * Robolectric tests of the feed side against the site folder inherited from SiteTest. They cover
 * launcher's check and the key it hands MainActivity, each page's rows, the fallback rows when the
 * network or a feed fails, an article and Back, refreshing, the load preference, leaving mid-load,
 * paging and the menu. Most tests start through Host.launch and poll with Host.runUntil until the
 * AsyncTasks and the main looper have produced what a user would see.
 */
package com.quaterix.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-6 and 12-15: the start, the feed pages, paging, reading, the menu and Back. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends SiteTest {

	/**
	 * With no active network in the shadow ConnectivityManager, ConnectionDetector reports no
	 * connection for every later check.
	 */
	static void noNetwork() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void startChecksTheServerAndListsTheFeed() throws Exception {
		Robolectric.buildActivity(launcher.class).setup();
		Intent main = Host.nextActivity();
		// key 1 is launcher's answer when server №1 answers; with no network it passes 3.
		assertEquals(1, main.getIntExtra("key", 0));
		assertEquals("Соединение с сервером №1 установлено", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		ListView list = Host.pageList(Robolectric.buildActivity(MainActivity.class, main).setup().get(), 0);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Лисы | 12.12.2026", Host.row(list, 0));
		assertEquals("Дельфины | 10.12.2026", Host.row(list, 1));
	}

	@Test
	public void startWithoutNetworkGivesKey3AndTheOfflineRows() throws Exception {
		noNetwork();
		Robolectric.buildActivity(launcher.class).setup();
		Intent main = Host.nextActivity();
		assertEquals(3, main.getIntExtra("key", 0));
		assertEquals("Соединение не установлено", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		ListView list = Host.pageList(activity, 0);
		// Offline rows have an empty data line, hence nothing after the separator.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Нет стабильного  интернет соединения либо сервер недоступен | ", Host.row(list, 0));
		// key 3 opens Избранное
		assertEquals(10, (int) Host.runUntil(() -> activity.mPager.getCurrentItem() == 10 ? 10 : null));
	}

	@Test
	public void aMissingOrBrokenFeedGivesTheUnavailableRows() throws Exception {
		// Truncated XML makes getDomElement return null, the same case as a feed file that does
		// not exist at all.
		Host.put(site, "content.example/publish/xml/kos.xml", "<stats><stat><title>Оборвано");
		MainActivity activity = Host.launch();
		for (int page : new int[] {1, 2}) { // kos.xml is not XML, lyd.xml is missing
			ListView list = Host.pageList(activity, page);
			assertEquals(5, list.getAdapter().getCount());
			assertEquals("Раздел временно недоступен либо прервано соединение с интернетом | ", Host.row(list, 4));
		}
	}

	@Test
	public void aTappedRowOpensItsArticleAndBackClosesIt() throws Exception {
		MainActivity activity = Host.launch();
		ListView list = Host.pageList(activity, 0);
		list.getAdapter().getView(1, null, list).performClick();
		// The article is pushed onto the back stack in root_frame1, so one entry marks it open.
		Host.runUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1);
		webon article = (webon) activity.getSupportFragmentManager().findFragmentById(R.id.root_frame1);
		assertEquals("http://content.example/a/1.html",
				shadowOf((WebView) article.getView().findViewById(R.id.webView1)).getLastLoadedUrl());

		// Back pops the article instead of asking to close the app, as it does on a plain list.
		activity.onBackPressed();
		Host.runUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 0);
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.root_frame1));
	}

	@Test
	public void pullToRefreshReloadsTheFeed() throws Exception {
		MainActivity activity = Host.launch();
		ListView list = Host.pageList(activity, 0);
		// The feed now holds one entry, so a count of 1 proves the list came from a new download.
		Host.feed(site, "Совы", "13.12.2026");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) Host.page(activity, 0).getView().findViewById(R.id.swipeRefreshLayout);
		// Calling the private listener runs the refresh without a swipe gesture.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		Host.runUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Совы | 13.12.2026", Host.row(list, 0));
	}

	@Test
	public void pullingWhileThePageLoadsReplacesThatLoadAndItsDialog() throws Exception {
		// The refresh starts on top of the first load while both hang; after both fail, no dialog
		// from either may stay showing.
		Host.whileRequestsWait(() -> {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key", 1)).setup().get();
			SwipeRefreshLayout swipe = (SwipeRefreshLayout) Host.page(activity, 0).getView().findViewById(R.id.swipeRefreshLayout);
			ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
			return null;
		});
		noDialogShows();
	}

	@Test
	public void withLoadOffAPageLoadsWhenShown() throws Exception {
		// commit writes the value before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("load", false).commit();
		MainActivity activity = Host.launch();
		assertEquals("Лисы | 12.12.2026", Host.row(Host.pageList(activity, 0), 0));
		ListView hidden = (ListView) Host.page(activity, 3).getView().findViewById(android.R.id.list);
		// With load off, a page not shown already has its view but no adapter.
		assertNull(hidden.getAdapter());

		// Showing page 3 starts its load; pageList then waits for the adapter.
		activity.mPager.setCurrentItem(3);
		assertNotNull(Host.pageList(activity, 3));
	}

	static void noDialogShows() {
		// Dismissed dialogs stay in the shown list, so each is checked with isShowing.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
	}

	/** Builds the screen and leaves it while its requests wait: no dialog of it may stay open. */
	static void leaveWhileLoading(Class<? extends Activity> screen) throws Exception {
		Host.whileRequestsWait(() -> {
			// Destroyed while requests still hang, so the screen's dialogs must be closed before
			// any task ends.
			Robolectric.buildActivity(screen, new Intent().putExtra("key", 1)).setup().pause().stop().destroy();
			noDialogShows();
			return null;
		});
	}

	@Test
	public void leavingWhileLoadingCancelsTheLoadsAndClosesTheirDialogs() throws Exception {
		leaveWhileLoading(launcher.class);
		leaveWhileLoading(MainActivity.class); // the pages' feeds and Избранное
		// An lt of 1 in MainActivity's preferences sends this pass through the refresh check.
		RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0).edit().putInt("lt", 1).commit();
		leaveWhileLoading(MainActivity.class); // the check that a refresh runs
	}

	@Test
	public void theListAndSwipingMoveBetweenPages() throws Exception {
		MainActivity activity = Host.launch();
		// The navigation list and the pager follow each other both ways.
		activity.getSupportActionBar().setSelectedNavigationItem(4);
		assertEquals(4, activity.mPager.getCurrentItem());
		activity.mPager.setCurrentItem(7);
		assertEquals(7, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void refreshRestartsWithTheConnectionCheck() throws Exception {
		MainActivity activity = Host.launch();
		// item1 finishes the activity and asks for a new one, which runs the connection check
		// itself and ends with value 1.
		shadowOf(activity).clickMenuItem(R.id.item1);
		assertTrue(activity.isFinishing());

		MainActivity again = Robolectric.buildActivity(MainActivity.class, Host.nextActivity()).setup().get();
		assertEquals("Проверка интернет соединения...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals("Лисы | 12.12.2026", Host.row(Host.pageList(again, 0), 0));
		assertEquals(1, again.value);
	}

	@Test
	public void votingAndRatingOpenTheirPages() throws Exception {
		MainActivity activity = Host.launch();
		shadowOf(activity).clickMenuItem(R.id.item2);
		AlertDialog voting = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Голосование", shadowOf(voting).getTitle());
		assertEquals("http://voting.example/mist/gols.html",
				shadowOf((WebView) shadowOf(voting).getView().findViewById(R.id.web)).getLastLoadedUrl());

		shadowOf(activity).clickMenuItem(R.id.item4);
		assertEquals("market://details?id=com.quaterix.ss", Host.nextActivity().getDataString());
	}

	@Test
	public void backOnAListAsksBeforeClosing() throws Exception {
		MainActivity activity = Host.launch();
		activity.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Закрыть приложение?", shadowOf(exit).getMessage());
		// The activity finishes only after the looper runs what the click posted.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
