/*
 * Under Robolectric, builds an activity that records the arguments of startIntentSenderForResult
 * and launches nothing. It then calls IntentSenderHelper.startIntentSender with distinct values
 * and checks that each argument arrives unchanged in its own slot.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentSenderHelperTest
{

	/**
	 * Overrides the launch call, so the test can read back exactly what the helper passed on.
	 */
	public static class SenderActivity extends Activity
	{
		IntentSender sender;
		int requestCode;
		Intent data;
		int flagsMask;
		int flagsValues;
		int extraFlags;

		@Override
		public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent,
				int flagsMask, int flagsValues, int extraFlags)
		{
			this.sender = intent;
			this.requestCode = requestCode;
			this.data = fillInIntent;
			this.flagsMask = flagsMask;
			this.flagsValues = flagsValues;
			this.extraFlags = extraFlags;
		}
	}

	@Test
	public void startIntentSenderHandsTheSenderToTheActivity() throws Exception
	{
		SenderActivity activity = Robolectric.buildActivity(SenderActivity.class).setup().get();
		// A real IntentSender taken from a PendingIntent, so the same object can be compared by
		// identity afterwards.
		IntentSender sender = PendingIntent.getActivity(activity, 0, new Intent("com.TEST"),
				PendingIntent.FLAG_IMMUTABLE).getIntentSender();
		Intent data = new Intent("com.DATA");

		// The request code and three flag values all differ, so swapping any two of them would
		// fail an equality check below.
		IntentSenderHelper.startIntentSender(activity, sender, 42, data, 3, 1, 8);

		assertSame(sender, activity.sender);
		assertEquals(42, activity.requestCode);
		assertSame(data, activity.data);
		assertEquals(3, activity.flagsMask);
		assertEquals(1, activity.flagsValues);
		assertEquals(8, activity.extraFlags);
	}
}
