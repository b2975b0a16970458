package moneyview.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import moneyview.Logger;
import moneyview.properties.HMProperties;

public class ZipMaker {
	/** TAG is used for error logging */
	private final static String TAG = ZipMaker.class.getSimpleName();

	/** List of all files in a directory and below */
	List<File> fileList = new ArrayList<File>();

	/**
	 * Implement main for test purposes
	 */
	public static void main(String[] args) throws IOException {
		// File with the input files to be zipped and the output zip file
		File directoryToZip = new File("C:\\tmp");
		File destZipFile = new File("C:\\tmp.zip");

		ZipMaker l_zm = new ZipMaker();
		l_zm.copyDirectoryToZipFile(directoryToZip, destZipFile);
		System.out.println("done");
	}

	/**
	 * Method description
	 * copy directoryToZip to destZipFile
	 * ignore "savedir.location"
	 * ignore destZipFile if placed in directoryToZip
	 * ignore MoneyView_archive_*.zip files
	 * @param directoryToZip
	 * @param destZipFile
	 * @throws IOException
	 *          when the archive cannot be written completely
	 */
	public void copyDirectoryToZipFile(File directoryToZip, File destZipFile) throws IOException {
		Logger.info(TAG, "copyDirectoryToZipFile( " + directoryToZip + ", " + destZipFile + ")");
		try (FileOutputStream fos = new FileOutputStream(destZipFile);
				ZipOutputStream zos = new ZipOutputStream(fos)) {

			getDirectoryFiles(directoryToZip);
			for (File file : fileList) {
				if (file.isDirectory()) // we only zip files, not directories
					continue;
				// don't zip ".moneyview/savedir.location"
				if (file.getName().startsWith(HMProperties.HMY_SAVE_DIR_LOCATION_FILENAME))
					continue;
				// don't zip destZipFile if placed in directoryToZip
				if (file.equals(destZipFile))
					continue;
				// don't zip MoneyView_archive_*.zip files
				if (file.getName().startsWith("MoneyView_archive_") && file.getName().endsWith(".zip"))
					continue;
				addToZip(directoryToZip, file, zos);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Read through the directory and get a list of all files
	 * 
	 * @param dir
	 */
	private void getDirectoryFiles(File dir) {
		try {
			File[] files = dir.listFiles();
			for (File file : files) {
				fileList.add(file);
				if (file.isDirectory()) { // if it's a directory, recurse
					getDirectoryFiles(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Add a file to the zip output
	 * 
	 * @param directoryToZip
	 *          Root directory being zipped
	 * @param file
	 *          File to be added
	 * @param zos
	 *          Output stream for the zipped input
	 * @throws IOException
	 */
	private void addToZip(File directoryToZip, File file, ZipOutputStream zos) throws IOException {

		try (FileInputStream l_fis = new FileInputStream(file)) {

			// we want the zipEntry's path to be a relative path that is relative
			// to the directory being zipped, so chop off the rest of the path
			String l_zipFilePath = file.getCanonicalPath().substring(directoryToZip.getCanonicalPath().length() + 1, file.getCanonicalPath().length()).replace(File.separatorChar, '/');
			if (file.isDirectory())
				l_zipFilePath += "/";
			Logger.debug(TAG, "addToZip(): adding \'" + l_zipFilePath + "' to zip file");
			ZipEntry zipEntry = new ZipEntry(l_zipFilePath);
			zipEntry.setTime(file.lastModified());
			zos.putNextEntry(zipEntry);

			byte[] l_buf = new byte[1024];
			int len;
			while ((len = l_fis.read(l_buf)) >= 0) {
				zos.write(l_buf, 0, len);
			}
			zos.closeEntry();
		}
	}
}
