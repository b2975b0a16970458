/*
 * Sets which menu items of the main window are enabled, and which account item is highlighted, for
 * each screen of the application. The screen methods first call inMenuItem with the clear-search
 * item, which pops any stacked account and enables everything. They then switch groups off or on,
 * and later calls override earlier ones, so call order decides the result. The search, export and
 * clear-search items depend on whether DisplayedAccount holds a stacked account.
 */
package moneyview.gui;

import javax.swing.JMenuItem;

public class MenuManager
{
	/**
	 * Application is now in home page (bills/account page not displayed)
	 */
	public static void inHomePage()
	{
		// Clearing first pops any stacked account. The result is that only the account items and
		// the File menu stay enabled.
		inMenuItem(MainWindow.mntmClearSearch);
		inAccount(null);
		enableAll(false);
		enableAccountMenuItems(true);
		enableFileMenu(true);
	}
	
	/**
	 * Application is now in Bills page (account page not displayed)
	 */
	public static void inBills()
	{
		inMenuItem(MainWindow.mntmClearSearch);
		inAccount(null);
		enableAll(false);
		// enableFileMenu(false) still leaves Save and Exit enabled, because that method enables
		// both unconditionally.
		enableFileMenu(false);
		enableAccountMenuItems(true);
		MainWindow.mntmSearchFull.setEnabled(false);
		MainWindow.mntmSearchSimple.setEnabled(false);
	}
	
	public static void inReports()
	{
		inBills();
	}
	
	/**
	 * User choosed one item in menu, determine which one and change application status
	 * @param jmi Menu item 
	 */
	public static void inMenuItem(final JMenuItem jmi)
	{
		// Compared with equals, so jmi must not be null. Choosing either search item disables
		// everything except clear-search.
		if (jmi.equals(MainWindow.mntmSearchFull) || jmi.equals(MainWindow.mntmSearchSimple)) {
			enableAll(false);
			MainWindow.mntmClearSearch.setEnabled(true);
		}
		
		if (jmi.equals(MainWindow.mntmClearSearch)) {
			// The stacked account is popped before enableAll(true), so enableEditMenu sees no
			// stack and re-enables search and export. The line after it then disables clear-search
			// in every case.
			if (DisplayedAccount.isThereAStackedAccount()) {
				DisplayedAccount.popAccount();
			}

			enableAll(true);

			MainWindow.mntmClearSearch.setEnabled(false);
		}
	}
	
	/**
	 * Application is now in account page (bills page not displayed)
	 */
	public static void inAccount(final String accountName)
	{
		// Enables every group, then colors only the item whose text equals accountName; a null
		// name gives every item the unselected color.
		enableAll(true);

		for (JMenuItem l_ami : MainWindow.accountMenuItems) {
			if ((accountName != null) && accountName.equals(l_ami.getText())) {
				l_ami.setForeground(Constants.getColor("colorMenuItemSelected"));
			} else {
				l_ami.setForeground(Constants.getColor("colorMenuItemUnselected"));
			}
		}
	}
	
	public static void enableAccountMenuItems(final boolean yn)
	{
		for (JMenuItem i: MainWindow.accountMenuItems)
		{
			i.setEnabled(yn);
		}
	}
	
	public static void enableAll(final boolean yn)
	{
		enableAccountMenuItems(yn);
		enableFileMenu(yn);
		enableEditMenu(yn);
	}
	
	public static void enableEditMenu(final boolean yn)
	{
		MainWindow.mntmAdjustColWidth.setEnabled(yn);
		MainWindow.categoryDlgMenuItem.setEnabled(true); // TODO future: yn ?
		MainWindow.markAllClearedMenuItem.setEnabled(yn);
		MainWindow.markAllValidatedMenuItem.setEnabled(yn);
		// Search and CSV export are enabled only when yn is true and no account is stacked;
		// clear-search follows the stack alone, whatever yn is.
		MainWindow.mntmSearchFull.setEnabled(yn & !DisplayedAccount.isThereAStackedAccount());
		MainWindow.mntmSearchSimple.setEnabled(yn & !DisplayedAccount.isThereAStackedAccount());
		MainWindow.csvFileExportMenuItem.setEnabled(yn & !DisplayedAccount.isThereAStackedAccount()); 
		MainWindow.mntmClearSearch.setEnabled(DisplayedAccount.isThereAStackedAccount());
	}
	
	public static void enableFileMenu(final boolean yn)
	{
		MainWindow.newAccountMenuItem.setEnabled(yn);
		MainWindow.deleteAccountMenuItem.setEnabled(yn);
		MainWindow.mnAccountPropertiesMenu.setEnabled(yn);
		MainWindow.qifFileImportMenuItem.setEnabled(yn);
		MainWindow.ofxFileImportMenuItem.setEnabled(yn);
		
		MainWindow.msMoneyMenu.setEnabled(yn);
		
		MainWindow.mnSave.setEnabled(true);
		MainWindow.mntmExit.setEnabled(true); // TODO future: yn ?
	}

}
