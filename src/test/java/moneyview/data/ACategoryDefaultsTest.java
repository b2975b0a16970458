/*
 * Checks the default categories round trip in French. After a user category exists, adding the
 * defaults must bring in every default label. Removing the unused ones must then leave only the
 * user category and the two categories set on an account item and a planned item.
 */
package moneyview.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import moneyview.messages.Messages;
import moneyview.properties.HMProperties;

/** Edit > Add default categories, then Remove unused default categories, in the current language. */
public class ACategoryDefaultsTest {

	@Test
	void addThenRemoveUnusedDefaultCategoriesKeepsTheUsedOnes() throws Exception {
		// Messages.init reads the language from this property, so it must come after putProperty
		// for getDefaultCategories to return the French list.
		HMProperties.putProperty(HMProperties.HMY_LOCALE, "fr");
		Messages.init();
		ACategory.addIfDontExist("Jardin : Plantes");

		ACategory.addDefaultCategories(HMProperties.getStringProperty("hmy.locale"));
		for (String l_cat : Messages.getDefaultCategories())
			assertTrue(ACategory.contains(new CategoryStrings(l_cat).getNormalizedLabel()), l_cat);

		Account l_a = new Account(false);
		l_a.accountName = "Courant";
		l_a.accountType = Account.ACCOUNT_TYPE_BANK;
		Account.openAccounts.add(l_a);
		AItem l_ai = new AItem(-50000);
		l_a.addItem(l_ai);
		l_ai.setCategory("Logement : Loyer", l_a);
		APlannedItem l_api = new APlannedItem();
		l_api.setCategory("Santé : Médecin");
		APlannedItem.addItem(l_api);

		ACategory.removeUnusedDefaultCategories(HMProperties.getStringProperty("hmy.locale"));
		assertEquals(Set.of("Jardin : Plantes", "Logement : Loyer", "Santé : Médecin"), new HashSet<>(ACategory.getCategories()));
	}
}
