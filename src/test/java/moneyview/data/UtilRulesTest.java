/*
 * Exercises Util's date, amount and forecast rules, both directly and through the QIF, OFX,
 * account item and report code built on them. Every test shares one temporary home, and the static
 * account and planned item lists are emptied before each test. Dates are compared with Gui.day and
 * Gui.today, local midnights like those parseDate and getDailyBalance give.
 */
package moneyview.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import moneyview.Gui;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/** The date, amount, forecast and report rules the jobs rest on, through the program's own classes. */
class UtilRulesTest {
	@TempDir
	static File tmp;

	@BeforeAll
	static void home() {
		System.setProperty("user.home", tmp.getPath());
		new File(tmp, ".moneyview").mkdir();
	}

	/**
	 * The lists are static, so without this a test would see the accounts and planned items of the
	 * previous one.
	 */
	@BeforeEach
	void clear() {
		Account.openAccounts.clear();
		APlannedItem.plannedItems.clear();
	}

	private static String write(String name, String text) throws Exception {
		File l_f = new File(tmp, name);
		Files.write(l_f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return l_f.getPath();
	}

	private static Account bank(String name) {
		Account l_a = new Account(Account.ACCOUNT_TYPE_BANK, true);
		l_a.accountName = name;
		Account.openAccounts.add(l_a);
		return l_a;
	}

	private static AItem add(Account account, long amount, Date date, String category) {
		AItem l_ai = new AItem(amount);
		l_ai.setDate(date);
		account.addItem(l_ai);
		l_ai.setCategory(category, account);
		return l_ai;
	}

	@Test
	void datesParseInTheAskedOrderAndQifImportRetriesInverted() throws Exception {
		assertEquals(Gui.day(2021, 1, 25), Util.parseDate("25/01/2021", true));
		// Month first: '21 becomes 2021, being at most 20 years ahead, and 1 and 25 are read as
		// January 25.
		assertEquals(Gui.day(2021, 1, 25), Util.parseDate("1/25'21", false));
		assertEquals(Gui.day(2021, 1, 25), Util.parseDate("25.1.21", true));
		// Day first, month 25 is impossible, but swapped it is January 25, so the inverted
		// exception tells the caller the other order works.
		assertThrows(DayAndMonthInvertedException.class, () -> Util.parseDate("01/25/2021", true));
		// Neither 32/13 nor 13/32 is a date, so a plain exception is thrown, not the inverted one.
		assertFalse(assertThrows(Exception.class, () -> Util.parseDate("32/13/2021", true)) instanceof DayAndMonthInvertedException);
		assertThrows(Exception.class, () -> Util.parseDate(Util.getDateUserInputTemplate(), true));

		// month-first file while day first is asked: loading throws, and the retry with the other order (as
		// MainWindow.importFile does) reads every date right, the early ambiguous one too
		String l_qif = write("monthFirst.qif", "!Type:Bank\nD01/02/2021\nT-1,234.56\nPShop\nSFood\n$-1200.00\n%97.2\nSHome\n$-34.56\n^\nD01/25'21\nT100.00\nPSalary\n^\n");
		// Read day first, 01/02/2021 would pass as 1 February; only 01/25'21 is impossible that
		// way, and it makes the load throw.
		assertThrows(DayAndMonthInvertedException.class, () -> new QifImportExport().loadFile(l_qif, true, false));
		List<AItem> l_items = new QifImportExport().loadFile(l_qif, false, false);
		assertEquals(List.of(Gui.day(2021, 1, 2), Gui.day(2021, 1, 25)), List.of(l_items.get(0).getDate(), l_items.get(1).getDate()));
		assertEquals(List.of(-123456L, 10000L), List.of(l_items.get(0).getLongAmount(), l_items.get(1).getLongAmount()));
		// its expense splits, each with its own amount (and percent)
		List<AItemSplit> l_splits = l_items.get(0).getSplits();
		// The split amounts add up to the T amount: -120000 + -3456 = -123456.
		assertEquals(List.of("Food", -120000L, 97.2f, "Home", -3456L), List.of(l_splits.get(0).category, l_splits.get(0).amount, l_splits.get(0).percent,
				l_splits.get(1).category, l_splits.get(1).amount));
	}

	@Test
	void amountsFormatAndParseBackAsFilesAndUsersWriteThem() throws Exception {
		assertEquals("-1 234 567.89", Util.longAmountToString(-123456789));
		assertEquals(1200, Util.parseAmount("12"));
		assertEquals(-1250, Util.parseAmount("-12.5"));
		// Spaces are dropped first; the lone comma then serves as the decimal separator, giving
		// 1234.56, so 123456.
		assertEquals(123456, Util.parseAmount("1 234,56"));
		// With both signs present, the last one (the comma) is the decimal separator and the dot
		// is dropped as a group mark.
		assertEquals(123456, Util.parseAmount("1.234,56"));
		assertEquals(-123456, Util.qifParseAmount("-1,234.56"));
		assertThrows(Exception.class, () -> Util.parseAmount("12a"));
		assertThrows(Exception.class, () -> Util.parseAmount(""));

		// an item written as in an account file is read back with its amount, day and expense split; the table text too
		AItem l_ai = new AItem(-123456789);
		l_ai.setDate(Gui.day(2021, 1, 25));
		AItemSplit l_split = new AItemSplit();
		l_split.category = "Food";
		l_split.amount = -1000;
		l_split.percent = 50;
		l_ai.setSplits(List.of(l_split));
		StringWriter l_sw = new StringWriter();
		BufferedWriter l_bw = new BufferedWriter(l_sw);
		l_ai.save(l_bw);
		l_bw.flush();
		BufferedReader l_br = new BufferedReader(new StringReader(l_sw.toString()));
		AItem l_back = new AItem(l_br.readLine(), l_br, true);
		assertEquals(-123456789, l_back.getLongAmount());
		assertEquals(Gui.day(2021, 1, 25), l_back.getDate());
		AItemSplit l_s = l_back.getSplits().get(0);
		assertEquals(List.of("Food", -1000L, 50f), List.of(l_s.category, l_s.amount, l_s.percent));
		assertEquals(-123456789, Util.stringAmountToLong(l_ai.getAmountString()));
	}

	@Test
	void ofxDatesAndAmountsInXmlAndSgml() throws Exception {
		// As Util.parseOfxDate and parseAmount read them, only the first eight date digits count,
		// so the noon time and -5 zone still give January 25 at midnight. The single comma in
		// -12,34 is decimal, giving -1234.
		String l_trn = "<STMTTRN><TRNTYPE>DEBIT</TRNTYPE><DTPOSTED>20210125120000.000[-5:EST]</DTPOSTED>"
				+ "<TRNAMT>-12,34</TRNAMT><NAME>Shop</NAME></STMTTRN>";
		OfxSaxImporter l_sax = new OfxSaxImporter();
		List<AItem> l_items = new ArrayList<AItem>(l_sax.loadFile(write("a.ofx", "<?xml version=\"1.0\"?><OFX><BANKACCTFROM><BANKID>1</BANKID>"
				+ "<ACCTID>A1</ACCTID></BANKACCTFROM><BANKTRANLIST>" + l_trn + "</BANKTRANLIST></OFX>")));
		OfxImport l_sgml = new OfxImport();
		l_items.addAll(l_sgml.loadFile(write("b.ofx", "OFXHEADER:100\nDATA:OFXSGML\n\n<OFX>\n<ACCTID>A1\n<STMTTRN>\n<TRNTYPE>DEBIT\n"
				+ "<DTPOSTED>20210125120000.000[-5:EST]\n<TRNAMT>-12,34\n<NAME>Shop\n</STMTTRN>\n</OFX>\n")));
		assertEquals(List.of("A1", "A1"), List.of(l_sax.accountId, l_sgml.accountId));
		for (AItem l_ai : l_items) {
			assertEquals(Gui.day(2021, 1, 25), l_ai.getDate());
			assertEquals(-1234, l_ai.getLongAmount());
		}
		assertEquals(2, l_items.size());
		assertThrows(Exception.class, () -> Util.parseOfxDate("2021-01-25"));
	}

	@Test
	@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void forecastAddsAMonthlyPlannedItemDayByDay() throws Exception {
		Account l_a = bank("Checking");
		add(l_a, 50000, Gui.today(-10), null);
		APlannedItem l_rent = new APlannedItem();
		l_rent.setAccountName("Checking");
		l_rent.setPeriodicity(APlannedItem.PERIODICITY_MONTH);
		l_rent.setLongAmount(-10000);
		l_rent.setDate(Gui.today(5));
		APlannedItem.addItem(l_rent);

		// null names are the accounts not ticked in the Bills menu
		AccountsFuturData l_data = Util.getAccountFuturBalances(new String[] { "Checking", null }, 40);
		assertEquals(1, l_data.accountFuturBalances.size());
		List<DayBalance> l_days = l_data.accountFuturBalances.get(0).dayBalances;
		assertEquals(41, l_days.size());
		assertEquals(Gui.today(0), l_days.get(0).date);
		// The list covers today to today + 40 inclusive, 41 days. Days 0 and 4 hold only the 50000
		// deposit; the rent due on day 5 brings it to 40000, and its next monthly occurrence
		// brings it to 30000 by day 40.
		assertEquals(List.of(50000L, 50000L, 40000L, 30000L),
				List.of(l_days.get(0).balance, l_days.get(4).balance, l_days.get(5).balance, l_days.get(40).balance));

		// the items graph: daily balances up to today, then the forecast from tomorrow
		List<DayBalance> l_past = Util.getDailyBalance(l_a, Gui.today(-20), new Date());
		assertEquals(21, l_past.size());
		// Index 9 is eleven days ago, before the deposit, so it shows the starting 0; index 10 is
		// the deposit day.
		assertEquals(List.of(0L, 50000L, 50000L), List.of(l_past.get(9).balance, l_past.get(10).balance, l_past.get(20).balance));
		List<DayBalance> l_next = Util.getAccountFuturBalances(new String[] { "Checking" }, 30, true).accountFuturBalances.get(0).dayBalances;
		// Starting tomorrow, the window from +1 to +30 days holds 30 days and follows the past
		// balances without repeating today.
		assertEquals(30, l_next.size());
		assertEquals(Gui.today(1), l_next.get(0).date);

		// a passed planned item of no known periodicity (an old record) counts once, and once late
		APlannedItem l_old = new APlannedItem();
		l_old.setAccountName("Checking");
		l_old.setLongAmount(-500);
		l_old.setDate(Gui.today(-5));
		APlannedItem.addItem(l_old);
		// The 30000 at day 40 minus the old 500 counted once gives 29500, not 500 taken off each
		// day.
		assertEquals(29500L, Util.getAccountFuturBalances(new String[] { "Checking" }, 40).accountFuturBalances.get(0).dayBalances.get(40).balance);
		assertEquals(1, l_old.getLateOccurrencesCountAtDate(new Date()));
	}

	@Test
	void saveOnAFullDiskLeavesAccountAndPlannedItemsUnsaved() throws Exception {
		Account l_a = bank("Full");
		add(l_a, 100, Gui.today(0), null);
		APlannedItem.addItem(new APlannedItem());
		// Writes to /dev/full fail as they would on a full disk, so linking both UTF-8 save files
		// to it makes both saves fail.
		for (String l_name : new String[] { "Full.hmy-utf8.data", APlannedItem.PLANNED_ITEMS_FILENAME + "-utf8.data" })
			Files.createSymbolicLink(new File(HMProperties.getSaveLocation(), l_name).toPath(), new File("/dev/full").toPath());
		// saveAll logs the account's failure and carries on; flags still false mean a later
		// saveAll(false) picks the account up again.
		Util.saveAll(false);
		assertFalse(l_a.isSaved());
		assertFalse(APlannedItem.isSaved());
	}

	@Test
	void reportsPutTheBiggestFirstAndGroupTheRestAsOther() {
		Account l_a = bank("Checking");
		Account l_s = bank("Savings");
		Date l_d = Gui.today(-1);
		add(l_a, -5000, l_d, "Food");
		add(l_a, -30000, l_d, "Rent");
		add(l_a, -10000, l_d, "Car");
		add(l_a, -2000, l_d, "Misc");
		add(l_a, 250000, l_d, "Salary");
		add(l_a, 1000, l_d, "Gift");
		// a transfer picked as the category combo shows it is stored as [Savings], with its counterpart
		AItem l_t = add(l_a, -40000, l_d, Util.getUserFriendlyCategoryString("[Savings]"));
		assertEquals("[Savings]", l_t.getCategory());
		assertEquals(List.of(40000L, "[Checking]"), List.of(l_s.getItem(0).getLongAmount(), l_s.getItem(0).getCategory()));

		String l_other = Messages.getString("Other");
		Map<String, Long> l_gross = Account.getCategoriesByGrossAmounts(Gui.today(-30), 3, true);
		// Three entries: the two largest expenses, then Other summing Car, Food and Misc: -10000 -
		// 5000 - 2000 = -17000.
		assertEquals(List.of("[Savings]", "Rent", l_other), new ArrayList<String>(l_gross.keySet()));
		assertEquals(List.of(-40000L, -30000L, -17000L), new ArrayList<Long>(l_gross.values()));
		// net: the transfer between bank accounts is left out
		Map<String, Long> l_net = Account.getCategoriesByNetAmounts(Gui.today(-30), 3, true);
		// Without the transfer, Rent and Car lead, and Other is Food plus Misc: -5000 - 2000 =
		// -7000.
		assertEquals(List.of("Rent", "Car", l_other), new ArrayList<String>(l_net.keySet()));
		assertEquals(-7000L, l_net.get(l_other));
		Map<String, Long> l_incomes = Account.getCategoriesByGrossAmounts(Gui.today(-30), 3, false);
		// Incomes take in the Savings counterpart, so [Checking] at 40000 comes second and the
		// 1000 gift alone makes Other.
		assertEquals(List.of("Salary", "[Checking]", l_other), new ArrayList<String>(l_incomes.keySet()));
		assertEquals(1000L, l_incomes.get(l_other));
	}
}
