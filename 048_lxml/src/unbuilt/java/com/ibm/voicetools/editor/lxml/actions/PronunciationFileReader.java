package com.ibm.voicetools.editor.lxml.actions;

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

   private IFile file = null;
   private int type = 0;
   private Locale locale = null;

   protected static final int TYPE_UNKNOWN = -1;
   protected static final int TYPE_QUERY = 0;
   protected static final int TYPE_POOL = 1;
   protected static final int TYPE_WORD = 2;
   protected static final int TYPE_ECI = 3;

   // fixed-width phone tables: 4 characters per entry in the old set, 8 in the new set
   static final String phonesASRUKOld =
         "IX *EH *AE *OH *AH *UH *IY *EY *AY *OY *UW *OW *AW *AA *AO *ER *AX *AXR*TS *P  *B  *T  *D  *K  *G  *CH *JH *F  *V  *TH *DH *S  *Z  *SH *ZH *HH *M  *N  *NG *L  *R  *Y  *W  *PD *BD *TD *DD *KD *GD *IY *AX *AO *UW *AA *ER *";

   static final String phonesASRUKNew =
         "ILS    *E_S    *AES    *AQS    *AVS    *ULS    *I_S I_S*E_S ILS*A_S ILS*OAS ILS*U_S U_S*AXS ULS*A_S ULS*AAS AAS*OAS OAS*E3S E3S*AXS    *AXS    *_T. _S.*_P.    *_B.    *_T.    *_D.    *_K.    *_G.    *_CH    *_JJ    *_F.    *_V.    *_TH    *_DF    *_S.    *_Z.    *_SH    *_ZH    *_H.    *_M.    *_N.    *_NG    *_L.    *_R.    *_Y.    *_W.    *_P.    *_B.    *_T.    *_D.    *_K.    *_G.    *I_S    *A_S    *OAS    *U_S    *AAS    *E3S    *";

   /**
    * Constructor that resolves the type from the file extension
    */
   public PronunciationFileReader(IFile file, Locale locale) {
      // by default, assume that the type is QUERY, which means that the 
      // reader must resolve the type from the extension of thefile
      this(file, locale, TYPE_QUERY);
   }

   /**
    * Constructor with type of file
    */
   public PronunciationFileReader(IFile file, Locale locale, int type) {
      setFile(file);
      setLocale(locale);
      if (type == TYPE_QUERY) {
         // queryType reads the file field, so setFile must run before it.
         queryType();
      }
      else {
         setType(type);
      }
   }

   /**
    * Sets the value of the file
    */
   public void setFile(IFile file) {
      this.file = file;
   }

   /**
    * Sets the value of the locale
    */
   public void setLocale(Locale locale) {
      this.locale = locale;
   }

   /**
    * Sets the value of the type
    */
   public void setType(int type) {
      this.type = type;
   }

   /**
    * Resolves the type of this file based on the file extension
    */
   private void queryType() {
      // initialize type to UNKNOWN
      type = TYPE_UNKNOWN;
      if (file != null) {
         String extension = file.getFileExtension();
         // a file without extension keeps the UNKNOWN type
         if (extension == null)
            return;
         // Extensions match case-insensitively; anything else stays UNKNOWN, and an UNKNOWN reader
         // never produces a Lexicon.
         if (extension.equalsIgnoreCase("pbs")
            || extension.equalsIgnoreCase("pbsp"))
            type = TYPE_POOL;
         else if (extension.equalsIgnoreCase("wrd"))
            type = TYPE_WORD;
         else if (extension.equalsIgnoreCase("eci"))
            type = TYPE_ECI;
      }
   }

   /**
    * Provides a very simple, best-guess, phonology conversion for en_GB locales.  The conversion
    * converts the IBM-phone style phonology to an approximation of the equivalent British phonology.
    * Not applied to US phonologies.
    */
   public static String convertPhonology(String phon, Locale locale, boolean isPool, boolean isASR1) {
      String convertedPhon = phon;
      if (convertedPhon == null || convertedPhon.length() == 0)
         return convertedPhon;
      // Only pool phonologies for en_GB are converted; everything else is returned as given, as
      // are null and empty input.
      if (!isPool || !VoiceToolkitPlugin.isLocale(locale, "en", "GB", false))
         return convertedPhon;
      convertedPhon = "";
      String sourcePhones = isASR1 ? phonesASRUKOld : phonesASRUKNew;
      String targetPhones = isASR1 ? phonesASRUKNew : phonesASRUKOld;
      // Converting old to new reads three-character keys from four-wide entries and may give two
      // sub-phones, so EY becomes "E_S ILS"; new to old uses the same lookup with the widths
      // swapped.
      int phonLength = isASR1 ? 4 : 8;
      int index = isASR1 ? 8 : 4;
      // convert string to a StringTokenizer and cycle through it
      StringTokenizer tokenizer = new StringTokenizer(phon);
      String currentToken = null;
      if (tokenizer.hasMoreTokens())
         currentToken = tokenizer.nextToken();
      while (currentToken != null) {
         // get the current token and preset the converted to null
         String token1 = currentToken;
         String token2 = null;
         if (tokenizer.hasMoreTokens())
            currentToken = tokenizer.nextToken();
         else
            currentToken = null;
         
         // first, check if this is a single phone, two sub-phone combination
         if (!isASR1) {
            // The lookup key is the first seven characters of "token1 nextToken" padded with
            // spaces, which is one eight-wide entry without its '*'; a hit here uses up two input
            // tokens.
            String phonString = (token1 + " " + currentToken + "        ").substring(0,phonLength-1);
            // indexOf returns the first match, so where a table lists a phone twice, such as IY or
            // _P., the earlier entry always wins.
            int offset = sourcePhones.indexOf(phonString);
            if (offset != -1) {
               token2 =
                  targetPhones.substring((offset / phonLength * index), ((offset / phonLength * index) + index-1)).trim();
               if (tokenizer.hasMoreTokens())
                  currentToken = tokenizer.nextToken();
               else
                  currentToken = null;
            }
         }

         // then, check if this is a single phone, one sub-phone 
         if (token2 == null) {
            // A token found in neither lookup passes through unchanged.
            token2 = token1;
            String phonString = (token1 + "        ").substring(0,phonLength-1);
            int offset = sourcePhones.indexOf(phonString);
            if (offset != -1) {
               token2 =
                  targetPhones.substring((offset / phonLength * index), ((offset / phonLength * index) + index-1)).trim();
            }
         }

         // add the token2 token to the result
         convertedPhon += token2;
         if (currentToken != null) {
            convertedPhon += " ";
         }
         else {
            // when converting from ASR-2 phones, a final plosive gets a trailing 'D'
            if (!isASR1) {
               // This gives forms like PD and BD, which the old table lists as separate phones.
               if (token2.equals("P") // 'p_S'
                  || token2.equals("B") // 'b_S'
                  || token2.equals("T") // 't_S'
                  || token2.equals("D") // 'd_S'
                  || token2.equals("K") // 'k_S'
                  || token2.equals("G")) {
                  // 'g_S'
                  convertedPhon = convertedPhon + "D";
               }
            }
         }
      }
      return convertedPhon; 
   }
   
   
   /**
    * Converts a line in the file to a Lexicon object, if possible, otherwise, returns null
    */
   protected Lexicon getLexiconFromLine(String line) {
      Lexicon lexicon = null;
      String name = "";
      String phon = "";
      // format code of the phon string passed to the Lexicon
      int formatCode = 8;
      // part of speech code passed to the Lexicon
      int posCode = 0;

      boolean isApLocale = false;
      if (VoiceToolkitPlugin.isLocaleAP(locale)) {
         isApLocale = true;
      }
      // =====================================================
      // pool and word file formats are the same 
      // =====================================================
      if (type == TYPE_POOL || type == TYPE_WORD) {
         int offset = 0;

         // find the first offset in the string where a 
         // character other than a space or tab appears
         while (offset < line.length()
            && (line.charAt(offset) == ' ' || line.charAt(offset) == '\t'))
            offset++;

         if (offset < line.length() && line.charAt(offset) == '\'') {
            if (line.indexOf("'\t") != -1) {
               // lastIndexOf keeps the closing quote in the name, so quotes inside a quoted name
               // stay until unquoteString strips and collapses them.
               name = line.substring(offset, line.lastIndexOf("'\t") + 1);
               phon = line.substring(line.lastIndexOf("'\t") + 1).trim();
            }
            else if (line.indexOf("' ") != -1) {
               name = line.substring(offset, line.lastIndexOf("' ") + 1);
               phon = line.substring(line.lastIndexOf("' ") + 1).trim();
            }
         }
         else if (offset < line.length()) {
            // An unquoted name ends at the first tab, or at the first space if the line has no
            // tab.
            if (line.indexOf('\t', offset) != -1) {
               name = line.substring(offset, line.indexOf('\t', offset));
               phon = line.substring(line.indexOf('\t', offset)).trim();
            }
            else if (line.indexOf(' ', offset) != -1) {
               name = line.substring(offset, line.indexOf(' ', offset));
               phon = line.substring(line.indexOf(' ', offset)).trim();
            }
         }
         name = unquoteString(name.trim());

         // for pool files, find the pipe and strip 
         // everything before it
         // strip the part of speech from the phon string
         if (type == TYPE_POOL) {
            // In pool files the text before '|' is the part of speech and is dropped from the
            // phon.
            int pipe = phon.indexOf('|');
            if (pipe != -1)
               phon = phon.substring(pipe + 1).trim();
            formatCode = 16;
         }

         phon = phon.trim();
      }
      // =====================================================
      // ECI file format is much different
      // <name> <function> <phon>
      // where the function is only present for AP locales:
      // futsuumeishi, koyuumeishi or sahenmeishi for Japanese,
      // mingci for Chinese
      // =====================================================
      else if (type == TYPE_ECI) {
         int offset = 0;
         String function = "";
         StringTokenizer tokenizer = new StringTokenizer(line);
         while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (offset == 0)
               name = token;
            else {
               // The second token is the function only for AP locales; in every other locale it
               // belongs to the phon.
               if (offset == 1 && isApLocale)
                  function = token;
               else
                  phon = phon + token + " ";
            }
            offset++;
         }
         name = name.trim();
         phon = phon.trim();

         // NEED to determine whether phon string has ASR-1 or ASR-2 characters
         if (hasDelimiters(phon)) {
            phon = removeDelimiters(phon);
            formatCode = 32;
         }
         else {
            formatCode = 8;
         }

         // if locale is ja_JP, then look to see what the 
         // function is to determine the part of speech
         if (VoiceToolkitPlugin.isLocaleJapanese(locale)) {
            if (function.equalsIgnoreCase("futsuumeishi"))
               posCode = 1;
            else if (function.equalsIgnoreCase("koyuumeishi"))
               posCode = 2;
            else if (function.equalsIgnoreCase("sahenmeishi"))
               posCode = 3;
         }
         // if locale is Chinese then look to see what the function
         // is to determine the part of speech
         else if (VoiceToolkitPlugin.isLocaleChinese(locale)) {
            if (function.equalsIgnoreCase("mingci"))
               posCode = 4;
         }
         // all other languages must default to unknown
         else {
            posCode = 0;
         }
      }

      // A line that gives no name yields null, and so does every line of an UNKNOWN file.
      if (name.length() > 0) {
         lexicon = new Lexicon(name, phon.trim(), formatCode, posCode);
      }

      return lexicon;
   }

   /**
    * Reads in the file and creates an array of Lexicon objects from its lines
    */
   public Lexicon[] readPronunciations() {
      // if there is no file, return null
      if (file == null)
         return null;

      Lexicon[] lexicons = null;
      InputStream istream = null;

      try {
         istream = file.getContents();
         int available = istream.available();
         if (available > 0) {
            byte[] buffer = new byte[available + 1];
            int totalRead = 0;
            int read = istream.read(buffer);
            if (read > 0) {
               // Bytes are decoded with the platform default charset.
               String fulltext = new String(buffer, 0, read);
               totalRead += read;
               available = istream.available();
               while (read > 0 && available > 0) {
                  buffer = new byte[available + 1];
                  read = istream.read(buffer);
                  if (read > 0) {
                     fulltext += new String(buffer, 0, read);
                     totalRead += read;
                  }
               }
               // cycle through each token in the full text and look for new line characters,
               // when they are found, ship the line off to the getLexiconFromLine(String) method to
               // see if a valid Lexicon comes out of it
               int len = fulltext.length();
               int current = 0;
               int end = 0;
               ArrayList pronList = new ArrayList();
               do {
                  end = fulltext.indexOf("\n", current);
                  if (end == -1)
                     end = len;

                  // there is a line, if its more than 2 characters (which ranges
                  // from CR/LF, as in 0x0d0a up to TAB TAB CR/LF in length),
                  // then cut it out and process it through the getLexiconFromLine(...)
                  // method which creates a Lexicon or returns null...
                  if ((end - current) > 2) {
                     String thisline = fulltext.substring(current,end);
                     Lexicon pron = getLexiconFromLine(thisline);
                     if (pron != null) {
                        pronList.add(pron);
                     }
                  }

                  // point to the next line
                  current = end + 1;
               } while (current < len - 1);
               // An empty result is reported as null rather than an empty array, the same as a
               // missing file.
               if (pronList.size() > 0) {
                  lexicons = new Lexicon[pronList.size()];
                  for (int i = 0; i < pronList.size(); i++)
                     lexicons[i] = (Lexicon) pronList.get(i);
               }
            }
         }
      }
      catch (CoreException e) {
         // Read failures are only logged; the caller receives null.
         Log.log(this, e);
      }
      catch (IOException e) {
         Log.log(this, e);
      }
      finally {
         if (istream != null) {
            try {
               istream.close();
            }
            catch (IOException e) {
               Log.log(this, e);
            }
         }
      }

      // if no lexicons were found, then return null, 
      // otherwise return what was found
      return lexicons;
   }

   /**
    * Check if the phon string has delimiters, a characteristic of ASR-1
    * phons
    */
   private boolean hasDelimiters(String phons) {
      // An empty phon counts as having no delimiters, so it keeps format code 8.
      if (phons == null || phons.length() == 0)
         return false;
      StringTokenizer tokenizer = new StringTokenizer(phons);
      while (tokenizer.hasMoreTokens()) {
         String str = tokenizer.nextToken();
         // Each token must look like `[X] with none of `, [, + or ] inside X; a single plain token
         // makes the whole string not ASR-1. For "`[AA] `[B]" this returns true, and
         // removeDelimiters then gives "AA B".
         if (str.startsWith("`[") && str.endsWith("]")) {
            String innerStr = str.substring(2, str.lastIndexOf("]"));
            if (innerStr.indexOf("`") != -1
               || innerStr.indexOf("[") != -1
               || innerStr.indexOf("+") != -1
               || innerStr.indexOf("]") != -1) {
               return false;
            }
         }
         else {
            return false;
         }
      }
      return true;
   }

   /** 
    * Removes the ASR-1 delimiters from an ASR-1 phonemic string
    */
   private String removeDelimiters(String phons) {
      String newPhons = "";
      StringTokenizer tokenizer = new StringTokenizer(phons);
      while (tokenizer.hasMoreTokens()) {
         String str = tokenizer.nextToken();
         // Relies on every token having passed hasDelimiters, which is the only case in which this
         // is called.
         str = str.substring(2, str.lastIndexOf("]"));
         newPhons += str + " ";
      }
      return newPhons.trim();
   }

   /** 
    * Removes the ASR-1 quote characters for double-quoting in the word
    * value matching the ASR-1 rule
    */
   private String unquoteString(String word) {
      StringBuffer newWord = new StringBuffer();
      // "'O''Neil'" loses its outer quotes and the doubled quote collapses, giving "O'Neil"; a
      // single unpaired quote ends the copy at that point. A word without any quote is returned as
      // it is.
      int start = word.indexOf('\'');
      if (start != -1) {
         int i = 0;
         int end = word.length() - 1;
         // A leading quote is taken to pair with the last character, so both are skipped.
         if (start == 0) {
            i = 1;
            end = word.length() - 2;
         }
         for (; i <= end; i++) {
            if (word.charAt(i) == '\'') {
               if (i + 1 < word.length() && word.charAt(i + 1) == '\'')
                  i++;
               else
                  break;
            }
            newWord = newWord.append(word.charAt(i));
         }
      }
      else
         return word;
      return newWord.toString();
   }
}
