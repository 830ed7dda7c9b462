package de.norrolio.signdocmobile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * Accepts the PDF files that the file list shows.
 */
public class FileFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		return name.toLowerCase(Locale.ROOT).endsWith(".pdf") && new File(dir, name).isFile();
	}
}
