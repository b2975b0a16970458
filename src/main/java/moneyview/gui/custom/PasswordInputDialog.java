/*
 * Modal dialog that asks once for an existing password, using texts from Messages. The field is
 * read when OK is clicked or Enter is pressed, through KeyboardMainListener. The result goes to
 * password, which stays null if the window is closed by its frame button. It has no cancel button,
 * and Escape and Delete do nothing.
 */
package moneyview.gui.custom;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import moneyview.gui.IKeyboardListener;
import moneyview.messages.Messages;

@SuppressWarnings("serial")
public class PasswordInputDialog extends JDialog implements 
		IKeyboardListener {

	private JPasswordField passwordField;

	public String password = null;

	public PasswordInputDialog(Frame frame) {
		super(frame);
		setResizable(false);
		setSize(440, 190);
		// Centred horizontally on the parent, with its top at the parent's vertical middle; a
		// 1000-pixel-wide frame at x=100 gives x = 100 + 280 = 380.
		setLocation(frame.getX() + (frame.getWidth() - 440) / 2,
				frame.getY() + frame.getHeight() / 2);
		setAlwaysOnTop(true);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setTitle(Messages.getString("PasswordInputDialog.1")); //$NON-NLS-1$
		getContentPane().setLayout(null);

		JLabel lblNewLabel = new JLabel(Messages
				.getString("PasswordInputDialog.0")); //$NON-NLS-1$
		lblNewLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
		lblNewLabel.setBounds(36, 11, 362, 24);
		getContentPane().add(lblNewLabel);

		passwordField = new JPasswordField();
		passwordField.setBounds(36, 46, 362, 33);
		getContentPane().add(passwordField);

		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// An empty field yields "" rather than null, so the caller can tell an empty entry
				// from a closed window.
				password = String.valueOf(passwordField.getPassword());
				dispose();
			}
		});
		btnOk.setBounds(123, 103, 188, 38);
		getContentPane().add(btnOk);

	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Registered before super.setVisible, which blocks until the modal dialog closes.
			KeyboardMainListener.addCurrentListener(this);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			final PasswordInputDialog thisPasswordInputDialog = this;
			addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					KeyboardMainListener
							.removeListener(thisPasswordInputDialog);
				}
			});
		}
		super.setVisible(visible);

	}

	public void escapeKeyTyped() {
	}

	public void enterKeyTyped() {
		// Enter has the same effect as clicking OK.
		password = String.valueOf(passwordField.getPassword());
		this.dispose();
	}

	public void deleteKeyTyped() {
	}
}
