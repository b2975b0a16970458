package moneyview.properties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import moneyview.Logger;
import moneyview.data.ACategory;
import moneyview.data.Account;
import moneyview.io.KvmStore;
import moneyview.messages.Messages;

public class HMProperties {
	/** TAG is used for error logging */
	private final static String TAG = HMProperties.class.getSimpleName();

	/** Properties of the application */
	// The list of saved (previous or current) locations
	private static KvmStore saveLocationKvm = new KvmStore();
	// The application state
	private static KvmStore stateKvm = new KvmStore();

	/** Properties of the application */
	// The save location, without a directory separator at the end
	private static String saveLocation = null;
	// THe open directory location
	private static String openDirLocation = null;

	/** Properties for the save and open locations and the date format */
	public static final String SAVE_LOCATION_KEY = "save.dir_location_";
	public static final String OPEN_DIR_LOCATION_KEY = "open.dir_location";
	public static final String DATE_DAY_FIRST = "date.day_first";

	/** Properties set via the code when the application runs */
	// The location and size of the window must be stored so that they can be
	// restored when the application restarts
	public static final String FRAME_LEFT = "frame.left";
	public static final String FRAME_TOP = "frame.top";
	public static final String FRAME_WIDTH = "frame.width";
	public static final String FRAME_HEIGHT = "frame.height";
	public static final String FRAME_STATE = "frame.state";
	public static final String FRAME_LOOK_AND_FEEL = "frame.laf";
	public static final String HMY_ACCOUNT_FILES = "hmy.account_files";
	public static final String HMY_CATEGORY_PREFIX = "hmy.category";
	public static final String HMY_LOCALE = "hmy.locale";
	public static final String HMY_VERSION = "hmy.version";
	public static final String HMY_REPORTS_DAYS = "hmy.reports_days";
	public static final String HMY_ENCRYPT_FILES = "hmy.encrypt_files";

	/**
	 * Name of the properties file stored in the save location directory
	 */
	private static final String HMY_PROPERTIES_FILENAME = "moneyview.properties";

	/**
	 * The filename to which (initially) the save location directory will be
	 * persisted
	 */
	public static final String HMY_SAVE_DIR_LOCATION_FILENAME = "savedir.location";
	public static final String HMY_SAVE_DIR_LOCATION_UTF8_FILENAME = "savelocation-utf8.data";

	/** directory to store moneyview data files */
	private static final String HMY_MAIN_SAVE_DIR_NAME = ".moneyview";
	private static final String HMY_SAVE_DIR_PROPERTIES_COMMENT = "MoneyView properties for save directories";

	/** Get properties */
	/**
	 * 
	 * @param property
	 *            Property name (returns 0 if not found or not a valid integer)
	 * @return (Integer) property value
	 */
	public static int getIntProperty(String property) {
		int l_val = 0;
		try {
			l_val = Integer.parseInt(stateKvm.get(property));
		} catch (Exception e) {
			Logger.warn(TAG, "getIntProperty: Invalid integer in properties.");
		}
		Logger.verbose(TAG, "getIntProperty: returns " + property + "=" + l_val);
		return l_val;
	}

	/**
	 * 
	 * @param property
	 *            Property name
	 * @return (String) property value
	 */
	public static String getStringProperty(String property) {
		String l_val = null;
		l_val = stateKvm.get(property);
		Logger.verbose(TAG, "getStringProperty: returns " + property + "=" + l_val);
		return l_val;
	}

	/**
	 * Set properties
	 */
	/**
	 * 
	 * @param key
	 *            Key for property
	 * @param val
	 *            String value for property
	 */
	public static void putProperty(String key, String val) {
		Logger.verbose(TAG, "putProperty: set " + key + "=" + val);
		stateKvm.put(key, val);
	}

	/**
	 * 
	 * @param key
	 *            Key for property
	 * @param val
	 *            Integer value for property
	 */
	public static void putProperty(String key, int val) {
		Logger.verbose(TAG, "putProperty: set " + key + "=" + val);
		stateKvm.put(key, "" + val);
	}

	/**
	 * Remove a property
	 */
	/**
	 * 
	 * @param key
	 *            Key for property
	 */
	public static void removeProperty(String key) {
		Logger.verbose(TAG, "removeProperty( " + key + ")");
		stateKvm.remove(key);
	}

	/**
	 * Put a default property only if no current value is found
	 */
	/**
	 * 
	 * @param key
	 *            Key for property
	 * @param val
	 *            String value for property
	 */
	private static void putDefaultProperty(String key, String val) {
		if (!stateKvm.getKvm().containsKey(key)) {
			stateKvm.put(key, val);
		}
	}

	/**
	 * 
	 * @param key
	 *            Key for property
	 * @param val
	 *            Integer value for property
	 */
	private static void putDefaultProperty(String key, int val) {
		if (!stateKvm.getKvm().containsKey(key)) {
			stateKvm.put(key, "" + val);
		}
	}

	/**
	 * Read the directory from which the properties will be read. By default
	 * this is the .moneyview directory in the user home.
	 * 
	 * @return String path name of the properties folder (via save location key)
	 */
	public static String getSaveLocation() {
		// If it is set then return its value
		if (saveLocation != null)
			return saveLocation;

		// Set up the name of the save location properties file
		String l_stateLocation = getMainSaveDirInUserHome() + File.separator + HMY_SAVE_DIR_LOCATION_FILENAME;

		// Read the properties file into the KVM
		try {
			// Read the saved location properties file
			saveLocationKvm.loadFile(l_stateLocation);

			// Extract the initial value for the main save location
			saveLocation = saveLocationKvm.get(SAVE_LOCATION_KEY + "0");

			// If no main save location was set then generate an exception to
			// force initialisation
			if (saveLocation == null)
				throw new Exception("Need to init save location");

			// If the main save location is set then check if the open key still
			// exists
			openDirLocation = saveLocationKvm.get(OPEN_DIR_LOCATION_KEY);

			// If no open key is set then use the user home directory
			if (openDirLocation == null || openDirLocation.length() < 2) {
				openDirLocation = "" + new File(System.getProperty("user.home")).getAbsoluteFile();
				// write the open location key
				throw new Exception("Need to reset save location key");
			}
		} catch (Exception e) {
			Logger.warn(TAG, "getSaveLocation: no properties file found." + e.toString());
			// keeps a stored save location (re-written with the open key); null sets the default
			setSaveLocation(saveLocation);
		}
		Logger.info(TAG, "getSaveLocation()=" + saveLocation);
		// If the file has been re-written from the old ISO-8859-1 coding to
		// UTF-8, re-save the save location
		if (saveLocationKvm.wasChangedToUtf8)
			setSaveLocation(saveLocation);

		return saveLocation;
	}

	/**
	 * Return a list of the first 20 most recently saved/used save locations
	 * 
	 * @return
	 */
	public static List<String> getSaveLocationHistory() {
		List<String> l_res = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			String l_val = saveLocationKvm.get(SAVE_LOCATION_KEY + i);
			if (l_val != null)
				l_res.add(l_val);
		}
		return l_res;
	}

	/**
	 * Remove all old save location history and just re-set the existing one
	 */
	public static void deleteSaveLocationHistory() {
		// Read the most recent save location
		String l_currentSaveLocation = getSaveLocation();
		saveLocationKvm.getKvm().clear();
		setSaveLocation(l_currentSaveLocation);
	}

	/**
	 * Validate the existence of the file user/.moneyview and create if
	 * necessary
	 * 
	 * @return Main User Save Directory (~/.moneyview)
	 */
	private static String getMainSaveDirInUserHome() {
		Logger.verbose(TAG, "getMainSaveDirInUserHome()");
		File l_moneyviewHomeDir = new File(System.getProperty("user.home") + File.separator + HMY_MAIN_SAVE_DIR_NAME);
		Logger.verbose(TAG,
				"getMainSaveDirInUserHome()" + System.getProperty("user.home") + File.separator + HMY_MAIN_SAVE_DIR_NAME);
		Logger.verbose(TAG, "getMainSaveDirInUserHome()" + l_moneyviewHomeDir.getAbsolutePath());
		if (!l_moneyviewHomeDir.exists()) {
			Messages.getLanguageUserInput();
			JOptionPane.showMessageDialog(null,
					"<html><H2><br><center>" + Messages.getString("HMProperties.1") + File.separator + HMY_MAIN_SAVE_DIR_NAME
							+ "<br>" + Messages.getString("HMProperties.2") + l_moneyviewHomeDir.getAbsolutePath()
							+ "</center><br><br></H2></html>",
					Messages.getString("HMProperties.0"), JOptionPane.INFORMATION_MESSAGE);
			l_moneyviewHomeDir.mkdir();
		}
		return l_moneyviewHomeDir.getAbsoluteFile().toString();
	}

	/**
	 * Return the open directory location
	 * 
	 * @return
	 */
	public static String getOpenDirLocation() {
		return openDirLocation;
	}

	/**
	 * Set the open directory location (independent of save location) and
	 * persist it
	 * 
	 * @param dirLocation
	 */
	public static boolean setOpenDirLocation(String dirLocation) {
		try {
			// Write out the updated properties file
			String l_stateLocation = getMainSaveDirInUserHome() + File.separator + HMY_SAVE_DIR_LOCATION_FILENAME;
			// Set the open location key
			openDirLocation = dirLocation;
			saveLocationKvm.put(OPEN_DIR_LOCATION_KEY, openDirLocation);
			// Write out the properties file
			saveLocationKvm.saveToFile(l_stateLocation, HMY_SAVE_DIR_PROPERTIES_COMMENT);
			return (true);
		} catch (Exception e) {
			Logger.error(TAG, "setOpenDirLocation: " + e.toString());
		}
		return (false);
	}

	/**
	 * Set the path name to which the properties will be saved.
	 * 
	 * @param dirLocation
	 *            Path name of properties folder
	 * @return true if successful
	 */
	public static boolean setSaveLocation(String dirLocation) {
		// Default to the main save directory in the user home
		if (dirLocation == null)
			dirLocation = getMainSaveDirInUserHome();

		// If no open key is set then use the user home directory
		if (openDirLocation == null || openDirLocation.length() < 2) {
			openDirLocation = "" + new File(System.getProperty("user.home")).getAbsoluteFile();
		}
		// Set up the name of the save location properties file
		String l_stateLocation = getMainSaveDirInUserHome() + File.separator + HMY_SAVE_DIR_LOCATION_FILENAME;
		KvmStore l_nextsaveLocationKvm = new KvmStore();
		// Copy the current values to the next, shifted by one position
		try {
			for (int i = 0; i < 19; i++) {
				String l_val = saveLocationKvm.get(SAVE_LOCATION_KEY + i);
				if (l_val != null && !l_val.equals(dirLocation) && !l_nextsaveLocationKvm.getKvm().containsValue(l_val))
					l_nextsaveLocationKvm.put(SAVE_LOCATION_KEY + (i + 1), l_val);
			}
			// Put in the incoming location
			l_nextsaveLocationKvm.put(SAVE_LOCATION_KEY + 0, dirLocation);
			// Put in the open location key
			l_nextsaveLocationKvm.put(OPEN_DIR_LOCATION_KEY, openDirLocation);
			// present location=incoming
			saveLocation = dirLocation;
			// Use the newly update kvm and save to file
			saveLocationKvm = l_nextsaveLocationKvm;
			// Write out the updated properties file
			saveLocationKvm.saveToFile(l_stateLocation, HMY_SAVE_DIR_PROPERTIES_COMMENT);
			return true;
		} catch (Exception e) {
			Logger.error(TAG, "setSaveLocation: " + e);
			return false;
		}
	}

	/**
	 * Set the default properties that are used by other classes
	 */
	private static void setDefaultProperties() {
		putDefaultProperty(FRAME_LEFT, 0);
		putDefaultProperty(FRAME_TOP, 0);
		putDefaultProperty(FRAME_WIDTH, 1280);
		putDefaultProperty(FRAME_HEIGHT, 1024);
		putDefaultProperty(FRAME_STATE, 0);
		putDefaultProperty(DATE_DAY_FIRST, "true");
	}

	/**
	 * Read the properties.
	 * 
	 * @return true if successful
	 */
	public static boolean loadProperties() {
		Logger.verbose(TAG, "loadProperties()");
		boolean l_loadOK = false;
		try {
			// Read the saved location properties file
			String l_saveDirName = getSaveLocation();
			File l_saveDir = null;
			if (l_saveDirName != null)
				l_saveDir = new File(l_saveDirName);
			if ((l_saveDir != null) && l_saveDir.exists()) {
				String l_propFilename = l_saveDirName + File.separator + HMY_PROPERTIES_FILENAME;
				// Load the saved properties; the default properties are set if this fails
				try {
					l_loadOK = stateKvm.loadFile(l_propFilename);
					if (l_loadOK)
						ACategory.restoreFromProperties(stateKvm);
				} catch (Exception e) {
					Logger.warn(TAG, "loadProperties: no properties file found, Exception=" + e.toString());
				}
			}
		} finally {
			if (!l_loadOK)
				setDefaultProperties();
		}
		return l_loadOK;
	}

	/**
	 * Save the current properties status to disk.
	 * 
	 * @return true if successful
	 */
	public static boolean storeProperties() {
		// Set the version entry
		stateKvm.put(HMY_VERSION, "2.4.0");

		// Get the location of the state file
		String l_hmoneyStateDirStr = getSaveLocation();
		File l_hmoneyStateDir = null;
		if (l_hmoneyStateDirStr != null)
			l_hmoneyStateDir = new File(l_hmoneyStateDirStr);
		if ((l_hmoneyStateDir != null) && l_hmoneyStateDir.exists()) {
			// Put all the category data into the properties map so that they
			// can be persisted
			ACategory.putCategoriesInProperties(stateKvm);
			// Write out the updated properties file
			String l_propFileName = l_hmoneyStateDir.getAbsoluteFile() + File.separator + HMY_PROPERTIES_FILENAME;
			try {
				// Persist the state KVM
				stateKvm.saveToFile(l_propFileName, "MoneyView properties file");
				ACategory.setSaved(true);
				return true;
			} catch (Exception e) {
				Logger.error(TAG, ("storeProperties: " + e));
				return false;
			}
		}
		return false;
	}

	/**
	 * Method description: put all open accounts to the properties to reopen it on restart
	 */
	public static void updateAccountList() {
		String l_al = "";
		for (Account l_a : Account.openAccounts)
			l_al += (l_al.length() < 1 ? "" : ",") + l_a.accountName;
		putProperty(HMY_ACCOUNT_FILES, l_al);
		storeProperties();
	}
}
