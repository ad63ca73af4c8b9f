/*
 * Copies one file's bytes into another through FileChannel.transferTo; main takes the source and
 * destination paths as its first two arguments.
 */
package com.ibm.utilities.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class JCopy {
	public static void main(String [] argv) {
		try {
			copyFile(new File(argv[0]), new File(argv[1]));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void copyFile(File f1, File f2) throws IOException {
		FileChannel in = new FileInputStream(f1).getChannel();
		try {
			FileChannel out = new FileOutputStream(f2).getChannel();
			try {
				long size = in.size();
				long pos = 0;
				while (pos < size) {
					// transferTo may move fewer bytes than asked, so the loop resumes from pos; a
					// zero return ends the loop early.
					long n = in.transferTo(pos, size - pos, out);
					if (n <= 0) {
						break;
					}
					pos += n;
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
