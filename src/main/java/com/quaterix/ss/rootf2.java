/*
 * Loads a list of entries from an XML feed on a background AsyncTask and shows them in a ListView
 * with pull-to-refresh. Each of the three task classes fills the shared arraylist, either with one
 * map per "stat" element or with five message rows. It sets connectionState to 0 for feed rows or
 * 1 for message rows, and when it finishes it calls displayListView, which wraps the list in a new
 * ListViewAdapter. The adapter reads connectionState to decide whether to fetch row images and
 * whether a tap opens the entry in a webon fragment. The field task holds only the latest load;
 * the refresh and visibility paths cancel the running one first, and onDestroy cancels the last.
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

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class rootf2 extends Fragment {

	// All static variables

	static String url1 = "http://content.example/publish/xml/kos.xml"; // XML file URL
	/**
	 * url2 is fetched by DownloadXML in mode 2 and by DownloadXML2 for one particular connection
	 * combination; url1 serves every other feed load.
	 */
	static String url2 = "http://content.example/publish/xml/kos.xml";
	public static final String TAG = "connection";
	// XML node keys
	static String TITLE = "title";
	/**
	 * These names serve twice: as the child tag names read from each stat element and as the keys
	 * of the row maps the adapter reads. Renaming one changes both the parsed XML and the lookup.
	 */
	static String DATA = "data";
	static String LINK = "link";
	static String IMG = "imag";
	static String TABS = "tab";
	/**
	 * Copy of the "load" preference, which defaults to true. When true, the feed loads as soon as
	 * the view is created; when false, the load waits until the page becomes visible (see
	 * setUserVisibleHint).
	 */
	private boolean loadEnabled;

	View view;
	SharedPreferences preferences;

	/**
	 * The background tasks write these rows and displayListView hands them to the adapter. Each
	 * load replaces the list with a new one instead of clearing it, and the field stays null until
	 * the first task runs.
	 */
	ArrayList<HashMap<String, String>> arraylist = null;
	/**
	 * Scratch reference to the row currently being bound or tapped. It is reassigned in getView
	 * and in the click handler, so it must not be read as any particular row elsewhere.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();

	ListView list;
	ListViewAdapter adapter;
	/**
	 * Dialog of the most recently started task. Each onPreExecute replaces it, so the cancel paths
	 * always dismiss the newest one.
	 */
	ProgressDialog mProgressDialog;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;
	/**
	 * Becomes true once any stat element has been parsed into a row, and nothing in this class
	 * sets it back. setUserVisibleHint uses it to skip a deferred load after feed rows have
	 * arrived.
	 */
	private boolean load = false;
	/**
	 * 0 when arraylist holds feed rows, 1 when it holds the five message rows. The adapter loads
	 * row images and allows taps only at 0, since message rows carry no IMG or LINK value.
	 */
	int connectionState;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Copied from MainActivity's value when DownloadXML starts work: 1 fetches url1, 2 fetches
	 * url2, and 3 shows message rows without any request.
	 */
	private int mode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

	    loadEnabled = preferences.getBoolean("load", true);
		// Execute DownloadXML AsyncTask
		if (loadEnabled) {
		               // Starting only when no task exists or the last one has finished keeps a
		               // re-created view from launching a second load while one is still running.
		               if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
		                     // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks
		                     // instead of queueing behind them on the default serial executor.
		                     task = new DownloadXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		               }
		        }
		// Get the view from rootf2.xml
		view = inflater.inflate(R.layout.rootf2, container, false);
		// The task starts above, but view is still assigned before its onPostExecute can run. Both
		// run on the main thread, and the result is delivered there only after onCreateView
		// returns.
		mSwipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipeRefreshLayout);
		// The refresh spinner cycles through these four colours while a pull is active.
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, 
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull cancels the running load and closes its dialog here, because a
						// cancelled AsyncTask runs onCancelled instead of onPostExecute and would
						// never dismiss the dialog itself.
						if (task != null) {
							task.cancel(true);
							mProgressDialog.dismiss();
						}
						if (new DownloadXML2().getStatus() == AsyncTask.Status.PENDING) {
							task = new DownloadXML2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							// The swipe spinner stops at once, and the progress dialog shown by
							// DownloadXML2 stands in for it until the load finishes.
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}
				});
		return view;

	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
       super.setUserVisibleHint(isVisibleToUser);

       // DownloadXML3 runs only when the page becomes visible with the "load" preference off and
       // no feed rows parsed yet. With the preference on, onCreateView has already started a load.
       if (isVisibleToUser) {
    	    preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    	    loadEnabled = preferences.getBoolean("load", true);
    	    if (!loadEnabled){
    	    	if (!load) {
        	      // Any running task is cancelled and its dialog closed first, so the new load
        	      // takes the task slot.
        	      if (task != null) {
        	          task.cancel(true);
        	          mProgressDialog.dismiss();
        	      }
        	      if (new DownloadXML3().getStatus() == AsyncTask.Status.PENDING)
        	            task = new DownloadXML3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	  	}
    	    }
       }
    }
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hides item3 and shows item1 each time this page's menu is prepared.
		// setHasOptionsMenu(true) in onCreateView is what makes this callback run.
		menu.findItem(R.id.item3).setVisible(false);
		menu.findItem(R.id.item1).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}
	
	
	/**
	 * Initial load started from onCreateView. It chooses the source by the activity's mode, builds
	 * rows in doInBackground and rebuilds the list in onPostExecute. Its dialog goes into the
	 * shared mProgressDialog so the cancel paths can dismiss it.
	 */
	private class DownloadXML extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null when the response cannot be parsed, which sends the task to the message rows
		 * in the doc == null block.
		 */
		private org.w3c.dom.Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Create a progressbar
			mProgressDialog = new ProgressDialog(getActivity());
			// Set progressbar title
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Set progressbar message
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setIndeterminate(false);
			// Not cancelable, so the back key cannot close the dialog while the task runs. Only
			// onPostExecute or the cancel paths close it.
			mProgressDialog.setCancelable(false);
			// Show progressbar
			try {
				// A failure to show the dialog is only logged, and the load goes on without it.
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
		protected Void doInBackground(Void... arg0) {
			// The cast requires the hosting activity to be MainActivity. The value is read on the
			// background thread when work begins.
			mode = ((MainActivity) getActivity()).value;
			if (mode == 1) {
				arraylist = new ArrayList<HashMap<String, String>>();
				// Starts at 0 for a fetch; the fallback branches below set it to 1 when they
				// switch to message rows.
				connectionState = 0;
				// Retrieve data from URL
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url1);

				try {
					// If parsing throws, doc keeps its null starting value. The five "Load error"
					// rows built in the catch are then replaced by the doc == null rows below, so
					// a throw and a null result end the same way.
					doc = parser.getDomElement(xml); // getting DOM element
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
						// Each stat element becomes one row whose five keys hold the text of its
						// same-named children; for example, three stat elements give a three-row
						// list. A failure part way through is only logged, so rows already added
						// stay.
						NodeList nl = doc.getElementsByTagName("stat");
						// Loop through each tag on list
						for (int temp = 0; temp < nl.getLength(); temp++) {
							// Create a HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(temp);
							// Add each child node to HashMap key => value
							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));
							arraylist.add(map);
							// Set on every row, so a single parsed element is enough to mark the
							// feed as loaded.
							load = true;
						}

					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}

				}
				// Both a null parse result and a parse exception end here with five identical
				// message rows and connectionState 1, which turns off images and taps in the
				// adapter.
				if (doc == null) {
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);
						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}

				}
			} else if (mode == 2) {
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 0;
				// Retrieve data from URL
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url2);
				org.w3c.dom.Document doc2 = parser.getDomElement(xml); // getting DOM element

				// Same row building as mode 1, applied to the url2 document.
				if (doc2 != null) {
					try {
						NodeList nl = doc2.getElementsByTagName("stat");
						// Loop through each tag on list
						for (int temp = 0; temp < nl.getLength(); temp++) {
							// Create a HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(temp);
							// Add each child node to HashMap key => value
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
					}

				}
				if (doc2 == null) {
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);
						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}

				}
			} else if (mode == 3) {
				// Mode 3 makes no request: it fills five message rows directly and sets
				// connectionState to 1.
				arraylist = new ArrayList<HashMap<String, String>>();

				connectionState = 1;
				for (int i = 0; i < 5; i++) {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");
						arraylist.add(map);
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						return null;
					}
				}
			}
			// Any mode other than 1, 2 or 3 changes nothing, leaving arraylist and connectionState
			// as they were.
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Close the progressbar
			mProgressDialog.dismiss();

			// onPostExecute already runs on the main thread, so runOnUiThread calls
			// displayListView immediately instead of posting it.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Pass the results into ListViewAdapter.java
					displayListView();
				}
			});
		}
	}

	/**
	 * Load started by a pull to refresh. It first queries three connection detectors and,
	 * depending on which report a connection, fetches url1, fetches url2 or shows message rows.
	 * Rows are built the same way as in DownloadXML.
	 */
	private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
		org.w3c.dom.Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Create a progressbar
			mProgressDialog = new ProgressDialog(getActivity());
			// Set progressbar title
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Set progressbar message
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			// Show progressbar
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
		protected Void doInBackground(Void... arg0) {

			// The single & evaluates every detector call, with no short-circuit. When both
			// ConnectionDetectorx and ConnectionDetector report a connection, this test fails and
			// the final else fetches url1.
			if (!(new ConnectionDetectorx(getActivity().getApplicationContext())
					.isConnectingToInternet() & new ConnectionDetector(
					getActivity().getApplicationContext())
					.isConnectingToInternet())) {
				// Inside, only the combination ConnectionDetectorx false, ConnectionDetector true
				// and ConnectionDetectorx2 true reaches the url2 fetch. Every other combination
				// gives the five message rows; for example, ConnectionDetectorx true with
				// ConnectionDetector false lands here.
				if (!(!new ConnectionDetectorx(getActivity()
						.getApplicationContext()).isConnectingToInternet()
						& new ConnectionDetector(getActivity()
								.getApplicationContext()).isConnectingToInternet()
						& new ConnectionDetectorx2(getActivity()
								.getApplicationContext()).isConnectingToInternet())) {
					arraylist = new ArrayList<HashMap<String, String>>();

					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
							map.put(DATA, "");
							arraylist.add(map);
						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}
				} else {
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 0;
					// Retrieve data from URL
					XMLParser parser = new XMLParser();
					String xml = parser.getXmlFromUrl(url2);
					
					try {
						// As in DownloadXML, a throw leaves doc null, so the doc == null block
						// below replaces the Load error rows built in the catch.
						doc = parser.getDomElement(xml); // getting DOM
															// element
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
							NodeList nl = doc
									.getElementsByTagName("stat");
							// Loop through each tag on list
							for (int temp = 0; temp < nl.getLength(); temp++) {
								// Create a HashMap
								HashMap<String, String> map = new HashMap<String, String>();
								Element e = (Element) nl
										.item(temp);
								// Add each child node to HashMap key => value
								map.put(TITLE,
										parser.getValue(e, TITLE));
								map.put(DATA,
										parser.getValue(e, DATA));
								map.put(LINK,
										parser.getValue(e, LINK));
								map.put(TABS,
										parser.getValue(e, TABS));
								map.put(IMG,
										parser.getValue(e, IMG));
								arraylist.add(map);
								load = true;
							}
						} catch (Exception e) {
							// An Exception while walking the elements keeps the rows built so far;
							// only an Error swaps the list for five Load error rows.
							Log.e("Error", e.getMessage());
							e.printStackTrace();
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

					}
					if (doc == null) {
						arraylist = new ArrayList<HashMap<String, String>>();
						connectionState = 1;
						for (int i = 0; i < 5; i++) {
							try {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
								map.put(DATA, "");
								arraylist.add(map);
							} catch (Exception e) {
								Log.e("Error", e.getMessage());
								e.printStackTrace();
								return null;
							}
						}

					}
				}

			} else {
				// Reached when both ConnectionDetectorx and ConnectionDetector report a
				// connection; this branch fetches url1.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 0;
				// Retrieve data from URL
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url1);

				try {
					doc = parser.getDomElement(xml); // getting DOM element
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
						// Loop through each tag on list
						for (int temp = 0; temp < nl.getLength(); temp++) {
							// Create a HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(temp);
							// Add each child node to HashMap key => value
							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));
							arraylist.add(map);
							load = true;
						}

					}catch (Exception e) {
						// Unlike the url2 branch, any failure while walking the elements here
						// discards partial rows and shows five Load error rows with
						// connectionState 1. load may already be true from rows read before the
						// failure.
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

				}
				if (doc == null) {
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);
						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Close the progressbar
			mProgressDialog.dismiss();

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Pass the results into ListViewAdapter.java
					displayListView();
				}
			});
		}
	}

	/**
	 * Deferred load started from setUserVisibleHint when the page is shown with the "load"
	 * preference off. It asks only ConnectionDetectorx: false gives the message rows, and true
	 * fetches url1 and builds rows as the other tasks do.
	 */
	private class DownloadXML3 extends AsyncTask<Void, Void, Void> {
		private org.w3c.dom.Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Create a progressbar
			mProgressDialog = new ProgressDialog(getActivity());
			// Set progressbar title
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Set progressbar message
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			// Show progressbar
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
		protected Void doInBackground(Void... arg0) {
			if (!new ConnectionDetectorx(getActivity().getApplicationContext())
					.isConnectingToInternet()) {
				arraylist = new ArrayList<HashMap<String, String>>();

				connectionState = 1;

				for (int i = 0; i < 5; i++) {
					try {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");
						arraylist.add(map);
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						return null;
					}
				}
			} else {
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 0;
				// Retrieve data from URL
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url1);

				try {
					doc = parser.getDomElement(xml); // getting DOM element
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
						// Loop through each tag on list
						for (int temp = 0; temp < nl.getLength(); temp++) {
							// Create a HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(temp);
							// Add each child node to HashMap key => value
							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));
							arraylist.add(map);
							load = true;
						}

					} catch (Exception e) {
						// A failure part way through keeps the rows already added, with
						// connectionState still 0.
						Log.e("Error", e.getMessage());
						e.printStackTrace();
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

				}
				if (doc == null) {
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);
						} catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}

				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// Close the progressbar
			mProgressDialog.dismiss();

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Pass the results into ListViewAdapter.java
					displayListView();
				}
			});
		}
	}

	/**
	 * Builds a new adapter over the current arraylist and binds it. Each load assigns a new list
	 * instead of editing the old one, so a fresh adapter is what lets the ListView see the new
	 * rows. arraylist must be non-null, since getCount reads its size.
	 */
	private void displayListView() {

		// Locate the ListView
		list = (ListView) view.findViewById(android.R.id.list);
		// Pass the results into ListViewAdapter.java

		adapter = new ListViewAdapter(getActivity().getBaseContext(), arraylist);
		adapter.notifyDataSetChanged();

		// Binds the Adapter to the ListView

		list.setAdapter(adapter);

	}

	/**
	 * Rebinds the existing adapter without rebuilding it, so the rows shown are those of the last
	 * completed displayListView. Before any load finishes, adapter is null and the list is left
	 * without one.
	 */
	private void displayListView2() {
		// Locate the ListView
		list = (ListView) view.findViewById(android.R.id.list);

		// Binds the existing Adapter to the ListView
		list.setAdapter(adapter);
	}

	/**
	 * Binds row maps to list items. It picks the item layout and background from preferences,
	 * fills the title and data text, loads the row image only for feed rows, and opens a webon
	 * fragment on tap. It reads the fragment's connectionState and preferences fields directly.
	 */
	public class ListViewAdapter extends BaseAdapter {
		ImageLoaderConfiguration config;
		// Declare Variables
		Context context = getActivity().getApplicationContext();
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		private DisplayImageOptions options;
		RelativeLayout rowLayout;

		public ListViewAdapter(Context context,
				ArrayList<HashMap<String, String>> arraylist) {
			// The constructor argument replaces the application context assigned in the field
			// initializer.
			this.context = context;
			data = arraylist;

			// BaseImageDownloader here uses a 5000 ms connect timeout and a 30000 ms read timeout.
			// LIFO order loads the most recently requested images first, favouring rows just
			// scrolled into view. The weak memory cache lets the garbage collector reclaim bitmaps
			// under memory pressure.
			config = new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.imageDownloader(new BaseImageDownloader(context, 5000, 30000)) 
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.memoryCache(new WeakMemoryCache())
					.build();

			// Images are cached in memory and on disk and show pbar while loading. RGB_565 stores
			// two bytes per pixel instead of four, and IN_SAMPLE_INT decodes images downsampled by
			// a whole-number factor.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.pbar) // resource or drawable
					.cacheInMemory(true).delayBeforeLoading(0).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		}

		@Override
		public int getCount() {

			return data.size();
		}

		/**
		 * No item object or stable id is offered; the click handler works from the row position
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Preferences are re-read for every row, so a change to "list", "listo" or "imp"
			// applies to rows bound afterwards without recreating the adapter.
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			if (convertView == null) {
				// The layout is chosen only when a new row view is inflated: "list" 0 gives
				// listitem1 and 1 gives listview_item. Recycled rows keep the layout they were
				// inflated with. The stored value must be a decimal integer string, or
				// Integer.valueOf throws.
				switch (Integer.valueOf(preferences.getString("list", "0"))) {
				case 0:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.listitem1, parent, false);
					RelativeLayout ll = (RelativeLayout) convertView
							.findViewById(R.id.ll1);
					// "listo" 0 sets the fone background and 1 the dropdown panel style; any other
					// value leaves the layout's own background.
					switch (Integer.valueOf(preferences.getString("listo", "0"))) {

					case 0:
						ll.setBackgroundResource(R.drawable.fone);
						break;

					case 1:
						ll
								.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
						break;

					default:

						break;
					}
					break;
				case 1:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.listview_item, parent, false);
					rowLayout = (RelativeLayout) convertView
							.findViewById(R.id.rl1);
					switch (Integer.valueOf(preferences.getString("listo", "0"))) {

					case 0:
						rowLayout.setBackgroundResource(R.drawable.fone);
						break;

					case 1:
						rowLayout
								.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
						break;

					default:

						break;
					}
					break;
				default:
					break;
				}
				// The holder caches the three child views so recycled rows skip findViewById. It
				// is stored as the tag that the else branch reads back.
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Capture position and set to the TextViews
			resultp = data.get(position);
			// Feed rows and message rows both carry TITLE, so the title field is filled for either
			// kind of row.
			try {
				holder.rank.setText(resultp.get(TITLE));
			} catch (Exception e) {
				e.printStackTrace();
				holder.rank.setText("load Error");
			} catch (Error e) {
				e.printStackTrace();
				holder.rank.setText("");
			}
			// "imp", which defaults to true, controls whether the DATA text is written into the
			// second text field.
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
			// Capture position and set to the ImageView
			resultp = data.get(position);
			// Example of displaying an image with ImageLoader
			ImageLoader.getInstance().init(config);

			// Images are fetched only for feed rows; message rows have no IMG entry and go
			// straight to the fixed nocon drawable in the else branch. The init(config) call just
			// above has to come before displayImage, which needs a configured loader.
			if (connectionState == 0) {
				try {
					// The IMG value is trimmed so that whitespace around the element text does not
					// become part of the image URI.
					ImageLoader.getInstance().displayImage(
							resultp.get(IMG).trim(),
							holder.flag, options, new ImageLoadingListener() {
								@Override
								public void onLoadingCancelled(String arg0,
										View arg1) {
								}

								@Override
								public void onLoadingComplete(String arg0,
										View arg1, Bitmap arg2) {
									// The loading placeholder is shown FIT_CENTER in
									// onLoadingStarted, and the finished image is cropped to fill
									// the view.
									holder.flag
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
								}

								@Override
								public void onLoadingFailed(String arg0,
										View arg1, FailReason arg2) {
									// On a failed download, the nocon drawable is loaded into the
									// same view, with saved as its own error image and pbar while
									// it loads.
									PicassoBigCache
									.INSTANCE
									.getPicassoBigCache(context)
									.load(R.drawable.nocon)
									.error(R.drawable.saved)
									.fit()
									.centerCrop()
									.placeholder(R.drawable.pbar)
									.into(holder.flag);
								}

								@Override
								public void onLoadingStarted(String arg0,
										View arg1) {
									holder.flag
											.setScaleType(ImageView.ScaleType.FIT_CENTER);
								}
							});
				} catch (Exception e) {
					// A throw from displayImage falls back to the same nocon image. For example, a
					// feed row without an imag child makes trim fail on a null value.
					e.printStackTrace();
					PicassoBigCache
							.INSTANCE
							.getPicassoBigCache(context)
							.load(R.drawable.nocon)
							.error(R.drawable.saved)
							.fit()
							.centerCrop()
							.placeholder(R.drawable.pbar)
							.into(holder.flag);
				} catch (Error e) {
					e.printStackTrace();
					PicassoBigCache
							.INSTANCE
							.getPicassoBigCache(context)
							.load(R.drawable.nocon)
							.error(R.drawable.saved)
							.fit()
							.centerCrop()
							.placeholder(R.drawable.pbar)
							.into(holder.flag);
				}
			} else {
				PicassoBigCache
						.INSTANCE
						.getPicassoBigCache(context)
						.load(R.drawable.nocon)
						.error(R.drawable.saved)
						.fit()
						.centerCrop()
						.placeholder(R.drawable.pbar)
						.into(holder.flag);
			}

			// Open the selected entry when data was loaded
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Taps do nothing on message rows, which have no LINK to open.
					if (connectionState == 0) {
						// The row is re-read by position because resultp has been reassigned by
						// later getView calls since this row was bound.
						resultp = data.get(position);
						webon v = new webon();
						Bundle b = new Bundle();
						// The webon fragment receives the row's link, tab and title under these
						// argument keys. It is added on top of root_frame2 with a back-stack
						// entry, so Back returns to the list.
						b.putString("link", resultp.get(LINK));
						b.putString("tabs", resultp.get(TABS));
						b.putString("title", resultp.get(TITLE));
						v.setArguments(b);
						FragmentManager fr = getFragmentManager();
						fr.beginTransaction().add(R.id.root_frame2, v)
								.addToBackStack(null).commit();
					}
				}
			});

			return convertView;
		}

		/**
		 * Holds the title text view, data text view and image view found in whichever layout was
		 * inflated; both layouts must contain the rank, country and flag ids.
		 */
		private class ViewHolder {
			public ViewHolder(View baseView) {
				rank = (TextView) baseView.findViewById(R.id.rank);
				country = (TextView) baseView.findViewById(R.id.country);
				flag = (ImageView) baseView.findViewById(R.id.flag);
			}

			TextView rank;
			TextView country;
			TextView population;
			ImageView flag;
		}
	}
	
	@Override
    public void onResume() {
	    super.onResume();
	    // onResume runs on the main thread, so runOnUiThread performs the rebind at once.
	    getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // Rebind the current adapter to the ListView
            	displayListView2();
            }
        });
	}
	
	final int MENU_ID = Menu.FIRST;
	
	@Override
    public void onDestroy() {
		// Cancelling the task keeps its onPostExecute from running against a destroyed fragment.
		// For the same reason the task will not close its own dialog, so it is dismissed here.
		if (task != null) {
			task.cancel(true);
			mProgressDialog.dismiss();
		}
		super.onDestroy();
    }

}
