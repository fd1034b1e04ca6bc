/*
 * Robolectric tests of saving articles for offline reading and of Избранное at pager position 10:
 * the save button and the as preference, the saved row and files, opening from disk, duplicates,
 * deleting, the category sort popup and the settings. SaveService only runs once
 * Host.startServices builds it, so saves polls that and the row count of table main together.
 */
package com.quaterix.ss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.quaterix.saver.Database;
import com.quaterix.saver.SaveService;
import com.quaterix.saver.settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-11: saving an article, Избранное, deleting, sorting by category, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class SaverTest extends SiteTest {

	/**
	 * Opens the same saver.db the app writes, so counts here see the service's rows.
	 */
	Context app = RuntimeEnvironment.getApplication();
	Database saved = new Database(app);

	/** Taps row i of the Животные page: its article opens in webon over the list. */
	static webon open(MainActivity activity, int i) throws Exception {
		ListView list = Host.pageList(activity, 0);
		list.getAdapter().getView(i, null, list).performClick();
		// runUntil gives null after 20 seconds without an article, and the caller's getView then
		// throws.
		return Host.runUntil(() -> (webon) activity.getSupportFragmentManager().findFragmentById(R.id.root_frame1));
	}

	/** Starts the services the app asks for, SaveService once its check is done, until rows are saved. */
	void saves(int rows) throws Exception {
		assertTrue(Host.runUntil(() -> {
			// startServices runs inside the loop because the app asks for SaveService only once
			// its check ends, possibly several looper turns later.
			Host.startServices();
			return saved.getCount() == rows;
		}));
	}

	/** Saves row 0's article with its page's button, and gives that column of the saved row. */
	String saveFirst(MainActivity activity, String column) throws Exception {
		open(activity, 0).getView().findViewById(R.id.button1).performClick();
		saves(1);
		Cursor row = saved.getReadableDatabase().rawQuery("SELECT " + column + " FROM main", null);
		row.moveToFirst();
		String value = row.getString(0);
		row.close();
		return value;
	}

	/** The Избранное page, shown, once its list holds rows rows. */
	static ListView favourites(MainActivity activity, int rows) throws Exception {
		activity.mPager.setCurrentItem(10);
		// Polling for the exact count waits past any adapter still holding the old number of rows.
		ListView shown = Host.runUntil(() -> {
			ListView list = (ListView) Host.page(activity, 10).getView().findViewById(android.R.id.list);
			return list.getAdapter() != null && list.getAdapter().getCount() == rows ? list : null;
		});
		// After 20 seconds without a match shown is null, and the message names the expected
		// count.
		assertNotNull("Избранное with " + rows + " rows", shown);
		return shown;
	}

	@Test
	public void aSavedArticleOpensOfflineFromFavourites() throws Exception {
		MainActivity activity = Host.launch();
		open(activity, 0).getView().findViewById(R.id.button1).performClick();
		saves(1);

		Cursor row = saved.getReadableDatabase().rawQuery("SELECT * FROM main", null);
		row.moveToFirst();
		assertEquals("Лисы", row.getString(row.getColumnIndex("title")));
		assertEquals("1", row.getString(row.getColumnIndex("tab")));
		File page = new File(row.getString(row.getColumnIndex("file_location")));
		File images = new File(row.getString(row.getColumnIndex("tags")));
		// thumbnail and file_location share the page folder, which deleting removes as a whole.
		assertEquals(page.getParentFile(), new File(row.getString(row.getColumnIndex("thumbnail"))).getParentFile());
		row.close();
		// The first image is named 0 plus the extension of its URL path: /img/p.png has its last
		// dot after its last slash, giving 0.png, and the HTML points there relatively.
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("src=\"images/0.png\""));
		assertArrayEquals(new String[] {"0.png"}, images.list());
		assertArrayEquals(Files.readAllBytes(new File(site, "content.example/img/p.png").toPath()),
				Files.readAllBytes(new File(images, "0.png").toPath()));

		ListView list = favourites(activity, 1);
		// Saved rows have no data line, hence the empty text after the separator.
		assertEquals("Лисы | ", Host.row(list, 0));
		list.getAdapter().getView(0, null, list).performClick();
		webon2 offline = Host.runUntil(() -> (webon2) activity.getSupportFragmentManager().findFragmentById(R.id.root_frame10));
		// The offline page loads from its file path, not the network.
		assertEquals("file:///" + page.getPath(),
				shadowOf((WebView) offline.getView().findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void leavingBeforeTheSaveCheckEndsSavesNothing() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key", 1)).setup();
		open(main.get(), 0).getView().findViewById(R.id.button1).performClick();
		// The check's background work ends but its result is not run yet, so the activity is
		// destroyed in between.
		Host.waitForTasks(); // the check has looked, and its answer waits for the main looper
		main.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// No toast shows that the late answer was dropped.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void savingATitleAgainAsksFirst() throws Exception {
		MainActivity activity = Host.launch();
		View save = open(activity, 0).getView().findViewById(R.id.button1);
		save.performClick();
		saves(1);

		save.performClick();
		// A repeated title asks first; confirming saves a second row.
		AlertDialog again = Host.runUntil(() -> dialog("Запись уже сохранена"));
		assertEquals("Сохранить запись:Лисы", shadowOf(again).getMessage());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		saves(2);
	}

	/** The shown dialog with that title, if any. */
	static AlertDialog dialog(String title) {
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing() && title.equals(shadowOf((AlertDialog) shown).getTitle())) {
				return (AlertDialog) shown;
			}
		}
		return null;
	}

	@Test
	public void withAsOnOpeningSavesAndADuplicateOnlyToasts() throws Exception {
		// With as on, opening an article saves it; opening it again only toasts, with no dialog
		// and no second row.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("as", true).commit();
		MainActivity activity = Host.launch();
		open(activity, 0);
		saves(1);
		activity.onBackPressed();

		open(activity, 0);
		assertTrue(Host.runUntil(() -> "Запись уже сохранена".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(dialog("Запись уже сохранена"));
		assertEquals(1, saved.getCount());
	}

	@Test
	public void aSavedPageWhosePicturesAreGoneStillShows() throws Exception {
		MainActivity activity = Host.launch();
		// The row and HTML stay while the images are gone, and the list must still draw the row.
		for (File image : new File(saveFirst(activity, "tags")).listFiles()) {
			image.delete();
		}
		assertEquals("Лисы | ", Host.row(favourites(activity, 1), 0));
	}

	@Test
	public void deletingRemovesTheRowAndItsFolder() throws Exception {
		MainActivity activity = Host.launch();
		// The page folder is the HTML's parent; deleting must remove it with everything inside.
		File page = new File(saveFirst(activity, "file_location")).getParentFile();
		ListView list = favourites(activity, 1);

		// a handled long press: no click follows to open the page being deleted
		assertTrue(list.getChildAt(0).performLongClick());
		AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Удалить запись:Лисы", shadowOf(delete).getMessage());
		delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		favourites(activity, 0);
		assertEquals(0, saved.getCount());
		assertFalse(page.exists());
	}

	@Test
	public void sortingShowsOneCategoryOrAll() throws Exception {
		MainActivity activity = Host.launch();
		// With categories 1, 10 and 2 saved, choosing category 1 must give one row, not also the
		// one in 10.
		String[][] rows = {{"Лисы", "1"}, {"Как делают карандаши", "10"}, {"Кометы", "2"}};
		for (String[] title : rows) {
			// SaveService is started directly, without the app's check, each time with the same
			// URL but its own title and category.
			app.startService(new Intent(app, SaveService.class)
					.putExtra(Intent.EXTRA_TEXT, "http://content.example/a/0.html").putExtra("t", title[0]).putExtra("tabs", title[1]));
		}
		saves(3);
		favourites(activity, 3);

		// Button01 in the popup shows one category, button1 shows all; sort reopens the popup from
		// item3 each time.
		ListView list = sort(activity, R.id.Button01, 1);
		assertEquals("Лисы | ", Host.row(list, 0));
		assertEquals(3, sort(activity, R.id.button1, 3).getAdapter().getCount());
	}

	/** Sorts Избранное with the popup's button, and its list once it holds rows rows. */
	static ListView sort(MainActivity activity, int button, int rows) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.item3);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return favourites(activity, rows);
	}

	@Test
	public void settingsChangeHowPagesAreDrawn() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key", 1)).setup();
		shadowOf(main.get()).clickMenuItem(R.id.action_settings);
		// Paused while settings shows and resumed after, as when a user returns, so the changed
		// values are read.
		main.pause();
		PreferenceScreen screen = Robolectric.buildActivity(settings.class, Host.nextActivity()).setup().get().getPreferenceScreen();
		// Five preferences, load first and as last.
		assertEquals(5, screen.getPreferenceCount());
		assertEquals("load", screen.getPreference(0).getKey());
		assertEquals("as", screen.getPreference(4).getKey());
		((ListPreference) screen.findPreference("list")).setValue("1");
		((ListPreference) screen.findPreference("listo")).setValue("1");
		((CheckBoxPreference) screen.findPreference("imp")).setChecked(false);
		main.resume();

		ListView list = Host.pageList(main.get(), 0);
		// With list and listo at 1 and imp off, rows use the rl1 layout, the data line stays empty
		// and the pager background is bg_blue.
		assertEquals(R.id.rl1, list.getAdapter().getView(0, null, list).getId());
		assertEquals("Лисы | ", Host.row(list, 0));
		assertEquals(R.drawable.bg_blue, shadowOf(main.get().mPager.getBackground()).getCreatedFromResId());
	}
}
