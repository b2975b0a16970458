/*
 * Paints each cell of the planned-items table with one JLabel that is reused. It looks up the
 * APlannedItem for the row, and sets the colours, the font, the border, the row height and the
 * text for the column. An item with late occurrences at the current date gets a taller row, and
 * its payee cell gets a second, red line giving the lateness in days and the number of late
 * occurrences. Amounts are shown in red when negative and in green otherwise. Most columns also
 * get a tooltip.
 */
package moneyview.gui;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import moneyview.data.APlannedItem;
import moneyview.data.Util;
import moneyview.messages.Messages;

public class APlannedItemTableCellRenderer extends JLabel implements TableCellRenderer
{
	private static final String TAG = APlannedItemTableCellRenderer.class.getSimpleName();
	
	private static final long serialVersionUID = 1969L;
	
	/**
	 * The text is wrapped in HTML so that a Swing tooltip can show markup or line breaks from the
	 * message.
	 */
	private static String leftEditRightMenu = "<html>"+Messages.getString("APlannedItemTableCellRenderer.1")+"</html>"; //$NON-NLS-1$ //$NON-NLS-2$
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
	{

		

		// permet de renvoyer un component à chaque cellule de la colonne à laquelle il correspond
		
		String toolTipText = ""; //$NON-NLS-1$
		
		// The same label is returned for every cell, so each property is set again on every call;
		// otherwise values from the cell painted before would remain.
		Color theForeground = Constants.plannedTableFontColor;
		Color theBackground = Color.white;
		
		// Odd row indexes get the alternate colour, for example row 1 and row 3, while row 0 stays
		// white.
		if (row % 2 > 0) { // alternating lighter rows
					theBackground = Constants.plannedOddRowColor;
				} 
		
		// As in the model, the view row index is used directly as the index into APlannedItem's
		// list.
		APlannedItem l_rowAPlannedItem = APlannedItem.getItem(row);
		
		Date l_nowDate = new Date();
		
		// put selected rows in bold
		if (isSelected) {
			theBackground = Constants.selectedRowBgColor;
			setFont(Constants.tableFontBold);
		} else {
			// Items that the user has not validated are shown in bold even when their row is not
			// selected.
			setFont( l_rowAPlannedItem.isUserValidated() ? Constants.tableFont : Constants.tableFontBold);
		}
		
		// A JLabel paints its background only when it is opaque, so without this call the row
		// colours would not be shown.
		setOpaque(true);
		setBackground(theBackground);
		setForeground(theForeground);
		
	
		// cellules highlightees
		if (hasFocus) { 

			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		} else { 
			setBorder(new EmptyBorder(1, 2, 1, 2));
		}

		// adapt row height if late operation is displayed at date
		int l_LateOccurrencesCountAtDate = l_rowAPlannedItem.getLateOccurrencesCountAtDate(l_nowDate);
		if (l_LateOccurrencesCountAtDate > 0) {
			// The height is changed only when it differs, which avoids a table resize and repaint
			// each time a cell is painted.
			if (MainWindow.aPlannedItemTable.getRowHeight(row) != APlannedItemTable.ROW_WITH_COMMENT_HEIGHT) {
				MainWindow.aPlannedItemTable.setRowHeight(row, APlannedItemTable.ROW_WITH_COMMENT_HEIGHT);
			}	
		} else  {
			if (MainWindow.aPlannedItemTable.getRowHeight(row) != APlannedItemTable.ROW_HEIGHT) {
				MainWindow.aPlannedItemTable.setRowHeight(row, APlannedItemTable.ROW_HEIGHT);
			}	
		}
		
		
		String l_text;
		setVerticalAlignment(SwingConstants.TOP);
		
		switch (col)
		{
			case APlannedItemTable.PLANNED_COLUMN_INDEX_PAYEE:
			{
				if (l_LateOccurrencesCountAtDate > 0) {
					// The HTML break puts the lateness note on a second line, and the taller row
					// height set above makes room for it.
					l_text = "<html>"+Util.stringNotNull(l_rowAPlannedItem.getPayee()) + "<br>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// Both suffixes are added only for counts above 1, so a lateness of 1 day or a
					// single late occurrence gets no suffix.
					String l_j =  Messages.getString("APlannedItemTableCellRenderer.7") + ( (l_rowAPlannedItem.getAtDateLatenessInDays(l_nowDate)>1) ? Messages.getString("APlannedItemTableCellRenderer.8") :  ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					String l_o =  Messages.getString("APlannedItemTableCellRenderer.10")+( (l_LateOccurrencesCountAtDate>1) ? Messages.getString("APlannedItemTableCellRenderer.11") :  ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					l_text = l_text 
							  + "<font color=\"red\">"  //$NON-NLS-1$
							  + Messages.getString("APlannedItemTableCellRenderer.14") + " "+l_rowAPlannedItem.getAtDateLatenessInDays(l_nowDate) + " "+l_j //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							  + Messages.getString("APlannedItemTableCellRenderer.16") +l_LateOccurrencesCountAtDate + " "+l_o+")</font></html>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					setText(l_text);				
				} else {
					setText(Util.stringNotNull(l_rowAPlannedItem.getPayee()));
				}
				setHorizontalAlignment(SwingConstants.LEFT);
				
				if (hasFocus)
					setBackground(Constants.selectedCellBgColor);
					toolTipText = APlannedItemTableCellRenderer.leftEditRightMenu;
					break;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_ACCOUNT:
			{
				l_text = Util.stringNotNull(l_rowAPlannedItem.getAccountName());
				setText(l_text);
				setHorizontalAlignment(SwingConstants.LEFT);
				if (hasFocus) {
					setBackground(Constants.selectedCellBgColor);
					// The account cell's tooltip is the item's number, and it is shown only while
					// the cell has focus.
					toolTipText = l_rowAPlannedItem.getNum();
				}
				break;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE:
			{
				l_text = ""+Util.getSimpleDateFormatter().format(l_rowAPlannedItem.getDate()); //$NON-NLS-1$
				setText(l_text);
				setHorizontalAlignment(SwingConstants.CENTER);
				if (hasFocus) {
					setBackground(Constants.selectedCellBgColor);
				}
				toolTipText = APlannedItemTableCellRenderer.leftEditRightMenu;
				break;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_PERIODICITY:
			{
				l_text = APlannedItem.getPeriodicityLabel(l_rowAPlannedItem.getPeriodicity());
				setText(l_text);
				setHorizontalAlignment(SwingConstants.CENTER);
				if (hasFocus) {
					setBackground(Constants.selectedCellBgColor);
				}
				toolTipText = APlannedItemTableCellRenderer.leftEditRightMenu;
				break;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_CATEGORY:
			{
				l_text = Util.stringNotNull(Util.getUserFriendlyCategoryString(l_rowAPlannedItem.getCategory()));
				setText(l_text);
				setHorizontalAlignment(SwingConstants.LEFT);
				if (hasFocus) {
					setBackground(Constants.selectedCellBgColor);
				}
				toolTipText = APlannedItemTableCellRenderer.leftEditRightMenu;
				break;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_MEMO:
			{
				l_text = Util.stringNotNull(l_rowAPlannedItem.getMemo());
				setText(l_text);
				setHorizontalAlignment(SwingConstants.LEFT);
				if (hasFocus) {
					setBackground(Constants.selectedCellBgColor);
					toolTipText = APlannedItemTableCellRenderer.leftEditRightMenu;
				}
				break;
			}
			case APlannedItemTable.PLANNED_COLUMN_INDEX_AMOUNT:
			{
				// negative amounts in red, others in green
				if (l_rowAPlannedItem.isNegativeAmount()) { 
					setForeground (Constants.darkRedColor);
				} else {
					setForeground (Constants.darkGreenColor);
				}
				
				l_text = l_rowAPlannedItem.getAmountString();
				setText(l_text);
				setHorizontalAlignment(SwingConstants.RIGHT);
				if (hasFocus) {
					setBackground(Constants.selectedCellBgColor);
					toolTipText = APlannedItemTableCellRenderer.leftEditRightMenu;
				}
				break;
			}
			
			default:
			{
				break;
			}
		}
		// An empty string is passed when no tooltip was chosen, so the tooltip from the cell
		// painted before is replaced.
		setToolTipText(toolTipText);
	return this;
	}
}
