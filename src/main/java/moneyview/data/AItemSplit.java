/*
 * Writes one split of an item as tagged text lines: the category line is always written, and memo,
 * amount and percent lines only when they hold a value.
 */
package moneyview.data;

import java.io.BufferedWriter;

/**************************************************
 Splits in an AItem.
 **************************************************/
public class AItemSplit
{
    public String category;
    public String memo;
    public long amount;
    public float percent;

    public void save(BufferedWriter bw) throws Exception
    {
        bw.write("S" + category + "\n");
        // Each optional field gets a line only when set: a non-empty memo, a nonzero amount, or a
        // positive percent.
        if (memo != null && memo.length() > 0)
            bw.write("E" + memo + "\n");
        if (amount != 0)
            bw.write("$" + Util.longAmountToString(amount) + "\n");
        if (percent > 0)
            bw.write("%" + percent + "\n");
    }
}
