/*
 * Shows the items of the currently displayed account as an eight-column text table and writes cell
 * edits back to those items. The model built by getNewCustomTableModel reads and updates items
 * through DisplayedAccount. After an edit it recalculates the balance where needed, re-sorts
 * through updateViewPort and clickOnColumnHeader, and refreshes the graph. The fields lastRow and
 * lastColumn hold the cell seen in the last isCellEditable call, so most columns open their editor
 * only on a second click on the same cell. Any model change that could move rows resets that cell.
 * The model lives in a static field shared by every instance.
 */
package moneyview.gui;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import moneyview.Logger;
import moneyview.data.AItem;
import moneyview.data.AItemComparators;
import moneyview.data.Account;
import moneyview.data.Util;
import moneyview.messages.Messages;

public class AItemTable extends JTable implements ComponentListener, IKeyboardListener {

	private final static String TAG = AItemTable.class.getSimpleName();

	private static final long serialVersionUID = 1969L; // Table of Accounts

	/**
	 * Static, so every instance's getTableModel returns whichever model getNewCustomTableModel
	 * created last; it is null until that method runs.
	 */
	private static AbstractTableModel tableModel = null;

	/**
	 * These indices serve both as view positions and as indices into columnNames, columnSortOrder
	 * and columnWidth, so all three arrays must keep this order and a length of eight.
	 */
	public static final int COLUMN_INDEX_NUM = 0;
	public static final int COLUMN_INDEX_CR = 1;
	public static final int COLUMN_INDEX_DATE = 2;
	public static final int COLUMN_INDEX_CATEGORY = 3;
	public static final int COLUMN_INDEX_PAYEE = 4;
	public static final int COLUMN_INDEX_MEMO = 5;
	public static final int COLUMN_INDEX_AMOUNT = 6;
	public static final int COLUMN_INDEX_BALANCE = 7;

	public static final int ROW_HEIGHT = 24;
	public static final int NOT_APPROVED_ROW_HEIGHT = 80;
	public static final int DUP_ROW_HEIGHT = 140;

	/**
	 * Cell from the previous isCellEditable call; -1 means none, so the next click cannot start
	 * editing.
	 */
	int lastRow = -1;
	int lastColumn = -1;

	/**
	 * Header labels are read once from the message bundle when the class loads.
	 */
	static String[] columnNames = new String[8];
	static {
		columnNames[COLUMN_INDEX_NUM] = Messages.getString("columnNamesAccount_1"); //$NON-NLS-1$
		columnNames[COLUMN_INDEX_CR] = Messages.getString("columnNamesAccount_2"); //$NON-NLS-1$
		columnNames[COLUMN_INDEX_DATE] = Messages.getString("columnNamesAccount_3"); //$NON-NLS-1$
		columnNames[COLUMN_INDEX_CATEGORY] = Messages.getString("columnNamesAccount_4"); //$NON-NLS-1$
		columnNames[COLUMN_INDEX_PAYEE] = Messages.getString("columnNamesAccount_5"); //$NON-NLS-1$
		columnNames[COLUMN_INDEX_MEMO] = Messages.getString("columnNamesAccount_6"); //$NON-NLS-1$
		columnNames[COLUMN_INDEX_AMOUNT] = Messages.getString("columnNamesAccount_7"); //$NON-NLS-1$
		columnNames[COLUMN_INDEX_BALANCE] = Messages.getString("columnNamesAccount_8"); //$NON-NLS-1$
	}

	/**
	 * Sort direction for each column; true shows a down arrow in the header. Only
	 * clickOnColumnHeader flips it, and only when clicking the already-sorted column.
	 */
	boolean[] columnSortOrder = { true, true, true, true, true, true, true, true };

	/**
	 * Percent of the available width for each column; the values add up to exactly 100.
	 */
	int[] columnWidth = { 5, 2, 7, 18, 34, 18, 8, 8 };

	/**
	 * Column the account is currently sorted by; it starts on the date.
	 */
	int selectedColumn = COLUMN_INDEX_DATE;

	public AItemTable() {
		this.setRowHeight(ROW_HEIGHT);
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
		// Does nothing when no row is selected (-1) or while a cell is being edited, so Delete
		// typed inside an editor does not remove an item.
		int l_row = MainWindow.aItemTable.getSelectedRow();
		if (l_row >= 0 && this.isEditing() == false) {
			removeRow(l_row, true);
		}
	}

	public boolean removeRow(int row, boolean confirmRemove) {
		if (confirmRemove) {
			// Deletion only proceeds when fewer than two cells are selected.
			if (AItemTableSelectionListener.lessThanTwoCellsSelected() == false) {
				return false;
			}
			// Only YES_OPTION goes on; in JOptionPane it equals OK_OPTION, so cancelling or
			// closing the dialog returns false.
			int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("AItemTable.0"), "", JOptionPane.OK_CANCEL_OPTION);
			if (l_res != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		DisplayedAccount.getDisplayedAccount().removeItem(row);
		// Recalculated so the balance column reflects the removed amount.
		DisplayedAccount.getDisplayedAccount().calculateBalance();
		MainWindow.aItemTable.getTableModel().fireTableRowsDeleted(row, row);
		MainWindow.itemsMainPanel.updateGraph(null);
		// Row indices shift after a deletion, so the remembered cell no longer identifies the same
		// item.
		lastRow = -1;
		lastColumn = -1;
		return true;
	}

	public AbstractTableModel getTableModel() {
		return tableModel;
	}

	public void resetColumnSortOrder() {
		for (int i = 0; i < columnSortOrder.length; i++) {
			columnSortOrder[i] = true;
		}
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		boolean l_res = false;

		switch (col) {
			case COLUMN_INDEX_NUM:
			case COLUMN_INDEX_CR:
			case COLUMN_INDEX_DATE:
			case COLUMN_INDEX_CATEGORY:
			case COLUMN_INDEX_MEMO:
			case COLUMN_INDEX_AMOUNT:
				// Allow second click to edit: if last row and col are the same,
				// then this second click may enable edition
				if (lastRow == row && lastColumn == col) {
					l_res = true;
				} else {
					l_res = false;
				}
				break;
			// Items that are not user-validated, or that have a duplicate, open the editor on the
			// first click.
			case COLUMN_INDEX_PAYEE:
				// Not yet validated or duplicate items are editable at once,
				// validated ones need a second click like the other columns
				if (DisplayedAccount.getDisplayedAccount().getItem(row).isUserValidated()
						&& DisplayedAccount.getDisplayedAccount().getItem(row).getDup() == null) {
					if (lastRow == row && lastColumn == col) {
						l_res = true;
					} else {
						l_res = false;
					}
				} else {
					l_res = true;
				}
				break;
			// The balance column is never editable.
			default:
				l_res = false;
		}

		// Stored whatever the result, so the next call compares against this cell.
		lastRow = row;
		lastColumn = col;

		Logger.verbose(TAG, "isCellEditable: returns " + l_res);

		return l_res;
	}

	@Override
	public void setModel(TableModel tableModel) {
		// A new model makes the remembered cell meaningless.
		super.setModel(tableModel);
		this.lastRow = -1;
		this.lastColumn = -1;
	}

	/**
	 * Each call replaces the shared static model with a new one.
	 */
	public AbstractTableModel getNewCustomTableModel() {
		tableModel = new AbstractTableModel() {

			@Override
			public Object getValueAt(int row, int col) {
				// Assumes an account is displayed; getRowCount reports 0 rows when none is, so
				// Swing does not ask for cells then.
				AItem l_rowAItem = DisplayedAccount.getDisplayedAccount().getItem(row);

				switch (col) {
					case COLUMN_INDEX_NUM:
						return l_rowAItem.getNum();
					case COLUMN_INDEX_CR:
						// Reconciled is tested first, so an item that is also cleared shows as
						// reconciled.
						if (l_rowAItem.isReconciled()) {
							return Messages.getString("OperationReconciledValue"); //$NON-NLS-1$
						} else if (l_rowAItem.isCleared()) {
							return Messages.getString("OperationClearedValue"); //$NON-NLS-1$
						} else if (l_rowAItem.isLitigious()) {
							return Messages.getString("OperationLitigiousValue"); //$NON-NLS-1$
						} else {
							return ""; //$NON-NLS-1$
						}
					case COLUMN_INDEX_DATE:
						return Util.getSimpleDateFormatter().format(l_rowAItem.getDate());
					case COLUMN_INDEX_CATEGORY:
						return Util.getUserFriendlyCategoryString(l_rowAItem.getCategory());
					case COLUMN_INDEX_PAYEE:
						return l_rowAItem.getPayee();
					case COLUMN_INDEX_MEMO:
						return l_rowAItem.getMemo();
					case COLUMN_INDEX_AMOUNT:
						return l_rowAItem.getAmountString();
					case COLUMN_INDEX_BALANCE:
						if (!DisplayedAccount.getDisplayedAccount().balanceEnabled) {
							return "N/A";
						}
						return l_rowAItem.getBalanceString(); //$NON-NLS-1$
					default:
						return "";
				}
			}

			@Override
			public int getRowCount() {
				if (DisplayedAccount.getDisplayedAccount() == null) {
					return 0;
				} else {
					return DisplayedAccount.getDisplayedAccount().getItemListSize();
				}
			}

			@Override
			public int getColumnCount() {
				return columnNames.length;
			}

			@Override
			public String getColumnName(int col) {
				return columnNames[col];
			}

			@Override
			public Class getColumnClass(int col) {
				// Every column reports String, which lets setValueAt cast both the old and the new
				// values to String.
				return String.class;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				Logger.verbose(TAG, "TableModel.setValueAt: row=" + row + ", col=" + col + ", value=" + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

				Date l_nd;
				boolean l_updateViewPort = true;

				// Compares the new value with the current display text. An unchanged edit returns
				// before any item change, event, re-sort or graph update.
				String l_oldValue = (String) getValueAt(row, col);
				if (Util.safeEquals(l_oldValue, value)) {
					Logger.verbose(TAG, "TableModel.setValueAt: row=" + row + ", col=" + col + ", value=" + value + " - No changes - skipping"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					return;
				}

				AItem l_rowAItem = DisplayedAccount.getDisplayedAccount().getItem(row);

				switch (col) {
					case COLUMN_INDEX_NUM:
						DisplayedAccount.getDisplayedAccount().getItem(row).setNum((String) value);
						break;
					case COLUMN_INDEX_CR:
						// A null value clears all three flags. A string matching none of the three
						// labels leaves the flags as they were, but the row update still fires.
						if (value == null) {
							l_rowAItem.setCleared(false);
							l_rowAItem.setReconciled(false);
							l_rowAItem.setLitigious(false);
						} else {
							if (value.equals(Messages.getString("OperationClearedValue"))) { //$NON-NLS-1$
								l_rowAItem.setCleared(true);
								l_rowAItem.setReconciled(false);
								l_rowAItem.setLitigious(false);
							} else if (value.equals(Messages.getString("OperationReconciledValue"))) { //$NON-NLS-1$
								l_rowAItem.setCleared(false);
								l_rowAItem.setReconciled(true);
								l_rowAItem.setLitigious(false);
							} else if (value.equals(Messages.getString("OperationLitigiousValue"))) { //$NON-NLS-1$
								l_rowAItem.setCleared(false);
								l_rowAItem.setReconciled(false);
								l_rowAItem.setLitigious(true);
							}
						}
						break;
					case COLUMN_INDEX_DATE:
						try {
							// If parsing fails, the date stays unchanged; the row update and
							// re-sort still run.
							l_nd = Util.parseDate((String) value, Util.getDateDayFirst());
							l_rowAItem.setDate(l_nd);
						} catch (Exception e) {
							// Bad input => value is ignored
						}
						break;
					case COLUMN_INDEX_CATEGORY:
						l_rowAItem.setCategory((String) value, DisplayedAccount.getDisplayedAccount());
						l_rowAItem.setCategoryOnceSet(true);
						// Guess categories of imported items from this new one
						if (DisplayedAccount.getDisplayedAccount().guessCategoryForImportedItems() > 0) {
							fireTableDataChanged();  // other rows got guessed categories
						}
						break;
					case COLUMN_INDEX_PAYEE:
						l_rowAItem.setPayee((String) value);
						break;
					case COLUMN_INDEX_MEMO:
						l_rowAItem.setMemo((String) value);
						break;
					case COLUMN_INDEX_AMOUNT:
						try {
							// On a parse failure both the amount and the balance stay unchanged.
							long l_amount = Util.stringAmountToLong((String) value);
							l_rowAItem.setLongAmount(l_amount);
							DisplayedAccount.getDisplayedAccount().calculateBalance();
						} catch (Exception e) {
							// Bad input => value is ignored
						}
				}

				// This event has column -1, so tableChanged resets lastRow and lastColumn;
				// updateViewPort below sets them again from the selection.
				fireTableRowsUpdated(row, row);

				// Nothing here sets this flag to false, so the view is always updated.
				if (l_updateViewPort) {
					updateViewPort(l_rowAItem, col);
				}

				MainWindow.itemsMainPanel.updateGraph(null);
			}
		};
		return tableModel;
	}

	public void updateViewPort(AItem aItem, int col) {
		// Remembers the selected cell, so a click on it after the edit can reopen the editor at
		// once.
		lastRow = this.getSelectedRow();
		lastColumn = this.getSelectedColumn();
		// Re-sorts when the edited column is the sort column, or when the amount changed. The
		// edited item may then sit at a new index, so it is looked up again before scrolling.
		if (col == selectedColumn || col == COLUMN_INDEX_AMOUNT) {
			// Sorted value may have changed => sort again with the same order
			clickOnColumnHeader(selectedColumn, DisplayedAccount.getDisplayedAccount(), false);
		}
		int l_rowSel = DisplayedAccount.getDisplayedAccount().indexOf(aItem);
		GuiUtil.showTableElementInViewPort(this, l_rowSel, col);
	}

	public int getAItemComparatorSortTypeForColumn(int column) {
		switch (column) {
			case COLUMN_INDEX_DATE:
				return AItemComparators.DATE;
			case COLUMN_INDEX_PAYEE:
				return AItemComparators.PAYEE;
			case COLUMN_INDEX_MEMO:
				return AItemComparators.MEMO;
			case COLUMN_INDEX_CATEGORY:
				return AItemComparators.CATEGORY;
			case COLUMN_INDEX_NUM:
				return AItemComparators.NUM;
			case COLUMN_INDEX_CR:
				return AItemComparators.CLEARED_RECONCILED;
			case COLUMN_INDEX_BALANCE:
				return AItemComparators.BALANCE;
			case COLUMN_INDEX_AMOUNT:
				return AItemComparators.AMOUNT;
		}
		// All eight columns are listed above, so this date fallback is reached only for an index
		// outside 0 to 7.
		return AItemComparators.DATE;
	}

	public void updateWithLastSort() {
		clickOnColumnHeader(selectedColumn, DisplayedAccount.getDisplayedAccount(), false);
	}

	public void clickOnColumnHeader(int col, Account account, boolean invertOrder) {
		Logger.verbose(TAG, "clickOnColumnHeader: col=" + col); //$NON-NLS-1$
		// Clicking a new column keeps that column's stored direction; only a repeated click on the
		// current column inverts it.
		if (invertOrder && selectedColumn == col) {
			columnSortOrder[selectedColumn] = !(columnSortOrder[selectedColumn]);
		}
		selectedColumn = col;
		// The balance is recalculated before sorting, so that sorting by balance uses fresh
		// values.
		account.calculateBalance();
		int l_sortType = getAItemComparatorSortTypeForColumn(selectedColumn);
		account.sort(l_sortType, columnSortOrder[selectedColumn]);
		// Update table header
		JTableHeader th = this.getTableHeader();
		TableColumnModel tcm = th.getColumnModel();
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn tc = tcm.getColumn(i);
			if (selectedColumn == i) {
				// The sorted column's header gets a down triangle when its order is true and an up
				// triangle when false; the HTML wrapper lets the header render these entities.
				tc.setHeaderValue("<html>" + columnNames[i] //$NON-NLS-1$
						+ (columnSortOrder[selectedColumn] ? " &#9660;" : " &#9650;") + "</html>");  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$
			} else {
				tc.setHeaderValue(columnNames[i]);
			}
		}
		th.repaint();
		// Refresh
		this.getTableModel().fireTableDataChanged();
	}

	public void setColWidth(int availableWidth) {
		TableColumn column = null;
		int i;
		for (i = 0; i < columnNames.length; i++) {
			column = getColumnModel().getColumn(i);
			// Example: with 1000 pixels the payee column gets 340 and the number column 50.
			// Integer division rounds down, so the sum can fall a few pixels short.
			column.setPreferredWidth(availableWidth * columnWidth[i] / 100);
		}
		MainWindow.adjustColumnWidth();
	}

	// TableModelListener 
	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		// -1 means all columns or the header changed. fireTableDataChanged and
		// fireTableRowsUpdated both send column -1, so every event this model fires resets the
		// cell.
		if (e.getFirstRow() == -1 || e.getLastRow() == -1 || e.getColumn() == -1) {
			// => Anything could have changed: reset confidence in (lastRow;lastColumn)
			this.lastRow = -1;
			this.lastColumn = -1;
		} else if (e.getFirstRow() >= this.lastRow && e.getLastRow() <= this.lastRow && e.getColumn() == this.lastColumn) {
			// => Event concerns the last cell: reset confidence in (lastRow;lastColumn)
			this.lastRow = -1;
			this.lastColumn = -1;
		}
	}

	// ComponentListener for JTable in main window 
	@Override
	public void componentResized(ComponentEvent e) {
		// Re-spreads the column widths by percentage whenever the table is resized.
		setColWidth(this.getWidth());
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
