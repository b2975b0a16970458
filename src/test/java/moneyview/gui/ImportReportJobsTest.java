/*
 * Runs the import, export, search, report and planned-item features of one program started in
 * start. That method saves seven accounts with fixed or today-relative items to a fresh home, and
 * the program loads them from there. No order is set: each test writes to a different account
 * (Bank, Card, Cash, Migr or Savings) and otherwise reads Wallet and Recent, which no test
 * changes. Helpers make the input files, open menus by key, poll for item counts, read private
 * fields by reflection, and right-click the planned items table.
 */
package moneyview.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import moneyview.Gui;
import moneyview.data.AItem;
import moneyview.data.APlannedItem;
import moneyview.data.Account;
import moneyview.data.AccountsFuturData;
import moneyview.data.Util;
import moneyview.gui.custom.HMGraphRenderer;
import moneyview.gui.custom.SwingUtils;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/** Jobs 10-14, 17, 22 and 23: imports, drop, CSV export, search, reports and planned items, run from the menus of the started program. */
public class ImportReportJobsTest {
	/**
	 * The fresh home folder, where file writes the import files and job13 writes its CSV.
	 */
	private static File home;

	@BeforeAll
	static void start() throws Exception {
		home = Gui.newHome(true);
		HMProperties.loadProperties();
		// Loads the properties before the accounts are made and updateAccountList runs.
		Account l_bank = account("Bank", Account.ACCOUNT_TYPE_BANK);
		item(l_bank, Gui.day(2021, 1, 1), 100000, "Opening", null);
		item(l_bank, Gui.day(2021, 1, 10), -4550, "GROCER", "Food");
		account("Cash", Account.ACCOUNT_TYPE_CASH);
		// The OFX statements in job11 carry this ACCTID, so the import dialog preselects Card.
		account("Card", Account.ACCOUNT_TYPE_CCARD).ofxAccountID = "CARD-77";
		item(account("Migr", Account.ACCOUNT_TYPE_BANK), Gui.day(2021, 1, 10), -4550, "GROCER", "Food");
		Account l_wallet = account("Wallet", Account.ACCOUNT_TYPE_CASH);
		// A comma and quotes in the memo test the CSV quoting in job13.
		item(l_wallet, Gui.day(2021, 3, 4), -123450, "SHOP", "Home").setMemo("tools, \"big\" nails");
		item(l_wallet, Gui.day(2021, 3, 5), -500, "ZEBRA", null);
		Account l_recent = account("Recent", Account.ACCOUNT_TYPE_BANK);
		// Today-relative dates: the 3- and 2-day items fall in a 30-day report, and the 100-day
		// rent only in the six-month one.
		item(l_recent, Gui.today(-100), -10000, "LANDLORD", "Rent");
		item(l_recent, Gui.today(-3), -3000, "LANDLORD", "Rent");
		item(l_recent, Gui.today(-2), 25000, "ZEBRA LTD", "Salary");
		item(account("Savings", Account.ACCOUNT_TYPE_OTH_A), Gui.day(2021, 1, 1), 10000, "Opening", null);
		for (Account l_a : Account.openAccounts)
			l_a.save(null);
		// Runs on the full list before openAccounts is cleared.
		HMProperties.updateAccountList();
		// Cleared so that Gui.start opens the accounts from the saved files, not from these
		// objects.
		Account.openAccounts.clear();
		Gui.start();
	}

	private static Account account(String name, String type) {
		Account l_a = new Account(type, true);
		l_a.accountName = name;
		// Registered in openAccounts so the loop in start saves it.
		Account.openAccounts.add(l_a);
		return l_a;
	}

	private static AItem item(Account account, Date date, long amount, String payee, String category) {
		AItem l_ai = new AItem(amount);
		l_ai.setDate(date);
		l_ai.setPayee(payee);
		// The category is set after addItem and given the account; a null category leaves the item
		// without one.
		account.addItem(l_ai);
		l_ai.setCategory(category, account);
		return l_ai;
	}

	private static File file(String name, String text) throws Exception {
		File l_f = new File(home, name);
		// Written as ISO-8859-1 bytes, so the importers read a single-byte file.
		Files.write(l_f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return l_f;
	}

	private static void menu(String... keysOrTexts) throws Exception {
		String[] l_texts = new String[keysOrTexts.length];
		// Arguments starting with MainWindow. are looked up as message keys; the rest, such as
		// account names, are used as they stand.
		for (int i = 0; i < l_texts.length; i++)
			l_texts[i] = keysOrTexts[i].startsWith("MainWindow.") ? Messages.getString(keysOrTexts[i]) : keysOrTexts[i];
		Gui.click(Gui.menu(l_texts));
	}

	/** The items of the account once it holds this many. */
	private static Account items(String account, int count) throws Exception {
		// Polls until the account holds exactly count items and then returns it. Any other count
		// keeps waiting.
		return Gui.waitFor(() -> Account.getAccountByName(account).getItemListSize() == count ? Account.getAccountByName(account) : null, account + " with " + count + " items");
	}

	private static AItem itemOn(Account account, Date date) {
		// Returns the first item whose date equals the given one exactly, or null when none does.
		for (int i = 0; i < account.getItemListSize(); i++)
			if (account.getItem(i).getDate().equals(date))
				return account.getItem(i);
		return null;
	}

	/** A private field the test reads or fills as the user would see or type it. */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object object, String name) {
		try {
			// getDeclaredField sees only the object's own class, so the field must be declared
			// there, not inherited.
			Field l_f = object.getClass().getDeclaredField(name);
			l_f.setAccessible(true);
			return (T) l_f.get(object);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(JTextPane pane) {
		try {
			// Returns the whole document text; the checked exception is wrapped.
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void job10QifImportRetriesMonthFirstDatesLinksDuplicatesAndGuessesCategories() throws Exception {
		// 01/25 has no month 25, so the file is read month first: the items fall on 11 and 25
		// January 2021.
		File l_qif = file("month-first.qif", "!Type:Bank\nD01/11/2021\nT-45.50\nPGROCER\n^\nD01/25/2021\nT-1,234.56\nPGROCER\n^\n");
		menu("MainWindow.10", "MainWindow.8");
		menu("MainWindow.10", "MainWindow.20");
		Gui.chooseFile(l_qif);
		Gui.answer(Messages.getString("MainWindow.26"), "Bank");
		// The seeds make 2, and only the 25 January item adds one. The 11 January item becomes the
		// duplicate of the 10 January one.
		Account l_bank = items("Bank", 3);
		AItem l_dup = itemOn(l_bank, Gui.day(2021, 1, 10)).getDup();
		assertEquals(Gui.day(2021, 1, 11), l_dup.getDate());
		AItem l_new = itemOn(l_bank, Gui.day(2021, 1, 25));
		// -1,234.56 with its grouping comma is stored as -123456.
		assertEquals(-123456, l_new.getLongAmount());
		// The category is guessed from the GROCER item already in Bank.
		assertEquals("Food", l_new.getCategory());
		// After the import, the target account is the one displayed.
		assertEquals(l_bank, Gui.edt(DisplayedAccount::getDisplayedAccount));
	}

	@Test
	void job11OfxImportReadsXmlAndSgmlAndPreselectsTheAccountOfTheAcctid() throws Exception {
		File l_xml = file("statement.ofx", "<?xml version=\"1.0\"?>\n<OFX><BANKMSGSRSV1><STMTTRNRS><STMTRS><BANKACCTFROM><BANKID>30</BANKID>"
				+ "<ACCTID>CARD-77</ACCTID></BANKACCTFROM><BANKTRANLIST>"
				+ "<STMTTRN><TRNTYPE>DEBIT</TRNTYPE><DTPOSTED>20210205120000[0:GMT]</DTPOSTED><TRNAMT>-21.30</TRNAMT><NAME>GROCER</NAME><MEMO>card</MEMO></STMTTRN>"
				+ "<STMTTRN><TRNTYPE>CREDIT</TRNTYPE><DTPOSTED>20210206</DTPOSTED><TRNAMT>99,90</TRNAMT><NAME>REFUND</NAME></STMTTRN>"
				+ "</BANKTRANLIST></STMTRS></STMTTRNRS></BANKMSGSRSV1></OFX>\n");
		File l_sgml = file("statement1.ofx", "OFXHEADER:100\nDATA:OFXSGML\n\n<OFX>\n<BANKMSGSRSV1>\n<STMTTRNRS>\n<STMTRS>\n<BANKACCTFROM>\n<BANKID>30\n"
				+ "<ACCTID>CARD-77\n</BANKACCTFROM>\n<BANKTRANLIST>\n<STMTTRN>\n<TRNTYPE>DEBIT\n<DTPOSTED>20210301\n<TRNAMT>-7.25\n<NAME>KIOSK\n"
				+ "</STMTTRN>\n</BANKTRANLIST>\n</STMTRS>\n</STMTTRNRS>\n</BANKMSGSRSV1>\n</OFX>\n");
		menu("MainWindow.10", "MainWindow.8");
		int l_count = 0;
		// The XML file holds two transactions and the SGML one holds one, so Card grows to 2 and
		// then 3.
		for (File l_ofx : Arrays.asList(l_xml, l_sgml)) {
			menu("MainWindow.10", "MainWindow.30");
			Gui.chooseFile(l_ofx);
			JDialog l_choice = Gui.dialog(Messages.getString("MainWindow.26"));
			assertEquals("Card", Gui.edt(() -> SwingUtils.getDescendantsOfType(JComboBox.class, l_choice).get(0).getSelectedItem()));
			Gui.answer(Messages.getString("MainWindow.26"), "Card");
			l_count += (l_ofx == l_xml) ? 2 : 1;
			items("Card", l_count);
		}
		Account l_card = Account.getAccountByName("Card");
		assertEquals(-2130, itemOn(l_card, Gui.day(2021, 2, 5)).getLongAmount());
		// 99,90 with a comma decimal becomes 9990.
		assertEquals(9990, itemOn(l_card, Gui.day(2021, 2, 6)).getLongAmount());
		assertEquals("KIOSK", itemOn(l_card, Gui.day(2021, 3, 1)).getPayee());
		// The balance adds up to -2130 + 9990 - 725 = 5135.
		assertEquals(-2130 + 9990 - 725, l_card.balance);
	}

	@Test
	void job12DroppedQifIsImportedAndOtherFilesGetAMessage() throws Exception {
		File l_qif = file("dropped.QIF", "!Type:Cash\nD15/02/2021\nT-3.20\nPCOFFEE\n^\n");
		File l_txt = file("notes.txt", "not a statement\n");
		DropTarget l_target = Gui.edt(() -> MainWindow.getFrame().getDropTarget());
		Transferable l_files = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				// The text file comes before the QIF, so its message shows before the account
				// prompt.
				return Arrays.asList(l_txt, l_qif);
			}
		};
		// getTransferable is overridden to hand over the made-up file list instead of real drag
		// data.
		DropTargetDropEvent l_drop = new DropTargetDropEvent(l_target.getDropTargetContext(), new Point(10, 10), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			@Override
			public Transferable getTransferable() {
				return l_files;
			}
		};
		// Queued, not waited for, so this thread can go on to answer the dialogs the drop opens.
		SwingUtilities.invokeLater(() -> l_target.drop(l_drop));
		// The text file only gets the MainWindow.191 message; the .QIF file, upper-case ending
		// included, is imported.
		Gui.button(Gui.dialog(Messages.getString("MainWindow.191")), "OK");
		Gui.answer(Messages.getString("MainWindow.26"), "Cash");
		Account l_cash = items("Cash", 1);
		assertEquals(-320, l_cash.getItem(0).getLongAmount());
		// D15/02/2021 is read day first.
		assertEquals(Gui.day(2021, 2, 15), l_cash.getItem(0).getDate());
	}

	@Test
	void job13CsvExportWritesTheDisplayedAccount() throws Exception {
		menu("MainWindow.98", "Wallet");
		menu("MainWindow.10", "MainWindow.35");
		// Chosen as wallet, the file is written as wallet.csv.
		Gui.chooseFile(new File(home, "wallet"));
		File l_csv = new File(home, "wallet.csv");
		Gui.waitFor(() -> l_csv.length() > 0, "csv file");
		List<String> l_lines = Files.readAllLines(l_csv.toPath());
		// Dates are year.month.day with no padding. The memo with a comma is quoted and its quotes
		// doubled. -123450 is written with a space as the grouping mark, and a missing category or
		// memo gives an empty field.
		assertEquals(Arrays.asList("2021.3.4,SHOP,\"tools, \"\"big\"\" nails\",Home,-1 234.50", "2021.3.5,ZEBRA,,,-5.00"), l_lines);
	}

	@Test
	void job14MigrationKeepsTheFileCategoriesAndGuessesNone() throws Exception {
		// The first item carries an L category line and the second carries none.
		File l_qif = file("money.qif", "!Type:Bank\nD20/02/2021\nT-60.00\nPGROCER\nLHousehold:Cleaning\n^\nD21/02/2021\nT-5.00\nPGROCER\n^\n");
		menu("MainWindow.10", "MainWindow.8");
		menu("MainWindow.10", "MainWindow.39", "MainWindow.40");
		Gui.button(Gui.dialog(Messages.getString("MainWindow.46")), "OK");
		Gui.chooseFile(l_qif);
		Gui.answer(Messages.getString("MainWindow.26"), "Migr");
		// The seed item plus the two migrated items.
		Account l_migr = items("Migr", 3);
		// The file's Household:Cleaning is kept, spaced as Household : Cleaning.
		assertEquals("Household : Cleaning", itemOn(l_migr, Gui.day(2021, 2, 20)).getCategory());
		// No category is guessed, though Migr's other GROCER item has Food.
		assertNull(itemOn(l_migr, Gui.day(2021, 2, 21)).getCategory());
	}

	@Test
	void job17SearchFullSearchAndClearSearch() throws Exception {
		menu("MainWindow.98", "Wallet");
		Account l_wallet = Account.getAccountByName("Wallet");
		// The search runs on the displayed account, so Wallet must be shown first.
		Gui.waitFor(() -> DisplayedAccount.getDisplayedAccount() == l_wallet, "Wallet shown");
		menu("MainWindow.81", "MainWindow.82");
		Gui.answer(Messages.getString("MainWindow.83"), "zebra");
		// The results show as a stacked account; the lower-case zebra finds the one ZEBRA item in
		// Wallet.
		Account l_found = Gui.waitFor(() -> DisplayedAccount.isThereAStackedAccount() ? DisplayedAccount.getDisplayedAccount() : null, "search results");
		assertEquals(1, l_found.getItemListSize());
		// The entry under MainWindow.89 drops the results and brings back the account below them.
		menu("MainWindow.81", "MainWindow.89");
		Gui.waitFor(() -> DisplayedAccount.getDisplayedAccount() == l_wallet, "Wallet shown again");
		menu("MainWindow.81", "MainWindow.85");
		Gui.answer(Messages.getString("MainWindow.86"), "zebra");
		l_found = Gui.waitFor(() -> DisplayedAccount.isThereAStackedAccount() ? DisplayedAccount.getDisplayedAccount() : null, "full search results");
		// The full search goes over all accounts: ZEBRA in Wallet and ZEBRA LTD in Recent.
		assertEquals(2, l_found.getItemListSize());
		assertEquals("Wallet", l_found.getItem(0).getAccountName());
		assertEquals("Recent", l_found.getItem(1).getAccountName());
		menu("MainWindow.81", "MainWindow.89");
		Gui.waitFor(() -> DisplayedAccount.getDisplayedAccount() == l_wallet, "Wallet shown after full search");
		// Nothing is left stacked after clearing.
		assertFalse(Gui.edt(DisplayedAccount::isThereAStackedAccount));
	}

	@Test
	void job22ReportsOverTheTickedPeriodKeptInTheProperties() throws Exception {
		JTextPane l_pane = SwingUtils.getDescendantsOfType(JTextPane.class, MainWindow.reportsHtmlPanel).get(0);
		menu("MainWindow.192", "MainWindow.194");
		menu("MainWindow.192", "MainWindow.193");
		String l_text = Gui.waitFor(() -> l_pane.isShowing() && l_pane.getDocument().getLength() > 0 ? text(l_pane) : null, "report");
		// The 30-day report has the -30.00 rent from 3 days ago and the 250.00 salary.
		assertTrue(l_text.contains("Rent") && l_text.contains("-30.00") && l_text.contains("250.00"), l_text);
		// The -10000 rent from 100 days ago is outside, so no -130.00 total.
		assertFalse(l_text.contains("-130.00"), l_text);
		menu("MainWindow.192", "MainWindow.196");
		// The six-month period adds that rent: -100.00 + -30.00 = -130.00.
		Gui.waitFor(() -> text(l_pane).contains("-130.00"), "6 months report");
		// The period is kept in the properties as 182 days, and only the six-month item stays
		// ticked.
		assertEquals(182, HMProperties.getIntProperty("hmy.reports_days"));
		assertTrue(Gui.edt(() -> MainWindow.mn6MonthsReportsMenu.isSelected() && !MainWindow.mn30DaysReportsMenu.isSelected()));
	}

	@Test
	void job23PlannedItemsTableDialogPopupAndForecastGraph() throws Exception {
		menu("MainWindow.99", "MainWindow.100");
		Gui.button(MainWindow.plannedItemsMainPanel, Messages.getString("PlannedItemsPanel.2"));
		NewPlannedOperationDialog l_dlg = (NewPlannedOperationDialog) Gui.dialog(Messages.getString("PlannedItemsPanel.4"));
		// The dialog's private fields are filled on the event thread as a user would type them.
		Gui.edt(() -> {
			JComboBox<?> l_account = field(l_dlg, "accountComboBox");
			l_account.setSelectedItem("Savings");
			JTextField l_amount = field(l_dlg, "textFieldAmount"), l_payee = field(l_dlg, "textFieldPayee"), l_date = field(l_dlg, "textFieldDate");
			l_amount.setText("25");
			l_payee.setText("GYM");
			l_date.setText(Util.getSimpleDateFormatter().format(Gui.today(10)));
			// Only the radio button labelled NewPlannedOperationDialog.14 is selected. With it,
			// the typed 25 is stored as -2500.
			for (JRadioButton l_rb : SwingUtils.getDescendantsOfType(JRadioButton.class, l_dlg.getContentPane()))
				l_rb.setSelected(l_rb.getText().equals(Messages.getString("NewPlannedOperationDialog.14")));
			return null;
		});
		Gui.button(l_dlg, Messages.getString("NewPlannedOperationDialog.8"));
		APlannedItemTable l_table = MainWindow.aPlannedItemTable;
		Gui.waitFor(() -> l_table.getRowCount() == 1, "planned row");
		APlannedItem l_api = APlannedItem.getItem(0);
		assertEquals("GYM", l_table.getValueAt(0, APlannedItemTable.PLANNED_COLUMN_INDEX_PAYEE));
		assertEquals("Savings", l_api.getAccountName());
		assertEquals(-2500, l_api.getLongAmount());
		assertEquals(Gui.today(10), l_api.getDate());
		Gui.edt(() -> {
			// A value typed into the amount cell is stored as -4000.
			l_table.getModel().setValueAt("-40", 0, APlannedItemTable.PLANNED_COLUMN_INDEX_AMOUNT);
			return null;
		});
		assertEquals(-4000, l_api.getLongAmount());
		Gui.edt(() -> { // Escape discards the typed amount
			l_table.editCellAt(0, APlannedItemTable.PLANNED_COLUMN_INDEX_AMOUNT);
			l_table.editCellAt(0, APlannedItemTable.PLANNED_COLUMN_INDEX_AMOUNT);
			((JTextField) l_table.getEditorComponent()).setText("-99");
			// Escape ends the edit without storing -99.
			l_table.escapeKeyTyped();
			return null;
		});
		assertEquals(-4000, l_api.getLongAmount());

		// forecast graph of the accounts ticked in the Bills menu: 100.00 and one -40.00 a month from today + 10 days
		menu("MainWindow.99", "Savings");
		menu("MainWindow.99", "MainWindow.101");
		AccountsFuturData l_month = graph(31);
		assertEquals("Savings", l_month.accountFuturBalances.get(0).accountName);
		// Savings holds 10000. The first -4000 falls 10 days from today, so on day 30: 10000 -
		// 4000 = 6000.
		assertEquals(6000, l_month.accountFuturBalances.get(0).dayBalances.get(30).balance);
		menu("MainWindow.99", "MainWindow.104");
		// Monthly from today + 10 days, 12 payments fall in 365 days: 10000 - 48000 = -38000.
		assertEquals(10000 - 12 * 4000, graph(366).accountFuturBalances.get(0).dayBalances.get(365).balance);

		// right-click menu: with no passed occurrence only the next one can be ignored
		assertFalse(popup(() -> PlannedItemTablePopupListener.mnuiIgnoreOldestPassed));
		assertTrue(popup(() -> PlannedItemTablePopupListener.mnuiIgnoreOneNotPassed));
		assertEquals(month(Gui.today(10), 1), l_api.getDate());
		Gui.edt(() -> {
			// A due date 40 days back gives a passed occurrence.
			l_table.getModel().setValueAt(Util.getSimpleDateFormatter().format(Gui.today(-40)), 0, APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE);
			return null;
		});
		assertFalse(popup(() -> PlannedItemTablePopupListener.mnuiIgnoreOneNotPassed));
		// Ignoring the oldest passed one moves the date one month, to about 10 days back, which
		// has still passed.
		assertTrue(popup(() -> PlannedItemTablePopupListener.mnuiIgnoreOldestPassed));
		assertEquals(month(Gui.today(-40), 1), l_api.getDate());
		Gui.edt(() -> {
			l_table.getModel().setValueAt(Util.getSimpleDateFormatter().format(Gui.today(-40)), 0, APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE);
			return null;
		});
		// Reset to 40 days back, ignoring every passed occurrence lands two months on, the first
		// date not passed.
		assertTrue(popup(() -> PlannedItemTablePopupListener.mnuiIgnoreAllPassed));
		assertEquals(month(Gui.today(-40), 2), l_api.getDate());
		// Adding enters the item on the current due date and moves the planned date another month.
		assertTrue(popup(() -> PlannedItemTablePopupListener.mnuIAddToAccount));
		AItem l_entered = itemOn(items("Savings", 2), month(Gui.today(-40), 2));
		assertEquals(-4000, l_entered.getLongAmount());
		assertEquals("GYM", l_entered.getPayee());
		assertEquals(month(Gui.today(-40), 3), l_api.getDate());
		assertTrue(popup(() -> PlannedItemTablePopupListener.mnuIDeletePlanned));
		// Deleting asks the MainWindow APlannedItemTable.7 confirmation first.
		Gui.button(Gui.dialog(Messages.getString("APlannedItemTable.7")), "OK");
		Gui.waitFor(() -> APlannedItem.getItemListSize() == 0, "planned item deleted");
	}

	private static Date month(Date date, int months) {
		// Adds calendar months; GregorianCalendar clamps the day, so 31 January plus one month is
		// the last day of February.
		GregorianCalendar l_gc = new GregorianCalendar();
		l_gc.setTime(date);
		l_gc.add(Calendar.MONTH, months);
		return l_gc.getTime();
	}

	/** The data of the forecast graph once it holds this many days. */
	private AccountsFuturData graph(int days) throws Exception {
		// Polls the first HMGraphRenderer in the planned items panel. It returns the data only
		// once one account is shown over exactly days days.
		return Gui.waitFor(() -> {
			List<HMGraphRenderer> l_graphs = SwingUtils.getDescendantsOfType(HMGraphRenderer.class, MainWindow.plannedItemsMainPanel);
			AccountsFuturData l_data = l_graphs.isEmpty() ? null : ImportReportJobsTest.<AccountsFuturData> field(l_graphs.get(0), "accountsFuturData");
			return l_data != null && l_data.accountFuturBalances.size() == 1 && l_data.accountFuturBalances.get(0).dayBalances.size() == days ? l_data : null;
		}, "graph over " + days + " days");
	}

	/** Right-clicks the first row of the planned items table, then clicks the popup entry if it is enabled; returns whether it was. */
	private static boolean popup(Supplier<JMenuItem> entry) throws Exception {
		JMenuItem l_entry = Gui.edt(() -> {
			APlannedItemTable l_table = MainWindow.aPlannedItemTable;
			// Selects row 0 first, so the popup acts on that row.
			l_table.changeSelection(0, 0, false, false);
			Rectangle l_cell = l_table.getCellRect(0, 0, true);
			// A right-button press on row 0's first cell triggers the table's popup listener,
			// which sets the entries' enabled states.
			l_table.dispatchEvent(new MouseEvent(l_table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
					l_cell.x + 5, l_cell.y + 5, 1, true, MouseEvent.BUTTON3));
			// Closes the popup. The entry's enabled state stays as the listener left it.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return entry.get();
		});
		if (!l_entry.isEnabled())
			return false;
		Gui.click(l_entry);
		// Lets the entry's action finish on the event thread before the caller checks its effect.
		Gui.edt(() -> null);
		return true;
	}
}
