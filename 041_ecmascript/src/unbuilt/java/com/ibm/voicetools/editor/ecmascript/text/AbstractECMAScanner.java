/*
 * Base for rule-based highlighting scanners. Subclasses supply the preference keys for their token
 * colours and the scanning rules. initialize must run after construction: it builds one Token per
 * key, with a TextAttribute made from the key's colour plus its "_bold" and "_italic" flags, and
 * then installs the rules. Rules can fetch tokens with getToken. If the calling thread has no SWT
 * Display, the tokens start with no colour, and their attributes are filled in later by the first
 * nextToken or getToken call made on a thread that has one.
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

/**
 * Base class for ECMAScript scanner classes
 */
public abstract class AbstractECMAScanner extends BufferedRuleBasedScanner {

	/**
	 * The no-argument and buffer-size constructors create their own ECMAColorManager here, while
	 * the two-argument constructor uses the manager it is given.
	 */
	protected IColorManager fColorManager;
	protected IPreferenceStore fPreferenceStore;
	/**
	 * Holds one Token per colour key. The Token objects stay the same when attributes are
	 * refreshed, so rules that kept them see the new data.
	 */
	protected Map fTokenMap = new HashMap();
	protected String[] fPropertyNamesColor;
	protected String[] fPropertyNamesBold;
	protected String[] fPropertyNamesItalic;
	/**
	 * Set when initialize ran with no current Display, and cleared once real colours have been
	 * bound.
	 */
	protected boolean fNeedsLazyColorLoading;

	public AbstractECMAScanner() {
		super();
		fColorManager = new ECMAColorManager();
		fPreferenceStore = ECMAScriptEditorPlugin.getDefault().getPreferenceStore();
	}
	/**
	 * @param bufferSize
	 */
	public AbstractECMAScanner(int bufferSize) {
		super(bufferSize);
		fColorManager = new ECMAColorManager();
		fPreferenceStore = ECMAScriptEditorPlugin.getDefault().getPreferenceStore();
	}

	protected abstract List createRules();
	protected abstract String[] getTokenProperties();

	public AbstractECMAScanner(IColorManager manager, IPreferenceStore store)
	{
		super();
		fColorManager = manager;
		fPreferenceStore = store;
	}

	/**
	 * Builds the parallel bold and italic name arrays from the subclass keys. For example,
	 * "ecma_keyword" gives "ecma_keyword_bold" and "ecma_keyword_italic". The tokens must exist
	 * before initializeRules, because createRules may look them up.
	 */
	public final void initialize() {
		fPropertyNamesColor = getTokenProperties();

		int n = fPropertyNamesColor.length;
		fPropertyNamesBold = new String[n];
		fPropertyNamesItalic = new String[n];
		// Colours need a Display, so on a thread without one, tokens are created first and their
		// colours are filled in later.
		fNeedsLazyColorLoading = Display.getCurrent() == null;
		for (int i = 0; i < n; i++) {
			fPropertyNamesBold[i] = fPropertyNamesColor[i] + "_bold";
			fPropertyNamesItalic[i] = fPropertyNamesColor[i] + "_italic";
			if (fNeedsLazyColorLoading) {
				addTokenWithProxyAttribute(fPropertyNamesColor[i], fPropertyNamesBold[i], fPropertyNamesItalic[i]);
			} else {
				addToken(fPropertyNamesColor[i], fPropertyNamesBold[i], fPropertyNamesItalic[i]);
			}
		}
		initializeRules();
	}
	public IToken nextToken() {
		if (fNeedsLazyColorLoading) {
			resolveProxyAttributes();
		}
		return super.nextToken();
	}
	/**
	 * Does nothing until a Display is current, so tokens stay colourless until a call arrives on a
	 * thread that has one.
	 */
	private void resolveProxyAttributes() {
		if (fNeedsLazyColorLoading && Display.getCurrent() != null) {
			for (int i = 0; i < fPropertyNamesColor.length; i++) {
				addToken(fPropertyNamesColor[i], fPropertyNamesBold[i], fPropertyNamesItalic[i]);
			}
			fNeedsLazyColorLoading = false;
		}
	}
	private void addTokenWithProxyAttribute(String prefTokenName, String prefTokenBold, String prefTokenItalic) {
		fTokenMap.put(prefTokenName, new Token(createTextAttribute(null, prefTokenBold, prefTokenItalic)));
	}
	/**
	 * Reads the key's RGB and binds it in the colour manager, then either creates a new token or
	 * updates the one already made in the lazy path.
	 */
	private void addToken(String prefTokenName, String prefTokenBold, String prefTokenItalic) {
		RGB rgb= PreferenceConverter.getColor(fPreferenceStore, prefTokenName);
		if (fColorManager instanceof IColorManagerExtension) {
			IColorManagerExtension ext= (IColorManagerExtension) fColorManager;
			// Unbinding first means a key bound in an earlier call is bound again to the current
			// RGB.
			ext.unbindColor(prefTokenName);
			ext.bindColor(prefTokenName, rgb);
		}
		if (!fNeedsLazyColorLoading) {
			fTokenMap.put(prefTokenName, new Token(createTextAttribute(prefTokenName, prefTokenBold, prefTokenItalic)));
		} else {
			// Updates the existing Token in place rather than replacing it, because rules already
			// hold that object.
			Token tok= (Token) fTokenMap.get(prefTokenName);
			if (tok != null)
				tok.setData(createTextAttribute(prefTokenName, prefTokenBold, prefTokenItalic));
		}
	}

	/**
	 * A null key leaves the foreground colour null. Bold and italic are OR-ed into SWT.NORMAL, so
	 * both flags true gives BOLD | ITALIC. The background is always null.
	 */
	private TextAttribute createTextAttribute(String prefTokenName, String prefTokenBold, String prefTokenItalic) {
		Color color= null;
		if (prefTokenName != null)
        {
            color = fColorManager.getColor(prefTokenName);
        }
		
		int style = SWT.NORMAL;
		if (fPreferenceStore.getBoolean(prefTokenBold)) 
        {
            style |= SWT.BOLD;
        }
		if (fPreferenceStore.getBoolean(prefTokenItalic)) 
        {
            style |= SWT.ITALIC;
        }
		return new TextAttribute(color, null, style);
	}
    
	/**
	 * Resolves pending colours before the lookup and returns null for a key that
	 * getTokenProperties did not list.
	 */
	protected Token getToken(String prefTokenName) {
		if (fNeedsLazyColorLoading) {
			resolveProxyAttributes();
		}
		return (Token) fTokenMap.get(prefTokenName);
	}
	/**
	 * A null list from createRules leaves the inherited rules as they are.
	 */
	private void initializeRules() {
		List rules = createRules();
		if (rules != null) {
			IRule[] result = new IRule[rules.size()];
			rules.toArray(result);
			setRules(result);
		}

	}
	/**
	 * Returns the index of the key whose colour, bold or italic name equals the property. For
	 * example, "ecma_keyword_bold" gives the index of "ecma_keyword". A null or unknown property
	 * gives -1.
	 */
	private int indexOf(String property) {
		if (property != null) {
			int n = fPropertyNamesColor.length;
			for (int i = 0; i < n; i++)
				if (property.equals(fPropertyNamesColor[i]) || property.equals(fPropertyNamesBold[i]) || property.equals(fPropertyNamesItalic[i]))
					return i;
		}
		return -1;
	}

	/**
	 * Falls back to the plugin store if no store has been set, such as when the two-argument
	 * constructor received null.
	 */
	protected IPreferenceStore getPreferenceStore() {
		if (null == fPreferenceStore)
			fPreferenceStore = ECMAScriptEditorPlugin.getDefault().getPreferenceStore();
		return fPreferenceStore;
	}


}
