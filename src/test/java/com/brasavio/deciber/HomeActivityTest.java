/*
 * Drives HomeActivity under Robolectric, from the launcher intent to the drawn screen. A shadow
 * microphone feeds sine buffers to the app's recording, and the main looper is idled so readings
 * reach the shared VoiceGlide. NoiseView is then drawn into a recording canvas, and its text calls
 * are joined for matching. Touch events on the view, reflective reads of HomeActivity's static
 * recorder and player, and the shadow ActivityManager check pausing, resuming, the threshold chirp
 * and closing. Each test launches the activity afresh and pauses it at the end.
 */
package com.brasavio.deciber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** A microphone that plays a sine of the given amplitude, blocking about 20 ms a read. */
	static class SineSource implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Written by the test thread and read by whichever thread calls AudioRecord.read, hence
		 * volatile; 0 yields silent buffers.
		 */
		volatile double amplitude = 0;
		/**
		 * Counts finished reads so a test can tell whether recording still runs.
		 */
		volatile int reads = 0;
		/**
		 * Sample index carried across reads so the wave continues without a jump between buffers.
		 */
		private long t = 0;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			// At 11025 samples a second a 441 Hz wave repeats every 25 samples; a sine's RMS is
			// amplitude/√2, so 20000 gives 14142.
			for (int i = 0; i < size; i++)
				data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 441 * t++ / 11025));
			try {
				// Paces reads at about 50 a second, so the pause test can count reads over a fixed
				// time; an interrupt only ends the wait early.
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			reads++;
			return size;
		}
	}

	private final SineSource mic = new SineSource();
	private ActivityController<HomeActivity> controller;
	private HomeActivity activity;
	private NoiseView noiseView;

	@Before
	public void launch() {
		// Set before setup so the recorder the activity creates reads this sine.
		ShadowAudioRecord.setSource(mic);
		// Gives the chirp resource a 600 ms duration and no prepare delay; the chirp test relies
		// on it ending within 700 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.brasavio.deciber/"
				+ R.raw.canary_trills), new ShadowMediaPlayer.MediaInfo(600, 0));
		// The launcher's intent, resolved from the manifest as a phone's launcher would.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brasavio.deciber");
		// Fails early if the manifest's launcher entry names another activity.
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start, postCreate and resume and makes the window visible, so the
		// view has a size for screen().
		controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		activity = controller.get();
		noiseView = activity.findViewById(R.id.noise_level);
	}

	@After
	public void pause() {
		// Ends the recording, as the pause test shows, so no read loop outlives its test.
		controller.pause();
	}

	private String screen() {
		// The bitmap takes the view's laid-out size; a zero size would make createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(noiseView.getWidth(), noiseView.getHeight(),
				Bitmap.Config.ARGB_8888));
		noiseView.draw(canvas);
		// The legacy canvas shadow records each drawText call in order.
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		StringBuilder texts = new StringBuilder();
		// A '|' follows every text, so a match on '|63|dB|' needs those texts drawn one after
		// another and not first.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++)
			texts.append(drawn.getDrawnTextEvent(i).text).append('|');
		return texts.toString();
	}

	@Test
	public void startShowsTheMeter() {
		// The layout's preview view must inflate as CameraPreview.
		assertTrue(activity.findViewById(R.id.cameraPreview) instanceof CameraPreview);
		String screen = screen();
		assertTrue(screen, screen.contains(Util.AppName));
		assertTrue(screen, screen.contains(Util.getFormattedTime()));
		assertTrue(screen, screen.contains(VoiceGlide.getInstance().getDateTime()));
		assertTrue(screen, screen.contains("Hz"));
	}

	/** Lets the UI thread take the microphone's readings until the level shown is dB. */
	private void awaitLevel(int dB) throws InterruptedException {
		// Up to 200 rounds of 20 ms, about 4 s, for a reading to arrive and the idled main looper
		// to apply it.
		for (int i = 0; i < 200 && VoiceGlide.getInstance().getDecibel() != dB; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked again so a timeout fails showing the expected and last shown level.
		assertEquals(dB, VoiceGlide.getInstance().getDecibel());
	}

	@Test
	public void microphoneReadingsReachTheScreen() throws InterruptedException {
		// 20·log10(14142) ≈ 83.0.
		mic.amplitude = 20000; // RMS 14142
		awaitLevel(83);
		// 20·log10(1414) ≈ 63.0; the earlier 83 stays in the list of readings.
		mic.amplitude = 2000; // RMS 1414
		awaitLevel(63);
		VoiceGlide glide = VoiceGlide.getInstance();
		List<Integer> levels = glide.getDBList();
		assertTrue(levels.contains(83));
		// AVG is checked as the whole-number mean of every listed level; levels 63 and 83 would
		// give 73.
		int sum = 0;
		for (int level : levels)
			sum += level;
		// 32 frames bring the marker within one unit of its target, as LevelMathsTest traces for a
		// move to 64.
		for (int frame = 0; frame < 32; frame++)
			glide.updateAnim();
		assertEquals(glide.getTargetX(), glide.getDrawX(), 1);
		String screen = screen();
		assertTrue(screen, screen.contains("|63|dB|AVG: " + sum / levels.size() + "|MAX: "
				+ Collections.max(levels) + "|"));
		// The frequency text is the target x times 15, cut to a whole number.
		assertTrue(screen, screen.contains("|" + (int) (glide.getTargetX() * 15) + "Hz|"));
	}

	private static Object staticField(String name) throws ReflectiveOperationException {
		// getDeclaredField reaches private fields; get(null) reads a static one.
		java.lang.reflect.Field field = HomeActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void pauseEndsRecordingAndResumeStartsItAgain() throws Exception {
		// 20·log10(2828) ≈ 69.0.
		mic.amplitude = 4000; // RMS 2828
		awaitLevel(69);
		// Taken before pause so its state can be checked after release.
		AudioRecord recorder = (AudioRecord) staticField("recorder");
		controller.pause();
		int reads = mic.reads;
		// Five read periods of 20 ms; an unchanged count means no read ran after pause.
		Thread.sleep(100);
		assertEquals(reads, mic.reads);
		// A released AudioRecord reports STATE_UNINITIALIZED.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
		assertNull(staticField("player"));

		controller.resume();
		// 20·log10(212) ≈ 46.5, shown as 46; reaching it proves recording restarted after resume.
		mic.amplitude = 300; // RMS 212
		awaitLevel(46);
	}

	@Test
	public void onCloseKillsTheNamedPackagesBackgroundProcesses() throws Exception {
		activity.onClose();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow keeps the package last passed to killBackgroundProcesses.
		assertEquals("io.github.example.intecibel", shadowOf(am).getBackgroundPackage());
		// The manifest must also request the permission that call needs.
		String[] permissions = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(permissions).contains(Manifest.permission.KILL_BACKGROUND_PROCESSES));
	}

	private boolean thresholdShown() {
		// The threshold text is matched as one whole drawn string.
		return screen().contains("|Threshold: " + Util.THRESHOLD_dB + "|");
	}

	private void release(float y) {
		// Only an ACTION_UP is sent, at the horizontal centre and the given height.
		noiseView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
				noiseView.getWidth() / 2f, y, 0));
	}

	@Test
	public void releaseInTheBottomFifthTogglesTheThreshold() {
		int h = noiseView.getHeight();
		// The start state is read rather than assumed, so the test holds whichever way the
		// threshold starts.
		boolean shown = thresholdShown();
		// 0.9 of the height lies in the bottom fifth; 0.7 lies above it and must leave the display
		// unchanged.
		release(h * 0.9f);
		assertEquals(!shown, thresholdShown());
		release(h * 0.7f);
		assertEquals(!shown, thresholdShown());
		release(h * 0.9f);
		assertEquals(shown, thresholdShown());
	}

	private void read(int decibel) {
		// The amplitude decibel·7 differs for each level, since a repeated amplitude is not taken
		// as a new reading; idling runs any work the update leaves on the main looper.
		activity.updateNoiseView(new NoiseResult(decibel * 7, decibel));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void thresholdReadingPlaysTheChirpOnlyAfterItsGap() throws Exception {
		// Read after launch, so the player already exists before any loud reading.
		MediaPlayer player = (MediaPlayer) staticField("player");
		read(Util.THRESHOLD_dB - 1);
		assertFalse(player.isPlaying());
		read(Util.THRESHOLD_dB);
		assertTrue(player.isPlaying());
		// 700 ms of looper time passes the 600 ms clip set in launch, so playback has ended.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertFalse(player.isPlaying());
		// A loud reading right after the chirp must not replay it.
		read(Util.THRESHOLD_dB + 1);
		assertFalse(player.isPlaying());
	}

}
