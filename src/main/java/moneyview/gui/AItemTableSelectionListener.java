/*
 * Watches row selection in the displayed account's item table and posts a summary of the selected
 * rows to the items panel's graph: how many rows are selected and the sum of their amounts. A
 * static flag records whether fewer than two rows are selected, and other code reads it through
 * lessThanTwoCellsSelected().
 */
package moneyview.gui;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import moneyview.data.Util;
import moneyview.messages.Messages;

/**
 * A table listener that intercept cell(s) selection in table of AItem(s)
 */
public class AItemTableSelectionListener implements ListSelectionListener
{
	/**
	 * TAG
	 */
	private static final String TAG = AItemTableSelectionListener.class .getSimpleName();
	
	// is true if less than 2 cells are selected
	private static boolean lessThanTwoCellsSelected = true;
  
	
	public AItemTableSelectionListener()
	{
	}
	
	public static boolean lessThanTwoCellsSelected()
	{
		return lessThanTwoCellsSelected;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		
		ListSelectionModel lsm = (ListSelectionModel)e.getSource();
		int firstIndex = lsm.getMinSelectionIndex();
		int lastIndex = lsm.getMaxSelectionIndex();
		
		// If max minus min is below 1, at most one row is selected (for example min=max=3), so the
		// summary is cleared by passing null to the graph.
		if (lsm.isSelectionEmpty() || (lastIndex - firstIndex) < 1) {
			if (!lessThanTwoCellsSelected)
				MainWindow.itemsMainPanel.updateGraph(null);
			lessThanTwoCellsSelected = true;
			MainWindow.itemsMainPanel.updateGraph(null);
			return;
		}
		else {
			lessThanTwoCellsSelected = false;
		}
		
		int l_selCellsCount = 0;
		long l_totalSelectedAmount = 0;
		// Only indexes that are really selected are counted, so picking rows 2 and 5 alone gives a
		// count of 2, not 4.
		for (int i = firstIndex; i <= lastIndex; i++) {
			if (lsm.isSelectedIndex(i)) {
				l_selCellsCount++;		
				l_totalSelectedAmount += DisplayedAccount.getDisplayedAccount().getItem(i).getLongAmount();
			}
		}
		String l_msg  = ""+(l_selCellsCount) + Messages.getString("AItemTableSelectionListener.1") + Util.longAmountToString(l_totalSelectedAmount);

		MainWindow.itemsMainPanel.updateGraph(l_msg);

	}
	
}
