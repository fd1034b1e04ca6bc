/*
 * Shows a list of articles read from an XML feed, each row holding a title, optional summary text
 * and an image, and opens a detail fragment when a row is tapped. One of three AsyncTask
 * subclasses downloads and parses the feed off the UI thread into the shared arraylist and sets
 * connectionStatus and hasData; its onPostExecute then wraps that list in a new ListViewAdapter.
 * DownloadXML runs from onCreateView when the "load" preference is on, DownloadXML2 runs on pull
 * to refresh, and DownloadXML3 runs when the page becomes visible with that preference off. When a
 * load ends with no document, or finds no connection, the list holds five placeholder rows, and
 * the adapter then shows a fixed image and ignores taps.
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
 * Fragment page whose fields are shared by its loader tasks and its adapter, so a load's results
 * reach the UI only through arraylist and connectionStatus.
 */
public class rootf8 extends Fragment{

	public static final String TAG = "connection"; 

	/**
	 * Rebuilt by displayListView after each finished load and reattached by displayListView2 on
	 * resume.
	 */
	ListViewAdapter adapter;

	/**
	 * Each task's onPreExecute overwrites this field, so the dismiss calls elsewhere close the
	 * dialog of the latest task to start.
	 */
	ProgressDialog mProgressDialog;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;
	/**
	 * Rows of the current load, keyed by TITLE, DATA, LINK, TABS and IMG. Each load swaps in a new
	 * list rather than clearing the old one, so an adapter built earlier keeps its own rows.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * loadOnStart mirrors the "load" preference, defaulting to true. hasData turns true once any
	 * feed row has been parsed, and only the constructor sets it false, so once data arrives the
	 * visibility hook stops loading.
	 */
	private boolean loadOnStart, hasData;
	/**
	 * Reread before each use, so a changed setting applies to the next view or load.
	 */
	SharedPreferences preferences;
	// 0 when the list holds server data, 1 when it holds placeholder error rows
	int connectionStatus;
	/**
	 * Copied from the host MainActivity's value field when DownloadXML starts: 1 reads url1, 2
	 * reads url2, 3 builds placeholder rows, and any other value leaves the list as it was.
	 */
	private int mode;
	static String url1 = "http://feed.example/publish/xml/lifehak.xml";
	static String url2 = "http://feed.example/publish/xml/lifehak.xml";
	/**
	 * These strings serve both as the XML child tag names passed to parser.getValue and as the
	 * keys of each row map.
	 */
	static String TITLE = "title";
	static String DATA = "data";
	static String LINK = "link";
	static String IMG = "imag";
	static String TABS = "tab";
	final int MENU_ID = Menu.FIRST;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	View view;
	/**
	 * Set to the row being drawn on each getView call, so it holds only the most recently drawn
	 * row.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	ListView list;
	/**
	 * A fresh instance has no parsed data, so setUserVisibleHint may start a load.
	 */
	public rootf8(){
		hasData = false;

	}
	/**
	 * Starts DownloadXML only when the "load" preference is on and no earlier task is still
	 * pending or running, then inflates the layout and wires pull to refresh.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// Makes the host call onPrepareOptionsMenu for this page.
		setHasOptionsMenu(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		loadOnStart = preferences.getBoolean("load", true);
		if(loadOnStart){
			// A task that is still PENDING or RUNNING is left alone, so recreating the view does
			// not start a second download.
			if(task == null || task.getStatus() == AsyncTask.Status.FINISHED){
				task = new DownloadXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);}
		}
		view = inflater.inflate(R.layout.rootf8, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		// Pull to refresh cancels any current load and always starts DownloadXML2.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				// Cancelling interrupts the old task's background work, and dismissing its dialog
				// clears the screen before the new task shows its own.
				if (task != null) {
					task.cancel(true);
					mProgressDialog.dismiss();
				}
				// A newly created AsyncTask always reports PENDING, so this test passes on every
				// refresh.
				if(new DownloadXML2().getStatus() == AsyncTask.Status.PENDING){
					task = new DownloadXML2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				// The swipe spinner is stopped at once; the progress dialog shows the actual
				// loading.
				mSwipeRefreshLayout.setRefreshing(false);}
			}
		});
		return view;
	}

	/**
	 * Loads data lazily when the page becomes visible, the path used when the "load" preference is
	 * off and onCreateView did not load.
	 */
	@Override
	public void setUserVisibleHint( boolean isVisibleToUser )
	{

		super.setUserVisibleHint( isVisibleToUser );
		{
			if ( isVisibleToUser )
			{
				preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
				loadOnStart = preferences.getBoolean("load", true);
				// With loading on start enabled, onCreateView already took care of loading. Once
				// hasData is true the page is never reloaded from here.
				if(!loadOnStart && !hasData){
				if (task != null) {
					task.cancel(true);
					mProgressDialog.dismiss();
				}
				// The PENDING test always holds for a new task, so a DownloadXML3 starts whenever
				// the condition above is met.
				if(new DownloadXML3().getStatus() == AsyncTask.Status.PENDING){
					task = new DownloadXML3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);}
				}
			}
		}
	}
	/**
	 * Hides item3 and shows item1 while this page is active.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.item3).setVisible(false);
		menu.findItem(R.id.item1).setVisible(true);
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Builds a new adapter over the current arraylist and attaches it, so the ListView shows the
	 * latest load, placeholder rows included.
	 */
	private void displayListView(){

		list = (ListView)view.findViewById(android.R.id.list);
		// The adapter receives the list reference, not a copy. A later load assigns a new list to
		// arraylist, so this adapter's rows stay as they were until displayListView runs again.
		adapter = new ListViewAdapter(getActivity().getBaseContext(), arraylist);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);
	}	


	/**
	 * Reattaches the existing adapter without rebuilding it. Before any load has finished, adapter
	 * is still null and the list is left empty.
	 */
	private void displayListView2(){

		list = (ListView)view.findViewById(android.R.id.list);
		list.setAdapter(adapter);
	}

	/**
	 * Reattaches the adapter on each resume so the rebuilt view shows the rows it already had.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onResume already runs on the UI thread, so this runnable executes at once.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				displayListView2();
			}
		});
	}
	/**
	 * Stops a running load so its onPostExecute does not touch a fragment that is being destroyed.
	 */
	@Override
	public void onDestroy() {
		if (task != null) {
			task.cancel(true);
			mProgressDialog.dismiss();
		}super.onDestroy();
	}

	/**
	 * Loader used when the page is created. The source is chosen by the host activity's mode value
	 * rather than by connection checks.
	 */
	private class DownloadXML extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A new non-cancelable dialog is created for every task and stored in the shared
			// field.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("Получение данных от сервера...");
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(false);
			// If the dialog cannot be shown, the failure is logged and the load still proceeds.
			try {
				mProgressDialog.show();
			} catch(Exception e) 

			{ Log.e("Error", e.getMessage());

			e.printStackTrace(); 
			} 
			catch (Error e) {

				e.printStackTrace();Log.e("Error", e.getMessage()); }


		}

		/**
		 * Runs on a worker thread and fills arraylist and connectionStatus, which onPostExecute
		 * then hands to a new adapter.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// The cast requires the host to be MainActivity.
			mode = ((MainActivity) getActivity()).value;
			if (mode == 1){
				// Assumes success: a fresh list and status 0. Each failure branch below replaces
				// both.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionStatus = 0;
				XMLParser parser = new XMLParser();	
				String xml = parser.getXmlFromUrl(url1); 
				Document doc = null;
				// If parsing throws, the list becomes five "Load error" rows with status 1. doc
				// then stays null, so the null branch below replaces those rows again with the
				// unavailable message.
				try{doc = parser.getDomElement(xml); 
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Load error");
						map.put(DATA, "");

						arraylist.add(map);}

				}catch (Error e) {
					e.printStackTrace();Log.e("Error", e.getMessage());e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Load error");
						map.put(DATA, "");

						arraylist.add(map);}	

				}


				if(doc != null){
					try {


						NodeList nl = doc.getElementsByTagName("stat");

						// Each "stat" element becomes one row. For example, a feed with three stat
						// elements gives three rows with status 0, and the first row sets hasData.
						for (int i = 0; i < nl.getLength(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							Element e = (Element) nl.item(i);
							map.put(TITLE, parser.getValue(e, TITLE));
							map.put(DATA, parser.getValue(e, DATA));
							map.put(LINK, parser.getValue(e, LINK));
							map.put(TABS, parser.getValue(e, TABS));
							map.put(IMG, parser.getValue(e, IMG));
							arraylist.add(map);
							hasData = true;				
						}
					}catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}if(doc == null){
					// With no document, five rows carrying the unavailable message replace
					// whatever the list held, and the method returns at once.
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						try{	HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
						map.put(DATA, "");

						arraylist.add(map);

					}catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						return null;
					}}return null;
				}

			}if (mode == 2){
				// Same parse as mode 1 but from url2. Here getDomElement is called outside any
				// try, so its exceptions are not turned into placeholder rows.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionStatus = 0;
				XMLParser parser = new XMLParser();	
				String xml = parser.getXmlFromUrl(url2); 
				// A null document here leads to the same five unavailable rows as in mode 1.
				Document doc = parser.getDomElement(xml);

				if(doc != null){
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
							hasData = true;				
						}
					}catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}if(doc == null){
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						try{	HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
						map.put(DATA, "");

						arraylist.add(map);

					}catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						return null;
					}}return null;
				}	

			}else if (mode == 3){
				// Mode 3 skips the network and fills five "no stable connection" rows with status
				// 1, which makes the adapter show fixed images and ignore taps.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionStatus = 1;
				for (int i = 0; i < 5; i++) {
					try {

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");

						arraylist.add(map);}catch (Exception e) {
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
		 * Dismisses this load's dialog and rebuilds the list. This runs even when the background
		 * work returned early with placeholder rows.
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
	}private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
		/**
		 * Kept on the task instance, so each new DownloadXML2 starts with a null document.
		 */
		Document  doc;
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
			} catch(Exception e) 

			{ Log.e("Error", e.getMessage());

			e.printStackTrace(); 
			} 
			catch (Error e) {

				e.printStackTrace();Log.e("Error", e.getMessage()); }


		}

		/**
		 * Chooses the source through connection checks instead of mode: if both
		 * ConnectionDetectorx and ConnectionDetector report a connection it reads url1; otherwise,
		 * if ConnectionDetectorx does not but ConnectionDetector and ConnectionDetectorx2 do, it
		 * reads url2; else it fills five no-connection rows.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			// The non-short-circuit & calls both detectors even when the first returns false.
			if (new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet() & new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet()) {
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionStatus = 0;
				XMLParser parser = new XMLParser();	
				String xml = parser.getXmlFromUrl(url1); 

				// A parse failure gives five "Load error" rows with status 1. doc stays null, so
				// the null branch below then swaps them for the unavailable rows.
				try{doc = parser.getDomElement(xml); 
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Load error");
						map.put(DATA, "");

						arraylist.add(map);}

				}catch (Error e) {
					e.printStackTrace();Log.e("Error", e.getMessage());e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Load error");
						map.put(DATA, "");

						arraylist.add(map);}	

				}
				if(doc != null){
					try {


						// In this branch a failure while reading stat elements throws away the
						// partly filled list and puts five "Load error" rows with status 1 in its
						// place.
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
							hasData = true;				
						}
					}catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();
						connectionStatus = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();

							map.put(TITLE, "Load error");
							map.put(DATA, "");

							arraylist.add(map);}
					}catch (Error e) {
						e.printStackTrace();Log.e("Error", e.getMessage());e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();
						connectionStatus = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();

							map.put(TITLE, "Load error");
							map.put(DATA, "");

							arraylist.add(map);}	

					}

				}if(doc == null){
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						try{	HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
						map.put(DATA, "");

						arraylist.add(map);

					}catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						return null;
					}}return null;
				}

			}else if (!new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet() & new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet() & new ConnectionDetectorx2(getActivity().getApplicationContext()).isConnectingToInternet()) {
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionStatus = 0;
				XMLParser parser = new XMLParser();	
				String xml = parser.getXmlFromUrl(url2); 
				try{doc = parser.getDomElement(xml); 
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Load error");
						map.put(DATA, "");

						arraylist.add(map);}

				}catch (Error e) {
					e.printStackTrace();Log.e("Error", e.getMessage());e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Load error");
						map.put(DATA, "");

						arraylist.add(map);}	

				}

				// Unlike the url1 branch, an Exception here is only logged and keeps the rows
				// parsed so far with status 0; only an Error replaces them with placeholders.
				if(doc != null){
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
							hasData = true;				
						}
					}catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}catch (Error e) {
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();
						connectionStatus = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();

							map.put(TITLE, "Load error");
							map.put(DATA, "");

							arraylist.add(map);}	

					}
				}if(doc == null){
					// Returns right after filling the rows, so the no-document result is final.
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						try {
							HashMap<String, String> map = new HashMap<String, String>();

							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");

							arraylist.add(map);
						}catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
					}
					return null;
				}	

			}else{
				// Reached when neither connection test passes. No request is made, and status 1
				// stops image loading and row taps.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionStatus = 1;
				for (int i = 0; i < 5; i++) {
					try {

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");

						arraylist.add(map);}catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
				}}return null;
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
	 * Loader started from setUserVisibleHint. It checks only ConnectionDetectorx before reading
	 * url1.
	 */
	private class DownloadXML3 extends AsyncTask<Void, Void, Void> {
		private Document  doc;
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
			} catch(Exception e) 

			{ Log.e("Error", e.getMessage());

			e.printStackTrace(); 
			} 
			catch (Error e) {

				e.printStackTrace();Log.e("Error", e.getMessage()); }


		}

		/**
		 * Follows the url1 path of DownloadXML2. Without a connection it fills five no-connection
		 * rows, and with no document it fills five unavailable rows.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			if (new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet()) {
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionStatus = 0;
				XMLParser parser = new XMLParser();	
				String xml = parser.getXmlFromUrl(url1); 

				try{doc = parser.getDomElement(xml); 
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Load error");
						map.put(DATA, "");

						arraylist.add(map);}

				}catch (Error e) {
					e.printStackTrace();Log.e("Error", e.getMessage());e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Load error");
						map.put(DATA, "");

						arraylist.add(map);}	

				}
				// An Exception while reading stat elements keeps rows parsed so far, while an
				// Error replaces them with five "Load error" rows and status 1.
				if(doc != null){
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
							hasData = true;				
						}
					}catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}catch (Error e) {
						e.printStackTrace();Log.e("Error", e.getMessage());e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>();
						connectionStatus = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();

							map.put(TITLE, "Load error");
							map.put(DATA, "");

							arraylist.add(map);}	

					}
				}if(doc == null){
					arraylist = new ArrayList<HashMap<String, String>>();
					connectionStatus = 1;
					for (int i = 0; i < 5; i++) {
						try{	HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
						map.put(DATA, "");

						arraylist.add(map);

					}catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						return null;
					}}return null;
				}

			}else {
				// With no connection reported, five rows with status 1 are built without any
				// network call.
				arraylist = new ArrayList<HashMap<String, String>>();
				connectionStatus = 1;
				for (int i = 0; i < 5; i++) {
					try {

						HashMap<String, String> map = new HashMap<String, String>();

						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");

						arraylist.add(map);}catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							return null;
						}
				}return null;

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
	 * Draws each row from a map in data. Preferences choose the layout, background and whether the
	 * summary shows, and connectionStatus decides between a remote image and a fixed image.
	 */
	public class ListViewAdapter extends BaseAdapter {

		/**
		 * This initializer runs first, and the constructor then overwrites context with the one it
		 * is given.
		 */
		Context context= getActivity().getApplicationContext();
		LayoutInflater inflater;
		ArrayList<HashMap<String, String>> data;
		ImageLoaderConfiguration config;
		private DisplayImageOptions options;
		RelativeLayout rl;

		/**
		 * Holds the caller's list by reference and builds the image loader configuration and
		 * display options once per adapter.
		 */
		public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			data = arraylist;
			// This builder runs before options is assigned below, so the options field is still
			// null when it is read here.
			config = new ImageLoaderConfiguration.Builder(context)
			.defaultDisplayImageOptions(options)
			.threadPriority(Thread.NORM_PRIORITY)

			.denyCacheImageMultipleSizesInMemory()
			.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.memoryCache(new WeakMemoryCache())
			.build();
			// Rows show a pbar drawable while loading, cache images in memory and on disk, and
			// decode in RGB_565, which uses 2 bytes per pixel instead of 4.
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
		 * The number of rows equals the list size, so placeholder lists always give five rows.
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
		 * Inflates a row only when none is recycled. A recycled row keeps the layout and
		 * background it was given at creation, so preference changes apply only to newly inflated
		 * rows.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reread on every call so changes in settings are picked up while scrolling.
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			final ViewHolder holder;
			if (convertView == null) {
				// "list" picks the layout: 0 gives listitem1 and 1 gives listview_item. The stored
				// string must parse as an integer, or Integer.valueOf throws.
				String listPref = preferences.getString("list", "0");
				int listType=Integer.valueOf(listPref);
				switch (listType){
				case 0:
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem1, parent, false);
					RelativeLayout ll = (RelativeLayout)convertView.findViewById(R.id.ll1);

					// "listo" picks the row background in the same way: 0 gives fone and 1 gives
					// the dropdown panel style.
					String backgroundPref = preferences.getString("listo", "0");
					int llBackground=Integer.valueOf(backgroundPref);
					switch(llBackground){
					case 0:ll.setBackgroundResource(R.drawable.fone);break;
					case 1:ll.setBackgroundResource(R.drawable.menu_dropdown_panel_style);break;
					}
					break;
				case 1:          
					convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
					rl = (RelativeLayout) convertView.findViewById(R.id.rl1); 

					backgroundPref= preferences.getString("listo", "0");
					int rlBackground=Integer.valueOf(backgroundPref);
					switch(rlBackground){
					case 0:rl.setBackgroundResource(R.drawable.fone);break;
					case 1:rl.setBackgroundResource(R.drawable.menu_dropdown_panel_style);break;
					}break;
				}holder = new ViewHolder(convertView);
				// Storing the holder in the tag lets a recycled row skip the findViewById calls.
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			resultp = data.get(position);


			// A missing title gives null, which setText accepts. Failures are caught so one bad
			// row does not stop the list from drawing.
			try{holder.rank.setText(resultp.get(TITLE));
			} 
			catch (Exception e) {
				e.printStackTrace();
				holder.rank.setText("load Error");
			}
			catch (Error e) {
				e.printStackTrace();
				holder.rank.setText("");
			}			




			// The summary is set only when the "imp" preference is on, which is the default.
			if (preferences.getBoolean("imp", true)){
				try{holder.country.setText(resultp.get(DATA));
				} 
				catch (Exception e) {
					e.printStackTrace();
					holder.country.setText("");

				}
				catch (Error e) {
					e.printStackTrace();
					holder.country.setText("");

				}
			}

			// Fetched again so the image and click code below use this row's map.
			resultp = data.get(position);

			// Called on every row draw with this adapter's configuration.
			ImageLoader.getInstance().init(config);	

			// Status 0 means real feed rows, so their image URLs are loaded. Placeholder rows
			// carry no IMG key and take the fixed image branch instead.
			if (connectionStatus == 0){
				try {
					// trim() removes whitespace from the parsed URL. If the row has no IMG value,
					// the call throws a NullPointerException, which the catch below turns into the
					// fallback image.
					ImageLoader.getInstance().displayImage(resultp.get(IMG).trim(), holder.flag, options, new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
							// Switches to CENTER_CROP once loaded, since onLoadingStarted set
							// FIT_CENTER for the loading drawable.
							holder.flag.setScaleType(ImageView.ScaleType.CENTER_CROP);


						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

							// A failed download shows the nocon drawable through the shared
							// Picasso instance, with saved as its own error image.
							PicassoBigCache.INSTANCE.getPicassoBigCache(context)
							.load(R.drawable.nocon)
							.error(R.drawable.saved)
							.fit() 
							.centerCrop()
							.placeholder(R.drawable.pbar)
							.into(holder.flag);

						}

						@Override
						public void onLoadingStarted(String arg0, View arg1) {						
							// FIT_CENTER keeps the pbar loading drawable whole instead of cropping
							// it.
							holder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}

					});

				}

				catch (Exception e) {
					// Any exception from the loader call, such as a null URL, shows the same
					// fallback image as a failed download.
					e.printStackTrace();
					PicassoBigCache.INSTANCE.getPicassoBigCache(context)
					.load(R.drawable.nocon)
					.error(R.drawable.saved)
					.fit()
					.centerCrop()
					.placeholder(R.drawable.pbar)
					.into(holder.flag);

				}catch (Error e) {
					e.printStackTrace();
					PicassoBigCache.INSTANCE.getPicassoBigCache(context)
					.load(R.drawable.nocon)
					.error(R.drawable.saved)
					.fit()
					.centerCrop()
					.placeholder(R.drawable.pbar)
					.into(holder.flag);

				}}else {



					// Placeholder rows always get the nocon image and never request a URL.
					PicassoBigCache.INSTANCE.getPicassoBigCache(context)
					.load(R.drawable.nocon)
					.error(R.drawable.saved)
					.fit()
					.centerCrop()
					.placeholder(R.drawable.pbar)
					.into(holder.flag);
				}


			// A new listener is set on each draw, so a recycled row always opens the row now at
			// its position.
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					if (connectionStatus == 0){
						// Rereads the row by position because resultp has most likely been
						// overwritten by rows drawn later.
						resultp = data.get(position);
						webon detail = new webon();
						Bundle bundle = new Bundle();
						bundle.putString("link", (resultp.get(LINK)));
						bundle.putString("tabs", (resultp.get(TABS)));
						bundle.putString("title", (resultp.get(TITLE)));
						detail.setArguments(bundle);
						FragmentManager fragmentManager = getFragmentManager();
						// Adds the detail fragment on top of root_frame8 rather than replacing it,
						// and puts it on the back stack so Back returns to this list.
						fragmentManager.beginTransaction().add(R.id.root_frame8, detail).addToBackStack(null).commit();
					}

				}
			});
			return convertView;

		}
		/**
		 * Caches the row's views. Only rank, country and flag are looked up.
		 */
		private class ViewHolder {
			TextView population;
			TextView country;
			TextView rank;
			ImageView flag;

			public ViewHolder(View view) {
				rank = (TextView) view.findViewById(R.id.rank);
				country = (TextView) view.findViewById(R.id.country);
				flag = (ImageView) view.findViewById(R.id.flag);

			}
		}

	}
}
