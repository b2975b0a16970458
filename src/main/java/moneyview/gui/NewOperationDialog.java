/*
 * Shows a modal form for entering one account operation: amount, credit or debit, date, payee,
 * category, memo and number. OK copies the fields into aItem, checks the amount and date, sets
 * okSelected and disposes the dialog. The caller reads okSelected and aItem after setVisible(true)
 * returns. When the payee field loses focus and no category is chosen yet, the category of a
 * matching earlier item is filled in and the combo box flashes yellow. While shown, the dialog
 * receives keyboard events; Escape closes it, and closing unregisters it.
 */
package moneyview.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.Timer;

import moneyview.data.AItem;
import moneyview.data.Util;
import moneyview.gui.custom.AutoCompleteTextField;
import moneyview.gui.custom.DateChooser;
import moneyview.gui.custom.KeyboardMainListener;
import moneyview.messages.Messages;

public class NewOperationDialog extends JDialog implements IKeyboardListener
{
	private JTextField textFieldDate;
	private JTextField textFieldNum;
	private JTextField textFieldPayee;
	private JTextField textFieldMemo;
	private JTextField textFieldAmount;
	private JComboBox<String> comboBoxCategory;
	JRadioButton rdbtnDebit;

	/**
	 * Set true only after both the amount and the date parse; Cancel, Escape and closing the
	 * window leave it false.
	 */
	public boolean okSelected = false;
	/**
	 * Created lazily by the payee focus handler or by OK, so it can hold partial values even when
	 * the dialog is cancelled.
	 */
	AItem aItem = null;

	/**
	 * Registers for keyboard events before super.setVisible, because a modal dialog blocks inside
	 * that call until it closes. DISPOSE_ON_CLOSE makes dispose fire windowClosed, which
	 * unregisters the dialog. Each call with true adds one more window listener.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			KeyboardMainListener.addCurrentListener(this);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			final NewOperationDialog thisNewOperationDialog = this;
			this.addWindowListener(new WindowAdapter()
			{
				@Override
				public void windowClosed(WindowEvent e)
				{
					KeyboardMainListener.removeListener(thisNewOperationDialog);
				}
			});
		}
		
		super.setVisible(visible);
	}
	@Override
	public void escapeKeyTyped()
	{
		// Closes without setting okSelected; dispose fires windowClosed, so the keyboard listener
		// is removed.
		this.dispose();
	}

	/**
	 * Enter and Delete are ignored here; the form is confirmed only through the OK button.
	 */
	@Override
	public void enterKeyTyped()
	{
		
	}

	@Override
	public void deleteKeyTyped()
	{
		
	}

	
	public NewOperationDialog(final JFrame frame, final String title, final boolean modal)
	{
		super(frame, title, modal);
		
		this.setResizable(false);
		this.setSize(579, 425);
		// Placed 300 px right of and below the frame's origin. The null layout means every
		// component is placed by its setBounds values.
		this.setLocation(frame.getX() + 300, frame.getY() + 300);
		this.getContentPane().setLayout(null);

		JLabel lblDate = new JLabel(Messages.getString("NewOperationDialog.0")); //$NON-NLS-1$
		lblDate.setFont(Constants.tahomaBold12Font);
		lblDate.setBounds(334, 7, 134, 20);
		this.getContentPane().add(lblDate);

		textFieldDate = new JTextField();
		// Pre-filled with today's date in the same format that OK parses.
		textFieldDate.setText(Util.getSimpleDateFormatter().format(new Date()));
		textFieldDate.setColumns(10);
		textFieldDate.setBounds(334, 29, 165, 27);
		this.getContentPane().add(textFieldDate);

		JLabel lblDdmmyyyy = new JLabel(Util.getDateUserInputTemplate());
		lblDdmmyyyy.setBounds(337, 59, 180, 16);
		this.getContentPane().add(lblDdmmyyyy);

		JLabel lblNum = new JLabel(Messages.getString("NewOperationDialog.2")); //$NON-NLS-1$
		lblNum.setBounds(9, 258, 46, 14);
		this.getContentPane().add(lblNum);

		textFieldNum = new JTextField();
		textFieldNum.setBounds(9, 274, 195, 27);
		this.getContentPane().add(textFieldNum);
		textFieldNum.setColumns(10);

		JLabel lblPayee = new JLabel(Messages.getString("NewOperationDialog.3")); //$NON-NLS-1$
		lblPayee.setBounds(9, 92, 46, 14);
		this.getContentPane().add(lblPayee);

		textFieldPayee = new AutoCompleteTextField(DisplayedAccount.getDisplayedAccount().getPayeeValues());
		textFieldPayee.setBounds(9, 108, 546, 27);
		this.getContentPane().add(textFieldPayee);
		textFieldPayee.setColumns(10);
		textFieldPayee.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				// Copies only non-empty payee, memo and number, so clearing a field keeps the
				// value copied on an earlier focus loss.
				if (aItem == null) aItem = new AItem(); 

				if (textFieldPayee.getText().length() > 0) aItem.setPayee(textFieldPayee.getText());
				if (textFieldMemo.getText().length() > 0) aItem.setMemo(textFieldMemo.getText());
				if (textFieldNum.getText().length() > 0) aItem.setNum(textFieldNum.getText());

				System.out.println("comboBoxCategory.getSelectedIndex()=" + comboBoxCategory.getSelectedIndex()); //$NON-NLS-1$
				// Any index above 0 counts as the user's own choice and is kept; index 0 or -1
				// lets the lookup below run.
				if (comboBoxCategory.getSelectedIndex() > 0)
				{
					// A category is already selected, so don't change it
					return;
				}

				// Finds an earlier item in the displayed account that matches this one and copies
				// its category; -1 means no match, and nothing changes.
				int l_matchIndex = Util.getAItemMatchForCategory(aItem, DisplayedAccount.getDisplayedAccount());
				if (l_matchIndex != -1)
				{
					aItem.setCategory(DisplayedAccount.getDisplayedAccount().getItem(l_matchIndex).getCategory(), DisplayedAccount.getDisplayedAccount());

					comboBoxCategory.setSelectedItem(aItem.getCategory());

					// Flash: the original background is saved, the box turns yellow, and a
					// one-shot Swing timer restores it 700 ms later on the event thread.
					final Color backup = comboBoxCategory.getBackground();
					comboBoxCategory.setBackground(Color.YELLOW);

					Timer t = new Timer(700, new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							comboBoxCategory.setBackground(backup);
						}
					});

					t.setRepeats(false);
					t.start();
				}
			}
		});

		JLabel lblCategory = new JLabel(Messages.getString("NewOperationDialog.4")); //$NON-NLS-1$
		lblCategory.setBounds(9, 146, 210, 14);
		this.getContentPane().add(lblCategory);

		comboBoxCategory = GuiUtil.getCategoriesComboBox(DisplayedAccount.getDisplayedAccount());

		comboBoxCategory.setBounds(9, 164, 490, 27);
		this.getContentPane().add(comboBoxCategory);

		JLabel lblMemo = new JLabel(Messages.getString("NewOperationDialog.5")); //$NON-NLS-1$
		lblMemo.setBounds(9, 202, 195, 14);
		this.getContentPane().add(lblMemo);

		textFieldMemo = new AutoCompleteTextField(DisplayedAccount.getDisplayedAccount().getMemoValues());
		textFieldMemo.setBounds(9, 220, 546, 27);
		this.getContentPane().add(textFieldMemo);
		textFieldMemo.setColumns(10);

		JLabel lblMontant = new JLabel(Messages.getString("NewOperationDialog.6")); //$NON-NLS-1$
		lblMontant.setFont(Constants.tahomaBold12Font);
		lblMontant.setBounds(128, 13, 180, 14);
		this.getContentPane().add(lblMontant);

		textFieldAmount = new JTextField();
		textFieldAmount.setBounds(128, 29, 165, 27);
		this.getContentPane().add(textFieldAmount);
		textFieldAmount.setColumns(10);

		JButton btnCancel = new JButton(Messages.getString("NewOperationDialog.8")); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		btnCancel.setBounds(95, 347, 143, 39);
		this.getContentPane().add(btnCancel);

		JButton btnOk = new JButton(Messages.getString("NewOperationDialog.9")); //$NON-NLS-1$
		btnOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Copies the text fields again, because the payee focus handler may never have
				// run, for example when the payee was never focused.
				if (aItem == null) aItem = new AItem();

				if (textFieldPayee.getText().length() > 0) aItem.setPayee(textFieldPayee.getText());
				if (textFieldMemo.getText().length() > 0) aItem.setMemo(textFieldMemo.getText());
				if (textFieldNum.getText().length() > 0) aItem.setNum(textFieldNum.getText());

				try
				{
					// On a parse failure an error is shown and the dialog stays open. With Debit
					// selected the parsed value is negated, so a parsed 1250 is stored as -1250.
					aItem.setLongAmount(Util.parseAmount(textFieldAmount.getText()));
					if (rdbtnDebit.isSelected()) aItem.setLongAmount(-aItem.getLongAmount());
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(getContentPane(), Messages.getString("NewOperationDialog.10"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$

					return;
				}

				try
				{
					// An unparsable date shows an error and replaces the field text with the input
					// template, so the user can see the expected format; okSelected stays false.
					Date date = Util.parseDate(textFieldDate.getText(), Util.getDateDayFirst());
					aItem.setDate(date);
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(getContentPane(), Messages.getString("NewOperationDialog.11"), Messages.getString("WINDOW_TITLE_ERROR"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
					textFieldDate.setText(Util.getDateUserInputTemplate());
					return;
				}

				// Any index from 0 up is stored here, unlike the focus handler, which treats index
				// 0 as no choice.
				if (comboBoxCategory.getSelectedIndex() > -1) aItem.setCategory(comboBoxCategory.getSelectedItem().toString(), DisplayedAccount.getDisplayedAccount());

				okSelected = true;
				dispose();
			}
		});
		btnOk.setBounds(333, 347, 143, 39);
		this.getContentPane().add(btnOk);

		// The group makes Credit and Debit mutually exclusive. Debit starts selected, so amounts
		// are negated unless Credit is chosen.
		ButtonGroup l_bg = new ButtonGroup();

		JRadioButton rdbtnCredit = new JRadioButton(Messages.getString("NewOperationDialog.12")); //$NON-NLS-1$
		rdbtnCredit.setForeground(Constants.darkGreenColor);
		l_bg.add(rdbtnCredit);
		rdbtnCredit.setFont(Constants.tahomaBold12Font);
		rdbtnCredit.setBounds(18, 13, 83, 23);
		this.getContentPane().add(rdbtnCredit);

		rdbtnDebit = new JRadioButton(Messages.getString("NewOperationDialog.14")); //$NON-NLS-1$
		rdbtnDebit.setForeground(Constants.darkRedColor);
		l_bg.add(rdbtnDebit);
		rdbtnDebit.setSelected(true);
		rdbtnDebit.setFont(Constants.tahomaBold12Font);
		rdbtnDebit.setBounds(19, 39, 82, 23);
		this.getContentPane().add(rdbtnDebit);
		
		JButton l_dateButton = GuiUtil.getChooseDateButton(36, 27);
		l_dateButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Falls back to today when the field does not parse. The picked date is written
				// back only when it is non-null and non-empty, so cancelling the chooser keeps the
				// old text.
				Date l_inDate = new Date();
				try {
					l_inDate = Util.parseDate(textFieldDate.getText(), Util.getDateDayFirst());
				} catch (Exception e1) {}

				String l_chosenDate = new DateChooser(MainWindow.getFrame(),l_inDate).getPickedDate();
				if ((l_chosenDate != null) &&
					(l_chosenDate.length() > 0)) {
					textFieldDate.setText(l_chosenDate);
				}				
			}
		});
		l_dateButton.setBounds(500, 29, 36, 27);
		getContentPane().add(l_dateButton);
		
		JButton l_categoryButton = GuiUtil.getChooseCategoryButton(36, 27);
		l_categoryButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Opens the category popup at the button's top-left corner; choosing an entry
				// selects that category in the combo box.
				GuiUtil.getCategoryPopup(new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						String l_cat = GuiUtil.getCategoryChosenInCategoryPopup(e);
						
						comboBoxCategory.setSelectedItem(l_cat);
					}
				}, DisplayedAccount.getDisplayedAccount()).show((Component)e.getSource(), 0, 0);
			}
		});
		l_categoryButton.setBounds(500, 164, 36, 27);
		getContentPane().add(l_categoryButton);
	}

}
