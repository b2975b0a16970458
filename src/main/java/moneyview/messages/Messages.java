package moneyview.messages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import moneyview.Logger;
import moneyview.properties.HMProperties;

/**
 * The texts of the program in the current language, from the bundles messages_CODE.properties
 * beside this class.
 */
public class Messages {
	private static final String TAG = Messages.class.getSimpleName();
	private static final String BUNDLE_NAME = "moneyview.messages.messages";

	public static String[] languages = { "English", "Fran\u00e7ais" };
	public static String[] languages_codes = { "en", "fr" };

	private static ResourceBundle resourceBundle = loadBundle(null);

	/**
	 * The bundle of the language code (with none, the system language) when it is one of ours, else English.
	 */
	private static ResourceBundle loadBundle(String code) {
		String l_wanted = (code != null) ? code : Locale.getDefault().getLanguage();
		code = languages_codes[0];
		for (String l_code : languages_codes)
			if (l_code.equals(l_wanted))
				code = l_code;
		return ResourceBundle.getBundle(BUNDLE_NAME, new Locale(code), ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
	}

	/**
	 * (Re)load the texts for the language stored in the properties.
	 */
	public static void init() {
		resourceBundle = loadBundle(HMProperties.getStringProperty(HMProperties.HMY_LOCALE));
	}

	/**
	 * First run: ask the language and apply it at once. Only the in-memory property is set here, as the
	 * save location does not exist yet.
	 */
	public static void getLanguageUserInput() {
		Object l_choice = JOptionPane.showInputDialog(null, "Language / Langue", "Language / Langue",
				JOptionPane.QUESTION_MESSAGE, null, languages, languages[0]);
		for (int i = 0; i < languages.length; i++) {
			if (languages[i].equals(l_choice)) {
				HMProperties.putProperty(HMProperties.HMY_LOCALE, languages_codes[i]);
				init();
			}
		}
	}

	public static void saveLocaleSetting(String code) {
		HMProperties.putProperty(HMProperties.HMY_LOCALE, code);
		HMProperties.storeProperties();
	}

	public static String getString(String key) {
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			Logger.error(TAG, "getString: no text for key " + key);
			return '!' + key + '!';
		}
	}

	public static String[] getDefaultCategories() {
		return getString("DefaultCategories").split(",");
	}

	public static String[] getReservedKeywords() {
		return new String[] { getString("NoCategory"), getString("TransferOperationBaseCategory") };
	}
}
