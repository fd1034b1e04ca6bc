/*
 * Shows a list of feed entries parsed from an XML document, with per-row images, and opens a
 * detail fragment when a row is tapped. Three AsyncTask loaders (startup, swipe refresh, and first
 * visibility when auto-loading is off) each rebuild the shared arraylist and set networkState,
 * then call displayListView, which wraps the list in a new ListViewAdapter. networkState 0 means
 * the rows came from a parsed document, which enables image loading and taps. A value of 1 means
 * the rows are five placeholder messages. The task field holds the running load, and refresh,
 * first visibility and onDestroy cancel it and dismiss the shared progress dialog themselves.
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
 * All three loaders write the same fields (arraylist, networkState, load, mProgressDialog), and
 * the adapter reads arraylist and networkState while drawing rows. Each loader's onPreExecute
 * replaces mProgressDialog, so a dismiss through this field reaches only the most recently created
 * dialog.
 */
@SuppressWarnings("deprecation")
public class rootf5 extends Fragment{
	
	/**
	 * Created in each loader's onPreExecute. It is dismissed in onPostExecute, before a refresh or
	 * visibility-triggered load replaces the task, and in onDestroy.
	 */
	ProgressDialog mProgressDialog;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;
	/**
	 * Rebuilt by displayListView after every completed load. onResume rebinds this same instance,
	 * so before the first load finishes it is null.
	 */
	ListViewAdapter adapter;
	View view;
	ListView list;
	final int MENU_ID = Menu.FIRST;
	// Declare Variables
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Scratch row map shared by getView and the click listener. It is overwritten for every row
	 * drawn, which is why onClick reads data.get(position) again instead of using it.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	public static final String TAG = "connection";
	SharedPreferences preferences;
	/**
	 * url1 serves DownloadXML's val 1 branch and the connected branches of the other loaders. url2
	 * serves the val 2 branch and DownloadXML2's fallback branch. Both currently hold the same
	 * string.
	 */
	static String url1 = "http://feeds.example/publish/xml/nauka.xml";
	static String url2 = "http://feeds.example/publish/xml/nauka.xml";
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Set to 0 when a load reaches the download step and to 1 when the list is replaced by
	 * placeholder rows. getView uses it to choose between loading the IMG URL and showing a fixed
	 * drawable, and onClick uses it to decide whether to open the detail fragment.
	 */
	int networkState;
	/**
	 * These five strings are both the child tag names passed to parser.getValue and the keys of
	 * each row map, so a row stores each value under its feed tag name (for example "imag" for the
	 * image).
	 */
	static String TITLE = "title";
	static String DATA = "data";
	static String LINK = "link";
	static String IMG = "imag";
	static String TABS = "tab";
	/**
	 * Copied from MainActivity.value at the start of each DownloadXML run to pick its branch.
	 */
	private int val;
	/**
	 * Set true as soon as one stat element becomes a row. setUserVisibleHint checks it so that a
	 * page that already has parsed rows is not reloaded when it becomes visible again.
	 */
	private boolean load = false;
	/**
	 * Mirrors the "load" preference (default true). When true, the first load starts in
	 * onCreateView; when false, it waits for setUserVisibleHint.
	 */
	private boolean loadEnabled;
	
	   

	/**
	 * The task is started before the view is inflated. This is safe because its results are
	 * applied only in onPostExecute, which runs on the main thread and so cannot run until this
	 * method has returned and view is set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	
		 loadEnabled = preferences.getBoolean("load", true);
	if (loadEnabled) {
		// Starts a new DownloadXML only if none exists or the last one is FINISHED, so recreating
		// the view while a load is running does not start a second one.
		if(task == null || task.getStatus() == AsyncTask.Status.FINISHED) task = new DownloadXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

		view = inflater.inflate(R.layout.rootf5, container, false);
		// Retrieve the SwipeRefreshLayout
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);

		// Set the color scheme for the SwipeRefreshLayout
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Set the onRefresh listener
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					// A refresh cancels the current load and closes its dialog, then starts
					// DownloadXML2, which checks connectivity before downloading.
					// setRefreshing(false) hides the swipe spinner at once, leaving the progress
					// dialog as the only loading indicator.
					@Override
					public void onRefresh() {
						// A non-null task means that task's onPreExecute has already run, because
						// executeOnExecutor calls it synchronously before returning.
						// mProgressDialog is therefore assigned when it is dismissed here.
						if (task != null) {
							task.cancel(true);
							mProgressDialog.dismiss();
						}
						if (new DownloadXML2().getStatus() == AsyncTask.Status.PENDING) {
							task = new DownloadXML2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}
				});
		return view;

	}
	
	/**
	 * Called by the pager when this page's visibility changes. With auto-loading turned off, the
	 * first time the page becomes visible without parsed rows it runs DownloadXML3 instead.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			 loadEnabled = preferences.getBoolean("load", true);
			 // The non-short-circuit & gives the same result as && on these booleans. For example,
			 // with the preference off, the first visit loads; once a load has added a stat row,
			 // load is true and later visits do nothing.
			 if (!loadEnabled & load == false) {
					if (task != null) {
						task.cancel(true);
						mProgressDialog.dismiss();
					}
					if (new DownloadXML3().getStatus() == AsyncTask.Status.PENDING)
						task = new DownloadXML3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
        }
       
	}
	/**
	 * Called because onCreateView set setHasOptionsMenu(true). While this fragment is shown, item3
	 * is hidden and item1 is shown.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.item3).setVisible(false);
		menu.findItem(R.id.item1).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}

	// Download XML file from URL
	private class DownloadXML extends AsyncTask<Void, Void, Void> {
		 /**
		  * Assigned only when getDomElement returns normally in the val 1 branch; otherwise it
		  * stays null for this task.
		  */
		 private Document doc;
		
		/**
		 * Runs on the thread that calls executeOnExecutor, before doInBackground. It builds a
		 * fresh dialog and stores it in the shared field. The show() call is guarded so that a
		 * failure to attach the dialog to a window is only logged and the load still runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(getActivity());
			// Set progressdialog title
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Set progressdialog message
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setIndeterminate(false);
			// The dialog cannot be dismissed with the back button; only the code paths that call
			// dismiss close it.
			mProgressDialog.setCancelable(false);
			// Show progressdialog
			try {
				mProgressDialog.show();
			}  catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}

		}

		/**
		 * Runs on a worker thread and branches on val. A value of 1 downloads url1 with parse
		 * fallbacks, 2 downloads url2, and 3 fills five placeholder rows without using the
		 * network. Any other value leaves arraylist and networkState as they were.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// val is read on every run, so a change to MainActivity.value takes effect on the next
			// load.
			val = ((MainActivity)getActivity()).value;
			if (val ==1) {


			// A fresh list for each load keeps rows from an earlier load out of the new list. The
			// adapter built in onPostExecute holds this new reference.
			arraylist = new ArrayList<>();
			networkState = 0;
			XMLParser parser = new XMLParser();
			// If getDomElement throws, the catch fills five "Load error" rows. doc stays null,
			// however, so the doc == null block below then replaces them with five
			// connection-message rows, and those are the rows shown.
			String xml = parser.getXmlFromUrl(url1);
			try {
				doc = parser.getDomElement(xml);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
				arraylist = new ArrayList<>();
				networkState = 1;
				// Placeholder rows carry only TITLE and an empty DATA, with no LINK, IMG or TABS
				// keys. networkState 1 keeps getView from reading IMG and onClick from opening a
				// link.
				for (int i = 0; i < 5; i++) {
					HashMap<String, String> map = new HashMap<>();
					map.put(TITLE, "Load error");
					map.put(DATA, "");
					arraylist.add(map);

				}

			} catch (Error e) {
				e.printStackTrace();
				Log.e("Error", e.getMessage());
				e.printStackTrace();
				arraylist = new ArrayList<>();
				networkState = 1;
				for (int i = 0; i < 5; i++) {
					HashMap<String, String> map = new HashMap<>();
					map.put(TITLE, "Load error");
					map.put(DATA, "");
					arraylist.add(map);

				}

			}
			// Each "stat" element becomes one map holding its five child values. For example, a
			// document with three stat elements yields three rows, with networkState still 0. If
			// an exception occurs partway through, the rows added so far are kept.
			if (doc != null) {
				try {
					NodeList nl = doc.getElementsByTagName("stat");
					// looping through all stat nodes
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<>();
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
			// doc is null when the download or parse produced no document. The list is then
			// replaced by five rows of the connection message, with networkState 1.
			if (doc == null) {
				arraylist = new ArrayList<>();
				networkState = 1;
				try {
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
						map.put(DATA, "");
						arraylist.add(map);

					}

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			}

		} else if (val == 2) {



			arraylist = new ArrayList<>();
			networkState = 0;
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url2);
			  // This local doc shadows the task's field, which stays null in this branch.
			  // getDomElement is not wrapped in a try here.
			  Document doc = parser.getDomElement(xml);
			if (doc != null) {
				try {
					NodeList nl = doc.getElementsByTagName("stat");
					// looping through all stat nodes
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<>();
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
				arraylist = new ArrayList<>();
				networkState = 1;
				try {
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
						map.put(DATA, "");
						arraylist.add(map);

					}

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			}

		} else if (val == 3) {
			// Makes no network call: five placeholder rows with networkState 1.
			arraylist = new ArrayList<>();
			networkState = 1;
			try {
				for (int i = 0; i < 5; i++) {
					HashMap<String, String> map = new HashMap<>();
					map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
					map.put(DATA, "");
					arraylist.add(map);

				}

			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
		}

			// The results travel through the fragment's fields, not the return value.
			return null;
		}

		/**
		 * AsyncTask calls this only for a task that was not cancelled. That is why every place
		 * that cancels the task dismisses the dialog itself.
		 */
		@Override
		protected void onPostExecute(Void args) {
			// Close the progressdialog
			mProgressDialog.dismiss();
			// onPostExecute is already on the main thread, so runOnUiThread runs the Runnable
			// immediately rather than posting it.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					displayListView();
				}
			});
		}
	}
	
	/**
	 * Loader for swipe refresh. It chooses between url1, url2 and placeholder rows from three
	 * connectivity checks instead of from MainActivity.value.
	 */
	private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
		// Download XML
		Document doc;

		/**
		 * Builds and shows a fresh non-cancelable dialog in the shared field, as DownloadXML does.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(getActivity());
			// Set progressdialog title
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Set progressdialog message
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			try {
			mProgressDialog.show();
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
			Log.e("Error", e.getMessage());
		}}

		/**
		 * Let x, c and x2 be the booleans returned by ConnectionDetectorx, ConnectionDetector and
		 * ConnectionDetectorx2. If x and c are both true, url1 is loaded. If c is false, or x and
		 * x2 are both false, placeholder rows are used. Only x false, c true and x2 true reaches
		 * the url2 branch. For example, x=false, c=true and x2=true loads url2, while x=true and
		 * c=false gives placeholders.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// With &, both detectors are constructed and queried every time, even when the first
			// returns false.
			if (new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet() &
					new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet()) {


				arraylist = new ArrayList<>();
				networkState = 0;
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url1);
				try {
					doc = parser.getDomElement(xml);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<>();
					networkState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}

				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<>();
					networkState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}

				}
				// In this branch, an Exception or Error while building rows replaces any partial
				// rows with five "Load error" rows. Because doc is non-null, the doc == null block
				// is skipped and those rows are what is shown.
				if (doc != null) {
					try {
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all stat nodes
						for (int i = 0; i < nl.getLength(); i++) {
							HashMap<String, String> map = new HashMap<>();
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
						arraylist = new ArrayList<>();
						networkState = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);

						}
					} catch (Error e) {
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<>();
						networkState = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);

						}

					}
				}
				// Reached when the download or parse yielded no document. The list becomes five
				// connection-message rows, and any earlier "Load error" rows are discarded.
				if (doc == null) {
					arraylist = new ArrayList<>();
					networkState = 1;
					try {
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);

						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}

			} else if (!(!new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet() &
					new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet() &
					new ConnectionDetectorx2(getActivity().getApplicationContext()).isConnectingToInternet())) {
				// Reached when c is false, or when x and x2 are both false. No download is
				// attempted.
				arraylist = new ArrayList<>();
				networkState = 1;
				try {
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");
						arraylist.add(map);

					}

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			} else {


				// Reached only when x is false and both c and x2 are true.
				arraylist = new ArrayList<>();
				networkState = 0;
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url2);
				try {
					doc = parser.getDomElement(xml);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<>();
					networkState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}

				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<>();
					networkState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}

				}
				// Here an Exception while building rows keeps the rows added so far, whereas an
				// Error replaces them with five "Load error" rows.
				if (doc != null) {
					try {
						NodeList nl = doc.getElementsByTagName("stat");
						// looping through all stat nodes
						for (int i = 0; i < nl.getLength(); i++) {
							HashMap<String, String> map = new HashMap<>();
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
					} catch (Error e) {
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<>();
						networkState = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);

						}

					}
				}
				if (doc == null) {
					arraylist = new ArrayList<>();
					networkState = 1;
					try {
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);

						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}  
			}
			return null;
		}

		/**
		 * Skipped for a cancelled task. Otherwise it closes the dialog and rebuilds the adapter
		 * from the new list.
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
	 * Loader used when auto-loading is off and the page first becomes visible. A single
	 * connectivity check chooses between downloading url1 and showing placeholder rows.
	 */
	private class DownloadXML3 extends AsyncTask<Void, Void, Void> {
		private Document doc;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressdialog
			mProgressDialog = new ProgressDialog(getActivity());
			// Set progressdialog title
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Set progressdialog message
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			// Show progressdialog
			try {
				mProgressDialog.show();
			}  catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}catch (Error e) {
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}

		}

		/**
		 * Follows the same steps as DownloadXML2's url1 branch, but is gated on
		 * ConnectionDetectorx alone.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			if (new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet()) {


				  arraylist = new ArrayList<>();
				  networkState = 0;
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url1);

				try {
					doc = parser.getDomElement(xml);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<>();
					networkState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}

				} catch (Error e) {
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<>();
					networkState = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}

				}
				// An Exception while building rows keeps the partial rows, while an Error replaces
				// them with "Load error" rows.
				if (doc != null) {
					try {
						NodeList nl = doc.getElementsByTagName("stat");

						for (int i = 0; i < nl.getLength(); i++) {
							HashMap<String, String> map = new HashMap<>();
							Element e = (Element) nl.item(i);


							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));


							arraylist.add(map);
							load = true;
						}
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<>();
						networkState = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);

						}

					}
				}
				if (doc == null) {
					arraylist = new ArrayList<>();
					networkState = 1;
					try {
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);

						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}

			} else {
				// ConnectionDetectorx reported no connection, so five placeholder rows are shown
				// and networkState is 1.
				arraylist = new ArrayList<>();
				networkState = 1;
				try {
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<>();
						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");
						arraylist.add(map);

					}

				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			}
			return null;
		}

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
	 * Creates a new adapter over the current arraylist on each completed load. The adapter keeps
	 * that list reference, so the next load's new list is shown only after this method runs again.
	 * It relies on view having been set in onCreateView.
	 */
	private void displayListView() {
		list = (ListView) view.findViewById(android.R.id.list);
		adapter = new ListViewAdapter(getActivity().getBaseContext(),arraylist);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}
	
	/**
	 * Rebinds the existing adapter without rebuilding it. Before any load has completed, adapter
	 * is null and the list shows no rows.
	 */
	private void displayListView2() {
		list = (ListView) view.findViewById(android.R.id.list);
		list.setAdapter(adapter);
	}
	/**
	 * Runs displayListView2 so that a resumed page shows the last built adapter again.
	 */
	public void onResume(){
		super.onResume();
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				displayListView2();
			}
		});
		
	}
	/**
	 * cancel(true) interrupts the worker and stops onPostExecute from running, so the dialog that
	 * the task would have closed is dismissed here.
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
	 * Adapter over the row maps. As an inner class it reads the fragment's preferences and
	 * networkState and writes resultp. Its context field initializer calls getActivity(), so it
	 * must be created while the fragment is attached.
	 */
	public class ListViewAdapter extends BaseAdapter {
		

		// Declare Variables
		Context context = getActivity().getApplicationContext();
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		private DisplayImageOptions options;
		RelativeLayout rl;
		 ImageLoaderConfiguration config;

		/**
		 * The configuration built here is stored and passed to ImageLoader.init in getView.
		 * options is set after config: a loading placeholder, memory and disk caching, RGB_565
		 * bitmaps and sampled scaling. The downloader uses a connect timeout of 5 * 1000 = 5000 ms
		 * and a read timeout of 30 * 1000 = 30000 ms.
		 */
		public ListViewAdapter(Context context,
				ArrayList<HashMap<String, String>> arraylist) {
			this.context = context; 
			data = arraylist;
			
			  config = new ImageLoaderConfiguration.Builder(context)
	                .defaultDisplayImageOptions(options) 
	                .threadPriority(Thread.NORM_PRIORITY)
	                .denyCacheImageMultipleSizesInMemory()
	                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) 
	                .tasksProcessingOrder(QueueProcessingType.LIFO)
	                .memoryCache(new WeakMemoryCache()) 
	                .build();
			  
			options = new DisplayImageOptions.Builder()	

	                .showImageOnLoading(R.drawable.pbar) 
	                .cacheInMemory(true) 
	                .delayBeforeLoading(0) 
	                .cacheOnDisk(true) 
	                .considerExifParams(true) 
	                .bitmapConfig(Bitmap.Config.RGB_565) 
	                .imageScaleType(ImageScaleType.IN_SAMPLE_INT) 
	                .build();
		}

		/**
		 * One row per map, which is five rows after any placeholder load.
		 */
		@Override
		public int getCount() {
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
		 * A new row layout is chosen by the "list" preference ("0" gives listitem1, "1" gives
		 * listview_item). Its background is chosen by "listo" ("0" gives fone, "1" gives
		 * menu_dropdown_panel_style). Recycled rows keep the layout and background they were
		 * inflated with. Integer.valueOf throws NumberFormatException if a stored preference is
		 * not numeric.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Declare Variables
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			ViewHolder viewHolder;
			if(convertView == null){
				
					String listPref = preferences.getString("list", "0");
			        int listMode = Integer.valueOf(listPref);
			        switch (listMode) {
			        case 0:
			            convertView = LayoutInflater.from(context).inflate(R.layout.listitem1, parent,false);
			            RelativeLayout ll = (RelativeLayout) convertView.findViewById(R.id.ll1);
			            String backgroundPref =preferences.getString("listo", "0");
			            int backgroundMode = Integer.valueOf(backgroundPref);
			            switch (backgroundMode) {
			                case 0:
			                    ll.setBackgroundResource(R.drawable.fone);
			                    break;
			                case 1:
			                    ll.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
			                    break;
			                default:
			                    break;
			            }
			            break;
			        case 1:
			            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent,false);
			            rl =(RelativeLayout) convertView.findViewById(R.id.rl1);
			            backgroundPref = preferences.getString("listo", "0");
			            backgroundMode = Integer.valueOf(backgroundPref);
			            
			            switch (backgroundMode) {
                        case 0:
                            rl.setBackgroundResource(R.drawable.fone);
                            break;
                        case 1:
                            rl.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
                            break;
                        default:
                            break;
                    }

			            break;
			             }
					// The holder caches the row's view lookups in its tag, so recycled rows skip
					// findViewById.
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
			
			}else{
			    viewHolder = (ViewHolder) convertView.getTag();
			}
			
			
			// Get the position
			resultp = data.get(position);
			
			try {
				viewHolder.rank.setText(resultp.get(TITLE));
			} catch(Exception e){
				e.printStackTrace();
				viewHolder.rank.setText("load Error");
			} catch (Error e){
				e.printStackTrace();
				viewHolder.rank.setText("");
			}
			
			// The "imp" preference (default true) decides whether the DATA text is written into
			// the row.
			if(preferences.getBoolean("imp", true)){
			try {
				viewHolder.country.setText(resultp.get(DATA));
			} catch(Exception e){
				e.printStackTrace();
				viewHolder.country.setText("");
			} catch (Error e){
				e.printStackTrace();
				viewHolder.country.setText("");
			}}
			

			resultp = data.get(position);
			
			
			ImageLoader.getInstance().init(config);
			
			// Only rows from a parsed document (networkState 0) load the IMG URL. A missing IMG
			// value makes trim() throw, and the catch then shows the fixed nocon drawable.
			// Placeholder rows always get that drawable.
			if (networkState == 0) {
				try {
					ImageLoader.getInstance().displayImage(resultp.get(IMG).trim(),
							viewHolder.flag, options, new ImageLoadingListener() {
						// While the pbar placeholder shows, the image uses FIT_CENTER. It switches
						// to CENTER_CROP in onLoadingComplete.
						@Override
		                public void onLoadingStarted(String imageUri, View view) {
							viewHolder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
		                }
		 
		                // A failed download falls back to the fixed nocon drawable through
		                // PicassoBigCache, with saved as its error image.
		                @Override
		                public void onLoadingFailed(String imageUri, View view,
		                        FailReason failReason) {
      PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag);	                }
		 
		                @Override
		                public void onLoadingComplete(String imageUri, View view,
		                        Bitmap loadedImage) {
		                	viewHolder.flag.setScaleType(ImageView.ScaleType.CENTER_CROP);
		                }
		 
		                @Override
		                public void onLoadingCancelled(String imageUri, View view) {
		                	
		                }
		            });
					
				} catch (Exception e) {
					e.printStackTrace();
					PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag);
				} catch (Error e) {
					e.printStackTrace();
					PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag);
				}
			} else {
				PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag);
			}

			
			

			// Capture ListView item click
			convertView.setOnClickListener(new View.OnClickListener() {

				// Tapping does nothing on placeholder rows. Otherwise the row is re-read by
				// position, and its link, tabs and title go to a webon fragment. add keeps the
				// list underneath, and addToBackStack lets back return to it.
				@Override
				public void onClick(View arg0) {
					if (networkState == 0) {
						resultp = data.get(position);
						webon detail = new webon();
						Bundle bundle = new Bundle();
						bundle.putString("link", resultp.get(LINK));
						bundle.putString("tabs", resultp.get(TABS));
						bundle.putString("title", resultp.get(TITLE));
						detail.setArguments(bundle);
						FragmentManager fragmentManager = getFragmentManager();
						fragmentManager.beginTransaction().add(R.id.root_frame5, detail).addToBackStack(null).commit();
					}
				}
			});
			return convertView;
		}
		
	
		/**
		 * rank receives TITLE, country receives DATA, and flag receives the row image.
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
