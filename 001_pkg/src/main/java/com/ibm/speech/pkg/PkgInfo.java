/*
 * Reads a compiled speech package and exposes its vocabulary, pronunciations and header facts such
 * as language, alphabet, codepage and format. init walks every entry once, keeping integer views
 * of bof, tlb, l2w and mwl, the pbc bytes and the psp phone names, then parses the bgf and fsg
 * headers. It marks each fsg word as missing, regular or problem, counts each kind, and sorts the
 * words alphabetically while inverseWordIndTable remembers each word's original index. words
 * filters by mark, and pronunciations and lexemeNum binary-search the sorted words, turn the hit
 * back into a 1-based lexeme id and walk its run in l2w. The (InputStream, boolean) constructor
 * can instead read only enough of bgf to get the language.
 */
package com.ibm.speech.pkg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * 
 * This class is used to get various informations from a given package
 *
 */


public class PkgInfo implements PkgTrunkBGF {

  /**
   * The OR of the three single-bit marks below, so words(PKG_ALL_WORDS) returns every fsg word.
   */
  public final static int PKG_ALL_WORDS 		 = 0x000F;
  public final static int PKG_MISSING_WORDS      = 0x0001;
  public final static int PKG_PROBLEM_WORDS      = 0x0002;
  public final static int PKG_REGULAR_WORDS      = 0x0004;
  
  /**
   * Stays empty when the package has no msg entry, so compilerMsgs does not return null.
   */
  private String 			  		     _msg = "";
  /**
   * Indexed by values from _l2b; each element is a byte offset into _pbc where one pronunciation
   * starts.
   */
  private IntBuffer                   _bof = null;
  /**
   * Built from the "tlb" entry and read in step with _l2w: slot i gives the _bof index for
   * pronunciation slot i.
   */
  private IntBuffer                   _l2b = null;
  /**
   * Lexeme id per pronunciation slot; pronunciations and lexemeNum binary-search it, so it must be
   * ascending.
   */
  private IntBuffer                   _l2w = null;
  /**
   * 0-based fsg word indexes that turn regular words into problem words.
   */
  private IntBuffer                   _mwl = null;
  /**
   * Pronunciation records, each a length byte followed by that many phone id bytes.
   */
  private ByteBuffer                  _pbc = null;
  private String[]                    _psp = null;

  private String[]                    fsgWords = null;
  private int                         numFsgWords = 0;
  /**
   * One PKG_ flag per word, kept parallel to fsgWords through the sort in init.
   */
  private int[]                       marks = null;
  private int                         numNoBsfWrds = 0;
  private int                         numAddBsfWrds = 0;
  private int                         numNormBsfWrds = 0;
  /**
   * Lazily filled from _l2w on the first lookup and then shared by pronunciations and lexemeNum.
   */
  private int[]                       l2wArray = null;

  private String alphabet = null;
  private String language = null;
  private String pkgFormat = null;
  private String[] entryNames = null;
  private int codepage = 1;
  /**
   * After init, slot i holds the original fsg index of fsgWords[i].
   */
  private Integer[] inverseWordIndTable = null;
  
  static final String LANGUAGE_PROPERTIES = "com.ibm.speech.pkg.language";
  /**
   * Shared by all instances, loaded once and guarded by the synchronized xlateLanguage.
   */
  private static Hashtable langTable = null;
  
  /**
   * Only the (InputStream, boolean) constructor replaces this with the stream's own order.
   */
  private ByteOrder order = ByteOrder.nativeOrder();

  public PkgInfo( InputStream in) throws IOException
  {
      init(new PkgInputStream(in));
  }

  public PkgInfo( PkgInput in) throws IOException
  {
    init(in);
  }

  public PkgInfo( final File file) throws IOException
  {
    init(new PkgFile(file));
  }

  private void init( PkgInput in) throws IllegalStateException, IOException
  {
    PkgEntry entry = null;
    // Names are collected before reading any entry so that getPkgEntries and hasEntry work
    // whatever the entries hold.
    Vector vec = new Vector();
    for (Enumeration en = in.entryNames(); en.hasMoreElements(); ) {
      vec.addElement((String)en.nextElement());
    }
    entryNames = new String[vec.size()];
    vec.copyInto(entryNames);
    ByteBuffer bgfBuffer = null;
    ByteBuffer fsgBuffer = null;
    // Entries with other names are ignored, and a later entry with the same name replaces an
    // earlier one.
    while( (entry= in.getNextEntry()) != null) {
      ByteBuffer buffer = in.getEntryBuffer();
      String name = entry.getName();
      if ( name.equals("bof")) { 
        _bof = buffer.asIntBuffer();
      } else if ( name.equals("tlb")) { 
        _l2b = buffer.asIntBuffer();
      } else if ( name.equals("l2w")) { 
        _l2w = buffer.asIntBuffer();
      } else if ( name.equals("mwl")) { 
        _mwl = buffer.asIntBuffer();
      } else if ( name.equals("pbc")) { 
        _pbc = buffer.slice();
      } else if ( name.equals("psp")) { 
 	    _psp = getStrings( buffer);
      } else if ( name.equals( "msg")) {
        _msg = Charset.forName("US-ASCII").decode(buffer).toString();
      } else if (name.equals("bgf")) {
        // ByteBuffer.duplicate resets byte order to big-endian, so the source order is copied back
        // before getInt is used.
        bgfBuffer = buffer.duplicate();
        bgfBuffer.order(buffer.order());
      } else if (name.equals("fsg")) {
        fsgBuffer = buffer.duplicate();
        fsgBuffer.order(buffer.order());
      }
    }


    if (null != bgfBuffer) {
        // The string area begins right after numWordBin ints at wdsBlkOfst; for example, 100 and
        // 10 put it at byte 140.
        int wdsBlkOfst = bgfBuffer.getInt(4);
        int numWordBin = bgfBuffer.getInt(12);
        // The sum is taken in long so a large count cannot overflow past the check.
        if (wdsBlkOfst < 0 || numWordBin < 0
            || (long) wdsBlkOfst + 4L * numWordBin > bgfBuffer.limit())
          throw new IOException("words block in bgf is wrong.");
        int i = wdsBlkOfst + 4 * numWordBin;
        // Ints 13, 14 and 16 are not byte offsets but counts of NUL-terminated strings to skip in
        // the string area.
        codepage = bgfBuffer.getInt(9*4);
        int langOfst = bgfBuffer.getInt(13*4);
        if (langOfst < 0)
          throw new IOException("language in bgf is wrong.");
        // The position is reset before each getString because getString advances the buffer.
        bgfBuffer.position(wdsBlkOfst + 4 * numWordBin);
        language = getString(bgfBuffer, langOfst);
        if (null != language) language = xlateLanguage(language);
        int alfaOfst  = bgfBuffer.getInt(14*4);
        if (alfaOfst < 0)
          throw new IOException("alphabet in bgf is wrong.");
        bgfBuffer.position(wdsBlkOfst + 4 * numWordBin);
        alphabet = getString(bgfBuffer, alfaOfst);
        if (null == alphabet || 0 == alphabet.length()) alphabet = DEFAULT_ALPHABET;
        int pkgFmtOfst = bgfBuffer.getInt(16*4);
        if (pkgFmtOfst < 0)
          throw new IOException("pkgFormat in bgf is wrong.");
        bgfBuffer.position(wdsBlkOfst + 4 * numWordBin);
        pkgFormat = getString(bgfBuffer, pkgFmtOfst);
    }

    if (null != fsgBuffer) {
        // The four header values at bytes 16, 24, 32 and 40 are summed to find the word strings,
        // so they act as section lengths; 10, 20, 30 and 40 give offset 100, and the value at byte
        // 48 is the length of the word block.
        int wordsOffset = fsgBuffer.getInt(16);
            int arcsOffset = fsgBuffer.getInt(16+8);
            int startsOffset = fsgBuffer.getInt(16+16);
            int endsOffset = fsgBuffer.getInt(16+24);
            int lesgOffset = fsgBuffer.getInt(12*4);
            if (wordsOffset < 0 || arcsOffset < 0 || startsOffset < 0 || endsOffset < 0 || lesgOffset < 0
                || (long) wordsOffset + arcsOffset + startsOffset + endsOffset + lesgOffset > fsgBuffer.limit())
              throw new IOException("words block in fsg is wrong.");
            int offset = wordsOffset + arcsOffset + startsOffset + endsOffset;
            // The declared word count must not exceed the strings found, or later loops over marks
            // would overrun fsgWords.
            numFsgWords = fsgBuffer.getInt(13*4);

            // Narrowing the limit makes the slice hold only the word strings, so getStrings counts
            // no bytes from other sections.
            fsgBuffer.position(offset).limit(offset + lesgOffset);
            fsgWords = getStrings( fsgBuffer.slice());
            if (numFsgWords < 0 || numFsgWords > fsgWords.length)
              throw new IOException("number of words in fsg is wrong.");
    }

    // Every word starts as missing; with no fsg entry numFsgWords is 0 and all arrays stay empty.
    marks = new int[numFsgWords];
    int numSW=0;
    for(int i=0; i<numFsgWords; i++) marks[i] = PKG_MISSING_WORDS;
    if (_l2w != null) {
      // After the first int, entries are 1-based lexeme ids; the first value outside
      // 1..numFsgWords ends the scan.
      _l2w.get(); // skip first int
      for(int i=1; i<_l2w.limit();i++){

        int lexemeNum = _l2w.get();
        if(lexemeNum > 0 && lexemeNum <= numFsgWords) marks[ lexemeNum - 1 ] = PKG_REGULAR_WORDS;
        else break;
      }
      // Rewound so that later bulk reads of _l2w start at the beginning.
      _l2w.rewind();
    }
    if (_mwl != null) {
		for(int i=0;i<_mwl.limit();i++){
			int mean = _mwl.get();
			// Only a word already marked regular becomes a problem word, so a word with no
			// pronunciation stays missing.
			if ((mean >= 0) && (mean < numFsgWords)) {
			   if (marks[ mean ] == PKG_REGULAR_WORDS) marks[ mean ] = PKG_PROBLEM_WORDS;
			} else break;
		}
		_mwl.rewind();
    }
    numNoBsfWrds = 0;
    numAddBsfWrds = 0;
    numNormBsfWrds = 0;
    // These counts size the arrays built by words.
    for(int i = 0; i < numFsgWords; i++){
	   if (marks[ i ] == PKG_MISSING_WORDS) numNoBsfWrds++;
      else if (marks[ i ] == PKG_PROBLEM_WORDS) numAddBsfWrds++;
        else if (marks[ i ] == PKG_REGULAR_WORDS) numNormBsfWrds++;
    }

    // sort the words for binary search, keeping each word's original index
    String[] tempWords = fsgWords;
    int[] tempMarks = marks;
    
    // The comparator reads the field fsgWords at sort time, while it still refers to the unsorted
    // array; the field is only reassigned afterwards.
    inverseWordIndTable = new Integer[numFsgWords];
    for(int i=0; i<numFsgWords; i++)
    	inverseWordIndTable[i]=new Integer(i);
    Comparator nsgComp = new Comparator() {
  	  public int compare(Object a1, Object a2) {
  		Integer ai1=(Integer)a1;
  		Integer ai2=(Integer)a2;
        	return fsgWords[ai1.intValue()].compareTo(fsgWords[ai2.intValue()]);
  	  }
    };
    Arrays.sort(inverseWordIndTable, nsgComp);
    
    fsgWords = new String[numFsgWords];
    marks = new int[numFsgWords];
    
    for(int i=0; i<numFsgWords; i++) {
       // Example: original words {"b","a"} give the table {1,0}, and fsgWords becomes {"a","b"}
       // with marks moved the same way.
       int ind = inverseWordIndTable[i];
       fsgWords[i] = tempWords[ind];
       marks[i] = tempMarks[ind];
    }
  }

    private final static String DEFAULT_ALPHABET = "x-ibmasr";
    /**
     * Uses the bundle mapping when one exists, otherwise swaps '_' for '-', lowercases before the
     * first '-' and uppercases the rest, so "en_us" becomes "en-US". A missing bundle leaves the
     * table empty and every code is normalized.
     */
    private static synchronized String xlateLanguage(String loc)
    {
        if (null == langTable) {
            langTable = new Hashtable();
            ResourceBundle resBundle = null;
            try {
                resBundle = ResourceBundle.getBundle(LANGUAGE_PROPERTIES);
                
                for (Enumeration e = resBundle.getKeys(); e.hasMoreElements();) {
                    String key = (String)e.nextElement();
                    String val = resBundle.getString(key);
                    langTable.put(key, val);
                }
            } catch(MissingResourceException mre) { 
                // do nothing
            }
        }
        
        String res = (String)langTable.get(loc);
        if (null != res) return res;
        
        String lang = loc.replace('_', '-');
        int i = lang.indexOf('-');
        if (i >= 0) {
            lang = lang.substring(0, i).toLowerCase() + '-' + lang.substring(i + 1).toUpperCase();
        }
        return lang;
    }

    private short getUnsigned(ByteBuffer buffer)
    {
        // Masking gives a value of 0..255, so lengths and phone ids above 127 do not turn
        // negative.
        return (short)(buffer.get() &0xff);
    }

    private String getString(ByteBuffer buffer, int index)
    {
        // Skips index NUL-terminated strings from the caller's position, then decodes the next
        // one; index 0 reads the first. Running past the limit throws BufferUnderflowException.
        for(int i=0; i<index; i++) {
            while (buffer.get() != 0) {
                // null statement
            }
          }
          int pos = buffer.position();
          while (buffer.get() != 0) {
              // null statement
          }
          byte[] b = new byte[buffer.position() - pos - 1];
          buffer.position(pos);
          buffer.get(b);
          return PkgCPCharset.decode(codepage, b); // decode with the package codepage
    }

  private String[] getStrings( ByteBuffer buffer) throws IOException
  {
    int num = 0;
    // First count words
    for( int i = 0; i < buffer.limit(); i++) {
      // The number of strings is the number of NUL bytes, so bytes after the last NUL are never
      // read and two NULs in a row yield an empty string.
      if( buffer.get() == 0) {
        num++;
      }
    }
    buffer.rewind();
    // Now read them in
    String[] words = new String[num];
    for( int i = 0; i < num; i++) {
      buffer.mark();
      int pos = buffer.position();
      while (buffer.get() != 0);
      byte[] b = new byte[buffer.position() - pos - 1];
      buffer.reset();
      buffer.get(b);
      buffer.get();
      words[i] = PkgCPCharset.decode(codepage, b); // decode with the package codepage
    }
    return words;
  }

  /** Return messages collected during compilation. */
  public String compilerMsgs()
  {
    return _msg;
  }

  /** Return any or all of the words in the vocabulary. */
  public String[] words( int mask)
  {
      int arraySize = 0;
      // The marks are distinct single bits, so summing the counts for the requested bits gives the
      // exact size of the result.
      if((mask & PKG_REGULAR_WORDS) != 0) arraySize += numNormBsfWrds; 
      if((mask & PKG_MISSING_WORDS) != 0) arraySize += numNoBsfWrds; 
      if((mask & PKG_PROBLEM_WORDS) != 0) arraySize += numAddBsfWrds; 

      String[] vec = new String[arraySize];
      int index = 0;
      for(int i = 0; i < numFsgWords; i++){
	       if ((marks[ i ] & mask ) != 0) vec[index++] = fsgWords[ i ];
      }
      return vec;
  }

  /** Get pronunciation(s) for the specified word.
   * Each pronunciation is returned as a single string of space-separated
   * phones.
   */
  public String[] pronunciations( String word)
  {
	// This works only because init sorted fsgWords; the original index plus one gives the 1-based
	// lexeme id used in l2w.
	int fsgWordNdx = Arrays.binarySearch(fsgWords, word);
    if (fsgWordNdx >= 0 && _l2w != null && _psp != null)
    {
      int lexemeId = inverseWordIndTable[fsgWordNdx];
      lexemeId += 1;
      // Set up L2w array
      if (l2wArray == null) {
          // A backing array is used directly; otherwise the ints are copied once, and the cached
          // array serves later calls.
          if (_l2w.hasArray()) {
            l2wArray = _l2w.array();
          } else {
            l2wArray = new int[_l2w.limit()];
            _l2w.rewind();
            _l2w.get(l2wArray);
          }
      }
      // Use binary search to find word number
      int nl2wnd = Arrays.binarySearch(l2wArray, lexemeId);
      if (nl2wnd < 0) return( new String[0]);
      // Locate 1st and last index for word in L2w array
      int start = nl2wnd;
      for (; start > 0 && l2wArray[start-1] == lexemeId; start--) ;
      int end = nl2wnd;
      for (; end < l2wArray.length - 1 && l2wArray[end+1] == lexemeId; end++);
      // Read in all pronunciations in index range
      String[] pronBlck = new String[ end - start + 1];
      for( int i = start; i <= end; i++) {
        // Chain: tlb slot to bof index, bof value to pbc offset, then a length byte and phone ids
        // looked up in psp; each phone is followed by a space, so the string ends with one.
        int secShift = _l2b.get(i);
        int bofent = _bof.get( secShift);
        _pbc.position( bofent);
        int pronLen = getUnsigned( _pbc);
        StringBuffer pron = new StringBuffer();
        for( ; pronLen > 0; pronLen--) {
          int phoneId = getUnsigned( _pbc);
          pron.append( _psp[phoneId]).append( " ");
        }
        pronBlck[i-start] = pron.substring(0);
      }
      return( pronBlck);
    }
    else return( new String[0]);
  }

  public int[][] lexemeNum( String word)
  {
    // Uses the same lookup as pronunciations, but returns one row per pronunciation: the tlb
    // value, the l2w slot and the lexeme id. A word that is not found, or a package without l2w or
    // psp, gives the 1x1 array {{-1}}.
    int fsgWordNdx = Arrays.binarySearch(fsgWords, word);
    if (fsgWordNdx >= 0 && _l2w != null && _psp != null)
    {
      int lexemeId = inverseWordIndTable[fsgWordNdx];
      lexemeId += 1;
      // Set up L2w array
      if (l2wArray == null) {
          if (_l2w.hasArray()) {
            l2wArray = _l2w.array();
          } else {
            l2wArray = new int[_l2w.limit()];
            _l2w.rewind();
            _l2w.get(l2wArray);
          }
      }
      // Use binary search to find word number
      int nl2wnd = Arrays.binarySearch(l2wArray, lexemeId);
      if (nl2wnd < 0){
      	 int[][] negat = new int[1][1];
      	 negat[0][0] = -1;
      	 return(negat);
      }
      // Locate 1st and last index for word in L2w array
      int start = nl2wnd;
      for (; start > 0 && l2wArray[start-1] == lexemeId; start--) ;
      int end = nl2wnd;
      for (; end < l2wArray.length - 1 && l2wArray[end+1] == lexemeId; end++);
      int[][] blck = new int[end - start + 1][3];
      for( int i = start; i <= end; i++) {
        blck[i-start][0] = _l2b.get(i);
        blck[i-start][1] = i;
        blck[i-start][2] = lexemeId;
      }
      return( blck );
    }
    else{ 
    	int[][] negat = new int[1][1];
    	negat[0][0] = -1;
    	return(negat);
    }
  }
  
  /** @return language name (abbreviation) */
    public String getLanguage() {return language;}

    /** @return alphabet name */
    public String getAlphabet() {return alphabet;}

    /** @return Trunk-BGF codepage */
    public int getCodepage() { return codepage; }

   /** @return Package content format */
    public String getPkgFormat() { return pkgFormat; }
    
    /** @return Package entry names */
    public String[] getPkgEntries() { return entryNames; }
    
    /** @return true if the given entry exists in this packge
     *  @param entryName entry name
     */
    public boolean hasEntry(String entryName) { 
      // Entry names are matched without regard to case.
      for(int i=0; i<entryNames.length; i++) {
        if (0 == entryNames[i].compareToIgnoreCase(entryName)) return true;
      }
      return false;
    } 

    /**
     * Creates new instance of PkgInfo class.
     * 
     * This method is useful when only language info is needed. 
     * Works only with trunk BGF in package.
     * 
     * @param in input stream to read package from
     * @param onlyLang read only the language info
     * @exception IOException
     */
    public PkgInfo( InputStream in, boolean onlyLang) throws IOException
    {
      // The byte order is taken from the stream only after it has been read, whichever path runs.
      PkgInputStream pkgIn = new PkgInputStream(in);
      if (onlyLang) peek_init(pkgIn);
      else init(pkgIn);
      order = pkgIn.order();
    }

    /**
    * read only needed information from package file
    *
    * @param in TrunkBGF PkgInputStream
    */
    private void peek_init(PkgInputStream in) throws IllegalStateException, IOException
    {
      PkgEntry entry = null;
      Vector vec = new Vector();
      for (Enumeration en = in.entryNames(); en.hasMoreElements(); ) {
        vec.addElement((String)en.nextElement());
      }
      entryNames = new String[vec.size()];
      vec.copyInto(entryNames);
      // Only the bgf header is examined here; other entries are passed over.
      while( (entry= in.getNextEntry()) != null) {
        String name = entry.getName();
        if ( name.equals("bgf")) {
          // The first 80 bytes cover the header ints read below. When the string area starts
          // beyond them, the gap is skipped and the next 80 bytes are read, so the language string
          // must fit in that window.
          int hdrsiz = 80;
          ByteBuffer buffer = in.getBGFEntryBuffer(hdrsiz);
            ByteBuffer bgfBuffer = buffer.duplicate();
            bgfBuffer.order(buffer.order());
            if (null != bgfBuffer) {
                int wdsBlkOfst = bgfBuffer.getInt(4);
                int numWordBin = bgfBuffer.getInt(12);
                int langOfst = bgfBuffer.getInt(13*4);
                if (langOfst < 0)
                    throw new IOException("language in bgf is wrong.");
                int size = wdsBlkOfst + 4 * numWordBin;
                if(size > hdrsiz){ 
                   in.skipEntryBuffer(size - hdrsiz);
                   buffer = in.getBGFEntryBuffer(hdrsiz);
                    bgfBuffer = buffer.duplicate();
                   bgfBuffer.order(buffer.order());                   
                }
                language = getString(bgfBuffer, langOfst);
                if (null != language) language = xlateLanguage(language);
            }
        }
      // Called for every entry, bgf included, before the next getNextEntry.
      in.skipEntryBuffer(-1);
      }
    }

    /**
     * @return byte order usually CPU native byte order
     */
    public ByteOrder order() { return order; }

}
