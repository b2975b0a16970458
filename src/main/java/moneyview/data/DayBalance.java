package moneyview.data;

import java.util.Date;

/**
 * Pairs a date with a long balance, printed as [date:balance].
 */
public class DayBalance {
	public Date date;
	public long balance;

	@Override
	public String toString (){
		return "[" + date.toString() + ":" + balance + "]";
	}
}
