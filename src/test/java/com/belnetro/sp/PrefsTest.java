/*
 * Checks that Prefs stores strings, ints and booleans under a key inside a named file, and returns
 * the given default when that file lacks the key. Setters take (value, key, file) and getters take
 * (key, file, default).
 */
package com.belnetro.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

	@Test
	public void storesAndReadsValuesByKeyEachNameItsOwnFile() {
		Context context = RuntimeEnvironment.getApplication();
		Prefs.setMyStringPref(context, "text", "ID", "one");
		Prefs.setMyIntPref(context, 3, "count", "one");
		Prefs.setMyBooleanPref(context, true, "flag", "one");
		assertEquals("text", Prefs.getMyStringPref(context, "ID", "one", "default"));
		assertEquals(3, Prefs.getMyIntPref(context, "count", "one", 0));
		assertTrue(Prefs.getMyBooleanPref(context, "flag", "one", false));

		// File "two" has not been written yet, so both reads give their defaults.
		assertEquals("default", Prefs.getMyStringPref(context, "ID", "two", "default"));
		assertEquals(0, Prefs.getMyIntPref(context, "count", "two", 0));
		// Writing "count" in "two" must leave the 3 in "one" unchanged.
		Prefs.setMyIntPref(context, 5, "count", "two");
		assertEquals(3, Prefs.getMyIntPref(context, "count", "one", 0));
	}
}
