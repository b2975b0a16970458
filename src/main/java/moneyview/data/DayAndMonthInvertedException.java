package moneyview.data;

/**
 * Checked exception that carries only a message and adds no fields.
 */
public class DayAndMonthInvertedException extends Exception {

	public DayAndMonthInvertedException(String s) {
		super(s);
	}
}
