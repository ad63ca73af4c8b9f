/*
 * Base for rule-based highlighting scanners whose token colors and bold/italic styles come from a
 * preference store. initialize asks the subclass for its color keys, derives the matching _bold
 * and _italic keys, fills fTokenMap with one Token per color key, and then installs the rules from
 * createRules, which can look tokens up through getToken. When initialize runs with no current SWT
 * display, the tokens carry style only, and nextToken or getToken later fills in colors on the
 * same Token objects once a display is present. initialize has to run before scanning because it
 * builds the arrays and the map the rest of the class reads.
 */
package com.ibm.voicetools.editor.ecmascript.text;

import com.ibm.voicetools.editor.ecmascript.ECMAScriptEditorPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.IColorManagerExtension;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractECMAScanner extends BufferedRuleBasedScanner {
	protected IColorManager fColorManager;
	protected IPreferenceStore fPreferenceStore;
	/**
	 * Maps each color key to its Token; during lazy loading these Token objects stay the same
	 * because rules hold references to them.
	 */
	protected Map fTokenMap = new HashMap();
	protected String[] fPropertyNamesColor;
	protected String[] fPropertyNamesBold;
	protected String[] fPropertyNamesItalic;
	/**
	 * True while tokens still lack colors because no display was current when initialize ran.
	 */
	protected boolean fNeedsLazyColorLoading;
	
	public AbstractECMAScanner() {
		super();
		fColorManager = new ECMAColorManager();
		fPreferenceStore = ECMAScriptEditorPlugin.getDefault().getPreferenceStore();
	}
	
	public AbstractECMAScanner(int tabSize) {
		super(tabSize);
		fColorManager = new ECMAColorManager();
		fPreferenceStore = ECMAScriptEditorPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Uses the no-argument superclass setup and accepts a store that may be null, which
	 * getPreferenceStore later fills from the plugin.
	 */
	public AbstractECMAScanner(IColorManager manager, IPreferenceStore store) {
		fColorManager = manager;
		fPreferenceStore = store;
	}
	
	/**
	 * Return a List of rules
	 */
	protected abstract List createRules();
	
	/**
	 * Return a array of color names
	 */
	protected abstract String[] getTokenProperties();
	
	/**
	 * For example, a key named keyword gets keyword_bold and keyword_italic at the same index in
	 * the three arrays, which indexOf relies on.
	 */
	public final void initialize() {
		// Do the initalization
		fPropertyNamesColor = getTokenProperties();
		int length = fPropertyNamesColor.length;
		fPropertyNamesBold = new String[length];
		fPropertyNamesItalic = new String[length];
		
		// Display.getCurrent is null off the UI thread, where colors cannot be created, so color
		// loading is deferred.
		fNeedsLazyColorLoading = Display.getCurrent() == null;
		for (int i=0; i<length; i++) {
			fPropertyNamesBold[i] = fPropertyNamesColor[i]+"_bold";
			fPropertyNamesItalic[i] = fPropertyNamesColor[i]+"_italic";
			if (fNeedsLazyColorLoading) {
				addTokenWithProxyAttribute(fPropertyNamesColor[i], 
						fPropertyNamesBold[i], fPropertyNamesItalic[i]);
			} else {
				addToken(fPropertyNamesColor[i], 
						fPropertyNamesBold[i],
						fPropertyNamesItalic[i]);
			}
		}
		// Rules are built last so createRules can fetch the tokens already placed in fTokenMap.
		initializeRules();
	}
	
	public IToken nextToken() {
		if (fNeedsLazyColorLoading) {
			resolveProxyAttributes();
		}
		return super.nextToken();
	}
	
	/*
	 * Fills in the real colors of the proxy tokens once a display is available.
	 */
	private void resolveProxyAttributes() {
		// Does nothing until it is called on a thread with a current display; the flag is cleared
		// only after every token has its color, so later calls skip the work.
		if (!fNeedsLazyColorLoading || Display.getCurrent() == null) 
			return;
		
		for (int i = 0; i < fPropertyNamesColor.length; i++)
			addToken(fPropertyNamesColor[i], 
					fPropertyNamesBold[i],
					fPropertyNamesItalic[i]);
		
		fNeedsLazyColorLoading= false;
	}

	private void addTokenWithProxyAttribute(String colorName, String boldName, String italicName) {
		Token token= new Token(createTextAttribute(null, boldName, italicName));
		fTokenMap.put(colorName, token);
	}
	
	private void addToken(String colorName, String boldName, String italicName) {
		// Reads the RGB from the store and, for managers that support it, unbinds and rebinds the
		// key so the current preference replaces any earlier binding.
		RGB rgb= PreferenceConverter.getColor(fPreferenceStore, colorName);
		if (fColorManager instanceof IColorManagerExtension) {
			IColorManagerExtension ext= (IColorManagerExtension) fColorManager;
			ext.unbindColor(colorName);
			ext.bindColor(colorName, rgb);
		}
		
		// If we are lazy loading, don't set a new Token, just
		// change the already existing Token's data, since
		// some rules may already be referencing the Token
		if (!fNeedsLazyColorLoading) {
			Token token= new Token(createTextAttribute(colorName, boldName, italicName));
			fTokenMap.put(colorName, token);
		} else {
			// If no proxy token exists for this key, nothing is updated.
			Token token = (Token)fTokenMap.get(colorName);
			if (token != null) {
				token.setData(createTextAttribute(colorName, boldName, italicName));
			} 
		}
	}

	private TextAttribute createTextAttribute(String colorName, String boldName, String italicName) {
		
		// Creating color objects requires Display.getDefault() be
		// in the UI thread.  Sometimes things like _italic or _bold,
		// etc will call through here to create a TextAttribute, and
		// they don't have to pass in a color
		Color color = null;
		if (colorName != null) {
			color = fColorManager.getColor(colorName);
		}
		// Style bits are OR-ed, so both preferences true give SWT.BOLD | SWT.ITALIC; the
		// background is left null.
		int styleInt = SWT.NORMAL;
		if (fPreferenceStore.getBoolean(boldName))
			styleInt |= SWT.BOLD;
		if (fPreferenceStore.getBoolean(italicName))
			styleInt |= SWT.ITALIC;
			
		TextAttribute ta = new TextAttribute(color, null, styleInt);
		return ta;
	}
	
	/**
	 * Returns null for a key that is not among those given by getTokenProperties.
	 */
	protected Token getToken(String key) {
		if (fNeedsLazyColorLoading) {
			resolveProxyAttributes();
		}
		return (Token) fTokenMap.get(key);
	}
	
	private void initializeRules() {
		List rules = createRules();
		if (rules != null) {
			IRule[] result= new IRule[rules.size()];
			rules.toArray(result);
			setRules(result);
		}
	}
	
	/**
	 * returns index
	 */
	private int indexOf(String key) {
		// Matches a color, bold or italic key and returns their shared index, or -1 for a null or
		// unknown key.
		if (key != null) {
			int length = fPropertyNamesColor.length;
			for (int i=0;i<length;i++) {
				if (key.equals(fPropertyNamesColor[i]) ||  
						key.equals(fPropertyNamesBold[i]) ||
						key.equals(fPropertyNamesItalic[i])) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}
	
	protected IPreferenceStore getPreferenceStore() {
		// Covers a constructor that accepted a null store by fetching the plugin's store on first
		// use.
		if (fPreferenceStore == null) {
			fPreferenceStore = ECMAScriptEditorPlugin.getDefault().getPreferenceStore();
		}
		return fPreferenceStore;
	}

}
