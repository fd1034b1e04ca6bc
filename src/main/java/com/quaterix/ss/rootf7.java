/*
 * Fills a ListView from an XML feed and opens a detail fragment when a feed row is tapped.
 * Background tasks pick a source, either from a mode value on the activity or from connectivity
 * checks. Each <stat> element is parsed into a map keyed by the node-name constants, and any
 * failure puts five message rows in place of the feed rows. onPostExecute dismisses the progress
 * dialog and rebuilds the adapter. The adapter reads preferences for each row's layout, background
 * and second text line, loads images only while connectionState is 0, and turns a tap into a
 * fragment transaction. A load starts from onCreateView, from pull-to-refresh, or when the page
 * becomes visible. Starting one cancels the task held in task.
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

/**
 * Fragment that fetches a list of "stat" entries from XML and shows them in a ListView. The shared
 * fields arraylist, connectionState and load are written by the background tasks and read by the
 * adapter and the click handler.
 */
public class rootf7 extends Fragment {
	// All static variables

	public final static String TAG = "connection";
	/**
	 * url1 serves mode 1 and the case where both detectors report a connection; url2 serves mode 2
	 * and the case where only the other two detectors do.
	 */
	static String url1 = "http://content.example/publish/xml/vujiv.xml";
	static String url2 = "http://content.example/publish/xml/vujiv.xml";
	// XML node keys
	static String TITLE = "title";
	/**
	 * These strings are both the child tag names read from each <stat> element by parser.getValue
	 * and the keys of every row map, so renaming one changes what the parser looks for.
	 */
	static String DATA = "data";
	static String LINK = "link";
	/**
	 * Only feed rows get an IMG entry; the adapter trims this value, so it must be present
	 * whenever connectionState is 0.
	 */
	static String IMG = "imag";
	static String TABS = "tab";
	View view;
	ListView list;
	ListViewAdapter adapter;
	ProgressDialog mProgressDialog;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;
	/**
	 * A load replaces this with a new list rather than clearing it. The adapter built in
	 * displayListView keeps the old reference, so new rows appear only after displayListView runs
	 * again.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Copied from MainActivity.value in DownloadXML: 1 fetches url1, 2 fetches url2, 3 builds
	 * message rows; any other value leaves arraylist and connectionState unchanged.
	 */
	private int val;
	/**
	 * 0 means the rows came from the feed and carry LINK, TABS and IMG; 1 means they are message
	 * rows with only TITLE and DATA.
	 */
	int connectionState;
	/**
	 * Read from the "load" preference with a default of true; when true, loading starts as soon as
	 * the view is created.
	 */
	private boolean loadOnStart;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	final int MENU_ID = Menu.FIRST;
	/**
	 * Scratch map reused by getView and the click handler; each use re-reads data.get(position)
	 * first because other rows overwrite it.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	/**
	 * Set true once at least one <stat> element has been parsed, and nothing here sets it back.
	 * After that, setUserVisibleHint stops starting DownloadXML3.
	 */
	private boolean load = false;
	SharedPreferences preferences;

	/**
	 * The task can start before view is inflated: onPostExecute runs on the main thread, so it
	 * cannot run until this method has returned and view is set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		loadOnStart = preferences.getBoolean("load", true);
		if (loadOnStart) {
			// A task that is still pending or running is kept, so recreating the view does not
			// start a second load.
			if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
				// The thread-pool executor runs this alongside other AsyncTasks instead of
				// queueing it behind them on the serial default.
				task = new DownloadXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}


		view = inflater.inflate(R.layout.rootf7, container, false);

		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Any earlier task is cancelled first, along with its dialog. Because
						// onPreExecute runs inside executeOnExecutor, a non-null task always has a
						// dialog created for it.
						if (task != null) {
							task.cancel(true);
							mProgressDialog.dismiss();
						}
						if (new DownloadXML2().getStatus() == AsyncTask.Status.PENDING) {
							task = new DownloadXML2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							// The swipe spinner is stopped at once; the progress dialog from
							// onPreExecute shows the load instead.
							mSwipeRefreshLayout.setRefreshing(false);
						}

					}
				});

		return view;
	}

	/**
	 * When the page becomes visible with auto-load off and no successful parse yet, this replaces
	 * any running task with DownloadXML3. The non-short-circuit & gives the same result as &&
	 * here.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {

			preferences = PreferenceManager.
					getDefaultSharedPreferences(getActivity());
			loadOnStart=preferences.getBoolean("load", true);
			if(!loadOnStart&!load){
				if (task != null) {
					task.cancel(true);
					mProgressDialog.dismiss();
				}
				if (new DownloadXML3().getStatus() == AsyncTask.Status.PENDING) {
					task = new DownloadXML3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * This page hides item3 and shows item1 in the options menu.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.item3).setVisible(false);
		menu.findItem(R.id.item1).setVisible(true);

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * A new adapter is built on every load so that it picks up the list reference the task just
	 * assigned to arraylist.
	 */
	private void displayListView() {
		//membuat list view
		list = (ListView) view.findViewById(android.R.id.list);

		adapter = new ListViewAdapter(getActivity().getBaseContext(), arraylist);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}


	/**
	 * Re-attaches the existing adapter to a freshly found ListView. Before the first load the
	 * adapter is null, which leaves the list empty.
	 */
	private void displayListView2() {
		//membuat list view
		list = (ListView) view.findViewById(android.R.id.list);

		list.setAdapter(adapter);

	}


	/**
	 * runOnUiThread from the main thread runs the Runnable immediately, so the list is re-attached
	 * before onResume returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				//membuat list view
				displayListView2();

			}
		});
	}

	/**
	 * cancel(true) interrupts the worker, and AsyncTask skips onPostExecute for a cancelled task,
	 * so no list is built on a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		if (task != null) {
			task.cancel(true);
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	// DownloadXML AsyncTask
	private class DownloadXML extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the main thread before doInBackground. The dialog is not cancelable, so it stays
		 * until onPostExecute or a cancel dismisses it. A failure to show it is logged and the
		 * load goes on.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Membuat kesan proses load

			mProgressDialog = new ProgressDialog(getActivity());
			// Membuat Judul
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Membuat Pesan
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);

			try{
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
		 * The mode is read on the worker thread through a cast of getActivity() to MainActivity;
		 * results reach onPostExecute only through the shared fields, not through the return
		 * value.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			val = ((MainActivity) getActivity()).value;

			if (val == 1) {
				arraylist = new ArrayList<>();
				// Reset to 0 before fetching; every failure path below sets it to 1 together with
				// message rows.
				connectionState = 0;


				//XML parser
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl( url1);

				Document doc = null;
				try {
					// If parsing throws, the catch fills "Load error" rows, but doc stays null.
					// The doc == null block below then replaces those rows with five
					// section-unavailable rows, which are what the list shows.
					doc = parser.getDomElement(xml); // getting DOM element

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					// Five placeholder rows are built so that the list still shows something on
					// failure. They have only TITLE and DATA, with no LINK or IMG, which is why
					// connectionState = 1 must be set with them.
					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					for(int i1=0; i1<5 ;i1++){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE, "Load error");
						data.put(DATA,"");
						arraylist.add(data);
					}

				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					for(int i1=0; i1<5 ;i1++){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE, "Load error");
						data.put(DATA,"");
						arraylist.add(data);
					}

				}
				if (doc != null) {
					try {
						// getElementsByTagName returns every <stat> descendant in document order,
						// one row each. With none, the list stays empty, connectionState stays 0
						// and load stays false.
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all item nodes <stat>
						for (int i = 0; i < nl.getLength(); i++) {
							// menmbuat hashmap
							HashMap<String, String> data = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// menambahkan setiap nilai child ke dalam hashmap di key=value
							data.put(TITLE, parser.getValue(e, TITLE));
							data.put(DATA, parser.getValue(e, DATA));
							data.put(LINK, parser.getValue(e, LINK));
							data.put(TABS, parser.getValue(e, TABS));
							data.put(IMG, parser.getValue(e, IMG));
							arraylist.add(data);
							// Set inside the loop, so it becomes true only when at least one
							// element was read.
							load = true;

						}
					} catch (Exception e) {
						// A failure partway through the loop keeps the rows already added and
						// leaves connectionState at 0.
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}

				// Covers both a null result from the parser and the exception path above.
				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					try {
						for (int i = 0; i < 5; i++) {

							HashMap<String, String> data = new HashMap<String, String>();
							data.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							data.put(DATA,
									"");

							arraylist.add(data);
						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}

				}

			}



            else if (val == 2){
				// Same steps as mode 1 against url2, but getDomElement is called without a
				// surrounding try.
				arraylist = new ArrayList<>();
				connectionState = 0;


				//XML parser
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl( url2);
				Document doc = parser.getDomElement(xml);
				// Jika error diabaikan saja
				if (doc != null) {
					try {
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all item nodes <stat>
						for (int i = 0; i < nl.getLength(); i++) {
							// menmbuat hashmap
							HashMap<String, String> data = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// menambahkan setiap nilai child ke dalam hashmap di key=value
							data.put(TITLE, parser.getValue(e, TITLE));
							data.put(DATA, parser.getValue(e, DATA));
							data.put(LINK, parser.getValue(e, LINK));
							data.put(TABS, parser.getValue(e, TABS));
							data.put(IMG, parser.getValue(e, IMG));
							arraylist.add(data);
							load =true;
						}
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}

				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					try {
						for (int i = 0; i < 5; i++) {

							HashMap<String, String> data = new HashMap<String, String>();
							data.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							data.put(DATA,
									"");


							arraylist.add(data);
						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}

				}
			}




			else if (val == 3){
				// Mode 3 fetches nothing: it builds five no-connection rows with connectionState
				// 1.
				arraylist = new ArrayList<HashMap<String, String>>();

				connectionState = 1;

				try {
					for (int i = 0; i < 5; i++) {

						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE,
								"Нет стабильного  интернет соединения либо сервер недоступен");
						data.put(DATA,
								"");


						arraylist.add(data);
					}

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			}
			// The Void result carries nothing; arraylist and connectionState hold the outcome.
			return null;
		}

		/**
		 * Not called when the task was cancelled, so a cancelled load never rebuilds the list.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// menutup progress dialog setelah selesai loading
			mProgressDialog.dismiss();
			//Menghubungkan class adapter
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					//membuat list view
					displayListView();

				}
			});
		}
	}

	/**
	 * Task started by pull-to-refresh. It picks the source from connectivity detectors instead of
	 * the activity's mode value.
	 */
	private class DownloadXML2 extends
			AsyncTask<Void, Void, Void> {
		// Mendeklarasikan Xmlclass untuk meng-parse XML yang telah diambil dari link
		Document doc;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// membuat pesan tungu loding xml

			mProgressDialog = new ProgressDialog(getActivity());
			// Membuat Judul
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Membuat Pesan
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			// membuat progressbar
			try{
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
			// Each detector is queried once here; both must report a connection for url1 to be
			// fetched.
			boolean isInternetPresentx = new ConnectionDetectorx(getActivity().getApplicationContext())
					.isConnectingToInternet();
			boolean isInternetPresent = new ConnectionDetector(getActivity()
					.getApplicationContext()).isConnectingToInternet();

			// The non-short-circuit & evaluates both flags, which were already computed above.
			if (isInternetPresentx & isInternetPresent) {
				arraylist = new ArrayList<>();

				connectionState = 0;
				//XML parser
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl( url1);

				try {
					doc = parser.getDomElement(xml); // getting DOM element
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					for(int i=0; i<5 ;i++){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE, "Load error");
						data.put(DATA,"");
						arraylist.add(data);
					}
				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					for(int i=0; i<5 ;i++){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE, "Load error");
						data.put(DATA,"");
						arraylist.add(data);
					}
				}
				if (doc != null) {
					try {
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all item nodes <stat>
						for (int i = 0; i < nl.getLength(); i++) {
							// menmbuat hashmap
							HashMap<String, String> data = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// menambahkan setiap nilai child ke dalam hashmap di key=value
							data.put(TITLE, parser.getValue(e, TITLE));
							data.put(DATA, parser.getValue(e, DATA));
							data.put(LINK, parser.getValue(e, LINK));
							data.put(TABS, parser.getValue(e, TABS));
							data.put(IMG, parser.getValue(e, IMG));
							arraylist.add(data);
							load = true;
						}
					} catch (Exception e) {
						// In this url1 branch, any failure while walking the nodes discards the
						// partial rows, sets connectionState to 1 and fills five "Load error"
						// rows.
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();

						connectionState = 1;

						for(int i=0; i<5 ;i++){
							HashMap<String, String> data = new HashMap<String, String>();
							data.put(TITLE, "Load error");
							data.put(DATA,"");
							arraylist.add(data);
						}
					} catch (Error e) {
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();

						connectionState = 1;

						for(int i=0; i<5 ;i++){
							HashMap<String, String> data = new HashMap<String, String>();
							data.put(TITLE, "Load error");
							data.put(DATA,"");
							arraylist.add(data);
						}

					}
				}

				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					try {
						for (int i = 0; i < 5; i++) {

							HashMap<String, String> data = new HashMap<String, String>();
							data.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							data.put(DATA,
									"");

							arraylist.add(data);
						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}

				}
			}
			else if(!new ConnectionDetectorx(getActivity().getApplicationContext())
					.isConnectingToInternet() & new ConnectionDetector(getActivity()
					.getApplicationContext()).isConnectingToInternet()
					& new ConnectionDetectorx2(getActivity()
					.getApplicationContext()).isConnectingToInternet()){
				// Reached when ConnectionDetectorx reports no connection while ConnectionDetector
				// and ConnectionDetectorx2 both do; each is a new instance queried again.
				arraylist = new ArrayList<>();

				connectionState = 0;

				//XML parser
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl( url2);

				try {
					doc = parser.getDomElement(xml); // getting DOM element
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					for(int i=0; i<5 ;i++){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE, "Load error");
						data.put(DATA,"");
						arraylist.add(data);
					}
				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					for(int i=0; i<5 ;i++){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE, "Load error");
						data.put(DATA,"");
						arraylist.add(data);
					}
				}
				if (doc != null) {
					try {
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all item nodes <stat>
						// memilih node child
						for (int i = 0; i < nl.getLength(); i++) {
							// menmbuat hashmap
							HashMap<String, String> data = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// menambahkan setiap nilai child ke dalam hashmap di key=value
							data.put(TITLE, parser.getValue(e, TITLE));
							data.put(DATA, parser.getValue(e, DATA));
							data.put(LINK, parser.getValue(e, LINK));
							data.put(TABS, parser.getValue(e, TABS));
							data.put(IMG, parser.getValue(e, IMG));
							arraylist.add(data);
							load = true;
						}
					} catch (Exception e) {
						// Unlike the url1 branch, an Exception here keeps the partial rows and
						// connectionState 0; only an Error swaps in "Load error" rows.
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();

						connectionState = 1;

						for(int i=0; i<5 ;i++){
							HashMap<String, String> data = new HashMap<String, String>();
							data.put(TITLE, "Load error");
							data.put(DATA,"");
							arraylist.add(data);
						}
					}
				}
				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					try {
						for (int i = 0; i < 5; i++) {

							HashMap<String, String> data = new HashMap<String, String>();
							data.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							data.put(DATA,
									"");

							arraylist.add(data);
						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}

				}
			}
			else{
				// No detector combination allowed a fetch, so five no-connection rows are shown
				// and taps do nothing.
				arraylist = new ArrayList<HashMap<String, String>>();

				connectionState = 1;

				try {
					for (int i = 0; i < 5; i++) {

						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE,
								"Нет стабильного  интернет соединения либо сервер недоступен");
						data.put(DATA,
								"");

						arraylist.add(data);
					}

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// menutup progress dialog setelah selesai loading
			mProgressDialog.dismiss();
			//Menghubungkan class adapter
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					//membuat list view
					displayListView();

				}
			});
		}
	}

	/**
	 * Task started by setUserVisibleHint when auto-load is off. It checks only ConnectionDetectorx
	 * and fetches only url1.
	 */
	private class DownloadXML3 extends
			AsyncTask<Void, Void, Void> {
		private Document doc;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(getActivity());
			// Membuat Judul
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Membuat Pesan
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);

			try{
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
			//Membuat info koneksi
			boolean isInternetPresentx = new ConnectionDetectorx(getActivity().getApplicationContext())
					.isConnectingToInternet();

			// Without that single detector reporting a connection there is no fallback to url2;
			// the else branch builds no-connection rows.
			if (isInternetPresentx) {
				arraylist = new ArrayList<>();

				connectionState = 0;
				//XML parser
				XMLParser parser = new XMLParser();


				String xml = parser.getXmlFromUrl( url1);
				try {

					doc = parser.getDomElement(xml); // getting DOM element

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					for(int i=0; i<5 ;i++){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE, "Load error");
						data.put(DATA,"");
						arraylist.add(data);
					}
				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					for(int i=0; i<5 ;i++){
						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE, "Load error");
						data.put(DATA,"");
						arraylist.add(data);
					}
				}
				if (doc != null) {
					try {
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all item nodes <stat>
						for (int i = 0; i < nl.getLength(); i++) {
							// menmbuat hashmap
							HashMap<String, String> data = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							// menambahkan setiap nilai child ke dalam hashmap di key=value
							data.put(TITLE, parser.getValue(e, TITLE));
							data.put(DATA, parser.getValue(e, DATA));
							data.put(LINK, parser.getValue(e, LINK));
							data.put(TABS, parser.getValue(e, TABS));
							data.put(IMG, parser.getValue(e, IMG));
							arraylist.add(data);
							load = true;
						}
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					} catch (Error e) {
						// Only an Error swaps in "Load error" rows; an Exception keeps whatever
						// rows were parsed.
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();

						connectionState = 1;

						for(int i=0; i<5 ;i++){
							HashMap<String, String> data = new HashMap<String, String>();
							data.put(TITLE, "Load error");
							data.put(DATA,"");
							arraylist.add(data);
						}
					}
				}
				if (doc == null) {

					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;

					try {
						for (int i = 0; i < 5; i++) {

							HashMap<String, String> data = new HashMap<String, String>();
							data.put(TITLE,
									"Раздел временно недоступен либо прервано соединение с интернетом");
							data.put(DATA,
									"");

							arraylist.add(data);
						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}

				}
			}

			else {
				arraylist = new ArrayList<HashMap<String, String>>();

				connectionState = 1;

				try {
					for (int i = 0; i < 5; i++) {

						HashMap<String, String> data = new HashMap<String, String>();
						data.put(TITLE,
								"Нет стабильного  интернет соединения либо сервер недоступен");
						data.put(DATA,
								"");

						arraylist.add(data);
					}

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}

			}



			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// menutup progress dialog setelah selesai loading
			mProgressDialog.dismiss();
			//Menghubungkan class adapter
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					//membuat list view
					displayListView();

				}
			});
		}
	}


	/**
	 * Binds each map in data to a row view. It renders from the list reference it was given, so a
	 * later reassignment of arraylist needs a new adapter.
	 */
	public class ListViewAdapter extends BaseAdapter {

		/**
		 * The constructor overwrites this with the context passed in, which displayListView
		 * supplies as the activity's base context.
		 */
		Context context = getActivity().getApplicationContext();
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		private DisplayImageOptions options;
		ImageLoaderConfiguration config;
		RelativeLayout itemLayout;

		public ListViewAdapter(Context context,
							   ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			data = arraylist;
			// Connect timeout 5 000 ms and read timeout 30 000 ms. LIFO processing loads the most
			// recently requested images first, which are the rows just scrolled into view. Memory
			// is held in a weak-reference cache.
			config = new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(options)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.imageDownloader(
							new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.memoryCache(new WeakMemoryCache()).build();
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. IN_SAMPLE_INT downsamples
			// by an integer factor. The pbar drawable shows while an image loads.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.pbar).cacheInMemory(true)
					.delayBeforeLoading(0).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}

		/**
		 * Row count comes straight from the list the adapter was built with.
		 */
		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * No item or id is exposed; getView and the click handler read data directly by position.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Caches the views of one inflated row and is stored as the row's tag, so a recycled row
		 * skips findViewById.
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

		/**
		 * Preferences are re-read on every call, but layout and background are chosen only when a
		 * row is first inflated. A recycled row keeps its original look until the adapter is
		 * rebuilt.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


			final ViewHolder holder;
			if (convertView == null) {
				String listPref = preferences.getString("list", "0");
				// "list" must parse as an integer and be "0" (listitem1 with ll1) or "1"
				// (listview_item with rl1); any other number leaves convertView null before the
				// ViewHolder is built.
				int listMode = Integer.valueOf(listPref);
				switch (listMode) {
					case 0:
						convertView = LayoutInflater.from(context).inflate(
								R.layout.listitem1, parent, false);
						RelativeLayout ll = (RelativeLayout) convertView.findViewById(R.id.ll1);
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
						convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);

						// Holds only the most recently inflated row's layout; each new row
						// overwrites it.
						itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl1);
						backgroundPref = preferences.getString("listo", "0");
						backgroundMode = Integer.valueOf(backgroundPref);
						switch (backgroundMode) {
							case 0:
								itemLayout.setBackgroundResource(R.drawable.fone);
								break;
							case 1:
								itemLayout.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
								break;
						}
						break;

				}

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Mengambil ArrayList Dari HashMap
			resultp = data.get(position);
			// Memasang Nilai di Text View
			try {
				// Message rows show their TITLE here; if setting the text throws, the row shows
				// "load Error" instead.
				holder.rank.setText(resultp.get(TITLE));
			} catch (Exception e) {
				e.printStackTrace();
				holder.rank.setText("load Error");
			} catch (Error e) {
				e.printStackTrace();
				holder.rank.setText("");
			}

			// "imp" (default true) controls the second text line. When it is false, a recycled row
			// keeps the text it showed for an earlier position.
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
			// The image loader singleton is given this adapter's config before any displayImage
			// call.
			ImageLoader.getInstance().init(config);
			// Checks the field's current value: while message rows are shown, every row gets the
			// local fallback drawable instead of a download.
			if (connectionState == 0) {
				// trim removes whitespace around the URL taken from the XML text; a row without an
				// IMG entry throws here and lands in the catch.
				try{
					// loading gambar
				ImageLoader.getInstance().displayImage(
						resultp.get(IMG).trim(),
						holder.flag, options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								holder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}

							// On a download failure, Picasso loads the local nocon drawable into
							// the same view, with saved as its error image.
							@Override
							public void onLoadingFailed(String imageUri, View view,
														FailReason failReason) {
								PicassoBigCache.INSTANCE.getPicassoBigCache(context)
										.load(R.drawable.nocon).error(R.drawable.saved)
										.fit().centerCrop().placeholder(R.drawable.pbar)
										.into(holder.flag);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
														  Bitmap loadedImage) {
								holder.flag
										.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
				} catch (Exception e) {
					// Synchronous failures, such as a missing IMG value, fall back to the same
					// local drawable as a failed download.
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
				PicassoBigCache.INSTANCE.getPicassoBigCache(context)
						.load(R.drawable.nocon).error(R.drawable.saved)
						.fit().centerCrop().placeholder(R.drawable.pbar)
						.into(holder.flag);
			}

			// A new listener is set on every bind so that a recycled row responds for its current
			// position, not the one it was inflated for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on message rows do nothing, since those rows have no link.
					if (connectionState == 0) {
						// Mengambil ArrayList Dari HashMap
						resultp = data.get(position);
						//membuat fragment baru
						webon detail = new webon();
						// The detail fragment receives the row's LINK, TABS and TITLE values under
						// the keys "link", "tabs" and "title".
						Bundle args = new Bundle();
						args.putString("link", resultp.get(LINK));
						args.putString("tabs", resultp.get(TABS));
						args.putString("title", resultp.get(TITLE));
						// mengirim data
						detail.setArguments(args);
						// add stacks the detail over the list inside root_frame7 instead of
						// replacing it, and addToBackStack lets Back remove it and show the list
						// again.
						FragmentManager fr = getFragmentManager();
						fr.beginTransaction()
								.add(R.id.root_frame7, detail)
								.addToBackStack(null).
								commit();
					}
				}
			});
			return convertView;
		}
	}
}
