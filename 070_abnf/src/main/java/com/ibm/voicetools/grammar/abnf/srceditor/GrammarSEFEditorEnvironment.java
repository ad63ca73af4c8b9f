/*
 * Holds one document provider, color provider, body scanner and header scanner that every
 * connected editor shares, and counts connections so they are built only on the first connect.
 * When the count drops back to zero, the document and color providers are released. Color
 * preferences are copied from the plug-in store into a map keyed by six names. An empty "comments"
 * entry means the default colors are used, and the scanners get null. Otherwise every entry is
 * converted to an RGB before the scanners receive the map.
 */
package com.ibm.voicetools.grammar.abnf.srceditor;

import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFColorProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class GrammarSEFEditorEnvironment {
	
	private static IDocumentProvider fgDocumentProvider;
	private static GrammarSEFColorProvider fgColorProvider;
	private static GrammarSEFBodyScanner fgBodyScanner;
	private static GrammarSEFHeaderScanner fgHeaderScanner;

	/**
	 * Number of connect calls minus disconnect calls; the client argument is not recorded, only
	 * the count matters.
	 */
	private static int fgRefCount= 0;
	
	public static void connect(Object client) {
		// Only the connect that moves the count from 0 to 1 builds the shared objects; later
		// connects just raise the count.
		if(++fgRefCount == 1) {
			
			fgDocumentProvider= new GrammarSEFDocumentProvider();
			fgColorProvider= new GrammarSEFColorProvider();
			// the scanners are initialized according to the color preferences
			IPreferenceStore store = ABNFSEFPlugin.getInstance().getPreferenceStore();
			Map pref = null;
			pref = GrammarSEFEditorEnvironment.getColorPreferences(store);

			if(((String) pref.get("comments")).equals(""))
			{
				fgBodyScanner= new GrammarSEFBodyScanner(fgColorProvider, null);// default colors
				fgHeaderScanner= new GrammarSEFHeaderScanner(fgColorProvider, null);// default colors
			}
			else
			{
				// convertToRGB rewrites the same map in place, so from here on pref holds RGB
				// values, which is what the scanners' casts require.
				pref = GrammarSEFEditorEnvironment.convertToRGB(pref);
				fgBodyScanner= new GrammarSEFBodyScanner(fgColorProvider, pref);
				fgHeaderScanner= new GrammarSEFHeaderScanner(fgColorProvider, pref);
			}
		}
	}
	
	public static void disconnect(Object client) {
		// The providers are released only when the last client disconnects; the color provider is
		// disposed before its reference is dropped.
		if(--fgRefCount == 0) {
			fgDocumentProvider= null;
			fgColorProvider.dispose();
			fgColorProvider= null;
		}
	}
	
	public static RuleBasedScanner getGrammarSEFBodyScanner() { 
		return fgBodyScanner;
	}
	
	public static GrammarSEFColorProvider getGrammarSEFColorProvider() { 
		return fgColorProvider;
	}
	
	public static RuleBasedScanner getGrammarSEFHeaderScanner() { 
		return fgHeaderScanner;
	}
	
	/**
	 * Copies the six color entries under the same keys that the scanners and
	 * GrammarSEFSourceViewerConfiguration read back.
	 */
	public static Map getColorPreferences(IPreferenceStore store)
	{
			Map pref = new HashMap();
			pref.put("comments",store.getString("comments"));
			pref.put("keyWords",store.getString("keyWords"));
			pref.put("nonTerm",store.getString("nonTerm"));
			pref.put("Tags",store.getString("Tags"));
			pref.put("Pub",store.getString("Pub"));
			pref.put("baseText",store.getString("baseText"));
			return pref;
	}
	
	
	// replaces each stored color string by its foreground RGB
	public static Map convertToRGB(Map pref)
	{
	
			// Every key is rewritten, so every value must be a String in the format parsed by
			// getForeGround and getRGB.
			Set prefSet = pref.keySet();
			Object [] key = prefSet.toArray();
			
			for (int i=0; i< key.length; i++)
			{
				pref.put(key[i], getRGB(getForeGround((java.lang.String) pref.get(key[i])))); 
			}
			return pref;
	}
	
	/**
	 * Returns the text before the first '$'; for example "FF8000$FFFFFF" yields "FF8000". An empty
	 * string or one made only of '$' makes nextToken throw NoSuchElementException.
	 */
	protected static String getForeGround (String value)
	{
			StringTokenizer st;
			st = new StringTokenizer(value, "$");
			return st.nextToken();
	}
	

	/**
	 * Reads the first six characters as three two-digit hex pairs; for example "FF8000" gives
	 * RGB(255, 128, 0). A string shorter than six characters throws
	 * StringIndexOutOfBoundsException.
	 */
	protected static RGB getRGB(String hexval)	{
		int    Rval =Integer.valueOf(hexval.substring(0,2), 16), 
				Gval =Integer.valueOf(hexval.substring(2,4), 16), 
				Bval =Integer.valueOf(hexval.substring(4,6), 16); 
		RGB rgb = new RGB(Rval, Gval, Bval);
		return rgb;
	}
}
