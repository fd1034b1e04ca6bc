/*
 * Shows an indeterminate progress dialog while a background task queries three connection
 * detectors and reduces their answers to a status code held in ok. It then shows the matching
 * message and starts MainActivity with that code under the extra "key", finishing this screen.
 * onCreate starts the task, onPreExecute builds the dialog, and onDestroy shares that dialog and
 * cancels the task.
 */
package com.quaterix.ss;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

public class launcher extends Activity {

    /**
     * Stays 0 until doInBackground sets it; AsyncTask runs onPostExecute only after doInBackground
     * returns, so the main thread sees the final value.
     */
    private int ok;

    ProgressDialog myProgressDialog;

    private launch task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ln);

        task = new launch();
        // A newly constructed task is always PENDING, so this passes; the thread pool executor
        // lets it run alongside other AsyncTasks instead of queuing on the serial default.
        if (task.getStatus() == AsyncTask.Status.PENDING)
        {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onDestroy()
    {
        if (task!=null)
        {
            // Cancelling also prevents onPostExecute from running, so no delayed launch happens
            // after destruction, and its dialog is closed here instead.
            task.cancel(true);
            myProgressDialog.dismiss();
        }
        super.onDestroy();
    }


    private class launch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new ProgressDialog(launcher.this);
            myProgressDialog.setTitle("Проверка интернет соединения...");
            myProgressDialog.setMessage("Подождите...");
            myProgressDialog.setIndeterminate(true);
            myProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {


            ConnectionDetectorx cdx = new ConnectionDetectorx(launcher.this);

            ConnectionDetectorx2 cdx2 = new ConnectionDetectorx2(launcher.this);

            ConnectionDetector cd = new ConnectionDetector(launcher.this);

            // 1: first server reachable, 2: only the second one, 3: no connection
            Boolean isInternetPresent=cdx.isConnectingToInternet()&cd.isConnectingToInternet();

            if (isInternetPresent) {
                ok=1;
            } else {
                // cdx is queried a second time, so its answer may differ from the first call.
                // Example: cdx false, cd true, cdx2 true gives 2.
                Boolean isInternetPresent2=!cdx.isConnectingToInternet()&cd.isConnectingToInternet()&cdx2.isConnectingToInternet();
                if (isInternetPresent2) {ok=2;} else ok=3;

            }
            return null;
        }



        @Override
        protected void onPostExecute(Void arr) {

            if (ok==3) {myProgressDialog.setMessage("Соединение не установлено");}
            if (ok==2) {myProgressDialog.setMessage("Соединение с сервером №2 установлено");}
            if (ok==1) {myProgressDialog.setMessage("Соединение с сервером №1 установлено");}



            // Created on the main thread, so the runnable runs there about 50 ms later, after the
            // message above is set.
            Handler hn = new Handler();
            hn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    myProgressDialog.dismiss();
                    Intent myIntent = new Intent(launcher.this, MainActivity.class);
                    // The next screen receives 1, 2 or 3; finish then removes this screen from the
                    // back stack.
                    myIntent.putExtra("key", ok);
                    launcher.this.startActivity(myIntent);
                    launcher.this.finish();
                }
            }, 50);
        }
    }



}
