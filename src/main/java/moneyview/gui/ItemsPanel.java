/*
 * Builds the account screen: a top bar with home, new-operation and bill-book buttons beside a
 * large account label, and a vertical split with the scrolled item table above a balance graph.
 * The divider is kept as a fraction of the split's height. The fraction is saved when the panel
 * leaves the component tree and restored when it returns. A new operation goes from a modal dialog
 * into the displayed account, which is rebalanced and re-sorted before the table refreshes and
 * scrolls to the new row. Graph redraws are queued on the Swing event thread through updateGraph,
 * which calls drawGraph.
 */
package moneyview.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import moneyview.Logger;
import moneyview.data.AItemComparators;
import moneyview.data.AccountsFuturData;
import moneyview.data.DayBalance;
import moneyview.data.Util;
import moneyview.gui.custom.HMGraphRenderer;
import moneyview.gui.custom.KeyboardMainListener;
import moneyview.messages.Messages;

public class ItemsPanel extends JPanel {
	private static final String TAG = ItemsPanel.class.getSimpleName();

	JSplitPane splitPane;
	JPanel splitPaneBottomPanel;

	/**
	 * Fraction of the split pane's height where the divider sits; starts at 0.8 and is overwritten
	 * in ancestorRemoved, so the user's position survives leaving and re-entering this panel.
	 */
	private float splitpaneDividerLocation = 8 / 10f;

	JButton homepageButton;

	JLabel accountLabel;

	public ItemsPanel(final AItemTable aItemTable) {

		this.setLayout(new BorderLayout(0, 0));

		final JPanel panelTop = new JPanel();
		final JPanel panelTopLeft = new JPanel();
		panelTop.setLayout(new BorderLayout(0, 0));
		panelTopLeft.setLayout(new BorderLayout(0, 0));
		this.add(panelTop, BorderLayout.NORTH);

		homepageButton = new JButton(Messages.getString("ItemsPanel.0")); //$NON-NLS-1$
		homepageButton.setIcon(new ImageIcon(GuiUtil.getImageIcon("home.png").getImage() //$NON-NLS-1$
				.getScaledInstance(24, 24, Image.SCALE_SMOOTH)));
		homepageButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Unregisters the table from keyboard events before navigating away, so key
				// presses do not reach a table that is no longer shown.
				KeyboardMainListener.removeListener(aItemTable);
				// Navigates by clicking the main window's Home menu item, so the button runs that
				// item's own handler.
				MainWindow.mnHomeMenu.doClick();
			}
		});
		panelTopLeft.add(homepageButton, BorderLayout.WEST);

		final JButton l_newOperationButton = new JButton(Messages.getString("ItemsPanel.2")); //$NON-NLS-1$
		l_newOperationButton.setIcon(new ImageIcon(GuiUtil.getImageIcon("plus.png").getImage() //$NON-NLS-1$
				.getScaledInstance(24, 24, Image.SCALE_SMOOTH)));
		l_newOperationButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				NewOperationDialog l_newOpDlg = new NewOperationDialog(MainWindow.getFrame(),
						Messages.getString("ItemsPanel.4"), true); //$NON-NLS-1$

				l_newOpDlg.setVisible(true);

				// Cancel, Escape or closing the window leave okSelected false, and the account is
				// left untouched.
				if (l_newOpDlg.okSelected == false)
					return;

				// Order matters: add the item, recompute running balances, then sort by date;
				// indexOf below therefore returns the row the item holds after sorting.
				DisplayedAccount.getDisplayedAccount().addItem(l_newOpDlg.aItem);
				DisplayedAccount.getDisplayedAccount().calculateBalance();
				DisplayedAccount.getDisplayedAccount().sort(AItemComparators.DATE, true);

				aItemTable.getTableModel().fireTableDataChanged();
				int l_rowSel = DisplayedAccount.getDisplayedAccount().indexOf(l_newOpDlg.aItem);
				GuiUtil.showTableElementInViewPort(MainWindow.aItemTable, l_rowSel, AItemTable.COLUMN_INDEX_PAYEE);

				// A null message makes drawGraph plot real balances instead of a text message.
				updateGraph(null);
			}
		});
		panelTopLeft.add(l_newOperationButton, BorderLayout.CENTER);

		panelTop.add(panelTopLeft, BorderLayout.WEST);

		final JButton l_billBookButton = new JButton(Messages.getString("ItemsPanel.5")); //$NON-NLS-1$
		l_billBookButton.setIcon(new ImageIcon(GuiUtil.getImageIcon("bbook.png").getImage() //$NON-NLS-1$
				.getScaledInstance(41, 24, Image.SCALE_SMOOTH)));
		l_billBookButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				MainWindow.mntmPlannedItems.doClick();
			}
		});
		panelTopLeft.add(l_billBookButton, BorderLayout.EAST);
		panelTop.add(panelTopLeft, BorderLayout.WEST);

		final JPanel accountLabelPanel = new JPanel();
		accountLabelPanel.setBackground(Constants.tableHeaderBgColor);
		accountLabelPanel.setForeground(Color.white);
		accountLabel = new JLabel();
		accountLabel.setForeground(Color.black);
		accountLabel.setFont(new Font("Sans Serif", Font.BOLD, 24));
		accountLabel.setIcon(new ImageIcon(GuiUtil.getAccountImageIcon("Bank").getImage()
				.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
		accountLabelPanel.add(accountLabel);
		panelTop.add(accountLabelPanel, BorderLayout.CENTER);

		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPaneBottomPanel = new JPanel();
		splitPaneBottomPanel.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane = new JScrollPane(aItemTable);

		splitPane.setTopComponent(scrollPane);
		splitPane.setBottomComponent(splitPaneBottomPanel);
		this.add(splitPane);

		// Applies the starting proportion; if the pane is not yet shown or sized, this only
		// registers a listener that applies it later.
		setDividerLocation(splitPane, splitpaneDividerLocation);

		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				Logger.verbose(TAG, "addAncestorListener.ancestorAdded: set divider location=" //$NON-NLS-1$
						+ splitpaneDividerLocation);
				// Restores the last saved fraction each time the panel is added back into a
				// showing hierarchy.
				splitPane.setDividerLocation(splitpaneDividerLocation);
			}

			public void ancestorMoved(AncestorEvent event) {
			}

			public void ancestorRemoved(AncestorEvent event) {
				// Skipped when the height is 0 to avoid dividing by zero; e.g. a divider at 400 px
				// in a 500 px pane saves 0.8.
				if (splitPane.getHeight() > 0) {
					splitpaneDividerLocation = ((float) splitPane.getDividerLocation()) / ((float) splitPane.getHeight());

					Logger.verbose(TAG, "addAncestorListener.ancestorAdded: save divider location=" //$NON-NLS-1$
							+ splitpaneDividerLocation);
				}
			}
		});

	}

	/**
	 * A proportional divider location is only correct once the pane has a real size. If the
	 * splitter is showing with positive width and height, it is applied now. Otherwise a one-shot
	 * listener waits for a resize, or for the splitter to start showing. It then removes itself
	 * and calls this method again. Returns the splitter for chaining.
	 */
	public static JSplitPane setDividerLocation(final JSplitPane splitter, final double proportion) {

		if (splitter.isShowing()) {

			if (splitter.getWidth() > 0 && splitter.getHeight() > 0) {
				splitter.setDividerLocation(proportion);
			} else {
				splitter.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(final ComponentEvent ce) {
						splitter.removeComponentListener(this);
						setDividerLocation(splitter, proportion);
					}
				});
			}

		} else {
			splitter.addHierarchyListener(new HierarchyListener() {
				@Override
				public void hierarchyChanged(final HierarchyEvent e) {
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && splitter.isShowing()) {
						splitter.removeHierarchyListener(this);
						setDividerLocation(splitter, proportion);
					}
				}
			});
		}

		return splitter;
	}

	/**
	 * Builds a renderer either for a text message or for real data. The real data is the displayed
	 * account's daily balances over the last four months plus its forecast balances. Any exception
	 * is logged and leaves the previous graph in place.
	 */
	private void drawGraph(final String message) {
		List<DayBalance> l_dataPDB = null;
		AccountsFuturData l_dataFDB = null;

		HMGraphRenderer l_gd = null;

		if (message != null) {

			l_gd = new HMGraphRenderer(message);

		} else {
			try {

				final GregorianCalendar l_gc = new GregorianCalendar();
				l_gc.setTimeInMillis(System.currentTimeMillis());

				// Resets the time to midnight, so the history starts at the beginning of a day;
				// e.g. today at 14:30 minus 4 months gives that day at 00:00:00.
				l_gc.set(Calendar.HOUR_OF_DAY, 0);
				l_gc.set(Calendar.MINUTE, 0);
				l_gc.set(Calendar.SECOND, 0);

				l_gc.add(Calendar.MONTH, -4);

				l_dataPDB = Util.getDailyBalance(DisplayedAccount.getDisplayedAccount(), l_gc.getTime(), new Date());

				l_dataFDB = Util.getAccountFuturBalances(
						new String[] { DisplayedAccount.getDisplayedAccount().accountName }, Constants.HMONEY_ACCOUNT_FORECAST_DAYS, true);

				l_gd = new HMGraphRenderer(l_dataPDB, l_dataFDB);
			} catch (final Exception ex) {
				Logger.error(TAG, "updateGraph(): " + ex.toString()); //$NON-NLS-1$
			}
		}

		// The bottom panel is replaced only when a renderer was built. validate lays out the new
		// child before repaint draws it.
		if (l_gd != null) {
			splitPaneBottomPanel.removeAll();
			splitPaneBottomPanel.add(l_gd);
			splitPaneBottomPanel.validate();
			splitPaneBottomPanel.repaint();
		}
	}

	/**
	 * Queues drawGraph on the event dispatch thread, so it is safe to call from any thread;
	 * invokeLater only runs the object's run method and does not start it as a thread.
	 */
	public void updateGraph(final String message) {
		SwingUtilities.invokeLater(new Thread() {
			@Override
			public void run() {
				drawGraph(message);
			}
		}

		);
	}

}
