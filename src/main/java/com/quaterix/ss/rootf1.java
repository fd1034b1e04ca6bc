/*
 * A list page of entries read from an XML feed, with each entry shown as a row with title, text
 * and image; tapping a row opens another fragment with that entry's link. Three AsyncTask loaders
 * fill the shared arraylist and connectionState off the UI thread, and each one's onPostExecute
 * builds a fresh ListViewAdapter through displayListView. The first load runs when the view is
 * created, or when the page becomes visible if the "load" preference is false. A swipe refresh
 * starts a new load. Starting any load cancels the current one through the task field. The adapter
 * reads connectionState to decide whether rows get remote images and respond to taps.
 */
package com.quaterix.ss;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class rootf1 extends Fragment {
	/**
	 * Both loaders pick one of these feed addresses; DownloadXML chooses by MainActivity.value and
	 * DownloadXML2 by the connection detectors.
	 */
	static String url1 = "http://content.example/publish/xml/jiv.xml";
	static String url2 = "http://content.example/publish/xml/jiv.xml";
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * These strings are both the child element names read from each stat node and the keys of the
	 * row maps, so renaming one changes what is parsed from the feed.
	 */
	static String TITLE = "title";
	static String DATA = "data";
	static String LINK = "link";
	static String IMG = "imag";
	static String TABS = "tab";
	final int MENU_ID = Menu.FIRST;
	public static final String TAG = "connection";
	SharedPreferences preferences;
	/**
	 * Read from the "load" preference on each view creation and visibility change; true loads when
	 * the view is created, false waits until the page is shown.
	 */
	boolean loadOnStart;
	/**
	 * Becomes true once at least one stat node has been parsed, which stops setUserVisibleHint
	 * from starting another deferred load.
	 */
	private boolean load = false;

	/**
	 * Copied from MainActivity.value inside DownloadXML; 1 and 2 choose a feed address and 3 fills
	 * the list with error rows only.
	 */
	private int val;
	ProgressDialog mProgressDialog;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;
	/**
	 * 0 means arraylist holds parsed feed rows; 1 means it holds placeholder error rows. The
	 * adapter loads remote images and handles taps only when it is 0.
	 */
	int connectionState;
	ListViewAdapter adapter;
	/**
	 * Each element maps the key strings above to text; loaders replace the whole list on the
	 * worker thread before onPostExecute hands it to a new adapter.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Overwritten by every getView call, so click handlers look their row up again by position
	 * instead of trusting this field.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	ListView list;
	/**
	 * Kept so displayListView can find the ListView later from onPostExecute and onResume.
	 */
	View view;

	/**
	 * The load is started before the layout is inflated; this works because onPostExecute is
	 * posted to the UI thread and so cannot run before this method has returned and stored view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(rootf1.this
				.getActivity());
		loadOnStart = preferences.getBoolean("load", true);

		// A task still running from an earlier view of the same fragment instance is left running
		// rather than started again.
		if (loadOnStart && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
			// The thread pool executor lets this load run alongside other AsyncTasks instead of
			// waiting in the default serial queue.
			task = new DownloadXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		view = inflater.inflate(R.layout.rootf1, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		// A pull to refresh drops the current load and starts DownloadXML2, which picks the feed
		// from connectivity checks rather than from MainActivity.value.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Cancelling first keeps two loaders from writing arraylist and connectionState at
				// the same time; the dialog is closed because a cancelled task never reaches
				// onPostExecute.
				if (task != null) {
					task.cancel(true);
					mProgressDialog.dismiss();
				}
				if (new DownloadXML2().getStatus() == AsyncTask.Status.PENDING) {
					task = new DownloadXML2()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					// The swipe spinner is hidden at once, as DownloadXML2 shows its own progress
					// dialog during the load.
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		return view;
	}

	/**
	 * The pager calls this as the page is shown or hidden; it starts the deferred load the first
	 * time the page is shown when the "load" preference is off.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(rootf1.this.getActivity());
			loadOnStart = preferences.getBoolean("load", true);

			// Loads only when loading on view creation is off and no feed row has arrived yet; for
			// example, with "load" false and load still false, showing the page starts
			// DownloadXML3.
			if (!loadOnStart && !load) {
				if (task != null) {
					task.cancel(true);
					mProgressDialog.dismiss();
				}
				if (new DownloadXML3().getStatus() == AsyncTask.Status.PENDING) {
					task = new DownloadXML3()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

		}
	}

	/**
	 * Hides item3 and shows item1 while this page supplies the options menu.
	 */
	public void onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.item3).setVisible(false);
		menu.findItem(R.id.item1).setVisible(true);
		super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Builds a new adapter over the current arraylist, so each finished load replaces every row
	 * instead of merging into the old adapter.
	 */
	private void displayListView() {

		list = (ListView) view.findViewById(android.R.id.list);

		adapter = new ListViewAdapter(rootf1.this.getActivity()
				.getBaseContext(), arraylist);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}

	/**
	 * Reattaches the adapter left by the last load without reloading, for when the fragment
	 * resumes with a new or restored list view.
	 */
	private void displayListView2() {
		list = (ListView) view.findViewById(android.R.id.list);
		list.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Called from onResume on the UI thread, so runOnUiThread runs displayListView2 straight
		// away.
		rootf1.this.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				displayListView2();
			}
		});
	}

	/**
	 * Cancelling stops a running load from delivering onPostExecute after the fragment is gone;
	 * the dialog is closed here because that callback will not run.
	 */
	@Override
	public void onDestroy() {
		if (task != null) {
			task.cancel(true);
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * The load used when the view is created; MainActivity.value picks the feed, and every result
	 * path leaves either parsed rows or five error rows.
	 */
	private class DownloadXML extends AsyncTask<Void, Void, Void> {

		private Document doc;

		/**
		 * Each loader creates its own modal dialog in mProgressDialog, so later cancel and dismiss
		 * calls always target the newest one.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(rootf1.this.getActivity());

			mProgressDialog.setTitle("Получение данных от сервера...");
			mProgressDialog.setMessage("Загрузка...");

			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			// A failure to show the dialog is logged and the load still runs.
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}
		}

		/**
		 * Runs on a worker thread and only fills arraylist and connectionState; the UI is updated
		 * later in onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// The cast needs the host activity to be MainActivity, and getActivity must still be
			// attached when the worker thread reaches this line.
			val = ((MainActivity) getActivity()).value;
			if (val == 1) {

				// connectionState is set to 0 here and reset to 1 by any failure below, so the
				// adapter sees 0 only when parsing got through.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 0;

				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url1);
				// If parsing throws, doc stays null from the task's field, so the doc null branch
				// below replaces these "Load error" rows with the unavailable-section message.
				try {
					doc = parser.getDomElement(xml);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					// Five placeholder rows with a title and empty text; they carry no IMG or
					// LINK, which is why connectionState must be 1 for them.
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}
				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}
				}
				// Each stat element becomes one row map; a child a stat lacks is stored as
				// whatever parser.getValue returns for it.
				if (doc != null) {
					try {

						// An Exception inside the loop is only logged, so rows parsed before it
						// stay in the list and connectionState remains 0.
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all stat nodes
						for (int i = 0; i < nl.getLength(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value
							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));
							// adding HashList to ArrayList
							arraylist.add(map);
							load = true;
						}
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();

					}

				}

				// A null document, from a failed download or parse, gives five rows holding the
				// unavailable-section message with connectionState 1.
				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");

							arraylist.add(map);

						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}

					return null;
				}
			} else if (val == 2) {
				// Same as the val 1 path but with url2; getDomElement is called outside a try
				// here, so a parse exception leaves this method instead of becoming error rows.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 0;

				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url2);
				Document doc = parser.getDomElement(xml);

				if (doc != null) {
					try {
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all stat nodes
						for (int i = 0; i < nl.getLength(); i++) {
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value
							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));
							// adding HashList to ArrayList
							arraylist.add(map);
							load = true;
						}
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();

					}

				}
				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");

							arraylist.add(map);

						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}

					return null;
				}
			} else if (val == 3) {
				// Fills five rows with the no-connection message without touching the network.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 1;
				for (int i = 0; i < 5; i++) {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE,
								"Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");

						arraylist.add(map);

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						return null;
					}
				}

				return null;
			}
			// Reached after a successful parse or when val is not 1, 2 or 3; in the latter case
			// arraylist keeps whatever an earlier load left in it.
			return null;

		}

		/**
		 * Runs on the UI thread only if the task was not cancelled; the dialog is dismissed before
		 * the list is rebuilt from arraylist.
		 */
		@Override
		protected void onPostExecute(Void args) {

			mProgressDialog.dismiss();

			rootf1.this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					displayListView();
				}
			});

		}

	}

	/**
	 * The refresh loader: connectivity checks, rather than MainActivity.value, decide which feed
	 * to fetch or whether to show error rows.
	 */
	private class DownloadXML2 extends AsyncTask<Void, Void, Void> {

		Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(rootf1.this.getActivity());

			mProgressDialog.setTitle("Получение данных от сервера...");
			mProgressDialog.setMessage("Загрузка...");

			mProgressDialog.setCancelable(false);

			mProgressDialog.setIndeterminate(false);
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}
		}

		/**
		 * The three detectors are combined with &, not &&, so each detector in a condition is
		 * queried even when an earlier one is already false.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// When both detectors report a connection, url1 is fetched.
			if ((new ConnectionDetectorx(getActivity().getApplicationContext())
					.isConnectingToInternet())
					& (new ConnectionDetector(getActivity()
							.getApplicationContext())
							.isConnectingToInternet())) {

				// Unlike DownloadXML, an Exception or Error while reading stat nodes here discards
				// partial rows and sets five "Load error" rows with connectionState 1.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 0;

				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url1);
				try {
					doc = parser.getDomElement(xml);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}
				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}
				}
				// Each stat element becomes one row map keyed by the name constants, and load
				// becomes true after the first row.
				if (doc != null) {
					try {

						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all stat nodes
						for (int i = 0; i < nl.getLength(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value
							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));
							// adding HashList to ArrayList
							arraylist.add(map);
							load = true;
						}
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						// Replacing the list keeps the adapter from mixing parsed rows with error
						// rows; doc is still non-null, so the unavailable-section branch below
						// does not overwrite these.
						arraylist = new ArrayList<HashMap<String, String>>();
						connectionState = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);
						}

					}

					catch (Error e) {
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();
						connectionState = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);
						}
					}

				}

				// A null document gives five rows holding the unavailable-section message, the
				// same outcome as in DownloadXML.
				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);

						} catch (Exception e) {

							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}

					return null;
				}
			} else if (!(new ConnectionDetectorx(getActivity()
					.getApplicationContext()).isConnectingToInternet())
					& ((new ConnectionDetector(getActivity()
							.getApplicationContext())
							.isConnectingToInternet())
							& (new ConnectionDetectorx2(getActivity()
									.getApplicationContext())
									.isConnectingToInternet()))) {
				// This branch runs when ConnectionDetectorx reports false while ConnectionDetector
				// and ConnectionDetectorx2 both report true; it fetches url2.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 0;

				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url2);
				try {
					doc = parser.getDomElement(xml);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}
				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}
				}

				if (doc != null) {
					try {

						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all stat nodes
						for (int i = 0; i < nl.getLength(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value
							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));
							// adding HashList to ArrayList
							arraylist.add(map);
							load = true;
						}
					} catch (Exception e) {
						// Here an Exception in the loop only logs, keeping rows already parsed,
						// while an Error replaces them with "Load error" rows.
						Log.e("Error", e.getMessage());
						e.printStackTrace();

					}

					catch (Error e) {
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();
						connectionState = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);
						}
					}

				}
				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);

						} catch (Exception e) {

							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}

					return null;
				}

			} else {

				// Any other mix of detector results skips the network and shows five no-connection
				// rows.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 1;
				for (int i = 0; i < 5; i++) {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE,
								"Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");

						arraylist.add(map);

					} catch (Exception e) {

						Log.e("Error", e.getMessage());
						e.printStackTrace();
						return null;
					}
				}

				return null;
			}
			return null;

		}

		/**
		 * Same ending as DownloadXML: close the dialog, then build a new adapter from arraylist.
		 */
		@Override
		protected void onPostExecute(Void args) {

			mProgressDialog.dismiss();

			
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					displayListView();
				}
			});

		}

	}

	/**
	 * The deferred loader started from setUserVisibleHint; a single detector check decides between
	 * error rows and fetching url1.
	 */
	private class DownloadXML3 extends AsyncTask<Void, Void, Void> {

		private Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(rootf1.this.getActivity());

			mProgressDialog.setTitle("Получение данных от сервера...");
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			try {
				mProgressDialog.show();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// With no connection reported, five no-connection rows are produced and the network is
			// not touched.
			if (!(new ConnectionDetectorx(rootf1.this.getActivity()
					.getApplicationContext()).isConnectingToInternet())) {

				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 1;
				for (int i = 0; i < 5; i++) {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE,
								"Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");

						arraylist.add(map);

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						return null;
					}
				}

				return null;
			} else {
				// The fetch and parse follow DownloadXML2's url1 path, except that an Exception
				// while reading stat nodes keeps the partial rows.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 0;

				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url1);
				try {
					doc = parser.getDomElement(xml);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}
				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}
				}
				if (doc != null) {
					try {

						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all stat nodes
						for (int i = 0; i < nl.getLength(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// adding each child node to HashMap key => value
							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));
							// adding HashList to ArrayList
							arraylist.add(map);
							load = true;
						}
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();

					}

					catch (Error e) {
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();
						connectionState = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);
						}
					}
				}
				// A null document gives the unavailable-section rows; a document that parsed but
				// held no stat nodes gives an empty list with connectionState 0.
				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);

						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}

					return null;
				}
			}

			return null;
		}

		/**
		 * Dismisses the dialog this task opened and shows the list from arraylist.
		 */
		@Override
		protected void onPostExecute(Void args) {

			mProgressDialog.dismiss();

			rootf1.this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					displayListView();
				}
			});

		}

	}

	/**
	 * Shows one row per map in data; the layout and background follow the "list" and "listo"
	 * preferences, and images load remotely only while connectionState is 0.
	 */
	public class ListViewAdapter extends BaseAdapter {

		/**
		 * The constructor overwrites this with its context argument, which displayListView passes
		 * as the activity's base context.
		 */
		Context context = rootf1.this.getActivity().getApplicationContext();
		ArrayList<HashMap<String, String>> data;
		RelativeLayout rl;
		ImageLoaderConfiguration config;
		LayoutInflater inflater;
		private DisplayImageOptions options;

		public ListViewAdapter(Context context,
				ArrayList<HashMap<String, String>> arraylist) {

			this.context = context;
			data = arraylist;
			// The downloader waits up to 5000 ms to connect and 30000 ms to read; LIFO order loads
			// the most recently requested images first, so rows just scrolled into view are served
			// before ones already gone.
			config = new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.imageDownloader(new BaseImageDownloader(context, 5000, 30000))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.memoryCache(new WeakMemoryCache())
					.build();
			// RGB_565 stores two bytes per pixel instead of four, so a 400 by 300 image takes
			// 240,000 bytes rather than 480,000; IN_SAMPLE_INT shrinks large images by a
			// whole-number factor while decoding.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.pbar).cacheInMemory(true)
					.delayBeforeLoading(0).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}

		@Override
		public int getCount() {
			// The row count is the size of the list given to the constructor; a later load builds
			// a new adapter instead of changing this list.
			return data.size();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a row only when no recycled view is given, then fills the text, starts the
		 * image load and attaches the click handler for this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Preferences are read on every call, so a changed text setting applies to each row as
			// it is rebound.
			preferences = PreferenceManager
					.getDefaultSharedPreferences(rootf1.this.getActivity());
			// The layout choice happens only at inflation; a recycled row keeps the layout it was
			// created with until the list is rebuilt.
			if (convertView == null) {

				// Pick the item layout and its background from the preferences
				String listPref = preferences.getString("list", "0");
				// The "list" preference must hold a decimal integer string, as Integer.valueOf
				// throws otherwise; only 0 and 1 inflate a row layout.
				int listMode = Integer.valueOf(listPref);

				switch (listMode) {
				case 0:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.listitem1, parent, false);
					RelativeLayout ll = (RelativeLayout) convertView
							.findViewById(R.id.ll1);
					// "listo" picks the row background the same way: 0 gives the fone drawable and
					// 1 the dropdown panel style.
					String backgroundPref = preferences.getString("listo", "0");
					int backgroundMode = Integer.valueOf(backgroundPref);
					switch (backgroundMode) {
					case 0:
						ll.setBackgroundResource(R.drawable.fone);
						break;
					case 1:
						ll.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
						break;
					}
					break;
				case 1:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.listview_item, parent, false);
					rl = (RelativeLayout) convertView.findViewById(R.id.rl1);
					backgroundPref = preferences.getString("listo", "0");
					backgroundMode = Integer.valueOf(backgroundPref);
					switch (backgroundMode) {
					case 0:
						rl.setBackgroundResource(R.drawable.fone);
						break;
					case 1:
						rl.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
						break;
					}
					break;
				}

				// The holder is stored in the view's tag so a recycled row reuses its found child
				// views.
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			// Capture position and set results to the TextViews

			resultp = data.get(position);
			try {
				holder.rank.setText(resultp.get(TITLE));
			} catch (Exception e) {
				e.printStackTrace();
				holder.rank.setText("load Error");
			} catch (Error e) {
				e.printStackTrace();
				holder.rank.setText("");
			}

			// When the "imp" preference is false the second text view is not written here.
			if (preferences.getBoolean("imp", true)) {
				try {
					holder.country.setText(resultp.get(DATA));
				} catch (Exception e) {
					e.printStackTrace();
					holder.country.setText("");
				} catch (Error e) {
					e.printStackTrace();
					holder.country.setText("");
				}
			}

			resultp = data.get(position);
			// The shared ImageLoader singleton is given this adapter's config on each call before
			// any image request is made.
			ImageLoader.getInstance().init(config);
			
				
			// Only feed rows have an IMG value; placeholder rows with connectionState 1 skip the
			// remote load, since trimming a missing value would fail.
			if (connectionState == 0) {
				try {

					ImageLoader
							.getInstance()
							.displayImage(
									resultp.get(IMG).trim(),
									holder.flag,
									options,
									new ImageLoadingListener() {
										@Override
										public void onLoadingCancelled(
												String arg0, View arg1) {

										}

										@Override
										public void onLoadingComplete(
												String arg0, View arg1,
												Bitmap arg2) {
											// The loaded image is cropped to fill the view, after
											// onLoadingStarted had set fit-center for the loading
											// placeholder.
											holder.flag
													.setScaleType(ImageView.ScaleType.CENTER_CROP);
										}

										@Override
										public void onLoadingFailed(
												String arg0,
												View arg1,
												FailReason arg2) {
											// On a failed download Picasso shows the nocon
											// drawable, with saved as its own fallback and pbar
											// while it loads.
											PicassoBigCache.INSTANCE
													.getPicassoBigCache(context)
													.load(R.drawable.nocon)
													.error(R.drawable.saved)
													.fit()
													.centerCrop()
													.placeholder(
															R.drawable.pbar)
													.into(holder.flag);

										}

										@Override
										public void onLoadingStarted(
												String arg0, View arg1) {
											// Fit-center keeps the pbar placeholder whole while
											// the image loads.
											holder.flag
													.setScaleType(ImageView.ScaleType.FIT_CENTER);
										}

									}

							);
				} catch (Exception e) {
					// A throw while starting the request, such as trimming a missing IMG value,
					// falls back to the same Picasso drawables as a failed download.
					e.printStackTrace();
					PicassoBigCache.INSTANCE.getPicassoBigCache(context)
							.load(R.drawable.nocon).error(R.drawable.saved)
							.fit().centerCrop().placeholder(R.drawable.pbar)
							.into(holder.flag);
				} catch (Error e) {
					e.printStackTrace();
					PicassoBigCache.INSTANCE.getPicassoBigCache(context)
							.load(R.drawable.nocon).error(R.drawable.saved)
							.fit().centerCrop().placeholder(R.drawable.pbar)
							.into(holder.flag);
				}

			} else {
				// Placeholder rows always show the nocon drawable through Picasso.
				PicassoBigCache.INSTANCE.getPicassoBigCache(context)
						.load(R.drawable.nocon).error(R.drawable.saved).fit()
						.centerCrop().placeholder(R.drawable.pbar)
						.into(holder.flag);
			}
			
			
				// Capture ListView item click
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

						// Taps do nothing while the list holds error rows, as those have no link
						// to open.
						if (connectionState == 0) {
							resultp = data.get(position);
							// The row's link, tabs and title are passed to webon as fragment
							// arguments.
							webon fragment = new webon();
							Bundle bundle = new Bundle();

							// Sent data to another Fragment
							bundle.putString("link", resultp.get(LINK));
							bundle.putString("tabs", resultp.get(TABS));
							bundle.putString("title", resultp.get(TITLE));
							fragment.setArguments(bundle);

							FragmentManager fragmentManager = rootf1.this
									.getFragmentManager();
							// Adding to the back stack lets the back button remove webon and show
							// this list again.
							fragmentManager.beginTransaction()
									.add(R.id.root_frame1, fragment)
									.addToBackStack(null).commit();
						}

					}
				});
			
			return convertView;
		}

		/**
		 * Caches the child views found at inflation; population is declared but not assigned in
		 * the constructor.
		 */
		private class ViewHolder {
			TextView rank;
			TextView country;
			TextView population;
			ImageView flag;

			public ViewHolder(View view) {
				rank = (TextView) view.findViewById(R.id.rank);
				country = (TextView) view.findViewById(R.id.country);
				flag = (ImageView) view.findViewById(R.id.flag);

			}
		}

	}
}
