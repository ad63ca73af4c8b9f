/*
 * Serializes the ten catch-event settings of a node into markup text. generateCode walks the
 * catcher strings twice, in the index order of CatchPropertySource.catchersCode. The first pass
 * writes them as attributes on the opening catch element. The second writes one event element per
 * non-empty entry, with a speech child for prompt entries or a link child for the goto entry.
 * Element and attribute names come from CallFlowResourceHandler, and escapeAttribute protects the
 * attribute values in the opening tag.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

public class CatchPersistentSave {
    public CatchPersistentSave() {}

    /**
     * The catchers vector must hold at least CatchPropertySource.catcherSz entries, read as
     * Strings, in the same order as CatchPropertySource.catchers; promptsDir and fileLoc only feed
     * the audio file paths.
     */
    static public String generateCode(String fileLoc, String promptsDir, Vector catchers) {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("<"+CallFlowResourceHandler.getString("CatchElement")+" ");
        
        for (int i = 0; i < CatchPropertySource.catcherSz; i++) {
            String code = CatchPropertySource.getCatchEventName(i);
            String count = CatchPropertySource.getCatchEventCount(i);
            // The attribute name joins event code and count, so index 3 yields noinput1 and the
            // goto entry yields goto1.
            sbuf.append(code + count + "=\""+escapeAttribute((String)catchers.get(i))+"\" ");
        }
        sbuf.append(">");

        for (int i = 0; i < CatchPropertySource.catcherSz; i++) {
            String text = (String)catchers.get(i);
            if (text != null && text.compareTo("") != 0) {
                String code = CatchPropertySource.getCatchEventName(i);
                String count = CatchPropertySource.getCatchEventCount(i);
                // Entries that have a count and are not the goto entry get an event element
                // carrying both name and count, for example name help and count 2 at index 1.
                if (count.compareTo("") != 0 && code.compareTo("goto")!=0) {
                    sbuf.append("<"+ CallFlowResourceHandler.getString("EventElement") + " ");
                    sbuf.append(CallFlowResourceHandler.getString("NameAttribute") + "=\"");
                    sbuf.append(code  + "\" ");
                    sbuf.append(CallFlowResourceHandler.getString("CountAttribute")+"=\"");
                    sbuf.append(count + "\">");
                } else {
                    // The goto entry keeps its event element but adds a link whose next attribute
                    // is the stored target name, and it gets no speech child below.
                    if (code.compareTo("goto")==0) {
                        sbuf.append("<"+ CallFlowResourceHandler.getString("EventElement") + " ");
                        sbuf.append(CallFlowResourceHandler.getString("NameAttribute") + "=\"");
                        sbuf.append(code  + "\" ");
                        sbuf.append(CallFlowResourceHandler.getString("CountAttribute")+"=\"");
                        sbuf.append(count + "\">");
                        sbuf.append("<"+ CallFlowResourceHandler.getString("LinkElement") + " ");
                        sbuf.append(CallFlowResourceHandler.getString("NextAttribute")+"=\"");
                        sbuf.append(text + "\" ");
                        sbuf.append(CallFlowResourceHandler.getString("GotoElement")+"=\"true\"/>");
                    } else {
                        sbuf.append("<"+ CallFlowResourceHandler.getString("EventElement") + " ");
                        sbuf.append(CallFlowResourceHandler.getString("NameAttribute") + "=\"");
                        sbuf.append(code  + "\">");
                    }
                }
                if (code.compareTo("goto")!=0){
                    sbuf.append("<"+ CallFlowResourceHandler.getString("SpeechElement") + " ");
                    sbuf.append(CallFlowResourceHandler.getString("TTSAttribute") + "=\"");
                    sbuf.append(ConversionStringReplacement.utteranceStringReplacement(text) + "\" ");
                    // Only the first nine indexes have a file stem in catchNames; with promptsDir
                    // prompts and fileLoc Menu, index 3 gives prompts/Menu_noinput_1.wav.
                    if (i < CatchPropertySource.catchNames.length) {
                        String s = promptsDir + "/" + fileLoc + "_" + CatchPropertySource.catchNames[i] + ".wav";
                        sbuf.append(CallFlowResourceHandler.getString("AudioAttribute") + " =\""+s+"\"");
                    }
                    sbuf.append("/>\n");
                }
                sbuf.append("</" +  CallFlowResourceHandler.getString("EventElement") + ">");
            }
        }
        sbuf.append("</" + CallFlowResourceHandler.getString("CatchElement") + ">");
        return sbuf.toString();
    } //generateCode

    /**
     * Replaces the four characters that would break a double-quoted attribute with entities, so
     * A&"B" becomes A&amp;&quot;B&quot;.
     */
    private static String escapeAttribute(String s) {
        String v = String.valueOf(s);
        StringBuffer b = new StringBuffer(v.length());
        for (int k = 0; k < v.length(); k++) {
            char c = v.charAt(k);
            if (c == '&') b.append("&amp;");
            else if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '"') b.append("&quot;");
            else b.append(c);
        }
        return b.toString();
    }
}
