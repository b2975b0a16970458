/*
 * Splits a category label at colons into a trimmed category and an optional subcategory, and
 * rejects any part shorter than three characters by throwing with a localized message.
 * getNormalizedLabel rebuilds the two parts as one label.
 */
package moneyview.data;

import java.util.StringTokenizer;

import moneyview.messages.Messages;

public class CategoryStrings {
	String category = null;
	String subCategory = null;

	public CategoryStrings(String categoryLabel) throws Exception {
		StringTokenizer l_st = new StringTokenizer(categoryLabel, ":");
		if (l_st.hasMoreTokens()) {
			String l_category = l_st.nextToken().trim();
			if (l_category.length() < 3) {
				category = null;
				throw new Exception(Messages.getString("CategoryStrings.1") + l_category + Messages.getString("CategoryStrings.2")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			category = l_category;
		}
		// Only the second token is read, so any later colon-separated parts are ignored.
		if (l_st.hasMoreTokens()) {
			String l_subCategory = l_st.nextToken().trim();
			// A blank subcategory, as in "Food: ", becomes null, so the label gets no subcategory
			// part.
			if ((l_subCategory != null) && (l_subCategory.length() == 0)) {
				l_subCategory = null;
			}
			if ((l_subCategory != null) && (l_subCategory.length() > 0) && (l_subCategory.length() < 3)) {
				subCategory = null;
				throw new Exception(Messages.getString("CategoryStrings.3") + l_subCategory + Messages.getString("CategoryStrings.4")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			subCategory = l_subCategory;
		}
	}
	/**
	 * Joins the parts with " : ", so " Food:Bread " yields "Food : Bread".
	 */
	public String getNormalizedLabel() {
		return category + ((subCategory != null) ? " : " + subCategory : ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
