/*
 * Shows the categories held by ACategory in a list and lets the user add, rename, migrate or
 * remove them. Add and rename validate the name through checkNewCategory, and every change asks
 * for confirmation except add. Changes rewrite references in accounts and planned items through
 * their static helpers, re-sort ACategory, then rebuild the list model from it with
 * refillCategoryList. Remove, edit and migrate are enabled only while the selected entry is longer
 * than one character, and add only while the text field is. While shown, the dialog is the current
 * keyboard listener and ignores escape, enter and delete.
 */
package moneyview.gui;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import moneyview.Logger;
import moneyview.data.ACategory;
import moneyview.data.APlannedItem;
import moneyview.data.Account;
import moneyview.data.CategoryStrings;
import moneyview.gui.custom.KeyboardMainListener;
import moneyview.messages.Messages;

@SuppressWarnings("serial")
public class CategoriesDialog extends JDialog implements IKeyboardListener {
	private static final String TAG = CategoriesDialog.class.getSimpleName();
	private JTextField catTextField;
	/**
	 * Mirrors ACategory.getCategories(); it is cleared and refilled after each change rather than
	 * edited in place.
	 */
	private DefaultListModel<String> listModel;
	private JList<String> catList = new JList<>();
	private JButton btnAddNewCategory;
	private JButton btnRemoveSelectedCategory;
	private JButton btnEditSelectedCategory;
	private JButton btnMigrateCategory;
	
	/**
	 * Overridden to set a keyboard listener here, and to remove it when we exit
	 */
	@Override
	public void setVisible(boolean visible) {
		// Registration happens only on showing; hiding passes straight to super. The listener is
		// dropped in windowClosed, which fires once the dialog is disposed, either by the close
		// box or by btnClose.
		if (visible) {
			KeyboardMainListener.addCurrentListener(this);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// Inside the anonymous adapter, this means the adapter, so the dialog is captured here
			// to be removed from KeyboardMainListener.
			CategoriesDialog thisCategoriesDialog = this;
			addWindowListener(new WindowAdapter() {
				@Override public void windowClosed(WindowEvent e) {
					KeyboardMainListener.removeListener(thisCategoriesDialog);
					removeWindowListener(this); // each showing adds its own listener
				}
			});
		}
		super.setVisible(visible);
	}

	/*
	 * No action on this key in this dialog
	 */
	@Override public void escapeKeyTyped() {}
	
	/*
	 * No action on this key in this dialog
	 */
	@Override public void enterKeyTyped() {}
	
	/*
	 * No action on this key in this dialog
	 */
	@Override public void deleteKeyTyped() {}

	/**
	 * Create the dialog.
	 */
	public CategoriesDialog(Frame frame, String title) {
		super(frame, title);
		setResizable(false);
		setSize(644, 562);
		// Opens 300 pixels right of and below the main frame's origin, so MainWindow.getFrame()
		// must already exist.
		setLocation(MainWindow.getFrame().getX()+300,MainWindow.getFrame().getY()+300);
		// With a null layout, every child below is placed by absolute setBounds pixels; resizing
		// is turned off so they keep fitting.
		getContentPane().setLayout(null);
				
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(0, 0, 638, 285);
		getContentPane().add(scrollPane);
		catList.addListSelectionListener(new ListSelectionListener() {
		    @Override
			public void valueChanged(ListSelectionEvent e) {
				String l_selcat = catList.getSelectedValue();
				// Needs more than one character, so a one-letter entry such as "A" leaves the
				// three buttons disabled. The buttons are assigned later in the constructor;
				// refilling adds items without selecting any, so this cannot run before then.
				boolean l_bCatOK = (l_selcat!=null && l_selcat.length()>1);
				btnRemoveSelectedCategory.setEnabled(l_bCatOK);
				btnEditSelectedCategory.setEnabled(l_bCatOK);
				btnMigrateCategory.setEnabled(l_bCatOK);
			}
		});
		scrollPane.setViewportView(catList);
		
		listModel = new DefaultListModel<String>();
		catList.setModel(listModel);
		
		refillCategoryList(listModel);
		
		catTextField = new JTextField();
		catTextField.addKeyListener(new KeyAdapter(){
            @Override
            public void keyReleased(KeyEvent e) { // the text holds the typed character once the key is released
				String l_inText = catTextField.getText();
				// Read on key release so the text includes the key just typed; "a" keeps add
				// disabled, "ab" enables it.
				boolean l_bCatOK = (l_inText!=null && l_inText.length()>1);
				btnAddNewCategory.setEnabled(l_bCatOK);
            }
		});
		catTextField.setBounds(10, 386, 386, 27);
		getContentPane().add(catTextField);
		catTextField.setColumns(10);
		
		// Wrapping the label in html lets a long translated text wrap inside the button.
		JButton btnClose = new JButton("<html>" + Messages.getString("CategoriesDialog.1") + "</html>");
		btnClose.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		btnClose.setBounds(251, 487, 135, 36);
		getContentPane().add(btnClose);
		
		btnAddNewCategory = new JButton("<html>" + Messages.getString("CategoriesDialog.4") + "</html>");
		btnAddNewCategory.setEnabled(false);
		btnAddNewCategory.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				String l_newCat = catTextField.getText();
				// checkNewCategory has already shown its own message when it returns false.
				if (!checkNewCategory(l_newCat))
					return;
				CategoryStrings l_addedCatS = null;
				try {
					l_addedCatS = ACategory.addIfDontExist(l_newCat);
				} catch (Exception ex) {
					Logger.error(TAG, "btnAddNewCategory.actionPerformed(): adding category '" + l_newCat + "': " + ex.getMessage());
					return;
				}
				ACategory.sort();
				refillCategoryList(listModel);
				// Selects by the label returned by addIfDontExist, not the raw typed text, then
				// clears the field for the next entry.
				catList.setSelectedValue(l_addedCatS.getNormalizedLabel(), true);
				catTextField.setText("");
			}
		});
		btnAddNewCategory.setBounds(406, 386, 203, 27);
		getContentPane().add(btnAddNewCategory);
		
		JLabel lblNote = new JLabel("<html>" + Messages.getString("CategoriesDialog.8") + Messages.getString("CategoriesDialog.9") + "</html>");
		lblNote.setBounds(10, 420, 599, 36);
		getContentPane().add(lblNote);
		
		btnRemoveSelectedCategory = new JButton("<html>" + Messages.getString("CategoriesDialog.12") + "</html>");
		btnRemoveSelectedCategory.setEnabled(false);
		btnRemoveSelectedCategory.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				String l_removeCat = catList.getSelectedValue();
				if (l_removeCat == null || l_removeCat.length() < 1)
					return;
				// A selection that ACategory no longer contains is ignored silently.
				if (ACategory.contains(l_removeCat)) {
					// pre-cond 1: NOT REFERENCED BY ANY ACCOUNT
					List<Account> l_accList = Account.checkIfCategoryIsReferenced(l_removeCat);
					if (!l_accList.isEmpty()) {
						// Builds a comma-separated list for the message, e.g. accounts Bank and
						// Cash give "Bank, Cash".
						String l_accountNames = "";
						for (Account l_a : l_accList) {
							if (l_accountNames.length() > 0)
								l_accountNames += ", ";
							l_accountNames += l_a.accountName;
						}
						JOptionPane.showMessageDialog( getContentPane(), Messages.getString("CategoriesDialog.16") + l_accountNames, Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// pre-cond 2: NOT REFERENCED BY ANY PLANNED ITEM
					if (APlannedItem.checkIfCategoryIsReferenced(l_removeCat)) {
						JOptionPane.showMessageDialog( getContentPane(), Messages.getString("CategoriesDialog.18"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// confirm deletion
					int l_res = JOptionPane.showConfirmDialog(null, Messages.getString("CategoriesDialog.20") + l_removeCat + Messages.getString("CategoriesDialog.21"), "", JOptionPane.OK_CANCEL_OPTION);
					// An OK_CANCEL dialog returns OK_OPTION, which has the same value as
					// YES_OPTION, so OK passes and cancel or closing returns.
					if (l_res != JOptionPane.YES_OPTION)
						return;
					// do delete
					ACategory.removeIfExists(l_removeCat);
					ACategory.sort();
					refillCategoryList(listModel);
				}
			}
		});
		btnRemoveSelectedCategory.setBounds(433, 307, 182, 44);
		getContentPane().add(btnRemoveSelectedCategory);
		
		btnEditSelectedCategory = new JButton("<html>" + Messages.getString("CategoriesDialog.24") + "</html>");
		btnEditSelectedCategory.setEnabled(false);
		btnEditSelectedCategory.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				// The input box is prefilled with the current selection and returns null when
				// cancelled.
				String l_newCat = (String)JOptionPane.showInputDialog(
									null,
									Messages.getString("CategoriesDialog.26"),
									Messages.getString("WINDOW_TITLE_INPUT"),
									JOptionPane.QUESTION_MESSAGE,
									null,
									null,
									catList.getSelectedValue());
				if (l_newCat == null)
					return;
				// normalize the category name
				CategoryStrings l_catS = null;
				try {
					// CategoryStrings produces the normalized label, and the reserved-word and
					// duplicate checks run on that label.
					l_catS = new CategoryStrings(l_newCat);
				} catch (Exception ex) {
					Logger.error(TAG, "btnEditSelectedCategory.actionPerformed(): making CategoryStrings for '" + l_newCat + "': " + ex.getMessage());
					return;
				}
				if (!checkNewCategory(l_catS.getNormalizedLabel()))
					return;
				// The selection is still the old name here, since nothing has refilled the list
				// since the input box.
				String l_oldCat = catList.getSelectedValue();
				int l_res = JOptionPane.showConfirmDialog(
							null,
							Messages.getString("CategoriesDialog.28") + l_oldCat + Messages.getString("CategoriesDialog.29") + l_newCat + "'",
							"",
							JOptionPane.OK_CANCEL_OPTION);
				if (l_res != JOptionPane.YES_OPTION)
					return;
				// do edit
				//	replace by the new name in all accounts
				Account.changeCategoryOnAllAccounts(l_oldCat, l_newCat);
				APlannedItem.changeCategoryOnPlannedItems(l_oldCat, l_newCat);
				ACategory.removeIfExists(l_oldCat);
				CategoryStrings l_addedCatS = null;
				try {
					l_addedCatS = ACategory.addIfDontExist(l_newCat);
				} catch (Exception ex) {
					Logger.error(TAG, "btnEditSelectedCategory.actionPerformed()(2): adding category '" + l_newCat + "': " + ex.getMessage());
					return;
				}
				ACategory.sort();
				refillCategoryList(listModel);
				catList.setSelectedValue(l_addedCatS.getNormalizedLabel(), true);
				//	Also replace on the displayed account if an account is pushed
				if (DisplayedAccount.isThereAStackedAccount()) {
					DisplayedAccount.getDisplayedAccount().changeCategoryOnAccount(l_oldCat, l_newCat);
				}
				// Both main tables are told their data changed so rows show the new category name.
				MainWindow.aItemTable.getTableModel().fireTableDataChanged();
				MainWindow.aPlannedItemTable.getTableModel().fireTableDataChanged();
			}
		});
		btnEditSelectedCategory.setBounds(23, 307, 182, 44);
		getContentPane().add(btnEditSelectedCategory);
		
		btnMigrateCategory = new JButton("<html>" + Messages.getString("CategoriesDialog.33") + "</html>");
		btnMigrateCategory.setEnabled(false);
		btnMigrateCategory.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				String l_origCat = catList.getSelectedValue();
				if (l_origCat == null || l_origCat.length() < 1)
					return;
				// Copies the categories into an array for the choice box. It is not empty here,
				// because the selection came from a list filled from ACategory.
				String[] l_choiceValues = new String[ACategory.getCategories().size()];
				int i1 = 0;
				for (String l_cat : ACategory.getCategories()) {
					l_choiceValues[i1++] = l_cat;
				}
				String l_targetCat = (String)JOptionPane.showInputDialog(
						null,
						Messages.getString("CategoriesDialog.35") + l_origCat + "'.",
						Messages.getString("WINDOW_TITLE_SELECT"),
						JOptionPane.QUESTION_MESSAGE,
						null,
						l_choiceValues,
						l_choiceValues[0]);
				if (l_targetCat == null)
					return;
				// Migrating moves references only; the origin category stays in ACategory and the
				// list is not refilled, so it can then be removed.
				int l_res = JOptionPane.showConfirmDialog(
							null,
							Messages.getString("CategoriesDialog.38") + l_origCat + Messages.getString("CategoriesDialog.39") + l_targetCat + "'",
							"",
							JOptionPane.OK_CANCEL_OPTION);
				if (l_res != JOptionPane.YES_OPTION)
					return;
				// do migrate
				//	replace by the target name in all accounts
				Account.changeCategoryOnAllAccounts(l_origCat, l_targetCat);
				APlannedItem.changeCategoryOnPlannedItems(l_origCat, l_targetCat);
				//	Also replace on the displayed account if an account is pushed
				if (DisplayedAccount.isThereAStackedAccount()) {
					DisplayedAccount.getDisplayedAccount().changeCategoryOnAccount(l_origCat, l_targetCat);
				}
				MainWindow.aItemTable.getTableModel().fireTableDataChanged();
				MainWindow.aPlannedItemTable.getTableModel().fireTableDataChanged();
				// Reports that the origin category's references were moved to the target.
				JOptionPane.showMessageDialog( getContentPane(), Messages.getString("CategoriesDialog.42") + l_origCat + Messages.getString("CategoriesDialog.43"), "INFO", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		btnMigrateCategory.setBounds(228, 307, 182, 44);
		getContentPane().add(btnMigrateCategory);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(10, 373, 618, 2);
		getContentPane().add(separator);
		
		JSeparator separator_1 = new JSeparator();
		separator_1.setBounds(10, 467, 618, 2);
		getContentPane().add(separator_1);
		
	}

	/*
	 * Refill the category list with the Account Categories table content
	 */
	private void refillCategoryList(DefaultListModel<String> listModel) {
		// Clearing first drops removed or renamed entries and also clears the selection, which
		// disables the selection buttons.
		listModel.clear();
		for (String l_cat : ACategory.getCategories()) {
			listModel.addElement(l_cat);
		}
	}
	
	/*
	 * return true if we can add this category, false otherwise
	 */
	private boolean checkNewCategory(String newCategory) {
		// Rejects a name that contains any reserved keyword anywhere in it, not only as the whole
		// name; the first match found shows its message.
		for (String reserved : Messages.getReservedKeywords()) {
			if (newCategory.contains(reserved)) {
				JOptionPane.showMessageDialog(getContentPane(),
											  "\"" + reserved + Messages.getString("CategoriesDialog.46"),
											  "INFO",
											  JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
		}
		try {
			// Any exception message is both shown to the user and logged, and the name is refused.
			ACategory.checkNewCategoryBeforeAddind(newCategory);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(getContentPane(), e.getMessage(), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.INFORMATION_MESSAGE);
			Logger.error(TAG, "checkNewCategory: checking category '" + newCategory + "': " + e.getMessage());
			return false;
		}
		return true;
	}
	
}
