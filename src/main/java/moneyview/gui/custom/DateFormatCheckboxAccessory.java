/*
 * A checkbox labelled from the message bundle, built to take a file chooser as argument.
 */
package moneyview.gui.custom;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;

import moneyview.messages.Messages;

public class DateFormatCheckboxAccessory extends JCheckBox {

	public DateFormatCheckboxAccessory(JFileChooser jfc) {
		setText(Messages.getString("invertDayAndMonthCheckLabel"));
	}
}
