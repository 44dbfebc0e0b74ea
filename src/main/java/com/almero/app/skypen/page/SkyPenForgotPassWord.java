package com.almero.app.skypen.page;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Forgotten password: the user proves who he is with the password of the device's Google account.
 * RESULT_OK is answered only when the account manager confirms the credentials, and then
 * SkyPenPassWordInput lets a new password be entered.
 */
public class SkyPenForgotPassWord extends Activity {

	private Account[] mAccounts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);

		// On recreation the dialog or confirmation started before belongs to the old instance, so give up.
		if (savedInstanceState != null) {
			finish();
			return;
		}

		mAccounts = AccountManager.get(this).getAccountsByType("com.google");
		if (mAccounts.length == 0) {
			finish();
		} else if (mAccounts.length == 1) {
			confirmAccount(mAccounts[0]);
		} else {
			String[] names = new String[mAccounts.length];
			for (int i = 0; i < mAccounts.length; i++) {
				names[i] = mAccounts[i].name;
			}
			new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					confirmAccount(mAccounts[which]);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).show();
		}
	}

	// The account's authenticator asks for its password; a cancel or an error counts as not confirmed.
	private void confirmAccount(Account account) {
		AccountManager.get(this).confirmCredentials(account, null, this, new AccountManagerCallback<Bundle>() {
			@Override
			public void run(AccountManagerFuture<Bundle> future) {
				try {
					if (future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
						setResult(RESULT_OK);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}
		}, null);
	}
}
