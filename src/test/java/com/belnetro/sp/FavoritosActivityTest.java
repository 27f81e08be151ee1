/*
 * Tests for the saved-results list. save seeds the RESULTS database directly, and savedDates reads
 * back which rows survive. Each test seeds before open(), because the list is expected to show the
 * stored rows once the activity starts. row() finds a visible row by its time text, and the tests
 * then check the order, the rounding, the false-start colour, the empty placeholder, and the
 * delete and share buttons.
 */
package com.belnetro.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritosActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Both this field and list are set by open() and used by row(); calling row() before open()
	 * would fail.
	 */
	private FavoritosActivity activity;
	private ListView list;

	/** Stores results as the result dialog's Save does: (seconds, epoch ms). */
	private void save(double... results) {
		SQLiteDatabase db = context.openOrCreateDatabase("RESULTS", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS RESULTS_TABLE (RESULT REAL, DATE INTEGER);");
		for (int i = 0; i < results.length; i++) {
			// DATE is 1000 * (i + 1), so the results get dates 1000, 2000, 3000 in argument order;
			// save(1.5, 2.5) stores (1.5, 1000) and (2.5, 2000).
			db.execSQL("INSERT INTO RESULTS_TABLE VALUES (?, ?)", new Object[] {results[i], 1000L * (i + 1)});
		}
		db.close();
	}

	private List<Long> savedDates() {
		SQLiteDatabase db = context.openOrCreateDatabase("RESULTS", Context.MODE_PRIVATE, null);
		// Ordering by DATE gives insertion order, so the lists asserted below do not depend on how
		// the activity orders or deletes rows.
		Cursor cursor = db.rawQuery("SELECT DATE FROM RESULTS_TABLE ORDER BY DATE", null);
		List<Long> dates = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			dates.add(cursor.getLong(0));
		}
		cursor.close();
		db.close();
		return dates;
	}

	private void open() {
		activity = Robolectric.setupActivity(FavoritosActivity.class);
		list = (ListView) activity.findViewById(R.id.mainListView);
	}

	/** The shown row whose time text is the given one. */
	private View row(String time) {
		// Lets pending list updates run, so the children reflect the adapter after a delete.
		shadowOf(Looper.getMainLooper()).idle();
		// Only rows currently laid out are searched, so a row scrolled out of view throws the
		// AssertionError below.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (time.equals(((TextView) row.findViewById(R.id.rowTextView)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError("no row " + time);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void resultsAreListedNewestFirstRoundedWithDateAndFalseStartsInRed() {
		// The dates are 1000, 2000 and 3000, so 2.34567 is the newest and shows as 2.346. The 0 is
		// shown as the fStart text in red, and 0.1234 shows as 0.123.
		save(0.1234, 0, 2.34567);
		open();
		String fStart = activity.getString(R.string.fStart);
		View newest = list.getChildAt(0);
		assertEquals("2.346", text(newest, R.id.rowTextView));
		// Only the digit pattern "|dd/dd/dddd", a newline, then "|dd:dd" is checked, because the
		// actual date and time depend on the time zone.
		assertTrue(text(newest, R.id.rowTextView2).matches("\\|\\d\\d/\\d\\d/\\d{4}\n\\|\\d\\d:\\d\\d"));
		assertEquals(fStart, text(list.getChildAt(1), R.id.rowTextView));
		assertEquals(Color.RED, ((TextView) row(fStart).findViewById(R.id.rowTextView)).getCurrentTextColor());
		assertEquals("0.123", text(list.getChildAt(2), R.id.rowTextView));
		// getCount counts adapter items, not just the rows on screen.
		assertEquals(3, list.getCount());
	}

	@Test
	public void noResultsShowOneEmptyRowWithoutButtons() {
		open();
		// With no results, the adapter still holds one placeholder row, "(empty)", whose delete
		// and share buttons are hidden.
		assertEquals(1, list.getCount());
		View row = row("(empty)");
		assertEquals(View.GONE, row.findViewById(R.id.button).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.button2).getVisibility());
	}

	@Test
	public void deleteRemovesTheRowAndItsResultAndTheLastBringsBackEmpty() {
		save(1.5, 2.5);
		open();
		// The button with id button deletes. 1.5 has DATE 1000, so only 2000 is left.
		row("1.5").findViewById(R.id.button).performClick();
		assertEquals(List.of(2000L), savedDates());
		assertEquals(1, list.getCount());
		row("2.5").findViewById(R.id.button).performClick();
		assertEquals(List.of(), savedDates());
		// row() throws if the row is absent, so this line asserts that the placeholder has come
		// back.
		row("(empty)");
	}

	@Test
	public void deleteAfterScrollingRemovesThePressedRow() {
		// Twenty results, 0.1 to 2.0, with 0.1 the oldest (DATE 1000), so it is the last row and
		// is off screen until setSelection(19) scrolls to it.
		double[] results = new double[20];
		for (int i = 0; i < results.length; i++) {
			results[i] = (i + 1) / 10.0;
		}
		save(results);
		open();
		list.setSelection(19);
		// Deleting must remove DATE 1000, leaving 19 dates starting at 2000. A mix-up between the
		// visible child index and the adapter position would delete another row.
		row("0.1").findViewById(R.id.button).performClick();
		List<Long> dates = savedDates();
		assertEquals(19, dates.size());
		assertEquals(Long.valueOf(2000), dates.get(0));
	}

	@Test
	public void shareSendsTheTimeOrTheFalseStartBody() {
		save(0.187, 0);
		open();
		// button2 shares: the started intent is a chooser wrapping an ACTION_SEND intent in
		// EXTRA_INTENT.
		row("0.187").findViewById(R.id.button2).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.shareSubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is shareBody1, a space, the shown time and then shareBody2.
		assertEquals(activity.getString(R.string.shareBody1) + " 0.187" + activity.getString(R.string.shareBody2),
				send.getStringExtra(Intent.EXTRA_TEXT));

		// A false-start row shares shareBodyF alone, with no time in it.
		row(activity.getString(R.string.fStart)).findViewById(R.id.button2).performClick();
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.shareBodyF), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
