/*
 * Shows the rows of the database table main as a swipe-to-refresh list, optionally narrowed to one
 * tab value, and lets the user open or delete a row. Each load is an AsyncTask started through
 * reload on the serial executor. List reads every row and Listsort only rows whose tab equals
 * tabFilter. Both rebuild the shared arraylist and cursor in the background, then displayListView
 * builds a new ListViewAdapter on the UI thread and stops the spinner. The adapter styles rows
 * from preferences, shows a thumbnail from the folder in the tags column, opens webon2 on click
 * and confirms deletion on long press. onCreateView must run before any load, since it opens the
 * cursor each load closes.
 */
package com.quaterix.ss;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaterix.saver.Database;
import com.quaterix.saver.DirectoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class rootf10 extends Fragment
{
	/**
	 * Database helper created in onCreateView; every load and each deletion reads or writes
	 * through it.
	 */
	Database workdb;
	/**
	 * Opened in onCreateView, then closed and replaced by each load on its background thread.
	 */
	public Cursor cursor;

	ListViewAdapter adapter;
	/**
	 * Rows of the latest load, in reverse cursor order. Each load assigns a new list, so an
	 * adapter keeps reading the list it was built with until displayListView replaces it.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	ListView list;
	View view;

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private SQLiteDatabase db;
	String selectQuery;
	SharedPreferences preferences;

	enum Direction { LEFT,RIGHT };
	float historicX = Float.NaN, historicY = Float.NaN;
	static final int DELTA = 20;

	/**
	 * Map keys for each row's columns: IMG holds the tags column, used as a folder path, LINK the
	 * file_location column and thumbKey the thumbnail path.
	 */
	protected String titleKey = "title";
	private String IMG = "img";
	private String LINK = "link";
	private String TAB = "tab";
	private String idKey = "id";
	private String thumbKey = "tmb";
	int connectionCount;
	final int MENU_ID = Menu.FIRST;
	/**
	 * Tab value Listsort keeps rows for; a sort dialog button sets it to one of "1" to "10" just
	 * before starting the load.
	 */
	private String tabFilter;
	/** The load under way, if any: a newer load or leaving the page cancels it. */
	AsyncTask<Void, Void, Void> task;
	/**
	 * Latest deletion started from a long press; onDestroy cancels it and dismisses its dialog.
	 */
	deleteItemsTask deleteTask;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{

		setHasOptionsMenu(true);
		view = inflater.inflate(R.layout.rootf10, container, false);
		workdb = new Database(getActivity());
		selectQuery = "SELECT  * FROM main";
		db = workdb.getReadableDatabase();
		// The first cursor is opened here because every load begins by closing the current one.
		cursor = db.rawQuery(selectQuery, null);

		// A later load, such as the one setUserVisibleHint(true) starts, cancels this one and runs
		// after it.
		reload(new List());
		// The spinner keeps turning until a load reaches displayListView, which turns it off.
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout1);

		// привязываем прослушиватель к SwipeRefreshLayout
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mSwipeRefreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Cancels the load under way; the spinner stops when the reload shows its
						// rows.
						reload(new List());
					}
				}
		);

		return view;
   
	}

	/**
	 * Runs from each load's onPostExecute. Wrapping the new arraylist in a fresh adapter is what
	 * makes the newly loaded rows appear.
	 */
	private void displayListView() {
		list = (ListView) view.findViewById(android.R.id.list);
		adapter = new rootf10.ListViewAdapter(getActivity().getBaseContext(), arraylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		mSwipeRefreshLayout.setRefreshing(false);

	}

	/**
	 * Cancels the load under way and starts next after it: loads run one at a time, since each
	 * fills arraylist and cursor.
	 */
	private void reload(AsyncTask<Void, Void, Void> next) {
		if (task != null) {
			task.cancel(true);
		}
		// cancel(true) only asks the running task to stop. A cancelled task gets onCancelled
		// instead of onPostExecute, so only the newest load displays its rows.
		task = next.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	// загрузка записей из БД
private class List extends AsyncTask<Void, Void, Void> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Reads every row of main into a fresh list. When getCount() reports no rows the cursor is not
	 * walked and the list stays empty.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		selectQuery = "SELECT  * FROM main";
		db = workdb.getReadableDatabase();
		// The serial executor lets only one load run at a time, so no load closes a cursor another
		// is still reading.
		cursor.close();
		cursor = db.rawQuery(selectQuery, null);
		arraylist = new ArrayList<HashMap<String, String>>();
		try {
			if (workdb.getCount()> 0) {
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> map = new HashMap<String, String>();
                        map.put(titleKey, cursor.getString(cursor.getColumnIndex("title")));
                        map.put(IMG, cursor.getString(cursor.getColumnIndex("tags")));
                        map.put(LINK, cursor.getString(cursor.getColumnIndex("file_location")));
                        map.put(TAB, cursor.getString(cursor.getColumnIndex("tab")));
                        map.put(idKey, cursor.getString(cursor.getColumnIndex("_id")));
                        map.put(thumbKey, cursor.getString(cursor.getColumnIndex("thumbnail")));
						// Inserting at index 0 reverses cursor order: rows A, B, C are shown as C,
						// B, A.
						arraylist.add(0, map);
}
					while (cursor.moveToNext());
				}
			} else if (workdb.getCount() == 0) {
				arraylist.clear();
			}

		} catch (Exception e) {
			Log.e("Error", e.getMessage());
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
			Log.e("Error", e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void args) {
		// onPostExecute already runs on the UI thread; onDestroy cancels the load, so the fragment
		// is still attached here.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				displayListView();

			}
		});

	}
}

//адаптер
public class ListViewAdapter extends BaseAdapter
{
	/**
	 * The constructor replaces this value with its argument. The initializer still needs the
	 * fragment to be attached when the adapter is built.
	 */
	Context context = getActivity().getApplicationContext();
	LayoutInflater inflater;
	View itemView;
	/**
	 * The loader's list itself, not a copy; rows are read from it by position.
	 */
	ArrayList<HashMap<String, String>> favoriteList;
	/**
	 * Starts empty; getView assigns a row before either image helper reads it.
	 */
	HashMap<String, String> resultp = new HashMap<>();
	RelativeLayout rowLayout;

	public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist)
	{
		this.context = context;
		favoriteList = arraylist;
	}

	@Override
	public int getCount()
	{
		return favoriteList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	/**
	 * Lists the folder in resultp's IMG entry and returns the name of an entry ending in .jpg,
	 * .jpeg, .png, .xml or .mso.
	 */
	public String getFileToCrawl(String directory)
	{
		File dir = new File(new File(resultp.get(IMG)), "");
		String[] children = dir.list();
		// dir.list() gives null for a missing folder; getView only calls setListImage when the
		// same list is non-null. With no listed extension in the folder the name is "", the
		// folder itself, which loads no image.
		filename = "";
		// Example: entries "a.png", "b.txt", "c.jpg" give "c.jpg", since each match overwrites the
		// last.
		for (int i = 0; i < children.length; i++)
		{
			 String name = children[i];

			// Every case takes the entry only when it has a listed extension, so the name returned
			// is the last such entry in list order.
			switch (children.length){
				case 1:

					if (name.endsWith(".jpg")||name.endsWith(".jpeg")||name.endsWith(".png")||name.endsWith(".xml")||name.endsWith(".mso")){
						filename = children[i];
					}
					break;
				case 2:
					if (name.endsWith(".jpg")||name.endsWith(".jpeg")||name.endsWith(".png")||name.endsWith(".xml")||name.endsWith(".mso")){
						filename = children[i];
					}
					break;
				case 3:
					if (name.endsWith(".jpg")||name.endsWith(".jpeg")||name.endsWith(".png")||name.endsWith(".xml")||name.endsWith(".mso")){
						filename = children[i];
					}
					break;
				case 4:
					if (name.endsWith(".jpg")||name.endsWith(".jpeg")||name.endsWith(".png")||name.endsWith(".xml")||name.endsWith(".mso")){
						filename = children[i];
					}
					break;
				default:
					if (name.endsWith(".jpg")||name.endsWith(".jpeg")||name.endsWith(".png")
							||name.endsWith(".xml")||name.endsWith(".mso")){
						if (children.length >= 5) {
							filename = children[i];
						}
						else{
							filename = children[i];
						}
					}
					break;
			}


		}

		return filename;
	}
	/**
	 * Shared across calls; getFileToCrawl resets it to "" first, so a name from an earlier row
	 * does not carry over.
	 */
	private String filename;

	/**
	 * Loads folder/name through the cached Picasso instance, fitted and center-cropped. It shows
	 * pbar while loading and saved on error.
	 */
	private void setListImage(ImageView imageView) {
		File icon = new File(new File(resultp.get(IMG)), getFileToCrawl(filename));
		PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(icon).error(R.drawable.saved).fit().centerCrop()
				.placeholder(R.drawable.pbar).into(imageView);
	}
	/**
	 * Used when the row's folder cannot be listed: loads the saved drawable, with nocon on error.
	 */
	private void setListImage2(ImageView imageView)
	{

		PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.saved)
				.error(R.drawable.nocon).fit().centerCrop()
				.placeholder(R.drawable.pbar).into(imageView);
	}
	/**
	 * Inflates a new row view on every call. It takes the layout from the "list" preference and
	 * the background from "listo", then binds the title, thumbnail and listeners for the row at
	 * position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String listPref = preferences.getString("list","0");

		// A preference value that is not a number makes Integer.valueOf throw here.
		int listMode = Integer.valueOf(listPref);



		// Mode 0 uses listitem1 and mode 1 listview_item. Background 0 is fone and 1 the dropdown
		// panel style; other background values keep the layout's own.
		switch (listMode) {
			case 0:

				itemView = inflater.inflate(R.layout.listitem1, parent, false);
				RelativeLayout ll = (RelativeLayout) itemView.findViewById(R.id.ll1);

				String backgroundPref = preferences.getString("listo","0");
				int backgroundMode = Integer.valueOf(backgroundPref);
				switch (backgroundMode){
					case 0:
						ll.setBackgroundResource(R.drawable.fone);
						break;
					case 1:
						ll.setBackgroundResource(R.drawable.menu_dropdown_panel_style);

						break;
				}
				break;
			case 1:
				itemView = inflater.inflate(R.layout.listview_item, parent, false);
				rowLayout = (RelativeLayout) itemView.findViewById(R.id.rl1);
				backgroundPref = preferences.getString("listo","0");
				backgroundMode = Integer.valueOf(backgroundPref);
				switch (backgroundMode){
					case 0:
						rowLayout.setBackgroundResource(R.drawable.fone);
						break;
					case 1:
						rowLayout.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
						break;
				}
				break;
			default:
				break;
		}

		// resultp is shared by the whole adapter and ends up holding the row bound last, which the
		// image helpers read.
		resultp = favoriteList.get(position);
		TextView rank = (TextView) itemView.findViewById(R.id.rank);
		ImageView flag = (ImageView) itemView.findViewById(R.id.flag);

		rank.setText(resultp.get(titleKey));

		File dir = new File(new File(resultp.get(IMG)), "");
		String[] children = dir.list();

		// A folder that can be listed gets its thumbnail through setListImage, which lists it
		// again to pick the file. One that cannot, because it is missing or not a directory, gets
		// the fixed drawable.
		if(children != null)
		{
			setListImage(flag);
		}
		if(children == null)
		{
			setListImage2(flag);
		}


		// Adds webon2 over root_frame10 with the row's file_location as "link". Putting it on the
		// back stack returns to this list on Back.
		itemView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				webon2 v = new webon2();
				Bundle b = new Bundle();
				// Reads the row again at click time, because resultp may hold another row by then.
				resultp = favoriteList.get(position);
				b.putString("link", resultp.get(LINK));
				v.setArguments(b);
				FragmentManager fr = getFragmentManager();
				fr.beginTransaction()
						.add(R.id.root_frame10, v)
						.addToBackStack(null)
						.commit();

			}
		});
		itemView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View arg0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Captured when the dialog opens, so confirming acts on the pressed row whatever
				// getView later binds.
				final HashMap<String, String> res = favoriteList.get(position);

				builder.setTitle("Удаление");
				builder.setMessage("Удалить запись:" + String.valueOf(res.get(titleKey)));
				builder.setPositiveButton("Да", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id) {
						// задача удаления получает путь из выбранной записи
						resultp = res;
						deleteTask = new deleteItemsTask();
						// File deletion runs on the thread pool, alongside any load, and its
						// onPostExecute reloads the list when done.
						deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, res.get(thumbKey));
						try {
							resultp = favoriteList.get(position);
							// The database row is removed by its _id on the UI thread, right after
							// the file deletion starts. The list on screen changes only after the
							// task's reload.
							workdb.removeFav(Integer.valueOf(resultp.get(idKey)));
							resultp.remove(position);
						}
						catch (Exception e) {
							Log.e("Error", e.getMessage());
							e.printStackTrace();
						}
						catch (Error e) {
							e.printStackTrace();
							Log.e("Error", e.getMessage());
						}

					};});
				builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {  };
				});
				builder.setCancelable(true);
				builder.create();
				builder.show();
				// The long press is handled, so no click follows it.
				return true;
			}
		});

		return itemView;
	}


}



	/**
	 * Reloads every row each time the page becomes visible, which also drops any tab filter in
	 * effect.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			reload(new List());

		}


	}
	/**
	 * Hides item1 and shows item3, the sort entry that onOptionsItemSelected handles.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// находим пункт меню по его идентификатору
		final MenuItem item3 = menu.findItem(R.id.item3);
		final MenuItem item1 = menu.findItem(R.id.item1);
		item1.setVisible(false);
		item3.setVisible(true);
		// вызываем метод суперкласса
		super.onPrepareOptionsMenu(menu);

	}
	/**
	 * Returns true for every item, marking the selection as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Обработка выбора пунктов меню
		switch (item.getItemId()) {
			case R.id.item3:
				showSortDialog();
				break;
		}

		return true;
	}


	// загрузка записей выбранной вкладки из БД
	private class Listsort extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Same read as List, but keeps only rows whose tab column equals tabFilter, with the same
		 * reversed order.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			selectQuery = "SELECT  * FROM main";
			db = workdb.getReadableDatabase();
			cursor.close();
			cursor = db.rawQuery(selectQuery, null);
			arraylist = new ArrayList<HashMap<String, String>>();
			try {
				if (workdb.getCount()> 0) {
					if (cursor.moveToFirst()) {
						do {
							HashMap<String, String> map = new HashMap<String, String>();
							// A row belongs to the category whose tab equals the filter; a null
							// tab column throws here and ends the load with the rows read so far.
							if (cursor.getString(cursor.getColumnIndex("tab")).equals(tabFilter)) {
								map.put(titleKey, cursor.getString(cursor.getColumnIndex("title")));
								map.put(IMG, cursor.getString(cursor.getColumnIndex("tags")));
								map.put(LINK, cursor.getString(cursor.getColumnIndex("file_location")));
								map.put(TAB, cursor.getString(cursor.getColumnIndex("tab")));
								map.put(idKey, cursor.getString(cursor.getColumnIndex("_id")));
								map.put(thumbKey, cursor.getString(cursor.getColumnIndex("thumbnail")));
								arraylist.add(0, map);
							}
						}
						while (cursor.moveToNext());
					}
				} else if (workdb.getCount() == 0) {
					arraylist.clear();
				}

			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
				Log.e("Error", e.getMessage());
			}
			return null;
		}

		/**
		 * Shows the filtered rows through displayListView, which also stops the spinner.
		 */
		@Override
		protected void onPostExecute(Void args) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					displayListView();

				}
			});

		}
	}


	/**
	 * Builds a dialog of eleven buttons. button1 reloads every row, and Button01 to Button10 set
	 * tabFilter to "1" to "10" and run Listsort. Each button dismisses the dialog before starting
	 * its load.
	 */
	private void showSortDialog() {

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		final View root = inflater.inflate(R.layout.popup, null);


		Button vse = (Button) root.findViewById(R.id.button1);
		Button j = (Button) root.findViewById(R.id.Button01);
		Button k = (Button) root.findViewById(R.id.Button02);
		Button l = (Button) root.findViewById(R.id.Button03);
		Button m = (Button) root.findViewById(R.id.Button04);
		Button n = (Button) root.findViewById(R.id.Button05);
		Button p = (Button) root.findViewById(R.id.Button06);
		Button v = (Button) root.findViewById(R.id.Button07);
		Button lh = (Button) root.findViewById(R.id.Button08);
		Button x = (Button) root.findViewById(R.id.Button09);
		Button pr = (Button) root.findViewById(R.id.Button10);


		final AlertDialog b = new AlertDialog.Builder(getActivity()).create();
		b.setView(root);
		b.setTitle("Сортировка");

		vse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				reload(new List());
			}

		});
		j.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "1";
				reload(new Listsort());
			}

		});

		k.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "2";
				reload(new Listsort());
			}

		});
		l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "3";
				reload(new Listsort());
			}

		});
		m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "4";
				reload(new Listsort());
			}

		});
		n.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "5";
				reload(new Listsort());
			}

		});
		p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "6";
				reload(new Listsort());
			}

		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "7";
				reload(new Listsort());
			}

		});
		lh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "8";
				reload(new Listsort());
			}

		});
		x.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "9";
				reload(new Listsort());
			}

		});
		pr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				b.dismiss();
				tabFilter = "10";
				reload(new Listsort());
			}

		});



		b.show();
	}

/**
 * Puts the existing adapter back on the list view without reloading; adapter is null until a load
 * has finished once.
 */
private void displayListView2() {
	list = (ListView) view.findViewById(android.R.id.list);

	list.setAdapter(adapter);

}

	/**
	 * Reattaches the adapter each time the fragment resumes, showing the rows of the last finished
	 * load.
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
	public void onDestroy (){
		// Cancels the load and the deletion under way, so neither posts back without an activity,
		// and closes the deletion's dialog.
		if (task != null) {
			task.cancel(true);
		}
		if (deleteTask != null) {
			deleteTask.cancel(true);
			deleteTask.progressDialog.dismiss();
		}
		super.onDestroy();

	}


/**
 * Deletes a row's files in the background behind a progress dialog that cannot be cancelled, then
 * reloads all rows.
 */
private class deleteItemsTask extends AsyncTask<Object, Integer, Integer>
{
	ProgressDialog progressDialog = null;
	int currentProgress = 0;
	@Override
	protected Integer doInBackground(Object[] selectedPositions)
	{
		// The delete target is the chosen row's thumbnail, handed in when the task starts.
		String fileLocation = (String) selectedPositions[0];
		// Removes the thumbnail's parent folder and everything in it: for "/x/y/t.jpg" that is
		// "/x/y".
		DirectoryHelper.deleteDirectory(new File(fileLocation).getParentFile());
		// A single step is reported, so the bar on its 0 to 100 scale reaches 1 before the dialog
		// closes.
		currentProgress++;
		publishProgress(currentProgress);
		return null;
	}
	@Override
	protected void onPreExecute()
	{
			// Runs on the UI thread before the background work, so the dialog exists before any
			// progress arrives.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Удаление...");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
	}
	@Override
	protected void onPostExecute(Integer result) {

			// Closes the dialog, then reloads all rows, which also clears any tab filter.
			progressDialog.hide();
			progressDialog.cancel();
			reload(new List());
	}
	@Override
	protected void onProgressUpdate(Integer[] values)
	{
		progressDialog.setProgress(values[0]);
	}
}

}
