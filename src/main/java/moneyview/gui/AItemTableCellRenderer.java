/*
 * Paints every cell of the transaction table with one shared label that is reset and refilled on
 * each call, taking the row's item straight from the displayed account by row index. Unapproved
 * items and items carrying a duplicate are drawn bold and in taller rows, and for a duplicate the
 * columns other than C/R show the existing value above the downloaded one in blue. Row heights are
 * adjusted during rendering on the table held by MainWindow, and each column chooses its own text,
 * alignment, colours and tooltip.
 */
package moneyview.gui;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import moneyview.data.AItem;
import moneyview.data.APlannedItem;
import moneyview.data.Util;
import moneyview.messages.Messages;

public class AItemTableCellRenderer extends JLabel implements TableCellRenderer {
    private static final String TAG = AItemTableCellRenderer.class.getSimpleName();
    private static final long serialVersionUID = 1969L;
    /**
     * Scaled once to 24×24 and shared by every memo cell whose item has attached documents.
     */
    private static Icon attachedIcon = new ImageIcon(GuiUtil.getImageIcon("attached.png").getImage().getScaledInstance(24, 24, java.awt.Image.SCALE_SMOOTH));
    /**
     * Padding used when the cell has no focus border.
     */
    private static EmptyBorder emptyBorder = new EmptyBorder(1, 2, 1, 2);
    
    /**
     * Default tooltip; columns that do not set their own keep it.
     */
    private static String leftEditRightMenu = "<html>" + Messages.getString("AItemTableCellRenderer.2") + "</html>";

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        Color theForeground = Constants.tableFontColor;
        Color theBackground = Color.white;
        // Odd rows get the alternate colour, e.g. row 3 gives 3 % 2 = 1; the selection colour
        // below overrides both.
        if (row % 2 > 0)
            theBackground = Constants.oddRowColor;
        AItem l_rowAItem = DisplayedAccount.getDisplayedAccount().getItem(row);
        if (isSelected) {
            theBackground = Constants.selectedRowBgColor;
            setFont(Constants.tableFontBold);
        } else {
            setFont(l_rowAItem.isUserValidated() && l_rowAItem.getDup() == null ? Constants.tableFont : Constants.tableFontBold); // bold on unapproved
                                                                                                                 // or duplicated items
        }
        // Each property is set on every call because the same label renders every cell; clearing
        // the icon keeps a memo cell's attachment icon from appearing in the next cell drawn.
        setOpaque(true);
        setBackground(theBackground);
        setForeground(theForeground);
        setIcon(null);
        if (hasFocus) {
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
        } else {
            setBorder(emptyBorder);
        }

        // When the payee column is narrower than 350 pixels, the duplicate height is scaled by 1.6
        // and the unapproved height by 1.2, and the compound assignment truncates back to int,
        // e.g. 50 becomes 80 and 45 becomes 54.
        int l_dupHeight = AItemTable.DUP_ROW_HEIGHT;
        int l_notApprovedHeight = AItemTable.NOT_APPROVED_ROW_HEIGHT;

        // a narrow payee column needs taller rows
        int l_cellWidth = table.getColumnModel().getColumn(AItemTable.COLUMN_INDEX_PAYEE).getWidth();
        if (l_cellWidth < 350) {
            l_dupHeight *= 1.6;
            l_notApprovedHeight *= 1.2;
        }
        // unapproved rows higher to show the dirty aspect
        if (l_rowAItem.getDup() != null) {
            // Heights are compared before setting because setRowHeight resizes and repaints the
            // table, which renders the row again. A duplicate takes precedence over the unapproved
            // state, and a plain row returns to the normal height.
            if (MainWindow.aItemTable.getRowHeight(row) != l_dupHeight)
                MainWindow.aItemTable.setRowHeight(row, l_dupHeight);
        } else if (!l_rowAItem.isUserValidated()) {
            if (MainWindow.aItemTable.getRowHeight(row) != l_notApprovedHeight)
                MainWindow.aItemTable.setRowHeight(row, l_notApprovedHeight);
        } else if (MainWindow.aItemTable.getRowHeight(row) != AItemTable.ROW_HEIGHT) {
            MainWindow.aItemTable.setRowHeight(row, AItemTable.ROW_HEIGHT);
        }

        String l_toolTipText = leftEditRightMenu;
        // In tall rows the first line stays at the top, where the existing value sits above the
        // duplicate's.
        setVerticalAlignment(TOP);

        switch (col) {
            case AItemTable.COLUMN_INDEX_NUM:
                String l_text = Util.stringNotNull(l_rowAItem.getNum());
                if (l_rowAItem.getDup() != null) {
                    l_text = "<html>" + l_text + "<br><br><font color=\"blue\">" + Util.stringNotNull(l_rowAItem.getDup().getNum()) + "</font></html>";
                }
                setText(l_text);
                setHorizontalAlignment(JLabel.LEFT);
                if (hasFocus) {
                    setBackground(Constants.selectedCellBgColor);
                }
    
                // The tooltip here is the number itself; a null number removes the tooltip.
                l_toolTipText = l_rowAItem.getNum();
                break;

            case AItemTable.COLUMN_INDEX_CR:
                // Statuses are checked in a fixed order (litigious, reconciled, cleared, then
                // isEImport), so an item with several flags shows only the first that matches.
                if (l_rowAItem.isLitigious()) {
                    setBackground(Constants.litigiousColor);
                    setText("<html><b>" + Messages.getString("OperationLitigiousValue") + "</b></html>");
                    l_toolTipText = Messages.getString("AItemTableCellRenderer.17"); //$NON-NLS-1$

                } else if (l_rowAItem.isReconciled()) {
                    setBackground(Constants.reconciledBgColor);
                    setText("<html><b>" + Messages.getString("OperationReconciledValue") + "</b></html>");
                    l_toolTipText = Messages.getString("AItemTableCellRenderer.14"); //$NON-NLS-1$

                } else if (l_rowAItem.isCleared()) {
                    setBackground(Constants.clearedBgColor);
                    setText(Messages.getString("OperationClearedValue"));
                    l_toolTipText = Messages.getString("AItemTableCellRenderer.16"); //$NON-NLS-1$

                } else if (l_rowAItem.isEImport()) {
                    setBackground(Constants.noCRBgColor);
                    setText(Messages.getString("OperationEImportedValue"));
                    l_toolTipText = Messages.getString("AItemTableCellRenderer.18"); //$NON-NLS-1$

                } else { // CR empty
                    setBackground(Constants.noCRBgColor);
                    setText("");
                    l_toolTipText = Messages.getString("AItemTableCellRenderer.20"); //$NON-NLS-1$
                }
                setHorizontalAlignment(JLabel.CENTER);
                break;

            case AItemTable.COLUMN_INDEX_DATE:
                String l_text2 = "" + Util.getSimpleDateFormatter().format(l_rowAItem.getDate());
                if (l_rowAItem.getDup() != null) {
                    l_text2 = "<html>" + l_text2 + "<br><br><font color=\"blue\">" + Util.getSimpleDateFormatter().format(l_rowAItem.getDup().getDate()) + "</font></html>";
                }
                setText(l_text2);
                setHorizontalAlignment(JLabel.CENTER);
                if (hasFocus) {
                    setBackground(Constants.selectedCellBgColor);
                }
                l_toolTipText = leftEditRightMenu;
                break;
    
            case AItemTable.COLUMN_INDEX_CATEGORY:
                String l_text3 = Util.stringNotNull(Util.getUserFriendlyCategoryString(l_rowAItem.getCategory()));
                if (l_rowAItem.getDup() != null) {
                    l_text3 = "<html>" + l_text3 + "<br><br><font color=\"blue\">" + Util.stringNotNull(Util.getUserFriendlyCategoryString(l_rowAItem.getDup().getCategory())) + "</font></html>";
                } else if (!l_rowAItem.isUserValidated()) {
                    setForeground(Color.blue);
                }
                setText(l_text3);
                setHorizontalAlignment(JLabel.LEFT);
                if (hasFocus) {
                    setBackground(Constants.selectedCellBgColor);
                }
                l_toolTipText = leftEditRightMenu;
    
                break;
    
            case AItemTable.COLUMN_INDEX_PAYEE:
                String l_text4 = Util.stringNotNull(l_rowAItem.getPayee());
                if (l_rowAItem.getDup() != null) {
                    l_text4 = "<html>" + l_text4 + "<br><br>";
                    l_text4 += "<font color=\"blue\">" + Util.stringNotNull(l_rowAItem.getDup().getPayee()) + "</font>";
                    l_text4 += "<br><br>" + Messages.getString("AItemTableCellRenderer.33") + "</html>"; // double entry
                                                                                                         // helper text
                } else if (!l_rowAItem.isUserValidated()) {
                    l_text4 = "<html>" + l_text4 + "<br><br>";
                    l_text4 += Messages.getString("AItemTableCellRenderer.37") + "</html>"; // new transaction
                                                                                            // helper text
                }
                // Only items not yet reconciled with a planned item are checked; planned
                // occurrences are queried by account name, amount and date, and any result
                // recolours the payee, overriding the default foreground.
                if (!l_rowAItem.isReconciliatedWithPlanned()) { // not done yet
                    List<APlannedItem> l_pil = APlannedItem.getNextOccurrencesOnAccount(DisplayedAccount.getDisplayedAccount().accountName, l_rowAItem.getLongAmount(), l_rowAItem.getDate());
                    if (l_pil.size() > 0) { // planned occurrence found
                        // highlight the payee
                        setForeground(Constants.plannedTableFontColor);
                    }
                }
                setText(l_text4);
                setHorizontalAlignment(JLabel.LEFT);
                if (hasFocus)
                    setBackground(Constants.selectedCellBgColor);
                l_toolTipText = leftEditRightMenu;
    
            break;
    
            case AItemTable.COLUMN_INDEX_MEMO:
                String l_text5 = Util.stringNotNull(l_rowAItem.getMemo());
                // The attachment icon shows only for a non-null, non-empty documents array.
                if (l_rowAItem.getDocuments() != null && l_rowAItem.getDocuments().length > 0) {
                    setIcon(attachedIcon);
                }
    
                if (l_rowAItem.getDup() != null) {
                    l_text5 = "<html>" + l_text5 + "<br><br><font color=\"blue\">" + Util.stringNotNull(l_rowAItem.getDup().getMemo()) + "</font></html>";
                }
                setText(l_text5);
                setHorizontalAlignment(JLabel.LEFT);
                if (hasFocus) {
                    setBackground(Constants.selectedCellBgColor);
                }
                break;
    
            case AItemTable.COLUMN_INDEX_AMOUNT:
    
                // The sign picks the colour: red for a negative amount, green otherwise.
                if (l_rowAItem.isNegativeAmount()) {
                    setForeground(Constants.darkRedColor);
                } else {
                    setForeground(Constants.darkGreenColor);
                }
    
                String l_amount = l_rowAItem.getAmountString();
                if (l_rowAItem.getDup() != null) {
                    l_amount = "<html>" + l_amount + "<br><br><font color=\"blue\">" + l_rowAItem.getDup().getAmountString() + "</font></html>";
                }
                setText(l_amount);
    
                setHorizontalAlignment(JLabel.RIGHT);
                if (hasFocus) {
                    setBackground(Constants.selectedCellBgColor);
                }
                l_toolTipText = "<html><b>" + Messages.getString("AItemTableCellRenderer.46") + "</b></html>";
                break;
    
            case AItemTable.COLUMN_INDEX_BALANCE:
                // When the account has no running balance, this column shows the item's account
                // name instead.
                if (!DisplayedAccount.getDisplayedAccount().balanceEnabled) // no balance: show the account name
                    setText(l_rowAItem.getAccountName());
                else {
    
                    if (l_rowAItem.isNegativeBalance()) {
                        setForeground(Constants.darkRedColor);
                    } else {
                        setForeground(Constants.darkGreenColor);
                    }
    
                    String l_balance = l_rowAItem.getBalanceString();
                    if (l_rowAItem.getDup() != null) {
                        // The blue value is the balance this row would have if the duplicate's
                        // amount replaced the current one, balance + duplicate amount − amount,
                        // e.g. 1000 + (−250) − (−200) = 950.
                        l_balance = "<html>" + l_balance + "<br><br><font color=\"blue\">" + Util.longAmountToString(l_rowAItem.getLongBalance() + l_rowAItem.getDup().getLongAmount() - l_rowAItem.getLongAmount()) + "</font></html>";
                    }
                    setText(l_balance);
                }
                setHorizontalAlignment(JLabel.RIGHT);
                if (hasFocus) {
                    setBackground(Constants.selectedCellBgColor);
                }
            break;
        }
        // Set once after the switch, so each column's choice, or the default, replaces the
        // previous cell's tooltip on the shared label.
        setToolTipText(l_toolTipText);
        return this;
    }

}
