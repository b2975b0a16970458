/*
 * Builds a fresh home with Gui.newHome and writes an old-format save location file holding a
 * Unicode escape. It then checks that getSaveLocation decodes that file and writes the UTF-8 copy,
 * and that stored settings read back through a separate KvmStore. The second half resets the
 * cached saveLocation and saveLocationKvm statics by reflection, so that getSaveLocation reads the
 * file again.
 */
package moneyview.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import moneyview.Gui;
import moneyview.io.KvmStore;

/** The properties stores: the old ISO-8859-1 save location file is read and re-saved as UTF-8, settings survive a store and a reload, and a save location without the open key is kept. */
public class HMPropertiesTest {

	@Test
	void oldSaveLocationFileIsDecodedAndSettingsAreKept() throws Exception {
		File l_home = Gui.newHome(true);
		// The accented letter in the folder name is what exercises the decoding, since the old
		// file holds it only as an escape.
		File l_saveDir = new File(l_home, "caf\u00e9 data");
		l_saveDir.mkdir();
		String l_escaped = l_saveDir.getPath().replace("\u00e9", "\\u00e9").replace(":", "\\:");
		Files.write(new File(l_home, ".moneyview/savedir.location").toPath(),
				("#old file\nsave.dir_location_0=" + l_escaped + "\nopen.dir_location=" + l_home.getPath() + "\n").getBytes(StandardCharsets.ISO_8859_1));

		assertEquals(l_saveDir.getPath(), HMProperties.getSaveLocation());
		String l_utf8 = new String(Files.readAllBytes(new File(l_home, ".moneyview/savedir.location-utf8.data").toPath()), StandardCharsets.UTF_8);
		assertTrue(l_utf8.contains("save.dir_location_0=" + l_saveDir.getPath()), l_utf8);

		// Expected to be false on this fresh home, before any store has been made.
		assertFalse(HMProperties.loadProperties());
		HMProperties.putProperty(HMProperties.FRAME_WIDTH, 777);
		HMProperties.putProperty(HMProperties.HMY_LOCALE, "fr");
		assertTrue(HMProperties.storeProperties());
		KvmStore l_kvm = new KvmStore();
		assertTrue(l_kvm.loadFile(l_saveDir.getPath() + File.separator + "moneyview.properties"));
		assertEquals("777", l_kvm.get(HMProperties.FRAME_WIDTH));
		assertEquals("fr", l_kvm.get(HMProperties.HMY_LOCALE));
		// DATE_DAY_FIRST was never put in this test, so its stored true shows that values not set
		// here are written as well.
		assertEquals("true", l_kvm.get(HMProperties.DATE_DAY_FIRST));
		assertFalse(l_kvm.wasChangedToUtf8);

		// a stored save location without the open folder key is kept, and the key is written
		File l_stored = new File(l_home, ".moneyview/savedir.location-utf8.data");
		Files.write(l_stored.toPath(), ("save.dir_location_0=" + l_saveDir.getPath() + "\n").getBytes(StandardCharsets.UTF_8));
		Field l_loc = HMProperties.class.getDeclaredField("saveLocation");
		Field l_locKvm = HMProperties.class.getDeclaredField("saveLocationKvm");
		l_loc.setAccessible(true);
		l_locKvm.setAccessible(true);
		// Clearing the cached location and installing an empty KvmStore makes the next
		// getSaveLocation read the rewritten file instead of returning the earlier value.
		l_loc.set(null, null);
		l_locKvm.set(null, new KvmStore());
		assertEquals(l_saveDir.getPath(), HMProperties.getSaveLocation());
		// The file written just above lacked open.dir_location, so finding it now with the home
		// path shows getSaveLocation added it.
		assertTrue(Files.readString(l_stored.toPath()).contains("open.dir_location=" + l_home.getPath()));
	}
}
