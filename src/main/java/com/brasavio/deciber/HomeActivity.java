/*
 * Runs the full-screen portrait meter screen. onResume starts a thread that reads 16-bit mono
 * microphone samples at 11025 Hz and passes each buffer's NoiseResult to updateNoiseView, which
 * posts it to the NoiseView on the UI thread. onPause sets the shared shouldStop flag, waits for
 * that thread, then releases the recorder and the chirp MediaPlayer. The recorder, buffer, helper
 * and player sit in static fields shared by the recording thread and the UI, so startHook must run
 * before endHook.
 */
package com.brasavio.deciber;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.WindowManager;

public class HomeActivity extends Activity implements UIHelper {

	private static final String APP_TAG = HomeActivity.class.getSimpleName();
	private CameraPreview mPreview;
	private static MediaPlayer player = null;
	private static int play_counter = 0;
	private static long lastPlayed = 0;

	private static AudioRecord recorder;
	private Thread audioThread;
	private static UIHelper uiHelper;
	private static short[] data;
	private static int minBufferSize = AudioRecord
			.getMinBufferSize(11025, AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
	private NoiseView noiseView;
	/**
	 * Volatile so the recording loop sees the stop request that the UI thread writes in endHook.
	 */
	static volatile Boolean shouldStop = false;

	public void updateNoiseView(final NoiseResult result) {
		// Called from the recording thread, so the view update is posted to the UI thread, which
		// is the only thread allowed to touch views.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (noiseView != null)
					noiseView.updateNoiseView(result);
			}
		});
	}

	/**
	 * Each call that passes uses up the next gap in Util.playTimes: with gaps of 0, 5000 and 20000
	 * ms, the first chirp plays at once, the second needs 5 s since the first, the third 20 s
	 * since the second, and after three plays it always returns false.
	 */
	private static boolean canPlay(long current) {
		if (play_counter < Util.playTimes.length
				&& current - lastPlayed >= Util.playTimes[play_counter]) {
			lastPlayed = current;
			play_counter++;
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_home);
		noiseView = findViewById(R.id.noise_level);
		noiseView.setHapticFeedbackEnabled(true);
		mPreview = findViewById(R.id.cameraPreview);
	}

	public static void playChirp() {

		long current = System.currentTimeMillis();
		// canPlay is checked last, so a missing or still-playing player does not use up a gap.
		if (player != null && !player.isPlaying() && canPlay(current))
			try {
				player.start();
			} catch (Exception e) {
				Log.e(APP_TAG, "playChirp() Failed");
			}
	}

	private void startHook() {
		initRecording(this);
		audioThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Urgent-audio priority helps the reading loop keep pace with the recorder.
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
				runRecord();
			}
		});
		audioThread.start();
	}

	private static void initRecording(UIHelper helper) {
		uiHelper = helper;
		try {
			int bufferSize = AudioRecord.getMinBufferSize(11025,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// The buffer holds as many shorts as the minimum buffer size reports in bytes.
			data = new short[bufferSize];
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 11025,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset here so that a thread started after an earlier endHook does not exit at once.
		shouldStop = false;
	}

	private static void runRecord() {
		try {
			recorder.startRecording();
			while (shouldStop == false) {
				// The blocking read fills the whole buffer, and each filled buffer becomes one
				// NoiseResult.
				recorder.read(data, 0, data.length);
				uiHelper.updateNoiseView(Util.getNoiseResult(data));

			}
			recorder.stop();
			Log.d(APP_TAG, "record done...");
		} catch (Throwable e) {
			Log.d(APP_TAG, "record failed..." + e.getMessage());
			// Any failure, including a recorder that could not be created in initRecording, ends
			// the whole process.
			System.exit(-1);
		}

	}

	private void endHook() {
		shouldStop = true;
		try {
			// Waits for the loop to end before the recorder is stopped and released, so the thread
			// never reads from a released recorder.
			audioThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
		recorder.stop();
		recorder.release();
	}

	public void onPause() {
		super.onPause();
		endHook();
		if (player != null) {
			player.stop();
			player.release();
			// Nulled so that playChirp skips until onResume creates a new player.
			player = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startHook();
		player = MediaPlayer.create(this, R.raw.canary_trills);

		player.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});
	}

	public void onClose() {
		try {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			if (am != null)
				am.killBackgroundProcesses("io.github.example.intecibel");
		} catch (Exception exc) {
			Log.d(APP_TAG, "onClose Exception:: " + exc.getMessage());
		}
	}

}
