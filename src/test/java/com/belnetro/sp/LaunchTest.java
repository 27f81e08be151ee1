/*
 * One Robolectric test that starts MainActivity and checks the first screen. It checks that the GO
 * button is laid out, that the ad slot's first child is an AdView, and that the welcome dialog
 * shows welcomeMsg. It then checks that pressing the dialog's positive button starts
 * ConfigActivity.
 */
package com.belnetro.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the launcher activity as the host does: the README's start command runs this class. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsGoAdSlotAndWelcomeDialogThatOpensSettings() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		Button go = (Button) activity.findViewById(R.id.button);
		assertEquals("GO", go.getText().toString());
		// A positive height shows that layout has run; setupActivity takes the activity through to
		// visible.
		assertTrue(go.getHeight() > 0);
		LinearLayout adSlot = (LinearLayout) activity.findViewById(R.id.linearLayout);
		// AdView here is the stub, an empty view of banner size, so this only proves that the app
		// put it first in the slot.
		assertTrue(adSlot.getChildAt(0) instanceof AdView);

		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		assertEquals(activity.getString(R.string.welcomeMsg), shadowOf(welcome).getMessage().toString());
		welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the dialog's click handling before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConfigActivity.class.getName(), started.getComponent().getClassName());
	}
}
