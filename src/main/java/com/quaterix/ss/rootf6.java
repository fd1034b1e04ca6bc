/*
 * Shows a list of feed items in a fragment page, loaded from an XML feed whose stat elements
 * become rows of title, DATA text, link, tab and image URL. Three AsyncTask variants fill the
 * shared arraylist and status fields on a background thread: DownloadXML on create when
 * load-on-start is on, DownloadXML3 on first visibility when it is off, and DownloadXML2 on
 * pull-to-refresh. Each shows a ProgressDialog, and its onPostExecute passes the result to
 * displayListView, which builds a ListViewAdapter. status tells the adapter whether rows are feed
 * items, which get images and open a webon page on click, or message rows. The task field tracks
 * one task; starting another from refresh or visibility, or destroying the fragment, cancels it.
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

public class rootf6 extends Fragment {
	ListView list;
	SharedPreferences preferences;
	/**
	 * Rebuilt by displayListView after each finished load and reattached unchanged by
	 * displayListView2 on resume.
	 */
	ListViewAdapter adapter;
	public static final String TAG = "connection";
	/**
	 * Rows shown by the list, written on a task's background thread; each task branch assigns a
	 * new list before filling it, so results are never merged across loads. Feed rows use the
	 * TITLE, DATA, LINK, TABS and IMG keys, message rows only TITLE and DATA.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	/**
	 * url1 and url2 hold the same feed address; the tasks choose between them by connection checks
	 * or by the activity's source value.
	 */
	static String url1 = "http://feed.example/publish/xml/priroda.xml";
	static String url2 = "http://feed.example/publish/xml/priroda.xml";
	/**
	 * These strings serve twice: as child tag names read from each stat element by parser.getValue
	 * and as keys of the row maps, so renaming one changes both the parsing and the adapter
	 * lookups.
	 */
	static String TITLE = "title";
	static String DATA = "data";
	static String LINK = "link";
	static String IMG = "imag";
	static String TABS = "tab";
	/**
	 * Shared by all three tasks: each onPreExecute replaces it, so it refers to the dialog of the
	 * task started last, which is the one the cancel paths dismiss.
	 */
	ProgressDialog mProgressDialog;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;
	/**
	 * Copied from MainActivity.value in DownloadXML: 1 and 2 load a feed, 3 shows no-connection
	 * message rows.
	 */
	private int source;
	// 0: list holds loaded items, 1: list holds placeholder messages
	int status;
	final int MENU_ID = Menu.FIRST;
	/**
	 * Scratch field written by getView and by the row click handler; it holds whichever item was
	 * bound or clicked last, not a fixed row.
	 */
	HashMap<String, String> currentItem = new HashMap<String, String>();
	/**
	 * Inflated layout root; displayListView and displayListView2 look up the list in it, so both
	 * need onCreateView to have run first.
	 */
	View view;
	private boolean loadOnStart;
	/**
	 * Set by a task once it parses at least one stat element, and not set back to false in this
	 * class; setUserVisibleHint checks it so a manual-load page stops fetching on visibility after
	 * one load succeeds.
	 */
	private boolean loaded=false;
	private SwipeRefreshLayout mSwipeRefreshLayout;


	/**
	 * Reads the load-on-start preference (default true), may start DownloadXML, inflates the
	 * layout and wires pull-to-refresh. The task starts before view is assigned, but its
	 * onPostExecute is delivered to the UI thread, which can only handle it after this method
	 * returns and view is set.
	 */
	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		loadOnStart=preferences.getBoolean("load", true);
		
		if (loadOnStart){
			// A load still under way is not started again.
			if(task == null || task.getStatus() == AsyncTask.Status.FINISHED){
			task = new DownloadXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		view = inflater.inflate(R.layout.rootf6, container, false); 												 
																							  

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		// The refresh spinner cycles through these four colors.
		mSwipeRefreshLayout.setColorSchemeResources(	android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);


		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Cancels the load under way and closes its dialog, which its onPostExecute then
				// no longer does.
				if (task != null) {
					task.cancel(true);
					mProgressDialog.dismiss();
				}

				// A newly constructed AsyncTask is always PENDING, so this test holds on every
				// pull, and the instance executed is a second new DownloadXML2.
				if(new DownloadXML2().getStatus() == AsyncTask.Status.PENDING){
					task = new DownloadXML2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					// The swipe spinner stops at once; the task's own ProgressDialog shows
					// progress instead.
					mSwipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		return view;
	}




	/**
	 * Path for the manual-load setting: when the page becomes visible and load-on-start is off,
	 * DownloadXML3 starts unless loaded is already true. With load-on-start on nothing happens
	 * here, since onCreateView already started DownloadXML.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser) {
			// MainActivity's pager makes a page visible only once it is attached, so getActivity()
			// is set for this lookup.
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			loadOnStart=preferences.getBoolean("load", true);
				if(!loadOnStart){
					if(!loaded){	
						if (task != null) {
							task.cancel(true);
							mProgressDialog.dismiss();
						}
						// Same always-true PENDING test as in onRefresh.
						if(new DownloadXML3().getStatus() == AsyncTask.Status.PENDING){
							task = new DownloadXML3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
       } 
}


	/**
	 * Hides item3 and shows item1 while this page's options menu is prepared; setHasOptionsMenu in
	 * onCreateView makes the framework call this.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.item3).setVisible(false);
		menu.findItem(R.id.item1).setVisible(true);

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Binds a new adapter over the current arraylist, so the list shows exactly the last task's
	 * result, message rows included. The activity's base context becomes the adapter's context for
	 * inflation and image loading.
	 */
	private void displayListView() {


		list = (ListView) view.findViewById(android.R.id.list);

		adapter = new ListViewAdapter(getActivity().getBaseContext(), arraylist);

		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);


	}
	/**
	 * Reattaches the existing adapter without rebuilding it, restoring the last result; before any
	 * load has finished adapter is null and the list is left without one.
	 */
	private void displayListView2() {


		list = (ListView) view.findViewById(android.R.id.list);

		list.setAdapter(adapter);


	}
	/**
	 * Load used when the page is shown with load-on-start off: it consults only
	 * ConnectionDetectorx and always reads url1. Results land in arraylist and status, which
	 * onPostExecute hands to displayListView.
	 */
	private class DownloadXML3 extends AsyncTask<Void, Void, Void> {
		private Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Built against the activity, so onPreExecute needs the fragment attached; not
			// cancelable, so only onPostExecute or a cancel path closes it.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("Получение данных от сервера...");
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			// A failure to show the dialog is only logged and the load still runs.
			try{
				mProgressDialog.show();
			}catch(Exception e){
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}catch(Error e){
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			


			// With a reported connection the feed is fetched and parsed; otherwise the else branch
			// fills five no-connection rows with status 1.
			if(new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet()){
				arraylist = new ArrayList<HashMap<String, String>>();
				// Assumes success; every error path below sets status back to 1 so getView and the
				// click handler treat the rows as messages.
				status = 0;
				XMLParser parser = new XMLParser();

				String xml = parser.getXmlFromUrl(url1);

				try{
					doc = parser.getDomElement(xml);
				}
				catch(Exception e){
					// A parse failure leaves doc null, so the doc==null block below replaces these
					// Load error rows with five section-unavailable rows.
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);
					}
				}
				catch(Error e){
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);
					}
				}
				if(doc!=null){
					try{
						// Each stat element becomes one row; an empty NodeList leaves arraylist
						// empty with status 0 and loaded unchanged.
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
							// Set inside the loop, so loaded turns true only if at least one stat
							// element was read.
							loaded=true;

						}
					}catch(Exception e){
						// An Exception in the loop only logs, keeping the rows read so far with
						// status 0; an Error instead replaces them with five Load error rows.
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
					catch(Error e){
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>(); 
						status = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);
						}
					}
				}
				// Reached for a null parse result or after a parse exception: five
				// section-unavailable rows, status 1.
				if(doc==null){

					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;

					try{
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);
						}
					}catch(Exception e){
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}

			}

			else{
				
				arraylist = new ArrayList<HashMap<String, String>>(); 
				status = 1;

				try{

					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");
						arraylist.add(map);
					}

				}catch(Exception e){
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			}




			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			mProgressDialog.dismiss();

			// onPostExecute already runs on the UI thread, so runOnUiThread executes this Runnable
			// immediately.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					displayListView();
				}
			});
		}
	}


	/**
	 * Load started by onCreateView; the branch comes from MainActivity.value instead of a
	 * connection check. 1 reads url1 with the same fallbacks as DownloadXML3, 2 reads url2, 3
	 * fills five no-connection rows; for any other value arraylist and status keep their previous
	 * contents.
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
			mProgressDialog.setCancelable(false);
			try{
				mProgressDialog.show();
			}catch(Exception e){
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}catch(Error e){
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}

		}


		@Override
		protected Void doInBackground(Void... arg0) {



			// The cast requires the hosting activity to be a MainActivity, and getActivity() is
			// read here on the background thread.
			source=((MainActivity)getActivity()).value;
			if(source==1){
				arraylist = new ArrayList<HashMap<String, String>>();
				status = 0;
				XMLParser parser = new XMLParser();

				String xml = parser.getXmlFromUrl(url1); 

				try{
					doc = parser.getDomElement(xml);
				}
				catch(Exception e){
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);
					}
				}
				catch(Error e){
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);
					}
				}
				if(doc!=null){
					try{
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
							loaded=true;

						}
					}catch(Exception e){
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}
				if(doc==null){

					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;

					try{
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);
						}
					}catch(Exception e){
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}

			}
			else if(source==2){
				arraylist = new ArrayList<HashMap<String, String>>();
				status = 0;
				XMLParser parser = new XMLParser();

				String xml = parser.getXmlFromUrl(url2); 
				// This local doc shadows the field, and getDomElement is called outside a try
				// here, so an exception from it propagates out of doInBackground.
				Document doc = parser.getDomElement(xml); 

				if(doc!=null){
					try{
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
							loaded=true;

						}
					}catch(Exception e){
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}
				if(doc==null){

					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;

					try{
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);
						}
					}catch(Exception e){
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}

				}




			}

			else if(source==3){
				
				arraylist = new ArrayList<HashMap<String, String>>(); 
				status = 1;

				try{

					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");
						arraylist.add(map);
					}

				}catch(Exception e){
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
			}




			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			
			mProgressDialog.dismiss();

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					displayListView();
				}
			});
		}
	}

	/**
	 * Pull-to-refresh load that picks the feed from three connection detectors.
	 * ConnectionDetectorx and ConnectionDetector both true reads url1; ConnectionDetectorx false
	 * with ConnectionDetector and ConnectionDetectorx2 true reads url2; any other combination
	 * gives five no-connection rows.
	 */
	private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
		Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle("Получение данных от сервера...");
			mProgressDialog.setMessage("Загрузка...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(false);
			try{
				mProgressDialog.show();
			}catch(Exception e){
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}catch(Error e){
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The non-short-circuit & runs both detectors even when the first reports false.
			// Example: x true and plain true takes url1; x true and plain false fails here and
			// also fails the else test, so message rows are shown.
			if(new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet()&
					new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet()){
				arraylist = new ArrayList<HashMap<String, String>>();
				status = 0;
				XMLParser parser = new XMLParser();

				String xml = parser.getXmlFromUrl(url1); 

				try
				{ 
					doc = parser.getDomElement(xml);

				}
				catch(Exception e)
				{
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}

				}
				catch(Error e)
				{
					e.printStackTrace();
					Log.e("Error", e.getMessage());
					e.printStackTrace();
					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;
					for (int i = 0; i < 5; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map);

					}


				}

				if(doc!=null)
				{
					try{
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
							loaded=true;

						}
					}catch(Exception e){
						// Unlike the other two tasks, an Exception while reading rows here also
						// discards the partial rows for five Load error rows with status 1.
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>(); 
						status = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);

						}
					}
					catch(Error e){
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>(); 
						status = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);

						}


					}
				}
				if(doc==null){

					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;

					try{
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map);
						}
					}catch(Exception e){
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}
			}
			else{
				// Again & evaluates all three detectors; only x false, plain true and x2 true
				// selects url2.
				if(!new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet()&
						new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet()
						&new ConnectionDetectorx2(getActivity().getApplicationContext()).isConnectingToInternet()){
					arraylist = new ArrayList<HashMap<String, String>>();
					status = 0;
					XMLParser parser = new XMLParser();

					String xml = parser.getXmlFromUrl(url2); 

					try
					{ 
						doc = parser.getDomElement(xml);
					}
					catch(Exception e)
					{
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>(); 
						status = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);

						}
					}
					catch(Error e)
					{
						e.printStackTrace();
						Log.e("Error", e.getMessage());
						e.printStackTrace();
						arraylist = new ArrayList<HashMap<String, String>>(); 
						status = 1;
						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map);

						}
					}

					if(doc!=null){
						try{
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
								loaded=true;

							}
						}catch(Exception e){
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}

						catch(Error e)
						{
							e.printStackTrace();
							Log.e("Error", e.getMessage());
							e.printStackTrace();
							arraylist = new ArrayList<HashMap<String, String>>(); 
							status = 1;
							for (int i = 0; i < 5; i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(TITLE, "Load error");
								map.put(DATA, "");
								arraylist.add(map);

							}
						}
					}
					// As in the url1 branch, this also replaces the Load error rows left by a
					// parse exception.
					if(doc==null){

						arraylist = new ArrayList<HashMap<String, String>>(); 
						status = 1;

						try{
							for (int i = 0; i < 5; i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
								map.put(DATA, "");
								arraylist.add(map);
							}
						}catch(Exception e){
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}
					}

				}

				else{
					
					arraylist = new ArrayList<HashMap<String, String>>(); 
					status = 1;

					try{

						for (int i = 0; i < 5; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
							map.put(DATA, "");
							arraylist.add(map);
						}

					}catch(Exception e){
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}
				}

			}




			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			
			// A cancelled task never reaches this method, so the dialog is closed here only for
			// loads that complete.
			mProgressDialog.dismiss();
			
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					displayListView(); 
				}
			});
}
}

	/**
	 * Restores the last adapter each time the fragment resumes; runOnUiThread runs the Runnable
	 * immediately because onResume is already on the UI thread.
	 */
	@Override

	public void onResume() {

		super.onResume();


			getActivity().runOnUiThread(new Runnable() {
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

	/**
	 * Adapter over one row list: each row shows TITLE and optionally DATA, an image from IMG while
	 * status is 0, and opens a webon page on click. Layout and background come from preferences
	 * read when a row view is first inflated.
	 */
	public class ListViewAdapter extends BaseAdapter {

		

		RelativeLayout rowLayout;
		/**
		 * Overwritten by the constructor argument, because field initializers run before the
		 * constructor body.
		 */
		Context context = getActivity().getApplicationContext();
		ArrayList<HashMap<String, String>> data;
		LayoutInflater inflater;
		private DisplayImageOptions options;
		ImageLoaderConfiguration config;


		public ListViewAdapter(Context context,
				ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			data = arraylist;
			// Built once per adapter and applied to the ImageLoader singleton in getView.
			// Downloads time out after 5 s connecting and 30 s reading; LIFO serves the newest
			// requests first, so rows just scrolled into view load before older ones; bitmaps are
			// held only weakly in memory.
			config = new ImageLoaderConfiguration.Builder(context)  
					.defaultDisplayImageOptions(options)  
					.threadPriority(Thread.NORM_PRIORITY) 																		//Потоки
					.denyCacheImageMultipleSizesInMemory()   																	//Удаление кэширования множества изображений с различными размерами
					.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) 									//Загрузка таймаута картинок
					.tasksProcessingOrder(QueueProcessingType.LIFO)			 													//LIFO	
					.memoryCache(new WeakMemoryCache()) 
					.build();




			// Passed with each displayImage call: pbar while loading, memory and disk caching,
			// RGB_565 at two bytes per pixel instead of four, and decoding subsampled by an
			// integer factor.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.pbar)
					.cacheInMemory(true) 																			 			//кэширование памяти
					.delayBeforeLoading(0)															 			//Задержка перед загрузкой
					.cacheOnDisk(true)				
					.considerExifParams(true) 																	//Параметры Exif
					.bitmapConfig(Bitmap.Config.RGB_565)															//**** Конфигурация битмапа изображения.****
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();										//IN_SAMPLE_INT
		}

		@Override
		public int getCount() {
			// Follows the list given at construction; a new load gives a new adapter rather than
			// changing this list.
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
		 * Inflates or reuses a row, fills its texts, starts its image load and sets its click
		 * handler. The layout is picked only at inflation, from list ("0" listitem1, "1"
		 * listview_item), and the background from listo ("0" fone, "1" menu_dropdown_panel_style),
		 * so a recycled view keeps the look it was created with.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			

			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			ViewHolder listViewHolder;
			if (convertView == null) {
				final String listPref=preferences.getString("list", "0");
				// Integer.valueOf throws NumberFormatException for a non-numeric preference value.
				final int listPrefValue = Integer.valueOf(listPref);
				switch(listPrefValue) { 
				case 0:		 	
				{
					convertView = LayoutInflater.from(context).inflate(R.layout.listitem1, parent, false);
					RelativeLayout itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll1);
					switch(Integer.valueOf(preferences.getString("listo", "0"))) { 			    				    
					case 0: 			
					{	
						itemLayout.setBackgroundResource(R.drawable.fone);
					}
					break;

					case 1: 						    			
					{	
						itemLayout.setBackgroundResource(R.drawable.menu_dropdown_panel_style);				
					} 
					break;	
					}
				}
				break;	
				case 1:	
					convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
					rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl1);
					switch(Integer.valueOf(preferences.getString("listo", "0"))) { 			    				    
					case 0: 			
					{	
						rowLayout.setBackgroundResource(R.drawable.fone);
					}
					break;
					case 1: 						    			
					{	
						rowLayout.setBackgroundResource(R.drawable.menu_dropdown_panel_style);				
					} 
					break;	
					}
					break;
				}
				// The holder keeps the child views in the tag so recycled rows skip findViewById.
				listViewHolder = new ViewHolder(convertView);
				convertView.setTag(listViewHolder);
			} else {
				listViewHolder = (ViewHolder) convertView.getTag();
			}

			currentItem = data.get(position);



			
			try{
				listViewHolder.rank.setText(currentItem.get(TITLE));
			}catch(Exception e){
				e.printStackTrace();
				listViewHolder.rank.setText("load Error");
			}catch(Error e){
				e.printStackTrace();
				listViewHolder.rank.setText("");
			}



			// DATA is written only when the imp preference is on, which it is by default.
			if(preferences.getBoolean("imp", true)){
				try{
					listViewHolder.country.setText(currentItem.get(DATA));
				}
				catch(Exception e){
					e.printStackTrace();
					listViewHolder.country.setText("");
				}
				catch(Error e){
					e.printStackTrace();
					listViewHolder.country.setText("");
				}
			}

			currentItem = data.get(position);				
			// Runs on every bind, applying the config built in the constructor.
			ImageLoader.getInstance().init(config); 

			// Only feed rows (status 0) fetch their IMG URL; message rows always get the nocon
			// drawable through Picasso.
			if(status==0){

				try{
					// A missing IMG key makes get return null and trim throw, which the catch
					// turns into the fallback drawable.
					ImageLoader.getInstance().displayImage(currentItem.get(IMG).trim(),
							listViewHolder.flag, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// FIT_CENTER while loading keeps the pbar placeholder whole;
							// onLoadingComplete switches to CENTER_CROP for the real image.
							listViewHolder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {																														

							// A failed download falls back to the nocon drawable, with saved shown
							// if that load fails too.
							PicassoBigCache.INSTANCE. getPicassoBigCache(context)
							.load(R.drawable.nocon) 
							.error(R.drawable.saved)
							.fit()
							.centerCrop()
							.placeholder(R.drawable.pbar)
							.into(listViewHolder.flag);


						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							listViewHolder.flag.setScaleType(ImageView.ScaleType.CENTER_CROP);


						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}


					});
				}
				catch(Exception e){
					e.printStackTrace();
					PicassoBigCache.INSTANCE. getPicassoBigCache(context)
					.load(R.drawable.nocon) 
					.error(R.drawable.saved)
					.fit()
					.centerCrop()
					.placeholder(R.drawable.pbar)
					.into(listViewHolder.flag);


				}

				catch(Error e){
					e.printStackTrace();
					PicassoBigCache.INSTANCE. getPicassoBigCache(context)
					.load(R.drawable.nocon) 
					.error(R.drawable.saved)
					.fit()
					.centerCrop()
					.placeholder(R.drawable.pbar)
					.into(listViewHolder.flag);

				}

			}
			else{
				PicassoBigCache.INSTANCE. getPicassoBigCache(context)
				.load(R.drawable.nocon) 
				.error(R.drawable.saved)
				.fit()
				.centerCrop()
				.placeholder(R.drawable.pbar)
				.into(listViewHolder.flag);					

			}                                     
			convertView.setOnClickListener (new View.OnClickListener() {
				public void onClick(View arg0) {
					
					// Message rows (status 1) ignore clicks.
					if (status==0){
						// Re-read from position because currentItem may since have been
						// overwritten by getView calls for other rows.
						currentItem = data.get(position);

						webon webPage=new webon();
						final Bundle args = new Bundle();
						args.putString("link", currentItem.get(LINK));
						args.putString("tabs", currentItem.get(TABS));
						args.putString("title", currentItem.get(TITLE));
						webPage.setArguments(args);

						FragmentManager fragmentManager = getFragmentManager();

						android.support.v4.app.FragmentTransaction transaction =fragmentManager.beginTransaction();
						// Added over the list in root_frame6 and put on the back stack, so Back
						// removes the page and the list shows again.
						transaction.add(R.id.root_frame6, webPage).addToBackStack(null).commit();	

					}
				}
			});


			return convertView;
		}



		/**
		 * rank takes TITLE, country takes DATA and flag takes the image.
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
