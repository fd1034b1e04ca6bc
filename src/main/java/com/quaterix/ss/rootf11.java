/*
 * Shows a swipe-refreshable list of entries read from an XML feed, falling back to five fixed
 * message rows when no feed can be read. Three background loaders (on start, on swipe, on becoming
 * visible) each fill the shared arraylist and set connectionState, then rebuild ListViewAdapter on
 * the main thread. The adapter reads the same connectionState to decide whether to fetch row
 * images and whether a tap opens a webon fragment with the row's link. Only one loader is tracked
 * in task at a time: starting another cancels it and dismisses the progress dialog it opened.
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
import android.view.MenuItem;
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

public class rootf11 extends Fragment {

	public static final String TAG = "connection";

	/**
	 * Mirrors the "load" preference (default true), re-read each time the view is created or the
	 * page becomes visible.
	 */
	private boolean loadEnabled;
	SharedPreferences preferences;
	/**
	 * Feed address read by DownloadXML when the activity value is 1, by the first branch of
	 * DownloadXML2, and by DownloadXML3.
	 */
	static String url1 = "http://content.example/publish/xml/kakzd.xml";

	private int val;
	
	/**
	 * 0 while rows come from a parsed feed and 1 when they are placeholder messages; written by
	 * the background task and read by the adapter, which only loads images and handles taps when
	 * it is 0.
	 */
	int connectionState;

	 private SwipeRefreshLayout mSwipeRefreshLayout;
	 
	/**
	 * Feed address read by DownloadXML when the activity value is 2 and by the second branch of
	 * DownloadXML2.
	 */
	static String url2 = "http://content.example/publish/xml/kakzd.xml";
	/**
	 * Each of these strings is both the child tag name passed to parser.getValue and the map key
	 * the adapter reads back, so renaming one changes which XML element is read.
	 */
	static String TITLE = "title";
	static String DATA = "data";
	static String LINK = "link";
	static String IMG = "imag";
	static String TABS = "tab";
	View view;
	/**
	 * Replaced by every loader's onPreExecute, so a canceller always dismisses the dialog of the
	 * most recent load.
	 */
	ProgressDialog mProgressDialog;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;

	/**
	 * Rows for the list; each load assigns a new list instead of clearing this one, so an adapter
	 * built earlier keeps pointing at its old rows until displayListView makes a new adapter.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	ListViewAdapter adapter;
	ListView list;

	final int MENU_ID = Menu.FIRST;

	/**
	 * Shared scratch slot holding the current row's map; getView and the click handler both
	 * overwrite it.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	
	public rootf11() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		
		// Needed for onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);



		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		loadEnabled = preferences.getBoolean("load", true);


		// With the preference on, a load starts whenever no earlier one is still pending or
		// running; a finished task does not block a new one.
		if (loadEnabled
				&& (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {

			// The thread-pool executor lets this load run alongside other AsyncTasks instead of
			// queueing behind them on the default serial executor.
			task = new DownloadXML().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);

		}

		// The view is inflated after the task starts; this still works because onPostExecute runs
		// on the main thread, which cannot reach it until this method has returned and view is
		// set.
		view = inflater.inflate(R.layout.rootf11, container, false);

		 mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
		    mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
		            android.R.color.holo_orange_light, android.R.color.holo_red_light);
		    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		        @Override
		        public void onRefresh() {
		        	  // A cancelled AsyncTask gets no onPostExecute, so its progress dialog has to
		        	  // be dismissed here.
		        	  if (task != null) {
		        	      task.cancel(true);
		        	      mProgressDialog.dismiss();
		        	  }
		              // A freshly built task is always PENDING, so this check holds on every swipe
		              // and a new DownloadXML2 is started each time.
		              if (new DownloadXML2().getStatus() == AsyncTask.Status.PENDING) {
		                  task = new DownloadXML2().executeOnExecutor(
		                          AsyncTask.THREAD_POOL_EXECUTOR);
		                  
		          		// The swipe spinner is hidden at once; the progress dialog opened by
		          		// DownloadXML2 shows the load instead.
		          		mSwipeRefreshLayout.setRefreshing(false);
		              }
		        }
		    });
		
		
		return view;
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// When loading on start is turned off, the fetch is put off until the page is first shown;
		// once any feed row has been parsed (load is true) showing the page again does not reload.
		if (isVisibleToUser) {

			preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			loadEnabled = preferences.getBoolean("load", true);

			if (!loadEnabled && !load) {

				if (task != null) {
					task.cancel(true);
					mProgressDialog.dismiss();
				}
				// As in the swipe handler, a new instance is always PENDING, so this branch always
				// starts DownloadXML3.
				if (new DownloadXML3().getStatus() == AsyncTask.Status.PENDING) {
					task = new DownloadXML3().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

		}
	}

	/**
	 * Set by any loader after it parses at least one "stat" element and never reset here, so it
	 * records that a feed load has succeeded at least once.
	 */
	private boolean load = false;

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {

		// Hides item3 and shows item1 while this fragment's menu is prepared.
		MenuItem mi1 = menu.findItem(R.id.item3);
		mi1.setVisible(false);
		MenuItem mi = menu.findItem(R.id.item1);
		mi.setVisible(true);

		super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Builds a new adapter over the list the last load produced and binds it, so the view switches
	 * to the new rows.
	 */
	private void displayListView() {

		list = (ListView) view.findViewById(android.R.id.list);

		adapter = new ListViewAdapter(getActivity().getBaseContext(),
				arraylist);
		adapter.notifyDataSetChanged();
		// Binds the Adapter to the ListView
		list.setAdapter(adapter);

	}

	/**
	 * Rebinds whatever adapter already exists without rebuilding it; before the first load
	 * finishes that adapter is still null.
	 */
	private void displayListView2() {

		list = (ListView) view.findViewById(android.R.id.list);
		// Binds the Adapter to the ListView
		list.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume is called on the main thread, so runOnUiThread runs the rebinding immediately.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				displayListView2();
			}
		});

	}

	@Override
	public void onDestroy() {

        // Stops a running load when the fragment is destroyed and closes its dialog, since a
        // cancelled task skips onPostExecute.
        if (task != null) {
            task.cancel(true);
            mProgressDialog.dismiss();
        }
		super.onDestroy();
	}

	/**
	 * Start-up loader: which feed it reads, or whether it only shows a message, depends on the
	 * value field of MainActivity.
	 */
	private class DownloadXML extends AsyncTask<Void, Void, Void> {

		private Document doc;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			mProgressDialog = new ProgressDialog(getActivity());

			mProgressDialog.setTitle("Получение данных от сервера...");
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setIndeterminate(false);
            // Not cancelable, so the dialog stays up until onPostExecute or a canceller dismisses
            // it.
            mProgressDialog.setCancelable(false);
			// Failures from show are only logged, so the background work still runs even if the
			// dialog cannot be shown.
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
		protected Void doInBackground(final Void... arg0) {

			// Copied from the host activity, which therefore has to be a MainActivity; 1 and 2
			// pick a feed, 3 shows fixed message rows.
			val = ((MainActivity)getActivity()).value;

			if (val == 1) {

				arraylist = new ArrayList<>();

				// Reset before the fetch; the failure paths below set it back to 1.
				connectionState = 0;

				// Locate the XML file
				XMLParser parser = new XMLParser();
				// Any failure to parse fills five "Load error" rows and sets connectionState to 1, so
				// the list is never empty after a failed fetch.
				final String xml = parser.getXmlFromUrl(url1); // getting XML

	
				// When getDomElement throws, doc keeps its null value, so the doc == null block
				// below runs next and its five message rows replace the ones built in these
				// handlers.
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

				// A document with no "stat" elements leaves an empty list with connectionState at 0.
				if (doc != null) {

					try {
						// Each "stat" element becomes one row holding its title, data, link, tab
						// and image values.
						NodeList nl = doc.getElementsByTagName("stat");

						// Retrieve xml values into arraylist
						for (int i = 0; i < nl.getLength(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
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
					}

				}
				// No document at all: five fixed message rows with empty data and connectionState
				// 1, so the adapter shows the fallback image and ignores taps.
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
				
				// Same steps as value 1 with the second address, except that getDomElement is
				// called without a surrounding try.
				arraylist = new ArrayList<>();

				connectionState = 0;

				// Locate the XML file
				XMLParser parser = new XMLParser();
				final String xml = parser.getXmlFromUrl(url2); // getting XML
				Document doc = parser.getDomElement(xml); // getting DOM element
				

				if (doc != null) {

					try {
						NodeList nl = doc.getElementsByTagName("stat");

						// Retrieve xml values into arraylist
						for (int i = 0; i < nl.getLength(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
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

				// Makes no network call: five fixed message rows with connectionState 1.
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
			// Any other value leaves arraylist and connectionState as the previous load set them.
			return null;

		}

		@Override
		protected void onPostExecute(final Void result) {
				// Runs on the main thread after doInBackground returns, so the list is rebuilt
				// only after the background work has finished writing arraylist.
				mProgressDialog.dismiss();


			// onPostExecute already runs on the main thread, so runOnUiThread runs displayListView
			// immediately.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					displayListView();
				}
			});

			
		}
	}

    /**
     * Swipe-refresh loader: picks a feed from the results of connection checks instead of the
     * activity value.
     */
    private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
        Document doc;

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
            } catch (Error e) {
                e.printStackTrace();
                Log.e("Error", e.getMessage());
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ConnectionDetectorx cdx = new ConnectionDetectorx(getActivity()
                    .getApplicationContext());

            boolean isInternetPresentx = cdx.isConnectingToInternet();

            ConnectionDetector cd = new ConnectionDetector(getActivity()
                    .getApplicationContext());

            boolean isInternetPresent = cd.isConnectingToInternet();



            // The non-short-circuit & means both check results were computed above regardless; the
            // first feed is read only when both are true.
            if (isInternetPresentx & isInternetPresent) {

                arraylist = new ArrayList<HashMap<String, String>>();

                connectionState = 0;

                // Locate the XML file
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(url1); // getting XML


                try {
                    doc = parser.getDomElement(xml);
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    // Unlike the parse failures further down, this catch is followed by the doc ==
                    // null block, whose message rows replace these.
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

                        // Retrieve xml values into arraylist
                        for (int i = 0; i < nl.getLength(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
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
                        // In this branch any failure while reading elements discards the partial
                        // rows and shows five "Load error" rows with connectionState 1.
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
            }else if(!new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet()
                    & new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet()
                    & new ConnectionDetectorx2(getActivity().getApplicationContext()).isConnectingToInternet()) {

                // Reached only when ConnectionDetectorx reports false and both ConnectionDetector
                // and ConnectionDetectorx2 report true; with & all three checks run each time this
                // condition is evaluated.
                arraylist = new ArrayList<HashMap<String, String>>();

                connectionState = 0;

                // Locate the XML file
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(url2); // getting XML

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

                        // Retrieve xml values into arraylist
                        for (int i = 0; i < nl.getLength(); i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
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
                        // Here an Exception keeps the rows read so far with connectionState 0,
                        // while an Error below replaces them with "Load error" rows.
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
                // Any other combination of check results: five fixed message rows, connectionState
                // 1, no fetch.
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

        @Override
        protected void onPostExecute(Void result) {

            // Close the progressdialog
            mProgressDialog.dismiss();

            getActivity().runOnUiThread(new Runnable() {

                public void run() {
                    displayListView();
                }
            });

        }
    }
	/**
	 * Visibility loader used when loading on start is off; it checks only ConnectionDetectorx and
	 * reads only the first feed.
	 */
	private class DownloadXML3 extends AsyncTask<Void, Void, Void> {

		private Document doc;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			mProgressDialog = new ProgressDialog(getActivity());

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
		protected Void doInBackground(final Void... arg0) {

			ConnectionDetectorx cdx = new ConnectionDetectorx(getActivity()
					.getApplicationContext());

			boolean isInternetPresentx = cdx.isConnectingToInternet();

			// When the check fails, no fetch is made and five fixed message rows are shown.
			if (isInternetPresentx) {

				arraylist = new ArrayList<>();

				connectionState = 0;

				// Locate the XML file
				XMLParser parser = new XMLParser();
				final String xml = parser.getXmlFromUrl(url1); // getting XML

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

						// Retrieve xml values into arraylist
						for (int i = 0; i < nl.getLength(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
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
						// An Exception here keeps the rows already read, with connectionState 0;
						// only an Error swaps them for "Load error" rows.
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
				arraylist = new ArrayList<>();

				connectionState = 1;
				for (int i = 0; i < 5; i++) {
					try {

						HashMap<String, String> map = new HashMap<>();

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

		@Override
		protected void onPostExecute(final Void result) {

			// Close the progressdialog

			mProgressDialog.dismiss();

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					displayListView();
				}
			});

		}
	}




	/**
	 * Adapter over one row list; the row layout, background and description line come from
	 * preferences, and images load only when connectionState is 0.
	 */
	public class ListViewAdapter extends BaseAdapter {
		// Declare Variables
		Context context = getActivity().getApplicationContext();
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		ImageLoaderConfiguration config;
		private DisplayImageOptions options;
		RelativeLayout rl;

		public ListViewAdapter(final Context context,
							   final ArrayList<HashMap<String, String>> arraylist) {
			// Replaces the application context taken in the field initializer with the one passed
			// in, which displayListView takes from the activity's base context.
			this.context = context;
			data = arraylist;

			// The downloader is given a 5000 ms connect timeout and a 30000 ms read timeout; LIFO
			// ordering makes the most recently requested images load first, so rows scrolled into
			// view are served before older requests.
			config = new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(options).threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
					.imageDownloader(new BaseImageDownloader(context, 5000, 30000))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.memoryCache(new WeakMemoryCache())
					.build();

			// RGB_565 uses 2 bytes per pixel instead of 4, so a 200 by 200 image takes 80,000
			// bytes instead of 160,000; IN_SAMPLE_INT scales large images down by whole-number
			// factors while decoding.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.pbar).cacheInMemory(true)
					.delayBeforeLoading(0)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)


					.build();

		}

		@Override
		public int getCount() {
			// Also counts placeholder rows, so a failed load still shows five rows.
			return data.size();
		}

		@Override
		public Object getItem(final int position) {
			// Returns no item and id 0 for every position; the rows are only reached through data
			// inside this adapter.
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view,
							final ViewGroup parent) {
			 ViewHolder holder;

			preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			// Layout and background are chosen only when a row is inflated, so after the
			// preferences change, recycled rows keep their old look until they are inflated again.
			if (view == null) {
				final String listPref = preferences.getString("list", "0");
				// The preference is stored as a string; "0" selects listitem1, "1" selects
				// listview_item, and text that is not a number makes Integer.valueOf throw.
				final int listPrefIndex = Integer.valueOf(listPref);
				switch (listPrefIndex) {
				case 0:
					view = LayoutInflater.from(context).inflate(R.layout.listitem1, parent, false);

					RelativeLayout ll = (RelativeLayout) view.findViewById(R.id.ll1);

					// "listo" picks the row background in the same way: "0" for fone, "1" for
					// menu_dropdown_panel_style.
					switch (Integer.valueOf(preferences.getString("listo", "0"))) {
					case 0:
						ll.setBackgroundResource(R.drawable.fone);
						break;
					case 1:
						ll.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
						break;
					}
					break;
				case 1:
					view = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);

					rl = (RelativeLayout) view.findViewById(R.id.rl1);

					switch (Integer.valueOf(preferences.getString("listo", "0"))) {
						case 0:
							rl.setBackgroundResource(R.drawable.fone);
							break;
						case 1:
							rl.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
							break;
					}
					break;
				}

				// The holder is stored on the view so a recycled row reuses its looked-up children
				// instead of searching again.
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder)view.getTag();
			}

			// Get the results of rank
			resultp = data.get(position);
			// A failure to set the title shows "load Error" for an Exception and an empty title
			// for an Error.
			try {
				holder.rank.setText(resultp.get(TITLE));
			} catch (Exception e) {
				e.printStackTrace();

				holder.rank.setText("load Error");

			} catch (Error e) {
				e.printStackTrace();

				holder.rank.setText("");

				}

			// With "imp" off, the description text is not set for this row.
			if(preferences.getBoolean("imp", true)) {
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

			// Applies the configuration built in the constructor before any image is requested.
			ImageLoader.getInstance().init(config);

			// Capture position and set results to the ImageView
			// Passes flag images URL into ImageLoader.class if load status
			// = 0
			if (connectionState == 0) {

				try {

					// A row without an image value yields null from the map, so trim throws and
					// the catch below shows the fallback drawable instead.
					ImageLoader.getInstance().displayImage(resultp.get(IMG).trim(), holder.flag,
							options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(final String imageUri, final View view) {

									// Fit-center while the loading drawable is shown, switched to
									// center-crop once the real image arrives.
									holder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);

								}

								@Override
								public void onLoadingFailed(final String imageUri, final View view,
										final FailReason failReason) {

									// On a download failure the nocon drawable is loaded into the
									// same view, with saved as its error image and pbar as
									// placeholder.
									PicassoBigCache.INSTANCE.getPicassoBigCache(context).
											load(R.drawable.nocon).
											error(R.drawable.saved)
											.fit()
											.centerCrop()
											.placeholder(R.drawable.pbar)
											.into(holder.flag);
								}

								@Override
								public void onLoadingComplete(final String imageUri, final View view,
										final Bitmap loadedImage) {

									holder.flag.setScaleType(ImageView.ScaleType.CENTER_CROP);

								}

								@Override
								public void onLoadingCancelled(final String imageUri, final View view) {

								}
							});
				} catch (Exception e) {
					e.printStackTrace();
					PicassoBigCache.INSTANCE.getPicassoBigCache(context).
							load(R.drawable.nocon).
							error(R.drawable.saved)
							.fit()
							.centerCrop()
							.placeholder(R.drawable.pbar)
							.into(holder.flag);


					
				} catch (Error e) {
					e.printStackTrace();
					PicassoBigCache.INSTANCE.getPicassoBigCache(context).
							load(R.drawable.nocon)
							.error(R.drawable.saved)
							.fit()
							.centerCrop()
							.placeholder(R.drawable.pbar)
							.into(holder.flag);


					
				}
			} else {
				// Placeholder rows never try to fetch an image and always get the nocon drawable.
				PicassoBigCache.INSTANCE.getPicassoBigCache(context).
						load(R.drawable.nocon).
						error(R.drawable.saved)
						.fit()
						.centerCrop()
						.placeholder(R.drawable.pbar)
						.into(holder.flag);


			}
			// Capture ListView item click
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View arg0) {


					// Get the position
					if (connectionState == 0) {
						// Read again by the captured position, because the shared resultp will
						// have been overwritten by getView for later rows by the time of the tap.
						resultp = data.get(position);

						// The opened page receives the row's link, tab and title as arguments.
						final webon v = new webon();
						final Bundle b = new Bundle();
						b.putString("link", resultp.get(LINK));
						b.putString("tabs", resultp.get(TABS));
						b.putString("title", resultp.get(TITLE));
						v.setArguments(b);

						final FragmentManager fr = getFragmentManager();


							// Added on top of the list inside root_frame11 and put on the back
							// stack, so Back removes it and shows the list again.
							fr.beginTransaction()
									.add(R.id.root_frame11, v).addToBackStack(null).commit();

					}
				}


			});

			return view;
		}

		/**
		 * Holds one row's looked-up title, description and image views so getView finds them once
		 * per inflated row.
		 */
		private class ViewHolder {
			TextView rank;
			TextView country;
			TextView population;
			ImageView flag;

			public ViewHolder(final View view) {

				rank = (TextView) view.findViewById(R.id.rank);
				country = (TextView) view.findViewById(R.id.country);
				flag = (ImageView) view.findViewById(R.id.flag);

			}
		}
	}


}
