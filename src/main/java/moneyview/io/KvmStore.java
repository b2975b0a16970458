package moneyview.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import moneyview.Logger;

/**
 * Key/value store kept in a file of 'key=value' lines, read and written through IOUtil so that it
 * follows the account files' naming: 'fileName-utf8.data' in UTF-8, or the old ISO-8859-1
 * 'fileName' whose values hold Java-properties escapes.
 */
public class KvmStore {
	private static final String TAG = KvmStore.class.getSimpleName();

	/** Set when the last load read an old ISO-8859-1 file, so that the caller saves it as UTF-8 */
	public boolean wasChangedToUtf8 = false;

	private Map<String, String> kvm = new LinkedHashMap<String, String>();

	/**
	 * Load the pairs of the file; returns false and keeps the store as it was when there is no file.
	 */
	public boolean loadFile(String fileName) throws Exception {
		if (!new File(fileName + "-utf8.data").exists() && !new File(fileName).exists()) {
			Logger.warn(TAG, "loadFile: no file " + fileName);
			return false;
		}
		IOUtil.notUtf8FileFound = false;
		BufferedReader l_br = IOUtil.getBufferedReader(fileName, null);
		wasChangedToUtf8 = IOUtil.notUtf8FileFound;
		try {
			String l_line;
			while ((l_line = l_br.readLine()) != null) {
				int l_index = l_line.indexOf('=');
				if (l_line.startsWith("#") || l_index < 0)
					continue;
				String l_key = l_line.substring(0, l_index);
				String l_value = l_line.substring(l_index + 1);
				if (wasChangedToUtf8) {
					l_key = IOUtil.toUtf8(l_key);
					l_value = IOUtil.toUtf8(l_value);
				}
				kvm.put(l_key, l_value);
			}
		} finally {
			l_br.close();
		}
		return true;
	}

	public void saveToFile(String fileName, String comment) throws Exception {
		BufferedWriter l_bw = IOUtil.getBufferedWriter(fileName, null);
		try {
			IOUtil.writeUtf8Header(l_bw, comment);
			for (Map.Entry<String, String> l_e : kvm.entrySet())
				l_bw.write(l_e.getKey() + "=" + l_e.getValue() + "\n");
		} finally {
			l_bw.close();
		}
	}

	public String get(String key) {
		return kvm.get(key);
	}

	public void put(String key, String value) {
		kvm.put(key, value);
	}

	public void remove(String key) {
		kvm.remove(key);
	}

	public Map<String, String> getKvm() {
		return kvm;
	}
}
