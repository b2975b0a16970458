/*
 * Modal Swing dialog that either creates an account or edits an existing one, depending on whether
 * the constructor gets an Account. In create mode, OK only checks the name, initial amount and
 * opening date, then sets okSelected and closes. The caller is left to read the public fields. In
 * edit mode, OK writes a type change to the account at once and, after the user confirms, renames
 * it across accounts, planned items and properties. It then relabels the matching menu entries.
 * While shown, the dialog registers with KeyboardMainListener so Escape closes it, and unregisters
 * once the window is closed.
 */
package moneyview.gui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import moneyview.Logger;
import moneyview.data.APlannedItem;
import moneyview.data.Account;
import moneyview.data.Util;
import moneyview.gui.custom.DateChooser;
import moneyview.gui.custom.IconListRenderer;
import moneyview.gui.custom.KeyboardMainListener;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

@SuppressWarnings("serial")
public class AccountDialog extends JDialog implements IKeyboardListener {
	private static final String TAG = AccountDialog.class.getSimpleName();
	public JTextField accountName;
	public JTextField initialAmount;
	JComboBox<Object>accountTypeChoice;
	/**
	 * Becomes true only when the OK handler runs to the end; Cancel, Escape, the window close box
	 * and every early return leave it false.
	 */
	public boolean okSelected = false;
	public JTextField txtOpeningDate;
	/**
	 * Null means create mode; the constructor and the OK handler branch on this.
	 */
	Account editAccount;

	@Override
	public void setVisible(boolean visible) {

		// Registration must happen before super.setVisible, because for a modal dialog that call
		// blocks until the dialog is closed. Each call with true adds another window listener.
		if(visible) {
			KeyboardMainListener.addCurrentListener(this);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			AccountDialog thisAccountDialog=this;
			this.addWindowListener(new WindowAdapter() {
			    public void windowClosed(WindowEvent e){
			    	// Fires on every dispose() path (Cancel, OK, Escape, close box) because of
			    	// DISPOSE_ON_CLOSE, so the keyboard registration never outlives the dialog.
			    	KeyboardMainListener.removeListener(thisAccountDialog);
			    }
			});
		}
		super.setVisible(visible);
	}
	@Override
	public void escapeKeyTyped() {
		// Closes without setting okSelected, so the caller sees it as a cancel.
		this.dispose();
	}

	/**
	 * Enter does not submit the dialog; only the OK button does.
	 */
	@Override
	public void enterKeyTyped() {
	}

	@Override
	public void deleteKeyTyped() {
	}

	/**
	 * Create the dialog.
	 */
	public AccountDialog(Frame pframe, String title, final Account editAccount) {
		// The dialog is modal, so setVisible(true) returns to the caller only after the dialog is
		// disposed.
		super(pframe, title, true);
		this.setResizable(false);
		this.setSize(262, 359);
		this.setLocation(MainWindow.getFrame().getX() + 300, MainWindow.getFrame().getY() + 300);
		// Null layout: every component is placed by setBounds, so the fixed 262x359 size must keep
		// holding them all.
		getContentPane().setLayout(null);
		
		this.editAccount=editAccount;
		
		JLabel lblAccountName = new JLabel(Messages.getString("AccountDialog.0")); //$NON-NLS-1$
		lblAccountName.setBounds(35, 89, 134, 14);
		getContentPane().add(lblAccountName);

		JLabel lblInitialAmount = new JLabel(Messages.getString("AccountDialog.1")); //$NON-NLS-1$
		lblInitialAmount.setBounds(35, 151, 134, 14);
		getContentPane().add(lblInitialAmount);
		
		accountName = new JTextField();
		accountName.setBounds(35, 109, 179, 27);
		getContentPane().add(accountName);
		accountName.setColumns(10);
		if(editAccount!=null) {
			accountName.setText(editAccount.accountName);
		}

		initialAmount = new JTextField();
		initialAmount.setText("0"); //$NON-NLS-1$
		initialAmount.setBounds(35, 170, 179, 27);
		getContentPane().add(initialAmount);
		initialAmount.setColumns(10);
		// The initial amount can't be changed when editing; the edit branch of the OK handler
		// never reads this field.
		if(editAccount!=null) {
			initialAmount.setText(Util.longAmountToString(editAccount.initialAmount));
			initialAmount.setEnabled(false);
		}
		
		JLabel lblAccountType= new JLabel(Messages.getString("AccountDialog.3")); //$NON-NLS-1$
		lblAccountType.setBounds(35, 11, 134, 14);
		getContentPane().add(lblAccountType);
		
		accountTypeChoice = new JComboBox<Object>();
		accountTypeChoice.setBounds(35, 33, 179, 36);
		
		// The combo holds display labels, not type codes; the edit path turns a label back into a
		// code with getAccountTypeFromLabel.
		accountTypeChoice.addItem(Account.getAccountTypeLabel("Bank")); //$NON-NLS-1$
		accountTypeChoice.addItem(Account.getAccountTypeLabel("CCard")); //$NON-NLS-1$
		accountTypeChoice.addItem(Account.getAccountTypeLabel("Cash")); //$NON-NLS-1$
		accountTypeChoice.addItem(Account.getAccountTypeLabel("Oth A")); //$NON-NLS-1$
		accountTypeChoice.addItem(Account.getAccountTypeLabel("Oth L")); //$NON-NLS-1$
		// Keys are the same label objects added to the combo, so IconListRenderer can find a 32x32
		// icon for each item.
		HashMap<Object, Icon> l_iconMap = new HashMap<>();
		
		l_iconMap.put(Account.getAccountTypeLabel("Bank"), new ImageIcon(GuiUtil.getAccountImageIcon("Bank").getImage().getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH))); //$NON-NLS-1$ //$NON-NLS-2$
		l_iconMap.put(Account.getAccountTypeLabel("CCard"), new ImageIcon(GuiUtil.getAccountImageIcon("CCard").getImage().getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH))); //$NON-NLS-1$ //$NON-NLS-2$
		l_iconMap.put(Account.getAccountTypeLabel("Cash"), new ImageIcon(GuiUtil.getAccountImageIcon("Cash").getImage().getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH))); //$NON-NLS-1$ //$NON-NLS-2$
		l_iconMap.put(Account.getAccountTypeLabel("Oth A"), new ImageIcon(GuiUtil.getAccountImageIcon("Oth A").getImage().getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH))); //$NON-NLS-1$ //$NON-NLS-2$
		l_iconMap.put(Account.getAccountTypeLabel("Oth L"), new ImageIcon(GuiUtil.getAccountImageIcon("Oth L").getImage().getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH))); //$NON-NLS-1$ //$NON-NLS-2$
		accountTypeChoice.setRenderer(new IconListRenderer(l_iconMap));
		getContentPane().add(accountTypeChoice);
		
		if(editAccount!=null) {
			accountTypeChoice.setSelectedItem(Account.getAccountTypeLabel(editAccount.accountType));
		}

		
		JLabel lblOpeningDate = new JLabel(Messages.getString("AccountDialog.4")); //$NON-NLS-1$
		lblOpeningDate.setBounds(34, 207, 134, 20);
		getContentPane().add(lblOpeningDate);
		
		txtOpeningDate = new JTextField();
		// A new account defaults to today's date in Util's date format.
		txtOpeningDate .setText(Util.getSimpleDateFormatter().format(new Date()));
		txtOpeningDate .setBounds(34, 229, 152, 27);
		getContentPane().add(txtOpeningDate);
		txtOpeningDate.setColumns(10);
		if(editAccount!=null) {
			// Editing shows the date of the first entry from calculateBalance(), so that list must
			// have at least one entry here.
			txtOpeningDate.setText(Util.getSimpleDateFormatter().format(editAccount.calculateBalance().get(0).getDate()));
			txtOpeningDate.setEnabled(false);
		}

		JButton btnOk = new JButton(Messages.getString("AccountDialog.5")); //$NON-NLS-1$
		btnOk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if(editAccount!=null) {
					try {
						// A type change is saved at once with the main window's password, before
						// the name is checked. A later failed or cancelled rename therefore does
						// not undo it.
						if(!editAccount.accountType.equals(accountTypeChoice.getSelectedItem().toString())) {
							editAccount.accountType=Account.getAccountTypeFromLabel(accountTypeChoice.getSelectedItem().toString());
							editAccount.save(MainWindow.encryptionPassword);
						}
						
						String l_newAccName=accountName.getText();
						// The old name is kept so the menu loop below can still find entries
						// labelled with it after the rename.
						String l_oldAccountName=editAccount.accountName;
						if (!editAccount.accountName.equals(l_newAccName)) {
							// A new name that is empty, too long, already taken, holds a reserved
							// keyword or holds a forbidden character aborts the OK and leaves the
							// dialog open.
							if (checkAccountName(l_newAccName, null) > 0) {
								return; 
							}
							
							int l_res=JOptionPane.showConfirmDialog(null, Messages.getString("AccountDialog.9")+editAccount.accountName+Messages.getString("AccountDialog.11")+l_newAccName+"'", "", JOptionPane.OK_CANCEL_OPTION); //$NON-NLS-1$
							if (l_res != JOptionPane.OK_OPTION) {
								return;
							}
							
							// The account itself, the planned items that refer to it by name, and
							// the stored account list are all renamed before any menu text
							// changes.
							Account.renameAccount(l_oldAccountName, l_newAccName);
							APlannedItem.changeAccountNameOnPlannedItems(l_oldAccountName, l_newAccName);
							HMProperties.updateAccountList();
							
							// If the shown account already carries the new name, a click on the
							// home page button is simulated.
							if(DisplayedAccount.getDisplayedAccount()!=null && DisplayedAccount.getDisplayedAccount().accountName!=null && DisplayedAccount.getDisplayedAccount().accountName.equals(l_newAccName)) {
								if(MainWindow.itemsMainPanel.homepageButton!=null) {
									MainWindow.itemsMainPanel.homepageButton.doClick();
								}
							}
						}			

						// change name on the menu
						for(int i=0;i<MainWindow.accountMenuItems.size();i++){
							// The same index i is used in three menus (account items, the bills
							// graph menu shifted by the gap constant, and account properties), so
							// they must list accounts in the same order. If the name did not
							// change, old equals new, and the matching entries only get a fresh
							// icon for a possibly new type.
							JMenuItem l_mi=MainWindow.accountMenuItems.get(i);
							if(l_mi.getText().equals(l_oldAccountName)){
								l_mi.setText(l_newAccName);
								l_mi.setIcon(new ImageIcon(GuiUtil.getAccountImageIcon(editAccount.accountType).getImage().getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH)));
								
								// The cast requires the item at i plus the gap to be a
								// JCheckBoxMenuItem.
								JCheckBoxMenuItem lcbmi=(JCheckBoxMenuItem) MainWindow.mnBillsGraphAccountsMenu.getItem(i+MainWindow.mnBillsGraphAccountsMenuAccountsIndexGap);
								lcbmi.setText(l_newAccName);
								
								JMenuItem l_mi2=MainWindow.mnAccountPropertiesMenu.getItem(i);
								l_mi2.setText(l_newAccName);
								l_mi2.setIcon(new ImageIcon(GuiUtil.getAccountImageIcon(editAccount.accountType).getImage().getScaledInstance(32, 32,  java.awt.Image.SCALE_SMOOTH)));
								break;
							}
						}

						if(MainWindow.summaryHtmlPanel.isShowing()) { MainWindow.summaryHtmlPanel.displayAccounts(); }
					} catch (Exception e2) {
						// Any failure is logged and shown, and the dialog stays open. Changes
						// already saved, such as the type, remain.
						Logger.error(TAG, "btnOk.actionPerformed(): "+e2); //$NON-NLS-1$
						JOptionPane.showMessageDialog(getContentPane(), e2.toString(), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
						return;
					}
				}else {
					// In create mode nothing is saved here; the caller creates the account from
					// the fields once okSelected is true.
					if (checkAccountName(accountName.getText(), getContentPane()) > 0) {
						return;
					}

					try {
						// The parsed value is thrown away; this only checks the format. For
						// example, "12.50" passes, while "12,50" or an empty field shows the
						// error.
						Float.parseFloat(initialAmount.getText());
					} catch (Exception e2) {
						JOptionPane.showMessageDialog(getContentPane(), Messages.getString("AccountDialog.10"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					try {
						// The date is parsed with the day-first setting. On failure the field is
						// reset to the input template to show the expected form.
						Util.parseDate(txtOpeningDate.getText(), Util.getDateDayFirst());
					} catch (Exception e2) {
						JOptionPane.showMessageDialog(getContentPane(), Messages.getString("AccountDialog.12"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
						txtOpeningDate.setText(Util.getDateUserInputTemplate());
						return;
					}
				}
				okSelected = true;
				dispose();
			}
		});
		btnOk.setBounds(134, 292, 89, 28);
		getContentPane().add(btnOk);

		JButton btnCancel = new JButton(Messages.getString("AccountDialog.14")); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dispose();
			}
		});
		btnCancel.setBounds(35, 292, 89, 28);
		getContentPane().add(btnCancel);
		
		// Shows the expected date input pattern under the date field.
		JLabel label = new JLabel(Util.getDateUserInputTemplate());
		label.setBounds(34, 260, 180, 16);
		getContentPane().add(label);
		
		
		JButton l_dateButton = GuiUtil.getChooseDateButton(28, 23);
		l_dateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Today is the fallback start date when the field text can't be parsed.
				Date l_inDate=new Date();
				try {
					l_inDate=Util.parseDate(txtOpeningDate.getText(), Util.getDateDayFirst());
				} catch (Exception e1) {}
				DateChooser l_dc=new DateChooser(MainWindow.getFrame(), l_inDate);
				String l_chosenDate=l_dc.getPickedDate();
				// Null or empty means nothing was picked, so the field keeps its text.
				if(l_chosenDate!=null && l_chosenDate.length()>0) { txtOpeningDate.setText(l_chosenDate); }
			}
		});
		l_dateButton.setBounds(189, 228, 28, 27);
		getContentPane().add(l_dateButton);
		
	}
	
	/**
	 * Checks run in order and the first failure is shown and returned: 1 empty, 2 over 30
	 * characters, 3 name already used, 4 contains a reserved keyword, 5 contains a forbidden
	 * character, 0 valid. For example, a 31-character name containing "|" returns 2, not 5.
	 */
	public static int checkAccountName(String accountName, Container container) {
		if (accountName.length() < 1) {
			JOptionPane.showMessageDialog(container, Messages.getString("AccountDialog.6"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return 1;
		}
		if (accountName.length() > 30) {
			JOptionPane.showMessageDialog(container, Messages.getString("AccountDialog.7"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return 2;
		}
		if (Account.getAccountByName(accountName) != null) {
			// This message always uses a null parent, whatever container is passed.
			JOptionPane.showMessageDialog(null, Messages.getString("AccountDialog.8"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			return 3;
		}
		
		for(String l_s:Messages.getReservedKeywords()) {
			// Substring match, so a keyword anywhere inside the name rejects it.
			if(accountName.contains(l_s)) {
				JOptionPane.showMessageDialog(container, "\""+l_s+Messages.getString("AccountDialog.13"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
				return 4;
			}
		}
		// The characters [ ] , : ; and | are rejected.
		if(accountName.indexOf("[")>-1 || accountName.indexOf("]")>-1 || accountName.indexOf(",")>-1 || accountName.indexOf(":")>-1 || accountName.indexOf(";")>-1 || accountName.indexOf("|")>-1) {
			JOptionPane.showMessageDialog(container, Messages.getString("AccountDialog.15")+"["+Messages.getString("AccountDialog.16")+"]"+Messages.getString("AccountDialog.17"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE);
			return 5;
		}
		
		return 0;
	}

}
