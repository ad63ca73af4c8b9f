package com.ibm.voicetools.ide.utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Log source reading files under a local directory. Names passed in are relative to path.
 */
public class LocalDataSource extends LogDataSource {

	String path;
	
	protected LocalDataSource(String path) {
		// A trailing separator is guaranteed, so path + fileName always names a child: "c:\tmp"
		// plus "trace.log" gives "c:\tmp\trace.log".
		if (path.endsWith(File.separator)) {
			this.path = path;
		} else {
			this.path = path + File.separator;
		}	
	}

	
	// Only a file counts: an empty name would name the folder itself.
	public boolean exists(String fileName) {
		return (new File(path + fileName).isFile());
	}

	public InputStream getFile(String fileName) throws IOException {
		return new FileInputStream(path + fileName);
	}
	
	public String getFileName(String fileName) throws IOException {
		return path + fileName;
	}

	/**
	 * Recurses into subdirectories and returns paths relative to path, cutting its absolute form
	 * off the front. Returns an empty list when dirName is not a directory.
	 */
	private Vector getFiles(String dirName) {
		Vector files = new Vector();
	
		File dir = new File(dirName);
	
		if (dir.isDirectory()) {
			File[] f = dir.listFiles();
	
			for (int i = 0; i < f.length; i++) {
				String name = f[i].getAbsolutePath();
	
				if (f[i].isDirectory()) {
					files.addAll(this.getFiles(name));
				} else {
					files.add(name.substring(new File(this.path).getAbsolutePath().length() + 1));
				}
			}
		}
	
		return files;
	}

	public String[] getFileNames() {
		Vector fileNames = getFiles(path);
		
		return (String[]) fileNames.toArray(new String[0]);
	}
		
	public void close() {
		/* Nothing to do for local */
	}
	
	/* TEST */
	public static void main(String[] args) {
		try {
			LocalDataSource ds = new LocalDataSource("c:\\tmp\\server1");
			
			String[] fileNames = ds.getFileNames();
			
			for (int i=0; i<fileNames.length; i++) {
				System.out.println(fileNames[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
