/*
 * Serializable record of a command string plus a file count and file list.
 */
package com.ibm.voicetools.vvt;

import java.io.Serializable;

public class CommandInfo implements Serializable {

    int      iNumberOfFiles;
    String   sCommand;
    String[] fileList;
}
