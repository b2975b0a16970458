/*
 * Supplies the in-place editors of the transaction table, building a fresh component on every
 * getTableCellEditorComponent call. The C/R status gets a combo box, the date a text field with an
 * optional date-chooser button, the category a combo with a popup button, and other columns an
 * auto-completing text field. When a payee cell's item is unapproved or carries a duplicate, a
 * panel of decision buttons is returned instead, and each button edits the displayed account's
 * item and ends editing. The remembered row and column decide which component getCellEditorValue
 * reads and whether fireEditingStopped writes the payee back.
 */
package moneyview.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import moneyview.Logger;
import moneyview.data.AItem;
import moneyview.data.Util;
import moneyview.gui.custom.AutoCompleteTextField;
import moneyview.gui.custom.DateChooser;
import moneyview.messages.Messages;

public class AItemTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private static final String TAG = AItemTableCellEditor.class.getSimpleName();
    /**
     * Row of the cell last handed out; fireEditingStopped passes it straight to getItem of the
     * displayed account.
     */
    private int row; // table row
    /**
     * Column of the last edited cell; getCellEditorValue and fireEditingStopped both switch on it,
     * so it must match the component most recently returned.
     */
    private int column;

    /**
     * Recreated on every edit, so no text carries over between cells; getCellEditorValue reads its
     * text for every column other than C/R and category.
     */
    private AutoCompleteTextField textFieldEditor = null;
    /**
     * Assigned only for the category column, and replaced again when a category is picked from the
     * popup; getCellEditorValue reads whichever combo is current.
     */
    private JComboBox<String> categoryComboBox = null;
    /**
     * Assigned only for the C/R column and read back by getCellEditorValue.
     */
    private JComboBox<String> crComboBox = null;


    public AItemTableCellEditor() {
        Logger.debug(TAG, "AItemTableCellEditor constructor()");
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        Logger.debug(TAG, "getTableCellEditorComponent: value=" + value + ", isSelected=" + isSelected + ", row=" + row + ", column=" + column);
        this.row = row;
        this.column = column;
        // Built before the switch because the date, payee and memo cases and the shared return at
        // the end all use it.
        textFieldEditor = new AutoCompleteTextField();
        switch (column) {
        case AItemTable.COLUMN_INDEX_CR:
            crComboBox = new JComboBox<String>();
            // A null first entry lets the user clear the status; the cell's current text then
            // selects the matching entry, or leaves the empty one when nothing matches.
            crComboBox.addItem(null);
            crComboBox.addItem(Messages.getString("OperationClearedValue"));
            crComboBox.addItem(Messages.getString("OperationReconciledValue"));
            crComboBox.addItem(Messages.getString("OperationLitigiousValue"));
            crComboBox.setSelectedItem(table.getValueAt(row, column));
            return crComboBox;
        case AItemTable.COLUMN_INDEX_DATE:
            JPanel l_panel = new JPanel();
            l_panel.setLayout(new BorderLayout());
            textFieldEditor.setText((String) table.getValueAt(row, column));
            l_panel.add(textFieldEditor);
            // If neither parse succeeds, the outer catch leaves the panel holding only the text
            // field, so there is no chooser for an unreadable date.
            try {
                Date l_initDate;
                try {
                    // Dates are read day-first according to Util.getDateDayFirst; the fallback
                    // parse re-reads the same cell value directly.
                    l_initDate = Util.parseDate(textFieldEditor.getText(), Util.getDateDayFirst());
                } catch (Exception e) {
                    l_initDate = Util.parseDate((String) table.getValueAt(row, column), Util.getDateDayFirst());
                }
                // Captured once, so the chooser always opens on the date the cell had when editing
                // began, not on text typed afterwards.
                final Date l_opDate = l_initDate;
                final JButton l_chooseDateButton = GuiUtil.getChooseDateButton(24, 24);
                l_chooseDateButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        String l_chosenDate = new DateChooser(MainWindow.getFrame(), l_opDate).getPickedDate();
                        // A null or empty pick leaves the typed text as it is.
                        if (l_chosenDate != null && l_chosenDate.length() > 0)
                            textFieldEditor.setText(l_chosenDate);
                    }
                });
                l_panel.add(l_chooseDateButton, BorderLayout.EAST);
                l_chooseDateButton.setPreferredSize(new Dimension(24, 24));
                l_panel.revalidate();
            } catch (Exception e1) { // no calendar button when the date cannot be parsed
            }
            return l_panel;
        case AItemTable.COLUMN_INDEX_CATEGORY:
            // Filled from the displayed account's categories and preselected with the cell's
            // current text.
            categoryComboBox = GuiUtil.getCategoriesComboBox(DisplayedAccount.getDisplayedAccount());
            categoryComboBox.setSelectedItem(table.getValueAt(row, column));

            // Final copies for the listeners below, which rebuild the combo from the same cell
            // after a popup choice.
            final JTable l_table2 = table;
            final int l_row2 = row;
            final int l_column2 = column;
            final JPanel l_panel2 = new JPanel();
            l_panel2.setLayout(new BorderLayout());
            l_panel2.add(categoryComboBox);
            try {
                final JButton l_chooseCategoryButton = GuiUtil.getChooseCategoryButton(24, 24);
                l_chooseCategoryButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // show popup menu from the button bounds
                        GuiUtil.getCategoryPopup(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // The old combo is swapped for a freshly built one, so the
                                // categoryComboBox field that getCellEditorValue reads always
                                // points at the combo in the panel; the popup's choice is then
                                // selected in it.
                                l_panel2.remove(categoryComboBox);
                                categoryComboBox = GuiUtil.getCategoriesComboBox(DisplayedAccount.getDisplayedAccount());
                                categoryComboBox.setSelectedItem(l_table2.getValueAt(l_row2, l_column2));
                                l_panel2.add(categoryComboBox, BorderLayout.CENTER);

                                String l_cat = GuiUtil.getCategoryChosenInCategoryPopup(e);
                                categoryComboBox.setSelectedItem(l_cat);
                            }
                        }, DisplayedAccount.getDisplayedAccount()).show((Component) e.getSource(), 0, 0);
                    }
                });
                l_panel2.add(l_chooseCategoryButton, BorderLayout.EAST);
                l_chooseCategoryButton.setPreferredSize(new Dimension(24, 24));
                l_panel2.revalidate();
            } catch (Exception e1) { // no category button when it cannot be built
            }
            return l_panel2;
        case AItemTable.COLUMN_INDEX_PAYEE:
            // Payee text gets completion from the account's known payees, whether or not the
            // decision panel below is shown.
            textFieldEditor.setKnowValues(DisplayedAccount.getDisplayedAccount().getPayeeValues());
        
            AItem l_rowAItem = DisplayedAccount.getDisplayedAccount().getItem(row);
            if (!l_rowAItem.isUserValidated() || l_rowAItem.getDup() != null) { // show dup on dirty transactions
                // custom popup to accept import or delete it, to not allow change row selection
                final int l_row3 = row;
                // Time the editor was built; every button below ignores clicks within 500 ms of
                // it. For example, with the editor built at t=1000 ms a click at 1300 ms does
                // nothing and one at 1600 ms acts, so a click arriving as the editor opens is not
                // taken as a choice.
                final long l_editorPopupMillis = System.currentTimeMillis();
                final JPanel l_panel3 = new JPanel();
                l_panel3.setLayout(new BorderLayout());

                if (l_rowAItem.getDup() == null) { // not validated yet, without dup

                    textFieldEditor.setText((String) table.getValueAt(row, column));
                    l_panel3.add(textFieldEditor, BorderLayout.NORTH);

                    JPanel l_bPanel = new JPanel();
                    JLabel l_label = new JLabel("<html>" + Messages.getString("AItemTableCellEditor.0") + " &#9658; </html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    l_label.setForeground(Constants.lightBlue);
                    l_bPanel.add(l_label, BorderLayout.WEST);
                    l_bPanel.setBackground(Color.black);

                    JButton l_acceptEIButton = new JButton(Messages.getString("AItemTableCellEditor.10"));
                    l_acceptEIButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (System.currentTimeMillis() < l_editorPopupMillis + 500) {
                                return; // clk too fast
                            }
                            // Approval is recorded against the displayed account;
                            // fireEditingStopped then writes the payee text and reruns category
                            // guessing for imported items.
                            l_rowAItem.setUserValidated(true, DisplayedAccount.getDisplayedAccount());
                            l_rowAItem.setNewlyImported(false);

                            fireEditingStopped();
                        }
                    });
                    l_acceptEIButton.setMargin(new Insets(0, 0, 0, 0));
                    l_bPanel.add(l_acceptEIButton, BorderLayout.CENTER);
                    JButton l_rejectEIButton = new JButton(Messages.getString("AItemTableCellEditor.11"));
                    l_rejectEIButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (System.currentTimeMillis() < l_editorPopupMillis + 500) {
                                return; // clk too fast
                            }
                            // Editing is stopped first, while the item at this row still exists,
                            // so the payee write in fireEditingStopped lands on it before
                            // removeRow takes the row away.
                            fireEditingStopped();
                            MainWindow.aItemTable.removeRow(l_row3, false);
                        }
                    });
                    l_rejectEIButton.setMargin(new Insets(0, 0, 0, 0));
                    l_bPanel.add(l_rejectEIButton, BorderLayout.EAST);

                    l_panel3.add(l_bPanel, BorderLayout.CENTER);

                } else { // imported with dup warning

                    // The field is filled but not shown here; fireEditingStopped and
                    // getCellEditorValue still read its text as the payee.
                    textFieldEditor.setText((String) table.getValueAt(row, column));
                    JLabel l_label = new JLabel("<html>" + Util.stringNotNull(l_rowAItem.getPayee()) + "<br><br><font color=\"blue\">"
                            + Util.stringNotNull(l_rowAItem.getDup().getPayee()) + "</font></html>");
                    l_panel3.add(l_label, BorderLayout.NORTH);

                    JPanel l_bPanel = new JPanel();
                    l_bPanel.setBackground(Color.black);
                    JButton l_keepExistingButton = new JButton(Messages.getString("AItemTableCellEditor.16"));
                    l_keepExistingButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (System.currentTimeMillis() < l_editorPopupMillis + 500) {
                                return; // clk too fast
                            }
                            // Editing ends first, saving the field's current payee text, and only
                            // then is the duplicate dropped, leaving the existing item's other
                            // fields untouched.
                            fireEditingStopped();
                            l_rowAItem.setDup(null);
                        }
                    });
                    l_keepExistingButton.setMargin(new Insets(0, 0, 0, 0));
                    l_bPanel.add(l_keepExistingButton, BorderLayout.WEST);
                    JButton l_keepDownloadedButton = new JButton(Messages.getString("AItemTableCellEditor.17"));
                    l_keepDownloadedButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (System.currentTimeMillis() < l_editorPopupMillis + 500) {
                                return; // clk too fast
                            }
                            // The field must hold the downloaded payee before editing stops,
                            // because fireEditingStopped writes the field's text back as payee and
                            // would otherwise overwrite the copied one with the old text.
                            textFieldEditor.setText(l_rowAItem.getDup().getPayee());
                            l_rowAItem.setNum(l_rowAItem.getDup().getNum());
                            l_rowAItem.setDate(l_rowAItem.getDup().getDate());
                            l_rowAItem.setPayee(l_rowAItem.getDup().getPayee());
                            l_rowAItem.setMemo(l_rowAItem.getDup().getMemo());
                            l_rowAItem.setLongAmount(l_rowAItem.getDup().getLongAmount());
                            l_rowAItem.setAddress(l_rowAItem.getDup().getAddress());
                            l_rowAItem.setSplits(l_rowAItem.getDup().getSplits());
                            l_rowAItem.setCategory(l_rowAItem.getDup().getCategory(), DisplayedAccount.getDisplayedAccount());
                            l_rowAItem.setUserValidated(l_rowAItem.getDup().isUserValidated(), DisplayedAccount.getDisplayedAccount());
                            l_rowAItem.setDup(null);

                            fireEditingStopped();
                        }
                    });
                    l_keepDownloadedButton.setMargin(new Insets(0, 0, 0, 0));
                    l_bPanel.add(l_keepDownloadedButton, BorderLayout.CENTER);
                    JButton l_keepBothButton = new JButton(Messages.getString("AItemTableCellEditor.18"));
                    l_keepBothButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (System.currentTimeMillis() < l_editorPopupMillis + 500) {
                                return; // clk too fast
                            }
                            // The duplicate is detached from the row and given a new uuid before
                            // it is added as an item of its own.
                            AItem l_new = l_rowAItem.getDup();
                            l_rowAItem.setDup(null);
                            l_new.setNewUuid();

                            fireEditingStopped();

                            // Adding the item changes the running balances, so they are
                            // recalculated; sorting by date then moves the new item, which is why
                            // its index is looked up only afterwards to scroll it into view.
                            DisplayedAccount.getDisplayedAccount().addItem(l_new);
                            DisplayedAccount.getDisplayedAccount().calculateBalance();
                            MainWindow.aItemTable.clickOnColumnHeader(AItemTable.COLUMN_INDEX_DATE, DisplayedAccount.getDisplayedAccount(), false); // to show new line
                            int l_rowSel = DisplayedAccount.getDisplayedAccount().indexOf(l_new);
                            GuiUtil.showTableElementInViewPort(MainWindow.aItemTable, l_rowSel, AItemTable.COLUMN_INDEX_PAYEE);
                        }
                    });
                    l_keepBothButton.setMargin(new Insets(0, 0, 0, 0));
                    l_bPanel.add(l_keepBothButton, BorderLayout.EAST);
                    l_panel3.add(l_bPanel, BorderLayout.CENTER);

                }
                l_panel3.revalidate();
                return l_panel3;
            } else {
                // Validated items without a duplicate fall through to the plain auto-completing
                // field at the end.
                break;
            }
        case AItemTable.COLUMN_INDEX_MEMO:
            // Memo completion uses the account's known memos.
            textFieldEditor.setKnowValues(DisplayedAccount.getDisplayedAccount().getMemoValues());
            break;
        }
        // Every other column, and any payee or memo cell without a decision panel, edits the
        // cell's text directly.
        textFieldEditor.setText((String) table.getValueAt(row, column));
        return textFieldEditor;
    }

    /**
     * Returns the value of the component that matches the remembered column: the current C/R or
     * category combo selection, otherwise the text field. JTable stores this result in the cell
     * once editing stops.
     */
    @Override
    public Object getCellEditorValue() {
        Object l_res = null;
        switch (column) {
        case AItemTable.COLUMN_INDEX_CR: // C/R
            l_res = crComboBox.getSelectedItem();
            break;
        case AItemTable.COLUMN_INDEX_CATEGORY: // cat
            l_res = categoryComboBox.getSelectedItem();
            break;
        default:
            l_res = textFieldEditor.getText();
            break;
        }
        Logger.verbose(TAG, "getCellEditorValue: row=" + row + ", column=" + column + " returns Object=" + l_res);
        return l_res;
    }

    /**
     * Runs on every stop, whether from a decision button or from the table, since
     * AbstractCellEditor.stopCellEditing calls this method. For the payee column the text goes
     * into the account item, category guessing reruns, the whole table is refreshed and scrolled
     * back to the row, and only then are the listeners notified.
     */
    @Override
    public void fireEditingStopped() {
        Logger.verbose(TAG, "fireEditingStopped()");
        switch (column) {
        case AItemTable.COLUMN_INDEX_PAYEE:
            DisplayedAccount.getDisplayedAccount().getItem(row).setPayee(textFieldEditor.getText());
            DisplayedAccount.getDisplayedAccount().guessCategoryForImportedItems();
            MainWindow.aItemTable.getTableModel().fireTableDataChanged();
            GuiUtil.showTableElementInViewPort(MainWindow.aItemTable, row, AItemTable.COLUMN_INDEX_PAYEE);
        }
        super.fireEditingStopped();
    }

    @Override
    public void fireEditingCanceled() {
        // Only logs before the standard cancel notification; nothing is written to the account.
        Logger.verbose(TAG, "fireEditingCanceled()");
        super.fireEditingCanceled();
    }

}
