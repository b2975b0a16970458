/*
 * A dialog collects the fields of a new planned item: account, periodicity, date, amount with a
 * debit or credit sign, payee, category and memo. Passing a base item and its account name fills
 * these fields in from that item. The constructor builds an absolutely positioned form. The OK
 * button checks the input and builds an APlannedItem in aPlannedItem, sets okSelected and disposes
 * the dialog. Cancel, Escape or closing the window dispose it with okSelected still false, so
 * those two fields carry the result once the dialog has closed.
 */
package moneyview.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import moneyview.data.AItem;
import moneyview.data.APlannedItem;
import moneyview.data.Account;
import moneyview.data.Util;
import moneyview.gui.custom.AutoCompleteTextField;
import moneyview.gui.custom.DateChooser;
import moneyview.gui.custom.KeyboardMainListener;
import moneyview.messages.Messages;

/**
 * Window to input the properties of the planned item when it
 * is inserted.
 */
public class NewPlannedOperationDialog extends JDialog implements IKeyboardListener{
	private JTextField textFieldDate;
	private AutoCompleteTextField textFieldPayee;
	private AutoCompleteTextField textFieldMemo;
	private JTextField textFieldAmount;
	private JComboBox<String> comboBoxCategory;
	private JComboBox<String> accountComboBox;
	private JComboBox<String> periodComboBox;
	
	JRadioButton rdbtnDebit;
	/**
	 * Becomes true only after every field of aPlannedItem has been read without error, just before
	 * dispose.
	 */
	public boolean okSelected = false;
	/**
	 * Rebuilt from scratch on each OK click, so a click that fails validation can leave a partly
	 * filled item here while okSelected stays false.
	 */
	APlannedItem aPlannedItem = null;
	AItem baseAItem;
	String baseItemAccountName;
	
	/**
	 * Keyboard routing is registered only when the dialog is shown. Because the close operation is
	 * DISPOSE_ON_CLOSE, windowClosed fires on dispose, and the adapter then unregisters this
	 * dialog from KeyboardMainListener.
	 */
	@Override
	public void setVisible(boolean visible) {
		if(visible) {
			KeyboardMainListener.addCurrentListener(this);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			// When this window closes here remove the keyboard listener
			final NewPlannedOperationDialog thisNewPlannedOperationDialog = this;
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					KeyboardMainListener.removeListener(thisNewPlannedOperationDialog);
				}
			});
		}
		// The listener is registered before the window appears, so a modal show that blocks here
		// already has keyboard handling in place.
		super.setVisible(visible);
	}

	/**
	 * Disposing fires windowClosed, which unregisters the listener; okSelected is left false, so
	 * this acts like Cancel.
	 */
	@Override
	public void escapeKeyTyped() {
		// close this dialog box.
		dispose();
	}

	/**
	 * Left empty so Enter keeps its normal behaviour in the text fields and combo boxes instead of
	 * confirming the dialog.
	 */
	@Override
	public void enterKeyTyped() {
		// ignore; don't want to catch when the user click Enter key.		
	}

	@Override
	public void deleteKeyTyped() {
		// ignore; don't want to catch when the user click delete key in a text field.	
	}

	
	
	/**
	 * With no base item, the form opens on today plus one month, credit selected and empty payee,
	 * memo and amount.
	 */
	public NewPlannedOperationDialog(JFrame frame, String title, boolean modal) {
		this(frame, title, modal, null, null);
	}

	/**
	 * The frame must not be null, because its position is read to place the dialog 300 pixels
	 * right and down from the frame's corner.
	 */
	public NewPlannedOperationDialog(JFrame frame, String title, boolean modal, AItem baseAItem, String baseItemAccountName) {
		super(frame, title, modal);
		setResizable(false);
		setSize(579,509);
		setLocation(frame.getX()+300, frame.getY()+300);
		// With a null layout, every component is positioned through setBounds.
		getContentPane().setLayout(null);

		this.baseAItem = baseAItem;
		this.baseItemAccountName = baseItemAccountName;

		JLabel lblDate = new JLabel(Messages.getString("NewPlannedOperationDialog.0")); //$NON-NLS-1$
		lblDate.setFont(Constants.tahomaBold12Font);
		lblDate.setBounds(335, 166, 134, 20);
		getContentPane().add(lblDate);
		
		periodComboBox = new JComboBox<String>();
		periodComboBox.setBounds(10, 111, 427, 27);
		// add periodicity labels to combo box.
		for(int i=APlannedItem.PERIODICITY_DAY; i<=APlannedItem.PERIODICITY_2xYEARS; i++) {
			// The loop assumes the periodicity constants are contiguous integers from
			// PERIODICITY_DAY to PERIODICITY_2xYEARS. OK maps the chosen label back with
			// getPeriodicityFromLabel, so combo indexes are never used as periodicity values.
			periodComboBox.addItem(APlannedItem.getPeriodicityLabel(i));
		}
		// Right after this add, index 3, the fourth label in the list, becomes the default
		// periodicity.
		getContentPane().add(periodComboBox);
		// default periodicity selection
		periodComboBox.setSelectedIndex(3);
		
		textFieldDate = new JTextField();
		// default date to the same date as the selected item, or today,
		// with one month added.
		GregorianCalendar l_gc = new GregorianCalendar();
		l_gc.setTime(baseAItem != null ? baseAItem.getDate() : new Date());
		// Calendar.add keeps the day of month where it can and clamps it otherwise. For example, a
		// base date on day 31 followed by a 30-day month becomes day 30 of that month.
		l_gc.add(Calendar.MONTH, 1);
		textFieldDate.setText(Util.getSimpleDateFormatter().format(l_gc.getTime()));
		textFieldDate.setColumns(10);
		textFieldDate.setBounds(335, 188, 165, 27);
		getContentPane().add(textFieldDate);
		
		JLabel lblDdmmyyyy = new JLabel(Util.getDateUserInputTemplate());
		lblDdmmyyyy.setBounds(338, 218, 180, 16);
		getContentPane().add(lblDdmmyyyy);
		
		JLabel lblNum = new JLabel(Messages.getString("NewPlannedOperationDialog.1")); //$NON-NLS-1$
		lblNum.setFont(Constants.tahomaBold12Font);
		lblNum.setBounds(10, 86, 158, 14);
		getContentPane().add(lblNum);
		
		JLabel lblPayee = new JLabel(Messages.getString("NewPlannedOperationDialog.2")); //$NON-NLS-1$
		lblPayee.setBounds(10, 251, 46, 14);
		getContentPane().add(lblPayee);

		textFieldPayee = new AutoCompleteTextField();
		textFieldPayee.setBounds(10, 267, 546, 27);
		getContentPane().add(textFieldPayee);
		if(baseAItem != null && baseAItem.getPayee() != null) {
			textFieldPayee.setText(baseAItem.getPayee());
		}
		textFieldPayee.setColumns(10);
		
		JLabel lblCategory = new JLabel(Messages.getString("NewPlannedOperationDialog.3")); //$NON-NLS-1$
		lblCategory.setBounds(10, 305, 210, 14);
		getContentPane().add(lblCategory);

		comboBoxCategory = GuiUtil.getCategoriesComboBox(null);
		comboBoxCategory.setBounds(9, 323, 490, 27);
		if(baseAItem != null && baseAItem.getCategory() != null) {
			// The stored category is converted to the display form first, because the combo lists
			// the user-friendly strings.
			comboBoxCategory.setSelectedItem(Util.getUserFriendlyCategoryString(baseAItem.getCategory()));
		}
		getContentPane().add(comboBoxCategory);
		
		JLabel lblMemo = new JLabel(Messages.getString("NewPlannedOperationDialog.4")); //$NON-NLS-1$
		lblMemo.setBounds(10, 361, 195, 14);
		getContentPane().add(lblMemo);
		
		textFieldMemo = new AutoCompleteTextField();
		textFieldMemo.setBounds(10, 379, 546, 27);
		if(baseAItem != null && baseAItem.getMemo() != null) {
			textFieldMemo.setText(baseAItem.getMemo());
		}
		getContentPane().add(textFieldMemo);
		textFieldMemo.setColumns(10);
		
		JLabel lblMontant = new JLabel(Messages.getString("NewPlannedOperationDialog.5")); //$NON-NLS-1$
		lblMontant.setFont(Constants.tahomaBold12Font);
		lblMontant.setBounds(129, 172, 180, 14);
		getContentPane().add(lblMontant);
		
		textFieldAmount = new JTextField();
		textFieldAmount.setBounds(129, 188, 165, 27);
		// Only the magnitude is shown, and the sign moves to the radio buttons. A base amount
		// string of "-12.50" shows "12.50", and the check on isNegativeAmount below preselects
		// Debit.
		if(baseAItem != null)
			// amount same as base planned item -- but must be positive to simplify debit/credit processing
			textFieldAmount.setText(baseAItem.getAmountString().startsWith("-") ? 
					baseAItem.getAmountString().substring(1) : baseAItem.getAmountString());
		getContentPane().add(textFieldAmount);
		textFieldAmount.setColumns(10);
		
		JButton btnCancel = new JButton(Messages.getString("NewPlannedOperationDialog.7")); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		btnCancel.setBounds(96, 431, 143, 39);
		getContentPane().add(btnCancel);
		
		
		JButton btnOk = new JButton(Messages.getString("NewPlannedOperationDialog.8")); //$NON-NLS-1$
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// With no open account the account combo is empty, and getSelectedItem below would
				// return null, so the dialog stops here and stays open.
				if(Account.openAccounts.isEmpty()) {
					JOptionPane.showMessageDialog(getContentPane(),
							Messages.getString("NewPlannedOperationDialog.10"), Messages.getString("WINDOW_TITLE_INFO"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
					return;
				}

				aPlannedItem = new APlannedItem();
				// Empty payee or memo text is not copied, so those properties keep whatever
				// APlannedItem holds by default.
				if(textFieldPayee.getText().length() > 0) {
					aPlannedItem.setPayee(textFieldPayee.getText());
				}
				if(textFieldMemo.getText().length() > 0) {
					aPlannedItem.setMemo(textFieldMemo.getText());
				}
				// (account name)
				aPlannedItem.setAccountName(accountComboBox.getSelectedItem().toString());
				// (periodicity)
				aPlannedItem.setPeriodicity(APlannedItem.getPeriodicityFromLabel(periodComboBox.getSelectedItem().toString()));
				// (amount and debit/credit)
				try {
					// Amounts are typed as positive values and negated for debit. For example,
					// "12.50" with Debit selected ends up as the negative of the parsed value. Any
					// exception from parsing shows an error and returns without closing.
					aPlannedItem.setLongAmount(Util.parseAmount(textFieldAmount.getText()));
					if(rdbtnDebit.isSelected()) {
						// select debit.
						aPlannedItem.setLongAmount(-aPlannedItem.getLongAmount());
					}
				} catch(Exception nfe) {
					JOptionPane.showMessageDialog(getContentPane(),
							Messages.getString("NewPlannedOperationDialog.9"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					return;
				}
				// (check and set date)
				try {
					// The text is parsed with the user's day-first setting. On failure the field
					// is replaced with the input template so the expected format is visible, and
					// the dialog stays open.
					Date date = Util.parseDate(textFieldDate.getText(), Util.getDateDayFirst());
					aPlannedItem.setDate(date);
				} catch(Exception pe) {
					JOptionPane.showMessageDialog(getContentPane(),
							Messages.getString("NewPlannedOperationDialog.11"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					textFieldDate.setText(Util.getDateUserInputTemplate());
					return;
				}
				// (category)
				if(comboBoxCategory.getSelectedIndex() > -1) {
					aPlannedItem.setCategory(comboBoxCategory.getSelectedItem().toString());
				}
				
				okSelected = true;
				dispose();
			}
		});
		btnOk.setBounds(334, 431, 143, 39);
		getContentPane().add(btnOk);
		
		ButtonGroup l_bg = new ButtonGroup();
		JRadioButton rdbtnCredit = new JRadioButton(Messages.getString("NewPlannedOperationDialog.13")); //$NON-NLS-1$
		rdbtnCredit.setForeground(Constants.darkGreenColor);
		l_bg.add(rdbtnCredit);
		rdbtnCredit.setFont(Constants.tahomaBold12Font);
		rdbtnCredit.setBounds(19, 172, 83, 23);
		getContentPane().add(rdbtnCredit);
		
		rdbtnDebit = new JRadioButton(Messages.getString("NewPlannedOperationDialog.14")); //$NON-NLS-1$
		rdbtnDebit.setForeground(Constants.darkRedColor);
		l_bg.add(rdbtnDebit);
		rdbtnDebit.setFont(Constants.tahomaBold12Font);
		rdbtnDebit.setBounds(20, 198, 82, 23);
		getContentPane().add(rdbtnDebit);
		
		// default is credit unless item is debit, in which case default is debit.
		if(baseAItem != null && baseAItem.isNegativeAmount()) {
			rdbtnCredit.setSelected(false);
			rdbtnDebit.setSelected(true);
		} else {
			rdbtnCredit.setSelected(true);
			rdbtnDebit.setSelected(false);
		}

		JButton l_dateButton = GuiUtil.getChooseDateButton(36, 27);
		l_dateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The picker opens on the date currently typed in the field, or on now if that
				// text does not parse.
				Date l_inDate = new Date();
				try { l_inDate = Util.parseDate(textFieldDate.getText(), Util.getDateDayFirst());}
				catch(Exception pe) {// keep today as the initial date
				}
				String l_chosenDate = new DateChooser(MainWindow.getFrame(), l_inDate).getPickedDate();
				// A null or empty pick means the chooser was left without choosing, so the field
				// keeps its text.
				if(l_chosenDate != null && l_chosenDate.length() > 0) {
					textFieldDate.setText(l_chosenDate);
				}
			}
		});
		l_dateButton.setBounds(500, 188, 36, 27);
		getContentPane().add(l_dateButton);

		JButton l_categoryButton = GuiUtil.getChooseCategoryButton(36, 27);
		l_categoryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The popup appears at the category button's top-left corner, and the string it
				// reports for the chosen entry is selected in the category combo.
				GuiUtil.getCategoryPopup(
						new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								 String l_cat = GuiUtil.getCategoryChosenInCategoryPopup(e);
								 comboBoxCategory.setSelectedItem(l_cat);
							}
						},
						null).show((Component)e.getSource(), 0, 0);
			}
		});
		l_categoryButton.setBounds(500, 323, 36, 27);
		getContentPane().add(l_categoryButton);
		
		JLabel lblAccount = new JLabel(Messages.getString("NewPlannedOperationDialog.15")); //$NON-NLS-1$
		lblAccount.setFont(Constants.tahomaBold12Font);
		lblAccount.setBounds(10, 21, 180, 20);
		getContentPane().add(lblAccount);
		
		accountComboBox = new JComboBox<String>();
		accountComboBox.setBounds(10, 48, 427, 27);
		// when account changed: select payee and memo values known for that account. 
		accountComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String l_accountName = (String)accountComboBox.getSelectedItem();
				// The lookup relies on the name having come from Account.openAccounts in the loop
				// below.
				textFieldPayee.setKnowValues(Account.getAccountByName(l_accountName).getPayeeValues());
				textFieldMemo.setKnowValues(Account.getAccountByName(l_accountName).getMemoValues());
			}
		});

		for(Account l_a : Account.openAccounts) {
			accountComboBox.addItem(l_a.accountName);
		}
		// If the base account name is not in the list, the selection stays on the first account.
		if(baseItemAccountName != null)
			accountComboBox.setSelectedItem(baseItemAccountName);
		getContentPane().add(accountComboBox);
	}
}
