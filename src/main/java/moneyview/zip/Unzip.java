package moneyview.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import moneyview.Logger;
import moneyview.properties.HMProperties;

/**
 * Class to unzip an archive into a directory
 * 
 */
public class Unzip {
	/** TAG is used for error logging */
	private final static String TAG = Unzip.class.getSimpleName();

	/** Implement main for test purposes */
	public static void main(String[] args) throws IOException {
		// Destination directory and the input zip file
		File destDirectory = new File("C:\\tmpzipout");
		File zipFile = new File("C:\\tmp.zip");
		try {
			purgeDirectory(destDirectory, true);
			archiveToDir(zipFile, destDirectory);
		} catch (Exception e) {
			System.out.println("error : " + e);
		}
		System.out.println("done");
	}

	/**
	 * Method description
	 * unzip zipFile to destDirectory
	 * delete all files in destDirectory except "savedir.location"
	 * @param zipFile
	 * @param destDirectory
	 * @throws Exception
	 */
	public static void archiveToDir(File zipFile, File destDirectory) throws Exception {
		Logger.info(TAG, "archiveToDir( " + zipFile + ", " + destDirectory + ")");
		purgeDirectory(destDirectory, true);

		// Buffer for copying the entry data
		byte[] l_buffer = new byte[2048];

		try (ZipFile l_zf = new ZipFile(zipFile)) {
			for (@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> e = (Enumeration<ZipEntry>) l_zf.entries(); e.hasMoreElements();) {
				ZipEntry l_ze = e.nextElement();
				// don't unzip ".moneyview/savedir.location"
				if (l_ze.getName().startsWith(HMProperties.HMY_SAVE_DIR_LOCATION_FILENAME))
					continue;
				Logger.debug(TAG, "archiveToDir(): unzipping \'" + l_ze.getName() + "'");

				File l_f = new File(destDirectory + File.separator + l_ze.getName());
				// skip entries that would be written outside the destination directory
				if (!l_f.getCanonicalFile().toPath().startsWith(destDirectory.getCanonicalFile().toPath()))
					continue;
				// a directory entry, as common zip tools write them, only makes the directory
				if (l_ze.isDirectory()) {
					l_f.mkdirs();
					continue;
				}
				makeParentDirsIfRequired(l_f);
				try (FileOutputStream l_fo = new FileOutputStream(l_f);
						InputStream l_zin = l_zf.getInputStream(l_ze)) {

					int l_readBytes = 0;
					while ((l_readBytes = l_zin.read(l_buffer, 0, l_buffer.length)) > -1) {
						l_fo.write(l_buffer, 0, l_readBytes);
					}
				}
				l_f.setLastModified(l_ze.getTime());
			}
		}

	}

	private static void makeParentDirsIfRequired(File file) {
		if (file.getParent() != null) {
			File l_dir = new File(file.getParent());
			if (l_dir.exists())
				return;

			makeParentDirsIfRequired(l_dir);
			l_dir.mkdir();
		}
	}

	/**
	 * Method description
	 * remove the contents of dir, keeping "savedir.location" in the root dir
	 * @param dir
	 */
	private static void purgeDirectory(File dir, boolean isRootDir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				purgeDirectory(file, false);
			// don't delete ".moneyview/savedir.location"
			if ((!isRootDir) || (!file.getName().startsWith(HMProperties.HMY_SAVE_DIR_LOCATION_FILENAME)))
				file.delete();
		}
	}
}
