/*
 * Checks that MenuHelper.refreshMenu makes an Android activity build its options menu again, using
 * a Robolectric activity that only counts onCreateOptionsMenu calls.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuHelperTest
{

	public static class MenuActivity extends Activity
	{
		int menuCreations;

		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			menuCreations++;
			return true;
		}
	}

	@Test
	public void refreshMenuMakesTheActivityCreateItsMenuAgain()
	{
		MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
		// Idling the main looper runs pending work, so the menu from setup is counted before the
		// baseline and the rebuild after refreshMenu is counted too.
		shadowOf(Looper.getMainLooper()).idle();
		int before = activity.menuCreations;

		MenuHelper.refreshMenu(activity);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(before + 1, activity.menuCreations);
	}
}
