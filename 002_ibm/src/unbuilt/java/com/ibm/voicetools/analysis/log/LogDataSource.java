package com.ibm.voicetools.analysis.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

public abstract class LogDataSource {

    public abstract boolean exists(String filename);
    public abstract String[] getFileNames();
    /**
     * Keeps names containing "trace.log" or "trace_", sorted, but drops the first sorted name and
     * puts the name ending in "trace.log" last. For example, {"trace.log", "trace_1.log",
     * "trace_2.log"} gives ["trace_1.log", "trace_2.log", "trace.log"], because '.' sorts before
     * '_'. If no name ends in "trace.log", the last slot is "". If several do, the last one seen
     * wins.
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
        if (traceFileList.length == 0) {
            return L;
        }
        // Move the first sorted name to the end, replaced by the current trace.log
        for (int i = 1; i < traceFileList.length; i++) {
            L[i - 1] = traceFileList[i];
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
