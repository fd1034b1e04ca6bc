/*
 * Shows a list of news items from an XML feed inside a fragment page and opens the chosen item in
 * a webon fragment. Three AsyncTask variants rebuild the shared arraylist on a background thread.
 * They set status to 0 for parsed rows or to 1 for five placeholder message rows, then on the main
 * thread dismiss the shared ProgressDialog and bind a new ListViewAdapter. DownloadXML starts from
 * onCreateView when the "load" preference is on, DownloadXML2 from a swipe refresh, and
 * DownloadXML3 on first visibility when that preference is off. The adapter reads status to decide
 * whether row images load and whether a click opens anything.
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

public class rootf9 extends Fragment {
	public static final String TAG = "connection";
	/**
	 * Feed addresses: url1 is tried first, and url2 is used by DownloadXML when MainActivity's
	 * value is 2 or by DownloadXML2 in its fallback branch.
	 */
	static String url1 = "http://news-feed.example/publish/xml/nlo.xml"; 
	static String url2 = "http://news-feed.example/publish/xml/nlo.xml";

	final int MENU_ID=Menu.FIRST;
	
	/**
	 * These strings are both the child tag names passed to XMLParser.getValue for each stat
	 * element and the keys of each row map, so changing one changes which XML tag is read.
	 */
	static String TITLE = "title";
	static String DATA = "data";
	static String LINK="link";
	static String IMG="imag";
	static String TABS="tab";
	
	/**
	 * 0 after rows were parsed from a feed, 1 when arraylist holds placeholder messages; written
	 * on the background thread by the tasks and read by the adapter when binding and clicking
	 * rows.
	 */
	int status;
	
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * One dialog shared by all three tasks: each onPreExecute replaces it with a new one and each
	 * onPostExecute dismisses it.
	 */
	ProgressDialog mProgressDialog;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;
	/**
	 * Rows for the list, one map per stat element or per placeholder message; each load assigns a
	 * new list object rather than clearing the old one, and an adapter keeps the list it was built
	 * with.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	// Declare Variables
	ListView list;
	/**
	 * Built by displayListView when a load finishes; null until the first load has finished.
	 */
	ListViewAdapter adapter;
	SharedPreferences preferences;
	/**
	 * Copied from MainActivity's value in DownloadXML: 1 loads url1, 2 loads url2, and 3 shows the
	 * no-connection rows without downloading.
	 */
	private int source;
	View view;
	// настройки выкачки данных
	private boolean loadEnabled;
	/**
	 * Row map last bound or clicked; one field shared by every row, so code that needs a
	 * particular row reads data by position again.
	 */
	HashMap<String, String> current = new HashMap<String, String>();
	/**
	 * Set true as soon as any stat element is parsed; with the load preference off,
	 * setUserVisibleHint starts a load only while this is still false.
	 */
	private boolean dataLoaded = false;
	
	public rootf9() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Needed for onPrepareOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		loadEnabled = preferences.getBoolean("load", true);
		// Starts a download whenever the "load" preference is on (default true) and no load is
		// under way.
		if (loadEnabled && (task == null || task.getStatus() == AsyncTask.Status.FINISHED) ){
			// The thread pool lets this load run alongside other tasks instead of queuing behind
			// them; onPreExecute runs on this thread at once, and onPostExecute is posted to the
			// main thread, so it runs only after this method has assigned view.
			task = new DownloadXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
 		}
		view = inflater.inflate(R.layout.rootf9, container, false);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
		        android.R.color.holo_green_light, android.R.color.holo_orange_light,
		        android.R.color.holo_red_light);
		    // Pulling the list down replaces any load under way with a DownloadXML2 load, which
		    // checks connectivity before picking a feed.
		    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		      @Override
		      public void onRefresh() {
		    	  // Cancels the load under way and closes its dialog, which its onPostExecute then
		    	  // no longer does.
		    	  if (task != null) {
		    	      task.cancel(true);
		    	      mProgressDialog.dismiss();
		    	  }
						 // A task that has just been constructed is always PENDING, so this test
						 // passes and a second new instance is the one started.
						 if (new DownloadXML2().getStatus()==AsyncTask.Status.PENDING) {
							task = new DownloadXML2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							// Hides the swipe spinner straight away; the ProgressDialog shown by
							// onPreExecute indicates progress instead.
							mSwipeRefreshLayout.setRefreshing(false);
							}
		      }

		    });

		return view;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
	         // MainActivity's pager makes a page visible only once it is attached, so getActivity()
	         // is set for this lookup.
	         preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	         loadEnabled = preferences.getBoolean("load", true);
	         // With start-up loading turned off, the first time the page becomes visible without
	         // parsed rows it loads through DownloadXML3; once dataLoaded is true, later visits
	         // start nothing.
	         if (!(loadEnabled) && (dataLoaded == false)) {
	        		  if (task != null) {
	        		      task.cancel(true);
	        		      mProgressDialog.dismiss();
	        		  }
	 				 // As in the refresh listener, a fresh task is always PENDING, so DownloadXML3
	 				 // always starts here.
	 				 if (new DownloadXML3().getStatus()==AsyncTask.Status.PENDING) {
	 					task = new DownloadXML3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	 					}
	         }
	    }
		 
	}
	@Override
		public void onPrepareOptionsMenu(Menu menu) {
			 // Hides item3 and shows item1 in the activity menu while this fragment takes part in
			 // the menu.
			 menu.findItem(R.id.item3).setVisible(false);
			 menu.findItem(R.id.item1).setVisible(true);
		    super.onPrepareOptionsMenu(menu);
		  }
	
	private void displayListView() {
	
		// Looks the list up in the current view on each call, because onCreateView may have
		// inflated a new view since the last load.
		list = (ListView) view.findViewById(android.R.id.list);

		// Wraps the list the finished task just built in a new adapter; an earlier adapter would
		// still point at the previous list object.
		adapter = new ListViewAdapter(getActivity().getBaseContext(), arraylist);
		adapter.notifyDataSetChanged();
		// Binds the Adapter to the ListView
		list.setAdapter(adapter);
		
		

	}
	
	/**
	 * Rebinds the existing adapter without loading; if no load has finished yet, adapter is null
	 * and the list stays empty.
	 */
	private void displayListView2() {
		
		list = (ListView) view.findViewById(android.R.id.list);

		 list.setAdapter(adapter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume already runs on the main thread, so the rebind happens at once, letting a list
		// inflated by a repeated onCreateView show the rows of the last finished load.
		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayListView2();
				}
			});
	}

	
	
    @Override
    public void onDestroy () {
    	// Cancels the load under way, so its onPostExecute never runs without an activity, and
    	// closes its dialog.
    	if (task != null) {
    		task.cancel(true);
    		mProgressDialog.dismiss();
    	}
       super.onDestroy ();
    }
	
	
	/**
	 * Start-up load: picks what to show from MainActivity's value and does no connectivity check
	 * first.
	 */
	private class DownloadXML extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays null unless getDomElement returns a document, and a null value leads to the
		 * unavailable-section rows.
		 */
		private Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			  // Every task writes the shared mProgressDialog. A new task is started only after the
			  // one under way is cancelled and its dialog dismissed.
			  mProgressDialog = new ProgressDialog(getActivity());
		        // Title for ProgressDialog
		        mProgressDialog.setTitle("Получение данных от сервера...");
		        // Message for ProgressDialog
		        mProgressDialog.setMessage("Загрузка...");
		        
		        mProgressDialog.setIndeterminate(false);
		        // The back key and outside touches can't close the dialog; it closes through
		        // onPostExecute, a refresh, a visibility load or onDestroy.
		        mProgressDialog.setCancelable(false);
		        // Show ProgressDialog
		        try {
		        mProgressDialog.show();
		        }
				catch (Exception e)
				{
					Log.e("Error", e.getMessage()); e.printStackTrace();
				}	
		    
				 catch (Error e) {
					 e.printStackTrace();
					 Log.e("Error", e.getMessage());
				 }
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread; the cast requires the host activity to be
			// MainActivity.
			MainActivity main = (MainActivity) getActivity();
			source = main.value;
			// источник 1: загрузка с основной ссылки
			if (source == 1) {
			// A new list per load, so whatever adapter is bound keeps showing its own rows until
			// displayListView swaps adapters.
			arraylist = new ArrayList<HashMap<String, String>>();
			status = 0;
			XMLParser parser = new XMLParser();
			String xml = parser.getXmlFromUrl(url1);
			try{
			doc = parser.getDomElement(xml);
			}
			catch (Exception e)
			{
				// A parse failure fills five Load error rows, but doc stays null, so the doc ==
				// null block below replaces them with the unavailable-section rows before anything
				// is shown.
				Log.e("Error", e.getMessage()); e.printStackTrace();
				// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
				arraylist = new ArrayList<HashMap<String, String>>();
				status = 1;
				for (int k = 0; k < 5; k++) {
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
					// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
					arraylist = new ArrayList<HashMap<String, String>>();
					status = 1;
					for (int k = 0; k < 5; k++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TITLE, "Load error");
					map.put(DATA, "");
					arraylist.add(map); 
					}
				
			 }
				if (doc != null) {
				try {
				// если документ получен, заносим все данные в array
				NodeList nl = doc.getElementsByTagName("stat");
				// Each stat element becomes one row holding its title, data, link, tab and image
				// values; an empty node list adds no rows and leaves status at 0.
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);

					map.put(TITLE, parser.getValue(e, TITLE));
					map.put(DATA, parser.getValue(e, DATA));
					map.put(LINK, parser.getValue(e, LINK));
					map.put(TABS, parser.getValue(e, TABS));
					map.put(IMG, parser.getValue(e, IMG));
					arraylist.add(map);
					dataLoaded = true;
				}}
				catch (Exception e)
				{
					// A failure while extracting is only logged, so the rows added before it are
					// kept with status 0.
					Log.e("Error", e.getMessage()); e.printStackTrace();
				}
				}
				// если doc = null, чистим array и добавляем в нее сообщение о том что раздел недоступен
				if (doc == null) {
					// Five identical message rows with empty DATA and no image or link keys;
					// status 1 makes the adapter skip image loading and clicks for them.
					arraylist = new ArrayList<HashMap<String, String>>();
					status = 1;
					for (int k = 0; k < 5; k++) {
						try{
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
						map.put(DATA, "");
						arraylist.add(map); }
						catch (Exception e)
						{
							Log.e("Error", e.getMessage()); e.printStackTrace();
							return null;
						}
					}
				}
				
			}
			else if (source == 2){
				// Source 2 follows the same steps on url2, except that getDomElement is called
				// outside a try block.
				arraylist = new ArrayList<HashMap<String, String>>();
				status = 0;
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url2);
				doc = parser.getDomElement(xml);
				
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
						dataLoaded = true;
					}}
					catch (Exception e)
					{
						Log.e("Error", e.getMessage()); e.printStackTrace();
					}
					}
					// если doc = null, чистим array и добавляем в нее сообщение о том что раздел недоступен
					if (doc == null) {
						arraylist = new ArrayList<HashMap<String, String>>();
						status = 1;
						for (int k = 0; k < 5; k++) {
							try {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map); }
							catch (Exception e)
							{
								Log.e("Error", e.getMessage()); e.printStackTrace();
								return null;
							}
						}
					}
			}
			else if (source == 3){
				// Source 3 downloads nothing and shows five no-connection rows.
				arraylist = new ArrayList<HashMap<String, String>>();
				// status = 1 - статус ошибки
				status = 1;
				for (int k = 0; k < 5; k++) {
					try{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
					map.put(DATA, "");
					arraylist.add(map); }
					catch (Exception e)
					{
						Log.e("Error", e.getMessage()); e.printStackTrace();
						return null;
					}
				}
			}
		
			// For any source value other than 1, 2 or 3, arraylist and status keep what the
			// previous load left.
			return null;
		}

		// отображаем данные после получения
		@Override
		protected void onPostExecute(Void result) {
			// Close the progressdialog
			mProgressDialog.dismiss();
			// onPostExecute already runs on the main thread, so runOnUiThread runs displayListView
			// immediately over the list this task filled.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					displayListView();
				}
			});
		}
	}
	
	/**
	 * Refresh load: url1 is tried only when both connection checks report a connection; otherwise
	 * a second, three-detector check decides between loading url2 and showing the no-connection
	 * rows.
	 */
	private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
		Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgressDialog = new ProgressDialog(getActivity());
			// Title for ProgressDialog
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Message for ProgressDialog
			mProgressDialog.setMessage("Загрузка...");
			
			mProgressDialog.setCancelable(false);
			
			mProgressDialog.setIndeterminate(false);
			try {
			mProgressDialog.show();
			}
			catch (Exception e) {
				Log.e("Error", e.getMessage()); e.printStackTrace();
			}
			catch (Error e) { 
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both checks run before the test, and the test needs both results true to try url1.
			ConnectionDetectorx cdx = new ConnectionDetectorx(getActivity().getApplicationContext());
			Boolean isInternetPresentx = cdx.isConnectingToInternet();
			ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
			Boolean isInternetPresent = cd.isConnectingToInternet();
			
				if (   isInternetPresentx & isInternetPresent) {
				// выкачиваем данные по основной ссылке
					arraylist = new ArrayList<HashMap<String, String>>();
					status = 0;
					XMLParser parser = new XMLParser();
					String xml = parser.getXmlFromUrl(url1); // getting XML
					try{
					doc = parser.getDomElement(xml); // getting DOM element
					}
					catch (Exception e)
					{
						// As in DownloadXML, these Load error rows are overwritten by the doc ==
						// null block because doc stays null.
						Log.e("Error", e.getMessage()); e.printStackTrace();
						// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
						arraylist = new ArrayList<HashMap<String, String>>();
						status = 1;
						for (int k = 0; k < 5; k++) {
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
							// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
							arraylist = new ArrayList<HashMap<String, String>>();
							status = 1;
							for (int k = 0; k < 5; k++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map); 
							}
						
					 }
					if (doc != null) {
					try {
					// если документ получен, заносим все данные в array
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
						dataLoaded = true;
					}}
					catch (Exception e)
					{
						// Unlike DownloadXML, a failure while extracting rows here discards them
						// and shows five Load error rows with status 1.
						Log.e("Error", e.getMessage()); e.printStackTrace();
						
						// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
						arraylist = new ArrayList<HashMap<String, String>>();
						status = 1;
						for (int k = 0; k < 5; k++) {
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
							// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
							arraylist = new ArrayList<HashMap<String, String>>();
							status = 1;
							for (int k = 0; k < 5; k++) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Load error");
							map.put(DATA, "");
							arraylist.add(map); 
							}
						
					 }
					}
					// если doc = null, чистим array и добавляем в нее сообщение о том что раздел недоступен
					if (doc == null) {
						arraylist = new ArrayList<HashMap<String, String>>();
						status = 1;
						for (int k = 0; k < 5; k++) {
							try{
							HashMap<String, String> map = new HashMap<String, String>();
							map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
							map.put(DATA, "");
							arraylist.add(map); 
							}
							catch (Exception e)
							{
								Log.e("Error", e.getMessage()); e.printStackTrace();
								return null;
							}
						}
					}
				}else 
					// повторно проверяем подключение и если условие не выполнено выводим сообщение что подключения нет
					if (!( !new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet() & new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet() & new ConnectionDetectorx2(getActivity().getApplicationContext()).isConnectingToInternet())){
					// status = 1 - статус ошибки, чистим array и заносим в нее соответсвующее соощение (кстати из-за того что статус 1 при нажатии пользователем на некоторые итемы ничего не происходит)
						arraylist = new ArrayList<HashMap<String, String>>();
						// The branch above loads url2 only when ConnectionDetectorx now reports no
						// connection while ConnectionDetector and ConnectionDetectorx2 both report
						// one: !(!false & true & true) is false. Any other combination, for
						// example all three reporting false, makes the condition true and leads
						// here to the no-connection rows.
						status = 1;
					for (int i = 0; i < 5; i++) {
						try{
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
						map.put(DATA, "");
						arraylist.add(map); }
						catch (Exception e)
						{
							Log.e("Error", e.getMessage()); e.printStackTrace();
							return null;
						}
					}	
					}
					else { // иначе выкачиваем данные по второй ссылке
						// очищаем array
						arraylist = new ArrayList<HashMap<String, String>>();
						// Reached only in that one detector combination; url2 is parsed with the
						// same steps as url1 above.
						status = 0;
						XMLParser parser = new XMLParser();
						String xml = parser.getXmlFromUrl(url2); // getting XML
						try{
						doc = parser.getDomElement(xml); // getting DOM element
						}
						catch (Exception e)
						{
							Log.e("Error", e.getMessage()); e.printStackTrace();
							// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
							arraylist = new ArrayList<HashMap<String, String>>();
							status = 1;
							for (int k = 0; k < 5; k++) {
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
								// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
								arraylist = new ArrayList<HashMap<String, String>>();
								status = 1;
								for (int k = 0; k < 5; k++) {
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
							dataLoaded = true;
						}}
						catch (Exception e)
						{
							// In this url2 branch an Exception while extracting only logs and
							// keeps the rows so far with status 0, while an Error replaces them
							// with Load error rows.
							Log.e("Error", e.getMessage()); e.printStackTrace();
						}
						catch (Error e) {

							e.printStackTrace();
							Log.e("Error", e.getMessage());
							e.printStackTrace();
								// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
								arraylist = new ArrayList<HashMap<String, String>>();
								status = 1;
								for (int k = 0; k < 5; k++) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(TITLE, "Load error");
								map.put(DATA, "");
								arraylist.add(map); 
								}
							
						 }
						}
						// если doc = null, чистим array и добавляем в нее сообщение о том что раздел недоступен
						if (doc == null) {
							arraylist = new ArrayList<HashMap<String, String>>();
							status=1;
							for (int k = 0; k < 5; k++) {
								try{
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
								map.put(DATA, "");
								arraylist.add(map); }
								catch (Exception e)
								{
									Log.e("Error", e.getMessage()); e.printStackTrace();
									return null;
								}
							}
						}
			}
	
			return null;
		}

		// отображаем данные после получения
		@Override
		protected void onPostExecute(Void result) {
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
	 * Load for the first visible showing when the load preference is off: a single
	 * ConnectionDetectorx check chooses between the no-connection rows and a url1 download.
	 */
	private class DownloadXML3 extends AsyncTask<Void, Void, Void> {
		private Document doc;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mProgressDialog = new ProgressDialog(getActivity());
			// Title for ProgressDialog
			mProgressDialog.setTitle("Получение данных от сервера...");
			// Message for ProgressDialog
			mProgressDialog.setMessage("Загрузка...");
			
			mProgressDialog.setCancelable(false);
			
			mProgressDialog.setIndeterminate(false);
			try {
			mProgressDialog.show();
			}
			catch (Exception e) {
				Log.e("Error", e.getMessage()); e.printStackTrace();
			}
			catch (Error e) {
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConnectionDetectorx cdx = new ConnectionDetectorx(getActivity().getApplicationContext());
			Boolean isInternetPresentx = cdx.isConnectingToInternet();
			
			// No connection reported: five no-connection rows with status 1, and no download is
			// attempted.
			if( !isInternetPresentx){
				// status = 1 - статус ошибки, чистим array и заносим в нее соответсвующее соощение (кстати из-за того что статус 1 при нажатии пользователем на некоторые итемы ничего не происходит)
				arraylist = new ArrayList<HashMap<String, String>>();
				status = 1;
			for (int i = 0; i < 5; i++) {
				try{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
				map.put(DATA, "");
				arraylist.add(map); }
				catch (Exception e)
				{
					Log.e("Error", e.getMessage()); e.printStackTrace();
					return null;
				}
			}	
			}
			
			else {
				
				// очищаем array
				arraylist = new ArrayList<HashMap<String, String>>();
				// status starts at 0 and is set to 1 by any failure path below before
				// onPostExecute builds the adapter.
				status = 0;
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url1); // getting XML
				try{
				doc = parser.getDomElement(xml); // getting DOM element
				}
				catch (Exception e)
				{
					Log.e("Error", e.getMessage()); e.printStackTrace();
					// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
					arraylist = new ArrayList<HashMap<String, String>>();
					status = 1;
					for (int k = 0; k < 5; k++) {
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
						// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
						arraylist = new ArrayList<HashMap<String, String>>();
						status = 1;
						for (int k = 0; k < 5; k++) {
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
					dataLoaded = true;
				}}
				catch (Exception e)
				{
					// An Exception while extracting keeps the partial rows and status 0; an Error
					// replaces them with Load error rows.
					Log.e("Error", e.getMessage()); e.printStackTrace();
					
				}	
				 catch (Error e) {
					 e.printStackTrace();
					 Log.e("Error", e.getMessage());
					 e.printStackTrace();
						// при ошибке разбора чистим array и добавляем в нее сообщение об ошибке загрузки
						arraylist = new ArrayList<HashMap<String, String>>();
						status = 1;
						for (int k = 0; k < 5; k++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Load error");
						map.put(DATA, "");
						arraylist.add(map); 
						}
					
				 }
				}
				// если doc = null, чистим array и добавляем в нее сообщение о том что раздел недоступен
				if (doc == null) {
					arraylist = new ArrayList<HashMap<String, String>>();
					status = 1;
					for (int k = 0; k < 5; k++) {
						try{
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
						map.put(DATA, "");
						arraylist.add(map); }
						catch (Exception e)
						{
							Log.e("Error", e.getMessage()); e.printStackTrace();
							return null;
						}
					}
				}
			}
		
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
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
	 * Adapter over one row list: inflates a row layout chosen by preferences, fills the title and
	 * data text, loads the row image with Universal Image Loader when status is 0, and opens a
	 * webon page on click.
	 */
	public class ListViewAdapter extends BaseAdapter {

	
		/**
		 * The constructor replaces this with the context passed in; the initializer still calls
		 * getActivity(), so the fragment must be attached when an adapter is created.
		 */
		Context context = getActivity().getApplicationContext();

		ImageLoaderConfiguration config;
		private DisplayImageOptions options;
		ArrayList<HashMap<String, String>> data;
		LayoutInflater inflater;
		RelativeLayout rl;
		
		
		public ListViewAdapter(Context context,
				ArrayList<HashMap<String, String>> arraylist) {
			this.context = context;
			data = arraylist;
			// Loader setup: 5000 ms connect and 30000 ms read timeouts, LIFO order so the most
			// recently requested images load first, a weak-reference memory cache the garbage
			// collector may clear, and one cached size per image URI.
			config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new WeakMemoryCache())
				.build();

		
			// Per-display options: pbar while loading, memory and disk caching, EXIF orientation
			// applied, RGB_565 at 2 bytes per pixel instead of 4, and downsampling by an integer
			// factor.
			options = new DisplayImageOptions.Builder()
			
			.showImageOnLoading(R.drawable.pbar)
			.cacheInMemory(true)
			.delayBeforeLoading(0)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}

		@Override
		public int getCount() {
			// Counts the list captured at construction, placeholder rows included.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// getView reads rows straight from data by position, so these two methods return fixed
			// values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// заполняем поля информацией
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			ViewHolder viewHolder;
			 // Preferences are read on every bind, so a change to imp shows on the next bound row,
			 // while list and listo take effect only when a new row view is inflated.
			 preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			if (convertView == null) {
				// "list" picks the row layout: 0 gives listitem1 with its background on ll1, 1
				// gives listview_item with its background on rl1.
				String listPref = preferences.getString("list", "0");

				int listPrefIndex = Integer.valueOf(listPref);


				switch (listPrefIndex) {
					case 0:

						convertView = LayoutInflater.from(context).inflate(R.layout.listitem1, parent, false); 
						RelativeLayout itemLayout=(RelativeLayout)convertView.findViewById(R.id.ll1);
						
						// "listo" picks the row background: 0 gives fone, 1 gives
						// menu_dropdown_panel_style; any other number keeps the layout's own
						// background.
						String backgroundPref = preferences.getString("listo", "0");
						
						int backgroundMode = Integer.valueOf(backgroundPref);
						switch (backgroundMode) {
							case 0:
								itemLayout.setBackgroundResource(R.drawable.fone);
								break;
							case 1:
								itemLayout.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
								break;

						}
						break;
					case 1:

						convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
						rl = (RelativeLayout) convertView
								.findViewById(R.id.rl1);
						
		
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

				// The holder keeps the view lookups on the row view, so recycled rows skip
				// findViewById.
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				// A recycled row keeps the layout chosen when it was first inflated, even if
				// "list" has since changed.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Reset from data because current is shared with other rows and with click handlers.
			current = data.get(position);
			
			
			try {
				viewHolder.rank.setText(current.get(TITLE));
			}
			catch (Exception e) {
				e.printStackTrace();
				viewHolder.rank.setText("load Error");
			}
			catch (Error e) {
				e.printStackTrace();
				viewHolder.rank.setText("");
			}
			// With imp off, DATA isn't written, so the second line keeps whatever text the row
			// view already had.
			Boolean displayImp = preferences.getBoolean("imp", true);
			if (displayImp) {
			try {
			viewHolder.country.setText(current.get(DATA));
			}
			catch (Exception e) {
				e.printStackTrace();
				viewHolder.country.setText("");
			}
			catch (Error e) {
				e.printStackTrace();
				viewHolder.country.setText("");
			}
			}
			current = data.get(position);
			
		
		
			// Called on every bind; Universal Image Loader keeps the first configuration it was
			// given and ignores later init calls.
			ImageLoader.getInstance().init(config);
			// загружаем изображение по url, при отключенном инете ссылка может быть битой
			if (status==0) {
				try {
			// A missing IMG value makes trim() throw, and the catch below then shows the nocon
			// fallback instead.
			ImageLoader.getInstance().displayImage(current.get(IMG).trim(), viewHolder.flag, options, new ImageLoadingListener() {
		
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// FIT_CENTER keeps the loading placeholder whole; the image switches to
					// CENTER_CROP once the bitmap arrives.
					viewHolder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}

				// On a failed download Picasso shows nocon cropped to fit the view, or saved if
				// that resource can't load.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {		
					// в случае ошибки выставляем обложку по умолчанию
				PicassoBigCache.INSTANCE.getPicassoBigCache(context)
				.load(R.drawable.nocon).error(R.drawable.saved).fit()
				.centerCrop()
				.placeholder(R.drawable.pbar)
				.into(viewHolder.flag);
					
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					viewHolder.flag.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}});
				                                           
																								 
															}
			// при ошибке выставляем обложку по умолчанию через Picasso
															catch (Exception e) {
																e.printStackTrace();
																PicassoBigCache.INSTANCE.getPicassoBigCache(context)
																.load(R.drawable.nocon)
																.error(R.drawable.saved)
																.fit()
																.centerCrop()
																.placeholder(R.drawable.pbar)
																.into(viewHolder.flag);
																
															}
												              catch (Error e) {
																e.printStackTrace();
																PicassoBigCache.INSTANCE.getPicassoBigCache(context)
																.load(R.drawable.nocon)
																.error(R.drawable.saved)
																.fit().centerCrop()
																.placeholder(R.drawable.pbar).
																into(viewHolder.flag);
																
												                 }

														}
														// по url ничего не загружаем, ставим обложку по умолчанию
														else {
												// Placeholder rows carry no image URL, so the
												// fallback is shown without any download.
												PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag);
											}
			
			
			
			// A new listener is set on each bind, replacing the one left from the row's previous
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
	            	// Placeholder rows, marked by status 1, do nothing when clicked.
	            	if (status==0)  {
	            	// получаем информацию о тех данных которые кликнул пользователь
	            		current = data.get(position);
	            	// настраиваем для передачи ссылки во фрагмент webon
	    		         
	    		         webon fragment = new webon();
	    		         // current was reloaded just above from the clicked position, since
	    		         // binding other rows moves it; link, tabs and title go to webon as
	    		         // arguments.
	    		         Bundle args = new Bundle();
	    		         args.putString("link", current.get(LINK));
	    		         args.putString("tabs", current.get(TABS));
	    		         args.putString("title", current.get(TITLE));
	    		         fragment.setArguments(args);
	    		         
	    		         FragmentManager fragmentManager = getFragmentManager();
	    		         // add keeps this list under the webon page in root_frame9, and
	    		         // addToBackStack lets the back key remove the page again.
	    		         fragmentManager.beginTransaction().add(R.id.root_frame9,fragment).addToBackStack(null)
	    		                 .commit();
	                    	
	            	}
	            }

	        });
	        return convertView;
		}

		/**
		 * Holds the row views looked up once for each inflated row.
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
