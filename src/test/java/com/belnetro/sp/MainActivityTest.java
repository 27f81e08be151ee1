/*
 * Tests for the start screen's GO run. The run plays yourmarks, waits untilSetTime, plays set,
 * waits a random time within the range, then plays shot; accelerometer movement then gives the
 * reaction time, a false start or a result dialog with Save and Discard. setUp installs fake media
 * players and one fake accelerometer before each launch. The looper clock is moved with idleFor
 * for the scheduled sounds, while real Thread.sleep supplies the reaction times, which idleFor
 * does not advance.
 */
package com.belnetro.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Collects each player's shadow as it is created, so played() can find a player by its source
	 * resource.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private Context context;
	private Sensor accelerometer;
	private SensorManager sensorManager;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Button button;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Every source reports a 100 ms duration and no preparation delay, so players are ready as
		// soon as they are created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Registers an accelerometer with the shadow sensor manager, so the activity can find one
		// to listen to.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensorManager).addSensor(accelerometer);
	}

	/** Stores the settings in seconds as the settings screen does, then starts the app. */
	private void launch(int untilSet, int first, int last, boolean acc) {
		// Values are seconds, written to "lastValues", where ConfigActivity saves them.
		Prefs.setMyIntPref(context, untilSet, "untilSetTime", "lastValues");
		Prefs.setMyIntPref(context, first, "firstRange", "lastValues");
		Prefs.setMyIntPref(context, last, "lastRange", "lastValues");
		Prefs.setMyBooleanPref(context, acc, "toggle", "lastValues");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		button = (Button) activity.findViewById(R.id.button);
	}

	/**
	 * Advances the main looper's clock and runs the delayed tasks that fall due; no real time
	 * passes.
	 */
	private static void wait(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The first player with this resource decides. Created but not started counts as not played,
	 * and no such player at all throws.
	 */
	private boolean played(int rawId) {
		for (ShadowMediaPlayer player : players) {
			if (player.getSourceResId() == rawId) {
				State state = player.getState();
				return state == State.STARTED || state == State.PLAYBACK_COMPLETED;
			}
		}
		throw new AssertionError("no player for " + rawId);
	}

	/**
	 * Only x changes; z stays at gravity. move(0) sets a baseline, and move(3) is a change above
	 * the 2 m/s² the tests treat as movement.
	 */
	private void move(float x) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).build());
	}

	private AlertDialog resultDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.reactTtl), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** Runs GO up to the shot with untilSetTime 1 s and a fixed 1 s wait, then moves after ms. */
	private String reactAfter(int ms) throws InterruptedException {
		button.performClick();
		// A 1 s untilSetTime plus a range of 1 to 1 s puts the shot at exactly 2000 ms after the
		// click.
		wait(2000);
		assertTrue(played(R.raw.shot));
		move(0);
		// Real time must pass, because the reaction time is expected from elapsed wall time, which
		// wait() does not move.
		Thread.sleep(ms);
		move(3);
		return shadowOf(resultDialog()).getMessage().toString();
	}

	@Test
	public void goPlaysTheThreeSoundsWithTheSetWaits() {
		// A range of 2 to 2 s fixes the times: set at 1000 ms and shot at 3000 ms, checked one
		// millisecond either side of each.
		launch(1, 2, 2, false);
		button.performClick();
		assertEquals("[]", button.getText().toString());
		assertTrue(played(R.raw.yourmarks));
		wait(999);
		assertFalse(played(R.raw.set));
		wait(1);
		assertTrue(played(R.raw.set));
		wait(1999);
		assertFalse(played(R.raw.shot));
		assertEquals("[]", button.getText().toString());
		wait(1);
		assertTrue(played(R.raw.shot));
		assertEquals("GO", button.getText().toString());
	}

	@Test
	public void randomWaitAfterSetStaysWithinTheRange() {
		// A range of 2 to 4 s puts the shot between 3000 and 5000 ms after the click: still
		// running at 2999 ms, back to GO by 5000 ms. Twelve runs sample the random wait.
		launch(1, 2, 4, false);
		for (int run = 0; run < 12; run++) {
			button.performClick();
			wait(1000 + 1999);
			assertEquals("shot before the range, run " + run, "[]", button.getText().toString());
			wait(2001);
			assertEquals("shot after the range, run " + run, "GO", button.getText().toString());
		}
	}

	@Test
	public void pressingDuringARunOrLeavingTheScreenStopsIt() {
		launch(1, 1, 1, false);
		button.performClick();
		// A second press during a run cancels it: GO returns at once, and set never plays even
		// after 60 s.
		button.performClick();
		assertEquals("GO", button.getText().toString());
		wait(60000);
		assertFalse(played(R.raw.set));

		button.performClick();
		wait(1000);
		assertTrue(played(R.raw.set));
		// Pausing after set must drop the pending shot, and destroying must release every player
		// to END.
		controller.pause();
		wait(60000);
		assertFalse(played(R.raw.shot));
		controller.stop().destroy();
		for (ShadowMediaPlayer player : players) {
			assertEquals(State.END, player.getState());
		}
	}

	@Test
	public void firstMovementAfterTheShotShowsTheReactionTime() throws InterruptedException {
		launch(1, 1, 1, true);
		button.performClick();
		wait(2000);
		// With the toggle on, the sensor listener is registered only once the shot has played.
		assertTrue(shadowOf(sensorManager).hasListener(activity));
		move(0);
		Thread.sleep(200);
		// A change of 1.5 is below the threshold, so the listener stays.
		move(1.5f);
		assertTrue("under 2 m/s² is no movement", shadowOf(sensorManager).hasListener(activity));
		move(3);
		String message = shadowOf(resultDialog()).getMessage().toString();
		assertTrue(message, message.matches("0\\.\\d{1,3}s"));
		double seconds = Double.parseDouble(message.replace("s", ""));
		// After a 200 ms sleep, the 0.15 to 1 s window leaves slack for scheduling; the listener
		// is then removed, and the button stays "[]" while the dialog is open.
		assertTrue(message, seconds > 0.15 && seconds < 1);
		assertFalse(shadowOf(sensorManager).hasListener(activity));
		assertEquals("[]", button.getText().toString());
	}

	@Test
	public void movementBeforeTheShotOrUnderATenthIsAFalseStart() throws InterruptedException {
		launch(1, 1, 1, true);
		button.performClick();
		// 1500 ms is after set (1000) but before shot (2000), so a movement here is a false start.
		wait(1500);
		assertFalse(played(R.raw.shot));
		move(0);
		move(3);
		assertEquals(context.getString(R.string.fStart), shadowOf(resultDialog()).getMessage().toString());
		resultDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		wait(1000);

		// Moving straight after the shot, under a tenth of a second, is also a false start.
		assertEquals(context.getString(R.string.fStart), reactAfter(0));
	}

	@Test
	public void saveStoresTheResultAndDiscardDoesNot() throws InterruptedException {
		launch(1, 1, 1, true);
		String shown = reactAfter(200);
		resultDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// wait(0) runs the work posted by the click without moving the clock.
		wait(0);
		assertEquals(context.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("GO", button.getText().toString());

		reactAfter(200);
		resultDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		wait(0);
		assertEquals("GO", button.getText().toString());

		SQLiteDatabase db = context.openOrCreateDatabase("RESULTS", Context.MODE_PRIVATE, null);
		Cursor rows = db.rawQuery("SELECT RESULT, DATE FROM RESULTS_TABLE", null);
		// Only the saved run is stored; the discarded second result is not.
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		// The 0.0006 tolerance covers the shown value's rounding to three decimals, which is off
		// by at most 0.0005.
		assertEquals(Double.parseDouble(shown.replace("s", "")), rows.getDouble(0), 0.0006);
		assertEquals(System.currentTimeMillis(), rows.getLong(1), 60000);
		rows.close();
		db.close();
	}

	@Test
	public void menuOpensSettingsAndResults() {
		launch(1, 1, 1, false);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.configuracion));
		assertEquals(ConfigActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.favoritos));
		assertEquals(FavoritosActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ConfigActivity config = Robolectric.setupActivity(ConfigActivity.class);
		// android.R.id.home is the up button; both screens must finish when it is pressed.
		shadowOf(config).clickMenuItem(android.R.id.home);
		assertTrue(config.isFinishing());
		FavoritosActivity results = Robolectric.setupActivity(FavoritosActivity.class);
		shadowOf(results).clickMenuItem(android.R.id.home);
		assertTrue(results.isFinishing());
	}
}
