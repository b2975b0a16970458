/*
 * Drives one started program, with a save folder that holds Bank1, a single item whose payee is
 * Grocery. Order 1 turns encryption on with s3cret, keeps the encrypted bytes for order 2, then
 * turns encryption off. Order 2 runs DecryptDir on a temporary folder. Order 3 writes a zip
 * archive and loads it back, catching the exit that follows. Order 4 switches the save location,
 * which closes the window, so it must stay last.
 */
package moneyview.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import moneyview.Gui;
import moneyview.data.AItem;
import moneyview.data.Account;
import moneyview.gui.custom.SwingUtils;
import moneyview.io.DecryptDir;
import moneyview.io.IOUtil;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/** Jobs 15, 24 and 26 and DecryptDir: file encryption on and off, archives and the save location switch. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class FilesJobsTest {
	static File saveDir;
	static File accountFile;
	/**
	 * Written on whichever thread calls System.exit and read by waitFor's polling, hence volatile.
	 */
	static volatile Integer exitStatus;
	/**
	 * Bank1's file while encrypted with s3cret. Order 2 copies it as Bank2.
	 */
	static byte[] encryptedAccount;

	@BeforeAll
	static void start() throws Exception {
		saveDir = new File(Gui.newHome(true), ".moneyview");
		// The account file that accountText reads and that order 3 overwrites and restores.
		accountFile = new File(saveDir, "Bank1.hmy-utf8.data");
		Account l_a = new Account(Account.ACCOUNT_TYPE_BANK, true);
		l_a.accountName = "Bank1";
		AItem l_ai = new AItem(12345);
		l_ai.setDate(new Date());
		l_ai.setPayee("Grocery");
		l_a.addItem(l_ai);
		l_a.save(null);
		HMProperties.putProperty(HMProperties.HMY_ACCOUNT_FILES, "Bank1");
		HMProperties.storeProperties();
		Gui.start();
	}

	static String accountText() throws Exception {
		// Decodes the raw bytes, so an encrypted file shows no payee text.
		return new String(Files.readAllBytes(accountFile.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	@Order(1)
	void encryptionOnWritesEncryptedFilesAndOffWritesPlainText() throws Exception {
		// The plain file holds the payee line as P followed by the payee.
		assertTrue(accountText().contains("PGrocery"));
		Gui.click(Gui.menu(Messages.getString("MainWindow.105"), Messages.getString("MainWindow.201")));
		Gui.button(Gui.dialog(Messages.getString("MainWindow.206")), "OK");
		// The password dialog is found by this literal title, not by a message key.
		JDialog l_closed = Gui.dialog("New password");
		Gui.edt(() -> { // the title-bar close releases the dialog, which then leaves the keyboard
			l_closed.dispatchEvent(new WindowEvent(l_closed, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// Closing by the title bar leaves encryption off, so the menu is run again below.
		assertFalse(Gui.edt(l_closed::isDisplayable));
		Gui.click(Gui.menu(Messages.getString("MainWindow.105"), Messages.getString("MainWindow.201")));
		Gui.button(Gui.dialog(Messages.getString("MainWindow.206")), "OK");
		JDialog l_pwd = Gui.dialog("New password");
		Gui.edt(() -> {
			// Every password field gets the same text, so any repeat field matches.
			for (JPasswordField l_f : SwingUtils.getDescendantsOfType(JPasswordField.class, l_pwd))
				l_f.setText("s3cret");
			return null;
		});
		Gui.button(l_pwd, "OK");
		// Waits for the property and for the closed dialog together, so the file below has been
		// rewritten.
		Gui.waitFor(() -> "true".equals(HMProperties.getStringProperty(HMProperties.HMY_ENCRYPT_FILES)) && !l_pwd.isShowing(), "encryption on");
		assertFalse(accountText().contains("Grocery"));
		// IOUtil takes the path without the -utf8.data ending and opens the file that has it. With
		// s3cret the payee line reads back in plain text.
		assertTrue(IOUtil.getBufferedReader(accountFile.getPath().replace("-utf8.data", ""), "s3cret").lines().anyMatch(l -> l.equals("PGrocery")));
		// A wrong password makes the reader throw instead of returning text.
		assertThrows(Exception.class, () -> IOUtil.getBufferedReader(accountFile.getPath().replace("-utf8.data", ""), "wrong"));
		// Kept here while the file is still encrypted.
		encryptedAccount = Files.readAllBytes(accountFile.toPath());

		Gui.click(Gui.menu(Messages.getString("MainWindow.105"), Messages.getString("MainWindow.201")));
		// Turning encryption off asks for the MainWindow.204 confirmation first.
		Gui.button(Gui.dialog(Messages.getString("MainWindow.204")), "OK");
		Gui.waitFor(() -> "false".equals(HMProperties.getStringProperty(HMProperties.HMY_ENCRYPT_FILES)), "encryption off");
		// Lets the rewrite triggered by the property change finish before the plain text is read.
		Gui.edt(() -> null);
		assertTrue(accountText().contains("PGrocery"));
	}

	@Test
	@Order(2)
	void decryptDirRewritesEncryptedFilesAsPlainTextAndLeavesTheRest() throws Exception {
		File l_dir = Files.createTempDirectory("mvdecrypt").toFile();
		String l_plain = accountText();
		Files.copy(new File(saveDir, "moneyview.properties-utf8.data").toPath(), new File(l_dir, "moneyview.properties-utf8.data").toPath());
		// The writer adds the -utf8.data ending. It writes Bank1.hmy-utf8.data encrypted with pw,
		// the name read back below.
		try (java.io.BufferedWriter l_bw = IOUtil.getBufferedWriter(new File(l_dir, "Bank1.hmy").getPath(), "pw")) {
			l_bw.write(l_plain);
		}
		// A plain file that is not the program's, which DecryptDir must leave alone.
		Files.write(new File(l_dir, "notes.txt").toPath(), "plain".getBytes());
		File l_bank2 = new File(l_dir, "Bank2.hmy-utf8.data");
		Files.write(l_bank2.toPath(), encryptedAccount);

		// The folder holds four files: the properties, Bank1 under pw, notes.txt, and Bank2 under
		// s3cret.
		DecryptDir.main(new String[] { l_dir.getPath(), "pw" });

		assertEquals(l_plain, new String(Files.readAllBytes(new File(l_dir, "Bank1.hmy-utf8.data").toPath()), StandardCharsets.UTF_8));
		assertEquals(Files.readString(new File(saveDir, "moneyview.properties-utf8.data").toPath()), Files.readString(new File(l_dir, "moneyview.properties-utf8.data").toPath()));
		assertEquals("plain", Files.readString(new File(l_dir, "notes.txt").toPath()));
		// the program's file encrypted with another password stays as it was
		assertArrayEquals(encryptedAccount, Files.readAllBytes(l_bank2.toPath()));
		// No file is added or removed.
		assertEquals(4, l_dir.list().length);

		// A second run with s3cret turns Bank2 into plain text. Bank1, already plain, stays the
		// same.
		DecryptDir.main(new String[] { l_dir.getPath(), "s3cret" });
		assertTrue(Files.readString(l_bank2.toPath()).contains("\nPGrocery\n"));
		assertEquals(l_plain, Files.readString(new File(l_dir, "Bank1.hmy-utf8.data").toPath()));
		assertEquals(4, l_dir.list().length);
	}

	@Test
	@Order(3)
	void archiveSaveAndLoadRestoresTheSaveFolder() throws Exception {
		// The archives folder does not exist yet, so the first save fails.
		File l_zip = new File(saveDir.getParentFile(), "archives/backup.zip");
		// an archive that cannot be written (its folder is missing) shows the error
		Gui.click(Gui.menu(Messages.getString("MainWindow.10"), Messages.getString("MainWindow.59")));
		Gui.chooseFile(l_zip);
		Gui.button(Gui.dialog(Messages.getString("WINDOW_TITLE_ERROR")), "OK");
		// With the folder made, the same save succeeds.
		l_zip.getParentFile().mkdir();
		Gui.click(Gui.menu(Messages.getString("MainWindow.10"), Messages.getString("MainWindow.59")));
		Gui.chooseFile(l_zip);
		Gui.waitFor(() -> l_zip.length() > 0, "archive written");
		String l_archived = accountText();
		// Overwrites the account, so only a restore from the archive can bring back l_archived.
		Files.write(accountFile.toPath(), "changed".getBytes());

		// the program ends itself after loading an archive: keep the test JVM alive and note the status
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		Gui.click(Gui.menu(Messages.getString("MainWindow.10"), Messages.getString("MainWindow.68")));
		Gui.chooseFile(l_zip);
		// Loading asks two confirmations before it ends the program.
		Gui.button(Gui.dialog(Messages.getString("MainWindow.72")), "OK");
		Gui.button(Gui.dialog(Messages.getString("MainWindow.77")), "OK");
		Gui.waitFor(() -> exitStatus != null, "exit after loading the archive");
		// Removed once the exit is caught, so later tests run without it.
		System.setSecurityManager(null);
		assertEquals(0, exitStatus);
		assertEquals(l_archived, accountText());
		// the save location file is neither archived nor replaced: it keeps the folder of the loaded archive
		assertTrue(Files.readString(new File(saveDir, "savedir.location-utf8.data").toPath()).contains("open.dir_location=" + l_zip.getParent()));
	}

	@Test
	@Order(4)
	void saveLocationSwitchSavesKeepsHistoryAndEnds() throws Exception {
		File l_newDir = new File(saveDir.getParentFile(), "other");
		// The new location must exist before it is chosen.
		l_newDir.mkdir();
		Gui.click(Gui.menu(Messages.getString("MainWindow.105"), Messages.getString("MainWindow.106"), Messages.getString("MainWindow.176")));
		Gui.chooseFile(l_newDir);
		// After the confirmation the program saves and closes its window.
		Gui.button(Gui.dialog(Messages.getString("MainWindow.183")), "OK");
		Gui.waitFor(() -> !MainWindow.getFrame().isDisplayable(), "window closed");
		// The history lists the newest location first, with the old folder next.
		assertEquals(l_newDir.getPath(), HMProperties.getSaveLocationHistory().get(0));
		assertEquals(saveDir.getPath(), HMProperties.getSaveLocationHistory().get(1));
		String l_stored = Files.readString(new File(saveDir, "savedir.location-utf8.data").toPath());
		assertTrue(l_stored.contains("save.dir_location_0=" + l_newDir.getPath()), l_stored);
		// The account file is still in the old folder after the switch.
		assertTrue(new File(saveDir, "Bank1.hmy-utf8.data").exists());
	}
}
