/*
 * Keeps the program-wide list of recurring planned operations in static state and gives each
 * operation an account name and a periodicity code that drive its date arithmetic. Static methods
 * edit, sort, query, save and load the shared list, and the file stores a version line, a
 * graphDays line and then one record per item. Change tracking is split: list changes clear
 * itemsSaved, per-item edits clear each item's inherited saved flag, and isSaved merges both so
 * that saveItems can skip needless writes. Instance methods move an item's date by whole periods,
 * measure how late it is, and copy an occurrence into its target account as a real operation.
 * getPlannedDelta forecasts a balance change by walking each item's occurrences up to a date,
 * adding amounts booked on the account and subtracting those that name it as a "[name]" transfer
 * category.
 */
package moneyview.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import moneyview.Logger;
import moneyview.io.IOUtil;
import moneyview.messages.Messages;
import moneyview.properties.HMProperties;
import moneyview.properties.Versions;

/**
 * AbstractPlannedItem
 *
 */
public class APlannedItem extends AItem {
    private static final String TAG = APlannedItem.class.getSimpleName();



    // planned operations
    public static List<APlannedItem> plannedItems = new ArrayList<APlannedItem>();
    /**
     * List-level dirty flag, set false by addItem, removeItem and setGraphDays and set true only
     * after saveItems has written and closed the file; edits inside an item use that item's saved
     * flag instead.
     */
    private static boolean itemsSaved = true;


    /**
     * Queries compare it with equals against a given name, so listed items are expected to carry a
     * non-null account name.
     */
    String accountName = null;
    /**
     * Zero until set; for any code outside the nine constants getPeriodicityLabel returns null and
     * addPeriod leaves a calendar unchanged.
     */
    int periodicity;//one of the PERIODICITY_* codes

    // **** extended attributes ****
    public static final String EXT_KEY_ACCOUNT_NAME = "accName";
    /**
     * Keys under which save stores accountName and periodicity and the file-reading constructor
     * reads them back, so renaming them stops existing files from loading these fields.
     */
    public static final String EXT_KEY_PERIODICITY = "periodicity";

    public static final String PLANNED_ITEMS_FILENAME = "plannedOp.hpmy";
    /**
     * Written to the file as the header line graphDays=<n> and read back by loadItems; it keeps
     * its current value when a file has no such line.
     */
    private static int graphDays = 90;
    static final String graphDaysFileEntry = "graphDays";

    /**
     * Codes are written to files as plain integers, so renumbering them would change the meaning
     * of saved items.
     */
    public static final int PERIODICITY_DAY = 1;
    public static final int PERIODICITY_WEEK = 2;
    public static final int PERIODICITY_2xWEEKS = 3;
    public static final int PERIODICITY_MONTH = 4;
    public static final int PERIODICITY_2xMONTHS = 5;
    public static final int PERIODICITY_3xMONTHS = 6;
    public static final int PERIODICITY_HALF_YEAR = 7;
    public static final int PERIODICITY_YEAR = 8;
    public static final int PERIODICITY_2xYEARS = 9;


    public APlannedItem() {
        super();
    }

    /**
     * The superclass copies the common fields; only the two fields of this class are copied here.
     */
    public APlannedItem(APlannedItem copySrc, boolean copyCategory) {
        super(copySrc, copyCategory);
        periodicity = copySrc.periodicity;
        accountName = copySrc.accountName;
    }

    /**
     * Maps a code to its localized label for the current Messages strings; any other code gives
     * null, which the occurrence loops use to count a single occurrence.
     */
    public static String getPeriodicityLabel(int periodicity) {

        switch (periodicity) {
            case PERIODICITY_DAY:
                return Messages.getString("plannedOperationPeriodicityDaily");
            case PERIODICITY_WEEK:
                return Messages.getString("plannedOperationPeriodicityWeekly");
            case PERIODICITY_2xWEEKS:
                return Messages.getString("plannedOperationPeriodicityBiweekly");
            case PERIODICITY_MONTH:
                return Messages.getString("plannedOperationPeriodicityMonthly");
            case PERIODICITY_2xMONTHS:
                return Messages.getString("plannedOperationPeriodicityBimonthly");
            case PERIODICITY_3xMONTHS:
                return Messages.getString("plannedOperationPeriodicityThreeMonthly");
            case PERIODICITY_HALF_YEAR:
                return Messages.getString("plannedOperationPeriodicitySemester");
            case PERIODICITY_YEAR:
                return Messages.getString("plannedOperationPeriodicityAnnual");
            case PERIODICITY_2xYEARS:
                return Messages.getString("plannedOperationPeriodicityBiannual");
            default:
                return null;
        }

    }

    /**
     * Inverse of getPeriodicityLabel, matching the exact localized text, and it returns -1 when no
     * label matches.
     */
    public static int getPeriodicityFromLabel(String periodicityLabel) {
        if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityDaily"))) {
            return PERIODICITY_DAY;
        }
        if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityWeekly"))) {
            return PERIODICITY_WEEK;
        }
        if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityBiweekly"))) {
            return PERIODICITY_2xWEEKS;
        }
        if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityMonthly"))) {
            return PERIODICITY_MONTH;
        }
        if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityBimonthly"))) {
            return PERIODICITY_2xMONTHS;
        }
        if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityThreeMonthly"))) {
            return PERIODICITY_3xMONTHS;
        }
        if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicitySemester"))) {
            return PERIODICITY_HALF_YEAR;
        }
        if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityAnnual"))) {
            return PERIODICITY_YEAR;
        }
        if (periodicityLabel.equals(Messages.getString("plannedOperationPeriodicityBiannual"))) {
            return PERIODICITY_2xYEARS;
        }
        return -1;
    }

    public static APlannedItem getItem(int index) {
        return plannedItems.get(index);
    }

    public static int getItemListSize() {
        return plannedItems.size();
    }

    /**
     * Appends without resorting, so callers relying on date order must call sort afterwards.
     */
    public static boolean addItem(APlannedItem newAItem) {
        itemsSaved = false;
        return plannedItems.add(newAItem);
    }

    /**
     * ArrayList.remove(int) throws for an index out of range, so a bad index never reaches the
     * flag update.
     */
    public static APlannedItem removeItem(int index) {
        APlannedItem l_api = plannedItems.remove(index);
        if (l_api != null) {
            itemsSaved = false;
        }
        return l_api;

    }

    /**
     * Removal matches by equals, the same test as indexOf, so the flag changes only when a
     * matching element exists.
     */
    public static boolean removeItem(APlannedItem item) {
        int l_index = plannedItems.indexOf(item);
        if (l_index < 0) {
            return false;
        }
        itemsSaved = false;
        return plannedItems.remove(item);
    }

    public static int indexOf(APlannedItem aItem) {
        return plannedItems.indexOf(aItem);
    }

    /**
     * Returns false if the list itself changed or any single item has unsaved edits; true only
     * when both are clean.
     */
    public static boolean isSaved() {
        if (!itemsSaved) {
            return itemsSaved;
        }

        for (APlannedItem l_api : plannedItems) {
            if (!l_api.saved) {
                return l_api.saved;
            }
        }
        return itemsSaved;
    }


    /**
     * Reorders the shared list in place, so indexes previously obtained from indexOf or used with
     * getItem may point to other items afterwards.
     */
    public static void sort(int sortType, boolean ascending) {
        Comparator<AItem> l_comp = AItemComparators.getComparator(sortType, ascending);
        Collections.sort(plannedItems, l_comp);
    }

    /**
     * Returns the planned items on the given account whose amount is within a factor 1.5 of the given amount
     * and whose date lies within 0.75 period (at most 62 days) around the given date.
     *
     * @param accountName
     * @param amount
     * @param date
     * @return
     */
    public static List<APlannedItem> getNextOccurrencesOnAccount(String accountName, long amount, Date date) {
        // The widest window allowed on each side in days, whatever the periodicity.
        int maxAbsolutDelayInDays = 62;
        double maxPeriodsDelay = 0.75;
        double maxAmountRatio = 1.5;

        List<APlannedItem> l_res = new ArrayList<APlannedItem>();
        // Sorting here reorders the shared list as a side effect, so the result comes back in
        // ascending date order.
        sort(AItemComparators.DATE, true);
        GregorianCalendar l_gc1ref = new GregorianCalendar();
        l_gc1ref.setTime(date);
        GregorianCalendar l_gc2ref = new GregorianCalendar();
        l_gc2ref.setTime(date);

        for (APlannedItem l_api : plannedItems) {
            // Amount filter is strict on both sides and uses absolute values: for amount 10000 an
            // item passes only if its absolute amount is above 6666.67 and below 15000, whatever
            // the signs.
            if (l_api.accountName.equals(accountName)
                    && Math.abs(l_api.getLongAmount()) < Math.abs(amount * maxAmountRatio)
                    && Math.abs(l_api.getLongAmount()) > Math.abs(amount / maxAmountRatio)) {
                GregorianCalendar l_gc1 = new GregorianCalendar();
                l_gc1.setTime(l_gc1ref.getTime());
                GregorianCalendar l_gc2 = new GregorianCalendar();
                l_gc2.setTime(l_gc2ref.getTime());
                // Each item gets its own window from its own periodicity: monthly gives
                // (int)(31*0.75)=23 days on each side, while yearly gives 274 days, cut down to
                // 62.
                addPeriods(l_gc1, -maxPeriodsDelay, l_api.periodicity, maxAbsolutDelayInDays);
                addPeriods(l_gc2, maxPeriodsDelay, l_api.periodicity, maxAbsolutDelayInDays);
                GregorianCalendar l_gcDate = new GregorianCalendar();
                l_gcDate.setTime(l_api.getDate());
                // Both bounds are exclusive, so an item exactly on a window edge is not returned.
                if (l_gc1.before(l_gcDate) && l_gc2.after(l_gcDate))
                {
                    l_res.add(l_api);
                }
            }
        }
        return l_res;
    }


    /**
     * Without forceSave the write is skipped when isSaved reports nothing changed; the password is
     * handed unchanged to IOUtil for opening the writer.
     */
    public static void saveItems(boolean forceSave, String password) {
        if (!forceSave && isSaved()) {
            return;
        }

        BufferedWriter l_bw = null;
        try {
            Logger.debug(TAG, "saveItems(forceSave=" + forceSave + ")");
            // The file has a fixed name under the configured save location, so each save replaces
            // the previous planned-items file.
            l_bw = IOUtil.getBufferedWriter(HMProperties.getSaveLocation() + File.separator + PLANNED_ITEMS_FILENAME, password);
            IOUtil.writeUtf8Header(l_bw, "Account data for planned items");
            // loadItems reads this version line, and the graphDays line that follows it, before
            // any item records.
            l_bw.write("hmyVersion=2.4.0\n");
            l_bw.write(graphDaysFileEntry + "=" + graphDays + "\n");
            for (APlannedItem l_api : plannedItems) {
                l_api.save(l_bw);
            }
            l_bw.close(); // a write error on the last buffered lines leaves the items unsaved
            // Reached only when every write and the close succeed; on any exception the error is
            // logged and the list stays marked unsaved.
            itemsSaved = true;

        } catch (Exception ex) {
            Logger.error(TAG, "saveItems() : " + ex);
        } finally {
            try {
                if (l_bw != null) {
                    l_bw.close();
                }
            } catch (Exception ex) { /* */ }
        }

    }

    /**
     * Replaces the shared list with the file contents and sorts it by ascending date; a single bad
     * record is logged and skipped while the remaining records are still read.
     */
    public static void loadItems(String password) {
        BufferedReader l_br = null;
        String l_line = null;
        try {
            Logger.debug(TAG, "loadItems()");
            l_br = IOUtil.getBufferedReader(HMProperties.getSaveLocation() + File.separator + PLANNED_ITEMS_FILENAME, password);
            // The list is replaced only after the reader opened, so when the file is missing the
            // previous list stays in place.
            plannedItems = new ArrayList<APlannedItem>();
            l_line = l_br.readLine();
            //ignore comments
            while (l_line.startsWith("#")) {
                l_line = l_br.readLine();
            }
            // Header lines have the form key=value, split on '='.
            StringTokenizer l_st = new StringTokenizer(l_line, "=");
            // Default used when the first non-comment line carries no hmyVersion key.
            String l_accountVersion = "1.2.0";
            String l_currentToken = l_st.nextToken();
            if (l_currentToken.equals("hmyVersion")) {
                l_accountVersion = l_st.nextToken();
                l_line = l_br.readLine();
                l_st = new StringTokenizer(l_line, "=");
                l_currentToken = l_st.nextToken();
            }

            // Only logs for old files; the parsing below does not change with the version.
            if (Versions.versionsDiff("1.2.1", l_accountVersion) >= 0) {
                Logger.info(TAG, "Handling pre 1.2.1 version for planned items : " + l_accountVersion);
            }

            // The graphDays line is optional; when absent, graphDays keeps its current value.
            if (l_currentToken.equals(graphDaysFileEntry)) {
                graphDays = Integer.parseInt(l_st.nextToken());
            }
            while (true) {
                try {
                    l_line = l_br.readLine();
                    if (l_line == null) {
                        break;
                    }
                    // Each record starts at the line just read, and the constructor pulls any
                    // further lines it needs from the same reader, so the next readLine starts the
                    // next record.
                    APlannedItem l_api = new APlannedItem(l_line, l_br);
                    plannedItems.add(l_api);
                } catch (Exception ex) {
                    Logger.error(TAG, "loadItems() : error on one planned item=" + ex);
                }
            }
            // Loaded items come back in ascending date order, whatever order the file had.
            sort(AItemComparators.DATE, true);
        } catch (FileNotFoundException ex) {
            // A missing file is expected on first use, so it is logged as information and not as
            // an error.
            Logger.info(TAG, "loadItems() : No file for planned items");
        } catch (Exception ex) {
            Logger.error(TAG, "loadItems() : " + ex);
            ex.printStackTrace(System.err);
        } finally {
            try {
                if (l_br != null) {
                    l_br.close();
                }
            } catch (Exception ex) { /* */ }
        }

    }

    /**
     * @param accountName
     * @param targetDate
     * @return planned add on account  = planned amounts on operation having accountName as account - planned amounts on operations having accountName as category
     */
    public static long getPlannedDelta(String accountName, Date targetDate) {
        // Sums in the stored long amount units, with the same sign convention as the items'
        // amounts.
        long l_res = 0;
        for (APlannedItem l_api : plannedItems) {
            // Occurrences count from the item's date, with hour, minute and second cleared, up to
            // and including targetDate. For example a monthly item on Jan 10 with amount -5000 and
            // target Mar 15 counts Jan 10, Feb 10 and Mar 10, giving -15000.
            if (l_api.accountName.equals(accountName)) {
                GregorianCalendar l_gc = new GregorianCalendar();
                l_gc.setTime(l_api.date);
                l_gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
                l_gc.set(GregorianCalendar.MINUTE, 0);
                l_gc.set(GregorianCalendar.SECOND, 0);
                while (l_gc.getTime().compareTo(targetDate) <= 0) {
                    l_res += l_api.amount;
                    // Besides counting one occurrence, this stop is needed because addPeriod does
                    // not move the calendar for such codes, so the loop would never end.
                    if (getPeriodicityLabel(l_api.periodicity) == null) {
                        break; // no period to add: a single occurrence
                    }
                    l_api.addPeriod(l_gc);
                }
            }
            // An item whose category is "[accountName]" is a transfer into this account, so its
            // amount is taken off; an item that matches both tests cancels out to zero.
            if (l_api.category != null && l_api.category.equals("[" + accountName + "]")) {
                GregorianCalendar l_gc = new GregorianCalendar();
                l_gc.setTime(l_api.date);
                l_gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
                l_gc.set(GregorianCalendar.MINUTE, 0);
                l_gc.set(GregorianCalendar.SECOND, 0);
                while (l_gc.getTime().compareTo(targetDate) <= 0) {
                    l_res -= l_api.amount;
                    if (getPeriodicityLabel(l_api.periodicity) == null) {
                        break; // no period to add: a single occurrence
                    }
                    l_api.addPeriod(l_gc);
                }
            }
        }
        return l_res;
    }

    /**
     * Renames the account both where items are booked and where they name it as a transfer
     * category "[name]"; only the items themselves are marked unsaved, which isSaved still
     * detects.
     */
    public static void changeAccountNameOnPlannedItems(String oldAccountName, String newAccountName) {
        for (APlannedItem l_api : plannedItems) {
            if (l_api.accountName.equals(oldAccountName)) {
                l_api.accountName = newAccountName;
                l_api.saved = false;
            }
            if (l_api.category != null && l_api.category.equals("[" + oldAccountName + "]")) {
                l_api.category = "[" + newAccountName + "]";
                l_api.saved = false;
            }
        }
    }

    @Override
    public void save(BufferedWriter bw) throws Exception {
        // The two fields are copied into the extended attributes first because super.save writes
        // those attributes, not the fields.
        this.setExtAttribute(EXT_KEY_ACCOUNT_NAME, accountName);
        this.setExtAttribute(EXT_KEY_PERIODICITY, "" + periodicity);
        super.save(bw);
    }

    /**
     * Reads the common fields through the superclass, then takes accountName and periodicity from
     * the extended attributes. A missing periodicity attribute makes parseInt throw, which
     * switches to the fallback below.
     */
    public APlannedItem(String firstLine, BufferedReader br) throws Exception {
        super(firstLine, br, false);
        try {
            accountName = getExtAttribute(EXT_KEY_ACCOUNT_NAME);
            periodicity = Integer.parseInt(getExtAttribute(EXT_KEY_PERIODICITY));
        } catch (Exception ex) {
            try {
                // Fallback format is "account|code" in hmoneyExt, e.g. "Checking|4" gives
                // accountName Checking and monthly periodicity; with only one token, periodicity
                // stays 0.
                StringTokenizer l_st = new StringTokenizer(this.hmoneyExt, "|");
                if (l_st.hasMoreTokens()) {
                    accountName = l_st.nextToken();
                    if (l_st.hasMoreTokens()) {
                        periodicity = Integer.parseInt(l_st.nextToken());
                    }
                }
            } catch (Exception ex2) {
                Logger.error(TAG, "APlannedItem constructor: EX2=" + ex2 + " , hmoneyExt=" + this.hmoneyExt + " , UUID=" + this.uuid);
                // Rethrown so that loadItems logs and skips this record instead of adding an item
                // with no account.
                throw ex2;
            }

        }
    }

    /**
     * Returns the first other item sharing the given uuid, telling items apart by hashCode so that
     * notThis itself is passed over; null when there is none.
     */
    public static APlannedItem getAPlannedItemByUuid(UUID uuid, APlannedItem notThis) {
        for (APlannedItem l_api : plannedItems) {
            if (l_api.uuid.equals(uuid) && l_api.hashCode() != notThis.hashCode()) {
                return l_api;
            }
        }
        return null;
    }

    public void setCategory(String category) {
        // The localized "no category" label is stored as null.
        if (category != null && category.equals(Messages.getString("NoCategory"))) {
            category = null;
        }

        // An unchanged category returns early so the item is not marked unsaved.
        if (Util.compareString(this.category, category) == 0) {
            return;
        }
        this.category = category;
        this.saved = false;

        //a transfer category is stored as "[accountName]"
        if (category != null && category.startsWith(Messages.getString("TransferOperationBaseCategory"))) {
            // Text before the first ':' is the transfer base label and is skipped; the trimmed
            // text after it is the target account, stored as "[account]". With no account part,
            // the category keeps the given text.
            StringTokenizer l_st = new StringTokenizer(category, ":");
            l_st.nextToken();    //ignore Categorybase

            String l_transferAccountName = l_st.hasMoreTokens() ? l_st.nextToken().trim() : null;

            if (l_transferAccountName != null) {
                this.category = "[" + l_transferAccountName + "]";
            }
        }
    }


    /**
     * Moves the date forward by exactly one period, e.g. a monthly item on Jan 10 moves to Feb 10;
     * with an unknown code the date stays the same but the item is still marked unsaved.
     */
    public void ignoreNextOccurrence() {
        GregorianCalendar l_gc = new GregorianCalendar();
        l_gc.setTime(this.getDate());
        this.addPeriod(l_gc);
        this.setDate(l_gc.getTime());
        saved = false;
    }

    /**
     * Advances the date period by period until it is no longer before today's midnight, e.g. a
     * monthly item on Jan 10 seen on Mar 15 ends on Apr 10; a date already today or later is left
     * as is.
     */
    public void ignoreAllPassedOccurrences() {
        GregorianCalendar l_gc = new GregorianCalendar();
        l_gc.setTime(new Date());
        l_gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
        l_gc.set(GregorianCalendar.MINUTE, 0);
        l_gc.set(GregorianCalendar.SECOND, 0);
        Date l_now = l_gc.getTime();
        l_gc.setTime(this.getDate());
        while (l_now.compareTo(this.getDate()) > 0) {
            this.addPeriod(l_gc);
            this.setDate(l_gc.getTime());
        }
        saved = false;
    }


    /**
     * Books a copy of the current occurrence on the account found by accountName, marked cleared
     * and reconciled with a planned item; this planned item and its date are left unchanged.
     */
    public void enterInTargetAccount() {
        Account l_ta = Account.getAccountByName(accountName);
        AItem l_ai = new AItem();
        l_ai.setDate(this.getDate());
        l_ai.setNum(this.getNum());
        l_ai.setLongAmount(this.getLongAmount());
        l_ai.setPayee(this.getPayee());
        l_ai.setCategory(this.getCategory(), l_ta);
        l_ai.setReconciliatedWithPlanned(true);
        l_ai.setMemo(this.getMemo());
        l_ai.setCleared(true);
        l_ta.addItem(l_ai);
    }


    @Override
    public String getAccountName() {
        return accountName;
    }

    /**
     * Setting the same name returns early so the item stays saved.
     */
    @Override
    public void setAccountName(String accountName) {
        if (Util.compareString(this.accountName, accountName) == 0) {
            return;
        }
        this.accountName = accountName;
        this.saved = false;
    }


    public int getPeriodicity() {
        return periodicity;
    }


    /**
     * Setting the same code returns early so the item stays saved.
     */
    public void setPeriodicity(int periodicity) {
        if (this.periodicity == periodicity) {
            return;
        }
        this.periodicity = periodicity;
        this.saved = false;
    }



    /**
     * Moves gc by a fractional number of periods approximated in fixed units, each a little longer
     * than the period, truncated by the int cast and capped at maxAbsolutDelayInDays before the
     * sign is applied. An unknown code leaves gc unchanged.
     */
    public static void addPeriods(GregorianCalendar gc, double periodCount, int periodicity, int maxAbsolutDelayInDays) {

        int l_sign = 1;
        if (periodCount < 0) {
            l_sign = -1;
        }
        periodCount = Math.abs(periodCount);
        switch (periodicity) {
            case PERIODICITY_DAY:
                // Daily steps are counted in hours, 25 per period, so 0.75 period gives 18 hours;
                // the cap is converted to hours as 24 per day.
                gc.add(Calendar.HOUR_OF_DAY, l_sign * Math.min((int) (25. * periodCount), 24 * maxAbsolutDelayInDays));
                break;
            case PERIODICITY_WEEK:
                // Weekly uses 8 days per period, so 0.75 period gives (int)6.0 = 6 days.
                gc.add(Calendar.DAY_OF_MONTH, l_sign * Math.min((int) (8. * periodCount), maxAbsolutDelayInDays));
                break;
            case PERIODICITY_2xWEEKS:
                gc.add(Calendar.DAY_OF_MONTH, l_sign * Math.min((int) (15. * periodCount), maxAbsolutDelayInDays));
                break;
            case PERIODICITY_MONTH:
                gc.add(Calendar.DAY_OF_MONTH, l_sign * Math.min((int) (31. * periodCount), maxAbsolutDelayInDays));
                break;
            case PERIODICITY_2xMONTHS:
                gc.add(Calendar.DAY_OF_MONTH, l_sign * Math.min((int) (62. * periodCount), maxAbsolutDelayInDays));
                break;
            case PERIODICITY_3xMONTHS:
                gc.add(Calendar.DAY_OF_MONTH, l_sign * Math.min((int) (92. * periodCount), maxAbsolutDelayInDays));
                break;
            case PERIODICITY_HALF_YEAR:
                gc.add(Calendar.DAY_OF_MONTH, l_sign * Math.min((int) (183. * periodCount), maxAbsolutDelayInDays));
                break;
            case PERIODICITY_YEAR:
                gc.add(Calendar.DAY_OF_MONTH, l_sign * Math.min((int) (366. * periodCount), maxAbsolutDelayInDays));
                break;
            case PERIODICITY_2xYEARS:
                gc.add(Calendar.DAY_OF_MONTH, l_sign * Math.min((int) (731. * periodCount), maxAbsolutDelayInDays));
                break;
        }
    }

    /**
     * Uses calendar arithmetic, so month steps keep the day of month where possible. From Jan 31
     * one month gives Feb 28 or 29, and later steps from that calendar continue from the clamped
     * day.
     */
    public void addPeriod(GregorianCalendar gc) {
        switch (periodicity) {
            case PERIODICITY_DAY:
                gc.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case PERIODICITY_WEEK:
                gc.add(Calendar.WEEK_OF_YEAR, 1);
                break;
            case PERIODICITY_2xWEEKS:
                gc.add(Calendar.WEEK_OF_YEAR, 2);
                break;
            case PERIODICITY_MONTH:
                gc.add(Calendar.MONTH, 1);
                break;
            case PERIODICITY_2xMONTHS:
                gc.add(Calendar.MONTH, 2);
                break;
            case PERIODICITY_3xMONTHS:
                gc.add(Calendar.MONTH, 3);
                break;
            case PERIODICITY_HALF_YEAR:
                gc.add(Calendar.MONTH, 6);
                break;
            case PERIODICITY_YEAR:
                gc.add(Calendar.YEAR, 1);
                break;
            case PERIODICITY_2xYEARS:
                gc.add(Calendar.YEAR, 2);
                break;
        }
    }

    /**
     * Whole days from the item's date to targetDate, both taken at midnight; positive when the
     * item is overdue, negative when it is still in the future, e.g. date Mar 10 and target Mar 15
     * give 5.
     */
    public int getAtDateLatenessInDays(Date targetDate) {
        GregorianCalendar l_gc = new GregorianCalendar();
        l_gc.setTime(targetDate);
        l_gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
        l_gc.set(GregorianCalendar.MINUTE, 0);
        l_gc.set(GregorianCalendar.SECOND, 0);
        Date l_td = l_gc.getTime();
        l_gc.setTime(date);
        l_gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
        l_gc.set(GregorianCalendar.MINUTE, 0);
        l_gc.set(GregorianCalendar.SECOND, 0);
        Date l_d = l_gc.getTime();
        return (int) Math.round((l_td.getTime() - l_d.getTime()) / (1000 * 24 * 3600.)); // days of 23 or 25 hours count whole
    }

    /**
     * Counts occurrences falling before targetDate's midnight, starting one day after the item's
     * date. A monthly item on Jan 10 gives 0 on Jan 11, 1 on Jan 12 and 3 on Mar 12 (Jan 11, Feb
     * 11 and Mar 11 each fall before the target).
     */
    public int getLateOccurrencesCountAtDate(Date targetDate) {
        int l_res = 0;
        GregorianCalendar l_gc = new GregorianCalendar();
        l_gc.setTime(targetDate);
        l_gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
        l_gc.set(GregorianCalendar.MINUTE, 0);
        l_gc.set(GregorianCalendar.SECOND, 0);
        Date l_td = l_gc.getTime();
        l_gc.setTime(date);
        l_gc.set(GregorianCalendar.HOUR_OF_DAY, 0);
        l_gc.set(GregorianCalendar.MINUTE, 0);
        l_gc.set(GregorianCalendar.SECOND, 0);
        l_gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
        while (l_gc.getTime().compareTo(l_td) < 0) {
            l_res++;
            if (getPeriodicityLabel(periodicity) == null) {
                break; // no period to add: a single occurrence
            }
            addPeriod(l_gc);
        }
        return l_res;
    }

    public static int getGraphDays() {
        return graphDays;
    }

    /**
     * graphDays is written in the file header, so a real change marks the list unsaved while an
     * equal value does nothing.
     */
    public static void setGraphDays(int graphDays) {
        if (APlannedItem.graphDays == graphDays) {
            return;
        }
        itemsSaved = false;
        APlannedItem.graphDays = graphDays;
    }

    /**
     * Exact, case-sensitive match on the stored category, so a transfer is only found in its
     * stored "[account]" form.
     */
    public static boolean checkIfCategoryIsReferenced(String category) {
        for (APlannedItem l_api : plannedItems) {
            if (l_api.getCategory() != null && l_api.getCategory().equals(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Goes through setCategory, so the no-category label becomes null, transfer labels are
     * rewritten to "[account]", and only items that actually change are marked unsaved.
     */
    public static void changeCategoryOnPlannedItems(String oldCategory, String newCategory) {
        for (APlannedItem l_api : plannedItems) {
            if (l_api.getCategory() != null && Util.compareString(l_api.getCategory(), oldCategory) == 0) {
                l_api.setCategory(newCategory);
            }
        }
    }

}
