/*
 * Builds sort comparators for AItem lists from a column code and a direction flag. Each comparator
 * orders by one field and breaks ties by date, except the date comparator, which breaks ties by
 * amount. The direction flag is captured by each anonymous class and negates the finished result,
 * so the tie-break order flips along with the main key.
 */
package moneyview.data;

import java.util.Comparator;

public class AItemComparators
{
    private static final String TAG = AItemComparators.class.getSimpleName();
    /**
     * Column codes passed to getComparator as comparatorType; any value not listed here falls
     * through to the date comparator.
     */
    public static final int DATE = 0;
    public static final int PAYEE = 1;
    public static final int CATEGORY = 2;
    public static final int AMOUNT = 3;
    public static final int NUM = 4;
    public static final int BALANCE = 5;
    public static final int MEMO = 6;
    public static final int CLEARED_RECONCILED = 7;

    /**
     * Returns a new comparator on every call; the default branch means the result is never null.
     */
    public static Comparator<AItem> getComparator(
            int comparatorType, final boolean ascending)
    {
        Comparator<AItem> l_comp = null;

        switch (comparatorType) {
            case PAYEE:
                l_comp = new Comparator<AItem>() {
                    public int compare(AItem ai1, AItem ai2) {
                        // Equal payees are ordered by date, so one payee's items stay
                        // chronological in ascending order and reverse in descending order.
                        int l_res = Util.compareStringIgnoreCase(ai1.payee,ai2.payee);
                        if (l_res == 0)
                            l_res = ai1.date.compareTo(ai2.date);
                        return ascending ? l_res : -l_res;
                    }
                    public String toString() {return "Payee comparator, ascending="+ascending;}
                };
                break;
            case CATEGORY:
                l_comp = new Comparator<AItem>() {
                    public int compare(AItem ai1, AItem ai2) {
                        // Compares the category text as shown to users rather than the stored
                        // string, so the sort matches what appears on screen.
                        int l_res = Util.compareStringIgnoreCase(
                                Util.getUserFriendlyCategoryString(ai1.category),
                                Util.getUserFriendlyCategoryString(ai2.category));
                        if (l_res == 0)
                            l_res = ai1.date.compareTo(ai2.date);
                        return ascending ? l_res : -l_res;
                    }
                    public String toString() {return "Category comparator, ascending="+ascending;}
                };
                break;
            case AMOUNT:
                l_comp = new Comparator<AItem>() {
                    public int compare(AItem ai1, AItem ai2) {
                        // Float.compare gives a total order, placing -0.0 before 0.0 and NaN after
                        // every other value, unlike the < and > operators.
                        int l_res = Float.compare(ai1.amount, ai2.amount);
                        if (l_res == 0)
                            l_res = ai1.date.compareTo(ai2.date);
                        return ascending ? l_res : -l_res;
                    }
                    public String toString() {return "Amount comparator, ascending="+ascending;}
                };
                break;
            case NUM:
                l_comp = new Comparator<AItem>() {
                    public int compare(AItem ai1, AItem ai2) {
                        int l_res = Util.compareStringIgnoreCase(ai1.num,ai2.num);
                        if (l_res == 0)
                            l_res = ai1.date.compareTo(ai2.date);
                        return ascending ? l_res : -l_res;
                    }
                    public String toString() {return "Num comparator, ascending="+ascending;}
                };
                break;
            case BALANCE:
                l_comp = new Comparator<AItem>() {
                    public int compare(AItem ai1, AItem ai2) {
                        int l_res = Float.compare(ai1.balance, ai2.balance);
                        if (l_res == 0)
                            l_res = ai1.date.compareTo(ai2.date);
                        return ascending ? l_res : -l_res;
                    }
                    public String toString() {return "Balance comparator, ascending="+ascending;}
                };
                break;
            case MEMO:
                l_comp = new Comparator<AItem>() {
                    public int compare(AItem ai1, AItem ai2) {
                        int l_res = Util.compareStringIgnoreCase(ai1.memo,ai2.memo);
                        if (l_res == 0)
                            l_res = ai1.date.compareTo(ai2.date);
                        return ascending ? l_res : -l_res;

                    }
                    public String toString() {return "Memo comparator, ascending="+ascending;}
                };
                break;
            case CLEARED_RECONCILED:
                l_comp = new Comparator<AItem>() {
                    public int compare(AItem ai1, AItem ai2) {
                        // weighted sum of the status flag bits
                        int l_v1 = (ai1.flags & AItem.FLAG_CLEARED) > 0 ? 1 : 0;
                        int l_v2 = (ai2.flags & AItem.FLAG_CLEARED) > 0 ? 1 : 0;
                        l_v1 += (ai1.flags & AItem.FLAG_RECONCILED) > 0 ? 2 : 0;
                        l_v2 += (ai2.flags & AItem.FLAG_RECONCILED) > 0 ? 2 : 0;
                        l_v1 += (ai1.flags & AItem.FLAG_LITIGIOUS) > 0 ? 4 : 0;
                        l_v2 += (ai2.flags & AItem.FLAG_LITIGIOUS) > 0 ? 4 : 0;
                        // Subtracting in reverse puts the higher weight first when ascending; for
                        // example, reconciled (2) against cleared (1) gives 1 - 2 = -1, so the
                        // reconciled item sorts first.
                        int l_res = l_v2 -l_v1;
                        if (l_res == 0)
                            l_res = ai1.date.compareTo(ai2.date);
                        return ascending ? l_res : -l_res;
                   }
                    public String toString() {return "Cleared and Reconciled comparator, ascending="+ascending;}
                };
                break;
            case DATE:
            default:
                l_comp = new Comparator<AItem>() {
                    public int compare(AItem ai1, AItem ai2) {
                        int l_res = ai1.date.compareTo(ai2.date);
                        // On equal dates the larger amount sorts first when ascending; for
                        // example, 50.0 against 20.0 yields -1. Equal amounts, or a NaN on either
                        // side, leave the result at 0.
                        if (l_res == 0) {
                            if (ai1.amount > ai2.amount)
                                l_res = -1;
                            if (ai1.amount < ai2.amount)
                                l_res = 1;
                        }
                        return ascending ? l_res : -l_res;
                    }
                    public String toString() {return "Date comparator, ascending="+ascending;}
                };
                break;
        }
        return l_comp;
    }
}
