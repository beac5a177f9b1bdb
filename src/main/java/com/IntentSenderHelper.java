/*
 * Static wrapper that forwards its arguments to the activity's startIntentSenderForResult and
 * passes SendIntentException on to the caller.
 */
package com;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

class IntentSenderHelper
{

	public static void startIntentSender(Activity activity, IntentSender intent, int requestCode, Intent data,
			int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException
	{
		activity.startIntentSenderForResult(intent, requestCode, data, flagsMask, flagsValues, extraFlags);
	}
}
