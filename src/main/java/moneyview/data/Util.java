package moneyview.data;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import moneyview.Logger;
import moneyview.gui.MainWindow;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/**
 * The program's rules for dates, amounts (long values in hundredths), categories, balances and saving.
 */
public class Util {
	private static final String TAG = Util.class.getSimpleName();

	/** Pattern of the D lines in account and planned items files, whatever the language and date order. */
	public static SimpleDateFormat hmyDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Save the open accounts (all when forced, else the unsaved ones), the planned items and the properties.
	 * An error on one account is logged and the others are still saved.
	 */
	public static void saveAll(boolean forceSave) {
		for (Account l_a : Account.openAccounts) {
			if (forceSave || !l_a.isSaved()) {
				try {
					l_a.save(MainWindow.encryptionPassword);
				} catch (Exception e) {
					Logger.error(TAG, "saveAll: account '" + l_a.accountName + "': " + e);
				}
			}
		}
		APlannedItem.saveItems(forceSave, MainWindow.encryptionPassword);
		HMProperties.storeProperties();
	}

	public static void copyFile(File in, File out) throws Exception {
		Files.copy(in.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static boolean getDateDayFirst() {
		String l_value = HMProperties.getStringProperty(HMProperties.DATE_DAY_FIRST);
		return (l_value == null) || Boolean.parseBoolean(l_value);
	}

	/** The user's date format, day or month first per the setting. */
	public static SimpleDateFormat getSimpleDateFormatter() {
		return new SimpleDateFormat(getDateDayFirst() ? "dd/MM/yyyy" : "MM/dd/yyyy");
	}

	public static String getDateUserInputTemplate() {
		return getDateDayFirst() ? "dd/mm/yyyy" : "mm/dd/yyyy";
	}

	/**
	 * Parse a user or QIF date: day, month and year (2 or 4 digits) separated by '/', '-', '.', spaces or the
	 * apostrophe QIF puts before 2-digit years (1/25'21).
	 * 
	 * @throws DayAndMonthInvertedException when the date is only valid with day and month swapped
	 */
	public static Date parseDate(String text, boolean dateDayFirst) throws Exception {
		String l_text = text.trim();
		String[] l_parts = l_text.split("[-/.'\\s]+");
		if (!l_text.matches("[-/.'\\s0-9]+") || (l_parts.length != 3) || (l_parts[2].length() == 3) || (l_parts[2].length() > 4)) {
			throw new Exception("Invalid date: " + text);
		}
		int l_first = Integer.parseInt(l_parts[0]);
		int l_second = Integer.parseInt(l_parts[1]);
		int l_year = Integer.parseInt(l_parts[2]);
		if (l_parts[2].length() <= 2) {
			// 2-digit years: up to 20 years ahead are 20xx, the others 19xx
			l_year += (l_year + 2000 > Calendar.getInstance().get(Calendar.YEAR) + 20) ? 1900 : 2000;
		}
		// First the asked order, then the swapped one
		for (int i = 0; i < 2; i++) {
			boolean l_dayFirst = (i == 0) == dateDayFirst;
			try {
				Date l_date = Date.from(LocalDate.of(l_year, l_dayFirst ? l_second : l_first, l_dayFirst ? l_first : l_second)
						.atStartOfDay(ZoneId.systemDefault()).toInstant());
				if (i == 0) {
					return l_date;
				}
				throw new DayAndMonthInvertedException("Day and month inverted: " + text);
			} catch (DateTimeException e) {
				// not a date in this order
			}
		}
		throw new Exception("Invalid date: " + text);
	}

	/** Parse an OFX date YYYYMMDD[HHMMSS[.XXX]][[zone]]; only the day is kept. */
	public static Date parseOfxDate(String text) throws Exception {
		String l_text = text.trim();
		if (!l_text.matches("\\d{8}.*")) {
			throw new Exception("Invalid OFX date: " + text);
		}
		return parseDate(l_text.substring(6, 8) + "/" + l_text.substring(4, 6) + "/" + l_text.substring(0, 4), true);
	}

	/** Locale of a stored language code such as "fr" or "en_US", the default Locale for null. */
	public static Locale getLocaleFromString(String code) {
		if (code == null) {
			return Locale.getDefault();
		}
		String[] l_parts = code.split("_");
		return new Locale(l_parts[0], l_parts.length > 1 ? l_parts[1] : "");
	}

	/** Two decimals, sign, and a space between groups of thousands: -1 234.56 */
	public static String longAmountToString(long amount) {
		long l_abs = Math.abs(amount);
		return (amount < 0 ? "-" : "") + String.format(Locale.ROOT, "%,d.%02d", l_abs / 100, l_abs % 100).replace(',', ' ');
	}

	/**
	 * Parse an amount as written by longAmountToString, held in files or typed by the user (12, -12.5, 1 234,56,
	 * -1,234.56, 1.234,56). With both '.' and ',' the last one is the decimal separator; a single one used several
	 * times only groups thousands.
	 */
	public static long parseAmount(String text) throws Exception {
		String l_text = text.replaceAll("[\\s\\u00a0\\u202f]", "");
		int l_dec = Math.max(l_text.lastIndexOf('.'), l_text.lastIndexOf(','));
		if ((l_dec >= 0) && (l_text.indexOf(l_text.charAt(l_dec)) < l_dec) && ((l_text.indexOf('.') < 0) || (l_text.indexOf(',') < 0))) {
			l_dec = -1;
		}
		String l_number = (l_dec < 0) ? l_text.replaceAll("[.,]", "")
				: l_text.substring(0, l_dec).replaceAll("[.,]", "") + "." + l_text.substring(l_dec + 1);
		if (!l_number.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)")) {
			throw new Exception("Invalid amount: " + text);
		}
		return new BigDecimal(l_number).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
	}

	/** The amount typed in a table cell. */
	public static long stringAmountToLong(String text) throws Exception {
		return parseAmount(text);
	}

	/** QIF T amounts such as -1,234.56 */
	public static long qifParseAmount(String text) throws Exception {
		return parseAmount(text);
	}

	/** OFX TRNAMT values such as -12.34 or -12,34 */
	public static long ofxParseAmount(String text) throws Exception {
		return parseAmount(text);
	}

	public static String stringNotNull(String s) {
		return (s == null) ? "" : s;
	}

	public static boolean safeEquals(Object a, Object b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	/** Compare, null being the same as the empty string. */
	public static int compareString(String a, String b) {
		return stringNotNull(a).compareTo(stringNotNull(b));
	}

	public static int compareStringIgnoreCase(String a, String b) {
		return stringNotNull(a).compareToIgnoreCase(stringNotNull(b));
	}

	/** Orders the categories for the current language. */
	public static Collator getCollator() {
		return Collator.getInstance(getLocaleFromString(HMProperties.getStringProperty(HMProperties.HMY_LOCALE)));
	}

	/**
	 * A transfer stored as [Account] is shown as the transfer text of the category combo, which AItem.setCategory
	 * turns back into [Account]; other categories as they are.
	 */
	public static String getUserFriendlyCategoryString(String category) {
		if ((category != null) && category.startsWith("[") && category.endsWith("]")) {
			return Messages.getString("TransferOperationBaseCategory") + " : " + category.substring(1, category.length() - 1);
		}
		return category;
	}

	/** A real category: not empty and not a transfer. */
	public static boolean isValidCategory(String category) {
		return (category != null) && (category.trim().length() > 0) && !category.startsWith("[")
				&& !category.startsWith(Messages.getString("TransferOperationBaseCategory"));
	}

	/**
	 * Index in the account of the nearest item before this one (all items when it is not in the account) that has a
	 * category and the same payee, else the same memo; -1 when none.
	 */
	public static int getAItemMatchForCategory(AItem item, Account account) {
		int l_start = account.indexOf(item) < 0 ? account.getItemListSize() : account.indexOf(item);
		for (int l_pass = 0; l_pass < 2; l_pass++) {
			String l_value = (l_pass == 0) ? item.getPayee() : item.getMemo();
			if ((l_value == null) || (l_value.trim().length() == 0)) {
				continue;
			}
			for (int i = l_start - 1; i >= 0; i--) {
				AItem l_ai = account.getItem(i);
				if ((l_ai.getCategory() != null) && (l_ai.getCategory().length() > 0)
						&& l_value.equalsIgnoreCase((l_pass == 0) ? l_ai.getPayee() : l_ai.getMemo())) {
					return i;
				}
			}
		}
		return -1;
	}

	/** Entries ordered by value, from the highest when descending, else from the lowest (most negative). */
	public static Map<String, Long> sortByValues(Map<String, Long> map, boolean descending) {
		List<Map.Entry<String, Long>> l_entries = new ArrayList<Map.Entry<String, Long>>(map.entrySet());
		l_entries.sort(Map.Entry.comparingByValue());
		if (descending) {
			Collections.reverse(l_entries);
		}
		Map<String, Long> l_res = new LinkedHashMap<String, Long>();
		for (Map.Entry<String, Long> l_me : l_entries) {
			l_res.put(l_me.getKey(), l_me.getValue());
		}
		return l_res;
	}

	/** One DayBalance a day from the day of 'from' to 'to': the account's balance at the end of each day. */
	public static List<DayBalance> getDailyBalance(Account account, Date from, Date to) {
		List<DayBalance> l_res = new ArrayList<DayBalance>();
		List<AItem> l_items = account.calculateBalance();
		long l_balance = account.initialAmount;
		int l_index = 0;
		GregorianCalendar l_gc = new GregorianCalendar();
		l_gc.setTime(from);
		l_gc.set(Calendar.HOUR_OF_DAY, 0);
		l_gc.set(Calendar.MINUTE, 0);
		l_gc.set(Calendar.SECOND, 0);
		l_gc.set(Calendar.MILLISECOND, 0);
		while (!l_gc.getTime().after(to)) {
			DayBalance l_db = new DayBalance();
			l_db.date = l_gc.getTime();
			l_gc.add(Calendar.DAY_OF_MONTH, 1);
			while ((l_index < l_items.size()) && l_items.get(l_index).getDate().before(l_gc.getTime())) {
				l_balance += l_items.get(l_index++).getLongAmount();
			}
			l_db.balance = l_balance;
			l_res.add(l_db);
		}
		return l_res;
	}

	public static AccountsFuturData getAccountFuturBalances(String[] accountNames, int days) {
		return getAccountFuturBalances(accountNames, days, false);
	}

	/**
	 * For each named account (null names are skipped), its forecast day by day from today to today + days: the
	 * balance at the end of the day plus the planned items due up to that day.
	 * 
	 * @param startTomorrow true to leave out today, when the forecast follows the daily balances up to today
	 */
	public static AccountsFuturData getAccountFuturBalances(String[] accountNames, int days, boolean startTomorrow) {
		AccountsFuturData l_res = new AccountsFuturData();
		// getDailyBalance starts at the midnight of l_from and takes in the whole day of l_to
		GregorianCalendar l_gc = new GregorianCalendar();
		l_gc.add(Calendar.DAY_OF_MONTH, days);
		Date l_to = l_gc.getTime();
		l_gc.add(Calendar.DAY_OF_MONTH, (startTomorrow ? 1 : 0) - days);
		Date l_from = l_gc.getTime();
		for (String l_name : accountNames) {
			Account l_a = (l_name == null) ? null : Account.getAccountByName(l_name);
			if (l_a == null) {
				continue;
			}
			AccountFuturBalance l_afb = new AccountFuturBalance(l_name);
			for (DayBalance l_db : getDailyBalance(l_a, l_from, l_to)) {
				GregorianCalendar l_endOfDay = new GregorianCalendar();
				l_endOfDay.setTime(l_db.date);
				l_endOfDay.add(Calendar.DAY_OF_MONTH, 1);
				l_endOfDay.add(Calendar.MILLISECOND, -1);
				long l_balance = l_db.balance + APlannedItem.getPlannedDelta(l_name, l_endOfDay.getTime());
				l_afb.add(l_db.date, l_balance);
				l_res.setMinMax(l_balance);
			}
			l_res.accountFuturBalances.add(l_afb);
		}
		return l_res;
	}
}
