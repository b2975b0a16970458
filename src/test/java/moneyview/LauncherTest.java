/*
 * Starts the program in a home with no save folder and answers two dialogs in turn: the language
 * one, then the one found by the HMProperties.0 text. It then waits for the main window and checks
 * its six menus, its summary panel and its title.
 */
package moneyview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import moneyview.gui.MainWindow;
import moneyview.messages.Messages;

/** Job 1: the first start asks the language, creates the save folder and opens the summary page with its menus. */
public class LauncherTest {

	@Test
	void firstStartAsksLanguageCreatesSaveFolderAndShowsSummary() throws Exception {
		File l_home = Gui.newHome(false);
		Gui.launch();
		JDialog l_lang = Gui.dialog("Language");
		Gui.button(l_lang, "OK");
		JDialog l_info = Gui.dialog(Messages.getString("HMProperties.0"));
		// The folder may be created before or after this dialog is shown, so either the folder
		// existing or its name in the dialog's text passes.
		assertTrue(new File(l_home, ".moneyview").isDirectory() || Gui.texts(l_info).contains(".moneyview"));
		Gui.button(l_info, "OK");
		Gui.started();
		assertTrue(new File(l_home, ".moneyview").isDirectory());
		JMenuBar l_bar = Gui.edt(Gui::menuBar);
		assertEquals(6, l_bar.getMenuCount());
		assertEquals("moneyview.gui.SummaryHtmlPanel", MainWindow.contentPanel.getComponent(0).getClass().getName());
		assertTrue(MainWindow.getFrame().getTitle().startsWith(Messages.getString("MainWindow.0")));
	}
}
