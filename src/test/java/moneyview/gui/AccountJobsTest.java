/*
 * Drives the Swing money application as a user would, in nine ordered tests that create accounts,
 * read the summary page, enter and edit operations in the items table, use the row menu, and then
 * rename and delete an account. State is carried from test to test through static fields: the
 * accounts made in test 1 and the items made in test 3 are reused later, and test 8 renames Bank1
 * to Main, which test 9 expects. The tests therefore pass only in @Order sequence. The helpers
 * wrap every read or change of Swing components in a Gui.edt lambda, and wait for results through
 * Gui.waitFor with a description of what they expect.
 */
package moneyview.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import moneyview.Gui;
import moneyview.data.ACategory;
import moneyview.data.AItem;
import moneyview.data.APlannedItem;
import moneyview.data.Account;
import moneyview.data.DayBalance;
import moneyview.data.Util;
import moneyview.gui.custom.SwingUtils;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/** Jobs 2-9 and 21: accounts, the summary page, the items table, its dialogs and menus, run as a user runs them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AccountJobsTest {
	/**
	 * The .moneyview folder under the home directory that Gui.newHome(true) returns; fileText and
	 * the attachment checks read saved files from here.
	 */
	static File saveDir;
	/**
	 * Created in test 1 and kept for the whole run: bank is renamed to Main in test 8 and cash is
	 * deleted in test 9.
	 */
	static Account bank, cash;
	/**
	 * grocer1 and grocer2 are entered in test 3; counterpart is the Cash1 item that appears in
	 * test 4 when grocer1 becomes a transfer, and test 8 checks that its category follows the
	 * rename.
	 */
	static AItem grocer1, grocer2, counterpart;

	@BeforeAll
	static void start() throws Exception {
		// saveDir is fixed before Gui.start, so every file the application writes during this run
		// lands under the new home.
		saveDir = new File(Gui.newHome(true), ".moneyview");
		Gui.start();
		// The category has to exist before test 3 selects "Food : Groceries" in the operation
		// dialog's combo box.
		ACategory.addIfDontExist("Food : Groceries");
	}

	/**
	 * Labels are looked up through Messages, so menu paths, button texts and dialog titles match
	 * exactly what the application displays.
	 */
	static String text(String key) {
		return Messages.getString(key);
	}

	/** Today plus some days, as the user types dates. */
	static String day(int offset) {
		// day(-60) is the date sixty days before today. It uses the same formatter as date(), so
		// tests compare dates as plain strings.
		GregorianCalendar l_gc = new GregorianCalendar();
		l_gc.add(GregorianCalendar.DATE, offset);
		return Util.getSimpleDateFormatter().format(l_gc.getTime());
	}

	/**
	 * Formats an item's date exactly as day() does, so assertEquals(day(n), date(item)) compares
	 * two strings of the same form.
	 */
	static String date(AItem item) {
		return Util.getSimpleDateFormatter().format(item.getDate());
	}

	/**
	 * Looks for an item by payee and exact long amount, which is in hundredths (45.20 typed is
	 * matched as -4520). The lookup yields the first match, or null while none exists, and
	 * Gui.waitFor gets the description for its message.
	 */
	static AItem find(Account account, String payee, long amount) throws Exception {
		return Gui.waitFor(() -> {
			for (int i = 0; i < account.getItemListSize(); i++)
				if (payee.equals(account.getItem(i).getPayee()) && account.getItem(i).getLongAmount() == amount)
					return account.getItem(i);
			return null;
		}, payee + " " + amount + " in " + account.accountName);
	}

	static String fileText(String name) throws Exception {
		return new String(Files.readAllBytes(new File(saveDir, name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Opens the account dialog from the menu, fills name, type, opening amount and opening date in
	 * one Gui.edt call, then presses the submit button. It returns the account once
	 * Account.getAccountByName finds it; an opening amount of "1000" becomes an opening item of
	 * 100000.
	 */
	static Account newAccount(String name, String typeLabel, String amount, String openingDate) throws Exception {
		Gui.click(Gui.menu(text("MainWindow.10"), text("MainWindow.11")));
		AccountDialog l_dlg = (AccountDialog) Gui.dialog(text("MainWindow.11"));
		Gui.edt(() -> {
			l_dlg.accountName.setText(name);
			l_dlg.accountTypeChoice.setSelectedItem(typeLabel);
			l_dlg.initialAmount.setText(amount);
			l_dlg.txtOpeningDate.setText(openingDate);
			return null;
		});
		Gui.button(l_dlg, text("AccountDialog.5"));
		return Gui.waitFor(() -> Account.getAccountByName(name), "account " + name);
	}

	/** Clicks the items panel's new operation button; the dialog's text fields are date, number, payee, memo, amount. */
	static JDialog newOperationDialog() throws Exception {
		Gui.button(MainWindow.itemsMainPanel, text("ItemsPanel.2"));
		return Gui.dialog(text("ItemsPanel.4"));
	}

	/**
	 * Text fields come back in the order that the comment on newOperationDialog lists, so tests
	 * use index 0 for the date, 2 for the payee and 4 for the amount.
	 */
	static List<JTextField> fields(JDialog dialog) throws Exception {
		return Gui.edt(() -> SwingUtils.getDescendantsOfType(JTextField.class, dialog.getContentPane()));
	}

	/** Edits a cell of the item's row as two clicks do, sets the value in the editor and presses Enter. */
	static void edit(AItem item, int column, String value) throws Exception {
		Gui.edt(() -> {
			AItemTable l_t = MainWindow.aItemTable;
			// The row index is the item's position in the displayed account, which these helpers
			// take to be the table's row order.
			int l_row = DisplayedAccount.getDisplayedAccount().indexOf(item);
			l_t.editCellAt(l_row, column);
			l_t.editCellAt(l_row, column);
			Component l_c = l_t.getEditorComponent();
			// A cell whose editor holds a combo box, such as the category column, is set through
			// the combo; otherwise the text field is either the editor itself or the first one
			// nested inside it.
			List<JComboBox> l_combos = SwingUtils.getDescendantsOfType(JComboBox.class, (Container) l_c);
			if (!l_combos.isEmpty())
				l_combos.get(0).setSelectedItem(value);
			else
				(l_c instanceof JTextField ? (JTextField) l_c : SwingUtils.getDescendantsOfType(JTextField.class, (Container) l_c).get(0)).setText(value);
			// Commits the edit as Enter does; without this the value stays in the editor and the
			// item is not changed.
			l_t.enterKeyTyped();
			return null;
		});
	}

	/**
	 * Copies every model cell into a string matrix in the current sort order; each cell is cast to
	 * String, so a cell of another type would fail here.
	 */
	static String[][] rows() throws Exception {
		return Gui.edt(() -> {
			TableModel l_m = MainWindow.aItemTable.getModel();
			String[][] l_rows = new String[l_m.getRowCount()][l_m.getColumnCount()];
			for (int i = 0; i < l_rows.length; i++)
				for (int j = 0; j < l_rows[i].length; j++)
					l_rows[i][j] = (String) l_m.getValueAt(i, j);
			return l_rows;
		});
	}

	/**
	 * Sends a single MOUSE_CLICKED event two pixels inside the header cell, which sorts the table
	 * by that column; tests 2 and 5 sort by amount this way, and test 5 restores date order with
	 * it.
	 */
	static void clickHeader(int column) throws Exception {
		Gui.edt(() -> {
			JTableHeader l_h = MainWindow.aItemTable.getTableHeader();
			Rectangle l_r = l_h.getHeaderRect(column);
			l_h.dispatchEvent(new MouseEvent(l_h, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, l_r.x + 2, l_r.y + 2, 1, false));
			return null;
		});
	}

	/** A field of the graph drawn below the items table (drawn later on the event thread). */
	static Object graph(String field) throws Exception {
		// A first, empty round trip through Gui.edt comes before the read, so work the event
		// thread queued in the meantime gets its turn first.
		Gui.edt(() -> null);
		return Gui.edt(() -> {
			// The graph is the first child of the split pane's bottom panel; its private field is
			// read by reflection, and a wrong field name throws NoSuchFieldException and fails the
			// test.
			Component l_g = MainWindow.itemsMainPanel.splitPaneBottomPanel.getComponent(0);
			Field l_f = l_g.getClass().getDeclaredField(field);
			l_f.setAccessible(true);
			return l_f.get(l_g);
		});
	}

	/** Selects the item's row and builds its right-click menu, as a right click on it does. */
	static void rightClick(AItem item) throws Exception {
		// Selecting the row first gives the menu its target; the menu items are then reached as
		// static fields of ItemTablePopupListener, and the popup returned here is not kept.
		Gui.edt(() -> {
			int l_row = DisplayedAccount.getDisplayedAccount().indexOf(item);
			MainWindow.aItemTable.changeSelection(l_row, AItemTable.COLUMN_INDEX_PAYEE, false, false);
			return ItemTablePopupListener.getItemMenuPopup(l_row, AItemTable.COLUMN_INDEX_PAYEE);
		});
	}

	static void doClick(JMenuItem item) throws Exception {
		Gui.edt(() -> {
			item.doClick();
			return null;
		});
	}

	/** Right-click > duplicate or transfer to another account, choosing the account in the dialog. */
	static void copyTo(AItem item, boolean duplicate, String account) throws Exception {
		// Duplicate and transfer open dialogs with different titles, but both pick the target
		// account by name and confirm with the same button.
		rightClick(item);
		Gui.click(duplicate ? ItemTablePopupListener.mnuIDuplicateTo : ItemTablePopupListener.mnuITransferTo);
		TransferOperationToAccountDialog l_dlg = (TransferOperationToAccountDialog) Gui.dialog(text(duplicate ? "ItemTablePopupListener.21" : "ItemTablePopupListener.22"));
		Gui.edt(() -> {
			l_dlg.accountComboBox.setSelectedItem(account);
			return null;
		});
		Gui.button(l_dlg, text("TransferOperationToAccountDialog.2"));
	}

	@Test
	@Order(1)
	void newAccountChecksTheNameThenCreatesTheFileTheMenusAndShowsTheAccount() throws Exception {
		Gui.click(Gui.menu(text("MainWindow.10"), text("MainWindow.11")));
		JDialog l_dlg = Gui.dialog(text("MainWindow.11"));
		Gui.button(l_dlg, text("AccountDialog.5"));
		Gui.button(Gui.dialog(text("AccountDialog.6")), "OK");
		Gui.button(l_dlg, text("AccountDialog.14"));

		// Bank1 opens sixty days back with 1000, so its first item is 100000 dated day(-60), and
		// its data file holds T1000.00.
		bank = newAccount("Bank1", Account.getAccountTypeLabel(Account.ACCOUNT_TYPE_BANK), "1000", day(-60));
		assertSame(bank, DisplayedAccount.getDisplayedAccount());
		cash = newAccount("Cash1", Account.getAccountTypeLabel(Account.ACCOUNT_TYPE_CASH), "50", day(0));
		assertEquals(Account.ACCOUNT_TYPE_CASH, cash.accountType);
		assertEquals(100000, bank.getItem(0).getLongAmount());
		assertEquals(day(-60), date(bank.getItem(0)));
		assertTrue(fileText("Bank1.hmy-utf8.data").contains("T1000.00"));
		assertTrue(new File(saveDir, "Cash1.hmy-utf8.data").exists());
		// The property lists account file names joined by commas, in the order the accounts were
		// created.
		assertEquals("Bank1,Cash1", HMProperties.getStringProperty(HMProperties.HMY_ACCOUNT_FILES));
		// These lookups are made without any click; they look for menu entries named after the new
		// accounts in the menu and in the properties submenu.
		Gui.menu(text("MainWindow.98"), "Bank1");
		Gui.menu(text("MainWindow.10"), text("MainWindow.19"), "Cash1");
	}

	@Test
	@Order(2)
	void summaryShowsBalancesTotalTrendsAndOpensAnAccountFromItsLink() throws Exception {
		// A monthly rent of -600.00, ten days from now, lies inside the 30-day forecast, so
		// Bank1's trend goes down while Cash1's stays level.
		APlannedItem l_rent = new APlannedItem();
		l_rent.setAccountName("Bank1");
		l_rent.setPeriodicity(APlannedItem.PERIODICITY_MONTH);
		l_rent.setLongAmount(-60000);
		l_rent.setDate(Util.parseDate(day(10), Util.getDateDayFirst()));
		APlannedItem.addItem(l_rent);
		Gui.click(Gui.menu(text("MainWindow.10"), text("MainWindow.8")));
		JTextPane l_pane = Gui.waitFor(() -> MainWindow.summaryHtmlPanel.isShowing() ? SwingUtils.getDescendantsOfType(JTextPane.class, MainWindow.summaryHtmlPanel).get(0) : null, "summary");
		String l_text = Gui.edt(() -> l_pane.getDocument().getText(0, l_pane.getDocument().getLength()));
		String l_html = Gui.edt(l_pane::getText);
		// Balances are 1 000.00 for Bank1 and 50.00 for Cash1, and their total is 1 050.00.
		assertTrue(l_text.contains("Bank1") && l_text.contains("1 000.00") && l_text.contains("50.00") && l_text.contains("1 050.00"), l_text);
		// the 30-day forecast: the rent takes Bank1 down, Cash1 stays
		assertTrue(l_html.indexOf("greendown") > 0 && l_html.indexOf("greendown") < l_html.indexOf("greenequal"), l_html);
		// Each account name links to a showAccount URL, which is fired below to open the account.
		assertTrue(l_html.contains("http://showAccount/Bank1"), l_html);

		// an operation older than the latest one, then a sort by amount, leave the latest date as the last operation
		Gui.click(Gui.menu(text("MainWindow.98"), "Cash1"));
		// A Cash1 operation dated yesterday, with payee Old and amount 100, is stored as 10000. It
		// is older than Cash1's opening item, dated today.
		JDialog l_dlg = newOperationDialog();
		List<JTextField> l_f = fields(l_dlg);
		Gui.edt(() -> {
			l_f.get(0).setText(day(-1));
			l_f.get(2).setText("Old");
			l_f.get(4).setText("100");
			return null;
		});
		Gui.button(l_dlg, text("NewOperationDialog.12"));
		Gui.button(l_dlg, text("NewOperationDialog.9"));
		find(cash, "Old", 10000);
		// After sorting by amount, the summary's last operation date must still be today and not
		// yesterday, so the table's sort order does not leak into the summary.
		clickHeader(AItemTable.COLUMN_INDEX_AMOUNT);
		Gui.click(Gui.menu(text("MainWindow.10"), text("MainWindow.8")));
		String l_summary = Gui.waitFor(() -> MainWindow.summaryHtmlPanel.isShowing() ? l_pane.getText() : null, "summary");
		assertTrue(l_summary.contains(text("SummaryHtmlPanel.49") + day(0)) && !l_summary.contains(day(-1)), l_summary);
		Gui.edt(() -> {
			// Activating the link the way a click in the pane would must show Bank1 and switch to
			// the items panel.
			l_pane.fireHyperlinkUpdate(new HyperlinkEvent(l_pane, HyperlinkEvent.EventType.ACTIVATED, new URL("http://showAccount/Bank1")));
			return null;
		});
		assertSame(bank, DisplayedAccount.getDisplayedAccount());
		assertTrue(MainWindow.itemsMainPanel.isShowing());
	}

	@Test
	@Order(3)
	void newOperationDialogChecksTheAmountAndGuessesTheCategoryFromThePayee() throws Exception {
		JDialog l_dlg = newOperationDialog();
		List<JTextField> l_f = fields(l_dlg);
		Gui.edt(() -> {
			l_f.get(0).setText(day(-20));
			l_f.get(2).setText("Grocer");
			SwingUtils.getDescendantsOfType(JComboBox.class, l_dlg.getContentPane()).get(0).setSelectedItem("Food : Groceries");
			return null;
		});
		// Submitting without an amount raises a message dialog; after OK the same dialog takes
		// 45.20 and stores it as -4520.
		Gui.button(l_dlg, text("NewOperationDialog.9"));
		Gui.button(Gui.dialog(text("NewOperationDialog.10")), "OK");
		Gui.edt(() -> {
			l_f.get(4).setText("45.20");
			return null;
		});
		Gui.button(l_dlg, text("NewOperationDialog.9"));
		grocer1 = find(bank, "Grocer", -4520);
		assertEquals(day(-20), date(grocer1));

		JDialog l_dlg2 = newOperationDialog();
		List<JTextField> l_f2 = fields(l_dlg2);
		JComboBox<?> l_cat = Gui.edt(() -> SwingUtils.getDescendantsOfType(JComboBox.class, l_dlg2.getContentPane()).get(0));
		Gui.edt(() -> {
			l_f2.get(2).setText("Grocer");
			l_f2.get(4).setText("12.50");
			// Only the dialog's own focus listeners, whose class names start with
			// NewOperationDialog's name, are fired; their focus-lost handling fills the category
			// from the earlier Grocer operation.
			for (FocusListener l_fl : l_f2.get(2).getFocusListeners()) // leaving the payee field
				if (l_fl.getClass().getName().startsWith(NewOperationDialog.class.getName()))
					l_fl.focusLost(new FocusEvent(l_f2.get(2), FocusEvent.FOCUS_LOST));
			return null;
		});
		assertEquals("Food : Groceries", Gui.edt(l_cat::getSelectedItem));
		Gui.button(l_dlg2, text("NewOperationDialog.9"));
		grocer2 = find(bank, "Grocer", -1250);
		assertEquals("Food : Groceries", grocer2.getCategory());

		// This button switches to the planned items panel; the Bank1 menu entry then brings back
		// the items panel that the next tests use.
		Gui.button(MainWindow.itemsMainPanel, text("ItemsPanel.5"));
		Gui.waitFor(() -> MainWindow.plannedItemsMainPanel.isShowing(), "planned items");
		Gui.click(Gui.menu(text("MainWindow.98"), "Bank1"));
		Gui.waitFor(() -> MainWindow.itemsMainPanel.isShowing(), "Bank1 items");
	}

	@Test
	@Order(4)
	void tableEditsDateAmountAndCategoryAndATransferKeepsItsCounterpart() throws Exception {
		edit(grocer1, AItemTable.COLUMN_INDEX_DATE, day(-10));
		assertEquals(day(-10), date(grocer1));
		edit(grocer1, AItemTable.COLUMN_INDEX_AMOUNT, "-60");
		assertEquals(-6000, grocer1.getLongAmount());
		ACategory.addIfDontExist(text("TransferOperationBaseCategory")); // a category named as the transfers, from a migrated file
		edit(grocer1, AItemTable.COLUMN_INDEX_CATEGORY, text("TransferOperationBaseCategory"));
		assertEquals(text("TransferOperationBaseCategory"), grocer1.getCategory());
		// Choosing the transfer category with " : Cash1" turns grocer1 into "[Cash1]" and creates
		// a counterpart in Cash1: +6000, with category "[Bank1]" and the same date.
		edit(grocer1, AItemTable.COLUMN_INDEX_CATEGORY, text("TransferOperationBaseCategory") + " : Cash1");
		assertEquals("[Cash1]", grocer1.getCategory());
		counterpart = find(cash, "Grocer", 6000);
		assertEquals("[Bank1]", counterpart.getCategory());
		assertEquals(day(-10), date(counterpart));
		// Changing the amount to -70 updates the counterpart to +7000.
		edit(grocer1, AItemTable.COLUMN_INDEX_AMOUNT, "-70");
		assertEquals(7000, counterpart.getLongAmount());
		// Cash1's balance is 5000 opening + 10000 Old + 7000 counterpart = 22000.
		assertEquals(5000 + 10000 + 7000, cash.balance);
		// The memo is edited and then Escape is pressed instead of Enter; the editor closes and
		// the shown memo keeps its former value.
		String l_memo = rows()[0][AItemTable.COLUMN_INDEX_MEMO];
		Gui.edt(() -> {
			MainWindow.aItemTable.editCellAt(0, AItemTable.COLUMN_INDEX_MEMO);
			MainWindow.aItemTable.editCellAt(0, AItemTable.COLUMN_INDEX_MEMO);
			((JTextField) MainWindow.aItemTable.getEditorComponent()).setText("Escaped");
			MainWindow.aItemTable.escapeKeyTyped();
			return null;
		});
		assertFalse(Gui.edt(MainWindow.aItemTable::isEditing));
		assertEquals(l_memo, rows()[0][AItemTable.COLUMN_INDEX_MEMO]); // Escape discards the typed value
	}

	@Test
	@Order(5)
	void itemsTableIsSortedWithRunningBalanceGraphAndSelectionTotal() throws Exception {
		Gui.click(Gui.menu(text("MainWindow.98"), "Bank1"));
		Gui.waitFor(() -> MainWindow.itemsMainPanel.isShowing(), "Bank1 items");
		String[][] l_rows = rows();
		// Bank1 holds three items: the 100000 opening, grocer1 at -7000 and grocer2 at -1250.
		assertEquals(3, l_rows.length);
		long l_sum = 0;
		Date l_prev = null;
		// Rows must be in date order, and each balance cell must equal the running sum of amounts
		// so far, ending at 91750.
		for (String[] l_row : l_rows) {
			Date l_date = Util.parseDate(l_row[AItemTable.COLUMN_INDEX_DATE], Util.getDateDayFirst());
			assertTrue(l_prev == null || !l_date.before(l_prev));
			l_prev = l_date;
			l_sum += Util.parseAmount(l_row[AItemTable.COLUMN_INDEX_AMOUNT]);
			assertEquals(Util.longAmountToString(l_sum), l_row[AItemTable.COLUMN_INDEX_BALANCE]);
		}
		assertEquals(100000 - 7000 - 1250, l_sum);

		// 4 months of daily balances up to today, then 30 forecast days with the rent
		@SuppressWarnings("unchecked")
		List<DayBalance> l_days = (List<DayBalance>) graph("mdayBalances");
		// The first daily balance is 0 because the graph starts before the opening date. The entry
		// 31 from the end is today, at 91750, and the last forecast day subtracts the -60000 rent,
		// giving 31750.
		assertEquals(0, l_days.get(0).balance);
		assertEquals(l_sum, l_days.get(l_days.size() - 31).balance);
		assertEquals(l_sum - 60000, l_days.get(l_days.size() - 1).balance);

		Gui.edt(() -> {
			MainWindow.aItemTable.setRowSelectionInterval(1, 2);
			return null;
		});
		// Selecting rows 1 and 2 shows their count and their summed amount, -7000 - 1250 = -8250.
		assertEquals("2" + text("AItemTableSelectionListener.1") + Util.longAmountToString(-7000 - 1250), graph("message"));

		// Ascending amount sort puts -70.00 first and the opening 1 000.00 last; sorting by date
		// puts the opening first again.
		clickHeader(AItemTable.COLUMN_INDEX_AMOUNT);
		assertEquals("-70.00", rows()[0][AItemTable.COLUMN_INDEX_AMOUNT]);
		assertEquals("1 000.00", rows()[2][AItemTable.COLUMN_INDEX_AMOUNT]);
		clickHeader(AItemTable.COLUMN_INDEX_DATE);
		assertEquals("1 000.00", rows()[0][AItemTable.COLUMN_INDEX_AMOUNT]);
	}

	@Test
	@Order(6)
	void itemMenuMarksSearchesAttachesPlansCopiesMovesAndDeletes() throws Exception {
		rightClick(grocer2);
		doClick(ItemTablePopupListener.mnuICRL_C);
		assertTrue(grocer2.isCleared());
		doClick(ItemTablePopupListener.mnuICRL_R);
		assertTrue(grocer2.isReconciled());
		doClick(ItemTablePopupListener.mnuICRL_L);
		// Marking an item litigious clears reconciled and cleared, and the reset entry clears all
		// three flags.
		assertTrue(grocer2.isLitigious() && !grocer2.isReconciled() && !grocer2.isCleared());
		doClick(ItemTablePopupListener.mnuICRL_RAZ);
		assertFalse(grocer2.isLitigious() || grocer2.isReconciled() || grocer2.isCleared());

		// The payee search shows both Grocer items. Clearing the search from the menu brings back
		// the full bank account, and the sub-category search then finds only grocer2, because
		// grocer1 is now a transfer.
		doClick(ItemTablePopupListener.mnuSearchPayee);
		assertEquals(2, DisplayedAccount.getDisplayedAccount().getItemListSize());
		Gui.click(Gui.menu(text("MainWindow.81"), text("MainWindow.89")));
		Gui.waitFor(() -> DisplayedAccount.getDisplayedAccount() == bank, "search cleared");
		rightClick(grocer2);
		doClick(ItemTablePopupListener.mnuSearchSubCategory);
		assertSame(grocer2, DisplayedAccount.getDisplayedAccount().getItem(0));
		assertEquals(1, DisplayedAccount.getDisplayedAccount().getItemListSize());
		Gui.click(Gui.menu(text("MainWindow.81"), text("MainWindow.89")));
		Gui.waitFor(() -> DisplayedAccount.getDisplayedAccount() == bank, "search cleared");

		// The chosen file is copied into docsAttached under the name stored in the item's
		// documents. Removing it through the first entry of the remove submenu deletes the copy
		// and sets the documents back to null.
		File l_doc = new File(saveDir.getParentFile(), "receipt.txt");
		Files.write(l_doc.toPath(), "paid".getBytes(StandardCharsets.UTF_8));
		rightClick(grocer2);
		Gui.click(ItemTablePopupListener.mnuIAttachDocumentItem);
		Gui.chooseFile(l_doc);
		Gui.waitFor(() -> grocer2.getDocuments() != null, "attached document");
		File l_attached = new File(saveDir, "docsAttached/" + grocer2.getDocuments()[0]);
		assertEquals("paid", new String(Files.readAllBytes(l_attached.toPath()), StandardCharsets.UTF_8));
		rightClick(grocer2);
		doClick(((JMenu) ItemTablePopupListener.mnuIRemoveDocumentMenu).getItem(0));
		assertNull(grocer2.getDocuments());
		assertFalse(l_attached.exists());

		int l_planned = APlannedItem.getItemListSize();
		rightClick(grocer2);
		Gui.click(ItemTablePopupListener.mnuIPlannedFromItem);
		Gui.button(Gui.dialog(text("ItemTablePopupListener.27")), text("NewPlannedOperationDialog.8"));
		Gui.waitFor(() -> APlannedItem.getItemListSize() == l_planned + 1, "planned operation");
		// The loop keeps the last planned item with payee Grocer, the one just created from
		// grocer2, and checks its account, amount and category.
		APlannedItem l_api = null;
		for (int i = 0; i < APlannedItem.getItemListSize(); i++)
			if ("Grocer".equals(APlannedItem.getItem(i).getPayee()))
				l_api = APlannedItem.getItem(i);
		assertEquals("Bank1", l_api.getAccountName());
		assertEquals(-1250, l_api.getLongAmount());
		assertEquals("Food : Groceries", l_api.getCategory());

		cash.calculateBalance();
		long l_cashBalance = cash.balance;
		// A duplicate adds a copy to Cash1 and leaves grocer2 in Bank1. A transfer then moves the
		// grocer2 object itself, so Cash1 drops by 1250 twice, 2500 in all.
		copyTo(grocer2, true, "Cash1");
		assertEquals("Food : Groceries", find(cash, "Grocer", -1250).getCategory());
		assertTrue(bank.indexOf(grocer2) >= 0);
		copyTo(grocer2, false, "Cash1");
		Gui.waitFor(() -> cash.indexOf(grocer2) >= 0, "moved operation");
		assertTrue(bank.indexOf(grocer2) < 0);
		assertEquals(l_cashBalance - 2500, cash.balance);

		// The first item in the list that calculateBalance returns is taken as the opening item.
		// Once it is deleted after confirmation, only grocer1 remains in Bank1.
		AItem l_opening = bank.calculateBalance().get(0);
		rightClick(l_opening);
		Gui.click(ItemTablePopupListener.mnuIDelete);
		Gui.button(Gui.dialog(text("AItemTable.0")), "OK");
		Gui.waitFor(() -> bank.indexOf(l_opening) < 0, "deleted operation");
		assertEquals(1, bank.getItemListSize());
	}

	@Test
	@Order(7)
	void markAllValidatedAndMarkAllClearedChangeEveryItemOfTheAccount() throws Exception {
		// A -500.00 item is flagged as not validated and added straight to the account;
		// updateWithLastSort refreshes the table so the menu actions see it.
		AItem l_imported = new AItem(-50000);
		Gui.edt(() -> {
			l_imported.setUserValidated(false, bank);
			bank.addItem(l_imported);
			MainWindow.aItemTable.updateWithLastSort();
			return null;
		});
		assertEquals(1, bank.getNotValidatedOperationCount());
		// Both account-wide actions ask for confirmation first; afterwards no item is left
		// unvalidated, and every item, including the imported one, is cleared.
		Gui.click(Gui.menu(text("MainWindow.81"), text("MainWindow.92")));
		Gui.button(Gui.dialog(text("MainWindow.93")), "OK");
		Gui.waitFor(() -> bank.getNotValidatedOperationCount() == 0, "all validated");
		Gui.click(Gui.menu(text("MainWindow.81"), text("MainWindow.95")));
		Gui.button(Gui.dialog(text("MainWindow.96")), "OK");
		Gui.waitFor(() -> grocer1.isCleared() && l_imported.isCleared(), "all cleared");
	}

	@Test
	@Order(8)
	void accountPropertiesChangeTheTypeAndRenameFileTransfersAndPlannedItems() throws Exception {
		// Saving first makes Cash1 and the planned items clean, so the saves checked after the
		// rename come from the rename itself.
		Gui.click(MainWindow.mnSave);
		Gui.waitFor(() -> cash.isSaved() && APlannedItem.isSaved(), "saved");
		Gui.click(Gui.menu(text("MainWindow.10"), text("MainWindow.19"), "Bank1"));
		AccountDialog l_dlg = (AccountDialog) Gui.dialog(text("MainWindow.164") + "Bank1");
		// a save that fails is shown, and the dialog stays open
		File l_file = new File(saveDir, "Bank1.hmy-utf8.data"), l_aside = new File(saveDir, "aside");
		assertTrue(l_file.renameTo(l_aside) && l_file.mkdir());
		Gui.edt(() -> {
			l_dlg.accountTypeChoice.setSelectedItem(Account.getAccountTypeLabel(Account.ACCOUNT_TYPE_CASH));
			return null;
		});
		Gui.button(l_dlg, text("AccountDialog.5"));
		Gui.button(Gui.dialog(text("WINDOW_TITLE_ERROR")), "OK");
		assertFalse(l_dlg.okSelected);
		assertTrue(l_file.delete() && l_aside.renameTo(l_file) && Gui.edt(l_dlg::isShowing));
		Gui.edt(() -> {
			l_dlg.accountTypeChoice.setSelectedItem(Account.getAccountTypeLabel(Account.ACCOUNT_TYPE_CCARD));
			l_dlg.accountName.setText("Main");
			return null;
		});
		// Renaming to Main and changing the type to credit card needs a further confirmation. The
		// same Account object then answers to Main, the old file is gone, and the new file records
		// AType=CCard.
		Gui.button(l_dlg, text("AccountDialog.5"));
		Gui.button(Gui.dialog(text("AccountDialog.9")), "OK");
		Gui.waitFor(() -> Account.getAccountByName("Main"), "renamed account");
		assertSame(bank, Account.getAccountByName("Main"));
		assertEquals(Account.ACCOUNT_TYPE_CCARD, bank.accountType);
		assertFalse(new File(saveDir, "Bank1.hmy-utf8.data").exists());
		assertTrue(fileText("Main.hmy-utf8.data").contains("AType=CCard"));
		// The rename also rewrites transfer categories in other accounts and the account name of
		// every planned item.
		assertEquals("[Main]", counterpart.getCategory());
		for (int i = 0; i < APlannedItem.getItemListSize(); i++)
			assertEquals("Main", APlannedItem.getItem(i).getAccountName());
		Gui.menu(text("MainWindow.98"), "Main");
		// After saveAll, Cash1's file shows the transfer as L[Main] and the planned items file
		// shows accName=Main.
		Util.saveAll(false); // as Exit does
		assertTrue(fileText("Cash1.hmy-utf8.data").contains("L[Main]"));
		assertTrue(fileText(APlannedItem.PLANNED_ITEMS_FILENAME + "-utf8.data").contains("accName=Main"));
	}

	@Test
	@Order(9)
	void deleteAccountAsksWhichAndConfirmsThenRemovesFileAndMenus() throws Exception {
		// The delete action asks which account to remove and then asks for confirmation.
		// Afterwards Cash1's file is gone and the property, the account menu and the properties
		// submenu each list only Main.
		Gui.click(Gui.menu(text("MainWindow.10"), text("MainWindow.13")));
		Gui.answer(text("MainWindow.14"), "Cash1");
		Gui.button(Gui.dialog(text("MainWindow.16") + "Cash1"), "OK");
		Gui.waitFor(() -> Account.getAccountByName("Cash1") == null, "deleted account");
		assertFalse(new File(saveDir, "Cash1.hmy-utf8.data").exists());
		assertEquals("Main", HMProperties.getStringProperty(HMProperties.HMY_ACCOUNT_FILES));
		assertEquals(1, MainWindow.accountMenuItems.size());
		assertEquals(1, Gui.edt(() -> MainWindow.mnAccountPropertiesMenu.getItemCount()));
	}
}
