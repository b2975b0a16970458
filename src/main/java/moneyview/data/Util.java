package moneyview.data;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * SKELETON - to be written (issue 5)
 */
public class Util {
	public static SimpleDateFormat hmyDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static void saveAll(boolean forceSave) { throw new UnsupportedOperationException(); }
	public static void copyFile(File in, File out) throws Exception { throw new UnsupportedOperationException(); }
	public static boolean getDateDayFirst() { throw new UnsupportedOperationException(); }
	public static SimpleDateFormat getSimpleDateFormatter() { throw new UnsupportedOperationException(); }
	public static String getDateUserInputTemplate() { throw new UnsupportedOperationException(); }
	public static Date parseDate(String text, boolean dateDayFirst) throws Exception { throw new UnsupportedOperationException(); }
	public static Date parseOfxDate(String text) throws Exception { throw new UnsupportedOperationException(); }
	public static Locale getLocaleFromString(String code) { throw new UnsupportedOperationException(); }
	public static String longAmountToString(long amount) { throw new UnsupportedOperationException(); }
	public static long parseAmount(String text) throws Exception { throw new UnsupportedOperationException(); }
	public static long stringAmountToLong(String text) throws Exception { throw new UnsupportedOperationException(); }
	public static long qifParseAmount(String text) throws Exception { throw new UnsupportedOperationException(); }
	public static long ofxParseAmount(String text) throws Exception { throw new UnsupportedOperationException(); }
	public static String stringNotNull(String s) { throw new UnsupportedOperationException(); }
	public static boolean safeEquals(Object a, Object b) { throw new UnsupportedOperationException(); }
	public static int compareString(String a, String b) { throw new UnsupportedOperationException(); }
	public static int compareStringIgnoreCase(String a, String b) { throw new UnsupportedOperationException(); }
	public static Collator getCollator() { throw new UnsupportedOperationException(); }
	public static String getUserFriendlyCategoryString(String category) { throw new UnsupportedOperationException(); }
	public static boolean isValidCategory(String category) { throw new UnsupportedOperationException(); }
	public static int getAItemMatchForCategory(AItem item, Account account) { throw new UnsupportedOperationException(); }
	public static Map<String, Long> sortByValues(Map<String, Long> map, boolean ascending) { throw new UnsupportedOperationException(); }
	public static List<DayBalance> getDailyBalance(Account account, Date from, Date to) { throw new UnsupportedOperationException(); }
	public static AccountsFuturData getAccountFuturBalances(String[] accountNames, int days) { throw new UnsupportedOperationException(); }
	public static AccountsFuturData getAccountFuturBalances(String[] accountNames, int days, boolean b) { throw new UnsupportedOperationException(); }
}
