/*
 * Builds the shared Swing pieces of the money views: icons from the images folder beside this
 * class, the date and category buttons, and two category choosers. The combo box and the popup
 * menu both list ACategory.getCategories() and then one transfer entry per open account other than
 * the current one. getCategoryChosenInCategoryPopup turns a popup click back into the same "Parent
 * : Sub" or "transfer base : account" text the combo box shows. getParentCategory and
 * getSubCategory split such paths at the colon. The other static helpers scroll tables, detect
 * modal dialogs, set the main frame's cursor, color HTML amounts and switch the look and feel.
 */
package moneyview.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import moneyview.Logger;
import moneyview.data.ACategory;
import moneyview.data.Account;
import moneyview.data.Util;
import moneyview.messages.Messages;

/**
 * General utility methods
 */
public class GuiUtil {

  /**
   * Tag passed to Logger so this class's log lines can be told apart.
   */
  private static final String TAG = GuiUtil.class.getSimpleName();

  /**
   * Return an ImageIcon loaded from the images resource folder.
   */
  public static ImageIcon getImageIcon(String fileName) {
    // The relative path is resolved by Class.getResource against this class's package, so images
    // live in an images folder under moneyview/gui.
    return new ImageIcon(GuiUtil.class.getResource("images/" + fileName));
  }

  /**
   * Get an account image icon, depending on account type.
   */
  public static ImageIcon getAccountImageIcon(String accountType) {
    // Returns null when accountType matches none of the five codes; the checks are independent, so
    // at most one can match.
    ImageIcon l_accountIcon = null;
    if (accountType.equals("Bank")) {
      l_accountIcon = getImageIcon("bank.png");
    }
    if (accountType.equals("Cash")) {
      l_accountIcon = getImageIcon("cash.png");
    }
    if (accountType.equals("CCard")) {
      l_accountIcon = getImageIcon("ccard.png");
    }
    if (accountType.equals("Oth A")) {
      l_accountIcon = getImageIcon("assets.png");
    }
    if (accountType.equals("Oth L")) {
      l_accountIcon = getImageIcon("liabilities.png");
    }
    return l_accountIcon;
  }

  /**
   * Get button to invoke calendar.
   */
  public static JButton getChooseDateButton(int width, int height) {
    JButton l_chooseDateButton = new JButton();
    Image l_img = GuiUtil.getImageIcon("calendar.png").getImage();
    // Scaled smoothly to the caller's size; the button gets no text or listener here, so the
    // caller must add the action.
    l_img = l_img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
    l_chooseDateButton.setIcon(new ImageIcon(l_img));
    return l_chooseDateButton;
  }

  /**
   * Get button to invoke category chooser.
   */
  public static JButton getChooseCategoryButton(int width, int height) {
    JButton l_chooseCategoryButton = new JButton();
    Image l_img = GuiUtil.getImageIcon("menu.png").getImage();
    l_img = l_img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
    l_chooseCategoryButton.setIcon(new ImageIcon(l_img));
    return l_chooseCategoryButton;
  }

  /**
   * get combo box to choose a category. Show first all categories, then, all account for transfer.
   * 
   * @param currentAccount the current account, to remove from transfer list.
   */
  public static JComboBox<String> getCategoriesComboBox(Account currentAccount) {
    JComboBox<String> l_categoryComboBox = new JComboBox<String>();
    // Index 0 is always the no-category entry, followed by every category in ACategory order and
    // then the transfer entries.
    l_categoryComboBox.addItem(Messages.getString("NoCategory"));

    for (String l_cat : ACategory.getCategories()) {
      l_categoryComboBox.addItem(l_cat);
    }

    // add all accounts except current account
    for (Account l_a : Account.openAccounts) {
      // A null currentAccount skips nothing, so every open account gets a transfer entry; accounts
      // are matched by name, not identity.
      if ((currentAccount != null) && (currentAccount.accountName.equals(l_a.accountName))) {
        continue; // Skip current account
      }
      String l_transferCat = Messages.getString("TransferOperationBaseCategory") + " : " + l_a.accountName;
      l_categoryComboBox.addItem(l_transferCat);
    }
    return l_categoryComboBox;
  }

  /**
   * 
   * @return the number of children categories for a given parent category
   */
  private static int getCountOfSubCategories(String category) {
    int l_count = 0;
    for (String l_cat : ACategory.getCategories()) {
      // Counts only direct "Parent : " prefixes: for "Food", "Food : Lunch" counts, but "Food"
      // itself and "Foodstuff" do not.
      if (l_cat.startsWith(category + " : ")) {
        l_count++;
      }
    }
    return l_count;
  }

  /**
   * 
   * @return the parent category part of the given category
   */
  public static String getParentCategory(String category) {
    // "Food : Lunch" gives "Food"; StringTokenizer throws NoSuchElementException when the text is
    // empty or holds only colons.
    StringTokenizer l_st = new StringTokenizer(category, ":");
    return l_st.nextToken().trim();
  }

  /**
   * 
   * @return the sub category part of the given category, or null if none
   */
  public static String getSubCategory(String category) {
    StringTokenizer l_st = new StringTokenizer(category, ":");
    l_st.nextToken(); // skip parent category
    if (!l_st.hasMoreTokens()) {
      return null;
    }
    // "Food : Lunch" gives "Lunch", while "Food" gives null; anything after a second colon is
    // ignored.
    return l_st.nextToken().trim();
  }

  /**
   * Construct category path to be displayed.
   * 
   * @param e action event
   * @return the category path chosen
   */
  public static String getCategoryChosenInCategoryPopup(ActionEvent e) {
    String l_subCat = e.getActionCommand();
    JMenuItem l_jmi = (JMenuItem) (e.getSource());
    JPopupMenu l_jpm = (JPopupMenu) (l_jmi.getParent());
    String l_cat = l_subCat;
    // An item inside a submenu has a popup whose invoker is that JMenu, so the menu text is
    // prefixed. A bracketed default entry yields just the parent: menu "Food" with "[ Food ]"
    // gives "Food", and with "Lunch" gives "Food : Lunch". Top-level items return their own text.
    if (l_jpm.getInvoker() instanceof JMenu) {
      JMenu l_menu = (JMenu) (l_jpm.getInvoker());
      l_cat = l_menu.getText() + (l_subCat.startsWith("[") ? "" : " : " + l_subCat);
    }
    Logger.info(TAG, "getCategoryChosenInCategoryPopup()=" + l_cat);
    return l_cat;
  }

  /**
   * 
   * @return pop up menu with all categories.
   */
  public static JPopupMenu getCategoryPopup(ActionListener actionListener, Account currentAccount) {
    Logger.debug(TAG, "getCategoryPopup()");
    JPopupMenu popup = new JPopupMenu();
    int l_indexSCat = 0;
    JMenu l_mnuCat = null;
    // Holds the parent of the last category processed. A new menu starts only when the parent
    // changes, so categories of one parent must be adjacent or that parent gets a second menu.
    String l_prevParentCat = null;

    // First entry is no category
    JMenuItem l_mniNoCat = new JMenuItem(getParentCategory(Messages.getString("NoCategory")));
    l_mniNoCat.setForeground(Color.blue);
    popup.add(l_mniNoCat);
    l_mniNoCat.addActionListener(actionListener);
    for (String l_cat : ACategory.getCategories()) {
      if (!GuiUtil.getParentCategory(l_cat).equals(l_prevParentCat)) {
        // if category is parent, display in menu as only menu item
        if (ACategory.contains(GuiUtil.getParentCategory(l_cat)) && (GuiUtil.getCountOfSubCategories(GuiUtil.getParentCategory(l_cat)) == 0)) {
          JMenuItem l_mniCat = new JMenuItem(l_cat);
          l_mniCat.setForeground(Color.blue);
          popup.add(l_mniCat);
          l_mniCat.addActionListener(actionListener);
          l_prevParentCat = GuiUtil.getParentCategory(l_cat);
        } else {
          // new category path
          l_mnuCat = new JMenu(GuiUtil.getParentCategory(l_cat));
          popup.add(l_mnuCat);
          l_mnuCat.addActionListener(actionListener);
          // Restarts the alternating white background for each new submenu.
          l_indexSCat = 0;
          l_prevParentCat = GuiUtil.getParentCategory(l_cat);
          // When the parent itself is a category, a "[ Parent ]" entry lets the user pick it
          // without a subcategory; the brackets tell getCategoryChosenInCategoryPopup to drop the
          // suffix.
          if (GuiUtil.getSubCategory(l_cat) == null) {
            // add default entry for parent category (for no subcategory)
            JMenuItem l_mniCat = new JMenuItem("[ " + GuiUtil.getParentCategory(l_cat) + " " + "]");
            l_mniCat.setForeground(Color.blue);
            l_mnuCat.add(l_mniCat);
            l_mniCat.addActionListener(actionListener);
          }
        }
      }
      // Subcategories go into the most recently created menu, which relies on the parent's row
      // coming first.
      if (GuiUtil.getSubCategory(l_cat) != null) {
        JMenuItem l_mniCat = new JMenuItem(GuiUtil.getSubCategory(l_cat));
        // Every other item, counting from the first, gets a white background so rows alternate.
        if ((l_indexSCat++) % 2 == 0) {
          l_mniCat.setBackground(Color.white);
        }
        l_mnuCat.add(l_mniCat);
        l_mniCat.addActionListener(actionListener);
      }
    }
    // add transfer accounts menu
    popup.addSeparator();
    popup.addSeparator();
    JMenu l_transferMenu = new JMenu(Messages.getString("TransferOperationBaseCategory"));
    popup.add(l_transferMenu);
    for (Account l_a : Account.openAccounts) {
      if ((currentAccount != null) && (currentAccount.accountName.equals(l_a.accountName))) {
        continue; // Skip current account
      }
      JMenuItem l_mniTransfer = new JMenuItem(l_a.accountName);
      l_mniTransfer.setIcon(new ImageIcon(GuiUtil.getAccountImageIcon(l_a.accountType).getImage().getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
      // The counter carries on from the last category submenu rather than restarting, so the
      // transfer menu's first row may be either color.
      if ((l_indexSCat++) % 2 == 0) {
        l_mniTransfer.setBackground(Color.white);
      }
      l_transferMenu.add(l_mniTransfer);
      l_mniTransfer.addActionListener(actionListener);
    }
    return popup;
  }

  /**
   * Show selection of table in viewport
   * 
   * @param table JTable
   * @param rowSelection selected row
   * @param columnSelection selected column
   */
  public static void showTableElementInViewPort(final JTable table, final int rowSelection, final int columnSelection) {
    // The Thread object is used only as a Runnable; invokeLater runs it on the event dispatch
    // thread after pending events, so the table's selection and scroll happen after any updates
    // queued before it.
    SwingUtilities.invokeLater(new Thread() {
      @Override
      public void run() {
        table.changeSelection(rowSelection, columnSelection, false, false);
        // Scrolls to column 0 of the row, whatever column is selected.
        table.scrollRectToVisible(table.getCellRect(rowSelection, 0, true));
      }
    });
  }

  /**
   * 
   * @return true if a modal dialog is showing on the screen
   */
  public static boolean isModalDialogShowing() {
    boolean res = false;
    Window[] windows = Window.getWindows();
    if (windows != null) {
      // Checks every window without stopping early; any showing modal Dialog makes the result
      // true.
      for (Window w : windows) {
        if ((w.isShowing()) && (w instanceof Dialog) && (((Dialog)w).isModal())) {
          res = true;
        }
      }
    }
    return res;
  }

  /**
   * Set the cursor to be busy
   */
  public static void displayBusyCursor() {
    // Acts on MainWindow's frame only, not on the component the caller is working in.
    MainWindow.getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /**
   * Set the cursor to be normal
   */
  public static void displayNormalCursor() {
    MainWindow.getFrame().setCursor(Cursor.getDefaultCursor());
  }

  /**
   * Get amount in html, colored red if negative and green otherwise
   * 
   * @return html string for amount
   */
  public static String getHtmlForAmount(long amount) {
    // Zero counts as non-negative, so it shows in dark green.
    if (amount < 0) {
      return "<font color=\"#" + getHtmlColorValue(Constants.darkRedColor) + "\">" + Util.longAmountToString(amount) + "</font>";
    } else {
      return "<font color=\"#" + getHtmlColorValue(Constants.darkGreenColor) + "\">" + Util.longAmountToString(amount) + "</font>";
    }
  }

  /**
   * Get the RGB definition of a color. The alpha component is removed.
   * 
   * @param c color
   * @return rgb definition of a color
   */
  public static String getHtmlColorValue(Color c) {
    // getRGB packs alpha in the top byte, so an opaque color gives eight hex digits and the first
    // two are dropped: opaque red 0xFFFF0000 gives "ffff0000" and then "ff0000".
    return "" + Integer.toHexString(c.getRGB()).substring(2);
  }

  /**
   * set the look and feel to the given name
   */
  public static void setLaf(String lafName) throws Exception {
    Logger.info(TAG, "setLaf to " + lafName);
    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
      // Matches the display name, not the class name; if none matches the look and feel stays
      // unchanged, and errors from setLookAndFeel reach the caller.
      if (lafName.equals(info.getName())) {
        UIManager.setLookAndFeel(info.getClassName());
      }
    }
  }
}
