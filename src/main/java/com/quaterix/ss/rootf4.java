/*
 * Downloads an XML feed in the background, turns each "stat" element into a row map with the keys
 * title, data, link, tab and imag, and shows the rows in a ListView through ListViewAdapter. Three
 * AsyncTask variants fill the shared fields arraylist, status and load. DownloadXML picks its
 * source from the activity's mode value, DownloadXML2 from connectivity checks, and DownloadXML3
 * from a single connectivity check. Each task runs in the same order: onPreExecute shows
 * mProgressDialog, doInBackground replaces arraylist, and onPostExecute dismisses the dialog and
 * builds a new adapter. Status 0 marks parsed feed rows and status 1 marks five placeholder rows.
 * The adapter reads status to decide whether to load images and whether a tap opens a webon
 * fragment with the row's link, tabs and title.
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

public class rootf4 extends Fragment {

    /**
     * Default shared preferences, read again in onCreateView, setUserVisibleHint and each getView
     * call. The keys used are "load", "list", "listo" and "imp".
     */
    SharedPreferences preferences; // Задаем переменную для доступа к настройкам
    /**
     * Copied from MainActivity.value inside DownloadXML. 1 reads url1, 2 reads url2 and 3 fills
     * no-connection placeholders. Any other value leaves arraylist and status as they were.
     */
    private int mode;
    public static final String TAG = "connection";
    /**
     * Taken from the "load" preference, default true. When true, onCreateView starts DownloadXML.
     * When false, setUserVisibleHint may start DownloadXML3 instead.
     */
    private boolean loadFromNetwork; // Проверка выбраного режима, записанного в настройках
    /**
     * Root of the inflated layout. displayListView and displayListView2 find the list inside it,
     * so they depend on onCreateView having run first.
     */
    View view; // Вызываем нужный layout для этого раздела
    final int MENU_ID = Menu.FIRST; // Вызываем меню First
    private SwipeRefreshLayout mSwipeRefreshLayout;// Вызываем loading svipe
    /**
     * Written by the background tasks and read on the main thread by the adapter. 0 means
     * arraylist holds parsed feed rows; 1 means it holds five placeholder rows, which get no image
     * request and ignore taps.
     */
    int status; // Проверяем на существования ошибок
    /**
     * url1 and url2 hold the same address, so which one a branch reads does not change what is
     * fetched.
     */
    static String url1 = "http://content.example/publish/xml/nepoz.xml";
    static String url2 = "http://content.example/publish/xml/nepoz.xml";
    // XML node keys
    static String TITLE = "title";
    /**
     * Each key is both the child tag name read from a stat element and the key its text is stored
     * under in the row map. The adapter and the click handler read rows back with the same keys.
     */
    static String DATA = "data";
    static String LINK = "link";
    static String IMG = "imag";
    static String TABS = "tab";

    // Показать информации в списке
    ListView list;
    /**
     * Replaced by a new instance each time a load finishes. It stays null until the first load
     * completes, and displayListView2 reattaches whatever it holds.
     */
    ListViewAdapter adapter;
    /**
     * Created anew in each task's onPreExecute, so it always refers to the dialog of the most
     * recently started task. The cancel paths dismiss it because a cancelled task never reaches
     * onPostExecute.
     */
    ProgressDialog mProgressDialog;
    /** The load under way, if any: a newer load or leaving the page cancels it. */
    AsyncTask<Void, Void, Void> task;
    // Создаем ArrayList для списков
    ArrayList<HashMap<String, String>> arraylist;
    // Текущий элемент списка
    HashMap<String, String> resultp = new HashMap<String, String>();

    /**
     * Set true as soon as one stat element has been turned into a row. Nothing in this class sets
     * it back to false, so once true it stops setUserVisibleHint from starting DownloadXML3 again.
     */
    private boolean load = false; // Станет true, когда данные будут успешно загружены

    // Создаем generation view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without this call the framework would not call onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true); // Для того что бы отображались menu

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()); // Получаем информации по настройкам которые находяться в нашем menu
        // Read here on every view creation, so changing the preference takes effect the next time
        // the view is rebuilt.
        loadFromNetwork = preferences.getBoolean("load", true); // Вытаскиваем наши настройки в режим On-line
        // Если OnLoad содержит true, то download data
        if (loadFromNetwork && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)) {
            // The task is started before the layout is inflated. This works because onPostExecute
            // runs on the main thread, which is still busy finishing onCreateView, so view exists
            // before displayListView uses it. THREAD_POOL_EXECUTOR runs the load in parallel
            // instead of queueing it behind other AsyncTasks on the default serial executor.
            task = new DownloadXML().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);// В зависимости от выбранного режима загружаем данные
        }
        view = inflater.inflate(R.layout.rootf4, container, false); // Вызываем нужный frame
        // The swipe layout wraps the list. Its spinner is turned off right after a refresh task
        // starts, because the task shows its own progress dialog.
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout); // Вызываем view для loading
        // Цвета нашего loading
        mSwipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A pull gesture cancels the running load, closes its dialog and then starts DownloadXML2,
        // which picks its source from connectivity checks instead of the mode value.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (task != null) {
                    // cancel(true) interrupts the worker thread. The cancelled task then calls
                    // onCancelled instead of onPostExecute, so its dialog must be dismissed here
                    // or it would stay on screen.
                    task.cancel(true);
                    mProgressDialog.dismiss();
                }
                // При swipe загружаем данные заново
                if (new DownloadXML2().getStatus() == AsyncTask.Status.PENDING) {
                    task = new DownloadXML2().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    mSwipeRefreshLayout.setRefreshing(false); // остановить loading
                }

            }
        });
        return view; // Вызываем frame
    }

    // если мы нажали первый раз наш frame
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs whenever the hint changes. Only the change to visible triggers the reload check
        // below.
        if (isVisibleToUser) { // когда мы зашли в наш из списка
            // Получаем информации по настройкам которые находяться в нашем menu
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            loadFromNetwork = preferences.getBoolean("load", true);
            // проверка на получение данных из интернета если load был получен то TRUE
            if (!loadFromNetwork && load == false) {
                if (task != null) {
                    task.cancel(true);
                    mProgressDialog.dismiss();
                }
                // Запускаем загрузку
                if (new DownloadXML3().getStatus() == AsyncTask.Status.PENDING) {
                    task = new DownloadXML3().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    // Создаем menu
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Нужные пункты меню
        // Скрываем пункт меню item3
        menu.findItem(R.id.item3).setVisible(false);
        // item3 is hidden and item1 shown for this page. Both items come from the menu inflated by
        // the host.
        menu.findItem(R.id.item1).setVisible(true);
        // Вызываем метод родительского класса
        super.onPrepareOptionsMenu(menu);
    }

    // Отображаем download data в list view

    private void displayListView() {
        // The list is looked up again on every call instead of being cached, so it always belongs
        // to the current view.
        list = (ListView) view.findViewById(android.R.id.list);
        // Создаем класс-адаптер
        adapter = new ListViewAdapter(getActivity().getBaseContext(), arraylist);
        // The adapter holds the same list object as arraylist, not a copy. A later task assigns a
        // brand-new list to arraylist, so the old adapter keeps showing the old rows until this
        // method builds a new one.
        adapter.notifyDataSetChanged(); // Говорим что измиения закончены
        // Передаем списку Адаптер из него он должен заполнится и показать данные
        list.setAdapter(adapter);
    }

    // Повторно показывает уже загруженные данные
    private void displayListView2() {
        // Reattaches the existing adapter without reloading. Before the first load finishes
        // adapter is null and the list stays empty.
        list = (ListView) view.findViewById(android.R.id.list);
        list.setAdapter(adapter); // Передаем уже сущестующему списку
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume already runs on the main thread, so runOnUiThread executes the Runnable at once
        // instead of posting it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // При запуске фрагмента данный метод отработает и покажет изминения
                displayListView2();
            }
        });
    }

    // Если произошел выход из аппа остановится AsyncTask
    @Override
    public void onDestroy() {
        // Stops a load still running when the fragment is destroyed. Its dialog is closed here
        // because onPostExecute will not run for a cancelled task.
        if (task != null) {
            task.cancel(true);
            mProgressDialog.dismiss();
        }
        // Вызываем destroy
        super.onDestroy();
    }
    // Download XML file from URL in background

    private class DownloadXML extends AsyncTask<Void, Void, Void> {
        /**
         * Starts as null for every new task instance. The doc == null check after parsing depends
         * on this.
         */
        private Document doc;

        //  Создаем ProgressDialog to show before we start

        @Override
        protected void onPreExecute() {
            // Every DownloadXML run opens a dialog that the user cannot cancel. The dialog closes
            // only in onPostExecute or in the code paths that cancel the task.
            super.onPreExecute();
            // Show Progress Dialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("Получение данных от сервера...");
            // Set progressdialog message
            mProgressDialog.setMessage("Загрузка...");
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            mProgressDialog.setCancelable(false);
            // Any Exception or Error from show() is only logged, so the load still runs when no
            // dialog can be shown.
            try { mProgressDialog.show();} catch (Exception e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();}
            catch (Error e){ e.printStackTrace();
                Log.e("Error",e.getMessage());}
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The cast requires the host to be MainActivity. The value is read once per run, on
            // the background thread.
            mode = ((MainActivity) getActivity()).value;
            if (mode == 1) {
                // A new list object replaces the field, so the adapter currently on screen keeps
                // its own list untouched until onPostExecute builds a new adapter.
                arraylist = new ArrayList<HashMap<String, String>>();
                // Set to 0 before downloading and switched to 1 by the failure paths below.
                status = 0; // При успешном соединении переводим на таб со статусом 0

                // Download and parse the XML

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(url1);
                try {
                    // If parsing throws, the catch blocks below fill five "Load error" rows.
                    // Because doc then stays null, the doc == null block further down replaces
                    // them with its own five "unavailable" rows.
                    doc = parser.getDomElement(xml);
                } catch (Exception e) {
                    Log.e("Error",e.getMessage());
                    e.printStackTrace();
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;  // При возникновении ошибок переводим на таб со статусом 1
                    for (int i = 0; i < 5; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TITLE, "Load error");
                        map.put(DATA, "");
                        arraylist.add(map);
                    } 
                    
                }catch (Error e){ e.printStackTrace();
                    Log.e("Error",e.getMessage());
                    e.printStackTrace();
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;  // При возникновении ошибок переводим на таб со статусом 1
                    for (int i = 0; i < 5; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TITLE, "Load error");
                        map.put(DATA, "");
                        arraylist.add(map);
                    } 
                }
                // One row is added per stat element. For example, three stat elements give three
                // maps with the five keys each, and status stays 0.
                if (doc != null) {
                    try {
                        // getElementsByTagName matches stat elements at any depth in document
                        // order, not only direct children of the root.
                        NodeList nl = doc.getElementsByTagName("stat");

                        // Cоздаем для того что б получить информацию из XML
                        for (int i = 0; i < nl.getLength(); i++) {
                            // Создаем переменную для списков 
                            HashMap<String, String> map = new HashMap<String, String>();
                            Element e = (Element) nl.item(i);

                            // Добавляем каждый узел в hashmap по ключам
                            map.put(TITLE, parser.getValue(e, TITLE));
                            map.put(DATA, parser.getValue(e, DATA));
                            map.put(LINK, parser.getValue(e, LINK));
                            map.put(TABS, parser.getValue(e, TABS));
                            map.put(IMG, parser.getValue(e, IMG));
                            arraylist.add(map); // add the hashmap into arrayList
                            // Set on every row. Any non-empty feed leaves load true; an empty feed
                            // leaves it unchanged.
                            load = true;
                        }
                    } catch (Exception e) {
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                    }
                }
                // Covers both a parse failure and a null document. Either way the result is five
                // placeholder rows with status 1, so the adapter skips images and taps.
                if (doc == null) {
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;
                    for (int i = 0; i < 5; i++) {
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
                            map.put(DATA, "");
                            arraylist.add(map);

                        } catch (Exception e) {
                            Log.e("Error",e.getMessage());
                            e.printStackTrace();
                            return null;
                        }
                    }

                }
            } else if (mode == 2) {
                // Same flow as mode 1, but it reads url2 into a local doc that shadows the field.
                // There is no try around getDomElement in this branch.
                arraylist = new ArrayList<HashMap<String, String>>();
                status = 0; // При успешном соединении переводим на таб со статусом 0
                // Download and parse the XML

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(url2);
                Document doc = parser.getDomElement(xml);
                if (doc != null) {
                    try {
                        NodeList nl = doc.getElementsByTagName("stat");

                        // Cоздаем для того что б получить информацию из XML
                        for (int i = 0; i < nl.getLength(); i++) {
                            // Создаем переменную для списков 
                            HashMap<String, String> map = new HashMap<String, String>();
                            Element e = (Element) nl.item(i);

                            // Добавляем каждый узел в hashmap по ключам
                            map.put(TITLE, parser.getValue(e, TITLE));
                            map.put(DATA, parser.getValue(e, DATA));
                            map.put(LINK, parser.getValue(e, LINK));
                            map.put(TABS, parser.getValue(e, TABS));
                            map.put(IMG, parser.getValue(e, IMG));
                            arraylist.add(map); // add the hashmap into arrayList
                            load = true;
                        }
                    } catch (Exception e) {
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                    }
                }
                if (doc == null) {
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;
                    for (int i = 0; i < 5; i++) {
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
                            map.put(DATA, "");
                            arraylist.add(map);

                        } catch (Exception e) {
                            Log.e("Error",e.getMessage());
                            e.printStackTrace();
                            return null;
                        }
                    }

                }
            } else if (mode == 3) {
                // No download happens in this branch. The list becomes five "no connection" rows
                // with status 1.
                arraylist = new ArrayList<HashMap<String, String>>();
                status = 1;
                for (int i = 0; i < 5; i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
                        map.put(DATA, "");
                        arraylist.add(map);

                    } catch (Exception e) {
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            // The result is carried in the fields arraylist, status and load, not in the return
            // value.
            return null;
        }

        /**
         * The dialog is dismissed before the list is rebuilt. runOnUiThread runs the Runnable at
         * once because onPostExecute is already on the main thread.
         */
        @Override
        protected void onPostExecute(Void args) {
            // Закрываем ProgressDialog

            mProgressDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    displayListView();

                }
            });

        }
    }

    /**
     * Started by the swipe refresh. It decides which URL to read from the isConnectingToInternet
     * results of the detector classes, and otherwise follows the same parse and fallback steps as
     * DownloadXML.
     */
    private class DownloadXML2 extends AsyncTask<Void, Void, Void> {
        Document doc;
        //  Создаем ProgressDialog to show before we start

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show Progress Dialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("Получение данных от сервера...");
            // Set progressdialog message
            mProgressDialog.setMessage("Загрузка...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            try { mProgressDialog.show();} catch (Exception e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();}
            catch (Error e){ e.printStackTrace();
                Log.e("Error",e.getMessage());}
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The single & evaluates both detectors every time. When both return true, the feed is
            // read from url1.
            if ((new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet()
                    & new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet())) {
                arraylist = new ArrayList<HashMap<String, String>>();
                status = 0; // При успешном соединении переводим на таб со статусом 0
                // Download and parse the XML

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(url1);
                try {
                    doc = parser.getDomElement(xml);
                } catch (Exception e) {
                    Log.e("Error",e.getMessage());
                    e.printStackTrace();
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;  // При возникновении ошибок переводим на таб со статусом 1
                    for (int i = 0; i < 5; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TITLE, "Load error");
                        map.put(DATA, "");
                        arraylist.add(map);
                    } 
                    
                }catch (Error e){ e.printStackTrace();
                    Log.e("Error",e.getMessage());
                    e.printStackTrace();
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;  // При возникновении ошибок переводим на таб со статусом 1
                    for (int i = 0; i < 5; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TITLE, "Load error");
                        map.put(DATA, "");
                        arraylist.add(map);
                    } 
                }
                // Unlike DownloadXML, a failure while reading elements in this branch throws away
                // the partial rows and shows five "Load error" rows with status 1.
                if (doc != null) {
                    try {
                        NodeList nl = doc.getElementsByTagName("stat");

                        // Cоздаем для того что б получить информацию из XML
                        for (int i = 0; i < nl.getLength(); i++) {
                            // Создаем переменную для списков 
                            HashMap<String, String> map = new HashMap<String, String>();
                            Element e = (Element) nl.item(i);

                            // Добавляем каждый узел в hashmap по ключам
                            map.put(TITLE, parser.getValue(e, TITLE));
                            map.put(DATA, parser.getValue(e, DATA));
                            map.put(LINK, parser.getValue(e, LINK));
                            map.put(TABS, parser.getValue(e, TABS));
                            map.put(IMG, parser.getValue(e, IMG));
                            arraylist.add(map); // add the hashmap into arrayList
                            load = true;
                        }
                    } catch (Exception e) {
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                        arraylist = new ArrayList<HashMap<String, String>>();
                        status = 1;  // При возникновении ошибок переводим на таб со статусом 1
                        for (int i = 0; i < 5; i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TITLE, "Load error");
                            map.put(DATA, "");
                            arraylist.add(map);
                        } 
                    }catch (Error e){  e.printStackTrace();
                        Log.e("Error",e.getMessage());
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
                // Reached with a null document, whether parsing threw or returned null. The result
                // is five "unavailable" rows with status 1.
                if (doc == null) {
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;
                    for (int i = 0; i < 5; i++) {
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
                            map.put(DATA, "");
                            arraylist.add(map);

                        } catch (Exception e) {
                            Log.e("Error",e.getMessage());
                            e.printStackTrace();
                            return null;
                        }
                    }

                }
            } else if (!new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet()
                    & new ConnectionDetector(getActivity().getApplicationContext()).isConnectingToInternet()
                    & new ConnectionDetectorx2(getActivity().getApplicationContext()).isConnectingToInternet()) {
                // Reached when ConnectionDetectorx reports false while ConnectionDetector and
                // ConnectionDetectorx2 both report true. This branch reads the feed from url2.
                arraylist = new ArrayList<HashMap<String, String>>();
                status = 0; // При успешном соединении переводим на таб со статусом 0
                // Download and parse the XML

                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(url2);
                try {
                    doc = parser.getDomElement(xml);
                } catch (Exception e) {
                    Log.e("Error",e.getMessage());
                    e.printStackTrace();
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;  // При возникновении ошибок переводим на таб со статусом 1
                    for (int i = 0; i < 5; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TITLE, "Load error");
                        map.put(DATA, "");
                        arraylist.add(map);
                    } 
                    
                }catch (Error e){ e.printStackTrace();
                    Log.e("Error",e.getMessage());
                    e.printStackTrace();
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;  // При возникновении ошибок переводим на таб со статусом 1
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

                        // Cоздаем для того что б получить информацию из XML
                        for (int i = 0; i < nl.getLength(); i++) {
                            // Создаем переменную для списков 
                            HashMap<String, String> map = new HashMap<String, String>();
                            Element e = (Element) nl.item(i);

                            // Добавляем каждый узел в hashmap по ключам
                            map.put(TITLE, parser.getValue(e, TITLE));
                            map.put(DATA, parser.getValue(e, DATA));
                            map.put(LINK, parser.getValue(e, LINK));
                            map.put(TABS, parser.getValue(e, TABS));
                            map.put(IMG, parser.getValue(e, IMG));
                            arraylist.add(map); // add the hashmap into arrayList
                            load = true;
                        }
                    } catch (Exception e) {
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                    }catch (Error e){ e.printStackTrace();
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                        arraylist = new ArrayList<HashMap<String, String>>();
                        status = 1;  // При возникновении ошибок переводим на таб со статусом 1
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
                    status = 1;
                    for (int i = 0; i < 5; i++) {
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
                            map.put(DATA, "");
                            arraylist.add(map);

                        } catch (Exception e) {
                            Log.e("Error",e.getMessage());
                            e.printStackTrace();
                            return null;
                        }
                    }

                }
            } else {
                // Every other combination of detector results ends up here and shows five "no
                // connection" rows with status 1.
                arraylist = new ArrayList<HashMap<String, String>>();
                status = 1;
                for (int i = 0; i < 5; i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
                        map.put(DATA, "");
                        arraylist.add(map);

                    } catch (Exception e) {
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Закрываем ProgressDialog

            mProgressDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    displayListView();

                }
            });

        }
    }

    /**
     * Started from setUserVisibleHint when network loading is switched off. It checks only
     * ConnectionDetectorx and then either shows placeholders or reads url1.
     */
    private class DownloadXML3 extends AsyncTask<Void, Void, Void> {
        private Document doc;
        //  Создаем ProgressDialog to show before we start

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Show Progress Dialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog title
            mProgressDialog.setTitle("Получение данных от сервера...");
            // Set progressdialog message
            mProgressDialog.setMessage("Загрузка...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            // Show progressdialog
            try { mProgressDialog.show();} catch (Exception e) {
                Log.e("Error",e.getMessage());
                e.printStackTrace();}
            catch (Error e){ e.printStackTrace();
                Log.e("Error",e.getMessage());}
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A false result skips the download entirely and produces five "no connection" rows
            // with status 1.
            if (!(new ConnectionDetectorx(getActivity().getApplicationContext()).isConnectingToInternet())) {
                arraylist = new ArrayList<HashMap<String, String>>();
                status = 1;
                for (int i = 0; i < 5; i++) {
                    try {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TITLE, "Нет стабильного  интернет соединения либо сервер недоступен");
                        map.put(DATA, "");
                        arraylist.add(map);

                    } catch (Exception e) {
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            } else {
                // The download path matches DownloadXML mode 1: it parses url1, turns stat
                // elements into rows, and falls back to placeholders on a null document.
                arraylist = new ArrayList<HashMap<String, String>>();
                status = 0; // При успешном соединении переводим на таб со статусом 0
                // Download and parse the XML
                XMLParser parser = new XMLParser();
                String xml = parser.getXmlFromUrl(url1);
                try {
                    doc = parser.getDomElement(xml);
                } catch (Exception e) {
                    Log.e("Error",e.getMessage());
                    e.printStackTrace();
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;  // При возникновении ошибок переводим на таб со статусом 1
                    for (int i = 0; i < 5; i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TITLE, "Load error");
                        map.put(DATA, "");
                        arraylist.add(map);
                    } 
                }catch (Error e){ e.printStackTrace();
                    Log.e("Error",e.getMessage());
                    e.printStackTrace();
                    arraylist = new ArrayList<HashMap<String, String>>();
                    status = 1;  // При возникновении ошибок переводим на таб со статусом 1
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

                        // Cоздаем для того что б получить информацию из XML
                        for (int i = 0; i < nl.getLength(); i++) {
                            // Создаем переменную для списков
                            HashMap<String, String> map = new HashMap<String, String>();
                            Element e = (Element) nl.item(i);

                            // Добавляем каждый узел в hashmap по ключам
                            map.put(TITLE, parser.getValue(e, TITLE));
                            map.put(DATA, parser.getValue(e, DATA));
                            map.put(LINK, parser.getValue(e, LINK));
                            map.put(TABS, parser.getValue(e, TABS));
                            map.put(IMG, parser.getValue(e, IMG));
                            arraylist.add(map); // add the hashmap into arrayList
                            load = true;
                        }
                    } catch (Exception e) {
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                    } catch (Error e){ e.printStackTrace();
                        Log.e("Error",e.getMessage());
                        e.printStackTrace();
                        arraylist = new ArrayList<HashMap<String, String>>();
                        status = 1;  // При возникновении ошибок переводим на таб со статусом 1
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
                    status = 1;
                    for (int i = 0; i < 5; i++) {
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(TITLE, "Раздел временно недоступен либо прервано соединение с интернетом");
                            map.put(DATA, "");
                            arraylist.add(map);

                        } catch (Exception e) {
                            Log.e("Error",e.getMessage());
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
            // Закрываем ProgressDialog

            mProgressDialog.dismiss();
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    displayListView();

                }
            });

        }
    }

    /**
     * Binds each row map to a row view. It reads the fragment's preferences and status fields
     * while doing so, and sets up the shared ImageLoader for the row images. The field initializer
     * for context calls getActivity, and the constructor then overwrites that value with its
     * argument.
     */
    public class ListViewAdapter extends BaseAdapter {
        // Задаем переменные которые нам нужны

        Context context = getActivity().getApplicationContext();
        /**
         * Same list object as the fragment's arraylist at construction time. Rows are read from
         * here by position.
         */
        ArrayList<HashMap<String, String>> data;
        private DisplayImageOptions options;
        ImageLoaderConfiguration config;
        LayoutInflater inflater;
        RelativeLayout rl;

        public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
            this.context = context;
            data = arraylist;

            // options is still null when this builder runs, because it is assigned below. Each
            // displayImage call passes options explicitly.
            config = new ImageLoaderConfiguration.Builder(context)// Here pass the settings to ImageLoader
                    .defaultDisplayImageOptions(options)
                    .threadPriority(Thread.NORM_PRIORITY)
                    .denyCacheImageMultipleSizesInMemory()
                    .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCache(new WeakMemoryCache())
                    .build();
            // Shows pbar while an image loads and caches results in memory and on disk. RGB_565
            // uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT decodes large images at an
            // integer subsample factor.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.pbar) // resource or drawable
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
            // For placeholder lists this is always 5; for feed lists it is the number of stat
            // elements.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values. Rows are read straight from data by
            // position, both in getView and in the click handler.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Read for every row, so a change to the list preferences applies to rows inflated
            // after it.
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity()); // Получаем наши настройки
            ViewHolder viewHolder;
            // измение цвета списков
            if (convertView == null) {
                String listPref = preferences.getString("list", "0");
                // "list" is stored as a string. "0" selects listitem1 with container ll1, and "1"
                // selects listview_item with container rl1.
                int listMode = Integer.valueOf(listPref);
                switch (listMode) {
                    case 0:
                        convertView = LayoutInflater.from(context).inflate(R.layout.listitem1, parent, false);
                        RelativeLayout ll = (RelativeLayout) convertView.findViewById(R.id.ll1);
                        // "listo" picks the row background: "0" uses fone and "1" uses
                        // menu_dropdown_panel_style. Other values leave the layout's own
                        // background.
                        String backgroundPref = preferences.getString("listo", "0"); // Проверка выбранного фона списка
                        int backgroundMode = Integer.valueOf(backgroundPref);
                        switch (backgroundMode) {
                            case 0:
                                ll.setBackgroundResource(R.drawable.fone); // замена фона list
                                break;
                            case 1:
                                ll.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
                                break;
                        }
                        break;
                    case 1:
                        convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, parent, false);
                        rl = (RelativeLayout) convertView.findViewById(R.id.rl1);
                        backgroundPref = preferences.getString("listo", "0"); // Проверка выбранного фона списка
                        backgroundMode = Integer.valueOf(backgroundPref);
                        switch (backgroundMode) {
                            case 0:
                                rl.setBackgroundResource(R.drawable.fone); // замена фона list
                                break;
                            case 1:
                                rl.setBackgroundResource(R.drawable.menu_dropdown_panel_style);
                                break;
                        }
                        break;
                }
                // The holder caches the view lookups and is stored in the tag, so recycled rows
                // skip findViewById.
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // resultp is a fragment-level field, overwritten for every row bound. The click
            // listener therefore reads data by its captured position instead of using resultp as
            // it was at bind time.
            resultp = data.get(position);
            // Get the title
            try {
                // Placeholder rows carry only title and data, so they show their message text
                // here.
                viewHolder.rank.setText((resultp.get(TITLE)));
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.rank.setText("load Error");
            }catch (Error e) {
                e.printStackTrace();
                viewHolder.rank.setText("");
            }

            // The "imp" preference, default true, controls the second text view. When it is false
            // that view is not set, so a recycled row keeps whatever text it showed before.
            if (preferences.getBoolean("imp", true)) {
                // Get the data
                try {// проверка на ошибки
                    viewHolder.country.setText((resultp.get(DATA)));
                } catch (Exception e) {
                    e.printStackTrace();
                    viewHolder.country.setText("");
                }catch (Error e) {
                    e.printStackTrace();
                    viewHolder.country.setText("");
                }
            }
            // init on the following line runs for every row. ImageLoader keeps the first
            // configuration it received and ignores later calls.
            resultp = data.get(position);
            //Show Images
            ImageLoader.getInstance().init(config);
            // Images are requested only for feed rows, because placeholder rows have no IMG entry
            // and get(IMG).trim() would throw on them.
            if (status == 0) {
                try {
                    // The URL is trimmed before use. FIT_CENTER is applied while the pbar
                    // placeholder shows, and CENTER_CROP once the bitmap arrives.
                    ImageLoader.getInstance().displayImage(resultp.get(IMG).trim(), viewHolder.flag, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            viewHolder.flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed load falls back to the nocon drawable through
                            // PicassoBigCache, with pbar shown meanwhile and saved shown if that
                            // load fails too.
                            PicassoBigCache.INSTANCE.getPicassoBigCache(context)
                                    .load(R.drawable.nocon).error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            viewHolder.flag.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon)
                            .error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag);
                }
                catch (Error e) {
                    e.printStackTrace();
                    PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon)
                            .error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag);
                }
            } else {
                // Placeholder rows (status 1) always show nocon, because they have no image
                // address.
                PicassoBigCache.INSTANCE.getPicassoBigCache(context).load(R.drawable.nocon)
                        .error(R.drawable.saved).fit().centerCrop().placeholder(R.drawable.pbar).into(viewHolder.flag);
            }
            // Capture ListView item click
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Taps act only on feed rows. Placeholder lists ignore them because their maps
                    // have no link or tab entries.
                    if (status == 0) {
                        resultp = data.get(position);
                        // Opens a webon fragment with the tapped row's link, tabs and title passed
                        // as string arguments.
                        webon fragment = new webon();
                        Bundle args = new Bundle();
                        args.putString("link", resultp.get(LINK));
                        args.putString("tabs", resultp.get(TABS));
                        args.putString("title", resultp.get(TITLE));
                        fragment.setArguments(args);
                        FragmentManager fr = getFragmentManager();
                        // add keeps this list underneath the new fragment instead of replacing it.
                        // Back-stack entry lets the back button remove webon and show the list
                        // again.
                        fr.beginTransaction().add(R.id.root_frame4, fragment).addToBackStack(null).commit();
                    }
                }
            });
            return convertView;
        }
           // Создаем viewHolder для правильной работы адаптера
        private class ViewHolder {

            TextView rank;
            TextView country;
            TextView population;
            ImageView flag;

            /**
             * Looks up rank, country and flag once per inflated row. population is never looked up
             * and stays null.
             */
            public ViewHolder(View view) {
                rank = (TextView) view.findViewById(R.id.rank);
                country = (TextView) view.findViewById(R.id.country);
                flag = (ImageView) view.findViewById(R.id.flag);

            }
        }
    }
}
