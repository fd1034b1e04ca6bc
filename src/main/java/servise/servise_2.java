package servise;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.quaterix.ss.update;

/**
 * Checks for new publications: runs the update task when started and again every INTERVAL while
 * it runs.
 */
public class servise_2 extends Service {

	/**
	 * 60 * 60 * 1000 ms is one hour.
	 */
	public static final long INTERVAL = 60 * 60 * 1000;

	private final Handler handler = new Handler();

	private final Runnable check = new Runnable() {
		@Override
		public void run() {
			new update(servise_2.this).execute();
			// Posted after the task starts, so each hour is counted from the previous check.
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cleared first so that repeated starts leave one pending check, not one per start.
		handler.removeCallbacks(check);
		check.run();
		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
