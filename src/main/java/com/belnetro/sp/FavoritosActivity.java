/*
 * Lists saved numeric results from the RESULTS_TABLE table of the private "RESULTS" database,
 * newest first, and lets each row be deleted or shared as text. onCreate reads every row once into
 * two parallel lists: TrozosArray holds each displayed value and MillisArrayList holds that row's
 * DATE at the same index. PlanetArrayAdapter builds rows from both lists. Its delete button
 * removes the entry from both lists and from the database, then reattaches the adapter. An empty
 * table yields a single "(empty)" placeholder that has no date beside it.
 */
package com.belnetro.sp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoritosActivity extends SherlockActivity {
	private static String emptyString;
	/**
	 * Index of the clicked row, copied from the button's tag when either button handler runs.
	 */
	private static int Tag;
	private static String SAMPLE_TABLE_NAME = "RESULTS_TABLE";
	private SQLiteDatabase sampleDB = null;
	private Cursor cursor = null;
	private ListView mainListView = null;
	private ArrayAdapter<Planet> listAdapter = null;
	/**
	 * Dates in milliseconds, in the same order as TrozosArray; static, but recreated empty on each
	 * onCreate.
	 */
	private static ArrayList<Long> MillisArrayList = null;
	private ArrayList<Planet> TrozosArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_main);

		emptyString = getString(R.string.emptyString);
		mainListView = (ListView) findViewById(R.id.mainListView);
		MillisArrayList = new ArrayList<Long>();
		TrozosArray = new ArrayList<Planet>();

		com.actionbarsherlock.app.ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(getString(R.string.favActTtl));

		// Array of results
		// =================================================================

		try {
			// The table is created if absent, so a first launch gives an empty result set and the
			// placeholder row.
			sampleDB = this.openOrCreateDatabase("RESULTS", MODE_PRIVATE, null);
			sampleDB.execSQL("CREATE TABLE IF NOT EXISTS " + SAMPLE_TABLE_NAME
					+ " (RESULT REAL,   DATE INTEGER);");
			cursor = sampleDB.rawQuery("SELECT RESULT, DATE FROM "
					+ SAMPLE_TABLE_NAME + " ORDER BY DATE DESC", null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// get the data into array
						float dbResult = cursor.getFloat(cursor
								.getColumnIndex("RESULT"));
						// Rounds to three decimals for display: 12.34567 scales and rounds to
						// 12346, then becomes 12.346.
						dbResult = (float) (Math
								.round(dbResult * 1000.0) / 1000.0);
						long dbMillis = cursor.getLong(cursor
								.getColumnIndex("DATE"));

						MillisArrayList.add(dbMillis);

						// Value and date are appended together, so index i in both lists describes
						// the same database row.
						TrozosArray.add(new Planet("" + dbResult)); // anado el
																	// Trozo
					} while (cursor.moveToNext());
				} else {
					// The placeholder has no date entry, so getView tests for it before reading
					// MillisArrayList.
					TrozosArray.add(new Planet("(empty)"));
				}
				cursor.close();
			}
		} catch (SQLiteException se) {
			Log.e(getClass().getSimpleName(),
					"Could not create or Open the database");
		}
		sampleDB.close();

		// ====================================================================

		listAdapter = new PlanetArrayAdapter(FavoritosActivity.this,
				TrozosArray);
		mainListView.setAdapter(listAdapter);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	private static class Planet {
		private String name = "";

		public Planet(String name) {
			this.name = name;

		}

		public String getName() {
			return name;
		}

		public String toString() {
			return name;
		}
	}

	private class PlanetArrayAdapter extends ArrayAdapter<Planet> {
		private LayoutInflater inflater;

		public PlanetArrayAdapter(Context context, List<Planet> planetList) {
			super(context, R.layout.simplerow, R.id.rowTextView, planetList);

			// Cache the LayoutInflate to avoid asking for a new one each time.
			inflater = LayoutInflater.from(context);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Planet to display
			Planet planet = this.getItem(position);

			// The child views in each row.
			View row = inflater.inflate(R.layout.simplerow, null);
			// A fresh row is inflated on every call, with convertView unused, so new listeners are
			// attached each time.
			final TextView textView = (TextView) row.findViewById(R.id.rowTextView);
			final TextView textView2 = (TextView) row
					.findViewById(R.id.rowTextView2);
			final ImageButton b1 = (ImageButton) row.findViewById(R.id.button);
			final ImageButton b2 = (ImageButton) row.findViewById(R.id.button2);

			// Both buttons share the row's position so delete and share refer to the same index.
			b1.setTag(new Integer(position));
			b2.setTag(new Integer(position));

			// Set the data.
			if (!(planet.getName().equals("(empty)"))) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"|dd/MM/yyyy\n|HH:mm");
				// A stored 0 is shown as the red fStart text; the share handler detects this case
				// by comparing the displayed text with that same string.
				if (Float.parseFloat(planet.getName()) == 0) {
					textView.setTextColor(Color.RED);
					textView.setText(getString(R.string.fStart));
				} else
					textView.setText(planet.getName());
				textView2.setText(sdf.format(new Date(MillisArrayList
						.get(position))));
			} else {
				textView.setText("(" + emptyString + ")");
				textView2.setText("");
				b1.setVisibility(View.GONE);
				b2.setVisibility(View.GONE);
			}
			b1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Tag = (Integer) b1.getTag();
					TrozosArray.remove(mainListView
							.getItemAtPosition(Tag));

					// Deleting the last result restores the placeholder, so the list never becomes
					// blank.
					if (TrozosArray.isEmpty()) {
						TrozosArray.add(new Planet("(empty)"));
					}

					// Delete the selected result from the favorite list
					sampleDB = FavoritosActivity.this.openOrCreateDatabase(
							"RESULTS", MODE_PRIVATE, null);
					// The date is read by index before that index is removed from MillisArrayList
					// just below, and every row with that DATE is deleted. Because Tag is an int,
					// the removal uses the index overload of remove, not removal by value.
					sampleDB.execSQL("DELETE FROM " + SAMPLE_TABLE_NAME
							+ " WHERE DATE = "
							+ MillisArrayList.get(Tag));
					sampleDB.close();

					// Delete the selected Millis from the Millis list
					MillisArrayList.remove(Tag);

					// reattach the adapter to rebuild the rows
					mainListView.setAdapter(listAdapter);
				}
			});
			b2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Tag = (Integer) b2.getTag();

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");

					sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.shareSubject));

					// The displayed fStart label gets its own message body; any other value is
					// placed between shareBody1 and shareBody2.
					if (getString(R.string.fStart).equals(textView.getText().toString())) {
						sharingIntent.putExtra(Intent.EXTRA_TEXT,
								getString(R.string.shareBodyF));
					} else {
						sharingIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										getString(R.string.shareBody1) + " "
												+ textView.getText()
												+ getString(R.string.shareBody2));
					}

					startActivity(Intent.createChooser(sharingIntent,
							getString(R.string.shareTtl)));

				}
			});
			return row;
		}
	}
}
