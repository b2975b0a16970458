/*
 * Modal dialog for choosing the account an operation is moved or copied to. The combo box lists
 * open accounts except excluded ones, and the caller reads okSelected and selectedAccount after
 * setVisible(true) returns. While shown, it registers with KeyboardMainListener so Escape disposes
 * it, and it unregisters when the window closes.
 */
package moneyview.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

import moneyview.data.AItem;
import moneyview.data.Account;
import moneyview.gui.custom.KeyboardMainListener;
import moneyview.messages.Messages;

public class TransferOperationToAccountDialog extends JDialog implements IKeyboardListener {
	/**
	 * Only the OK button sets this. Cancel, Escape or closing the window leave it false and
	 * selectedAccount null.
	 */
	public boolean okSelected = false;
	public String selectedAccount = null;
	JComboBox<String> accountComboBox = new JComboBox<String>();
	
	@Override
	public void setVisible(boolean visible){
		if (visible){
			KeyboardMainListener.addCurrentListener(this);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			final TransferOperationToAccountDialog thisTransferOperationToAccountDialog = this;
			this.addWindowListener(new WindowAdapter(){
				@Override
				public void windowClosed(WindowEvent e){
					KeyboardMainListener.removeListener(thisTransferOperationToAccountDialog);
				}
			});
		}
		super.setVisible(visible);
	}

	@Override
	public void escapeKeyTyped() {
		this.dispose();
	}

	/**
	 * Enter and Delete deliberately do nothing here.
	 */
	@Override
	public void enterKeyTyped() {
	}

	@Override
	public void deleteKeyTyped() {
	}
	
	public TransferOperationToAccountDialog(JFrame frame, String title, boolean isCopying, AItem aItem) {
		super(frame, title, true);
		this.setResizable(false);
		this.setSize(390, 202);
		this.setLocation(frame.getX() + 300, frame.getY() + 300);

		// A null layout means every component relies on the absolute bounds set below.
		getContentPane().setLayout(null);
		accountComboBox.setBounds(33, 46, 320, 33);
		getContentPane().add(accountComboBox);
		// When moving rather than copying, the displayed account is skipped. Any account whose
		// bracketed name equals the item's category is also skipped, e.g. category "[Savings]"
		// excludes Savings.
		for (Account l_a : Account.openAccounts) {
			if ((!isCopying && l_a.accountName.equals(DisplayedAccount.getDisplayedAccount().accountName))
					// operation already in this account
					|| (aItem.getCategory() != null && aItem.getCategory().equals("[" + l_a.accountName + "]"))) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			accountComboBox.addItem(l_a.accountName);
		}

		JLabel lblSelectionnezUnNouveau = new JLabel(Messages.getString("TransferOperationToAccountDialog.0")); //$NON-NLS-1$
		lblSelectionnezUnNouveau.setBounds(33, 21, 299, 14);
		getContentPane().add(lblSelectionnezUnNouveau);

		JButton cancelButton = new JButton(Messages.getString("TransferOperationToAccountDialog.1")); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				TransferOperationToAccountDialog.this.dispose();
			}
		});
		cancelButton.setBounds(33, 110, 141, 33);
		getContentPane().add(cancelButton);

		JButton btnOk = new JButton(Messages.getString("TransferOperationToAccountDialog.2")); //$NON-NLS-1$
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okSelected = true;
				// This is null if every account was excluded and the combo box is empty.
				selectedAccount = (String) accountComboBox.getSelectedItem();
				TransferOperationToAccountDialog.this.dispose();
			}
		});
		btnOk.setBounds(212, 110, 141, 33);
		getContentPane().add(btnOk);
	}

}
