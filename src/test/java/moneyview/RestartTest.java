/*
 * Checks that a look and feel picked in the Options menu and the window bounds survive a restart.
 * The test applies both, closes the window, then runs this class's main in a second JVM on the
 * same home and reads the line it prints.
 */
package moneyview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import moneyview.gui.MainWindow;
import moneyview.messages.Messages;

/** Options > Look and feel applies at once; closing the window keeps it and the window bounds for the next start. */
public class RestartTest {

	/** The next start, in its own JVM: prints the look and feel and the window bounds. */
	public static void main(String[] args) throws Exception {
		// Runs only in the child JVM; System.exit ends it even while program threads are still
		// alive.
		Gui.start();
		Rectangle l_b = Gui.edt(() -> MainWindow.getFrame().getBounds());
		System.out.println("LAF=" + UIManager.getLookAndFeel().getName() + " BOUNDS=" + l_b.x + "," + l_b.y + "," + l_b.width + "," + l_b.height);
		System.exit(0);
	}

	@Test
	void lookAndFeelAndBoundsAreKeptForTheNextStart() throws Exception {
		File l_home = Gui.newHome(true);
		Gui.start();
		JMenuItem l_flatDark = Gui.menu(Messages.getString("MainWindow.105"), Messages.getString("MainWindow.108"), "Flat Dark");
		Gui.click(l_flatDark);
		Gui.waitFor(() -> UIManager.getLookAndFeel().getName().equals("FlatLaf Dark"), "look and feel applied");
		Gui.edt(() -> {
			MainWindow.getFrame().setBounds(40, 30, 900, 700);
			return null;
		});
		Thread.sleep(500);
		Gui.edt(() -> {
			MainWindow.getFrame().dispatchEvent(new WindowEvent(MainWindow.getFrame(), WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// The child gets the same java and classpath, with user.home set to the temporary home so
		// it reads what closing the window stored there. Its error stream is merged into the
		// captured output.
		Process l_p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + l_home,
				"-cp", System.getProperty("java.class.path"), RestartTest.class.getName()).redirectErrorStream(true).start();
		String l_out = new String(l_p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A non-zero exit fails here, with the child's printed output as the message.
		assertEquals(0, l_p.waitFor(), l_out);
		assertTrue(l_out.contains("LAF=FlatLaf Dark BOUNDS=40,30,900,700"), l_out);
	}
}
