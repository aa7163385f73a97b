/*
 * Looks up the names of device accounts of a given type through the system AccountManager and
 * returns them as a string array; two helpers fix the account type string.
 */
package com.seltevel.android.game.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.ArrayList;

public class AccountUtil {
	/**
	 * Copies each account's name in the order the manager returns them, so no matching accounts
	 * gives an empty array.
	 */
	public static String[] getAccountNames(Context context, String type) {
        AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = manager.getAccountsByType(type);
        ArrayList<String> nameList = new ArrayList<String>();
        for(Account account : accounts) {
        	nameList.add(account.name);
        }
        return nameList.toArray(new String[nameList.size()]);
	}
	
	public static String[] getGoogleAccountName(Context context) {
		return getAccountNames(context, "com.google");
	}
	
	public static String[] getTwitterAccountName(Context context) {
		return getAccountNames(context, "com.twitter.android.auth.login");
	}
}
