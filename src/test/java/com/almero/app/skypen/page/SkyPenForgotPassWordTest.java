/*
 * Robolectric tests of the forgot-password screen's answer. With a Google account and its
 * authenticator registered on the shadow AccountManager, the password input opened with the
 * "foget_launch" extra starts the screen for a result. The screen built from that very intent
 * finishes with RESULT_OK once queued work has run. With no account, it finishes with
 * RESULT_CANCELED during setup.
 */
package com.almero.app.skypen.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SkyPenForgotPassWordTest {

	/**
	 * The password screen opened in forgot mode asks SkyPenForgotPassWord (request 1000), which
	 * answers RESULT_OK once the device's Google account is confirmed.
	 */
	@Test
	public void confirmedGoogleAccountAnswersOk() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the device's Google account and its authenticator
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator("com.google");
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.com", "com.google"));

		Intent input = new Intent(RuntimeEnvironment.getApplication(), SkyPenPassWordInput.class);
		input.putExtra("foget_launch", true);
		SkyPenPassWordInput passWord = Robolectric.buildActivity(SkyPenPassWordInput.class, input).setup().get();
		// setup() has already started the forgot screen; the shadow hands back that intent with
		// its request code.
		ShadowActivity.IntentForResult forgot = shadowOf(passWord).getNextStartedActivityForResult();
		assertEquals(1000, forgot.requestCode);

		// The screen is built from the captured intent, so whatever extras the input screen put on
		// it arrive too.
		SkyPenForgotPassWord screen = Robolectric.buildActivity(SkyPenForgotPassWord.class, forgot.intent).setup().get();
		// The result is checked only after the main looper's queued tasks have run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void noGoogleAccountAnswersCanceled() {
		// No intent is given and no account is on the shadow AccountManager.
		SkyPenForgotPassWord screen = Robolectric.buildActivity(SkyPenForgotPassWord.class).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}
}
