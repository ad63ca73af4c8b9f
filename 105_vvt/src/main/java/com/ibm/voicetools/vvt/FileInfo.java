package com.ibm.voicetools.vvt;

import java.io.Serializable;

/**
 * A file as it travels between the workbench and the test server: its name, its short name, its
 * length and its bytes. In a reply of the server, the name is the server's path of the file.
 */
public class FileInfo implements Serializable {

	String sFileName;
	String shortFileName;
	int iFileLength;
	byte[] abData;
}
