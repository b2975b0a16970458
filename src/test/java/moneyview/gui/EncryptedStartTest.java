/*
 * Starts the program with file encryption on and two accounts written to disk. Wallet is encrypted
 * with the password right and Safe with other. A wrong password must bring the prompt back, and
 * the right one must open Wallet with its item. Safe, which that password cannot read, stays
 * closed, and a full save must leave its bytes unchanged.
 */
package moneyview.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

import moneyview.Gui;
import moneyview.data.AItem;
import moneyview.data.Account;
import moneyview.data.Util;
import moneyview.gui.custom.SwingUtils;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/** Job 1 with encryption on: the start asks the password again after a wrong one and opens the accounts with the right one; a file it cannot read is neither opened nor written over. */
public class EncryptedStartTest {

	/**
	 * Fills the password prompt's first password field, presses OK, and waits for the prompt to
	 * close. A second call then finds a new prompt, not the one just answered.
	 */
	static void answer(String password) throws Exception {
		JDialog l_dlg = Gui.dialog(Messages.getString("PasswordInputDialog.1"));
		Gui.edt(() -> {
			// Fills the prompt through its field, on the event thread.
			SwingUtils.getDescendantsOfType(JPasswordField.class, l_dlg).get(0).setText(password);
			return null;
		});
		Gui.button(l_dlg, "OK");
		Gui.waitFor(() -> !l_dlg.isShowing(), "password dialog closed");
	}

	@Test
	void wrongPasswordIsAskedAgainAndTheRightOneOpensTheAccount() throws Exception {
		File l_dir = new File(Gui.newHome(true), ".moneyview");
		Account l_a = new Account(Account.ACCOUNT_TYPE_CASH, true);
		l_a.accountName = "Wallet";
		AItem l_ai = new AItem(-250);
		l_ai.setDate(new Date());
		l_a.addItem(l_ai);
		// One account object is saved twice, under two names and two passwords. This gives two
		// files with the same single item.
		l_a.save("right");
		l_a.accountName = "Safe";
		l_a.save("other");
		File l_safe = new File(l_dir, "Safe.hmy-utf8.data");
		// Safe's bytes are kept so that the full save at the end can be compared against them.
		byte[] l_safeBytes = Files.readAllBytes(l_safe.toPath());
		HMProperties.putProperty(HMProperties.HMY_ACCOUNT_FILES, "Wallet,Safe");
		HMProperties.putProperty(HMProperties.HMY_ENCRYPT_FILES, "true");
		// Both settings must be stored before the launch, which reads them.
		HMProperties.storeProperties();

		// Launching does not wait for the start to finish, so the test can answer the prompts
		// before Gui.started.
		Gui.launch();
		answer("wrong");
		answer("right");
		Gui.started();
		Account l_opened = Gui.waitFor(() -> Account.getAccountByName("Wallet"), "account opened");
		assertNotNull(l_opened);
		assertEquals(1, l_opened.getItemListSize());
		assertEquals(-250, l_opened.getItem(0).getLongAmount());
		// The password that opened Wallet is the one kept for later saves.
		assertEquals("right", MainWindow.encryptionPassword);
		assertNull(Account.getAccountByName("Safe"));
		Gui.edt(() -> {
			Util.saveAll(true); // as File > Save does
			return null;
		});
		// The file the program could not read is left byte for byte as it was.
		assertArrayEquals(l_safeBytes, Files.readAllBytes(l_safe.toPath()));
	}
}
