/*
 * Preference page that lets the user pick colors for the JSGF editor's syntax styles, backed by
 * the shared JSGFColorManager. setupPicker fills three new tables through the init methods and
 * passes them, with a JSGFRegionParser, to the color picker. The context map turns context names
 * into style names, the descriptions give each style a localized label, and the style list fixes
 * the order of the styles. createContents wraps the inherited page contents in a one-column
 * composite and group that carry the help context.
 */
package com.ibm.voicetools.grammar.jsgf.preferences.ui;

import com.ibm.voicetools.grammar.jsgf.preferences.JSGFColorManager;
import com.ibm.voicetools.grammar.jsgf.srceditor.JSGFSEFPlugin;
import com.ibm.voicetools.ide.utilities.preferences.AbstractColorManager;
import com.ibm.voicetools.ide.utilities.preferences.AbstractColorPage;
import com.ibm.voicetools.ide.utilities.preferences.StyledTextColorPicker;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class JSGFColorPage extends AbstractColorPage
{
	private JSGFColorManager manager;

	public JSGFColorPage()
	{
		this.manager = JSGFColorManager.getJSGFColorManager();
	}

	private static final String copyright = "(c) Copyright IBM Corporation 2001."; //$NON-NLS-1$

	public String GRAMMAR_F1_HELP = "com.ibm.voicetools.grammar.doc.grammar_jsgf_color_pref";

	protected Control createContents(Composite parent)
	{
		Composite composite = createComposite(parent, 1);	
		
		WorkbenchHelp.setHelp(composite, GRAMMAR_F1_HELP);
		
		// The cast relies on createComposite having set GridData as the composite's layout data;
		// any other layout data type would throw ClassCastException here.
		GridData gd = (GridData) composite.getLayoutData();
		gd.horizontalAlignment = GridData.FILL;
		
		Composite group = createGroup(composite, 1);

		super.createContents(group);
		
		return composite;

	}

	public String getSampleText()
	{
		return JSGFSEFPlugin.getResourceString("Preferences.SampleSource");
	}

	/**
	 * Keys are lower-case context names and values are the style names of JSGFColorManager, so a
	 * context named "nonterm" maps to the nonTerm style and "comms" to comments.
	 */
	protected void initContextStyleMap(Dictionary contextStyleMap)
	{
		contextStyleMap.put("keywords",JSGFColorManager.KEYWORDS);
		contextStyleMap.put("nonterm",JSGFColorManager.NONTERM);			
		contextStyleMap.put("comms",JSGFColorManager.COMMENTS);
		contextStyleMap.put("tags",JSGFColorManager.TAGS);			
		contextStyleMap.put("pub", JSGFColorManager.PUB);			
		contextStyleMap.put("deftext", JSGFColorManager.DEFTEXT);

		return;
	}
	
	/**
	 * KEYWORDS is labelled with the Preferences.Symbols string and NONTERM with
	 * Preferences.RuleNames, so the visible labels do not follow the constant names.
	 */
	protected void initDescriptions(Dictionary descriptions)
	{
		descriptions.put(JSGFColorManager.KEYWORDS, JSGFSEFPlugin.getResourceString("Preferences.Symbols"));			
		descriptions.put(JSGFColorManager.NONTERM, JSGFSEFPlugin.getResourceString("Preferences.RuleNames"));			
		descriptions.put(JSGFColorManager.COMMENTS, JSGFSEFPlugin.getResourceString("Preferences.Comments"));
		descriptions.put(JSGFColorManager.TAGS, JSGFSEFPlugin.getResourceString("Preferences.Tags"));
		descriptions.put(JSGFColorManager.PUB, JSGFSEFPlugin.getResourceString("Preferences.Pub"));
		descriptions.put(JSGFColorManager.DEFTEXT, JSGFSEFPlugin.getResourceString("Preferences.DefaultText"));
		return;
	}
		
	/**
	 * A new style has to be added here, in both maps above and in JSGFColorManager's defaults, so
	 * that all four stay in step.
	 */
	protected void initStyleList(ArrayList styles)
	{
		styles.add(JSGFColorManager.KEYWORDS);
		styles.add(JSGFColorManager.NONTERM);			
		styles.add(JSGFColorManager.COMMENTS);
		styles.add(JSGFColorManager.TAGS);			
		styles.add(JSGFColorManager.PUB);			
		styles.add(JSGFColorManager.DEFTEXT);

		return;
	}

	/**
	 * Returns true whatever the inherited performOk does, so the page always reports success.
	 */
	public boolean performOk()
	{
		super.performOk();

		return true;
	}

	public void	setupPicker(StyledTextColorPicker picker)
	{
		picker.setParser(new JSGFRegionParser());
		Hashtable descriptions = new Hashtable();
		initDescriptions(descriptions);

		Hashtable contextStyleMap = new Hashtable();
		initContextStyleMap(contextStyleMap);

		ArrayList styles = new ArrayList();
		initStyleList(styles);

		picker.setContextStyleMap(contextStyleMap);
		picker.setDescriptions(descriptions);
		picker.setStyleList(styles);
	}
	protected AbstractColorManager getColorManager()
	{
		return JSGFColorManager.getJSGFColorManager();
	}	
	protected AbstractUIPlugin getPluginInstance()
	{
		return JSGFSEFPlugin.getInstance();
	}	
}
