/*
 * Serves log files straight from a directory tree: names given to exists and getFile are resolved
 * against the base path, and getFileNames walks the tree recursively to list every file relative
 * to that base.
 */
package com.ibm.voicetools.analysis.log.local;

import com.ibm.voicetools.analysis.log.LogDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class LocalDataSource extends LogDataSource {

	String path;

	/**
	 * Adding a missing separator makes path + name always form a child path.
	 */
	public LocalDataSource(String path) {
		if (path.endsWith(File.separator)) {
			this.path = path;
		} else {
			this.path = path + File.separator;
		}
	}

	public boolean exists(String name) {
		File f = new File(path + name);
		return f.exists();
	}

	public InputStream getFile(String name) throws IOException {
		return new FileInputStream(path + name);
	}

	private Vector getFiles(String dir) {
		Vector v = new Vector();

		File d = new File(dir);
		if (!d.isDirectory()) {
			return v;
		}

		File[] fs = d.listFiles();

		for (int i = 0; i < fs.length; i++) {
			String s = fs[i].getAbsolutePath();
			if (fs[i].isDirectory()) {
				v.addAll(getFiles(s));
			} else {
				// Strips the absolute base plus separator, so under base c:\tmp\server1 the file
				// c:\tmp\server1\logs\a.log yields logs\a.log.
				String base = new File(path).getAbsolutePath();
				if (!base.endsWith(File.separator)) {
					base = base + File.separator;
				}
				v.add(s.substring(base.length()));
			}
		}
		return v;
	}

	public String[] getFileNames() {
		return (String[]) getFiles(path).toArray(new String[0]);
	}

	/**
	 * Nothing is held open, so there is nothing to release.
	 */
	public void close() {
	}

	public static void main(String[] argv) {
		try {
			LocalDataSource ld = new LocalDataSource("c:\\tmp\\server1");
			String[] fileNames = ld.getFileNames();
			for (int i = 0; i < fileNames.length; i++) {
				System.out.println(fileNames[i]);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
