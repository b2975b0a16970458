/*
 * Keeps the category labels in one static list shared by all callers, plus two flags. sorted
 * records whether the list must be re-sorted with Util's collator, and saved records whether it
 * differs from what was last written to properties. Labels are stored in the normalized form given
 * by CategoryStrings. restoreFromProperties reads keys starting with "hmy.category", and
 * putCategoriesInProperties rewrites them as hmy.category1 to hmy.categoryN. Default categories
 * from Messages can be added, or removed when no Account or APlannedItem refers to them. Launcher
 * calls cleanCategories after Messages.init, so the NoCategory label lookup can be resolved.
 */
package moneyview.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import moneyview.Logger;
import moneyview.io.KvmStore;
import moneyview.messages.Messages;

public class ACategory {
   
    private static final String TAG = ACategory.class.getSimpleName();
    /**
     * Holds normalized labels; addIfDontExist keeps duplicates out by checking before it adds.
     */
    private static List<String> categories = new ArrayList<>();
    /**
     * While true, putCategoriesInProperties does nothing; every add or remove through this class's
     * methods clears it.
     */
    private static boolean saved = true;
    private static boolean sorted = true;
    /**
     * Does nothing while sorted is true, so callers can call it freely; only changes to the list
     * make it do work.
     */
    public static void sort() {
        if (sorted) {
            Logger.verbose(TAG, "sort: canceled (no changes)");
        } else {
            Logger.verbose(TAG, "sort: " + categories.size() + " elements");
            Collections.sort(categories, Util.getCollator());
            sorted = true;
        }
    }
    
    public static CategoryStrings addIfDontExist(String category) throws Exception {
        return addIfDontExist(category, true);
    }

    /**
     * With checkCategory false, the no-category label and "null" are accepted; the loaders for
     * properties and defaults use this. It returns the CategoryStrings even when the label already
     * exists, and returns null only for a rejected label.
     */
    public static CategoryStrings addIfDontExist(String category, boolean checkCategory) throws Exception {
        if (checkCategory && (category != null)) {
            // don't add categories that have label of "undefined category"
            if (category.equals(Messages.getString("NoCategory"))) {
                return null;
            }
            if (category.equals("null")) {
                return null;
            }
        }
        CategoryStrings l_catS = new CategoryStrings(category);
        // The membership test uses the normalized label, so inputs that normalize alike are stored
        // once.
        if (!categories.contains(l_catS.getNormalizedLabel())) {
            categories.add(l_catS.getNormalizedLabel());
            sorted = false;
            saved = false;
        }
        return l_catS;
    }
    
    /**
     * Drops the no-category label, "null" and "<aucune>" without clearing saved or sorted, so
     * these removals only reach the properties if some other change clears saved.
     */
    public static void cleanCategories() {
        List<String> l_toBeRemoved = new ArrayList<>();
        for (String l_cat : categories) {
            if (l_cat.equals(Messages.getString("NoCategory"))) {
                l_toBeRemoved.add(l_cat);
            }
            if (l_cat.equals("null")) {
                l_toBeRemoved.add(l_cat);
            }
            if (l_cat.equals("<aucune>")) {
                l_toBeRemoved.add(l_cat);
            }
            // TODO remove empty non-printable or all cat content
        }
        // Removal happens in a second pass so the list is not modified while it is being iterated.
        for (String l_cat : l_toBeRemoved) {
            categories.remove(l_cat);
        }
    }
    
    public static void removeIfExists(String category) {
        if (categories.contains(category)) {
            categories.remove(category);
            sorted = false;
            saved = false;
        }
    }
    
    public static boolean contains(String category) {
        return categories.contains(category);
    }

    /**
     * Returns a fresh list that leaves out labels starting with "[", so callers cannot change the
     * store; it is in sorted order only if sort has run since the last change.
     */
    public static final List<String> getCategories() {
        List<String> l_catList = new ArrayList<>();
        for (String l_cat : categories) {
            if (!l_cat.startsWith("[")) {
                l_catList.add(l_cat);
            }
        }
        return l_catList;
    }

    /**
     * Update categories from properties
     *
     * @param props
     */
    public static void restoreFromProperties(KvmStore props) {
        // Any key with this prefix counts, whatever follows it, and values are added without
        // checks; existing entries are kept, so a restore merges.
        for (String l_s : props.getKvm().keySet()) {
            if (l_s.startsWith("hmy.category")) {
                try {
                    addIfDontExist(props.get(l_s), false);
                } catch (Exception e) {
                    Logger.error(TAG, "restoreFromProperties: inserting category '" + l_s + "': " + e.getMessage());
                }
            }
        }
        // Setting sorted to false forces a sort even when no label was new.
        sorted = false;
        sort();
    }

    /**
     * Update props from current categories. Clean properties of previous
     * category entries
     *
     * @param props
     */
    public static void putCategoriesInProperties(KvmStore props) {
        // saved is left unchanged here, so repeated calls rewrite the keys again until
        // setSaved(true) is called.
        if (!saved) { // avoid saving categories twice
            // first delete properties for previous categories
            List<String> l_tbrArray = new ArrayList<>();
            // Keys are gathered first, so the map's key set is not modified while it is being
            // iterated.
            for (String l_s : props.getKvm().keySet()) {
                if (l_s.startsWith("hmy.category")) {
                    l_tbrArray.add(l_s);
                }
            }
            for (String l_key : l_tbrArray) {
                props.remove(l_key);
            }
            // now update properties with new categories
            int l_catCount = 0;
            // Numbering starts at 1 in list order, so three categories give hmy.category1 to
            // hmy.category3; stale higher-numbered keys were already removed above.
            for (String l_cat : categories) {
                l_catCount++;
                props.put("hmy.category" + l_catCount, l_cat);
            }
        }
    }

    public static void setSaved(boolean saved) {
        ACategory.saved = saved;
    }
    public static boolean getSaved() {
        return saved;
    }

    /**
     * Check if newCategory can be added to categories (static, lib level) Throws
     * exceptions for errors
     *
     * @param newCategory
     */
    public static void checkNewCategoryBeforeAddind(String newCategory) throws Exception {
        // Checks run in order, and the first failure throws with a localized message. Example:
        // "a:b:c" has indexOf 1 and lastIndexOf 3, so it fails the single-colon check. Banning '['
        // keeps new labels visible, since getCategories hides labels starting with "[".
        if ((newCategory == null) || (newCategory.length() < 2)) {
            throw new Exception(Messages.getString("CategoriesDialog.54")); // Missing or too short category label
        }
        CategoryStrings l_catS = new CategoryStrings(newCategory);
        if (categories.contains(l_catS.getNormalizedLabel())) {
            throw new Exception(Messages.getString("CategoriesDialog.48")); // Category already exists
        }
        if (newCategory.indexOf(":") != newCategory.lastIndexOf(":")) {
            throw new Exception(Messages.getString("CategoriesDialog.50")); // Sub category must have a single ':' character
        }
        if (newCategory.contains("[") || newCategory.contains("]") || newCategory.contains(",")) {
            throw new Exception(Messages.getString("CategoriesDialog.52")); // Category must not have '[' or ']' or ','
        }

    }

    /**
     * locale is only logged. A default is removed only when no account lists it and no planned
     * item refers to it.
     */
    public static void removeUnusedDefaultCategories(String locale) throws Exception {
        // TODO add parameter for checks, when categories should *not* be removed
        // for instance in RemoveAccountDialog
        Logger.info(TAG, "removeUnusedDefaultCategories(" + locale + ")");
        String[] l_cats = Messages.getDefaultCategories();
        for (int i = 0; i < l_cats.length; i++) {
            CategoryStrings l_catS = new CategoryStrings(l_cats[i]);
            String l_removeCat = l_catS.getNormalizedLabel();
            if (ACategory.contains(l_removeCat)) {
                List<Account> l_accList = Account.checkIfCategoryIsReferenced(l_removeCat);
                if (l_accList.isEmpty()) {
                    // if account list is not empty, category is referenced
                    // check if category is referenced by a plannedItem
                    if (!APlannedItem.checkIfCategoryIsReferenced(l_removeCat)) {
                        removeIfExists(l_removeCat);
                        // removeIfExists has already cleared both flags, so these assignments
                        // change nothing further; the sort at the end reorders the list.
                        sorted = false;
                        saved = false;
                    }
                }
            }
        }
        sort();
    }

    /**
     * locale is only logged. Checks are skipped, a failure on one entry is logged and the loop
     * goes on, and nothing here sorts the result.
     */
    public static void addDefaultCategories(String locale) {
        Logger.info(TAG, "addDefaultCategories(" + locale + ")");
        // directly add categories, check has been done b4
        String[] l_cats = Messages.getDefaultCategories();
        for (int i = 0; i < l_cats.length; i++) {
            try {
                addIfDontExist(l_cats[i], false);
            } catch (Exception e) {
                Logger.error(TAG, "addDefaultCategories: inserting category '" + l_cats[i] + "': " + e.getMessage());
            }
        }
    }
    
    
}
