/*
 * Builds the planned-operations screen: a header with a home button, a new-operation button and a
 * title, above a vertical split pane with the planned items table on top and a future-balance
 * graph below it. The new-operation button adds the dialog's item to the APlannedItem list,
 * re-sorts it by date, refreshes the table, scrolls to the new row and asks for a graph redraw.
 * updateGraph queues drawGraph on the event dispatch thread, and drawGraph rebuilds the bottom
 * panel from scratch each time. The divider position is kept as a fraction of the pane height: it
 * is saved when the panel leaves the component hierarchy and reapplied when it comes back.
 */
package moneyview.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Iterator;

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
import moneyview.data.APlannedItem;
import moneyview.data.Account;
import moneyview.data.AccountFuturBalance;
import moneyview.data.AccountsFuturData;
import moneyview.data.Util;
import moneyview.gui.custom.HMGraphRenderer;
import moneyview.gui.custom.KeyboardMainListener;
import moneyview.messages.Messages;

public class PlannedItemsPanel extends JPanel {
    
    private static final String TAG = PlannedItemsPanel.class.getSimpleName();
    
    JSplitPane splitPane;
    JPanel splitPaneBottomPanel, graphAccountsPanel;
    /**
     * Fraction of the split pane height given to the table; starts at 0.4, is overwritten in
     * ancestorRemoved and is reapplied in ancestorAdded, so the user's divider position survives
     * switching screens.
     */
    private float splitpaneDividerLocation = .4f;
    
    JButton homepageButton;
    JLabel plannedItemsTopLabel;
    
    /**
     * The given table goes into the top scroll pane and is also used by the button listeners for
     * deregistration and model refresh.
     */
    public PlannedItemsPanel(final APlannedItemTable aPlannedItemTable) {
        setLayout(new BorderLayout(0, 0));

        // HEADER
        JPanel panelTop = new JPanel();
        JPanel panelTopLeft = new JPanel();
        panelTop.setLayout(new BorderLayout(0, 0));
        panelTopLeft.setLayout(new BorderLayout(0, 0));
        add(panelTop, BorderLayout.NORTH);

        // HOME Button
        homepageButton = new JButton(Messages.getString("PlannedItemsPanel.0")); //$NON-NLS-1$
        homepageButton.setIcon(new ImageIcon(GuiUtil.getImageIcon("home.png").getImage().getScaledInstance(24, 24,
                java.awt.Image.SCALE_SMOOTH)));
        homepageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unregisters the table from the keyboard listener before the home menu item
                // switches screens.
                KeyboardMainListener.removeListener(aPlannedItemTable);
                MainWindow.mnHomeMenu.doClick();
            }
        });
        panelTopLeft.add(homepageButton, BorderLayout.WEST);
        
        // NEW Button
final JButton l_newOperationButton= new JButton(Messages.getString("PlannedItemsPanel.2")); //$NON-NLS-1$        
        l_newOperationButton.setIcon(new ImageIcon(GuiUtil.getImageIcon("plus.png").getImage().getScaledInstance(24, 24,
                java.awt.Image.SCALE_SMOOTH)));
        l_newOperationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                NewPlannedOperationDialog l_newOpDlg = new NewPlannedOperationDialog(MainWindow.getFrame(),
                        Messages.getString("PlannedItemsPanel.4"), true); //$NON-NLS-1$
                l_newOpDlg.setVisible(true);
                // A cancelled dialog leaves the item list, table and graph unchanged.
                if (!l_newOpDlg.okSelected) {
                    return;
                }
                APlannedItem.addItem(l_newOpDlg.aPlannedItem);
                // indexOf runs after this sort, so the row it returns is the item's position in
                // date order, which is the row scrolled to below.
                APlannedItem.sort(AItemComparators.DATE, true);
                aPlannedItemTable.getTableModel().fireTableDataChanged();
                int l_rowSel=APlannedItem.indexOf(l_newOpDlg.aPlannedItem);
                // Scrolls the table held by MainWindow so the new row, with its payee column, is
                // in view.
                GuiUtil.showTableElementInViewPort(MainWindow.aPlannedItemTable,
                        l_rowSel,
                        APlannedItemTable.PLANNED_COLUMN_INDEX_PAYEE);
                // The list changed, so the projected balances are redrawn; the redraw is queued,
                // not run here.
                updateGraph();
            }
        });
        panelTopLeft.add(l_newOperationButton, BorderLayout.CENTER);
        
        panelTop.add(panelTopLeft, BorderLayout.WEST);
        
        
        JPanel accountLabelPanel = new JPanel();
        accountLabelPanel.setBackground(Constants.plannedTableHeaderBgColor);
        accountLabelPanel.setForeground(Color.white);

        plannedItemsTopLabel = new JLabel();
        plannedItemsTopLabel.setForeground(Color.white);
        plannedItemsTopLabel.setFont(new Font("Sans Serif", Font.BOLD, 24));
        plannedItemsTopLabel.setText("  " + Messages.getString("PlannedItemsPanel.6")); //$NON-NLS-1$
        plannedItemsTopLabel.setIcon(new ImageIcon(GuiUtil.getImageIcon("planning.png").getImage().getScaledInstance(64,
                32, java.awt.Image.SCALE_SMOOTH)));

        accountLabelPanel.add(plannedItemsTopLabel);
        panelTop.add(accountLabelPanel, BorderLayout.CENTER);


        // CENTRE
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPaneBottomPanel = new JPanel();
        splitPaneBottomPanel.setLayout(new BorderLayout(0, 0));

        // Only the top half is filled here; the bottom panel stays empty until drawGraph fills it.
        JScrollPane scrollPane = new JScrollPane(aPlannedItemTable);
        splitPane.setTopComponent(scrollPane);
        splitPane.setBottomComponent(splitPaneBottomPanel);

        add(splitPane);
        // The pane is not on screen yet, so the helper defers applying the 0.4 proportion until it
        // is shown and sized.
        setDividerLocation(splitPane, splitpaneDividerLocation);
        addAncestorListener(new AncestorListener() {

            public void ancestorAdded(AncestorEvent event) {
                Logger.debug(TAG,"addAncestorListener.ancestorAdded: set divider location=" + //$NON-NLS-1$
                        splitpaneDividerLocation);
                // The float field widens to double, so JSplitPane's proportional overload is used
                // rather than the pixel one.
                splitPane.setDividerLocation(splitpaneDividerLocation);
            }

            public void ancestorMoved(AncestorEvent event) {
                // NOP
            }

            public void ancestorRemoved(AncestorEvent event) {
                // Skips saving when the pane was never laid out, which avoids dividing by a zero
                // height.
                if (splitPane.getHeight() > 0) {
                    // Save the location when removing, so it can be restored later
                    splitpaneDividerLocation = (float) splitPane.getDividerLocation() / (float) splitPane.getHeight();
                    Logger.debug(TAG,"addAncestorListener.ancestorAdded: save divider location=" + //$NON-NLS-1$
                            splitpaneDividerLocation);
                }
            }
        });
    } // end constructor PlannedItemsPanel
    
    
    
    /**
     * Fetches projected balances for the graph-flagged open accounts and replaces the bottom
     * panel's contents with a colour-keyed legend and an HMGraphRenderer; if the fetch fails, the
     * panel keeps what it had.
     */
    private void drawGraph() {
        AccountsFuturData l_data = null;
        try {
            // Get account names marked as 'to be drawn on graph'
            String[] l_acNames = new String[Account.openAccounts.size()];
            int acNameIndex = 0;
            for (Iterator<Account> it = Account.openAccounts.iterator(); it.hasNext();) {
                Account l_a = it.next();
                if (l_a.isGraphBills()) {
                    l_acNames[acNameIndex++] = l_a.accountName;
                }
            }
            l_data = Util.getAccountFuturBalances(l_acNames, APlannedItem.getGraphDays());
        } catch (Exception ex) {
            Logger.error(TAG, ex.toString());
        }
        if (l_data != null) {
            // Old legend and graph are dropped so repeated calls do not stack components.
            splitPaneBottomPanel.removeAll();
            // Recreate the panel
            splitPaneBottomPanel.setLayout(new BorderLayout());
            graphAccountsPanel = new JPanel();
            graphAccountsPanel.setBackground(Color.white);
            int balanceIndex = 0;
            for (Iterator<AccountFuturBalance> it = l_data.accountFuturBalances.iterator(); it.hasNext();) {
                AccountFuturBalance l_afb = it.next();
                // A "~" goes between names, never before the first, e.g. A ~ B ~ C.
                if (balanceIndex > 0) {
                    JLabel l_sep = new JLabel("~"); //$NON-NLS-1$
                    l_sep.setForeground(Color.black);
                    graphAccountsPanel.add(l_sep);
                }
                JLabel l_accLabel = new JLabel(l_afb.accountName);
                // Colours cycle by index modulo the palette size; with 3 colours the fourth
                // account reuses colour 0.
                l_accLabel.setForeground(Constants.graphColors[balanceIndex++ % Constants.graphColors.length]);
                graphAccountsPanel.add(l_accLabel);
            }
            splitPaneBottomPanel.add(graphAccountsPanel, BorderLayout.NORTH);
            splitPaneBottomPanel.add(new HMGraphRenderer(l_data));
            // validate lays out the freshly added children; without it the new components may not
            // show until the next layout.
            splitPaneBottomPanel.validate();
            splitPaneBottomPanel.repaint(); // While this component might already be visible and laid out, adding,
                                            // removing or changing the bounds of a component may require it be laid out
                                            // again
        }
    } // end drawGraph



    /**
     * Sets the divider location of a split pane once it's visible to the user. If the splitter is demonstrably already
     * visible & sized, then this is a one-liner; otherwise, a listener sets the divider location later, once the
     * splitter is shown and sized.
     * 
     * @param splitter
     *            The JSplitPane to which the divider belongs
     * @param proportion
     *            The proportion (0.0 to 1.0) of the space that the top/left component of splitter will occupy.
     * @return The JSplitPane, for convenience
     */
    public static JSplitPane setDividerLocation(final JSplitPane splitter, final double proportion) {
        // Proportional placement needs a real size, so the call is applied now only when the pane
        // is showing and has non-zero width and height; otherwise a one-shot listener retries
        // later.
        if (splitter.isShowing()) {
            if (splitter.getWidth() > 0 && splitter.getHeight() > 0) {
                splitter.setDividerLocation(proportion);
            } else {
                splitter.addComponentListener(new ComponentAdapter() {

                    public void componentResized(ComponentEvent ce) {
                        // The listener removes itself before retrying so it fires once; the
                        // recursive call re-checks the size and may register again if it is still
                        // zero.
                        splitter.removeComponentListener(this);
                        setDividerLocation(splitter, proportion);
                    }
                });
            }
        } else {
            splitter.addHierarchyListener(new HierarchyListener() {

                public void hierarchyChanged(HierarchyEvent e) {
                    // Reacts only to the showing state turning on, ignoring other hierarchy
                    // changes such as reparenting while hidden.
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
     * The Thread object is only used as a Runnable here; invokeLater runs it on the event dispatch
     * thread, and the redraw targets MainWindow.plannedItemsMainPanel rather than this instance.
     */
    public void updateGraph(){
        SwingUtilities.invokeLater(new Thread() {
            public void run() {
                MainWindow.plannedItemsMainPanel.drawGraph();
            }
        });
    }
}
