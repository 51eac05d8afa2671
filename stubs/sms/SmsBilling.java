/*
 * Stand-in for the operator's SMS billing service, which lies outside the app. Every purchase SMS
 * the app sends through android.telephony.SmsManager is recorded (as Robolectric's own SMS shadow
 * does) and answered at once through its sent intent: on this host the answer is "not paid"
 * (RESULT_ERROR_GENERIC_FAILURE). Only a test may set paid, which answers RESULT_OK. Registered
 * for every test by src/test/resources/robolectric.properties.
 */
package sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class SmsBilling extends ShadowSmsManager {
	/** Set by a test to answer purchases as paid; reset after each test. */
	public static boolean paid;

	@Implementation
	@Override
	protected void sendTextMessage(String destination, String center, String text, PendingIntent sent, PendingIntent delivered) {
		super.sendTextMessage(destination, center, text, sent, delivered);
		try {
			sent.send(RuntimeEnvironment.getApplication(), paid ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
	}

	@Resetter
	public static void reset() {
		paid = false;
		ShadowSmsManager.reset();
	}
}
