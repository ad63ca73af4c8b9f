/*
 * Reads a pronunciation file from the workspace and turns each usable line into a Lexicon entry,
 * converting phone notation between two fixed-width phone sets for some locales. The file type,
 * taken from the extension or passed in, decides how getLexiconFromLine splits a line into word,
 * optional part of speech and phones. readPronunciations loads the whole file, cuts it at newlines
 * and feeds each line to getLexiconFromLine, which depends on the locale and type fields set at
 * construction. convertPhonology is static and table driven: it maps each phone token, or a pair
 * of tokens, from one table to the matching slot of its partner table.
 */
package com.ibm.voicetools.editor.lxml.ui.internal.actions;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.lexicon.Lexicon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class PronunciationFileReader {
    /**
     * Each Old/New pair is a parallel table of fixed-width slots, each ending in '*', with the
     * slot width in the matching Len constant; slot k of one table pairs with slot k of the other.
     * Lookups compare the first Len-1 characters of a slot, so a key is padded with spaces to that
     * width.
     */
    static final int phonesASRUKOldLen = 4;
    static final String phonesASRUKOld = "IX *EH *AE *OH *AH *UH *IY *EY *AY *OY *UW *OW *AW *AA *AO *ER *AX *AXR*TS *P  *B  *T  *D  *K  *G  *CH *JH *F  *V  *TH *DH *S  *Z  *SH *ZH *HH *M  *N  *NG *L  *R  *Y  *W  *PD *BD *TD *DD *KD *GD *IY *AX *AO *UW *AA *ER *";
    static final int phonesASRUKNewLen = 8;
    static final String phonesASRUKNew = "ILS    *E_S    *AES    *AQS    *AVS    *ULS    *I_S I_S*E_S ILS*A_S ILS*OAS ILS*U_S U_S*AXS ULS*A_S ULS*AAS AAS*OAS OAS*E3S E3S*AXS    *AXS    *_T. _S.*_P.    *_B.    *_T.    *_D.    *_K.    *_G.    *_CH    *_JJ    *_F.    *_V.    *_TH    *_DF    *_S.    *_Z.    *_SH    *_ZH    *_H.    *_M.    *_N.    *_NG    *_L.    *_R.    *_Y.    *_W.    *_P.    *_B.    *_T.    *_D.    *_K.    *_G.    *I_S    *A_S    *OAS    *U_S    *AAS    *E3S    *";
    
    static final int phonesASRDEOldLen = 5;
    static final String phonesASRDEOld = "D$  *?   *A#  *AE  *AN  *B   *CH2 *DN  *E)  *EI  *F   *GN  *I   *J   *KN  *L0  *M0  *MN0 *N0  *N): *N:  *M:  *N   *N)  *N)N0*O   *O:  *OE: *P   *R   *R0  *T   *U   *V   *Y   *Z   *X   *A   *A:  *AE: *AU  *BN  *D   *E#  *E:  *EU  *G   *H   *I:  *K   *L   *M   *OE  *ON  *PN  *R#  *S   *TN  *U:  *CH1 *Y:  *S%  *P F *T S *T S%*D S%*K S *";
    static final int phonesASRDENewLen = 8;
    static final String phonesASRDENew = "D$     *_??    *A6S    *EAS    *A_N    *_B.    *_C2    *_D.    *E_S    *A_S I_S*_F.    *_G.    *I_S    *_Y.    *_K.    *AXS _L.*AXS _M.*AXS _M.*AXS _N.*_NG    *_N.    *_M.    *_N.    *_NG    *AXS _NG*O_S    *O_S O_S*EUS EUS*_P.    *_R.    *AXS _R.*_T.    *U_S    *_V.    *Y_S    *_Z.    *X      *A_S    *A_S A_S*EAS EAS*A_S U_S*_B.    *_D.    *AXS    *E_S E_S*O_S I_S*_G.    *_H.    *I_S I_S*_K.    *_L.    *_M.    *EUS    *O_N    *_P.    *A6S    *_S.    *_T.    *U_S U_S*_KH    *Y_S Y_S*_SH    *_PF    *_Z1    *_CH    *_JJ    *_KS    *";
    
    static final int phonesASRFRCAOldLen = 3;
    static final String phonesASRFRCAOld = "A>*AN*A_*B_*CH*DZ*D_*E<*E=*E>*F_*G_*I:*IN*I_*J_*K_*L_*M_*N_*O<*O=*O>*ON*OU*O\u00dc*P_*R_*S_*TS*T_*U:*UN*UU*U_*V_*W_*Y_*Z_*\u00c9<*\u00c9=*\u00c9>*";
    static final int phonesASRFRCANewLen = 4;
    static final String phonesASRFRCANew = "AAS*A_N*A_S*_B.*_SH*_Z2*_D.*E9S*AXS*EUS*_F.*_G.*ILS*E_N*I_S*_ZH*_K.*_L.*_M.*_N.*OAA*O_S*O_A*O_N*U_S*ULS*_P.*_RR*_S.*_Z1*_T.*YLS*EUN*_YU*Y_S*_V.*_W.*_Y.*_Z.*EAA*E_S*E_A*";
    
    static final int phonesASRESOldLen = 3;
    static final String phonesASRESOld = "AA*AO*AS*BF*BH*BO*CH*DF*DH*DJ*DO*EA*EO*ES*FH*GF*GH*GN*GO*GS*IA*IJ*IO*IS*JH*KH*LH*LL*LO*MH*NF*NG*NH*NO*OA*OO*OS*PH*RH*RO*RR*SH*SO*TH*UO*US*WH*ZH*ZS*";
    static final int phonesASRESNewLen = 4;
    static final String phonesASRESNew = "A_S*A_S*A_A*_BF*_B.*_BF*_CH*_DF*_D.*_YY*_DF*E_S*E_S*E_A*_F.*_GF*_G.*_NH*_GF*_KS*I_S*_Y.*I_S*I_A*_KH*_K.*_L.*_LH*_L.*_M.*_N.*_NG*_N.*_N.*O_S*O_S*O_A*_P.*_R.*_R.*_RR*_S.*_S.*_T.*U_S*U_A*_W.*_TH*_Z.*";
    
    private Locale locale = null;
    private IFile file = null;
    /**
     * Holds one of the TYPE_ codes; getLexiconFromLine parses only POOL, WORD and ECI, so with any
     * other value every line yields null.
     */
    private int type = 0;
    
    /**
     * TYPE_QUERY is a request rather than a file type: the constructor replaces it with the result
     * of queryType.
     */
    protected static final int TYPE_UNKNOWN = -1;
    protected static final int TYPE_QUERY   =  0;
    protected static final int TYPE_POOL    =  1;
    protected static final int TYPE_WORD    =  2;
    protected static final int TYPE_ECI     =  3;
    
    /**
     * Lets the file extension pick the type.
     */
    public PronunciationFileReader(IFile file, Locale locale) {
        this(file, locale, TYPE_QUERY);
    }

    /**
     * setFile must run before queryType, which reads the file field; any type other than
     * TYPE_QUERY is stored as given without checking the extension.
     */
    public PronunciationFileReader(IFile file, Locale locale, int type) {
        setFile(file);
        setLocale(locale);
        if (type == TYPE_QUERY) {
            queryType();
        } else {
            setType(type);
        }
    }
    
    public void setFile(IFile file) {
        this.file = file;
    }
    
    public void setLocale(Locale locale) {
        this.locale = locale;
    }
    
    /**
     * The value is stored directly, so passing TYPE_QUERY here does not trigger detection.
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Matching is case-insensitive, so "PBS" and "pbs" both give TYPE_POOL; a null file, no
     * extension or any other extension leaves TYPE_UNKNOWN.
     */
    private void queryType() {
        this.type = TYPE_UNKNOWN;
        if (file != null && file.getFileExtension() != null) {
            String ext = file.getFileExtension();
            if (ext.equalsIgnoreCase("pbs") ||
                ext.equalsIgnoreCase("pbsp")) {
                this.type = TYPE_POOL;
            } else if (ext.equalsIgnoreCase("wrd")) {
                this.type = TYPE_WORD;
            } else if (ext.equalsIgnoreCase("eci")) {
                this.type = TYPE_ECI;
            }
        }
    }
    
    /**
     * Compares against underscore and hyphen forms case-insensitively, so "ES-mx" matches; a null
     * argument matches nothing and yields false.
     */
    public static boolean isLexiconMigrationRequired(String locale) {
        String[] locales = {"es_MX", "es-MX", "es_ES", "es-ES"};
        for (int ii=0;ii<locales.length;ii++) {
            if (locales[ii].equalsIgnoreCase(locale)) return true;
        }
        return false;
    }
    
    /**
     * Returns the input unchanged when it is null, empty, quoted is false, or the locale has no
     * table. With reverse true the Old table is searched and the New table supplies the result;
     * with reverse false the tables and their widths swap roles.
     */
    public static String convertPhonology(String convPhone, Locale locale, boolean quoted, boolean reverse) {
        String returnConvPhone = convPhone;
        if (convPhone != null && convPhone.length() != 0 && quoted ) {
            String phones_new = null;
            String phones_old = null;
            int phonesLen = 0;
            int newLen = 0;
            if (VoiceToolkitPlugin.isLocale(locale, "en", "GB", false)){
                phones_old = phonesASRUKOld;
                phones_new = phonesASRUKNew;
                phonesLen = phonesASRUKOldLen;
                newLen = phonesASRUKNewLen;
                if (!reverse) {
                    phones_old = phonesASRUKNew;
                    phones_new = phonesASRUKOld;
                    phonesLen = phonesASRUKNewLen;
                    newLen = phonesASRUKOldLen;   
                }
            } else if (VoiceToolkitPlugin.isLocale(locale, "de", "DE", false)){
                phones_old = phonesASRDEOld;
                phones_new = phonesASRDENew;
                phonesLen = phonesASRDEOldLen;
                newLen = phonesASRDENewLen;
                if (!reverse) {
                    phones_old = phonesASRDENew;
                    phones_new = phonesASRDEOld;
                    phonesLen = phonesASRDENewLen;
                    newLen = phonesASRDEOldLen;   
                }
            } else if (VoiceToolkitPlugin.isLocale(locale, "fr", "CA", false)){
                phones_old = phonesASRFRCAOld;
                phones_new = phonesASRFRCANew;
                phonesLen = phonesASRFRCAOldLen;
                newLen = phonesASRFRCANewLen;
                if (!reverse) {
                    phones_old = phonesASRFRCANew;
                    phones_new = phonesASRFRCAOld;
                    phonesLen = phonesASRFRCANewLen;
                    newLen = phonesASRFRCAOldLen;   
                }
            } else if (VoiceToolkitPlugin.isLocale(locale, "es", "ES", false)
                    || VoiceToolkitPlugin.isLocale(locale, "es", "MX", false)){
                phones_old = phonesASRESOld;
                phones_new = phonesASRESNew;
                phonesLen = phonesASRESOldLen;
                newLen = phonesASRESNewLen;
                if (!reverse) {
                    phones_old = phonesASRESNew;
                    phones_new = phonesASRESOld;
                    phonesLen = phonesASRESNewLen;
                    newLen = phonesASRESOldLen;   
                }
            }
            if (phones_old != null && phones_new != null) {
                returnConvPhone = "";
                StringTokenizer toks = new StringTokenizer(convPhone);
                int ii;
                String t1 = null;
                String altT = null;
                if (toks.hasMoreTokens()) {
                    t1 = toks.nextToken();
                }
                // t1 always holds the lookahead token; a successful pair lookup consumes it and
                // reads one more, so the second token of a pair is not converted again on its own.
                while(t1 != null) {
                    String current = t1;
                    altT = null;
                    if (toks.hasMoreTokens()) {
                        t1 = toks.nextToken();
                        // first, try double mapping
                        if (current.length() + 1 < phonesLen-1) {
                            // The pair key is the current token, a space and the lookahead token,
                            // padded with spaces and cut to Len-1 characters.
                            ii = phones_old.indexOf((current + " " + t1 + "        ").substring(0, phonesLen-1));
                            if (ii != -1) {
                                // The match offset becomes a slot number by integer division and
                                // is scaled to the partner width; for example a match at offset 8
                                // in a 4-wide table is slot 2, which starts at offset 16 in an
                                // 8-wide table, and newLen-1 characters are taken so the '*' is
                                // dropped.
                                ii = ii / phonesLen * newLen;
                                altT = phones_new.substring(ii, ii + newLen - 1).trim();
                                if (toks.hasMoreTokens()) {
                                    t1 = toks.nextToken();
                                } else {
                                    t1 = null;
                                }
                            }
                        }
                    } else {
                        t1 = null;
                    }

                    if (altT == null) {
                        // no double mapping was found, try single mapping
                        altT = current;
                        ii = phones_old.indexOf((current + "        ").substring(0, phonesLen-1));
                        if (ii != -1) {
                            ii = ii / phonesLen * newLen;
                            altT = phones_new.substring(ii, ii + newLen - 1).trim();
                        }
                    }
                    
                    returnConvPhone = returnConvPhone + altT;
                    // Tokens are joined with single spaces, so the output has one space between
                    // phones whatever the input spacing was.
                    if (t1 != null) {
                        returnConvPhone = returnConvPhone + " ";
                    } else {
                        // Only when reverse is false and the final output token is one of these
                        // six, a "D" is appended to that token with no space, so a final "T"
                        // becomes "TD".
                        if (!reverse &&
                                (altT.equals("P") ||
                                altT.equals("B") ||
                                altT.equals("T") ||
                                altT.equals("D") ||
                                altT.equals("K") ||
                                altT.equals("G"))) {
                            returnConvPhone = returnConvPhone + "D";
                        }
                    }
                }
            }
        }
        return returnConvPhone;
    }
    
    /**
     * Returns null when no word name could be found, which includes every line for a type other
     * than POOL, WORD or ECI. The phone type is 16 for pool entries, 32 for delimited ECI phones
     * and 8 otherwise; the part-of-speech code is set only for ECI lines.
     */
    protected Lexicon getLexiconFromLine(String line) {
        Lexicon lx = null;
        String lxName = "";
        String lxPhone = "";
        int lxPhoneType = 8;
        int lxPos = 0;
        boolean needsPos = false;
        
        // needsPos means an ECI line carries a part-of-speech field between the word and the
        // phones.
        if (VoiceToolkitPlugin.isLocaleAP(locale)) {
            needsPos = true;
        }
        
        if (type == TYPE_POOL || type == TYPE_WORD) {
            
            // go to first non-space char in line
            int ci = 0;
            while(ci < line.length() && (line.charAt(ci) == ' ' || line.charAt(ci) == '\t')) {
                ci++;
            }
            // A name starting with a quote may contain spaces, so it is split at the last quote
            // followed by a tab, or else by a space; the closing quote stays with the name for
            // unquoteString. A line with neither separator leaves the name empty and yields null.
            if (ci < line.length() && line.charAt(ci) == '\'') {
                if (line.indexOf("'\t") != -1) {
                    lxName = line.substring(ci, line.lastIndexOf("'\t")+1);
                    lxPhone = line.substring(line.lastIndexOf("'\t")+1).trim();
                } else if (line.indexOf("' ") != -1) {
                    lxName = line.substring(ci, line.lastIndexOf("' ")+1);
                    lxPhone = line.substring(line.lastIndexOf("' ")+1).trim();
                }
            } else if (ci < line.length()) {
                // An unquoted name ends at the first tab after the leading whitespace, or at the
                // first space if there is no tab.
                if (line.indexOf('\t', ci) != -1) {
                    lxName = line.substring(ci, line.indexOf('\t', ci));
                    lxPhone = line.substring(line.indexOf('\t', ci)).trim();
                } else if (line.indexOf(' ', ci) != -1) {
                    lxName = line.substring(ci, line.indexOf(' ', ci));
                    lxPhone = line.substring(line.indexOf(' ', ci)).trim();
                }
            }
            lxName = lxName.trim();
            lxName = unquoteString(lxName);
            lxPhone = lxPhone.trim();
                            
            // a pool file may have a '|' delimiter before the phones
            if (type == TYPE_POOL) {
                if (lxPhone.length() > 0 && lxPhone.charAt(0) == '|') {
                    lxPhone = lxPhone.substring(1).trim();
                }
                // Pool phones are converted with quoted and reverse both true, so for the
                // supported locales they map from the Old tables to the New tables.
                lxPhone = convertPhonology(lxPhone, locale, true, true);
                lxPhoneType = 16;
            }
            
        } else if (type == TYPE_ECI) {
            String pos = "";
            
            int fieldCount = 0;
            // Fields are whitespace separated: the word, then the part of speech only when
            // needsPos, then every remaining token joined as phones with single spaces.
            StringTokenizer toks = new StringTokenizer(line);
            while(toks.hasMoreTokens()) {
                String tok = toks.nextToken();
                if (fieldCount == 0) { // word
                    lxName = tok;
                } else if (fieldCount == 1 && needsPos) { // pos
                    pos = tok;
                } else { // phones + delimiters
                    lxPhone = lxPhone + tok + " ";
                }
                fieldCount++;
            }
            lxName = lxName.trim();
            lxPhone = lxPhone.trim();
            
            // Delimited phones have every token in the `[...]` form; after the brackets are
            // removed, convertPhonology is called with quoted false, which hands back its input as
            // is.
            if (hasDelimiters(lxPhone)) {
                // convert and translate delimiters
                lxPhone = removeDelimiters(lxPhone);
                lxPhone = convertPhonology(lxPhone, locale, false, true);
                lxPhoneType = 32;
            } else {
                // not delimited, use quoted
                lxPhoneType = 8;
            }
            
            // Japanese and Chinese part-of-speech names map to codes 1 to 4; an unrecognised name,
            // or any other locale, leaves 0.
            if (VoiceToolkitPlugin.isLocaleJapanese(locale)) {
                if (pos.equalsIgnoreCase("futsuumeishi")) {
                    lxPos = 1;
                } else if (pos.equalsIgnoreCase("koyuumeishi")) {
                    lxPos = 2;
                } else if (pos.equalsIgnoreCase("sahenmeishi")) {
                    lxPos = 3;
                }
            } else if (VoiceToolkitPlugin.isLocaleChinese(locale)) {
                if (pos.equalsIgnoreCase("mingci")) {
                    lxPos = 4;
                }
            } else {
                lxPos = 0;
            }
        }
        if (lxName.length() > 0) {
            lx = new Lexicon(lxName, lxPhone.trim(), lxPhoneType, lxPos);
        }
        return lx;
    }
    
    /**
     * Returns null when the file is null, empty, unreadable or has no line that yields an entry;
     * CoreException and IOException are logged, not thrown.
     */
    public Lexicon[] readPronunciations() {
        if (file != null) {
            InputStream is = null;
            try {
                is = file.getContents();
                int charsReadCount = 0;
                String tmpStr = "";
                String allLines = "";
                int charsRead = 0;
                
                // Buffer sizes come from available(), and further chunks are read while
                // available() stays positive; new String(byte[]) decodes with the platform default
                // charset.
                charsReadCount = is.available();
                if (charsReadCount > 0) {
                    // First, get all input characters into a string
                    byte[] charBuf;
                    charBuf = new byte[charsReadCount + 1];
                    
                    charsRead = 0;
                    charsRead = is.read(charBuf);
                    
                    if (charsRead > 0) {
                        tmpStr = new String(charBuf);
                        allLines = tmpStr;
                        charsReadCount = charsRead;
                        
                        int available = is.available();
                        while (charsRead > 0 &&
                                    available > 0) {
                            charBuf = new byte[available + 1];
                            charsRead = is.read(charBuf);
                            if (charsRead > 0) {
                                tmpStr = new String(charBuf);
                                allLines += tmpStr;
                                charsReadCount += charsRead;
                            }
                        }
                        // firstLineBreak marks the start of the current line and lineBreak its
                        // end; the loop runs while at least two characters remain after the last
                        // break.
                        int lineBreak = 0;
                        int firstLineBreak = 0;
                        int allLinesLen = allLines.length();
                        ArrayList nonEmptyLines = new ArrayList();
                        
                        String aLine = null;
                        do {
                            lineBreak = allLines.indexOf("\n", firstLineBreak);
                            // With no newline left, the slice ends one character before the end of
                            // the text.
                            if (lineBreak == -1) {
                                lineBreak = allLinesLen -1;
                            }

                            // Slices of three characters or fewer are skipped, so blank and very
                            // short lines give no entry; a trailing carriage return stays in the
                            // slice and is removed by the trims in getLexiconFromLine.
                            if ((lineBreak - firstLineBreak) > 2) {
                                aLine = allLines.substring(firstLineBreak, lineBreak);
                                Lexicon lx = getLexiconFromLine(aLine);
                                if (lx != null) {
                                    nonEmptyLines.add(lx);
                                }
                            }
                            
                            firstLineBreak = lineBreak + 1;
                        } while (firstLineBreak < (allLinesLen - 1));  // run through line breaks
                        
                        if (nonEmptyLines.size() > 0) {
                            Lexicon[] returnLxs = new Lexicon[nonEmptyLines.size()];
                            for (int ii=0;ii<nonEmptyLines.size();ii++) {
                                returnLxs[ii] = (Lexicon)nonEmptyLines.get(ii);
                            }
                            return returnLxs;
                        }
                    }
                }
            } catch (CoreException e) {
                Log.log(this, e);
            } catch (IOException e) {
                Log.log(this, e);
            } finally {
                // Once opened, the stream is closed on every path, and a failure to close is
                // logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.log(this, e);
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * True only when the string is non-empty and every whitespace-separated token starts with
     * "`[", ends with "]" and has none of ` [ + ] between them; for example "`[a] `[b]" passes,
     * while "`[a] b" and "`[a+b]" fail.
     */
    private boolean hasDelimiters(String lxPhone) {
        if (lxPhone != null && lxPhone.length() != 0) {
            StringTokenizer toks = new StringTokenizer(lxPhone);
            while(toks.hasMoreTokens()) {
                String tok = toks.nextToken();
                if (tok.startsWith("`[") && tok.endsWith("]")) {
                    String subTok = tok.substring(2, tok.lastIndexOf("]"));
                    if (subTok.indexOf("`") != -1
                            || subTok.indexOf("[") != -1
                            || subTok.indexOf("+") != -1
                            || subTok.indexOf("]") != -1) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Relies on hasDelimiters having passed: each token loses its first two characters and
     * everything from its last "]", so "`[a] `[b]" becomes "a b".
     */
    private String removeDelimiters(String lxPhone) {
        /*
         * Assuming correct format and valid delimiters
         */
        String newStr = "";
        StringTokenizer toks = new StringTokenizer(lxPhone);
        while(toks.hasMoreTokens()) {
            String tok = toks.nextToken();
            newStr += tok.substring(2, tok.lastIndexOf("]"))+ " ";
        }
        return newStr.trim();
    }
    
    /**
     * A leading quote is taken as one of an enclosing pair, so the first and last characters are
     * skipped; inside, a doubled quote becomes one quote and a lone quote ends the name. For
     * example "'it''s'" gives "it's", and "ab'c" gives "ab". A name with no quote is returned as
     * is.
     */
    private String unquoteString(String lxName) {
        StringBuffer newStr = new StringBuffer();
        int sqInd = lxName.indexOf('\'');
        if (sqInd != -1) {
            int startInd = 0;
            int endInd = lxName.length()-1;
            if (sqInd == 0) {
                // skip first char assuming enclosing quotes
                startInd = 1;
                endInd = lxName.length()-2;
            }
            loop1:
            for(int ii=startInd;ii<=endInd;ii++) {
                if (lxName.charAt(ii) == '\'') {
                    if (ii + 1 < lxName.length() && lxName.charAt(ii+1) == '\'') {
                        ii++;
                    } else {
                        break loop1;
                    }
                }
                newStr = newStr.append(lxName.charAt(ii));
            }
            return newStr.toString();
        }  
        
        return lxName;
    }
}
