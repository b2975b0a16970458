/*
 * Holds one account's projected balances as a list of date and amount pairs in the order add was
 * called, printed with the account name by toString.
 */
package moneyview.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccountFuturBalance {
	public List<DayBalance> dayBalances = new ArrayList<DayBalance>();
	public String accountName;

	public AccountFuturBalance(String accountName) {
		this.accountName = accountName;
	}

	public void add(Date date, long balance) {
		DayBalance l_db = new DayBalance();
		l_db.balance = balance;
		l_db.date = date;
		dayBalances.add(l_db);
	}

	@Override
	public String toString (){
		return "[account " + accountName + dayBalances.toString() + "]";
	}
}
