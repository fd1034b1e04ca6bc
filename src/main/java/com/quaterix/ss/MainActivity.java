/*
 * Hosts an eleven-page category pager with a matching action-bar dropdown, and wires in a
 * background service, interstitial ads, an exit confirmation and an options menu. Startup takes
 * one of two paths chosen by the private preference "lt". With 0 the pager adapter is attached at
 * once. With 1, which restart() writes, the launch2 connection check runs first: it resets the
 * flag to 0 and attaches the adapter when it finishes. Both paths pick the opening page from
 * value: 1 or 2 go to startPage, and 3 goes to the last page. The background and the static ims
 * flag are reread from the default preferences in both onCreate and onResume.
 */
package com.quaterix.ss;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.quaterix.saver.settings;

import java.util.Random;

import servise.servise_2;

public class MainActivity extends ActionBarActivity implements ActionBar.OnNavigationListener {

	SectionsPagerAdapter mSectionsPagerAdapter;
	InterstitialAd mInterstitialAd, mInterstitialAd2;
	/**
	 * Selects the opening page: it comes from the "key" extra on the direct path and from launch2
	 * after a connection check. 1 and 2 mean startPage, 3 means the last page, and any other value
	 * leaves the pager on page 0.
	 */
	public int value;
	boolean randomStart;
	private final int IDD_THREE_BUTTONS = 0;
	Random rng = new Random();
	final int MENU_ID = Menu.FIRST;
	/**
	 * Either 0 or a random 0–9, chosen just before the adapter is attached.
	 */
	int startPage;
	/**
	 * Points at the most recently created instance; onDestroy compares against it to decide
	 * whether this instance still owns the service.
	 */
	static Activity activity;
	/**
	 * Activity-private preferences that hold only the "lt" restart flag. The user settings
	 * ("listo", "im", "load") live in preferences instead.
	 */
	SharedPreferences sPref;
	ProgressDialog myProgressDialog2;
	/** The connection check under way, if any: leaving cancels it. */
	AsyncTask<Void, Void, Void> task;
	ViewPager mPager;
	boolean doubleBackToExitPressedOnce = false;
	SharedPreferences preferences;
	public static boolean ims;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("bundle")) {
			if (savedInstanceState == null) {
				Bundle temp_bundle = getIntent().getExtras().getBundle("bundle");

			}
		}

		// Starts the service only when no running service has this class name, so a recreated
		// activity does not call startService again.
		if (!isMyServiceRunning(servise_2.class)) {
			startService(new Intent(this, servise_2.class));
		}
		activity = this;

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		// A shown interstitial cannot be shown twice, so closing one immediately requests a fresh
		// ad for the next chance in clearBackStack.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

		setContentView(R.layout.activity_main);

		// With no "key" extra this is 0, so the delayed runnable below selects no page and the
		// pager stays on position 0.
		value = getIntent().getIntExtra("key", 0);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		sPref = getPreferences(MODE_PRIVATE);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String backgroundPref = preferences.getString("listo", "0");
		ims = preferences.getBoolean("im", false);

		// Integer.valueOf throws on a non-numeric setting. Values other than 0 and 1 match no case
		// and keep the layout's own background.
		Integer backgroundMode = Integer.valueOf(backgroundPref);
		switch (backgroundMode) {
		case 0:
			// Catching Error as well covers failures such as running out of memory while decoding
			// the drawable; those fall back to plain gray.
			try {
				mPager.setBackgroundResource(R.drawable.bgg);
			} catch (Error e) {
				Log.e("ErrorLoad1", e.getMessage());
				e.printStackTrace();
				mPager.setBackgroundColor(Color.GRAY);
			} catch (Exception e) {
				Log.e("ErrorLoad", e.getMessage());
				e.printStackTrace();
				mPager.setBackgroundColor(Color.GRAY);
			}
			break;
		case 1:
			try {
				mPager.setBackgroundResource(R.drawable.bg_blue);
			} catch (Error e) {
				Log.e("ErrorLoad1", e.getMessage());
				e.printStackTrace();
				mPager.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) {
				Log.e("ErrorLoad", e.getMessage());
				e.printStackTrace();
				mPager.setBackgroundColor(Color.TRANSPARENT);
			}
			break;

		}

		int lt = sPref.getInt("lt", 0);
		if (lt == 1) {

			if (task != null) {
				task.cancel(true);
			}

			// The thread-pool executor lets this check run alongside other AsyncTasks rather than
			// queueing behind them on the default serial executor.
			if ((new launch2()).getStatus() == AsyncTask.Status.PENDING) {
				task = (new launch2()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

		}
		if (lt == 0) {

			mPager.setAdapter(mSectionsPagerAdapter);

			mPager.setAnimationCacheEnabled(true);

			randomStart = preferences.getBoolean("load", true);

			if (randomStart) {
				// nextInt(10) yields 0–9, so a random start can land on any page except the last,
				// position 10.
				startPage = (rng.nextInt(10));
			} else {
				startPage = 0;
			}

			// A limit of 11 covers all ten other pages, so every fragment stays created once the
			// pager has built it.
			mPager.setOffscreenPageLimit(11);
			mPager.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (value == 1) {

						mPager.setCurrentItem(startPage);
					}
					if (value == 2) {

						mPager.setCurrentItem(startPage);
					}

					if (value == 3) {
						// Index 11 is one past the last position (10); ViewPager clamps it to
						// getCount()-1, so this opens the last page.
						mPager.setCurrentItem(11);
					}

				}

			}, 100);
		}

		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Entry i of this list stands for pager position i, so the dropdown and the pager share
		// indices; the final entry, "Избранное", is page 10.
		String[] data = { "Животные", "Космос", "Люди", "Непознанное (мистика)", "Наука", "Природа", "Выживание", "Лайфхак",
				"НЛО", "Как это сделано", "Избранное" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setIcon(R.drawable.icon);
		getSupportActionBar().setTitle("Самое интересное");
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		getSupportActionBar().setListNavigationCallbacks(adapter, this);

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int pos) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Swiping moves the dropdown to the same index and swaps the action-bar icon, so
				// the list always names the visible page.
				getSupportActionBar().setTitle("");

				switch (position) {
				case 0:
					getSupportActionBar().setIcon(R.drawable.j);
					getSupportActionBar().setSelectedNavigationItem(0);

					break;
				case 1:
					getSupportActionBar().setSelectedNavigationItem(1);
					getSupportActionBar().setIcon(R.drawable.k);
					break;
				case 2:
					getSupportActionBar().setSelectedNavigationItem(2);
					getSupportActionBar().setIcon(R.drawable.l);
					break;

				case 3:
					getSupportActionBar().setSelectedNavigationItem(3);
					getSupportActionBar().setIcon(R.drawable.m);
					break;

				case 4:
					getSupportActionBar().setSelectedNavigationItem(4);
					getSupportActionBar().setIcon(R.drawable.n);
					break;

				case 5:
					getSupportActionBar().setSelectedNavigationItem(5);
					getSupportActionBar().setIcon(R.drawable.p);
					break;

				case 6:
					getSupportActionBar().setSelectedNavigationItem(6);
					getSupportActionBar().setIcon(R.drawable.v);
					break;

				case 7:
					getSupportActionBar().setSelectedNavigationItem(7);
					getSupportActionBar().setIcon(R.drawable.r);
					break;

				case 8:
					getSupportActionBar().setSelectedNavigationItem(8);
					getSupportActionBar().setIcon(R.drawable.x);
					break;

				case 9:
					getSupportActionBar().setSelectedNavigationItem(9);
					getSupportActionBar().setIcon(R.drawable.pr);
					break;

				case 10:
					getSupportActionBar().setSelectedNavigationItem(10);
					getSupportActionBar().setIcon(R.drawable.iz);
					break;

				default:
					break;
				}

			}


		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// Rereading here applies any change made in the settings screen once the user comes back.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String backgroundPref = preferences.getString("listo", "0");
		ims = preferences.getBoolean("im", false);

		mPager.setOffscreenPageLimit(11);
		Integer backgroundMode = Integer.valueOf(backgroundPref);
		switch (backgroundMode) {
		case 0:
			try {
				mPager.setBackgroundResource(R.drawable.bgg);
			} catch (Error e) {
				Log.e("ErrorLoad1", e.getMessage());
				e.printStackTrace();
				mPager.setBackgroundColor(Color.GRAY);
			} catch (Exception e) {
				Log.e("ErrorLoad", e.getMessage());
				e.printStackTrace();
				mPager.setBackgroundColor(Color.GRAY);
			}
			break;
		case 1:
			try {
				mPager.setBackgroundResource(R.drawable.bg_blue);
			} catch (Error e) {
				Log.e("ErrorLoad1", e.getMessage());
				e.printStackTrace();
				mPager.setBackgroundColor(Color.TRANSPARENT);
			} catch (Exception e) {
				Log.e("ErrorLoad", e.getMessage());
				e.printStackTrace();
				mPager.setBackgroundColor(Color.TRANSPARENT);
			}
			break;

		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item3 = menu.findItem(R.id.item3);
		// item3 is hidden on every menu preparation, so it is never shown to the user.
		item3.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem     item) {
		int id = item.getItemId();


		 if (id == R.id.action_settings) {
			Intent i = new Intent(this, settings.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		} else if (id == R.id.item1) {

			if (((new launch2()).getStatus()) != AsyncTask.Status.RUNNING) {
				// Задача не выполняется
				// или ещё не запускалась.

				if ((new launch2()) != null) {
					(new launch2()).cancel(true);
				}

				// Writes lt=1 and relaunches, so the new instance's onCreate runs the connection
				// check before showing pages.
				restart();

			}
			if (((new launch2()).getStatus()) == AsyncTask.Status.RUNNING) {
				// Задача уже выполняется.
				Toast.makeText(this, "Загрузка", Toast.LENGTH_SHORT).show();

			}

		} else if (id == R.id.item2) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			// Inflated with a null parent because the dialog supplies the container when setView
			// attaches the root.
			View root = LayoutInflater.from(this).inflate(R.layout.fragment_web, null, false);
			final WebView wv = (WebView) root.findViewById(R.id.web);
			final ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progressBar111);

			alert.setTitle("Голосование");
			wv.getSettings().setJavaScriptEnabled(true);

			wv.loadUrl("http://voting.example/mist/gols.html");
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					progressBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					progressBar.setVisibility(View.GONE);
				}

			});

			// The listener does nothing; an AlertDialog button dismisses the dialog on its own.
			alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});
			Dialog d = alert.setView(root).create();

			d.show();

		}
		// Open the app's page in the store, falling back to the web page
		else if (id == R.id.item4) {
			Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// NO_HISTORY keeps the store screen out of the back history, and MULTIPLE_TASK with
			// NEW_DOCUMENT opens it as its own task.
			goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
			}
		}

		else {

			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * FragmentPagerAdapter keeps each created fragment in the FragmentManager and calls getItem
	 * only the first time a position is needed.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			// Positions 9 and 10 map to rootf11 and then rootf10, in that order.
			switch (pos) {

			case 0:
				return new rootf1();
			case 1:
				return new rootf2();
			case 2:
				return new rootf3();
			case 3:
				return new rootf4();
			case 4:
				return new rootf5();

			case 5:
				return new rootf6();

			case 6:
				return new rootf7();
			case 7:
				return new rootf8();
			case 8:
				return new rootf9();

			case 9:
				return new rootf11();
			case 10:
				return new rootf10();

			}
			// Positions outside 0–10 fall back to the first page's fragment.
			return new rootf1();
		}

		@Override
		public int getCount() {

			return 11;

		}

		// A page's setUserVisibleHint reads the preferences through its activity, so a page
		// becomes primary only once it is attached; the pager asks again on its next layout.
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (((Fragment) object).isAdded()) {
				super.setPrimaryItem(container, position, object);
			}
		}

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The dropdown drives the pager here, just as onPageSelected drives the dropdown.
		mPager.setCurrentItem(itemPosition);
		getSupportActionBar().setTitle("");
		return false;
	}

	/**
	 * Pops every back-stack entry and may show an interstitial; with an empty stack it shows the
	 * exit confirmation instead.
	 */
	private void clearBackStack() {
		FragmentManager manager = getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			FragmentManager.BackStackEntry first = manager.getBackStackEntryAt(0);
			// Popping inclusively up to the first entry's id removes the entire stack in a single
			// call.
			manager.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

			doubleBackToExitPressedOnce = false;

			int chance = rng.nextInt(4);

			// If no ad is ready, one is requested, so a later back press can show it.
			if (mInterstitialAd.isLoaded()) {

				// chance is 0 to 3, so a loaded ad is shown on 3 of 4 back presses that pop the stack.
				if (chance == 1 || chance == 3 || chance == 2) {
					mInterstitialAd.show();

				}

			} else {
				requestNewInterstitial();
			}

		}

		// The flag stays true only when the stack was already empty, so every back press on an
		// empty stack shows the dialog.
		if (doubleBackToExitPressedOnce) {
			doubleBackToExitPressedOnce = false;
			// The dialog is managed by showDialog: onCreateDialog builds it on first use, and it
			// is reused afterwards.
			super.showDialog(IDD_THREE_BUTTONS);
		}

	}

	@Override
	public void onBackPressed() {

		// Set before clearBackStack, which clears it only when it actually pops entries.
		doubleBackToExitPressedOnce = true;

		clearBackStack();

	}

	public void restart() {

		sPref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		ed.putInt("lt", 1);
		// The commit writes lt=1 before the new instance is started, so its onCreate sees the flag
		// and takes the check path.
		ed.commit();

		final Bundle temp_bundle = new Bundle();
		// The saved state travels to the new instance as the "bundle" extra.
		onSaveInstanceState(temp_bundle);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("bundle", temp_bundle);
		startActivity(intent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog;
		switch (id) {
		case IDD_THREE_BUTTONS:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the dialog closes only through its two buttons: "Да" finishes the
			// activity and "Нет" just closes it.
			builder.setMessage("Закрыть приложение?").setCancelable(false)
					.setPositiveButton("Да", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
							MainActivity.this.finish();

						}
					}).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();

						}
					});
			dialog = builder.create();

			return dialog;
		default:
			return null;
		}
	}

	@Override
	public void onDestroy() {

		// The service started in onCreate is stopped together with this activity, unless a newer
		// one, such as the one restart() opens, has already taken it over.
		if (activity == this) {
			stopService(new Intent(this, servise_2.class));
			activity = null;
		}

		// Cancels the check under way, so it never touches this activity's pager once it is
		// gone, and closes its dialog.
		if (task != null) {
			task.cancel(true);
			// onPreExecute runs inside executeOnExecutor, so the dialog already exists whenever
			// task is set.
			myProgressDialog2.dismiss();
		}

		super.onDestroy();

	}

	/**
	 * Builds a default ad request and loads it into the first interstitial; the result becomes
	 * visible through isLoaded().
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	private class launch2 extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread before the background work, so the dialog appears before any
		 * detector is queried.
		 */
		protected void onPreExecute() {
			super.onPreExecute();

			myProgressDialog2 = new ProgressDialog(MainActivity.this);
			myProgressDialog2.setTitle("Проверка интернет соединения...");
			myProgressDialog2.setMessage("Подождите...");
			myProgressDialog2.setIndeterminate(false);
			myProgressDialog2.setCancelable(false);
			myProgressDialog2.show();

			sPref = getPreferences(MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			// Resetting lt here means a later recreation takes the direct path, even if this check
			// is cancelled before it finishes.
			ed.putInt("lt", 0);
			ed.commit();

		}

		// Picks the server by which connectivity checks pass: 1, 2, or 3 for none
		protected Void doInBackground(Void... params) {

			// The non-short-circuit & queries every detector in each condition. Example: x false,
			// base true, x2 true gives 2; x false, base true, x2 false gives 3.
			if (((new ConnectionDetectorx(MainActivity.this).isConnectingToInternet()
					& new ConnectionDetector(MainActivity.this).isConnectingToInternet())) == true) {
				value = 1;
			} else if (((!new ConnectionDetectorx(MainActivity.this).isConnectingToInternet())
					& new ConnectionDetector(MainActivity.this).isConnectingToInternet()
					& (new ConnectionDetectorx2(MainActivity.this).isConnectingToInternet())) == true) {
				value = 2;
			} else {
				value = 3;
			}
			return null;
		}

		/**
		 * Runs on the UI thread after doInBackground, which makes the value written there visible
		 * here. A cancelled task gets onCancelled instead, so this never runs after onDestroy
		 * cancels it.
		 */
		protected void onPostExecute(final Void args) {

			if (value == 3) {

				myProgressDialog2.setMessage("Соединение не установлено");

			}

			if (value == 2) {

				myProgressDialog2.setMessage("Соединение с сервером №2 установлено");

			}
			if (value == 1) {

				myProgressDialog2.setMessage("Соединение с сервером №1 установлено");

			}

			// Reread here so the "load" setting in effect when the check ends decides the random
			// start.
			randomStart = preferences.getBoolean("load", true);

			myProgressDialog2.dismiss();

			// The adapter is attached only after the check, so no page fragments exist while the
			// dialog is up.
			mPager.postDelayed(new Runnable() {

				@Override
				public void run() {

					mPager.setAdapter(mSectionsPagerAdapter);
					mPager.setAnimationCacheEnabled(true);

					if (randomStart) {
						startPage = (rng.nextInt(10));
					} else {
						startPage = 0;
					}


					if (value == 1) {

						mPager.setCurrentItem(startPage);
					}
					if (value == 2) {

						mPager.setCurrentItem(startPage);
					}

					if (value == 3) {
						// As in onCreate, 11 is clamped to the last position, 10.
						mPager.setCurrentItem(11);
					}

				}
			}, 50);
		}

	}
	/**
	 * Reports whether any running service has exactly this class's name; onCreate uses it to avoid
	 * starting the service twice.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so none is missed by a size cap.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
