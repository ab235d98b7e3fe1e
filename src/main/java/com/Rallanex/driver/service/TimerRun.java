/*
 * Keeps a waiting-time clock for an ongoing trip and publishes it as an "HH:MM:SS" string in the
 * static sTimer. Each start command switches OngoingAct's waiting button to its stop state and
 * loads the saved total from MainActivity.mMyStatus. It then reposts a handler runnable that adds
 * the time since the start to that total. Destroying the service switches the button back and
 * saves the total plus the current run, so repeated start/stop cycles accumulate.
 */
package com.Rallanex.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.Telvetra.driver.MainActivity;
import com.Telvetra.driver.OngoingAct;
import com.Telvetra.driver.R;

import java.util.Locale;

public class TimerRun extends Service {

	private long startTime = 0L;

	private final Handler myHandler = new Handler();
	long timeInMillies = 0L;
	long timeSwap = 0L;
	long finalTime = 0L;

 	public static String sTimer = "00:00:00";

	private String Tag;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		startTime();

		return super.onStartCommand(intent, flags, startId);
	}


	private void startTime() {
		OngoingAct.WaitingTxt.setTag("stop");
		OngoingAct.WaitingTxt.setText("" + getResources().getString(R.string.stop_waiting));
		startTime = SystemClock.elapsedRealtime();
		timeSwap = MainActivity.mMyStatus.getsaveTime();
		myHandler.postDelayed(updateTimerMethod, 0);
	}

	private final Runnable updateTimerMethod = new Runnable() {
		public void run() {
			// elapsedRealtime keeps counting during deep sleep, so waiting with the screen off counts.
			timeInMillies = SystemClock.elapsedRealtime() - startTime;
			// E.g. a saved 65000 ms plus 3600000 ms elapsed gives 3665000 ms, that is 3665 s,
			// shown as "01:01:05".
			finalTime = timeSwap + timeInMillies;
			int seconds = (int) (finalTime / 1000);
			int minutes = seconds / 60;
			seconds = seconds % 60;
			int hour = minutes / 60;
			minutes = minutes % 60;
			sTimer = String.format(Locale.UK,"%02d", hour) + ":" + String.format(Locale.UK,"%02d", minutes) + ":" + String.format(Locale.UK,
					"%02d", seconds);
			// Reposts itself with no delay, so the string is refreshed on each pass until stoptime
			// removes the callback.
			myHandler.postDelayed(this, 0);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		stoptime();
		MainActivity.mMyStatus.setsaveTime(timeSwap);
	}

	private void stoptime() {
		OngoingAct.WaitingTxt.setTag("start");
		OngoingAct.WaitingTxt.setText("" + getResources().getString(R.string.start_waiting));
		// Must run before onDestroy saves timeSwap; otherwise the current run would be lost from
		// the saved total.
		timeSwap += timeInMillies;
		myHandler.removeCallbacks(updateTimerMethod);
	}

}
