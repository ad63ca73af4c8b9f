package com.ibm.voicetools.conversion.vxml;

import com.ibm.voicetools.grammar.converter.GrammarJSGF;
import com.ibm.voicetools.grammar.converter.GrammarSRGXML;
import com.ibm.voicetools.grammar.converter.SyntaxException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * This class converts the grammar within the quotes of the given string of xml
 * to srgs format and returns the converted grammar
 */
public class ConversionGrammarTagProcess {
    /**
     * Counter used to name the temporary public rule wrapped around each
     * grammar being converted
     */
    int ruleNumber = 0;
    
    /**
     *  Method to convert grammar to srgs grammar given the content, encoding of the file 
     * to work on and the value passed on to the srgs writer
     * 
     * @param content -
     *            The content of the Grammar in jsgf or srgs
     * @param encoding -
     *            The encoding of the file being converted
     * @param add -
     *            The value passed on to the srgs writer
     * @return The converted grammar contents, or null if not converted
     */
    protected String convertGrammarTag(String content, String encoding,
            boolean add) {
        // The buffer stays null on every path that returns early, so it is always set by the final
        // return.
        StringBuffer buffer = null;
        File jsgfFile = null;
        File grxmlFile = null;
        FileOutputStream jsgfOut = null;
        BufferedReader jsgfReader = null;
        BufferedWriter grxmlWriter = null;
        int error = 0;
        GrammarJSGF grammarJSGF = new GrammarJSGF();
        GrammarSRGXML grammarSRGXML = new GrammarSRGXML();

        try {

            // the value for pre containing the content for converter
            String pre = null;
            
            // If the grammar is in srgs or srgs xml, return null without
            // converting
            if (content.indexOf("#ABNF") != -1 || content.indexOf("<rule") != -1) {
                // Content that looks like ABNF or already holds rule elements is not converted,
                // and null tells the caller that nothing was converted.
                return null;
            }

            // The counter is incremented before use, so each call on this instance gets its own
            // rule name. Content "yes | no" becomes "public <rule1> =\nyes | no\n;" on the first
            // call and uses <rule2> on the second.
            ruleNumber++;

            // adding temp rule, public, ">;" and ">=" to convert
            StringBuffer contentToBeConverted = new StringBuffer(
                    "public <rule" + ruleNumber + "> =" + "\n");

            contentToBeConverted.append(content);
            contentToBeConverted.append("\n;");
            pre = contentToBeConverted.toString();

            // The directory is shared and emptied on every call, so conversions must not overlap.
            File dir = getTempTargetDir();
            String fileName = dir.toString();
            jsgfFile = new File(fileName + ConversionConstants.FILE_SEPARATOR
                    + ConversionConstants.PRE_GRAM_TEMP_FILE);
            // The writer is closed before the file is reopened for reading, so the converter reads
            // the complete text in the same encoding.
            jsgfOut = new FileOutputStream(jsgfFile);
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(jsgfOut,
                            encoding));

            // write the grammar into a temp file for converter to
            // process
            writer.write(pre);
            writer.close();

            grxmlFile = new File(fileName + ConversionConstants.FILE_SEPARATOR
                    + ConversionConstants.POST_GRAM_TEMP_FILE);

            jsgfReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(jsgfFile),
                            encoding));
            grxmlWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(grxmlFile),
                            encoding));

            try {
                grammarJSGF.read(jsgfReader, true,VXMLConversionWizard.getTTSSelected());
            } catch (SyntaxException e) {
                // Invalid JSGF removes both temp files and returns null, the same result as
                // unconverted content.
                error = 1;
                jsgfReader.close();
                grxmlWriter.close();
                this.cleanTempFile(jsgfFile);
                this.cleanTempFile(grxmlFile);
                return null;
            }

            if (error == 0) {

                // The SRGS writer works from data copied out of the parsed JSGF model, so copyData
                // must come before write.
                grammarSRGXML.copyData(grammarJSGF);

                grammarSRGXML.write(grxmlWriter, add ? 1 : 0);

                jsgfReader.close();
                grxmlWriter.close();

                buffer = new StringBuffer();
                BufferedReader grxmlReader = new BufferedReader(
                        new InputStreamReader(
                                new FileInputStream(grxmlFile), encoding));

                String tempBuf;
                boolean start = false;
                String declare = null;

                // keep everything from the grammar element on
                while ((tempBuf = grxmlReader.readLine()) != null) {
                    // Blank lines are dropped, and lines before the first one containing <grammar,
                    // such as the XML declaration, are skipped.
                    if (tempBuf.length() > 0) {

                        if (tempBuf.indexOf("<grammar") != -1) {
                            start = true;
                        }

                        if (start) {
                            buffer.append(tempBuf);
                            // No separator is added after the closing tag, so the result ends at
                            // </grammar>.
                            if (tempBuf.indexOf("</grammar>") == -1)
                                buffer.append(ConversionConstants.NEW_LINE);

                        }
                    }

                }

                grxmlReader.close();

                // remove the grammar namespace declaration
                declare = buffer.toString();
                // If the declaration is missing, indexOf returns -1 and delete throws, which the
                // outer catch turns into null.
                buffer.delete(declare.indexOf(
                        ConversionConstants.GRAMMAR_NAMESPACE_DECL),
                        declare.indexOf(
                                ConversionConstants.GRAMMAR_NAMESPACE_DECL)
                                + ConversionConstants.GRAMMAR_NAMESPACE_DECL
                                        .length());
            }

            // cleanTempFile also deletes the parent directory, which works only once it is empty,
            // so the second call is the one that removes it.
            this.cleanTempFile(jsgfFile);
            this.cleanTempFile(grxmlFile);

        } catch (Exception e) {
            // Any I/O or converter failure is printed, the temp files are removed, and null is
            // returned.
            e.printStackTrace();
            closeQuietly(jsgfOut);
            closeQuietly(jsgfReader);
            closeQuietly(grxmlWriter);
            this.cleanTempFile(jsgfFile);
            this.cleanTempFile(grxmlFile);
            return null;
        }

        return buffer.toString();

    }
    

    
    /*
     * This method returns the temperoary file directory to be written in, 
     * if the directory already exists, then all the files within it are deleted
     * 
     */
    private File getTempTargetDir() {
        String dirName = ConversionConstants.TEMP_DIR_NAME;
        String tempDir = System.getProperty("java.io.tmpdir").toString();
        StringBuffer sb = new StringBuffer();
        File dir = null;
        // The directory lands inside the temp directory, whether java.io.tmpdir ends with a
        // separator or not.
        sb.append(new File(tempDir, dirName));
        dir = new File(sb.toString());
        if (!dir.exists()) {
            dir.mkdir();
        } else {
            // Files left over from an earlier run are deleted so stale output is never read back.
            File[] files = dir.listFiles();
            if (files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File fileToBeDeleted = files[i];
                    fileToBeDeleted.delete();
                }
                return dir;
            }
        }
        return dir;

    }
    
    /**
     * Check and delete the file and its directory if it exists after the conversion                 
     * 
     * @param file
     */
    private void cleanTempFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
            // File.delete removes a directory only when it is empty, so this succeeds only after
            // both temp files are gone.
            file.getParentFile().delete();
        }

    }

    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

}
