package moneyview.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

import moneyview.Gui;
import moneyview.data.AItem;
import moneyview.data.Account;
import moneyview.gui.custom.SwingUtils;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/** Job 1 with encryption on: the start asks the password again after a wrong one and opens the accounts with the right one. */
public class EncryptedStartTest {

	static void answer(String password) throws Exception {
		JDialog l_dlg = Gui.dialog(Messages.getString("PasswordInputDialog.1"));
		Gui.edt(() -> {
			SwingUtils.getDescendantsOfType(JPasswordField.class, l_dlg).get(0).setText(password);
			return null;
		});
		Gui.button(l_dlg, "OK");
		Gui.waitFor(() -> !l_dlg.isShowing(), "password dialog closed");
	}

	@Test
	void wrongPasswordIsAskedAgainAndTheRightOneOpensTheAccount() throws Exception {
		Gui.newHome(true);
		Account l_a = new Account(Account.ACCOUNT_TYPE_CASH, true);
		l_a.accountName = "Wallet";
		AItem l_ai = new AItem(-250);
		l_ai.setDate(new Date());
		l_a.addItem(l_ai);
		l_a.save("right");
		HMProperties.putProperty(HMProperties.HMY_ACCOUNT_FILES, "Wallet");
		HMProperties.putProperty(HMProperties.HMY_ENCRYPT_FILES, "true");
		HMProperties.storeProperties();

		Gui.launch();
		answer("wrong");
		answer("right");
		Gui.started();
		Account l_opened = Gui.waitFor(() -> Account.getAccountByName("Wallet"), "account opened");
		assertNotNull(l_opened);
		assertEquals(1, l_opened.getItemListSize());
		assertEquals(-250, l_opened.getItem(0).getLongAmount());
		assertEquals("right", MainWindow.encryptionPassword);
	}
}
