/*
 * Loads a list of feed items from an XML source in the background and shows them as rows with a
 * title, an optional subtitle and an image, opening a webon fragment when a row is tapped. Three
 * AsyncTask classes do the loading: DownloadXML picks the source from MainActivity's value, while
 * DownloadXML2 and DownloadXML3 pick it from connection detectors. Each task fills the shared
 * arraylist and connectionState fields, and its onPostExecute then builds a new ListViewAdapter
 * over them. A load starts from onCreateView when the "load" preference is true, from a pull to
 * refresh, or from setUserVisibleHint when that preference is false and no row has loaded yet. The
 * task and mProgressDialog fields hold the current load and its dialog, which a newer load or
 * onDestroy cancels and closes, and when nothing can be loaded five placeholder rows carry a
 * message while connectionState 1 turns off images and clicks.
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
 * Page fragment whose view is R.layout.rootf3; the nested tasks and the adapter read and write its
 * fields directly, and every task's result travels through those fields, since each doInBackground
 * returns null.
 */
public class rootf3 extends Fragment{
	public static final String TAG = "connection";
	final int MENU_ID = Menu.FIRST;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Source read when MainActivity's value is 1, when both detectors in DownloadXML2's first
	 * condition report a connection, and by DownloadXML3 whenever ConnectionDetectorx does.
	 */
	static String url1 = "http://feed.example/publish/xml/lyd.xml";
	/**
	 * Source read when MainActivity's value is 2 and by DownloadXML2's second branch.
	 */
	static String url2 = "http://feed.example/publish/xml/lyd.xml";
	/**
	 * Each of these five strings is both passed to parser.getValue with a "stat" element and used
	 * as the key that value is stored under in the row map, so changing one changes both what is
	 * asked of the parser and what getView and the click handler look up.
	 */
	static String TITLE = "title";
	static String DATA = "data";
	static String LINK = "link";
    static String IMG = "imag";
    static String TABS = "tab";
    SharedPreferences preferences;
	/**
	 * Rows of the latest load. Each load assigns a new list before filling it on the worker
	 * thread, so the adapter on screen, which holds the previous list, does not see rows being
	 * added. Only a load assigns it, so it is null until one has run.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * Replaced by displayListView after each completed load and reattached by displayListView2; it
	 * is null until the first load completes.
	 */
	ListViewAdapter adapter;
	ListView list;
	/**
	 * A new load first cancels the one under way (task) and closes its dialog, and leaving the
	 * page cancels it too.
	 */
	View view;
	/**
	 * Dialog of the most recently started load: each task's onPreExecute replaces it as the task
	 * starts, and that same start stores the task in task, so the cancel paths that dismiss it
	 * close the dialog of the task they cancel.
	 */
	ProgressDialog mProgressDialog;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;
	/**
	 * Written on the worker thread by every load and read on the UI thread by getView and by row
	 * clicks.
	 */
	int connectionState;
	/**
	 * Scratch row map shared by getView and the click handler; each reassigns it from data before
	 * reading it.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
    /**
     * Copy of MainActivity's value taken at the start of DownloadXML.doInBackground: 1 loads url1,
     * 2 loads url2, 3 shows the no-connection rows, and any other value leaves arraylist and
     * connectionState as they were.
     */
    private int val;
    /**
     * Mirrors the "load" preference (default true): true starts DownloadXML from onCreateView,
     * false leaves loading to setUserVisibleHint.
     */
    private boolean loadOnStart;
    /**
     * Set true by any load that adds at least one "stat" row and never set back to false in this
     * class, so once the page has loaded items, setUserVisibleHint no longer starts DownloadXML3.
     */
    private boolean load = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed for onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
				preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
				loadOnStart = preferences.getBoolean("load", true);
				if (loadOnStart == true) {
					// A load still under way is not started again; the task is started before the
					// layout is inflated, and its
					// onPostExecute relies on the view field being set by then.
					if(task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
						// executeOnExecutor runs onPreExecute at once on this thread, so
						// mProgressDialog is created and shown before the layout below is
						// inflated; the thread pool executor lets this load run alongside other
						// AsyncTasks instead of queuing behind them on the default serial
						// executor.
						task = new DownloadXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		view = inflater.inflate(R.layout.rootf3, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        // The four colours cycle in the pull-to-refresh spinner.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light,android.R.color.holo_orange_light,android.R.color.holo_red_light);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {


                @Override
                public void onRefresh(){
                    // Cancels the load under way and closes its dialog, which its onPostExecute
                    // then no longer does.
                    if (task != null) {
                        task.cancel(true);
                        // Every task stored in task set mProgressDialog in its onPreExecute, so
                        // the dialog is non-null whenever task is.
                        mProgressDialog.dismiss();
                    }
                    // A freshly built task is always PENDING, so this test always passes and each
                    // pull starts a new DownloadXML2; the instance that is tested is discarded and
                    // a second instance is run.
                    if(new DownloadXML2().getStatus() == AsyncTask.Status.PENDING) {
                        task = new DownloadXML2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // The swipe spinner is hidden as soon as the load starts; the progress
                        // dialog shows progress instead.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }

            }


        );


		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// MainActivity's pager makes a page visible only once it is attached, so getActivity()
			// is set for this lookup.
			preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
			loadOnStart = preferences.getBoolean("load", true);
			// Becoming visible starts a load only when the "load" preference is off, and only
			// while no load has produced a row; a load still running is cancelled and replaced.
			if (loadOnStart == false) {
                if (load == false) {
                    if (task != null) {
                        task.cancel(true);
                        mProgressDialog.dismiss();
                    }
                    // Same always-passing PENDING test as in onRefresh: a new DownloadXML3 starts
                    // each time the page becomes visible until load turns true.
                    if (new DownloadXML3().getStatus() == AsyncTask.Status.PENDING) {
                        task = new DownloadXML3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
		}
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is prepared for this page, item3 is hidden and item1 is shown.
		menu.findItem(R.id.item3).setVisible(false);
		menu.findItem(R.id.item1).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}
	private class DownloadXML extends AsyncTask<Void, Void, Void> {
		private Document doc;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built on the activity, so the fragment must be attached whenever a
			// load starts.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("Получение данных от сервера...");
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setIndeterminate(false);
			// Not cancelable, so the back key cannot close it; only onPostExecute or a cancel path
			// dismisses it.
			mProgressDialog.setCancelable(false);
			try {
			// A failure to show the dialog is logged and the load carries on; the later dismiss
			// still runs on the dialog object created above.
			mProgressDialog.show();
			} catch (Exception e) {
                Log.e("Error", e.getMessage());
    			e.printStackTrace();}
			catch (Error e) {e.printStackTrace(); Log.e("Error", e.getMessage());}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Requires the host activity to be MainActivity; getActivity() is read here on the
			// worker thread.
			val = ((MainActivity)getActivity()).value;
			if (val == 1) {
				
			arraylist = new ArrayList<HashMap<String, String>>();
			// connectionState is 0 while real items are shown and 1 for placeholder rows; the
			// adapter loads images and handles clicks only when connectionState is 0.
			connectionState = 0;
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url1);
			try { 
			 // doc is this task's own field, and an AsyncTask instance can run only once, so doc
			 // is null before this call.
			 doc = parser.getDomElement(xml);
			 } catch (Exception e) {
	                Log.e("Error", e.getMessage());
					e.printStackTrace();
	                // These rows do not survive: doc stays null after a throw, so the doc == null
	                // step below replaces them with the unavailable message.
	                arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for ( int l = 0; l < 5; l++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA,"");
							
							arraylist.add(map);
					} 
				}
			catch (Error e) {e.printStackTrace(); Log.e("Error", e.getMessage());
			e.printStackTrace();
			arraylist = new ArrayList<HashMap<String, String>>();
			// An Error from parsing takes the same path, and these rows are likewise replaced by
			// the doc == null step.
			connectionState = 1;
			for ( int l = 0; l < 5; l++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TITLE, "Load error");
					map.put(DATA,"");
					
					arraylist.add(map);
			} 
			}
				// Each "stat" element becomes one row keyed by title, data, link, tab and imag; an
				// empty feed yields an empty list with connectionState still 0.
				if (doc != null) {
				try {
					NodeList nl = doc.getElementsByTagName("stat");
					for (int i = 0; i < nl.getLength(); i++) {
						
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						map.put(TITLE, parser.getValue(e, TITLE));
						map.put(DATA, parser.getValue(e, DATA));
						map.put(LINK, parser.getValue(e, LINK));
                        map.put(TABS, parser.getValue(e, TABS));
                        map.put(IMG, parser.getValue(e, IMG));
						arraylist.add(map);
                        // Set inside the loop, so it turns true only when at least one row is
                        // added.
                        load = true;
					}} catch (Exception e) {
		                // A failure part way through keeps the rows added so far, with
		                // connectionState still 0.
		                Log.e("Error", e.getMessage());
						e.printStackTrace();
						}
			}
				// Five identical rows fill the list so the message is visible; connectionState = 1
				// disables image loading and clicks for them.
				if (doc == null) {
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 1;
					for (int l = 0; l < 5; l++) {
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
			else if (val == 2)
			{
					
					// The same steps as the val 1 branch against url2, except that a local doc
					// shadows the field and only the stat loop sits inside a try.
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionState = 0;
					XMLParser parser = new XMLParser();
					String xml = parser.getXmlFromUrl(url2);
					Document doc = parser.getDomElement(xml);
						if (doc != null) {
						try {
							NodeList nl = doc.getElementsByTagName("stat");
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
							}} catch (Exception e) {
		                Log.e("Error", e.getMessage());
								e.printStackTrace();
								}
					}
						if (doc == null) {
							arraylist = new ArrayList<HashMap<String, String>>();
							connectionState = 1;
							for (int l = 0; l < 5; l++) {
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
			
			else if (val == 3)
			{
				// No fetch happens here: five rows carry the no-connection message, with
				// connectionState 1.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionState = 1;
				// The for loop's body is the whole try statement, adding one row per pass.
				for (int l = 0; l < 5; l++)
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
			// Every branch returns null; the rows and state reach the UI through the fields
			// instead.
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {
			// The dialog field is shared by all three tasks; a load that was cancelled had its
			// dialog closed then.
			mProgressDialog.dismiss();
				// onPostExecute already runs on the UI thread; onDestroy cancels the task, so the
				// fragment is still attached here.
				getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							displayListView();
							}
				});
		}
	}


    private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
        Document doc;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The same non-cancelable dialog as DownloadXML, replacing mProgressDialog.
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

        /**
         * The source comes from connection detectors, not MainActivity's value. If
         * ConnectionDetectorx and ConnectionDetector are both true, url1 is loaded; if
         * ConnectionDetectorx is false while ConnectionDetector and ConnectionDetectorx2 are true,
         * url2 is loaded; anything else gives the five no-connection rows. The conditions use &
         * rather than &&, so every detector in a condition is queried even after one returns
         * false, and the second condition builds fresh detectors and queries them again.
         */
        @Override
        protected Void doInBackground(Void... params) {

                // both detectors report a connection: load the primary feed
                if (new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet() & new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet()) {

                    arraylist = new ArrayList<HashMap<String, String>>();
                    connectionState = 0;
                    XMLParser parser = new XMLParser();
                    String xml = parser.getXmlFromUrl(url1);
                    try {
                        doc = parser.getDomElement(xml);
                    } catch (Exception e) {
                        Log.e("Error", e.getMessage());
                        e.printStackTrace();
                        // As in DownloadXML, doc stays null after a throw, so the doc == null step
                        // below replaces these rows.
                        arraylist = new ArrayList<HashMap<String, String>>();
                        connectionState = 1;
                        for (int l = 0; l < 5; l++) {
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
                        for (int l = 0; l < 5; l++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TITLE, "Load error");
                            map.put(DATA, "");

                            arraylist.add(map);
                        }
                    }
                    if (doc != null) {
                        try {
                            NodeList nl = doc.getElementsByTagName("stat");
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
                            // Unlike DownloadXML, a failure while reading the stat elements here
                            // discards the rows read so far and shows five "Load error" rows
                            // instead.
                            arraylist = new ArrayList<HashMap<String, String>>();
                            connectionState = 1;
                            for (int l = 0; l < 5; l++) {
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
                            for (int l = 0; l < 5; l++) {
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
                        for (int l = 0; l < 5; l++) {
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

                } else if (!new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet() & new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet() & new ConnectionDetectorx2(getActivity().getApplicationContext()).isConnectingToInternet()){
                    // only the fallback detectors report a connection: load the secondary feed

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
                        for (int l = 0; l < 5; l++) {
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
                        for (int l = 0; l < 5; l++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TITLE, "Load error");
                            map.put(DATA, "");

                            arraylist.add(map);
                        }
                    }
                    if (doc != null) {
                        try {
                            NodeList nl = doc.getElementsByTagName("stat");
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
                            // In this branch an Exception while reading the stat elements keeps
                            // the rows added so far, while an Error replaces them with "Load
                            // error" rows.
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            arraylist = new ArrayList<HashMap<String, String>>();
                            connectionState = 1;
                            for (int l = 0; l < 5; l++) {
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
                        for (int l = 0; l < 5; l++) {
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
                else {
                    // Neither detector condition held: five rows carry the no-connection message,
                    // with connectionState 1.
                    arraylist = new ArrayList<HashMap<String, String>>();
                    connectionState = 1;
                    for (int l = 0; l < 5; l++)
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
                }                   return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            mProgressDialog.dismiss();
            // As in DownloadXML, displayListView builds a new adapter over the list this load
            // filled.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayListView();
                }
            });
        }
    }

	private class DownloadXML3 extends AsyncTask<Void, Void, Void> {
	 	private Document doc;
	 	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The same non-cancelable dialog as the other two tasks, replacing mProgressDialog.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("Получение данных от сервера...");
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);

			try {
			mProgressDialog.show();
			} catch (Exception e) {
                Log.e("Error", e.getMessage());
    			e.printStackTrace();}
			catch (Error e) {e.printStackTrace(); Log.e("Error", e.getMessage());}
		}

		@Override
		protected Void doInBackground(Void... params) {

				// Only ConnectionDetectorx decides here: true loads url1 with the same fallbacks
				// as DownloadXML, false gives the no-connection rows; MainActivity's value is not
				// read.
				if (new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet()) {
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
											for ( int l = 0; l < 5; l++) {
													HashMap<String, String> map = new HashMap<String, String>();
													map.put(TITLE, "Load error");
													map.put(DATA,"");
													
													arraylist.add(map);
													} 
												}
									    	catch (Error e) {e.printStackTrace(); Log.e("Error", e.getMessage()); 
									    	e.printStackTrace();
											 arraylist = new ArrayList<HashMap<String, String>>();
											 connectionState = 1;
											 for ( int l = 0; l < 5; l++) {
													HashMap<String, String> map = new HashMap<String, String>();
													map.put(TITLE, "Load error");
													map.put(DATA,"");
													
													arraylist.add(map);
													} 
						    	}
							if (doc != null) {
							try {
								NodeList nl = doc.getElementsByTagName("stat");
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
								}} catch (Exception e) {
					                // An Exception keeps the partial rows with connectionState 0;
					                // the Error catch below replaces them with "Load error" rows
					                // instead.
					                Log.e("Error", e.getMessage());
									e.printStackTrace();
									}
                        catch (Error e) {e.printStackTrace(); Log.e("Error", e.getMessage());
                            e.printStackTrace();
                            arraylist = new ArrayList<HashMap<String, String>>();
                            connectionState = 1;
                            for ( int l = 0; l < 5; l++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(TITLE, "Load error");
                                map.put(DATA,"");

                                arraylist.add(map);
                            }
                        }
						}
							if (doc == null) {
								arraylist = new ArrayList<HashMap<String, String>>();
								connectionState = 1;
								for (int l = 0; l < 5; l++) {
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
					
				else {
                            arraylist = new ArrayList<HashMap<String, String>>();
							connectionState = 1;
							for (int l = 0; l < 5; l++)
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
			return null;
		}
		@Override
		protected void onPostExecute(Void args) {
			mProgressDialog.dismiss();
				// Rebuilds the list from the rows this load left in arraylist.
				getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							displayListView();
							}
				});
		}
	}
	/**
	 * Builds a new adapter on each completed load so the list shows the current arraylist and
	 * connectionState.
	 */
	private void displayListView() {
		
		// The list is looked up in view on every call, so view must already be inflated;
		// onCreateView sets it before returning.
		list = (ListView) view.findViewById(android.R.id.list);
		// The context comes from getActivity(), so this needs the fragment to be attached when a
		// load completes.
		adapter = new ListViewAdapter(getActivity().getBaseContext(), arraylist);
        // setAdapter on the next line is what makes the list read the new rows.
        adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}
	/**
	 * Reattaches the current adapter, and is used by onResume; before the first load completes,
	 * adapter is null and the list gets no adapter.
	 */
	private void displayListView2() {
		list = (ListView) view.findViewById(android.R.id.list);
		list.setAdapter(adapter);
		
	}
	public class ListViewAdapter extends BaseAdapter{
		/**
		 * This initializer runs before the constructor body, which overwrites context, but
		 * getActivity() is still called, so an adapter can be built only while the fragment is
		 * attached.
		 */
		Context context = getActivity().getApplicationContext();
		ArrayList<HashMap<String, String>> data;
		LayoutInflater inflater;	
		ImageLoaderConfiguration config;
		RelativeLayout rl;
		private DisplayImageOptions options;
		
		
		public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			data = arraylist;

				// Image loader setup: 5 s connect and 30 s read timeouts for downloads, newest
				// requests first (LIFO) so rows now on screen load before rows scrolled past, a
				// weak-reference memory cache, and one cached size per image.
				config = new ImageLoaderConfiguration.Builder(context)
					       .defaultDisplayImageOptions(options)
					       .threadPriority(Thread.NORM_PRIORITY)
					       .denyCacheImageMultipleSizesInMemory()
					       .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
					       .tasksProcessingOrder(QueueProcessingType.LIFO)
					       .memoryCache(new WeakMemoryCache())
					       .build();
				
			// Per-image options: R.drawable.pbar while loading, memory and disk caching, EXIF
			// orientation applied, RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888), and
			// downsampling by a whole-number factor to fit the view.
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
		@Override
		public int getCount() {
			// One row per map in the list handed to the constructor.
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holds the views a row fills: rank shows TITLE, country shows DATA and flag shows the
		 * image.
		 */
		private class ViewHolder {
			public ViewHolder(View view) {
				rank = (TextView) view.findViewById(R.id.rank); country = (TextView) view.findViewById(R.id.country); flag = (ImageView) view.findViewById(R.id.flag);
				
			}

			TextView rank,country,population;
			ImageView flag;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Preferences are read on every call, so "list", "listo" and "imp" take effect without
			// a new adapter, but the layout and background apply only to rows inflated after a
			// change, because recycled rows keep theirs.
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
				if (convertView == null) {
					String listPref = preferences.getString("list", "0");
					// The preference is stored as a string: Integer.valueOf turns "0" into 0 and
					// "1" into 1, and a non-numeric value throws NumberFormatException.
					int listMode = Integer.valueOf(listPref);
                    switch (listMode) {
                        // Mode 0 inflates listitem1 and sets the background of its ll1 from
                        // "listo"; mode 1 does the same with listview_item and rl1.
                        case 0:
                            convertView = LayoutInflater.from(context).inflate(R.layout.listitem1, parent, false);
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
					// The holder is kept in the row's tag, so a recycled row skips the
					// findViewById lookups.
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
			}
				resultp = data.get(position);
				try {
				// If setting the title throws an Exception, a fixed fallback text is shown; an
				// Error blanks the title.
				viewHolder.rank.setText(resultp.get(TITLE)); }
				catch (Exception e) {
					e.printStackTrace();
					viewHolder.rank.setText("load Error");}
    		    catch (Error e) {
					e.printStackTrace();
					viewHolder.rank.setText("");
				}
					// The subtitle is written only when "imp" is true, which is its default.
					if(preferences.getBoolean("imp", true)) {
			        	try {
					viewHolder.country.setText(resultp.get(DATA)); }
    		    		catch (Exception e) {
							e.printStackTrace();
							viewHolder.country.setText("");}
			        	catch (Error e) {
				        	e.printStackTrace();
				        	viewHolder.country.setText("");}
					}
				resultp = data.get(position);
				// Universal Image Loader keeps the first configuration it is given; later init
				// calls on a loader that is already initialised leave it unchanged.
				ImageLoader.getInstance().init(config);	
				// Placeholder rows (state 1) skip the download and show R.drawable.nocon through
				// Picasso.
				if (connectionState == 0) {
                    try {
					                final ViewHolder holder =  viewHolder;
					                // A missing "imag" value makes trim() throw; the catch
					                // then shows the fallback drawable instead.
					                ImageLoader.getInstance().displayImage(resultp.get(IMG).trim(), viewHolder.flag, options, new ImageLoadingListener() {
						                        @Override
						                        public void onLoadingStarted(String imageUri, View view) {
						                            // FIT_CENTER while the pbar placeholder shows,
						                            // CENTER_CROP once the bitmap arrives.
						                            holder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
						                        }
						                        @Override
						                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						                         // On failure Picasso loads R.drawable.nocon into the
						                         // row, with R.drawable.saved if that load fails too.
						                         PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(holder.flag); 			                        	
						                        }
						                        @Override
						                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						                            holder.flag.setScaleType(ImageView.ScaleType.CENTER_CROP);
						                        }
						                        @Override
						                        public void onLoadingCancelled(String imageUri, View view) {
						                        }
						                    });
					    		   }
                    catch (Exception e) {
                        e.printStackTrace();
						PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag); 
                    }
                    catch (Error e) {
                        e.printStackTrace();
						PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag); 
                    }
						} else {
							PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag); 
							}
			// The click handler reads connectionState when clicked, so rows built before a reload
			// follow the state of the latest load.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Clicks on placeholder rows do nothing.
					if (connectionState == 0) {
                    // position is the final parameter captured when this row was last bound, and
                    // each bind sets a new listener, so the map read here is the one the row
                    // shows.
                    resultp = data.get(position);
                    Fragment fr = new webon();
					FragmentManager fm = getFragmentManager();
					Bundle args = new Bundle();
			        args.putString("link",resultp.get(LINK)); 
                    args.putString("tabs", resultp.get(TABS));
                    args.putString("title",resultp.get(TITLE));
			        fr.setArguments(args);
					// add keeps this fragment beneath webon in root_frame3, and the back stack
					// entry lets the back key remove webon and return to the list.
					fm.beginTransaction().add(R.id.root_frame3, fr).addToBackStack(null).commit();
					}
					}
				});
			return convertView;
					}
		}
	@Override
	public void onResume() {
		super.onResume();
				// onResume runs on the UI thread, so the action runs at once; view is already set,
				// because onCreateView runs before onResume.
				getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							displayListView2();							
							}
				});
	}
	@Override
	public void onDestroy() {
        // Cancels the load under way, so its onPostExecute never runs without an activity, and
        // closes its dialog.
        if (task != null) {
            task.cancel(true);
            mProgressDialog.dismiss();
        }
		super.onDestroy();
	}
	
}
