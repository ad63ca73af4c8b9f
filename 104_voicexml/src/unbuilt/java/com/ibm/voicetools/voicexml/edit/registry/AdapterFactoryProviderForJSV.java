package com.ibm.voicetools.voicexml.edit.registry;

import com.ibm.sed.content.ContentTypeHandler;
import com.ibm.sed.content.impl.PageDirectiveAdapter;
import com.ibm.sed.doubleclick.DoubleClickAdapterFactory;
import com.ibm.sed.edit.registry.AdapterFactoryProvider;
import com.ibm.sed.edit.registry.embedded.EmbeddedAdapterFactoryProvider;
import com.ibm.sed.editor.XMLEditorPlugin;
import com.ibm.sed.model.AdapterFactory;
import com.ibm.sed.model.IFactoryRegistry;
import com.ibm.sed.model.JSPAwareAdapterFactory;
import com.ibm.sed.model.Notifier;
import com.ibm.sed.model.StructuredModel;
import com.ibm.sed.model.xml.XMLModel;
import com.ibm.sed.taginfo.JSPHoverHelpAdapterFactory;
import com.ibm.sed.taginfo.JSTagInfoProviderAdapterFactory;
import com.ibm.sed.util.Assert;
import com.ibm.sed.view.propertySheet.PropertySourceAdapterFactory;
import com.ibm.sed.view.tree.JFaceNodeAdapterFactoryForHTML;
import com.ibm.voicetools.voicexml.content.impl.ContentTypeHandlerForJSV;
import com.ibm.voicetools.voicexml.contentassist.JSVContentAssistAdapterFactory;
import com.ibm.voicetools.voicexml.style.VoiceXMLLineStyleProviderFactory;

import java.util.Iterator;

import org.eclipse.core.runtime.Platform;

/**
 * Adapter factory provider for JSV content.
 */
public class AdapterFactoryProviderForJSV implements AdapterFactoryProvider {
	public static final String copyright = "(c) Copyright IBM Corporation 2002.";
	
	/** 
	 * On the first call the content assist and line style factories
	 * are always added, even if a factory is already registered.
	 */
	static boolean firstTimeContentAssist = true;
	/**
	 * Both flags are static, so the forced add happens once for the whole class, not once per
	 * model or per provider instance.
	 */
	static boolean firstTimeLineStyleProvider = true;
	
	/**
	 * Adapter classes are loaded by name on first use and cached. A missing class raises
	 * NoClassDefFoundError.
	 */
	static Class contentAssistAdapterClass;
	static Class doubleClickAdapterClass;
	static Class hoverHelpAdapterClass;
	static Class tagInfoProviderAdapterClass;
	static Class propertySourceClass;
	static Class jFaceNodeAdapterClass;
	static Class lineStyleProviderClass;
	static Class pageDirectiveAdapterClass;

/**
 * AdapterFactoryProviderImpl constructor comment.
 */
public AdapterFactoryProviderForJSV() {
	super();
}
/**
 * Adds the factories to the model.
 */
public void addAdapterFactories(StructuredModel model) {
	// Embedded-content factories are added last, after the page directive's embedded type can be
	// read. The propagating step adds nothing.
	addContentBasedFactories(model);	
	addPropagatingAdapters(model);
	addEmbeddedContentFactories(model);
}
/**
 * This method currently adds content-based adapter factories for all adapters that are not
 * also dependent on which embedded content exists in the document.
 * (those are added, later, as the embedding plugin is discovered, in
 * addEmbeddedContentFactories)
 */
protected void addContentBasedFactories(StructuredModel model) {
	IFactoryRegistry factoryRegistry = model.getFactoryRegistry();
	// Every registry call below needs this registry, so a model without one stops here.
	Assert.isNotNull(factoryRegistry, "Program Error: client caller must ensure model has factory registry");
	Object foo = null;
	AdapterFactory existingFactory = null;
	
	// the content assist factory is added on the first call even if one is registered
	existingFactory = factoryRegistry.getFactoryFor(contentAssistAdapterClass == null ?
							(contentAssistAdapterClass = classForName("com.ibm.sed.edit.adapters.ContentAssistAdapter")) : contentAssistAdapterClass);

	// Clearing existingFactory makes the JSV content assist factory go in on the first call,
	// whatever is already registered for ContentAssistAdapter.
	if(AdapterFactoryProviderForJSV.firstTimeContentAssist) {
		AdapterFactoryProviderForJSV.firstTimeContentAssist = false;
		existingFactory = null;
	}
	
	if (existingFactory == null){
		factoryRegistry.addFactory(new JSVContentAssistAdapterFactory());
	}
	existingFactory = null;
		
	existingFactory = factoryRegistry.getFactoryFor(doubleClickAdapterClass == null ?
							(doubleClickAdapterClass = classForName("com.ibm.sed.edit.adapters.DoubleClickAdapter")) : doubleClickAdapterClass);
	// From here on, a factory is added only when none is registered for its adapter class.
	if(existingFactory == null)
		factoryRegistry.addFactory(new DoubleClickAdapterFactory(
		 		doubleClickAdapterClass == null ?
					(doubleClickAdapterClass = classForName("com.ibm.sed.edit.adapters.DoubleClickAdapter")) : doubleClickAdapterClass, true));

	existingFactory = factoryRegistry.getFactoryFor(hoverHelpAdapterClass == null ?
							(hoverHelpAdapterClass =	classForName("com.ibm.sed.edit.adapters.HoverHelpAdapter")) : hoverHelpAdapterClass);
	if(existingFactory == null)
		factoryRegistry.addFactory(new JSPHoverHelpAdapterFactory(
			hoverHelpAdapterClass == null ?
				(hoverHelpAdapterClass =	classForName("com.ibm.sed.edit.adapters.HoverHelpAdapter")) : hoverHelpAdapterClass, true));
		
	existingFactory = factoryRegistry.getFactoryFor(tagInfoProviderAdapterClass == null ?
							(tagInfoProviderAdapterClass =	classForName("com.ibm.sed.edit.adapters.TagInfoProviderAdapter")) : tagInfoProviderAdapterClass);
							
	if(existingFactory == null)
		factoryRegistry.addFactory(new JSTagInfoProviderAdapterFactory(
			tagInfoProviderAdapterClass == null ?
				(tagInfoProviderAdapterClass =	classForName("com.ibm.sed.edit.adapters.TagInfoProviderAdapter")) : tagInfoProviderAdapterClass, true));
		
	existingFactory = factoryRegistry.getFactoryFor(propertySourceClass == null ?
							(propertySourceClass=
							 	classForName("org.eclipse.ui.views.properties.IPropertySource")): propertySourceClass);
	if(existingFactory == null){
		factoryRegistry.addFactory(new PropertySourceAdapterFactory(
			propertySourceClass == null ?
				(propertySourceClass = classForName("org.eclipse.ui.views.properties.IPropertySource")) : propertySourceClass, true));
	}
	
	existingFactory = factoryRegistry.getFactoryFor(jFaceNodeAdapterClass == null ?
							(jFaceNodeAdapterClass =
							 	classForName("com.ibm.sed.view.tree.JFaceNodeAdapter")) : jFaceNodeAdapterClass);
	if(existingFactory == null)
		factoryRegistry.addFactory(new JFaceNodeAdapterFactoryForHTML(
			jFaceNodeAdapterClass == null ?
				(jFaceNodeAdapterClass =	classForName("com.ibm.sed.view.tree.JFaceNodeAdapter")) : jFaceNodeAdapterClass, true));
	
	existingFactory = factoryRegistry.getFactoryFor(lineStyleProviderClass == null ?
							(lineStyleProviderClass =
							 	classForName("com.ibm.sed.edit.adapters.LineStyleProvider")) : lineStyleProviderClass);
							 	
	// Same forced add on the first call as for content assist.
	if(AdapterFactoryProviderForJSV.firstTimeLineStyleProvider) {
		AdapterFactoryProviderForJSV.firstTimeLineStyleProvider = false;
		existingFactory = null;
	}					 	
							 	
	// After the first call, an existing line style factory is kept only if it is a
	// JSPAwareAdapterFactory. Any other kind gets a VoiceXML line style factory added.
	if( existingFactory == null || !(existingFactory instanceof JSPAwareAdapterFactory))
		factoryRegistry.addFactory(new VoiceXMLLineStyleProviderFactory());
							
}
//
// Adds the factories of the embedded adapter factory providers for the page's embedded type
//
protected void addEmbeddedContentFactories(StructuredModel model){
	// Only an XMLModel gives a document whose page directive names the embedded type. Other models
	// get no embedded factories.
	if(model instanceof XMLModel){
		PageDirectiveAdapter pageDirective = (PageDirectiveAdapter)((Notifier)((XMLModel)model).getDocument()).getAdapterFor(
					pageDirectiveAdapterClass == null ? 
						(pageDirectiveAdapterClass =	classForName("com.ibm.sed.content.impl.PageDirectiveAdapter")) : 
							pageDirectiveAdapterClass);
		// If the document has no page directive adapter, no embedded factories are added.
		if(pageDirective != null){
			Iterator it = ((XMLEditorPlugin)Platform.getPlugin("com.ibm.sed.editor")).getEmbeddedAdapterFactoryRegistry().getAdapterFactories();
			EmbeddedAdapterFactoryProvider efp;
			// Every matching provider adds its factories, not just the first match.
			while(it.hasNext()){ // if factory's embedded content type is the embedded type then add its adapters to the models factoryRegistry
				efp = (EmbeddedAdapterFactoryProvider)it.next();
				if(efp.isFor(pageDirective.getEmbeddedType()))
					efp.addAdapterFactories(model);
			}
		}
	}
}
/**
 * Adds no propagating adapters.
 */
protected void addPropagatingAdapters(StructuredModel model) {
}
public boolean isFor(ContentTypeHandler contentTypeHandler) {
	return contentTypeHandler instanceof ContentTypeHandlerForJSV;
}
/**
 * This method synchs the embeddedcontents adapters with the content type handler in question.
 */
public void reinitializeFactories(StructuredModel model) {
	// Only the embedded-content factories are refreshed. Content-based factories stay as first
	// added.
	addEmbeddedContentFactories(model);
}

/**
 * Helper to load a class by name; a missing class raises NoClassDefFoundError.
 */	
static Class classForName(String clazz) {
	try {
		return Class.forName(clazz);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
