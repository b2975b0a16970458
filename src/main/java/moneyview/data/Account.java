package moneyview.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import moneyview.Logger;
import moneyview.io.IOUtil;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;
import moneyview.properties.Versions;

public class Account {
	private static final String TAG = Account.class.getSimpleName();
	public static List<Account> openAccounts = new ArrayList<Account>();

	public static final String ACCOUNT_TYPE_CASH = "Cash";

	public static final String ACCOUNT_TYPE_BANK = "Bank";

	public static final String ACCOUNT_TYPE_CCARD = "CCard";

	public static final String ACCOUNT_TYPE_OTH_A = "Oth A";

	public static final String ACCOUNT_TYPE_OTH_L = "Oth L";

	public static final String ACCOUNT_TYPE_INVST = "Invst";

	public static final String ACCOUNT_TYPE_INVOICE = "Invoice";

	public static final String ACCOUNT_TYPE_CAT = "Cat";

	public static final String ACCOUNT_TYPE_CLASS = "Class";

	public static final String ACCOUNT_TYPE_MEMORIZED = "Memorized";

	public String accountType = null;

	public String accountName = null;

	public String ofxAccountID = null;

	public long initialAmount = 0;

	private boolean graphBills = false;

	public Date firstOperationDate = null;

	public Date lastOperationDate = null;

	public long balance = 0;

	private static final String accountTypeLabel = "AType";

	private static final String accountInitialAmountLabel = "AInitialAmount";

	private static final String accountGraphBillsLabel = "AGraphBills";

	public boolean balanceEnabled = true;

	private boolean saved = true;

	public static String getAccountTypeLabel(String QifAccountType) {
		if (ACCOUNT_TYPE_CASH.equals(QifAccountType))
			return Messages.getString("ACCOUNT_TYPE_CASH_LABEL");
		if (ACCOUNT_TYPE_BANK.equals(QifAccountType))
			return Messages.getString("ACCOUNT_TYPE_BANK_LABEL");
		if (ACCOUNT_TYPE_CCARD.equals(QifAccountType))
			return Messages.getString("ACCOUNT_TYPE_CREDITCARD_LABEL");
		if (ACCOUNT_TYPE_OTH_A.equals(QifAccountType))
			return Messages.getString("ACCOUNT_TYPE_ASSETS_LABEL");
		if (ACCOUNT_TYPE_OTH_L.equals(QifAccountType))
			return Messages.getString("ACCOUNT_TYPE_LIABILITIES_LABEL");
		return null;
	}

	public static String getAccountTypeFromLabel(String AccountTypeLabel) {
		if (Messages.getString("ACCOUNT_TYPE_CASH_LABEL").equals(
				AccountTypeLabel))
			return ACCOUNT_TYPE_CASH;
		if (Messages.getString("ACCOUNT_TYPE_BANK_LABEL").equals(
				AccountTypeLabel))
			return ACCOUNT_TYPE_BANK;
		if (Messages.getString("ACCOUNT_TYPE_CREDITCARD_LABEL").equals(
				AccountTypeLabel))
			return ACCOUNT_TYPE_CCARD;
		if (Messages.getString("ACCOUNT_TYPE_ASSETS_LABEL").equals(
				AccountTypeLabel))
			return ACCOUNT_TYPE_OTH_A;
		if (Messages.getString("ACCOUNT_TYPE_LIABILITIES_LABEL").equals(
				AccountTypeLabel))
			return ACCOUNT_TYPE_OTH_L;
		return null;
	}

	public Account(final boolean saved) {
		this.saved = saved;
	}

	/**
	 * Copy constructor, items list is copied too.
	 * 
	 * @param copySrc
	 *            - account to copy.
	 */
	public Account(final Account copySrc) {
		accountType = new String(copySrc.accountType);
		accountName = new String(copySrc.accountName);
		initialAmount = copySrc.initialAmount;
		balance = copySrc.balance;
		balanceEnabled = copySrc.balanceEnabled;
		saved = copySrc.saved;
		for (int i = 0; i < copySrc.aItemList.size(); i++) {
			aItemList.add(new AItem(copySrc.aItemList.get(i), true));
		}
	}

	public AItem getItem(final int index) {
		return aItemList.get(index);
	}

	public int getItemListSize() {
		return aItemList.size();
	}

	public java.util.Hashtable<String, Integer> getPayeeValues() {
		Hashtable<String, Integer> l_ht = new Hashtable<String, Integer>();
		for (AItem l_ai : aItemList) {
			String l_val = l_ai.getPayee();
			if (l_val == null)
				continue;
			if (l_ht.get(l_val) != null)
				l_ht.put(l_val, l_ht.get(l_val) + 1);
			else
				l_ht.put(l_val, 1);
		}
		return l_ht;
	}

	public java.util.Hashtable<String, Integer> getMemoValues() {
		Hashtable<String, Integer> l_ht = new Hashtable<String, Integer>();
		for (AItem l_ai : aItemList) {
			String l_val = l_ai.getMemo();
			if (l_val == null)
				continue;
			if (l_ht.get(l_val) != null)
				l_ht.put(l_val, l_ht.get(l_val) + 1);
			else
				l_ht.put(l_val, 1);
		}
		return l_ht;
	}

	public boolean addItem(final AItem newAItem) {
		saved = false;
		return aItemList.add(newAItem);
	}

	public AItem removeItem(final int index) {
		AItem l_ai = aItemList.get(index);
		saved = false;
		if (l_ai.isUserValidated()) {
			l_ai.setCategory("", this);
		}
		return aItemList.remove(index);
	}

	/**
	 * Remove item WITHOUT CATEGORY REFRESH => use only if you plan to carefully
	 * manage category refresh yourself !!!
	 * 
	 * @param item
	 *            - item to remove.
	 * @return true if the item was removed.
	 */
	protected boolean removeItemWithoutCategoryCheck(final AItem item) {
		int l_index = aItemList.indexOf(item);
		if (l_index < 0)
			return false;
		saved = false;
		return aItemList.remove(item);
	}

	public boolean removeItem(final AItem item) {
		int l_index = aItemList.indexOf(item);
		if (l_index < 0)
			return false;
		saved = false;
		AItem l_ai = aItemList.get(l_index);
		if (l_ai.isUserValidated()) {
			l_ai.setCategory("", this);
		}
		return aItemList.remove(item);
	}

	public int indexOf(final AItem aItem) {
		return aItemList.indexOf(aItem);
	}

	/**
	 * List of operations for this account.
	 */
	private ArrayList<AItem> aItemList = new ArrayList<AItem>();

	public Account(final String accType, final boolean balEnabled) {
		this.accountType = accType;
		this.balanceEnabled = balEnabled;
	}

	@Override
	public String toString() {
		StringBuilder l_sb = new StringBuilder();
		l_sb.append("[Account: accountType=" + accountType + ",\n");
		if (aItemList != null)
			for (AItem l_qi : aItemList) {
				l_sb.append(l_qi.toString());
			}
		l_sb.append("]");
		return l_sb.toString();
	}

	/**
	 * Return a list of operations matching the keyword search string in one of
	 * the main field (payee, memo, category).
	 * 
	 * @param searchString
	 *            - search criterion.
	 * @param searchType
	 *            - 0: all main fields, 1: payee, 2: category.
	 * @return list of operations, list may be empty.
	 */
	public List<AItem> searchOperations(final String searchString,
			final int searchType) {
		List<AItem> l_searchResultList = new ArrayList<AItem>();
		String l_sic = searchString.toLowerCase();
		for (AItem l_ai : aItemList) {
			boolean l_match = false;
			switch (searchType) {
			case 0:
				if (l_ai.getMemo() != null)
					if (l_ai.getMemo().toLowerCase().contains(l_sic)) {
						l_match = true;
						break;
					}
				if (l_ai.getCategory() != null)
					if (l_ai.getCategory().toLowerCase().contains(l_sic)) {
						l_match = true;
						break;
					}
				if (l_ai.getPayee() != null)
					if (l_ai.getPayee().toLowerCase().contains(l_sic)) {
						l_match = true;
						break;
					}
				if (l_ai.getCategory() != null)
					if (l_ai.getCategory().toLowerCase().startsWith(l_sic)) {
						l_match = true;
						break;
					}
				break;
			case 1:
				if (l_ai.getPayee() != null)
					if (l_ai.getPayee().toLowerCase().contains(l_sic)) {
						l_match = true;
						break;
					}
				break;
			case 2:
				if (l_ai.getCategory() != null)
					if (l_ai.getCategory().toLowerCase().startsWith(l_sic)) {
						l_match = true;
						break;
					}
				break;
			}
			if (l_match) {
				l_ai.setAccountName(this.accountName);
				l_searchResultList.add(l_ai);
			}
		}
		return l_searchResultList;
	}

	/**
	 * Find AItem instance in this account reference matching the specified
	 * uuid. O(n) complexity.
	 * 
	 * @param uuid
	 *            uuid to search
	 * @return item instance, null if not found.
	 */
	public AItem getAItemByUuid(final UUID uuid) {
		for (AItem l_ai : aItemList) {
			if (l_ai.uuid.equals(uuid)) {
				return l_ai;
			}
		}

		return null;
	}

	/**
	 * Compute balance amount incrementally from initial account amount. Call
	 * this method whenever you need operations list in date order AND balance
	 * calculation. This method is in charge of finding first and last operation
	 * date. Operations are sorted by date and returned in that order.<br>
	 * This methods returns a sorted list, this list is a copy of the internal
	 * list of operations.
	 */
	public List<AItem> calculateBalance() {
		List<AItem> l_balanceCopyAItem = new ArrayList<AItem>(aItemList);
		// sort type 0: by date
		Comparator<AItem> l_comp = AItemComparators.getComparator(
				AItemComparators.DATE, true);
		Collections.sort(l_balanceCopyAItem, l_comp);

		firstOperationDate = null;
		lastOperationDate = null;
		if (l_balanceCopyAItem.size() > 0) {
			firstOperationDate = l_balanceCopyAItem.get(0).date;
			lastOperationDate = l_balanceCopyAItem.get(
					l_balanceCopyAItem.size() - 1).date;
		}

		long l_curBal = initialAmount;
		for (AItem l_ai : l_balanceCopyAItem) {
			l_ai.balance = l_curBal + l_ai.getLongAmount();
			l_curBal = l_ai.balance;
		}
		balance = l_curBal;
		return l_balanceCopyAItem;
	}

	/**
	 * Sort operation list with the given sort type.
	 */
	public void sort(final int sortType, final boolean ascending) {
		Comparator<AItem> l_comp = AItemComparators.getComparator(sortType,
				ascending);
		Collections.sort(aItemList, l_comp);
	}

	/**
	 * Save account data in its file in the save location.
	 * 
	 * @param password
	 *            - password used to write the file.
	 * @throws Exception
	 *             - any error that occurs during save.
	 */
	public void save(final String password) throws Exception {
		BufferedWriter l_bw = null;
		try {
			Logger.info(TAG, "save account '" + accountName + "'");
			l_bw = IOUtil.getBufferedWriter(
					HMProperties.getSaveLocation() + File.separator
							+ accountName + ".hmy", password);
			IOUtil.writeUtf8Header(l_bw,
					"Account data for '" + accountName + "'");
			l_bw.write("hmyVersion=2.4.0\n");
			if (ofxAccountID != null)
				l_bw.write("ACCTID=" + ofxAccountID + "\n");
			l_bw.write(accountTypeLabel + "=" + accountType + "\n");
			l_bw.write(accountInitialAmountLabel + "=" + initialAmount + "\n");
			l_bw.write(accountGraphBillsLabel + "=" + graphBills + "\n");
			for (AItem l_ai : aItemList) {
				l_ai.save(l_bw);
			}
			l_bw.close(); // a write error on the last buffered lines leaves the account unsaved
			saved = true;
		} finally {
			if (l_bw != null)
				l_bw.close();
		}
	}

	/**
	 * Load account file data in account object.
	 * 
	 * @param accountName
	 *            - name of the account to load.
	 * @param password
	 *            - password used to read the file.
	 * @throws Exception
	 *             - error during load.
	 */
	public void loadFile(final String accountName, final String password)
			throws Exception {
		this.accountName = accountName;
		BufferedReader l_br = null;
		try {
			Logger.info(TAG, "loadFile(" + accountName + ")");
			l_br = IOUtil.getBufferedReader(
					HMProperties.getSaveLocation() + File.separator
							+ accountName + ".hmy", password);
			String l_line = l_br.readLine();
			// any number of comment lines are accepted at the beginning of the
			// file, they must start with '#'.
			while (l_line.startsWith("#")) {
				l_line = l_br.readLine();
			}
			StringTokenizer l_st = new StringTokenizer(l_line, "=");
			String l_accountVersion = "1.2.0";
			String l_currentToken = l_st.nextToken();
			if (l_currentToken.equals("hmyVersion")) {
				l_accountVersion = l_st.nextToken();
				l_line = l_br.readLine();
				l_st = new StringTokenizer(l_line, "=");
				l_currentToken = l_st.nextToken();
			}

			// account files older than version 1.2.1 are only logged
			if (Versions.versionsDiff("1.2.1", l_accountVersion) >= 0) {
				Logger.info(TAG, "Handling pre 1.2.1 version for account '"
						+ accountName + "' : " + l_accountVersion);
			}

			if (l_currentToken.equals("ACCTID")) {
				ofxAccountID = l_st.nextToken();
				l_line = l_br.readLine();
				l_st = new StringTokenizer(l_line, "=");
				l_currentToken = l_st.nextToken();
			}
			if (l_currentToken.equals(accountTypeLabel)) {
				accountType = l_st.nextToken();
			} else {
				throw (new Exception("Invalid Account file : account type"));
			}
			if (!accountType.equals(ACCOUNT_TYPE_CASH)
					&& !accountType.equals(ACCOUNT_TYPE_BANK)
					&& !accountType.equals(ACCOUNT_TYPE_CCARD)
					&& !accountType.equals(ACCOUNT_TYPE_OTH_A)
					&& !accountType.equals(ACCOUNT_TYPE_OTH_L))
				throw (new Exception("Account type is not handled by application : " + accountType));
			l_line = l_br.readLine();
			l_st = new StringTokenizer(l_line, "=");
			if (l_st.nextToken().equals(accountInitialAmountLabel)) {
				initialAmount = Util.parseAmount(l_st.nextToken());
			} else {
				throw (new Exception(
						"Invalid Account file : account initial amount"));
			}
			l_line = l_br.readLine();
			l_st = new StringTokenizer(l_line, "=");
			if (l_st.nextToken().equals(accountGraphBillsLabel)) {
				graphBills = Boolean.parseBoolean(l_st.nextToken());
			} else {
				throw (new Exception(
						"Invalid Account file : bills graph flag missing"));
			}
			aItemList = new ArrayList<AItem>();

			// special handling for duplicate identification.
			// duplicated operations are recorded in the duplicated file in
			// sequence.
			UUID l_dupUuid = null;

			while ((l_line = l_br.readLine()) != null) {
				AItem l_ai = new AItem(l_line, l_br, false);
				// Here we restore imported items status.
				if (l_ai.getExtAttribute("newlyImport") != null
						&& l_ai.getExtAttribute("newlyImport")
								.equalsIgnoreCase("true")) {
					l_ai.setNewlyImported(true, true);
				}

				// link duplicated items
				if (l_ai.uuid.equals(l_dupUuid)) {
					// supported only one dup
					this.getAItemByUuid(l_dupUuid).dup = l_ai;
				} else {
					aItemList.add(l_ai);
					l_dupUuid = l_ai.uuid;
				}
			}
		} finally {
			if (l_br != null) {
				l_br.close();
			}
			ACategory.sort();
		}
	}

	/**
	 * Loop through all open accounts and return collection containing
	 * references to account containing the specified category.
	 * 
	 * @param category
	 *            - category to check.
	 * @return accounts referencing the category, list may be empty.
	 */
	public static List<Account> checkIfCategoryIsReferenced(
			final String category) {
		List<Account> l_containingAccounts = new ArrayList<Account>();

		// loop to find any matching operation
		for (Account l_a : openAccounts) {
			for (AItem l_ai : l_a.aItemList) {
				if (l_ai.getCategory() == null)
					continue;
				if (l_ai.getCategory().equals(category)) {
					l_containingAccounts.add(l_a);
					break;
				}
			}
		}
		return l_containingAccounts;
	}

	/**
	 * Browse all open accounts and force a modification of all operations using
	 * the oldCategory by newCategory.
	 * 
	 * @param oldCategory
	 *            - old category.
	 * @param newCategory
	 *            - new category.
	 */
	public static void changeCategoryOnAllAccounts(final String oldCategory,
			final String newCategory) {
		// loop to change all matching operation in all open accounts
		for (Account l_a : openAccounts) {
			l_a.changeCategoryOnAccount(oldCategory, newCategory);
		}
	}

	public static Account getAccountByName(final String accountName) {
		for (Account l_a : openAccounts) {
			if (l_a.accountName.equals(accountName)) {
				return l_a;
			}
		}
		return null;
	}

	/**
	 * Remove account from open accounts and delete its file.
	 * 
	 * @param accountName
	 *            - name of the account to remove.
	 * @return removed account, null if not found.
	 */
	public static Account removeAccount(final String accountName) {
		Account l_a = Account.getAccountByName(accountName);

		// remove from open accounts
		openAccounts.remove(l_a);

		// remove account file
		try {
			Logger.info(TAG, "removing account file for account '"
					+ accountName + "'");

			File l_f = new File(HMProperties.getSaveLocation()
					+ File.separator + accountName + ".hmy-utf8.data");

			l_f.delete();
		} catch (Exception e) {
			Logger.error(TAG, "removeAccountFile: file deletion failed !");
		}

		return l_a;
	}

	/**
	 * Make a rename for file and instances
	 * 
	 * @param oldAccountName
	 *            - current account name.
	 * @param newAccountName
	 *            - new account name.
	 */
	public static void renameAccount(final String oldAccountName,
			final String newAccountName) {
		Account l_a = Account.getAccountByName(oldAccountName);

		// change name on open accounts
		openAccounts.remove(l_a);
		l_a.accountName = new String(newAccountName);
		openAccounts.add(l_a);

		// loop to change all matching operation in all open accounts
		for (Account l_a2 : openAccounts) {
			l_a2.changeAccountNameOnAccount(oldAccountName, newAccountName);
		}

		// make file rename for account
		try {
			Logger.info(TAG, "renaming account file from '" + oldAccountName
					+ "' to '" + newAccountName + "'");

			File l_fSrc = new File(HMProperties.getSaveLocation()
					+ File.separator + oldAccountName + ".hmy-utf8.data");

			File l_fDest = new File(HMProperties.getSaveLocation()
					+ File.separator + newAccountName + ".hmy-utf8.data");

			// do file rename: source, destination; when it fails, the next save writes the file under the new name
			if (!l_fSrc.renameTo(l_fDest))
				l_a.saved = false;
		} catch (Exception e) {
			Logger.error(TAG, "removeAccountFile: file deletion failed !");
		}

	}

	/**
	 * Calculate total spending amounts per category for all accounts on a given
	 * period, all items are taken into consideration in the calculation, result
	 * is ordered by amount.
	 * 
	 * @param after
	 *            - only consider operations after that date (excluding).
	 * @param maxCategories
	 *            - maximum displayed categories (others are displayed
	 *            separately).
	 * @param isExpense
	 *            - true to calculate expense amounts, false to calculate income
	 *            amounts.
	 * @return amounts per category, remaining categories summed as "Other".
	 */
	@SuppressWarnings({ "boxing" })
	public static Map<String, Long> getCategoriesByGrossAmounts(
			final Date after, final int maxCategories, final boolean isExpense) {
		Map<String, Long> l_results = new Hashtable<String, Long>();

		for (Account l_a : openAccounts) {
			if (!l_a.accountType.equals(ACCOUNT_TYPE_BANK)
					&& !l_a.accountType.equals(ACCOUNT_TYPE_CASH)
					&& !l_a.accountType.equals(ACCOUNT_TYPE_CCARD))
				continue;
			Logger.verbose(TAG,
					"getCategoriesByGrossAmounts(): calculating for account '"
							+ l_a.accountName + "'");
			for (AItem l_ai : l_a.aItemList) {
				// take only expenses (or incomes) & operations after
				// specified date.
				if (((isExpense && l_ai.getLongAmount() < 0) || (!isExpense && l_ai
						.getLongAmount() > 0))
						&& l_ai.getDate().after(after)) {
					// sum amounts per category
					String l_cat = l_ai.getCategory();
					// trick for operations with no category set
					if (l_cat == null) {
						l_cat = Messages.getString("NoCategory");
					}
					Long l_c = l_results.get(l_cat);
					if (l_c != null) {
						l_c = l_c + l_ai.getLongAmount();
					} else {
						l_c = new Long(l_ai.getLongAmount());
					}
					l_results.put(l_cat, l_c);
				}
			}
		}
		l_results = Util.sortByValues(l_results, !isExpense);

		// aggregate remaining categories
		Map<String, Long> l_res2 = new LinkedHashMap<String, Long>();
		int l_index = 1;
		long l_otherTotal = 0;
		for (Map.Entry<String, Long> l_me : l_results.entrySet()) {
			// do not take into account income values if expense report is
			// requested and vice versa.
			if ((isExpense && l_me.getValue() > 0)
					|| (!isExpense && l_me.getValue() < 0))
				continue;
			if (l_index++ < maxCategories)
				l_res2.put(l_me.getKey(), l_me.getValue());
			else
				l_otherTotal += l_me.getValue();
		}
		l_res2.put(Messages.getString("Other"), new Long(l_otherTotal));

		Logger.verbose(TAG, "getCategoriesByGrossAmounts()=" + l_res2);
		return l_res2;
	}

	/**
	 * Calculate total spending amounts per category for all accounts on a given
	 * period, bank to bank operations are not taken into consideration in the
	 * calculation, result is ordered by amount.
	 * 
	 * @param after
	 *            - only consider operations after that date (excluding).
	 * @param maxCategories
	 *            - maximum displayed categories (others are displayed
	 *            separately).
	 * @param isExpense
	 *            - true to calculate expense amounts, false to calculate income
	 *            amounts.
	 * @return amounts per category, remaining categories summed as "Other".
	 */
	@SuppressWarnings({ "boxing" })
	public static Map<String, Long> getCategoriesByNetAmounts(
			final Date after, final int maxCategories, final boolean isExpense) {
		Map<String, Long> l_results = new Hashtable<String, Long>();

		for (Account l_a : openAccounts) {
			if (!l_a.accountType.equals(ACCOUNT_TYPE_BANK)
					&& !l_a.accountType.equals(ACCOUNT_TYPE_CASH)
					&& !l_a.accountType.equals(ACCOUNT_TYPE_CCARD))
				continue;
			Logger.verbose(TAG,
					"getCategoriesByNetAmounts(): calculating for account '"
							+ l_a.accountName + "'");
			for (AItem l_ai : l_a.aItemList) {
				// take in account operations after specified date.
				if (l_ai.getDate().after(after)) {
					// check if this is not a transfer, and if it is : do not
					// take it in account
					Account l_transferAccount = l_ai.getTransferAccount();
					if (l_transferAccount != null
							&& (ACCOUNT_TYPE_BANK.equals(l_transferAccount.accountType)
									|| ACCOUNT_TYPE_CCARD.equals(l_transferAccount.accountType) || ACCOUNT_TYPE_CASH
										.equals(l_transferAccount.accountType)))
						continue;
					// sum amounts per category
					String l_cat = l_ai.getCategory();
					// trick for operations with no category set
					if (l_cat == null) {
						l_cat = Messages.getString("NoCategory");
					}
					Long l_c = l_results.get(l_cat);
					if (l_c != null) {
						l_c = l_c + l_ai.getLongAmount();
					} else {
						l_c = new Long(l_ai.getLongAmount());
					}
					l_results.put(l_cat, l_c);
				}
			}
		}
		l_results = Util.sortByValues(l_results, !isExpense);

		// aggregate remaining categories
		Map<String, Long> l_res2 = new LinkedHashMap<String, Long>();
		int l_index = 1;
		long l_otherTotal = 0;
		for (Map.Entry<String, Long> l_me : l_results.entrySet()) {
			// do not take into account income values if expense report is
			// requested and vice versa.
			if ((isExpense && l_me.getValue() > 0)
					|| (!isExpense && l_me.getValue() < 0))
				continue;
			if (l_index++ < maxCategories)
				l_res2.put(l_me.getKey(), l_me.getValue());
			else
				l_otherTotal += l_me.getValue();
		}
		l_res2.put(Messages.getString("Other"), new Long(l_otherTotal));

		Logger.verbose(TAG, "getCategoriesByNetAmounts()=" + l_res2);
		return l_res2;
	}

	/**
	 * Browse all operations in account and force a modification of all
	 * operations using the oldCategory by newCategory (correct sub-items in
	 * split category as well)
	 * 
	 * @param oldCategory
	 *            - old category.
	 * @param newCategory
	 *            - new category.
	 */
	public void changeCategoryOnAccount(final String oldCategory,
			final String newCategory) {
		// loop through spending operations (all)
		for (AItem l_ai : aItemList) {
			// direct correction
			if (l_ai.getCategory() != null
					&& Util.compareString(l_ai.getCategory(), oldCategory) == 0) {
				l_ai.setCategory(newCategory, this);
			}
			// correction on split item
			if (l_ai.splits == null)
				continue;
			for (AItemSplit l_ais : l_ai.splits) {
				if (l_ais.category != null
						&& Util.compareString(l_ais.category, oldCategory) == 0) {
					l_ais.category = newCategory;
					l_ai.saved = false;
				}
			}
		}
	}

	/*
	 * Browse all operations in this account and force a modification of all
	 * operations using the old account name as category by the new account
	 * name.
	 */
	public void changeAccountNameOnAccount(final String oldAccountName,
			final String newAccountName) {
		// loop through spending operations (all)
		for (AItem l_ai : aItemList) {
			// direct correction
			if (l_ai.category != null
					&& l_ai.category.equals("[" + oldAccountName + "]")) {
				l_ai.category = "[" + newAccountName + "]";
				l_ai.saved = false;
			}
			// split items are not corrected.
		}
	}

	/**
	 * Add imported operations to current account.
	 * 
	 * @param importedItems
	 *            - imported operations to add.
	 */
	public void addOperations(final List<AItem> importedItems) {
		if (importedItems.size() < 1)
			return;
		aItemList.addAll(importedItems);
		saved = false;
	}

	/**
	 * find if an item is a duplicate an return a reference to it. CRITERIA:
	 * same amount, date within 5 days, that is not already dup
	 */
	public AItem findDup(final AItem orig) {
		AItem l_res = null;
		for (AItem l_pDup : aItemList) {
			// no duplicate with itself
			if (l_pDup.uuid.equals(orig.uuid))
				continue;
			// compare amounts
			if (l_pDup.amount != orig.amount)
				continue;
			// compare dates within 5 days
			Calendar l_pDupCal = Calendar.getInstance(Util
					.getLocaleFromString(HMProperties
							.getStringProperty("hmy.locale")));
			l_pDupCal.setTime(l_pDup.date);

			Calendar l_origCal = Calendar.getInstance(Util
					.getLocaleFromString(HMProperties
							.getStringProperty("hmy.locale")));
			l_origCal.setTime(orig.date);

			l_pDupCal.add(Calendar.DATE, 5);
			if (!l_origCal.before(l_pDupCal))
				continue;
			l_pDupCal.add(Calendar.DATE, -10);
			if (!l_origCal.after(l_pDupCal))
				continue;
			// check that the pDup is not already a duplicate
			if (l_pDup.getDup() != null)
				continue;
			l_res = l_pDup;
			break;
		}
		return l_res;
	}

	/**
	 * Set automatic category on freshly imported items that are not validated
	 * and whose category was never set.
	 */
	public int guessCategoryForImportedItems() {
		int l_nbGuess = 0;
		for (AItem l_ai : aItemList) {
			if (l_ai.getNewlyImported() && !l_ai.isUserValidated()
					&& !l_ai.wasCategoryOnceSet()) {
				int l_matchIndex = Util.getAItemMatchForCategory(l_ai, this);
				if (l_matchIndex != -1) {
					l_ai.setCategory(getItem(l_matchIndex).getCategory(), this);
					l_nbGuess++;
				}
			}
		}
		return l_nbGuess;
	}

	public boolean isSaved() {
		if (!saved)
			return saved;
		for (AItem l_ai : aItemList) {
			if (!l_ai.saved)
				return l_ai.saved;
		}
		return saved;
	}

	/**
	 * Return number of items in this account that have not been validated by
	 * the user or that have a duplicate.
	 */
	public int getNotValidatedOperationCount() {
		int l_res = 0;
		for (AItem l_ai : aItemList) {
			if (!l_ai.isUserValidated() || l_ai.dup != null)
				l_res++;
		}
		return l_res;
	}

	public int getLitigiousOperationCount() {
		int l_res = 0;
		for (AItem l_ai : aItemList) {
			if (l_ai.isLitigious())
				l_res++;
		}
		return l_res;
	}

	public boolean isGraphBills() {
		return graphBills;
	}

	public void setGraphBills(final boolean graphBills) {
		this.graphBills = graphBills;
		saved = false;
	}

	/**
	 * Export account data to CSV file format. Handles main fields: date, payee,
	 * memo, category, amount.
	 * 
	 * @param csvFile
	 *            - file to write data to.
	 */
	public void exportCsvData(final File csvFile) throws Exception {
		final char SEPARATOR = ',';
		PrintWriter l_pw = new PrintWriter(csvFile);
		for (AItem l_ai : aItemList) {
			StringBuilder l_sb = new StringBuilder();
			Calendar l_cal = Calendar.getInstance();
			if (l_ai.date != null) {
				l_cal.setTime(l_ai.date);
				l_sb.append(l_cal.get(Calendar.YEAR) + "."
						+ (l_cal.get(Calendar.MONTH) + 1) + "."
						+ l_cal.get(Calendar.DAY_OF_MONTH));
			}
			l_sb.append(SEPARATOR);
			if (l_ai.payee != null)
				l_sb.append(csvField(l_ai.payee));
			l_sb.append(SEPARATOR);
			if (l_ai.memo != null)
				l_sb.append(csvField(l_ai.memo));
			l_sb.append(SEPARATOR);
			if (l_ai.category != null)
				l_sb.append(csvField(l_ai.category));
			l_sb.append(SEPARATOR);
			l_sb.append(l_ai.getAmountString());
			l_sb.append('\n');
			l_pw.write(l_sb.toString());
		}
		l_pw.close();
	}

	/** A CSV field as is, or quoted with its quotes doubled when it holds the separator, a quote or a line break. */
	private static String csvField(final String field) {
		return field.matches("[^,\"\r\n]*") ? field : "\"" + field.replace("\"", "\"\"") + "\"";
	}
}
