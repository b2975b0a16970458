/*
 * Shows the static list of planned items held by APlannedItem in a seven-column table, and routes
 * edits and deletions back to that list. The anonymous model made by getNewCustomTableModel reads
 * each row straight from APlannedItem by index. Its setValueAt parses the edited text into the
 * item, fires a row update, scrolls to the item and refreshes the planned-items graph. Editing
 * starts only on a second click on the same cell, which is tracked by lastRow and lastColumn.
 * Those fields are reset whenever a row is removed or the model is replaced. Escape, Enter and
 * Delete come in through IKeyboardListener, and resizing spreads the width across the columns by
 * percentage.
 */
package moneyview.gui;

import java.awt.KeyEventDispatcher;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import moneyview.Logger;
import moneyview.data.APlannedItem;
import moneyview.data.Util;
import moneyview.messages.Messages;

public class APlannedItemTable extends JTable implements ComponentListener, IKeyboardListener {

	private static final String TAG = APlannedItemTable.class.getSimpleName();
	
	private static final long serialVersionUID = 1969L;
	
	// last table model created by getNewCustomTableModel()
	private static AbstractTableModel tableModel = null;
	
	// Column indexes of the planned items table
	public static final int PLANNED_COLUMN_INDEX_PAYEE = 0;
	public static final int PLANNED_COLUMN_INDEX_ACCOUNT = 1;
	public static final int PLANNED_COLUMN_INDEX_DU_DATE = 2;
	public static final int PLANNED_COLUMN_INDEX_PERIODICITY = 3;
	public static final int PLANNED_COLUMN_INDEX_CATEGORY = 4;
	public static final int PLANNED_COLUMN_INDEX_MEMO = 5;
	public static final int PLANNED_COLUMN_INDEX_AMOUNT = 6;
	
	public static final int ROW_HEIGHT = 22;
	/**
	 * The taller row height is applied by the cell renderer to rows that have late occurrences, so
	 * that a second line of text fits.
	 */
	public static final int ROW_WITH_COMMENT_HEIGHT = 34;
	
	// retain last edited CellEditor position
	int lastRow = -1;
	/**
	 * This holds the cell clicked most recently, whether it was edited or only selected; -1 means
	 * no cell yet.
	 */
	int lastColumn = -1;
	
	/**
	 * The array is indexed by the PLANNED_COLUMN_INDEX_* constants, and its length sets the
	 * model's column count.
	 */
	static String[] columnNames = new String[7];
	
	static {
		columnNames[PLANNED_COLUMN_INDEX_PAYEE] = Messages.getString("columnNamesPlanned_1");
		columnNames[PLANNED_COLUMN_INDEX_ACCOUNT] = Messages.getString("columnNamesPlanned_2");
		columnNames[PLANNED_COLUMN_INDEX_DU_DATE] = Messages.getString("columnNamesPlanned_3");
		columnNames[PLANNED_COLUMN_INDEX_PERIODICITY] = Messages.getString("columnNamesPlanned_4");
		columnNames[PLANNED_COLUMN_INDEX_CATEGORY] = Messages.getString("columnNamesPlanned_5");
		columnNames[PLANNED_COLUMN_INDEX_MEMO] = Messages.getString("columnNamesPlanned_6");
		columnNames[PLANNED_COLUMN_INDEX_AMOUNT] = Messages.getString("columnNamesPlanned_7");
	};
	
	KeyEventDispatcher keyEventDispatcher;

	/**
	 * These are percentages of the available width and add up to 100; for example, with 800 px the
	 * payee column gets 800*25/100 = 200 px.
	 */
	int[] columnWidth = { 25, 10, 7, 10, 20, 20, 8 };	
	int selectedColumn = APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE;
	
	public APlannedItemTable() {
		setRowHeight(ROW_HEIGHT);
	}

	@Override
	public void escapeKeyTyped() {
		if (this.isEditing()) {
			this.getCellEditor().cancelCellEditing();
		}
	}

	@Override
	public void enterKeyTyped() {
		if (this.isEditing()) {
			this.getCellEditor().stopCellEditing();	
		} 
	}
	
	@Override
	public void deleteKeyTyped() {
		int l_row = MainWindow.aPlannedItemTable.getSelectedRow();
		// Delete is ignored while a cell is being edited, so that the key only affects the text
		// inside the editor.
		if ((l_row < 0) || (this.isEditing())) {
			return;
		}
		removeRow(l_row, true);
	}
	
	public boolean removeRow(int row, boolean confirmRemove) {
		if (confirmRemove) {
			// OK_OPTION and YES_OPTION both have the value 0 in Swing, so pressing OK passes the
			// check below and the row is removed.
			int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("APlannedItemTable.7"), "", JOptionPane.OK_CANCEL_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
			if (l_res != JOptionPane.YES_OPTION) {
				return false;
			}
		} 
				
		// The item is removed from the data list before the table is told about the deleted row,
		// so the repaint that follows reads the shorter list.
		APlannedItem.removeItem(row);
		MainWindow.aPlannedItemTable.getTableModel().fireTableRowsDeleted(row, row);
        	MainWindow.plannedItemsMainPanel.updateGraph();
        // The remembered click position is cleared, so the row that moves into the deleted index
        // does not become editable on its first click.
        lastRow = -1;
		lastColumn = -1;
		return true;
	}

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	@Override
	public  boolean isCellEditable(int row, int col) 
	{ 
		boolean l_res = false;
		switch (col) {
			case PLANNED_COLUMN_INDEX_PAYEE:
			case PLANNED_COLUMN_INDEX_ACCOUNT:
			case PLANNED_COLUMN_INDEX_DU_DATE:
			case PLANNED_COLUMN_INDEX_PERIODICITY:
			case PLANNED_COLUMN_INDEX_CATEGORY:
			case PLANNED_COLUMN_INDEX_MEMO: 
			case PLANNED_COLUMN_INDEX_AMOUNT: {
				// a cell becomes editable only when it is clicked a second time
				if ((lastRow == row) && (lastColumn == col)) {
					l_res = true;
				} else {
					l_res = false;
				}
				break;
			}
			default: { 
				l_res = false;
				break;
			}
		}

		// The position is recorded even when false is returned, and this is what arms the next
		// click on the same cell.
		lastRow = row;
		lastColumn = col;
		
		Logger.debug(TAG, "isCellEditable: returns " + l_res); //$NON-NLS-1$
		
		return l_res; 
	}

	@Override
	public void setModel(TableModel tableModel)
	{
		// A new model can have different rows, so the second-click tracking starts over.
		super.setModel(tableModel);

		// reset last row and column being edited/selected
		lastRow = -1;
		lastColumn = -1;
	}
	
	
	/**
	 * Each call replaces the static tableModel, and getTableModel returns whichever model was
	 * created last.
	 */
	public AbstractTableModel getNewCustomTableModel() { 

	    tableModel =  
	new AbstractTableModel() { 
	
		public Object getValueAt(int row, int col) { 
			// The row index is used directly as an index into APlannedItem's list, so the view
			// must not be sorted or filtered apart from that list.
			APlannedItem l_rowAPlannedItem = APlannedItem.getItem(row);
			switch (col) {
				case APlannedItemTable.PLANNED_COLUMN_INDEX_PAYEE: {
					return l_rowAPlannedItem.getPayee();
				} 
				case APlannedItemTable.PLANNED_COLUMN_INDEX_ACCOUNT: {
					return l_rowAPlannedItem.getAccountName();
				}
				case APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE: {
					return Util.getSimpleDateFormatter().format(l_rowAPlannedItem.getDate());
				}
				case APlannedItemTable.PLANNED_COLUMN_INDEX_PERIODICITY: {
					return APlannedItem.getPeriodicityLabel(l_rowAPlannedItem.getPeriodicity());
				}
				case APlannedItemTable.PLANNED_COLUMN_INDEX_CATEGORY: {
					return Util.getUserFriendlyCategoryString(l_rowAPlannedItem.getCategory());
				} 
				case APlannedItemTable.PLANNED_COLUMN_INDEX_MEMO: {
					return l_rowAPlannedItem.getMemo();
				} 
				case APlannedItemTable.PLANNED_COLUMN_INDEX_AMOUNT: {
					return l_rowAPlannedItem.getAmountString();
				} 
				default: {
					return "";
				}
			}
		} 
	
		public int getRowCount() { return APlannedItem.getItemListSize(); }
	
		public int getColumnCount() { return columnNames.length; }
		public String getColumnName(int col) { return columnNames[col]; }
		public Class getColumnClass(int col) { return String.class; }
	
		@Override
		public void setValueAt(Object value, int row, int col) { 
			Logger.debug(TAG, "TableModel.setValueAt: row=" + row + ", col=" + col + ", value=" + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// skip the update if the value did not change
			String l_oldValue = (String)( getValueAt(row, col) );
			if (Util.safeEquals(l_oldValue, value)) {
				Logger.verbose(TAG, "TableModel.setValueAt: row=" + row + ", col=" + col + ", value=" + value + "  !! SAME INPUT VALUE AS MODEL DETECTED !! "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				return;
			}
			APlannedItem l_rowAPlannedItem = APlannedItem.getItem(row);
			switch (col) {
				case APlannedItemTable.PLANNED_COLUMN_INDEX_PAYEE: { 
					l_rowAPlannedItem.setPayee((String)value);
					break;
				}
				case APlannedItemTable.PLANNED_COLUMN_INDEX_ACCOUNT: {
					l_rowAPlannedItem.setAccountName((String)value);
					break;
				}
				case APlannedItemTable.PLANNED_COLUMN_INDEX_DU_DATE: {
					try {
						// If the date text cannot be parsed, the item keeps its old date, but the
						// row update and the graph refresh below still run.
						Date l_nd = Util.parseDate((String) value,Util.getDateDayFirst());
						l_rowAPlannedItem.setDate(l_nd);
					} catch (Exception e) {
						// do not set date if value could not be parsed
					}
					break;
				}
				case APlannedItemTable.PLANNED_COLUMN_INDEX_PERIODICITY: {
					l_rowAPlannedItem.setPeriodicity(APlannedItem.getPeriodicityFromLabel((String)value));
					break;
				}
				case APlannedItemTable.PLANNED_COLUMN_INDEX_CATEGORY: { 
					l_rowAPlannedItem.setCategory((String)value);
					break;
				}
				case APlannedItemTable.PLANNED_COLUMN_INDEX_MEMO: { 
					l_rowAPlannedItem.setMemo((String)value);
					break;
				}
				case APlannedItemTable.PLANNED_COLUMN_INDEX_AMOUNT: {
					try {
						long l_amount = Util.stringAmountToLong((String)value);
						l_rowAPlannedItem.setLongAmount(l_amount);
					} catch (Exception e) {
						// do not set amount if value could not be parsed
					}
					break;
				}
				default: {
					break;
				}		
			}
			
			// Every column that takes part in editing goes through this notify, viewport and graph
			// sequence after the item is changed.
			this.fireTableRowsUpdated(row, row);

			// if item was updated then change selection and position viewport to edited cell
			APlannedItemTable.this.updateViewPort(l_rowAPlannedItem, col, true);
			
			MainWindow.plannedItemsMainPanel.updateGraph();
		} 
    }; 
    
    return tableModel;
}

	public void updateViewPort(APlannedItem aItem, int col, boolean scroll) {

		// position edit cursor
		lastRow = APlannedItemTable.this.getSelectedRow();
		lastColumn = APlannedItemTable.this.getSelectedColumn();
		
		// find new index of items
		int l_rowSel = APlannedItem.indexOf(aItem);

		// show modified element
		GuiUtil.showTableElementInViewPort(APlannedItemTable.this, l_rowSel,  col);

		// show table
		MainWindow.mntmPlannedItems.doClick();
	}
	
	public void setColWidth(int availableWidth) {
		TableColumn column = null;

		for (int i = 0; i < columnNames.length; i++) {
			column = getColumnModel().getColumn(i);
	
			// Integer division truncates, so the column widths can add up to slightly less than
			// the available width.
			column.setPreferredWidth( (availableWidth * columnWidth[i] ) / 100 );		
		}		
		MainWindow.adjustColumnWidth();
	}
	
	@Override
	public void componentResized(ComponentEvent e) { 
		// The current table width is used, so the percentages are recomputed on every resize.
		setColWidth(getWidth());
	}
	
	@Override
	public void componentMoved(ComponentEvent e) {
	}
	
	@Override
	public void componentShown(ComponentEvent e) {
	}
	
	@Override
	public void componentHidden(ComponentEvent e) {
	}
	
}
