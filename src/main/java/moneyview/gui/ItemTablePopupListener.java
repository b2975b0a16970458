/*
 * Builds and handles the right-click menu of the item table. Mouse press and release events pass
 * through maybeShowPopup, which asks getItemMenuPopup to build a fresh menu for the item in the
 * clicked row when the platform reports a popup trigger over a single selected cell. Most entries
 * are stored in static fields and share one listener, popupItemMenuActionListener, which finds the
 * clicked entry by comparing the event source with those fields, so the fields must hold the
 * entries of the menu currently shown. Planned-occurrence and document entries instead get their
 * own anonymous listeners that capture the item and its row. Attached documents are copied as
 * files into a subdirectory of the save location, and the item keeps only their file names.
 */
package moneyview.gui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import moneyview.Logger;
import moneyview.data.AItem;
import moneyview.data.AItemComparators;
import moneyview.data.APlannedItem;
import moneyview.data.Account;
import moneyview.data.Util;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/**
 * Mouse listener for the items in the table.
 * <p>
 * Creates popup menu displayed on item table elements
 * <p>
 * 
 */
class ItemTablePopupListener extends MouseAdapter {

  /**
   * Tag passed to Logger so that messages from this class can be told apart.
   */
  private static final String TAG = ItemTablePopupListener.class.getSimpleName();

  /**
   * Folder under HMProperties.getSaveLocation() that holds copied attachments. Attaching, opening
   * and removing all build the same path, saveLocation/docsAttached/fileName, so a file saved
   * under one folder name is not found if this name changes.
   */
  private static final String ATTACHEMENTS_SAVE_SUBDIR = "docsAttached";
  
  /* (non-Javadoc)
   * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
   */
  @Override
  public void mousePressed(MouseEvent e) {
    // Both press and release are forwarded because Swing's isPopupTrigger is true on press on some
    // platforms and on release on others; maybeShowPopup decides which event actually triggers.
    maybeShowPopup(e);
  }

  /* (non-Javadoc)
   * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    // Do not show the popup if the mouse released on a row deselection
    if (MainWindow.aItemTable.getSelectedRow() != -1) {
      // A release that left no row selected gives -1 here, so no menu is offered for a click that
      // only cleared the selection.
      maybeShowPopup(e);
    }
  }

  /**
   * maybe shows a popup with commands
   * @param e the MouseEvent
   */
  private void maybeShowPopup(MouseEvent e) {
    // do not display the popup when more than one cell is selected
    if (!AItemTableSelectionListener.lessThanTwoCellsSelected()) {
      // The menu acts on the item of one row, so nothing is shown when two or more cells are
      // selected.
      return;
    }
    if (e.isPopupTrigger()) {
      // rowAtPoint and columnAtPoint return -1 outside the table's cells; isRowSelected(-1) is
      // then false, so such clicks show nothing.
      int l_row = MainWindow.aItemTable.rowAtPoint(e.getPoint());
      int l_col = MainWindow.aItemTable.columnAtPoint(e.getPoint());
      // consider only the mouse is over a selected cell
      if (MainWindow.aItemTable.isRowSelected(l_row)
          && MainWindow.aItemTable.isColumnSelected(l_col)) {
        // The popup is built anew at every trigger, which replaces the static menu fields below
        // with the entries of this menu.
        getItemMenuPopup(l_row, l_col).show(e.getComponent(), e.getX(), e.getY());
      }
    }
  }

  /**
   * edit menu
   */
  static JMenuItem mnuIDelete = null;
  /**
   * These static references are reassigned by each getItemMenuPopup call, and
   * popupItemMenuActionListener compares event sources against them, so they only match entries of
   * the most recently built popup.
   */
  static JMenuItem mnuIDuplicateTo = null;
  static JMenuItem mnuITransferTo = null;

  /**
   * planned operations mgmt menu
   */
  static JMenu mnuPlannedOccurrenceFromItemMenu = null;
  /**
   * The planned submenu and this entry are rebuilt each call; this entry opens the new planned
   * operation dialog prefilled from the item.
   */
  static JMenuItem mnuIPlannedFromItem = null;
  
  /**
   * document operations menu
   */
  static JMenuItem mnuIAttachDocumentItem = null;
  /**
   * Declared as JMenuItem but assigned JMenu instances in getItemMenuPopup, so that one sub-entry
   * per attached document can be added.
   */
  static JMenuItem mnuIOpenDocumentMenu = null;
  static JMenuItem mnuIRemoveDocumentMenu = null;

  /**
   * filter menu
   */
  static JMenu mnuSearch = null;
  /**
   * The search entries are created only when the item has a payee or a valid category; see the
   * search section of getItemMenuPopup.
   */
  static JMenuItem mnuSearchPayee = null;
  static JMenuItem mnuSearchSubCategory = null;
  static JMenuItem mnuSearchCategory = null;
  
  /**
   * displayed item table main menu
   */
  static JMenu mnuMarkAs = null;
  /**
   * Status entries; each one sets the cleared, reconciled and litigious flags of the item in the
   * combination handled by the shared listener.
   */
  static JMenuItem mnuICRL_RAZ = null;
  static JMenuItem mnuICRL_C = null;
  static JMenuItem mnuICRL_R = null;
  static JMenuItem mnuICRL_L = null;


	/**
	 * Gets the pop up menu for selected cell
	 * 
	 * @param row
	 * @param column
	 * @return the pop up menu
	 */
	public static JPopupMenu getItemMenuPopup(int row, int column) {

    Logger.debug(TAG, "getItemMenuPopup()");

    // The item is looked up by row index in the displayed account; the same index is reused to
    // refresh the row after the planned-occurrence actions.
    final AItem l_ai = DisplayedAccount.getDisplayedAccount().getItem(row);

    // Copy of the row captured by the anonymous listeners below, which refresh exactly this row
    // after changing the item.
    final int l_row = row;

		JPopupMenu popup = new JPopupMenu();

		// -- status menu --------------------
    mnuMarkAs = new JMenu(Messages.getString("ItemTablePopupListener.2")); //$NON-NLS-1$ 
    mnuMarkAs.addActionListener(popupItemMenuActionListener);
    popup.add(mnuMarkAs);

    mnuICRL_RAZ = new JMenuItem(Messages.getString("ItemTablePopupListener.3")); //$NON-NLS-1$ 
    mnuICRL_RAZ.addActionListener(popupItemMenuActionListener);
    mnuMarkAs.add(mnuICRL_RAZ);
    mnuICRL_C = new JMenuItem(Messages.getString("ItemTablePopupListener.4")); //$NON-NLS-1$ 
    mnuICRL_C.addActionListener(popupItemMenuActionListener);
    mnuMarkAs.add(mnuICRL_C);
    mnuICRL_R = new JMenuItem(Messages.getString("ItemTablePopupListener.5")); //$NON-NLS-1$ 
    mnuICRL_R.addActionListener(popupItemMenuActionListener);
    mnuMarkAs.add(mnuICRL_R);
    mnuICRL_L = new JMenuItem(Messages.getString("ItemTablePopupListener.8")); //$NON-NLS-1$ 
    mnuICRL_L.addActionListener(popupItemMenuActionListener);
    mnuICRL_L.setForeground(Constants.litigiousColor);
    mnuMarkAs.add(mnuICRL_L);

		// -- search menu ----------------------
    if (l_ai != null && (l_ai.getPayee() != null || Util.isValidCategory(l_ai.getCategory()))) {
      popup.addSeparator();
      mnuSearch = new JMenu(Messages.getString("ItemTablePopupListener.6")); //$NON-NLS-1$ 
      mnuSearch.addActionListener(popupItemMenuActionListener);
      popup.add(mnuSearch);
      if (l_ai.getPayee() != null && l_ai.getPayee().trim().length() > 0) {
        mnuSearchPayee = new JMenuItem(Messages.getString("ItemTablePopupListener.7") + l_ai.getPayee() + "'"); //$NON-NLS-1$ 
        mnuSearchPayee.addActionListener(popupItemMenuActionListener);
        mnuSearch.add(mnuSearchPayee);
      }
      if (Util.isValidCategory(l_ai.getCategory())) {
        mnuSearchSubCategory = new JMenuItem(Messages.getString("ItemTablePopupListener.9") + l_ai.getCategory()); //$NON-NLS-1$ 
        mnuSearchSubCategory.addActionListener(popupItemMenuActionListener);
        mnuSearch.add(mnuSearchSubCategory);
        // The parent-category entry shows and searches on GuiUtil.getParentCategory of the item's
        // category.
        mnuSearchCategory = new JMenuItem(Messages.getString("ItemTablePopupListener.10") + GuiUtil.getParentCategory(l_ai.getCategory())); //$NON-NLS-1$ 
        mnuSearchCategory.addActionListener(popupItemMenuActionListener);
        mnuSearch.add(mnuSearchCategory);
      }
    }

		// -- next occurrence menu for this item -----
    popup.addSeparator();

		/**
		 * Display the planned items popup menu
		 */
    final List<APlannedItem> l_plannedItemListForAccount = APlannedItem
        .getNextOccurrencesOnAccount(DisplayedAccount.getDisplayedAccount().accountName,
                                     l_ai.getLongAmount(),      // item amount
                                     l_ai.getDate());           // item date
    // Submenu listing the displayed account's planned operations that getNextOccurrencesOnAccount
    // matches against this item's amount and date; choosing one records the item as that
    // occurrence.
    mnuPlannedOccurrenceFromItemMenu =
        new JMenu(Messages.getString("ItemTablePopupListener.11")); //$NON-NLS-1$ 
    mnuPlannedOccurrenceFromItemMenu.setForeground(Constants.plannedTableFontColor);
    mnuPlannedOccurrenceFromItemMenu.setBackground(Constants.plannedOddRowColor);
		// With no candidate the submenu stays visible but disabled.
		if (l_plannedItemListForAccount.size() < 1) {
      mnuPlannedOccurrenceFromItemMenu.setEnabled(false);
		} else {

			// -- Display found planned operations --------------
      
      int i = 0;

      // i counts entries from 1 to alternate colours: odd counts get plannedOddRowColor, even
      // counts white. With two candidates the first is tinted, the second white, and the closing
      // "leave as is" entry (i = 3) tinted.
      for (final APlannedItem l_api : l_plannedItemListForAccount) {

  		  // build menu title
        JMenuItem l_mi =
            new JMenuItem("" + l_api.getPayee() + " "  //$NON-NLS-1$ //$NON-NLS-2$
                          + ", " //$NON-NLS-1$
                          + Util.longAmountToString(l_api.getLongAmount()) + " " //$NON-NLS-1$
                          + ", " //$NON-NLS-1$
                          + Util.getSimpleDateFormatter().format(l_api.getDate()));
        l_mi.setForeground(Constants.plannedTableFontColor);
        i++;
        if ((i % 2) > 0) {
          l_mi.setBackground(Constants.plannedOddRowColor);
        } else {
          l_mi.setBackground(Color.white);
        }

        l_mi.addActionListener(new ActionListener() {

          @Override
          public void actionPerformed(ActionEvent e) {

            // The try has no catch: if any step throws, the finally block still refreshes the row,
            // viewport and graph before the exception leaves the listener.
            try {

              //--- delete planned item as an occurrence
              l_api.ignoreNextOccurrence();
              
              //--- overwrite category from planned operation
              l_ai.setCategory(l_api.getCategory(),
                               DisplayedAccount.getDisplayedAccount());
              //--- set item as reconciliated with planned
              l_ai.setReconciliatedWithPlanned(true);
                
            } finally {

              // Refreshes use the row captured when the menu was built, not the current selection.
              MainWindow.aItemTable.getTableModel().fireTableRowsUpdated(l_row, l_row);
              MainWindow.aItemTable.updateViewPort(l_ai, MainWindow.aItemTable.getSelectedColumn());
              MainWindow.itemsMainPanel.updateGraph(null);

            }
          }
        });

        // add this menu for the planned xxx as an occurrence
        mnuPlannedOccurrenceFromItemMenu.add(l_mi);

			}

      //-- add menu item : leave the existing planned operation as it is
      JMenuItem l_mi = new JMenuItem(Messages.getString("ItemTablePopupListener.14")); //$NON-NLS-1$ 
      // The closing entry continues the same colour alternation after the last candidate.
      l_mi.setForeground(Constants.plannedTableFontColor);
      i++;
      if ((i % 2) > 0) {
        l_mi.setBackground(Constants.plannedOddRowColor);
      } else {
        l_mi.setBackground(Color.white);
      }
      // Marks the item as reconciled with planned without calling ignoreNextOccurrence or copying
      // the category, so the planned operation and the item's category stay as they were.
      l_mi.addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent e) {

          try {

            //--- set item as reconciliated with planned
            l_ai.setReconciliatedWithPlanned(true);
              
          } finally {
            MainWindow.aItemTable.getTableModel().fireTableRowsUpdated(l_row, l_row);
            MainWindow.aItemTable.updateViewPort(l_ai, MainWindow.aItemTable.getSelectedColumn());
            MainWindow.itemsMainPanel.updateGraph(null);

          }
        }
      });

      // add this menu for the planned xxx as an occurrence
      mnuPlannedOccurrenceFromItemMenu.add(l_mi);
		}

		// add a sub menu for the planned xxx
    popup.add(mnuPlannedOccurrenceFromItemMenu);

		// --- menu item to create a planned xxx from current item
    mnuIPlannedFromItem =
        new JMenuItem(Messages.getString("ItemTablePopupListener.15")); //$NON-NLS-1$ 
    mnuIPlannedFromItem.addActionListener(popupItemMenuActionListener);
    popup.add(mnuIPlannedFromItem);
    
    // document operations menu
    mnuIOpenDocumentMenu =
        new JMenu(Messages.getString("ItemTablePopupListener.16")); //$NON-NLS-1$ 
    mnuIOpenDocumentMenu.addActionListener(popupItemMenuActionListener);
    popup.add(mnuIOpenDocumentMenu);
    // Disabled by default; the loop below enables it once the item has at least one document, so a
    // null or empty document array leaves it disabled.
    mnuIOpenDocumentMenu.setEnabled(false);

    // Loop through the list of documents to see if we need to enable this menu
    if (l_ai.getDocuments() != null) {
      for (int i = 0; i < l_ai.getDocuments().length; i++) {
        mnuIOpenDocumentMenu.setEnabled(true);
        // Index captured for the listener; the document name is read again from getDocuments()
        // when clicked, not taken from the label.
        int l_finalI = i;
        JMenuItem l_mi = new JMenuItem("" + l_ai.getDocuments()[i]);
        l_mi.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {

            try {
              // Desktop.open hands the file to the system's default application; any exception,
              // such as a missing file or an unsupported desktop, is caught and reported with the
              // document name.
              Desktop
                  .getDesktop()
                  .open(new File(HMProperties.getSaveLocation() + File.separator
                      + ATTACHEMENTS_SAVE_SUBDIR + File.separator
                      + l_ai.getDocuments()[l_finalI]));
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(null,
                  Messages.getString("ItemTablePopupListener.17") //$NON-NLS-1$ 
                      + l_ai.getDocuments()[l_finalI],
                  Messages.getString("WINDOW_TITLE_ERROR"), //$NON-NLS-1$
                  JOptionPane.WARNING_MESSAGE, null);
            }
          }
        });
        mnuIOpenDocumentMenu.add(l_mi);
      }
    }
    
    //Create the document remove menu option
    mnuIRemoveDocumentMenu =
        new JMenu(Messages.getString("ItemTablePopupListener.19")); //$NON-NLS-1$ 
    mnuIRemoveDocumentMenu.addActionListener(popupItemMenuActionListener);
    popup.add(mnuIRemoveDocumentMenu);
    mnuIRemoveDocumentMenu.setEnabled(false);

    // Loop through the list of documents to see if we need to enable this menu
    if (l_ai.getDocuments() != null) {
      for (int i = 0; i < l_ai.getDocuments().length; i++) {
        mnuIRemoveDocumentMenu.setEnabled(true);
        int l_finalI = i;
        JMenuItem l_mi = new JMenuItem("" + l_ai.getDocuments()[i]);
        l_mi.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {

            // The document array may have changed since this menu was built, so the index is
            // checked again before use; a click on an index now out of range does nothing.
            if (l_ai.getDocuments() != null && l_finalI < l_ai.getDocuments().length) {
              File l_removeFile = new File(HMProperties.getSaveLocation() + File.separator
                  + ATTACHEMENTS_SAVE_SUBDIR + File.separator + l_ai.getDocuments()[l_finalI]);
              // The file is deleted only if it exists, while the item's reference is removed in
              // either case, so a name whose file is already gone can still be dropped from the
              // item.
              if (l_removeFile.exists()) {
                l_removeFile.delete();
              }
              //delete reference to document after removing the actual document file
              l_ai.removeDocument(l_ai.getDocuments()[l_finalI]);
            }
          }
        });
        mnuIRemoveDocumentMenu.add(l_mi);
      }
    }
    
    // document attachment menu option
    mnuIAttachDocumentItem =
        new JMenuItem(Messages.getString("ItemTablePopupListener.20")); //$NON-NLS-1$ 
    mnuIAttachDocumentItem.addActionListener(popupItemMenuActionListener);
    popup.add(mnuIAttachDocumentItem);
    
		// -- edit menu ---------------
    popup.addSeparator();
    mnuIDuplicateTo =
        new JMenuItem(Messages.getString("ItemTablePopupListener.21")); //$NON-NLS-1$ 
    mnuIDuplicateTo.addActionListener(popupItemMenuActionListener);
    mnuIDuplicateTo.setEnabled(true);
    popup.add(mnuIDuplicateTo);
    mnuITransferTo =
        new JMenuItem(Messages.getString("ItemTablePopupListener.22")); //$NON-NLS-1$ 
    mnuITransferTo.addActionListener(popupItemMenuActionListener);
    mnuITransferTo.setEnabled(true);
    popup.add(mnuITransferTo);
    mnuIDelete =
        new JMenuItem(Messages.getString("ItemTablePopupListener.23")); //$NON-NLS-1$ 
    mnuIDelete.addActionListener(popupItemMenuActionListener);
    popup.add(mnuIDelete);

    // Return the popup
    return popup;
  }

	/**
	 * popup menu action listener
	 */
	private static ActionListener popupItemMenuActionListener = new ActionListener() {

		@Override
		public void actionPerformed(ActionEvent e) {
			// The action command is only logged; dispatch below is based on the event source.
			String l_action = e.getActionCommand();
      Logger.info(TAG, "popupItemMenuActionListener.actionPerformed : action=" + l_action); //$NON-NLS-1$

      int l_row = MainWindow.aItemTable.getSelectedRow();
      // Without a selected row there is no item to act on; this return comes before the try, so
      // the refresh in finally is skipped.
      if (l_row < 0)
        return;
      // The item is taken from the selection at click time, and this row is the one refreshed in
      // finally.
      AItem l_ai = DisplayedAccount.getDisplayedAccount().getItem(l_row);
			// Every branch below ends in the finally block, which refreshes the selected row, the
			// viewport and the graph even when a branch returns early or throws.
			try {

        // delete item ------------------------
        if (e.getSource().equals(
                                 mnuIDelete)) {
          // removeRow is called with true here and with false in the transfer branch, which
          // removes the row before adding the same item to another account.
          MainWindow.aItemTable.removeRow(l_row, true);
          return;
        }

        if (e.getSource().equals(
                                 mnuIDuplicateTo)) {
          // The same dialog class serves duplicate and transfer, told apart by the boolean
          // argument (true here, false for transfer); okSelected and selectedAccount are read once
          // setVisible returns.
          TransferOperationToAccountDialog l_tota =
              new TransferOperationToAccountDialog(
                                                   MainWindow.getFrame(),
                                                   Messages
                                                       .getString("ItemTablePopupListener.21"), //$NON-NLS-1$ 
                                                   true, l_ai);
          l_tota.setVisible(true);
          if (!l_tota.okSelected) {
            return;
          }
          Account l_targetAccount = Account.getAccountByName(l_tota.selectedAccount);
          if (l_targetAccount != null) {
            // The copy is added to the target first, then its category is set against the target
            // account and the target's balance recalculated; if getAccountByName returns null,
            // nothing is copied.
            AItem l_aiCopy = new AItem(l_ai, false);
            l_aiCopy.setNewUuid(); // the copy gets its own UUID
            l_targetAccount.addItem(l_aiCopy);
            l_aiCopy.setCategory(l_ai.getCategory(), l_targetAccount);
            l_targetAccount.calculateBalance();
          }
          // if copy is made on the current account, then refresh
          if (l_targetAccount != null && DisplayedAccount.getDisplayedAccount().accountName != null
              && DisplayedAccount.getDisplayedAccount().accountName.equals(l_targetAccount.accountName)) {
            // Copying into the displayed account adds a visible row, so the table is re-sorted
            // with its last sort to show it.
            MainWindow.aItemTable.updateWithLastSort();
          }

          return;
        }
        // transfer item to another account ---------------------
        if (e.getSource().equals(
                                 mnuITransferTo)) {
          TransferOperationToAccountDialog l_tota =
              new TransferOperationToAccountDialog(
                                                   MainWindow.getFrame(),
                                                   Messages
                                                       .getString("ItemTablePopupListener.22"), //$NON-NLS-1$ 
                                                   false, l_ai);
          l_tota.setVisible(true);
          if (!l_tota.okSelected) {
            return;
          }
          Account l_targetAccount = Account.getAccountByName(l_tota.selectedAccount);
          if (l_targetAccount != null) {
            // The category is read before the row is removed, then set again against the target
            // account after the item has been added there, and the target balance recalculated.
            String l_cat = l_ai.getCategory();
            MainWindow.aItemTable.removeRow(l_row, false);
            l_targetAccount.addItem(l_ai);
            l_ai.setCategory(l_cat, l_targetAccount);
            l_targetAccount.calculateBalance();
          }
          return;
        }

        // create item as a planned  ---------------------
        if (e.getSource().equals(
                                 mnuIPlannedFromItem)) {

          // the dialog is initialized from the current item :
          NewPlannedOperationDialog l_newOpDlg =
              new NewPlannedOperationDialog(
                                            MainWindow.getFrame(),
                                            Messages
                                                .getString("ItemTablePopupListener.27"), //$NON-NLS-1$ 
                                            true, l_ai,
                                            DisplayedAccount.getDisplayedAccount().accountName);
          l_newOpDlg.setVisible(true);
          if (!l_newOpDlg.okSelected) {
            return;
          }
          // The new planned operation is added, the planned list sorted by date and the planned
          // table refreshed; its index is looked up after sorting so the scroll reaches its sorted
          // position.
          APlannedItem.addItem(l_newOpDlg.aPlannedItem);

          APlannedItem.sort(AItemComparators.DATE, true);
          MainWindow.aPlannedItemTable.getTableModel().fireTableDataChanged();
          int l_rowSel = APlannedItem.indexOf(l_newOpDlg.aPlannedItem);
          GuiUtil.showTableElementInViewPort(MainWindow.aPlannedItemTable, l_rowSel, APlannedItemTable.PLANNED_COLUMN_INDEX_PAYEE);
          return;
        }
        
        // document attachment menu option
        if (e.getSource().equals(
                                 mnuIAttachDocumentItem)) {

          JFileChooser l_jfc = new JFileChooser();
          // Only files can be chosen, not directories.
          l_jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);          

          int l_jfRes =
              l_jfc.showDialog(null, Messages.getString("ItemTablePopupListener.28")); //$NON-NLS-1$

          // Any result other than approval, such as cancel, falls to default and attaches nothing.
          switch (l_jfRes) {

          case JFileChooser.APPROVE_OPTION:

            File l_inFile = l_jfc.getSelectedFile();
            String l_inName = l_inFile.getName();
            Logger.debug(TAG, "actionPerformed: input document file is: "  //$NON-NLS-1$
                + l_inName + " (" + l_inFile.getPath() + ")");             //$NON-NLS-1$             //$NON-NLS-2$

            int l_dotIndex = l_inName.lastIndexOf("."); //$NON-NLS-1$
            // lastIndexOf gives -1 for a name without a dot and 0 when the only dot is the first
            // character, as in ".notes"; both are refused, so every attached name has a non-empty
            // base and an extension.
            if (l_dotIndex < 1) {
              JOptionPane.showMessageDialog(null,
                  Messages.getString("ItemTablePopupListener.33") + l_inName, //$NON-NLS-1$
                  Messages.getString("WINDOW_TITLE_ERROR"),                   //$NON-NLS-1$
                  JOptionPane.WARNING_MESSAGE, null);
              return;
            }   

            // try to create output directory if not exists
            File l_hmoneyAttachDocsDir = new File(HMProperties.getSaveLocation() + File.separator
                    + ATTACHEMENTS_SAVE_SUBDIR);
            if (!l_hmoneyAttachDocsDir.exists()) {
              // mkdir creates only the last directory level, so the save location itself must
              // already exist; its result is not checked, and a failure shows up later as a copy
              // error.
              l_hmoneyAttachDocsDir.mkdir();              
            }
                              
            // create output file
            File l_outFile = new File(HMProperties.getSaveLocation() 
                + File.separator + ATTACHEMENTS_SAVE_SUBDIR
                + File.separator + l_inName);
            // An existing file with the same name is not overwritten: a random UUID goes before
            // the extension, so "receipt.pdf" becomes "receipt-" plus the UUID plus ".pdf". The
            // new name is not checked again.
            if (l_outFile.exists()) {
              // outfile name must be unique : make the following transformation : 
              // inname.ext -> inname-UUID.ext               
              String l_fileExt = l_inName.substring(l_dotIndex);
              String l_outName = l_inName.substring(0, l_dotIndex) + "-" + UUID.randomUUID() + l_fileExt; //$NON-NLS-1$
              // create output file with the modified name
              l_outFile = new File(HMProperties.getSaveLocation() 
                  + File.separator + ATTACHEMENTS_SAVE_SUBDIR
                  + File.separator + l_outName);
            }

            Logger.debug(TAG, "actionPerformed: output document file is: " + l_outFile.getPath()); //$NON-NLS-1$

            // copy input file to output file            
            try {
              // The document name is recorded only after the copy succeeds, and without its
              // directory, because opening and removing rebuild the path from the save location.
              Util.copyFile(l_inFile, l_outFile);
              
              // append file name to item
              l_ai.addDocument(l_outFile.getName());
                              
            } catch (Exception ex) {
              JOptionPane.showMessageDialog(null,
                  Messages.getString("ItemTablePopupListener.37") + l_inName, //$NON-NLS-1$
                  Messages.getString("WINDOW_TITLE_ERROR"), //$NON-NLS-1$
                  JOptionPane.WARNING_MESSAGE, null);
              // On failure nothing is recorded on the item, and the refresh in finally still runs.
              return;
            }
            
            // After break no later source comparison matches, so control goes straight to finally.
            break;
          
          default:
            break;
          }
        }

        // set reconciled
        if (e.getSource().equals(
                                 mnuICRL_R)) {
          // Reconciled clears litigious but leaves the cleared flag as it was.
          l_ai.setLitigious(false);
          l_ai.setReconciled(true);
          return;
        }
        // set cleared
        if (e.getSource().equals(
                                 mnuICRL_C)) {
          // Cleared resets reconciled and litigious; like every status entry it returns at once
          // and leaves the refresh to finally.
          l_ai.setLitigious(false);
          l_ai.setReconciled(false);
          l_ai.setCleared(true);
          return;
        }
        // set litigious
        if (e.getSource().equals(
                                 mnuICRL_L)) {
          // Litigious resets both other flags before setting its own.
          l_ai.setCleared(false);
          l_ai.setReconciled(false);
          l_ai.setLitigious(true);
          return;
        }

        // reset status
        if (e.getSource().equals(
                                 mnuICRL_RAZ)) {
          // Reset sets all three flags to false.
          l_ai.setCleared(false);
          l_ai.setReconciled(false);
          l_ai.setLitigious(false);
          return;
        }

        // search on payee
        if (e.getSource().equals(
                                 mnuSearchPayee)) {
          // Payee searches pass 1 and both category searches pass 2 to
          // MainWindow.searchOperations.
          MainWindow.searchOperations(l_ai.getPayee(), 1);
          return;
        }
        // search on category
        if (e.getSource().equals(
                                 mnuSearchSubCategory)) {
          MainWindow.searchOperations(l_ai.getCategory(), 2);
          return;
        }
        // search on parent category
        if (e.getSource().equals(
                                 mnuSearchCategory)) {
          // The parent category is derived again from the item at click time with the same call
          // that built the entry's label.
          MainWindow.searchOperations(GuiUtil.getParentCategory(l_ai.getCategory()), 2);
          return;
        }

      } finally {

				// refresh item table
        MainWindow.aItemTable.getTableModel().fireTableRowsUpdated(l_row, l_row);
				// refresh viewport and cell selection
        MainWindow.aItemTable.updateViewPort(l_ai, MainWindow.aItemTable.getSelectedColumn());
				// refresh graph
        MainWindow.itemsMainPanel.updateGraph(null);

			}
		}
	};

}
