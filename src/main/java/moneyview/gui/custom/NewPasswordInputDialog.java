/*
 * Modal dialog that asks for a new password twice. The caller shows it and, once it is disposed,
 * reads newPassword: the entered text if both fields are non-empty and equal, otherwise null after
 * Cancel, Escape or closing the window. While visible it registers with KeyboardMainListener so
 * that Escape cancels. Enter and Delete do nothing here, so the user must click OK.
 */
package moneyview.gui.custom;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import moneyview.gui.IKeyboardListener;

@SuppressWarnings("serial")
public class NewPasswordInputDialog extends JDialog implements
		IKeyboardListener {

	private static final String TAG = NewPasswordInputDialog.class
			.getSimpleName();

	private JPasswordField passwordField;
	private JPasswordField passwordField2;

	/**
	 * Stays null until OK accepts matching input; Cancel and Escape set it back to null.
	 */
	public String newPassword = null;

	public NewPasswordInputDialog(Frame frame) {
		super(frame);
		setResizable(false);
		setSize(310, 240);
		// Placed 300 pixels right of and below the parent's top-left corner; the frame must not be
		// null because its position is read.
		setLocation(frame.getX() + 300, frame.getY() + 300);
		setAlwaysOnTop(true);
		// APPLICATION_MODAL makes setVisible(true) block the caller until dispose, so the caller
		// can read newPassword right after it returns.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle("New password for file encryption");
		getContentPane().setLayout(null);

		JLabel lblPleaseEnterNew = new JLabel("Please enter new password");
		lblPleaseEnterNew.setBounds(10, 24, 241, 21);
		getContentPane().add(lblPleaseEnterNew);

		passwordField = new JPasswordField();
		passwordField.setBounds(10, 51, 281, 31);
		getContentPane().add(passwordField);

		JLabel lblPleaseEnterNew_1 = new JLabel(
				"Please enter new password verification");
		lblPleaseEnterNew_1.setBounds(10, 93, 241, 21);
		getContentPane().add(lblPleaseEnterNew_1);

		passwordField2 = new JPasswordField();
		passwordField2.setBounds(10, 120, 281, 31);
		getContentPane().add(passwordField2);

		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String passwd1 = String.valueOf(passwordField.getPassword());
				String passwd2 = String.valueOf(passwordField2.getPassword());
				// Rejects the input if either field is empty or the two differ.
				if (passwd1 == null || passwd2 == null || passwd1.length() < 1
						|| passwd2.length() < 1 || !passwd1.equals(passwd2)) {
					JOptionPane
							.showMessageDialog(NewPasswordInputDialog.this,
									"Invalid input (too short) or verification password differs.");
					// Returning here keeps the dialog open with newPassword unchanged so the user
					// can retry.
					return;
				}
				newPassword = passwd1;
				dispose();
			}
		});
		btnOk.setBounds(181, 171, 89, 33);
		getContentPane().add(btnOk);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				newPassword = null;
				dispose();
			}
		});
		btnCancel.setBounds(46, 171, 89, 33);
		getContentPane().add(btnCancel);

	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Registration must happen before super.setVisible, because for a modal dialog that
			// call blocks until the dialog closes.
			KeyboardMainListener.addCurrentListener(this);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			final NewPasswordInputDialog thisNewPasswordInput = this;
			addWindowListener(new WindowAdapter() {
				// windowClosed fires after dispose, so the dialog leaves the key stack however it
				// was closed.
				public void windowClosed(WindowEvent e) {
					KeyboardMainListener.removeListener(thisNewPasswordInput);
				}
			});
		}
		super.setVisible(visible);
	}

	/**
	 * Escape behaves exactly like the Cancel button.
	 */
	public void escapeKeyTyped() {
		newPassword = null;
		this.dispose();
	}

	public void enterKeyTyped() {
	}

	public void deleteKeyTyped() {
	}
}
