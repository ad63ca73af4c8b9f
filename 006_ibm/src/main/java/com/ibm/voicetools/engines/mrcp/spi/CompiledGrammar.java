/*
 * Reads details from a compiled grammar package, either a local file or a URL fetched into a
 * temporary file the first time its data is needed. getInfo parses the file once into a PkgInfo
 * and caches it. The getters pass through to it, log IOExceptions and return null, -1 or an empty
 * array. Word lists are selected by a type mask, and dispose drops the cache and deletes any
 * temporary copy.
 */
package com.ibm.voicetools.engines.mrcp.spi;

import com.ibm.speech.pkg.PkgInfo;
import com.ibm.voicetools.engines.Logger;
import com.ibm.voicetools.engines.services.ICompiledGrammar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * Provides access to the PkgInfo data of a compiled grammar package.
 */
public class CompiledGrammar implements ICompiledGrammar {

    /**
     * Bit flags that can be combined: CHECKVOCAB is 1 | 2 = 3, asking for both missing and problem
     * words.
     */
    public static final int MISSING = 1;
    public static final int PROBLEM = 2;
    public static final int REGULAR = 4;
    public static final int CHECKVOCAB = MISSING | PROBLEM;

    private PkgInfo info = null;
    private File pkgFile;
    private String grammarSource;
    private URL pkgURL;
	private boolean deleteFileOnDispose = false;
    
	public CompiledGrammar(String source,File pkgFile) {
		this.pkgFile = pkgFile;
		this.grammarSource = source;
	}

    private PkgInfo getInfo() throws IOException {
        
        // Parsed once and reused until dispose sets it back to null.
        if (info == null) {
        	fetch();
        	FileInputStream fis = new FileInputStream(pkgFile);
			try {
				info = new PkgInfo(fis);
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					Logger.logException("Could not close pkgInfo input stream", e); //$NON-NLS-1$
				}
			}
        }
        return info;
    }

	/**
	 * Construct a CompiledGrammar Object.
	 * 
	 * @param source - the grammar source for this pkg.
	 * @param pkgFileURL - a URL reference to the pkg file; it is only
	 * downloaded when its contents are needed.
	 */
	public CompiledGrammar(String source, URL pkgFileURL) {
		this.pkgURL = pkgFileURL;
		this.grammarSource = source;
	}

    /**
     * If only a URL is known, download the pkg into a temporary file
     * that is deleted on dispose.
     */
    private void fetch() {
	    // Only acts for the URL constructor before a file exists. If the download fails, pkgFile
	    // still names the temporary file, so later calls do not download again.
	    if (pkgFile == null && pkgURL != null) {
	    	try {
				pkgFile = File.createTempFile("PKG", ".pkg"); //$NON-NLS-1$ //$NON-NLS-2$
				// deleteOnExit covers the case where dispose is never called.
				deleteFileOnDispose = true;
				pkgFile.deleteOnExit();
				fetchPKG(pkgURL, pkgFile);
			} catch (Exception e) {
		        Logger.logException("Error getting Pkg Info from URL:"+pkgURL,e); //$NON-NLS-1$
			}
	    }
	}

    /**
	 * Extracts from the PKG file a HashMap of words and prons
	 * in the pkg.
	 * 
	 * @return set of words and pronunciations
	 */
    public HashMap getPKGWords() {
        fetch();
        HashMap w = null;
        String[] words = getWords(CHECKVOCAB);
        if (words != null) {
   			// Maps each word to its pronunciation array.
   			w = getWordPronunciations(words);
        }
        return w;
    }
    
    public String getCompilerMessages() {
    	try {
			return getInfo().compilerMsgs();
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e);
			return e.getMessage();
		}
    }

	public void dispose() {
        info = null;
		// Only temporary downloads are deleted; a file passed to the constructor is kept.
		if (deleteFileOnDispose && pkgFile != null) {
			pkgFile.delete();
		}
    }

	static void fetchPKG(URL pkg, File targetLoc) throws Exception {		

		// Returns without copying when the target is not writable; a file made by createTempFile
		// exists, so canWrite passes.
		if(pkg == null || targetLoc == null || !targetLoc.canWrite()) return;
		
		URLConnection connection = pkg.openConnection();
		InputStream src = connection.getInputStream();
		
		try {
		OutputStream out = new FileOutputStream(targetLoc);
		try {
		byte[] buf = new byte[8192];		
		// read returns -1 at end of stream, which ends the loop; each pass copies up to 8192
		// bytes.
		for (int len = src.read(buf); len > 0; len = src.read(buf)) {
			out.write(buf,0,len);
		}
		
		} finally {
			out.close();
		}
		} finally {
			src.close();
		}
		return;
	}

	public String[] words(int type) {
	    try {
			// Same as getWords, except that an error gives null here instead of an empty array.
			return getInfo().words(type);
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e); //$NON-NLS-1$
			return null;
		}
	}
	
	public int[][] lexemNum(String lexGraph) {
	    try {
			return getInfo().lexemeNum(lexGraph);
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e); //$NON-NLS-1$
			return null;
		}
	}

	public String getAlphabet() {
	    try {
			return getInfo().getAlphabet();
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e); //$NON-NLS-1$
			return null;
		}
	}
	
	public int getCodePage() {
	    try {
			return getInfo().getCodepage();
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e); //$NON-NLS-1$
			// -1 marks a package that could not be read.
			return -1;
		}
	}
	
	public String getLanguage() {
	    try {
			return getInfo().getLanguage();
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e); //$NON-NLS-1$
			return null;
		}
	}
	

	public String[] getPkgEntries() {
	    try {
			return getInfo().getPkgEntries();
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e); //$NON-NLS-1$
			return null;
		}
	}
	
	public String getPkgFormat() {
	    try {
			return getInfo().getPkgFormat();
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e); //$NON-NLS-1$
			return null;
		}
	}
	
	public String[] getPronunciations(String word) {
	    try {
			return getInfo().pronunciations(word);
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e); //$NON-NLS-1$
			return null;
		}
	}
	
	public String[] getWords(int type) {
	    try {
			return getInfo().words(type);
		} catch (IOException e) {
			Logger.logException("Error getting PkgInfo",e); //$NON-NLS-1$
			// An empty array rather than null, so hasPKGWords can read its length directly.
			return new String[0];
		}
	}

	public String getGrammarSource() {
		return grammarSource;
	}
	
	public boolean savePkgTo(File location ) {
		boolean retValue = false;
        fetch();
		try
		{
			File currentPkgFile = pkgFile;
			// If pkgFile is still null, this throws, and the method logs the error and returns
			// false.
			FileInputStream in_stream = new FileInputStream(currentPkgFile);
			try {
			FileOutputStream out_stream = new FileOutputStream(location);
			try {

			byte[] b = new byte[8192];
			int ch = in_stream.read(b);
			while(ch > 0) {
				out_stream.write(b,0,ch);
				ch = in_stream.read(b);
			}
			} finally {
			out_stream.close();
			}
			} finally {
			in_stream.close();
			}
			// Reached only after the full copy and both closes succeed.
			retValue = true;
		}
		catch (Exception ex)
		{
			Logger.logException("Could not save pkg file",ex);
			retValue = false;
		}
		return retValue;
	}

	public String[] getMissingWords() {
		return getWords(CompiledGrammar.MISSING);
	}

	public String[] getProblemWords() {
		return getWords(CompiledGrammar.PROBLEM);
	}

	private HashMap getWordPronunciations(String[] words) {
		HashMap w = null;
		if (words != null) {
			// Sized to the word count with load factor 0.5, so the map needs no rehash while
			// filling.
			w = new HashMap(words.length,.5f);
			for (int i = 0; i < words.length; i++) { 
				String[] prons = getPronunciations(words[i]);
				w.put(words[i], prons);
			}
		}
		return w;
	}

	public boolean hasPKGWords() {

		String[] words = getWords(CHECKVOCAB);
		// True when the package reports any missing or problem words.
		if (words.length > 0) 
			return true;
		else
			return false;
	}
}
