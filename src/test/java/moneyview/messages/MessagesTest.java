/*
 * Tests the message texts for each language in Messages.languages_codes. It checks three things:
 * each key passed as a literal to getString in the main sources has a text, the default categories
 * pass the category rules, and a saved language choice is read back after the properties are
 * reloaded. Every language switch goes through useLanguage, which sets the locale property before
 * re-running Messages.init.
 */
package moneyview.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import moneyview.data.ACategory;
import moneyview.properties.HMProperties;

public class MessagesTest {

	private static void useLanguage(String code) {
		HMProperties.putProperty(HMProperties.HMY_LOCALE, code);
		Messages.init();
	}

	@Test
	void everyKeyOfTheSourcesHasATextInEachLanguage() throws Exception {
		Set<String> l_keys = new TreeSet<>();
		// Captures only a string literal argument, e.g. getString("MainWindow.10") yields
		// MainWindow.10; calls given a variable or a concatenation are not collected.
		Pattern l_call = Pattern.compile("getString\\(\\s*\"([^\"]*)\"\\s*\\)");
		try (Stream<Path> l_files = Files.walk(Paths.get("src/main/java"))) {
			for (Path l_f : (Iterable<Path>) l_files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				Matcher l_m = l_call.matcher(Files.readString(l_f));
				while (l_m.find())
					l_keys.add(l_m.group(1));
			}
		}
		// A floor on the count keeps the test from passing with an empty or near-empty key set,
		// where the per-language loop would check nothing.
		assertTrue(l_keys.size() > 300, "keys found: " + l_keys.size());
		for (String l_code : Messages.languages_codes) {
			useLanguage(l_code);
			Set<String> l_missing = new TreeSet<>();
			// A key with no text comes back wrapped in exclamation marks, so that exact string
			// marks it as missing.
			for (String l_key : l_keys)
				if (Messages.getString(l_key).equals("!" + l_key + "!"))
					l_missing.add(l_key);
			// Comparing against an empty set makes a failure list every missing key for that
			// language at once.
			assertEquals(Set.of(), l_missing, "language " + l_code);
		}
	}

	@Test
	void defaultCategoriesFollowTheCategoryRules() throws Exception {
		for (String l_code : Messages.languages_codes) {
			useLanguage(l_code);
			assertTrue(Messages.getDefaultCategories().length > 10);
			for (String l_cat : Messages.getDefaultCategories()) {
				// Its result is ignored, so only an exception from it can fail the test here.
				ACategory.checkNewCategoryBeforeAddind(l_cat);
				assertTrue(l_cat.contains(":"), l_cat);
				for (String l_reserved : Messages.getReservedKeywords())
					assertFalse(l_cat.contains(l_reserved), l_cat);
			}
		}
	}

	/** Options > Language: the choice is stored and the next start reads it. */
	@Test
	void languageChoiceIsKeptForTheNextStart(@TempDir Path home) throws Exception {
		// Points user.home at the temporary folder so the properties loaded and saved in this test
		// stay out of the real home.
		System.setProperty("user.home", home.toString());
		Files.createDirectory(home.resolve(".moneyview"));
		HMProperties.loadProperties();
		useLanguage("en");
		assertEquals("File", Messages.getString("MainWindow.10"));

		Messages.saveLocaleSetting("fr");

		// next start: the stored properties, not the memory, give the language
		HMProperties.putProperty(HMProperties.HMY_LOCALE, "en");
		HMProperties.loadProperties();
		Messages.init();
		// MainWindow.10 reads File in English and Fichier in French, so this shows the stored
		// choice won over the en put just before.
		assertEquals("Fichier", Messages.getString("MainWindow.10"));
		// Checks that the reserved keywords were reloaded in the stored language too, not only the
		// plain texts.
		assertEquals("Virement", Messages.getReservedKeywords()[1]);
	}
}
