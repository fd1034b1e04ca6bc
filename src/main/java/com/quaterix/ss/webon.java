/*
 * Shows the page named by the "link" argument in a WebView, with a banner ad and a save button
 * that appears on each touch and fades out over five seconds. Saving begins with a background
 * lookup of the "title" argument in the main table of Database. If no row matches, SaveService is
 * started with the trimmed link, title and tabs. On a match, the button path asks in a dialog,
 * while the automatic path, turned on by the "as" preference, only shows a toast. The lookup's
 * result reaches onPostExecute through shared fields such as alreadySaved, title and trimmedSite.
 * The database is opened in onCreateView and closed in onDestroy.
 */
package com.quaterix.ss;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.quaterix.saver.Database;
import com.quaterix.saver.SaveService;

public class webon extends Fragment implements View.OnClickListener {
    WebView mWebView;
    protected String site;
    protected String title;
    /**
     * Boxed flag, set to false at the start of every lookup and to true when any row matches; it
     * is read only after a lookup has set it.
     */
    Boolean alreadySaved;
    protected String tab;
    /**
     * The link with surrounding whitespace removed; when it is empty, no save is started.
     */
    private String trimmedSite;
    Database workdb;
    /**
     * Readable handle taken from workdb and queried from the background threads of both lookups.
     */
    SQLiteDatabase db;
    String selectQuery;
    Cursor cursor;
    LinearLayout ln;
    float x = 0;
    AdRequest adRequest;
    AdView adView;
    Button btn;
    boolean autoCheck;
    SharedPreferences preferences;
    ProgressBar progressBar;
    ProgressBar progressBar2;
    WebView web;
    /**
     * Alpha goes from 1 to 0; this one instance is reset and restarted on every touch.
     */
    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1, 0);
    /** The save check under way, if any: a newer check or leaving cancels it. */
    AsyncTask<Void, Void, Void> task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_layout_three, container,
                false);

        adView = (AdView) myView.findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        // call db
        workdb = new Database(this.getActivity().getApplicationContext());
        db = workdb.getReadableDatabase();
        btn = (Button) myView.findViewById(R.id.button1);
        btn.setOnClickListener(this);
        LinearLayout ln = (LinearLayout) myView.findViewById(R.id.lr1);
        progressBar = (ProgressBar) myView.findViewById(R.id.progressBar12);

        mWebView = (WebView) myView.findViewById(R.id.webView1);
        progressBar2 = (ProgressBar) myView.findViewById(R.id.progressBar1);
        progressBar2.setVisibility(View.GONE);
        // The arguments must carry a non-null "link", because trim below dereferences it.
        site = getArguments().getString("link");
        btn.setVisibility(View.GONE);
        trimmedSite = site.trim();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference defaults to false; when it is true, the automatic lookup starts right
        // away, before the page has loaded.
        autoCheck = preferences.getBoolean("as", false);
        if (autoCheck) {
            task = new Checks().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        final WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // Routes link clicks back into this WebView and drives progressBar.
        mWebView.setWebViewClient(new myWebClient());
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // adMob
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad view stays gone until an ad has loaded, so a failed load leaves no empty
                // space.
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {

            }
        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Save button shows on touch and fades out again
        fadeOutAnimation.setDuration(5000);
        // fillAfter keeps the button transparent after the fade, and onAnimationEnd then sets it
        // to GONE so it can no longer be clicked.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                btn.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                btn.setVisibility(View.VISIBLE);
            }
        });
        ln.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action drops the pointer-index bits, so a down event compares equal
                // to ACTION_DOWN.
                final int action = MotionEventCompat.getActionMasked(event);
                switch (action) {

                    case MotionEvent.ACTION_DOWN: {
                        btn.setVisibility(View.VISIBLE);
                        // Each touch restarts the full five-second fade from opaque.
                        fadeOutAnimation.reset();
                        btn.startAnimation(fadeOutAnimation);
                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so the layout's own touch handling
                // still runs.
                return false;
            }
        });

        // Loads the link as given, while saves use the trimmed copy.
        mWebView.loadUrl(site);
        return myView;
    }


    @Override
    public void onClick(View v) {
        // The button always runs the check first. Saving happens only after the lookup decides
        // whether to warn about a duplicate. A check still under way, such as the automatic one,
        // is cancelled, and checks run one at a time since they share the fields.
        if (task != null) {
            task.cancel(true);
        }
        task = new Check().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        // Cancels the check under way, so it never posts back without an activity, and closes
        // the database opened in onCreateView.
        if (task != null) {
            task.cancel(true);
        }
        workdb.close();
        super.onDestroy();
    }

    /**
     * Rereads title and tabs from the arguments and hands the saving to SaveService. The link goes
     * in EXTRA_TEXT, the title under "t" and the tabs under "tabs".
     */
    private void startSave(String t) {
        Bundle b = getArguments();
        title = b.getString("title");
        tab = b.getString("tabs");
        final Intent intent = new Intent(getActivity(), SaveService.class);
        intent.putExtra(Intent.EXTRA_TEXT, t);
        intent.putExtra("t", title);
        intent.putExtra("tabs", tab);
        getActivity().startService(intent);
    }

    /**
     * Lookup started by the button; a duplicate title leads to a confirmation dialog instead of a
     * silent save.
     */
    private class Check extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar2.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle b = getArguments();
            title = b.getString("title");
            tab = b.getString("tabs");
            // Recomputed here so that the post step uses the current link.
            trimmedSite = site.trim();
            // Reset first, so a match found by an earlier lookup does not carry over.
            alreadySaved = false;
            selectQuery = "SELECT * FROM main where title= ?";
            // String.valueOf turns a null title into the text "null", so a missing title is looked
            // up as that string.
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(title)});
            // Only the row count decides the result: with two matching rows the loop sets the flag
            // twice and it ends true, and with zero rows it stays false.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    alreadySaved = true;
                    cursor.moveToNext();
                }
                cursor.close();
                return null;
            }

            cursor.close();
            return null;

        }

        @Override
        protected void onPostExecute(Void args) {
            progressBar2.setVisibility(View.GONE);
            // onPostExecute already runs on the UI thread. onDestroy cancels the lookup, so the
            // fragment is still attached here.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No match means the save starts at once, provided the trimmed link is
                    // non-empty.
                    if (alreadySaved == false) {
                        Toast.makeText(getActivity(), "Сохранение", Toast.LENGTH_SHORT).show();
                        if (trimmedSite.length() > 0) {
                            startSave(trimmedSite);
                        }

                    }
                    if (alreadySaved == true) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Запись уже сохранена");
                        builder.setMessage("Сохранить запись:" + title);
                        // Confirming saves again even though a row with this title already exists.
                        builder.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Toast.makeText(getActivity(), "Сохранение", Toast.LENGTH_SHORT).show();
                                if (trimmedSite.length() > 0) {
                                    startSave(trimmedSite);
                                }

                            }
                        });
                        // Declining does nothing; the dialog just closes.
                        builder.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                        builder.setCancelable(true);
                        builder.create();
                        builder.show();
                    }
                }
            });
        }
    }

    /**
     * Runs the same lookup as Check for the automatic path, but a duplicate only produces a toast
     * and is never saved again.
     */
    private class Checks extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar2.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Bundle b = getArguments();
            title = b.getString("title");
            tab = b.getString("tabs");
            trimmedSite = site.trim();
            alreadySaved = false;
            selectQuery = "SELECT * FROM main where title= ?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(title)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    alreadySaved = true;
                    cursor.moveToNext();
                }
                cursor.close();
                return null;
            }

            cursor.close();
            return null;

        }

        @Override
        protected void onPostExecute(Void args) {
            progressBar2.setVisibility(View.GONE);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same no-match branch as in Check: a toast, then a save if the link is
                    // non-empty.
                    if (alreadySaved == false) {
                        Toast.makeText(getActivity(), "Сохранение", Toast.LENGTH_SHORT).show();
                        if (trimmedSite.length() > 0) {
                            startSave(trimmedSite);
                        }

                    } else {

                        // When a match is found, the automatic check stops at this toast.
                        Toast.makeText(getActivity(), "Запись уже сохранена", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The bar is shown only when a link inside the page is followed, because the first
            // loadUrl does not pass through this method.
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            // Returning true marks the URL as handled, since the view has already been told to
            // load it.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar after every finished page, including the first one.
            progressBar.setVisibility(View.GONE);

        }

    }
}
