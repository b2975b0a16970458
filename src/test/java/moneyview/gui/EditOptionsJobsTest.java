/*
 * Drives one started program through its menus and dialogs, with a single save folder shared by
 * every test. start writes a Bank account with one item and two monthly planned items, stores the
 * properties, starts the program and shows Bank's items. The tests run in @Order sequence and
 * build on each other: the category that job19 renames is checked in the saved properties at order
 * 6. Order 6 closes the main window, so it must stay last. The add and select helpers work
 * CategoriesDialog through its text field, its list and its HTML-labelled buttons.
 */
package moneyview.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Desktop;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;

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
import moneyview.data.Util;
import moneyview.gui.custom.DateChooser;
import moneyview.gui.custom.SwingUtils;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/** Jobs 16, 18, 19, 24 (delete the history), 28 and 29: the File, Edit and Options menu items and the date chooser, run as a user runs them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class EditOptionsJobsTest {
	/**
	 * The .moneyview folder under a fresh home. fileText reads from it, and job24 compares its
	 * path with the save-location history.
	 */
	static File saveDir;
	/**
	 * A sibling path that start puts into the save-location history, so that job24 has an entry
	 * besides the current folder to delete.
	 */
	static String otherDir;

	@BeforeAll
	static void start() throws Exception {
		saveDir = new File(Gui.newHome(true), ".moneyview");
		otherDir = new File(saveDir.getParentFile(), "other").getPath();
		// Loads the properties before the save location is read, so l_current is the stored
		// location.
		HMProperties.loadProperties();
		String l_current = HMProperties.getSaveLocation();
		// Moving to otherDir and back leaves the current folder in place but adds otherDir to the
		// history that job24 deletes.
		HMProperties.setSaveLocation(otherDir);
		HMProperties.setSaveLocation(l_current);
		Account l_bank = new Account(Account.ACCOUNT_TYPE_BANK, true);
		l_bank.accountName = "Bank";
		// Amounts are in hundredths: -4550 is -45.50, as the -21.30 to -2130 import in
		// ImportReportJobsTest shows.
		AItem l_ai = new AItem(-4550);
		l_ai.setDate(new Date());
		l_ai.setPayee("GROCER");
		l_bank.addItem(l_ai);
		l_ai.setCategory("Food : Groceries", l_bank);
		// A null password writes the plain file. EncryptedStartTest passes a password to get an
		// encrypted one.
		l_bank.save(null);
		// Only Food : Groceries is used by the account item, and Home : Rent is used by a planned
		// item alone. This gives job19 one category used by each, so its two delete attempts get
		// different messages.
		for (String l_cat : new String[] { "Food : Groceries", "Home : Rent" }) {
			APlannedItem l_api = new APlannedItem();
			l_api.setAccountName("Bank");
			l_api.setPeriodicity(APlannedItem.PERIODICITY_MONTH);
			l_api.setLongAmount(-1000);
			l_api.setDate(new Date());
			l_api.setCategory(l_cat);
			APlannedItem.addItem(l_api);
			ACategory.addIfDontExist(l_cat);
		}
		// Planned items are saved to their own file, apart from the account file written above.
		APlannedItem.saveItems(true, null);
		HMProperties.putProperty(HMProperties.HMY_ACCOUNT_FILES, "Bank");
		HMProperties.storeProperties();
		Gui.start();
		// Opens Bank from the menu under key MainWindow.98, whose entries are the account names.
		Gui.click(Gui.menu(text("MainWindow.98"), "Bank"));
		// Every test starts with Bank's item panel on screen.
		Gui.waitFor(() -> MainWindow.itemsMainPanel.isShowing(), "Bank items");
	}

	/**
	 * Looks up displayed texts through the message keys, so the lookups follow the program's
	 * current language.
	 */
	static String text(String key) {
		return Messages.getString(key);
	}

	static String fileText(String name) {
		try {
			// Wrapped unchecked so that the lambdas passed to Gui.waitFor can call it.
			return Files.readString(new File(saveDir, name).toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Types a category in the dialog's field (the key listener enables Add), clicks Add, and answers the message with this text if one shows. */
	static void add(CategoriesDialog dialog, String category, String message) throws Exception {
		// setText fires no key events, so a KEY_RELEASED event is sent to the dialog's own
		// listeners; this is what enables Add. Those listeners are found by a class-name prefix
		// that matches CategoriesDialog and its nested classes. Listeners from the look and feel
		// are left out.
		Gui.edt(() -> {
			JTextField l_f = SwingUtils.getDescendantsOfType(JTextField.class, dialog.getContentPane()).get(0);
			l_f.setText(category);
			for (KeyListener l_kl : l_f.getKeyListeners())
				if (l_kl.getClass().getName().startsWith(CategoriesDialog.class.getName()))
					l_kl.keyReleased(new KeyEvent(l_f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_X, 'x'));
			return null;
		});
		// The dialog's buttons carry HTML labels, so the lookup text must be wrapped the same way.
		Gui.button(dialog, "<html>" + text("CategoriesDialog.4") + "</html>");
		// A null message means the category is expected to be taken with no message shown.
		if (message != null)
			Gui.button(Gui.dialog(message), "OK");
		// An empty run on the event thread, so that events queued by the click are handled before
		// the caller's next check.
		Gui.edt(() -> null);
	}

	/** Selects the category in the list and clicks the button with this text key. */
	static void select(CategoriesDialog dialog, String category, String buttonKey) throws Exception {
		Gui.edt(() -> {
			// Selects by value, so the string must match a list entry exactly, spaces round the
			// colon included.
			SwingUtils.getDescendantsOfType(JList.class, dialog.getContentPane()).get(0).setSelectedValue(category, true);
			return null;
		});
		Gui.button(dialog, "<html>" + text(buttonKey) + "</html>");
	}

	@Test
	@Order(1)
	void job19CategoriesAreCheckedAddedRenamedEverywhereAndDeletedWhenUnused() throws Exception {
		// Opens the categories dialog from the menu whose item text is the dialog's title.
		Gui.click(Gui.menu(text("MainWindow.81"), text("MainWindow.91")));
		CategoriesDialog l_dlg = (CategoriesDialog) Gui.dialog(text("MainWindow.91"));
		List<String> l_before = ACategory.getCategories();
		// Each of these five inputs must be refused, each with its own message, and none may
		// change the list, as checked below. Food:Groceries differs from the stored Food :
		// Groceries only by spacing, yet it is still refused.
		add(l_dlg, "Transfer : Bank", text("CategoriesDialog.46"));
		add(l_dlg, "Car : TV", text("CategoryStrings.4"));
		add(l_dlg, "Home : Flat : Big", text("CategoriesDialog.50"));
		add(l_dlg, "Home, Garden", text("CategoriesDialog.52"));
		add(l_dlg, "Food:Groceries", text("CategoriesDialog.48"));
		assertEquals(l_before, ACategory.getCategories());
		// Typed without spaces, this is stored as Travel : Train.
		add(l_dlg, "Travel:Train", null);
		assertTrue(ACategory.contains("Travel : Train"));

		// Rename: select, press the button under key CategoriesDialog.24, type the new name at the
		// prompt, then confirm.
		select(l_dlg, "Food : Groceries", "CategoriesDialog.24");
		Gui.answer(text("CategoriesDialog.26"), "Food : Market");
		Gui.button(Gui.dialog(text("CategoriesDialog.28")), "OK");
		Account l_bank = Account.getAccountByName("Bank");
		// Polled, because the item's category may change after the confirmation closes.
		Gui.waitFor(() -> "Food : Market".equals(l_bank.getItem(0).getCategory()), "renamed item category");
		// The planned items are joined, not matched by index, so their order does not matter here.
		String l_planned = APlannedItem.getItem(0).getCategory() + "," + APlannedItem.getItem(1).getCategory();
		assertTrue(l_planned.contains("Food : Market") && l_planned.contains("Home : Rent"), l_planned);
		assertTrue(ACategory.contains("Food : Market") && !ACategory.contains("Food : Groceries"));

		// A category used by an account item is kept; the message names the account, here Bank.
		select(l_dlg, "Food : Market", "CategoriesDialog.12");
		Gui.button(Gui.dialog(text("CategoriesDialog.16") + "Bank"), "OK");
		// A category used only by a planned item is kept too, with another message.
		select(l_dlg, "Home : Rent", "CategoriesDialog.12");
		Gui.button(Gui.dialog(text("CategoriesDialog.18")), "OK");
		// Only the unused category gets the delete confirmation that names it, and only it is
		// removed.
		select(l_dlg, "Travel : Train", "CategoriesDialog.12");
		Gui.button(Gui.dialog(text("CategoriesDialog.20") + "Travel : Train"), "OK");
		Gui.waitFor(() -> !ACategory.contains("Travel : Train"), "deleted category");
		assertTrue(ACategory.contains("Food : Market") && ACategory.contains("Home : Rent"));
		Gui.button(l_dlg, "<html>" + text("CategoriesDialog.1") + "</html>");
	}

	@Test
	@Order(2)
	void job29DateChooserPutsThePickedDayInTheDialogsDateField() throws Exception {
		// Opens the new-item dialog from the items panel; its first text field is the date.
		Gui.button(MainWindow.itemsMainPanel, text("ItemsPanel.2"));
		JDialog l_dlg = Gui.dialog(text("ItemsPanel.4"));
		JTextField l_date = Gui.edt(() -> SwingUtils.getDescendantsOfType(JTextField.class, l_dlg.getContentPane()).get(0));
		JButton l_calendar = Gui.edt(() -> {
			l_date.setText("10/03/2021");
			// The calendar button is the one with an icon placed directly in the content pane.
			for (JButton l_b : SwingUtils.getDescendantsOfType(JButton.class, l_dlg.getContentPane()))
				if (l_b.getParent() == l_dlg.getContentPane() && l_b.getIcon() != null)
					return l_b;
			return null;
		});
		Gui.click(l_calendar);
		JDialog l_chooser = Gui.dialog(DateChooser.DialogTitlePrefix);
		// From 10/03/2021 the chooser opens on March 2021, so the date is read day first. One step
		// back and day 20 give 20 February 2021. The month argument 1 to GregorianCalendar below
		// means February.
		Gui.button(l_chooser, "<html>&#9668;</html>"); // previous month
		Gui.button(l_chooser, "20");
		// Formatted with the program's own formatter, so the expected text matches the field
		// whatever the pattern.
		String l_expected = Util.getSimpleDateFormatter().format(new GregorianCalendar(2021, 1, 20).getTime());
		Gui.waitFor(() -> l_expected.equals(l_date.getText()), "picked date in the field");
		// Closes the dialog with its NewOperationDialog.8 button.
		Gui.button(l_dlg, text("NewOperationDialog.8"));
	}

	@Test
	@Order(3)
	void job18AdjustColumnsWidthFitsTheColumnsToTheTable() throws Exception {
		AItemTable l_t = MainWindow.aItemTable;
		Gui.edt(() -> { // as a drag of the Payee column border does
			// Only the preferred width is changed, so nothing resizes until the menu action runs.
			l_t.getColumnModel().getColumn(AItemTable.COLUMN_INDEX_PAYEE).setPreferredWidth(5);
			return null;
		});
		Gui.click(Gui.menu(text("MainWindow.81"), text("MainWindow.90")));
		Gui.waitFor(() -> {
			// columnWidth holds percentages of the table width, and integer division is used.
			// Example: a width of 800 at 25 gives 200.
			for (int i = 0; i < l_t.columnWidth.length; i++)
				if (l_t.getColumnModel().getColumn(i).getPreferredWidth() != l_t.getWidth() * l_t.columnWidth[i] / 100)
					return false;
			// Requiring a positive width keeps a zero-width table, where every target is 0, from
			// passing.
			return l_t.getWidth() > 0;
		}, "columns fitted to the table");
	}

	@Test
	@Order(4)
	void job24DeleteHistoryKeepsOnlyTheCurrentSaveLocation() throws Exception {
		// Finds the otherDir entry in the history submenu without clicking it, so the entry must
		// be there before the delete.
		Gui.menu(text("MainWindow.105"), text("MainWindow.106"), otherDir);
		Gui.click(Gui.menu(text("MainWindow.105"), text("MainWindow.106"), text("MainWindow.178")));
		// Polled until the history is down to a single entry.
		Gui.waitFor(() -> HMProperties.getSaveLocationHistory().size() == 1, "history deleted");
		assertEquals(saveDir.getPath(), HMProperties.getSaveLocationHistory().get(0));
		// The deletion is also written to the save-location file, not only held in memory.
		assertFalse(fileText("savedir.location-utf8.data").contains(otherDir));
		JMenu l_menu = (JMenu) Gui.menu(text("MainWindow.105"), text("MainWindow.106"));
		assertEquals(4, Gui.edt(l_menu::getMenuComponentCount)); // choose, delete, separator, current folder
	}

	@Test
	@Order(5)
	void job28AboutBoxShowsAndHelpOpensTheBrowserOrTellsWhyNot() throws Exception {
		Gui.click(Gui.menu(text("MainWindow.105"), text("MainWindow.121")));
		JDialog l_about = Gui.dialog(text("MainWindow.121"));
		// Collects every text in the about dialog on the event thread.
		String l_text = Gui.edt(() -> Gui.texts(l_about));
		// The about text must hold the fixed version string and the running JVM's java.version.
		assertTrue(l_text.contains("2.4.0") && l_text.contains(System.getProperty("java.version")), l_text);
		Gui.button(l_about, "OK");
		// Help is clicked only when browsing is unsupported; there it must show the MainWindow.120
		// message instead of opening a browser.
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Gui.click(Gui.menu(text("MainWindow.105"), text("MainWindow.117")));
			Gui.button(Gui.dialog(text("MainWindow.120")), "OK");
		}
	}

	@Test
	@Order(6)
	void job16SaveWritesTheFilesExitWithoutSavingCanBeCanceledAndExitSaves() throws Exception {
		Gui.edt(() -> {
			// Edits row 0's memo through the table model, as a cell edit would.
			MainWindow.aItemTable.getModel().setValueAt("saved memo", 0, AItemTable.COLUMN_INDEX_MEMO);
			return null;
		});
		Gui.click(MainWindow.mnSave); // the menu texts Save and Exit also begin other items' texts
		// Memo lines in the account file start with M, as payee lines start with P in
		// FilesJobsTest.
		Gui.waitFor(() -> fileText("Bank.hmy-utf8.data").contains("Msaved memo"), "saved account");
		// Saving also writes the categories into the properties file; Food : Market comes from
		// job19's rename.
		assertTrue(fileText("moneyview.properties-utf8.data").contains("=Food : Market\n") && ACategory.getSaved());

		Gui.edt(() -> {
			MainWindow.aItemTable.getModel().setValueAt("exit memo", 0, AItemTable.COLUMN_INDEX_MEMO);
			return null;
		});
		// The exit entry under MainWindow.56 asks for confirmation; cancelling must keep the
		// window and leave the file unsaved.
		Gui.click(Gui.menu(text("MainWindow.10"), text("MainWindow.56")));
		// The Cancel label comes from UIManager, so it matches the option pane's own button text.
		Gui.button(Gui.dialog(text("MainWindow.57")), UIManager.getString("OptionPane.cancelButtonText"));
		// Waits for the cancel to be handled before the checks.
		Gui.edt(() -> null);
		assertTrue(Gui.edt(MainWindow.getFrame()::isDisplayable));
		assertFalse(fileText("Bank.hmy-utf8.data").contains("Mexit memo"));

		// mntmExit saves the unsaved memo and closes the frame.
		Gui.click(MainWindow.mntmExit);
		Gui.waitFor(() -> !MainWindow.getFrame().isDisplayable(), "window closed");
		assertTrue(fileText("Bank.hmy-utf8.data").contains("Mexit memo"));
	}
}
