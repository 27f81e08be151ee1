/*
 * Shows an editing screen for three whole numbers and a toggle, seeded from stored preferences
 * when created and written back whenever the activity pauses. onCreate fills each field from its
 * "lastValues" entry. It also shows an explanation dialog until that dialog's OK button has been
 * pressed once. The plus and minus buttons change the fields in place through onClick. onPause is
 * where blanks get their defaults, the range is corrected and everything is stored, so edits are
 * kept only once the activity pauses.
 */
package com.belnetro.sp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class ConfigActivity extends SherlockActivity implements View.OnClickListener {

	private ToggleButton toggle;
	private EditText EuntilSetTime;
	private EditText EfirstRange;
	private EditText ElastRange;
	private Button Badd;
	private Button Badd2;
	private Button Badd3;
	private Button Bsub;
	private Button Bsub2;
	private Button Bsub3;
	/**
	 * Text of the three fields as read in onPause; they are set and used only there, between
	 * reading the widgets and storing the parsed numbers.
	 */
	private String Smargin;
	private String Sfirst;
	private String Slast;
	private AdView adView;
	private AlertDialog alertDialogFM;
	private AlertDialog.Builder alertDialogBuilderFM;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_main);

		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		// Lookup the LinearLayout that holds the ad
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);

		// Add the adView to it
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		AdRequest request = new AdRequest();
		adView.loadAd(request);

		// el volumen sea controlado por este app cuando el boton VOL esté
		// apagado.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// crear el dialog fisrt run
		alertDialogBuilderFM = new AlertDialog.Builder(this);
		alertDialogBuilderFM.setTitle("Your Title"); // Title of dialog
		alertDialogBuilderFM.setTitle(getString(R.string.explainTtl))
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// OK stores false under "show2" in "dialogPref", and the check below reads
					// that key with a default of true, so the dialog appears on each creation
					// until OK is pressed once; setCancelable(false) leaves OK as the only way to
					// close it.
					public void onClick(DialogInterface dialog, int id) {
						Prefs.setMyBooleanPref(getApplicationContext(), false,
								"show2", "dialogPref");
						dialog.cancel();
					}

				})
				.setMessage(
						getString(R.string.explainMsg));
		alertDialogFM = alertDialogBuilderFM.create();
		if (Prefs.getMyBooleanPref(this.getApplicationContext(), "show2", "dialogPref", true)) {
			alertDialogFM.show();
		}

		com.actionbarsherlock.app.ActionBar ab = getSupportActionBar();
		// Showing home as up turns the app icon into a back control, which onOptionsItemSelected
		// handles by finishing this activity.
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);
		ab.setTitle(getString(R.string.configActTtl));

		toggle = (ToggleButton) findViewById(R.id.toggleButton1);
		EuntilSetTime = (EditText) findViewById(R.id.untilSetTime);
		EfirstRange = (EditText) findViewById(R.id.firstRange);
		ElastRange = (EditText) findViewById(R.id.lastRange);

		Badd = (Button) findViewById(R.id.add);
		Badd.setOnClickListener(this);
		Bsub = (Button) findViewById(R.id.sub);
		Bsub.setOnClickListener(this);
		Badd2 = (Button) findViewById(R.id.add2);
		Badd2.setOnClickListener(this);
		Bsub2 = (Button) findViewById(R.id.sub2);
		Bsub2.setOnClickListener(this);
		Badd3 = (Button) findViewById(R.id.add3);
		Badd3.setOnClickListener(this);
		Bsub3 = (Button) findViewById(R.id.sub3);
		Bsub3.setOnClickListener(this);

		// The "lastValues" lookup gets the "defValues" lookup as its fallback argument, which in
		// turn falls back to 10 here, 1 and 3 for the range fields, and false for the toggle.
		EuntilSetTime.setText(String.valueOf(Prefs.getMyIntPref(
				getApplicationContext(), "untilSetTime", "lastValues",
				Prefs.getMyIntPref(getApplicationContext(), "untilSetTime",
						"defValues", 10))));
		EfirstRange.setText(String.valueOf(Prefs.getMyIntPref(getApplicationContext(),
				"firstRange", "lastValues", Prefs.getMyIntPref(
						getApplicationContext(), "firstRange", "defValues", 1))));
		ElastRange.setText(String.valueOf(Prefs.getMyIntPref(getApplicationContext(),
				"lastRange", "lastValues", Prefs.getMyIntPref(
						getApplicationContext(), "lastRange", "defValues", 3))));
		toggle.setChecked(Prefs.getMyBooleanPref(getApplicationContext(), "toggle",
				"lastValues",
				Prefs.getMyBooleanPref(getApplicationContext(), "toggle", "defValues",
						false)));

	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the home item does anything, yet true is returned for every item, so any selection
		// is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		Smargin = EuntilSetTime.getText().toString();
		Sfirst = EfirstRange.getText().toString();
		Slast = ElastRange.getText().toString();
		// Blank fields are refilled before anything is parsed, because Integer.parseInt throws on
		// an empty string; the default comes from "defValues", as in onCreate.
		if (Smargin.equals("")) {
			Smargin = String.valueOf(Prefs.getMyIntPref(getApplicationContext(),
					"untilSetTime", "defValues", 10));
			EuntilSetTime.setText(Smargin);
			Toast.makeText(this, "Empty value will be replaced with default",
					Toast.LENGTH_SHORT).show();
		}
		if (Sfirst.equals("")) {
			Sfirst = String.valueOf(Prefs.getMyIntPref(getApplicationContext(),
					"firstRange", "defValues", 1));
			EfirstRange.setText(Sfirst);
			Toast.makeText(this, "Empty value will be replaced with default",
					Toast.LENGTH_SHORT).show();
		}
		// Sfirst is already non-blank here, so the two can be compared: a blank or smaller last
		// value is set equal to the first. Example: first 5 and last 3 save a range of 5 to 5,
		// while first 5 and last 8 are kept as they are.
		if (Slast.equals("") || Integer.parseInt(Slast) < Integer.parseInt(Sfirst)) {
			Slast = Sfirst;
			ElastRange.setText(Sfirst);
			Toast.makeText(this, "Second value corrected", Toast.LENGTH_SHORT)
					.show();
		}

		// Storing happens only after the corrections above, so the next onCreate shows the
		// corrected numbers.
		Prefs.setMyIntPref(getApplicationContext(), Integer.parseInt(Smargin),
				"untilSetTime", "lastValues");
		Prefs.setMyIntPref(getApplicationContext(), Integer.parseInt(Sfirst),
				"firstRange", "lastValues");
		Prefs.setMyIntPref(getApplicationContext(), Integer.parseInt(Slast),
				"lastRange", "lastValues");
		Prefs.setMyBooleanPref(getApplicationContext(), toggle.isChecked(), "toggle",
				"lastValues");

	}

	/**
	 * The plus and minus buttons change a field by one. Minus stops at 1, and plus stops when the
	 * value equals 999. An empty field is left empty; onPause gives it its default.
	 */
	public void onClick(View v) {
		// Each field changes on its own here; keeping the last range value at or above the first
		// is left to onPause.
		switch (v.getId()) {
		case R.id.sub:
			// The blank test comes first, and && stops there, so parseInt is never called on an
			// empty field.
			if(!EuntilSetTime.getText().toString().equals("") && Integer.parseInt(EuntilSetTime.getText().toString()) > 1)
			EuntilSetTime.setText(String.valueOf(Integer.parseInt(EuntilSetTime.getText().toString()) -1));
			break;
		case R.id.add:
			if(!EuntilSetTime.getText().toString().equals("") && Integer.parseInt(EuntilSetTime.getText().toString()) != 999)
			EuntilSetTime.setText(String.valueOf((Integer.parseInt(EuntilSetTime.getText().toString())+1)));
			break;
		case R.id.sub2:
			if(!EfirstRange.getText().toString().equals("") && Integer.parseInt(EfirstRange.getText().toString()) > 1)
				EfirstRange.setText(String.valueOf(Integer.parseInt(EfirstRange.getText().toString()) -1));
				break;
		case R.id.add2:
			if(!EfirstRange.getText().toString().equals("") && Integer.parseInt(EfirstRange.getText().toString()) != 999)
				EfirstRange.setText(String.valueOf((Integer.parseInt(EfirstRange.getText().toString())+1)));
				break;
		case R.id.add3:
			if(!ElastRange.getText().toString().equals("") && Integer.parseInt(ElastRange.getText().toString()) != 999)
				ElastRange.setText(String.valueOf((Integer.parseInt(ElastRange.getText().toString())+1)));
				break;
		case R.id.sub3:
			if(!ElastRange.getText().toString().equals("") && Integer.parseInt(ElastRange.getText().toString()) > 1)
				ElastRange.setText(String.valueOf(Integer.parseInt(ElastRange.getText().toString()) -1));
			break;
		
		}

	}

}
