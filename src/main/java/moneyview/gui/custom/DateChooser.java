/*
 * A modal dialog for picking a day from a month grid. The constructor builds a 7x7 button grid and
 * shows the dialog. Because the dialog is modal, the constructor returns only once the dialog
 * closes, and the caller then reads getPickedDate. The arrow buttons move currentMonthAndYear by a
 * month or a year and call displayDate to refill the grid. Clicking a day stores its text and
 * disposes the dialog. While shown, the dialog receives keyboard callbacks, and Escape closes it
 * without a choice.
 */
package moneyview.gui.custom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import moneyview.data.Util;
import moneyview.gui.Constants;
import moneyview.gui.GuiUtil;
import moneyview.gui.IKeyboardListener;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

public class DateChooser extends JDialog implements IKeyboardListener {

	private static final String TAG = DateChooser.class.getSimpleName();

	public final static String DialogTitlePrefix = Messages.getString("DateChooser.0");

	/**
	 * init* holds the date passed to the constructor, which is highlighted as selected. today*
	 * holds the current date at construction.
	 */
	int initMonth, initYear, initDay, todayMonth, todayYear, todayDay;
	Calendar currentMonthAndYear = null;
	JLabel label = new JLabel("", JLabel.CENTER);
	/**
	 * Stays empty until a day cell is clicked, and getPickedDate returns null in that case.
	 */
	String chosenDate = "";
	/**
	 * 7 rows by 7 columns. Indices 0-6 are the weekday header and 7-48 hold up to six weeks of
	 * days.
	 */
	JButton[] button = new JButton[49];
	Locale locale = Util.getLocaleFromString(HMProperties.getStringProperty("hmy.locale"));
	KeyEventDispatcher keyEventDispatcher;

	@Override
	public void setVisible(boolean visible) {
		// The listener is registered before showing, because a modal super.setVisible(true) blocks
		// until the dialog is closed. It is deregistered when dispose fires windowClosed.
		if (visible) {
			KeyboardMainListener.addCurrentListener(this);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			// Inside the anonymous adapter, this would refer to the adapter, so the dialog is
			// captured here.
			final DateChooser thisDateChooser = this;
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent e) {
					KeyboardMainListener.removeListener(thisDateChooser);
				}
			});
		}
		super.setVisible(visible);
	}

	public DateChooser(JFrame parent, Date initDate) {

		// true makes the dialog modal.
		super(parent, DialogTitlePrefix, true);

		setIconImage(GuiUtil.getImageIcon("calendar.png").getImage());

		currentMonthAndYear = Calendar.getInstance();
		currentMonthAndYear.setTime(initDate);
		initMonth = currentMonthAndYear.get(Calendar.MONTH);
		initYear = currentMonthAndYear.get(Calendar.YEAR);
		initDay = currentMonthAndYear.get(Calendar.DATE);

		Calendar l_cal = Calendar.getInstance();
		l_cal.setTime(new Date());
		todayMonth = l_cal.get(Calendar.MONTH);
		todayYear = l_cal.get(Calendar.YEAR);
		todayDay = l_cal.get(Calendar.DATE);

		// The array is indexed by Calendar.SUNDAY (1) through SATURDAY (7), and index 0 is unused,
		// hence namesOfDays[x + 1] below. Columns therefore run Sunday first.
		String[] namesOfDays = DateFormatSymbols.getInstance(locale).getShortWeekdays();

		JPanel p1 = new JPanel(new GridLayout(7, 7));
		p1.setPreferredSize(new Dimension(480, 160));
		p1.setBackground(Color.lightGray);
		for (int x = 0; x < button.length; x++) {
			final int selection = x;
			button[x] = new JButton();
			button[x].setFocusPainted(false);
			// Only grid cells get a click handler, so the header buttons do nothing when pressed.
			if (x > 6) {
				button[x].setBackground(Color.gray); // cells bg color
				button[x].addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent ae) {
						// With no action command set, a JButton reports its text. Blank cells have
						// empty text, so clicks on them are ignored.
						chosenDate = button[selection].getActionCommand();
						if (chosenDate!=null && chosenDate.length()>0) {
							dispose();
						}
					}
				});
			}
			if (x < 7) {
				button[x].setBackground(Color.white); // day of week label bg
														// color
				button[x].setForeground(Color.red); // day of week label color
				button[x].setFont(Constants.tahomaBold11Font); // day of week font
				button[x].setText(namesOfDays[x + 1]); // day of week label
														// display text
			}
			p1.add(button[x]);
		}

		JPanel p2 = new JPanel(new GridLayout(1, 3));
		JPanel pPrevious = new JPanel(new GridLayout(1, 2));
		JButton previousYear = new JButton("<html>&#9668;&#9668;</html>"); // left
																			// facing
																			// triangle
		previousYear.setFont(Constants.tahomaBold12Font);
		previousYear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Calendar.add carries across boundaries; for example, January minus one month
				// gives December of the previous year.
				currentMonthAndYear.add(Calendar.YEAR, -1);
				displayDate();
			}
		});
		JButton previousMonth = new JButton("<html>&#9668;</html>"); // left
																		// facing
																		// triangle
		previousMonth.setFont(Constants.tahomaBold12Font);
		previousMonth.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				currentMonthAndYear.add(Calendar.MONTH, -1);
				displayDate();
			}
		});
		pPrevious.add(previousYear);
		pPrevious.add(previousMonth);
		p2.add(pPrevious);
		p2.add(label);
		JButton nextMonth = new JButton("<html>&#9658;</html>"); // right facing
																	// triangle
		nextMonth.setFont(Constants.tahomaBold12Font);
		nextMonth.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				currentMonthAndYear.add(Calendar.MONTH, 1);
				displayDate();
			}
		});
		JButton nextYear = new JButton("<html>&#9658;&#9658;</html>"); // right
																		// facing
																		// triangle
		nextYear.setFont(Constants.tahomaBold12Font);
		nextYear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				currentMonthAndYear.add(Calendar.YEAR, 1);
				displayDate();
			}
		});
		JPanel pNext = new JPanel(new GridLayout(1, 2));
		pNext.add(nextMonth);
		pNext.add(nextYear);
		p2.add(pNext);

		add(p1, BorderLayout.CENTER);
		add(p2, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(parent);
		displayDate();
		// Blocks here until the user picks a day or closes the dialog.
		setVisible(true);
	}

	@Override
	public void escapeKeyTyped() {
		dispose();
	}

	@Override
	public void enterKeyTyped() {

	}

	@Override
	public void deleteKeyTyped() {

	}

	public void displayDate() {

		// Wipes the previous month's numbers and colors before the new month is laid out.
		for (int x = 7; x < button.length; x++) {
			button[x].setText("");
			button[x].setBackground(Color.gray);
		}
		final SimpleDateFormat sdf = new SimpleDateFormat(Messages.getString("DateChooser.7"), locale);
		final Calendar cal = Calendar.getInstance();
		// The first day of the shown month, so that DAY_OF_WEEK gives the column where day 1
		// starts.
		cal.set(currentMonthAndYear.get(Calendar.YEAR), currentMonthAndYear.get(Calendar.MONTH), 1);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so day 1 lands at index 6+dayOfWeek. For
		// example, a month starting on Wednesday (4) starts at index 10, the fourth column of row
		// two. A 31-day month starting on Saturday ends at index 43, which is inside the 49 cells.
		for (int x = 6 + dayOfWeek, day = 1; day <= daysInMonth; x++) {
			button[x].setText("" + day);
			// Today's color takes precedence when today is also the initial date.
			if (currentMonthAndYear.get(Calendar.YEAR) == todayYear && currentMonthAndYear.get(Calendar.MONTH) == todayMonth && day == todayDay) {
				button[x].setBackground(Constants.todayDateButtonBgColor);
			} else if (currentMonthAndYear.get(Calendar.YEAR) == initYear && currentMonthAndYear.get(Calendar.MONTH) == initMonth && day == initDay) {
				button[x].setBackground(Constants.selectedCellBgColor);
			} else {
				button[x].setBackground(Color.lightGray);
			}
			day++;
		}
		label.setFont(Constants.tahomaBold12Font); // current month label font
		label.setText(sdf.format(cal.getTime())); // current month label text

		setTitle(DialogTitlePrefix + " : " + sdf.format(cal.getTime()));
	}

	public String getPickedDate() {
		if (chosenDate.equals(""))
			return null;

		// Clicking a day disposes the dialog at once, so the displayed year and month are the ones
		// the click was made in. The day number is the clicked button's text.
		Calendar cal = Calendar.getInstance();
		cal.set(currentMonthAndYear.get(Calendar.YEAR), currentMonthAndYear.get(Calendar.MONTH), Integer.parseInt(chosenDate));

		return Util.getSimpleDateFormatter().format(cal.getTime());
	}
}
