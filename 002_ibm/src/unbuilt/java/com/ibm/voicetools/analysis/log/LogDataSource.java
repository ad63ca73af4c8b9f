package com.ibm.voicetools.analysis.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

public abstract class LogDataSource {

    public abstract boolean exists(String filename);
    public abstract String[] getFileNames();
    /**
     * Keeps names containing "trace.log" or "trace_", sorted, and puts the name ending in
     * "trace.log" last. For example, {"trace.log", "trace_1.log",
     * "trace_2.log"} gives ["trace_1.log", "trace_2.log", "trace.log"], because '.' sorts before
     * '_'. If no name ends in "trace.log", the sorted list is returned. If several do, the last
     * one seen goes last.
     */
    public String[] getTraceFileNames() {

        String traceLogFileName = "";

        TreeSet tfileList = new TreeSet();
        String[] fileList = getFileNames();
        for (int i = 0; i < fileList.length; i++) {
            String filename = fileList[i];

            if ((filename.indexOf("trace.log") >= 0) || (filename.indexOf("trace_") >= 0)) {
                if (filename.endsWith("trace.log")) {
                    traceLogFileName = filename;
                }

                tfileList.add(filename);
            }
        }
        String[] traceFileList = (String[]) tfileList.toArray(new String[0]);

        String[] L = new String[traceFileList.length];
        if (traceLogFileName.length() == 0) {
            return traceFileList;
        }
        // Move the current trace.log to the end
        int j = 0;
        for (int i = 0; i < traceFileList.length; i++) {
            if (!traceFileList[i].equals(traceLogFileName)) {
                L[j++] = traceFileList[i];
            }
        }
        L[traceFileList.length - 1] = traceLogFileName;

        return L;

    }
    public abstract InputStream getFile(String filename) throws IOException;
    public abstract void close();
    /**
     * Returns the ".pcm" names sorted, with duplicates collapsed.
     */
    public String[] getAudioFileNames() {

        TreeSet tfileList = new TreeSet();
        String[] fileList = getFileNames();
        for (int i = 0; i < fileList.length; i++) {
            String filename = fileList[i];
            if (filename.endsWith(".pcm")) {
                tfileList.add(filename);
            }
        }
        String[] audioFileList = (String[]) tfileList.toArray(new String[0]);
        return audioFileList;

   }

}
