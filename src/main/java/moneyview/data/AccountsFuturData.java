/*
 * Collects projected balances for several accounts and keeps a shared minimum and maximum that
 * start at -200000 and 200000.
 */
package moneyview.data;

import java.util.ArrayList;
import java.util.List;

public class AccountsFuturData {
	public List<AccountFuturBalance> accountFuturBalances = new ArrayList<AccountFuturBalance> ();
	public long afbMin = -200000;
	public long afbMax = 200000;
	
	/**
	 * Only ever widens the range: 150000 leaves both bounds unchanged, while -350000 lowers afbMin
	 * to -350000.
	 */
	public void setMinMax(long val) {
		if (val < afbMin)  afbMin = val;
		if (val > afbMax)  afbMax = val;
	}
	
	@Override
	public String toString (){
		String l_res = "[AccountsFuturData min=" + afbMin + " , max=" + afbMax + ",\n";
		for (AccountFuturBalance l_afb : accountFuturBalances) {
			l_res += l_afb.toString() + "\n";
		}
		return l_res;
	}
}
