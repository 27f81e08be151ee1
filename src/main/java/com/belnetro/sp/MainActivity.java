/*
 * Runs a timed start sequence and can measure how quickly the device moves after the final cue. A
 * button press reads timing settings through Prefs, plays the first sound cue and starts a
 * countdown of the configured margin. When that ends, the second cue plays and a second countdown
 * runs for a random delay; it ends with the third cue and a nanosecond timestamp. In accelerometer
 * mode a sensor listener is registered shortly before that cue, and the first movement above NOISE
 * gives the elapsed time, shown in a dialog that can store it in an SQLite table. The fields set,
 * sense, timeHasStarted and reg are shared by the button handler, timer callbacks, sensor callback
 * and lifecycle methods, and track which phase is active.
 */
package com.belnetro.sp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Random;

public class MainActivity extends SherlockActivity implements SensorEventListener {
	
	private static String SAMPLE_TABLE_NAME = "RESULTS_TABLE";
	private SQLiteDatabase sampleDB = null;
	
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private float mLastX, mLastY, mLastZ;
	/**
	 * sense is true while the accelerometer listener should be registered; reg is true once a
	 * movement has been recorded for the current run.
	 */
	private boolean mInitialized, sense, reg;
	/**
	 * Threshold in the accelerometer's units, checked per axis against the baseline reading.
	 */
	private static final float NOISE = 2.0f;
	
	private AlertDialog alertDialog;
	private AlertDialog.Builder alertDialogBuilder;
	private AlertDialog.Builder alertDialogBuilderFM;
	private AlertDialog alertDialogFM;
	
	private AdView adView;
	
	private Time t;
	
	private MediaPlayer mpSet;
	private MediaPlayer mpOym;
	private MediaPlayer mpShot;
	
	private MalibuCountDownTimer countDownTimer;
	private MalibuCountDownTimer shotCountDownTimer;
	
	private Random mRandom;
	/**
	 * first, last, margin and rand are in milliseconds; the D variants hold the seconds read from
	 * the "defValues" group.
	 */
	private int first, last, rand, margin, firstD, lastD, marginD;
	private boolean toggleD, toggle, useACC;
	
	private long startTime, estimatedTime;
	private boolean set, timeHasStarted;
	private Button button;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// create an AdView.
	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	     
	    // add the AdView to the layout.
	    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
	    layout.addView(adView);
	             
	    AdRequest request = new AdRequest();
	    		
	    //initiate a generic request to load it with an ad
	    adView.loadAd(request);

	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    alertDialogBuilderFM = new AlertDialog.Builder(this);
	    alertDialogBuilderFM.setTitle("Your Title");
	 	
		// set dialog message
	    alertDialogBuilderFM
			.setTitle(getString(R.string.welcomeTtl))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.letsGo),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
					startActivity(new Intent(MainActivity.this, ConfigActivity.class));
				}
			  })
			.setMessage(getString(R.string.welcomeMsg));
	 
		// create alert dialog
		alertDialogFM = alertDialogBuilderFM.create();
				
		mpSet = MediaPlayer.create(this, R.raw.set);
		mpOym = MediaPlayer.create(this, R.raw.yourmarks);
		mpShot = MediaPlayer.create(this, R.raw.shot);
		
		addListenerOnButton();
		
		sense = false;
		timeHasStarted = false;
		set = false;
		
		mInitialized = false;
		
		t = new Time();
		
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		alertDialogBuilder = new AlertDialog.Builder(this);
		// set dialog message
		alertDialogBuilder
			.setTitle(getString(R.string.reactTtl))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.saveOpt),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Each save opens the database, creates the table if needed, inserts one row
					// and closes it again.
					sampleDB =  openOrCreateDatabase("RESULTS", MODE_PRIVATE, null);
					final String createTableQuery = "CREATE TABLE IF NOT EXISTS " + SAMPLE_TABLE_NAME + " (RESULT REAL, "
							+ "  DATE INTEGER);";
					sampleDB.execSQL(createTableQuery);
					// The result is stored in seconds, beside the current wall-clock time in
					// milliseconds.
					final String insertTableQuery = "INSERT INTO " +SAMPLE_TABLE_NAME + " Values (" + (float)(estimatedTime/Math.pow(10,9)) + "," + System.currentTimeMillis() + ");";
					sampleDB.execSQL(insertTableQuery);
					sampleDB.close();
					Toast.makeText(MainActivity.this, getString(R.string.saveSuccess), Toast.LENGTH_SHORT).show();
					dialog.cancel();
					// Releases the orientation lock taken when the run started; it stays in place
					// until this dialog is answered.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					button.setText("GO");
				}
			  })
			.setNegativeButton(getString(R.string.discOpt),new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
				    dialog.cancel();
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					button.setText("GO");
			    }
			});
 
			// create alert dialog
			alertDialog = alertDialogBuilder.create();
			
			// The welcome dialog shows while "show2" in "dialogPref" is true or has never been
			// stored; its button opens ConfigActivity.
			if(Prefs.getMyBooleanPref(getApplicationContext(),"show2","dialogPref",true)){
				alertDialogFM.show();
			}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.configuracion)
	       	{
   	        	startActivity(new Intent(this,ConfigActivity.class));
	       	}
		else if (item.getItemId() == R.id.favoritos)
	       	{
   	        	startActivity(new Intent(this,FavoritosActivity.class));
	       	}
		return true;
	}
	
	public void addListenerOnButton() {
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!timeHasStarted){
					// Locks the screen to its current orientation (or its sensor-flipped variant)
					// for the length of the run.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				    } else {
				        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				    }
					button.setText("[]");
					// defaults in seconds, used as fallbacks for the last saved values
					marginD = Prefs.getMyIntPref(getApplicationContext(),"untilSetTime","defValues",10);
					firstD = Prefs.getMyIntPref(getApplicationContext(),"firstRange","defValues",1);
					lastD = Prefs.getMyIntPref(getApplicationContext(),"lastRange","defValues",3);
					toggleD = Prefs.getMyBooleanPref(getApplicationContext(),"toggle","defValues",false);
					
					// Stored values are seconds and are converted to milliseconds here, e.g. 10
					// becomes 10000.
					margin = Prefs.getMyIntPref(getApplicationContext(),"untilSetTime","lastValues",marginD)*1000;
					first = Prefs.getMyIntPref(getApplicationContext(),"firstRange","lastValues",firstD)*1000;
					last = Prefs.getMyIntPref(getApplicationContext(),"lastRange","lastValues",lastD)*1000;
					toggle = Prefs.getMyBooleanPref(getApplicationContext(),"toggle","lastValues",toggleD);
					
					// Removes a listener still left over from an earlier run before a new one
					// begins.
					if(sense){
						mSensorManager.unregisterListener(MainActivity.this);
						sense = false;
					}
					// The stored toggle alone decides whether this run waits for accelerometer
					// movement.
					if(toggle){
						useACC=true;
					}else if(!toggle){
						useACC=false;
					}
					// Sentinel start time; onSensorChanged treats a reading while it is still set
					// as a false start.
					startTime = 99999999;
					estimatedTime = 0;
					timeHasStarted = true;
					mInitialized = false;
					set = false;
					reg = false;
					// nextInt(last - first) + first gives first to last-1 ms; with 1000 and 3000
					// that is 1000..2999. last must be above first here or nextInt throws.
					if (first != last){
						t.setToNow();
				    	mRandom = new Random(t.toMillis(false));
				    	rand = mRandom.nextInt(last - first) + first;
					} else {
						rand = first;
					}
					mpOym.start();
					// With the 30000 ms interval, ticks are rare, and this timer's ticks do
					// nothing anyway because set is still false; only onFinish matters.
					countDownTimer = new MalibuCountDownTimer(margin,30000);
					countDownTimer.start();
					// Created now but only started from the first timer's onFinish.
					shotCountDownTimer = new MalibuCountDownTimer(rand,100);
					
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					// set tells which of the two timers is currently running.
					if(set){
						shotCountDownTimer.cancel();
					} else {
						countDownTimer.cancel();
					}
					// A listener registered before the shot would report a movement of the
					// stopped run.
					if(sense){
						mSensorManager.unregisterListener(MainActivity.this);
						sense = false;
					}
					timeHasStarted = false;
					button.setText("GO");
				}
			}

		}); 
	}

	public class MalibuCountDownTimer extends CountDownTimer{

		public MalibuCountDownTimer(long startTime, long interval) {
		    super(startTime, interval);
		}

		@Override
		public void onFinish(){
			// Both timers use this class, and set tells them apart: the first finish plays the
			// second cue and starts the shot timer, and the second finish plays the final cue.
			if(!set){
				mpSet.start();
				set = true;
				shotCountDownTimer.start();
			}
			else {
				mpShot.start();
				startTime = System.nanoTime();
				// Clearing timeHasStarted lets the next press start a new run; in accelerometer
				// mode the button and orientation lock stay until the result dialog is answered.
				timeHasStarted = false;	
				if(!useACC){
					button.setText("GO");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Ticks come every 100 ms, so the listener is registered at the first tick of the shot
			// timer with at most 600 ms left, giving time for a baseline reading before the shot.
			if(set && millisUntilFinished <601 && !sense && useACC){
				mSensorManager.registerListener(MainActivity.this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
				sense = true;
			}
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//Empty... I don't need it
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The first reading after each registration becomes the baseline; later readings are
		// compared with it, not with the previous reading.
		if (!mInitialized) {
			mLastX = x;
			mLastY = y;
			mLastZ = z;
			mInitialized = true;
		} else {
			float deltaX = Math.abs(mLastX - x);
			float deltaY = Math.abs(mLastY - y);
			float deltaZ = Math.abs(mLastZ - z);
			if (deltaX > NOISE || deltaY > NOISE || deltaZ > NOISE) {
				// Guards against further events that arrive before the unregistration takes
				// effect.
				if(!reg){
					reg = true;
					// fixed latency offset in nanoseconds
					estimatedTime = System.nanoTime() - startTime - 25123274 ;
					mSensorManager.unregisterListener(MainActivity.this);
					sense = false;
					// Rounds to milliseconds: 1234567890 ns is 1.23456789 s, then 1234.56789
					// rounds to 1235 and becomes "1.235s".
					alertDialog.setMessage(String.valueOf(Math.round((estimatedTime/Math.pow(10,9))*1000)/1000.0)+"s");
					// A time of 0.1 s or less, or movement before the shot set startTime, is
					// replaced by the false-start message and a stored time of 0.
					if((estimatedTime/Math.pow(10,9)) > 0.1 && startTime != 99999999){
					}else {
						estimatedTime = 0;
						alertDialog.setMessage(getString(R.string.fStart));
					}
					alertDialog.show();
				}
			} 
		}
	}
	
	@Override
	public void onPause() {
			super.onPause();
			// Cancels whichever timer is running; timeHasStarted stays true, so the next press
			// goes to the stop branch.
			if(timeHasStarted){
				if(set){
					shotCountDownTimer.cancel();
				} else {
					countDownTimer.cancel();
				}
			}
			// sense stays set, so onResume registers the listener again.
			if(sense){
				mSensorManager.unregisterListener(this);
			}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(sense){
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	
	@Override
	public void onDestroy() {
		// Releases the ad view and the three players created in onCreate.
		adView.destroy();
		mpSet.release();
		mpOym.release();
		mpShot.release();
		super.onDestroy();
	}
	
}
