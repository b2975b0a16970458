package moneyview.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import moneyview.Logger;
import moneyview.data.AItemComparators;
import moneyview.data.APlannedItem;
import moneyview.messages.Messages;

/**
 * Helper class to dress and present the pop-up (context) menu list
 * for planned item table.
 */
class PlannedItemTablePopupListener extends MouseAdapter {

	private static final String TAG = PlannedItemTablePopupListener.class.getSimpleName();
	
    @Override
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    	// the following condition prevents popup if no row in selected.
    	if(MainWindow.aPlannedItemTable.getSelectedRow() != -1)
    		maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
			// (NB. must capture selected row and column HERE before
			// the no-selection condition can occur due to table processing
			// more mouse events at this event)
			int l_row = MainWindow.aPlannedItemTable.rowAtPoint(e.getPoint());
			int l_col = MainWindow.aPlannedItemTable.columnAtPoint(e.getPoint());
			
			if(!MainWindow.aPlannedItemTable.isRowSelected(l_row) ||
				!MainWindow.aPlannedItemTable.isColumnSelected(l_col))
				// show the popup only on a selected cell
				return;
        	getPlannedItemMenuPopup(l_row, l_col).show(e.getComponent(), e.getX(), e.getY());
        }
    }

	static JMenu mnuIgnore = null;
	static JMenuItem mnuiIgnoreOldestPassed = null;
	static JMenuItem mnuiIgnoreAllPassed = null;
	static JMenuItem mnuiIgnoreOneNotPassed = null;
	static JMenuItem mnuIDeletePlanned = null;
	static JMenuItem mnuIAddToAccount = null;

	/**
	 * Get pop-up to displays when a planned item line is selected in the table.
	 */
	public static JPopupMenu getPlannedItemMenuPopup(int row, int column) {
		Logger.debug(TAG, "getPlannedItemMenuPopup()");
	    int l_row = MainWindow.aPlannedItemTable.getSelectedRow();
	    if(l_row < 0) return null; // no selected row -> return null right now
	    
	    final APlannedItem l_api = APlannedItem.getItem(l_row);

		final Date l_now = new Date();

		JPopupMenu popup = new JPopupMenu();

	    mnuIgnore = new JMenu(Messages.getString("PlannedItemTablePopupListener.1")); //$NON-NLS-1$
	    mnuIgnore.addActionListener(popupPlannedItemMenuActionListener);
	    popup.add(mnuIgnore);

	        mnuiIgnoreOldestPassed = new JMenuItem(Messages.getString("PlannedItemTablePopupListener.2")); //$NON-NLS-1$
	        mnuiIgnoreOldestPassed.addActionListener(popupPlannedItemMenuActionListener);
	        mnuIgnore.add(mnuiIgnoreOldestPassed);
	        mnuiIgnoreOldestPassed.setEnabled(l_api.getLateOccurrencesCountAtDate(l_now) > 0);
	        
	        mnuiIgnoreAllPassed = new JMenuItem(Messages.getString("PlannedItemTablePopupListener.3")); //$NON-NLS-1$
	        mnuiIgnoreAllPassed.addActionListener(popupPlannedItemMenuActionListener);
	        mnuIgnore.add(mnuiIgnoreAllPassed);
	        mnuiIgnoreAllPassed.setEnabled(l_api.getLateOccurrencesCountAtDate(l_now) > 1);
	        
	        mnuiIgnoreOneNotPassed = new JMenuItem(Messages.getString("PlannedItemTablePopupListener.4")); //$NON-NLS-1$
	        mnuiIgnoreOneNotPassed.addActionListener(popupPlannedItemMenuActionListener);
	        mnuIgnore.add(mnuiIgnoreOneNotPassed);
	        mnuiIgnoreOneNotPassed.setEnabled(l_api.getLateOccurrencesCountAtDate(l_now) < 1);

	    mnuIDeletePlanned = new JMenuItem(Messages.getString("PlannedItemTablePopupListener.5")); //$NON-NLS-1$
	    mnuIDeletePlanned.addActionListener(popupPlannedItemMenuActionListener);
	    popup.add(mnuIDeletePlanned);

	    mnuIAddToAccount = new JMenuItem(Messages.getString("PlannedItemTablePopupListener.6")); //$NON-NLS-1$
	    mnuIAddToAccount.addActionListener(popupPlannedItemMenuActionListener);
	    popup.add(mnuIAddToAccount);

	    return popup;
	}
	

	/**
	 * Perform the action chosen in planned item table popup menu.
	 */
	private static ActionListener popupPlannedItemMenuActionListener = new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
		String l_action = e.getActionCommand();
	    Logger.info(TAG, "popupPlannedItemMenuActionListener.actionPerformed : action="+l_action);
	    
	    int l_row = MainWindow.aPlannedItemTable.getSelectedRow();
	    if(l_row < 0) return;
	    
		APlannedItem l_api = APlannedItem.getItem(l_row);
		try {
			if(e.getSource().equals(mnuIDeletePlanned)) {
				MainWindow.aPlannedItemTable.removeRow(l_row, true);
			} else if(e.getSource().equals(mnuiIgnoreOldestPassed) ||
					e.getSource().equals(mnuiIgnoreOneNotPassed)) {
				l_api.ignoreNextOccurrence();
			} else if(e.getSource().equals(mnuiIgnoreAllPassed)) {
				l_api.ignoreAllPassedOccurrences();
			} else if(e.getSource().equals(mnuIAddToAccount)) {
				// add item to target account and skip the next occurrence
				// of the planned item.
				l_api.enterInTargetAccount();
				l_api.ignoreNextOccurrence();
			} else {
				return;
			}
		} finally {
		    APlannedItem.sort(AItemComparators.DATE, true);
			MainWindow.aPlannedItemTable.getTableModel().fireTableRowsUpdated(l_row, l_row);
			MainWindow.aPlannedItemTable.updateViewPort(l_api, MainWindow.aPlannedItemTable.getSelectedColumn(), true);
			
			// finally update the graph
			MainWindow.plannedItemsMainPanel.updateGraph();
		}
	  }
	};
}
