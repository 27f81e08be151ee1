/*
 * Robolectric tests for the settings screen. They check that its three number fields and its
 * toggle show stored values and save them when the screen pauses. They check that the plus and
 * minus buttons stop at 1 and 999 and leave an empty field alone. They check that empty or
 * inverted entries are corrected with toasts, and that the explanation dialog appears only on the
 * first start. Every check reads and writes storage through Prefs.
 */
package com.belnetro.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	/**
	 * This is the Robolectric application, so these Prefs calls use the same store the activity
	 * reads and writes.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(ConfigActivity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static void type(ConfigActivity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/**
	 * Reads from "lastValues" with -1 as the fallback, so a key that was never saved fails the
	 * assertion instead of matching a real default.
	 */
	private int saved(String id) {
		return Prefs.getMyIntPref(context, id, "lastValues", -1);
	}

	@Test
	public void fieldsShowStoredValuesAndLeavingSavesThem() {
		// Nothing is stored yet, so the expected 10, 1, 3 and an unchecked toggle are the screen's
		// own starting values.
		ConfigActivity activity = Robolectric.setupActivity(ConfigActivity.class);
		assertEquals("10", text(activity, R.id.untilSetTime));
		assertEquals("1", text(activity, R.id.firstRange));
		assertEquals("3", text(activity, R.id.lastRange));
		assertFalse(((ToggleButton) activity.findViewById(R.id.toggleButton1)).isChecked());

		// untilSetTime is written to "defValues" and firstRange to "lastValues", and both must
		// appear in the fields, so the screen is expected to read from both files.
		Prefs.setMyIntPref(context, 7, "untilSetTime", "defValues");
		Prefs.setMyIntPref(context, 2, "firstRange", "lastValues");
		// buildActivity(...).setup() keeps the controller, so the test can pause the activity
		// later, which setupActivity would not allow.
		ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
		activity = controller.get();
		assertEquals("7", text(activity, R.id.untilSetTime));
		assertEquals("2", text(activity, R.id.firstRange));

		// Worked example: untilSetTime 7 plus 1 gives 8, firstRange 2 minus 1 gives 1, lastRange 3
		// plus 1 gives 4, and the toggle goes from off to on.
		activity.findViewById(R.id.add).performClick();
		activity.findViewById(R.id.sub2).performClick();
		activity.findViewById(R.id.add3).performClick();
		activity.findViewById(R.id.toggleButton1).performClick();
		// The asserts below expect the values in storage only after this pause, so pausing is what
		// saves them.
		controller.pause();
		assertEquals(8, saved("untilSetTime"));
		assertEquals(1, saved("firstRange"));
		assertEquals(4, saved("lastRange"));
		assertTrue(Prefs.getMyBooleanPref(context, "toggle", "lastValues", false));
	}

	@Test
	public void plusAndMinusStopAtTheirBoundsAndLeaveAnEmptyField() {
		ConfigActivity activity = Robolectric.setupActivity(ConfigActivity.class);
		// Each row is {field, minus button, plus button}, so field[1] lowers the value and
		// field[2] raises it.
		int[][] fields = {{R.id.untilSetTime, R.id.sub, R.id.add}, {R.id.firstRange, R.id.sub2, R.id.add2},
				{R.id.lastRange, R.id.sub3, R.id.add3}};
		for (int[] field : fields) {
			// 1 is the floor, so minus must leave it unchanged; 999 below is the ceiling for plus.
			type(activity, field[0], "1");
			activity.findViewById(field[1]).performClick();
			assertEquals("1", text(activity, field[0]));
			type(activity, field[0], "999");
			activity.findViewById(field[2]).performClick();
			assertEquals("999", text(activity, field[0]));
			// With an empty field, both buttons must leave it empty rather than insert a number or
			// fail on parsing.
			type(activity, field[0], "");
			activity.findViewById(field[1]).performClick();
			activity.findViewById(field[2]).performClick();
			assertEquals("", text(activity, field[0]));
		}
	}

	@Test
	public void emptyFieldsTakeDefaultsAndALastBelowTheFirstIsRaised() {
		ActivityController<ConfigActivity> controller = Robolectric.buildActivity(ConfigActivity.class).setup();
		ConfigActivity activity = controller.get();
		type(activity, R.id.untilSetTime, "");
		type(activity, R.id.firstRange, "5");
		type(activity, R.id.lastRange, "3");
		controller.pause();
		// showedToast looks at every toast shown so far, while getTextOfLatestToast sees only the
		// last, so the empty-value toast must come before the correction toast.
		assertTrue(ShadowToast.showedToast("Empty value will be replaced with default"));
		assertEquals("Second value corrected", ShadowToast.getTextOfLatestToast());
		// Worked example: the empty untilSetTime becomes 10, and lastRange 3 is below firstRange
		// 5, so it is raised to 5 both in storage and in the field.
		assertEquals(10, saved("untilSetTime"));
		assertEquals(5, saved("lastRange"));
		assertEquals("5", text(activity, R.id.lastRange));

		controller.resume();
		type(activity, R.id.firstRange, "");
		type(activity, R.id.lastRange, "");
		controller.pause();
		// Two toasts came from the first pause; two more come from this one, one per empty field.
		// Both fields become 1, and 1 is not below 1, so no correction toast is added.
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(1, saved("firstRange"));
		assertEquals(1, saved("lastRange"));
	}

	@Test
	public void explanationShowsUntilItsOkIsPressed() {
		Robolectric.setupActivity(ConfigActivity.class);
		AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(explanation.isShowing());
		explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted on the main looper, so the dismissal takes effect before isShowing
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(explanation.isShowing());

		// Clears Robolectric's record of dialogs, so the null below means the second start opened
		// no dialog; without the reset, the first dialog would still be returned.
		ShadowAlertDialog.reset();
		Robolectric.setupActivity(ConfigActivity.class);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
