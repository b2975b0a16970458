package moneyview.gui;

import javax.swing.JMenuItem;

import moneyview.Logger;
import moneyview.data.Account;

/*
 * This stores the account that is currently DISPLAYED on the screen,
 * and at most one pushed (stacked) account.
 */
public class DisplayedAccount {
	private static final String TAG = DisplayedAccount.class.getSimpleName();
	private static Account displayedAccount;
	private static Account stackedAccount;
	
	/**
	 * Get account that is displayed on the screen
	 */
	public static Account getDisplayedAccount() {
		return displayedAccount;
	}
	
	/**
	 * Set account that is displayed on the screen
	 */
	public static void setDisplayedAccount( Account a ) {
		displayedAccount = a;
	}
	
	/**
	 * 
	 * @return true if there's an account in the stack
	 */
	public static boolean isThereAStackedAccount() {
		return (stackedAccount!=null);
	}
	
	/**
	 * Pushes current account into the stack, and put the given account in the displayedAccount.
	 * Then selects the given menuItem.
	 */
	public static void pushAccount( Account a, JMenuItem menuItem ) {
		// do nothing if an account is already pushed
		if (stackedAccount!=null) {
			Logger.debug(TAG, "pushAccount() : stackedAccount=" + stackedAccount );
			return;
		}
		// only one account can be pushed
		stackedAccount = displayedAccount;
		displayedAccount = a;
		
		MenuManager.inMenuItem(menuItem);
	}
	
	/**
	 * Pops the pushed account
	 */
	public static void popAccount() {
		if (stackedAccount==null) {
			Logger.debug(TAG, "popAccount() : stackedAccount=" + stackedAccount );
			return;
		}
		displayedAccount = stackedAccount;
		stackedAccount = null;
		
		MenuManager.inMenuItem(MainWindow.mntmClearSearch);
	}
}
