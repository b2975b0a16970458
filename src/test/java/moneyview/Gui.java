package moneyview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import moneyview.gui.MainWindow;
import moneyview.gui.custom.SwingUtils;

/** Test helper: a temporary home, the program started as Launcher starts it, and its menus and dialogs found by text. */
public class Gui {

	/** A new empty home folder for this JVM; with saveFolder, ~/.moneyview exists so no first-run questions are asked. */
	public static File newHome(boolean saveFolder) throws Exception {
		File l_home = Files.createTempDirectory("mvhome").toFile();
		System.setProperty("user.home", l_home.getPath());
		if (saveFolder)
			new File(l_home, ".moneyview").mkdir();
		return l_home;
	}

	/** Runs Launcher.main and waits for the main window with its accounts loaded. */
	public static void start() throws Exception {
		launch();
		started();
	}

	/** Runs Launcher.main on its own thread: the first run asks questions before the window opens. */
	public static void launch() {
		new Thread(() -> Launcher.main(new String[0])).start();
	}

	public static void started() throws Exception {
		waitFor(() -> MainWindow.getFrame() != null && MainWindow.getFrame().isShowing() ? MainWindow.getFrame() : null, "main window");
		edt(() -> null); // the start-up task queued on the event thread has run
		edt(() -> null);
	}

	public static <T> T waitFor(Supplier<T> supplier, String what) throws Exception {
		for (int i = 0; i < 300; i++) {
			T l_t = edt(supplier::get);
			if (l_t != null && !Boolean.FALSE.equals(l_t))
				return l_t;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public static <T> T edt(Callable<T> call) throws Exception {
		AtomicReference<T> l_res = new AtomicReference<>();
		AtomicReference<Exception> l_ex = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				l_res.set(call.call());
			} catch (Exception e) {
				l_ex.set(e);
			}
		});
		if (l_ex.get() != null)
			throw l_ex.get();
		return l_res.get();
	}

	/** The menu item reached through the menu bar by the texts of its menus, e.g. menu("File", "Save"); texts may be prefixes. */
	public static JMenuItem menu(String... path) throws Exception {
		return waitFor(() -> {
			Container l_c = menuBar();
			JMenuItem l_item = null;
			for (String l_text : path) {
				l_item = null;
				Component[] l_comps = l_c instanceof JMenu ? ((JMenu) l_c).getMenuComponents() : l_c.getComponents();
				for (Component l_comp : l_comps)
					if (l_comp instanceof JMenuItem && ((JMenuItem) l_comp).getText().startsWith(l_text) && l_item == null)
						l_item = (JMenuItem) l_comp;
				if (l_item == null)
					return null;
				l_c = l_item;
			}
			return l_item;
		}, "menu " + String.join(" > ", path));
	}

	/** The menu bar, which the window holds in its content pane. */
	public static JMenuBar menuBar() {
		return SwingUtils.getDescendantsOfType(JMenuBar.class, MainWindow.getFrame().getContentPane()).get(0);
	}

	/** Clicks later on the event thread, so that a modal dialog it opens does not block the test. */
	public static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** The visible dialog whose title or text contains the given text. */
	public static JDialog dialog(String text) throws Exception {
		return waitFor(() -> {
			for (Window l_w : Window.getWindows())
				if (l_w instanceof JDialog && l_w.isShowing() && (((JDialog) l_w).getTitle().contains(text) || texts(l_w).contains(text)))
					return (JDialog) l_w;
			return null;
		}, "dialog " + text);
	}

	/** The texts of the labels, buttons and option panes inside a container, one string. */
	public static String texts(Container container) {
		StringBuilder l_sb = new StringBuilder();
		for (JOptionPane l_op : SwingUtils.getDescendantsOfType(JOptionPane.class, container))
			l_sb.append(l_op.getMessage()).append('\n');
		for (javax.swing.JLabel l_l : SwingUtils.getDescendantsOfType(javax.swing.JLabel.class, container))
			l_sb.append(l_l.getText()).append('\n');
		return l_sb.toString();
	}

	/** Clicks the button with this text inside the container. */
	public static void button(Container container, String text) throws Exception {
		List<AbstractButton> l_buttons = edt(() -> SwingUtils.getDescendantsOfType(AbstractButton.class, container));
		for (AbstractButton l_b : l_buttons)
			if (text.equals(l_b.getText())) {
				click(l_b);
				return;
			}
		throw new AssertionError("no button " + text);
	}

	/** Picks this file in the visible file chooser and approves it, as a double click on it does. */
	public static void chooseFile(File file) throws Exception {
		JFileChooser l_fc = waitFor(() -> {
			for (Window l_w : Window.getWindows())
				if (l_w instanceof JDialog && l_w.isShowing() && !SwingUtils.getDescendantsOfType(JFileChooser.class, (JDialog) l_w).isEmpty())
					return SwingUtils.getDescendantsOfType(JFileChooser.class, (JDialog) l_w).get(0);
			return null;
		}, "file chooser");
		edt(() -> {
			l_fc.setSelectedFile(file);
			l_fc.approveSelection();
			return null;
		});
	}

	/** Answers the visible input dialog showing this text: selects or types the value, then OK. */
	public static void answer(String text, String value) throws Exception {
		JDialog l_dlg = dialog(text);
		edt(() -> {
			for (JComboBox<?> l_cb : SwingUtils.getDescendantsOfType(JComboBox.class, l_dlg))
				l_cb.setSelectedItem(value);
			for (JTextComponent l_tc : SwingUtils.getDescendantsOfType(JTextComponent.class, l_dlg))
				l_tc.setText(value);
			return null;
		});
		button(l_dlg, "OK");
	}

	public static Date day(int year, int month, int dayOfMonth) {
		return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
	}

	/** Today's midnight plus some days. */
	public static Date today(int plusDays) {
		GregorianCalendar l_gc = new GregorianCalendar();
		l_gc.setTime(day(l_gc.get(Calendar.YEAR), l_gc.get(Calendar.MONTH) + 1, l_gc.get(Calendar.DAY_OF_MONTH)));
		l_gc.add(Calendar.DAY_OF_MONTH, plusDays);
		return l_gc.getTime();
	}
}
