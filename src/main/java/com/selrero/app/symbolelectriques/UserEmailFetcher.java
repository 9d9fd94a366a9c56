package com.selrero.app.symbolelectriques;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/*
 * UserEmailFetcher
 *
 * The address of the device's first account, "" when there is none
 *
 * */
public class UserEmailFetcher {

	public String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		return accounts.length > 0 ? accounts[0].name : "";
	}
}
