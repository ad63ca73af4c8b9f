/*
 * Colors VoiceXML text by region type. Colors are read from the color manager's preference element
 * into the inherited fStructuredTextColors attributes, first at construction and again on each
 * preference change. getAttributeFor then maps each region's type string to one of those
 * attributes. Computed StyleRange objects are cached in each region's cached data, so after colors
 * change the cache is cleared across the whole flat model before the base class is told of the
 * change.
 */
package com.ibm.voicetools.voicexml.style;

import com.ibm.sed.edit.adapters.LineStyleProvider;
import com.ibm.sed.flatmodel.Region;
import com.ibm.sed.flatmodel.RegionContainer;
import com.ibm.sed.flatmodel.core.CoreFlatNode;
import com.ibm.sed.flatmodel.core.CoreRegion;
import com.ibm.sed.preferences.PreferenceChangeListener;
import com.ibm.sed.preferences.PreferenceManager;
import com.ibm.sed.preferences.ui.ColorHelper;
import com.ibm.sed.style.AbstractLineStyleProvider;
import com.ibm.voicetools.voicexml.preferences.VoiceXMLColorManager;

import java.util.Iterator;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Line style provider that colors VoiceXML regions from the color preferences.
 */
public class VoiceXMLLineStyleProvider extends AbstractLineStyleProvider implements LineStyleProvider, PreferenceChangeListener {

    private static final String copyright =
        "(c) Copyright IBM Corporation 2001."; //$NON-NLS-1$

    /**
     * Colors are loaded before any region is styled; if the color manager has no root element,
     * loadColors returns without touching the attributes.
     */
    public VoiceXMLLineStyleProvider() {
        super();
        loadColors();
    }
    /**
     * Walks every flat node of the model in order and drops the cached StyleRange of each of its
     * regions, so the next request recomputes it from the current attributes. A model must be set,
     * and each flat node must be a RegionContainer holding CoreRegion objects, or the casts fail.
     */
    protected void clearCachedStyles() {
        CoreFlatNode flatNode = (CoreFlatNode) this.getModel().getFlatModel().getFirstFlatNode();
        for (; flatNode != null; flatNode = (CoreFlatNode) flatNode.getNext()) {
            CoreRegion region;
            Iterator regions = ((RegionContainer) flatNode).getRegions().iterator();
            while (regions.hasNext()) {
                region = (CoreRegion) regions.next();
                this.setCachedStyleRange(region, null);
            }
        }
    }
    /**
     * Resets every attribute that loadColors can set, plus DOCTYPE_BORDER, to one with no
     * foreground, no background and no bold, so a color missing from the preferences does not keep
     * an earlier value.
     */
    protected void clearColors() {
        // One shared instance goes into each field here; loadColors replaces fields with new
        // instances rather than changing this one.
        TextAttribute nullT = this.createTextAttribute(null, null, false);
        super.fStructuredTextColors.XML_CONTENT = nullT;  
        super.fStructuredTextColors.PI_BORDER = nullT; 
        super.fStructuredTextColors.PI_CONTENT = nullT;
        super.fStructuredTextColors.DECL_BORDER = nullT;
        
        super.fStructuredTextColors.DOCTYPE_NAME = nullT; 
         
        
        super.fStructuredTextColors.DOCTYPE_EXTERNAL_ID_SYSREF = nullT;
        super.fStructuredTextColors.DOCTYPE_EXTERNAL_ID_PUBREF = nullT;
        super.fStructuredTextColors.DOCTYPE_EXTERNAL_ID = nullT;
        super.fStructuredTextColors.DOCTYPE_BORDER = nullT; 
        // CDATA
        super.fStructuredTextColors.CDATA_TEXT = nullT;
        super.fStructuredTextColors.CDATA_MARKER_BORDER = nullT;  
        // HTML Comments
        super.fStructuredTextColors.RTF_HTML_COMMENT_TEXT = nullT;
        super.fStructuredTextColors.RTF_HTML_COMMENT_BORDER = nullT; 
        //	 Generic tags
        super.fStructuredTextColors.RTF_TAG_ATTRIBUTE_VALUE = nullT;
        super.fStructuredTextColors.RTF_TAG_ATTRIBUTE_NAME = nullT;
        super.fStructuredTextColors.RTF_TAG_BORDER = nullT;
        super.fStructuredTextColors.RTF_TAG_NAME = nullT; 
    }
    /**
     * Maps a region's type to a color attribute. Types are compared with ==, so a type matches
     * only when it is the same String instance as the literal, as with interned constants. A null
     * region gets the CDATA text colors, and an unlisted type gets null.
     */
    protected TextAttribute getAttributeFor(Region region) {
        if (region == null) {
            return super.fStructuredTextColors.CDATA_TEXT; 
        }
        String regionName = region.getType();
        // Plain content and the doctype internal subset share the content colors; white space
        // further down uses them too.
        if (regionName == "XML_CONTENT" ||
            regionName == "XML_DOCTYPE_INTERNAL_SUBSET") {
            return super.fStructuredTextColors.XML_CONTENT;
        } 
        else if ((regionName == "XML_TAG_OPEN") ||
                   (regionName == "XML_END_TAG_OPEN") ||
                   (regionName == "XML_TAG_CLOSE") ||
                   (regionName == "XML_EMPTY_TAG_CLOSE"))  {
            return super.fStructuredTextColors.RTF_TAG_BORDER;
        } else if (regionName == "XML_CDATA_OPEN" ||
                   regionName == "XML_CDATA_CLOSE") {
            return super.fStructuredTextColors.CDATA_MARKER_BORDER;
        } else if (regionName == "XML_CDATA_TEXT") {
            return super.fStructuredTextColors.CDATA_TEXT;
        } else if (regionName == "XML_TAG_ATTRIBUTE_NAME") {
            return super.fStructuredTextColors.RTF_TAG_ATTRIBUTE_NAME;
        }  
        else if (regionName == "XML_DOCTYPE_DECLARATION") {
            // A doctype declaration keyword is colored like a tag name.
            return super.fStructuredTextColors.RTF_TAG_NAME;
        } else if (regionName == "XML_TAG_NAME") {
            return super.fStructuredTextColors.RTF_TAG_NAME;
        } else if (regionName == "XML_TAG_ATTRIBUTE_VALUE" ||
                   regionName == "XML_TAG_ATTRIBUTE_VALUE_DQUOTE" ||
                   regionName == "XML_TAG_ATTRIBUTE_VALUE_SQUOTE") {
            return super.fStructuredTextColors.RTF_TAG_ATTRIBUTE_VALUE;
        } else if (regionName == "XML_TAG_ATTRIBUTE_EQUALS") {
            // RTF_TAG_ATTRIBUTE_EQUALS is not assigned anywhere in this class, so its value comes
            // from outside it.
            return super.fStructuredTextColors.RTF_TAG_ATTRIBUTE_EQUALS;
        } else if (regionName == "XML_COMMENT_OPEN" ||
                   regionName == "XML_COMMENT_CLOSE") {
            return super.fStructuredTextColors.RTF_HTML_COMMENT_BORDER;
        } else if (regionName == "XML_COMMENT_TEXT") {
            return super.fStructuredTextColors.RTF_HTML_COMMENT_TEXT;
        }
        else if (regionName == "XML_DOCTYPE_NAME") {
            return super.fStructuredTextColors.DOCTYPE_NAME;
        } else if (regionName == "XML_PI_CONTENT"){
            return super.fStructuredTextColors.PI_CONTENT;
        } 
        else if (regionName == "XML_PI_OPEN" || 
                 regionName == "XML_PI_CLOSE"){
            return super.fStructuredTextColors.PI_BORDER;
        } 
        else if (regionName == "XML_DECLARATION_OPEN" ||
                 regionName == "XML_DECLARATION_CLOSE"){
            return super.fStructuredTextColors.DECL_BORDER; 
        } 
        else if (regionName == "XML_DOCTYPE_EXTERNAL_ID_SYSREF") {
            return super.fStructuredTextColors.DOCTYPE_EXTERNAL_ID_SYSREF;
        } else if (regionName == "XML_DOCTYPE_EXTERNAL_ID_PUBREF") {
            return super.fStructuredTextColors.DOCTYPE_EXTERNAL_ID_PUBREF; 
        } else if (regionName == "XML_DOCTYPE_EXTERNAL_ID_PUBLIC" ||
                   regionName == "XML_DOCTYPE_EXTERNAL_ID_SYSTEM"){
            return super.fStructuredTextColors.DOCTYPE_EXTERNAL_ID;
        } else if (regionName == "UNDEFINED") {
            // Undefined regions fall back to the CDATA text colors, the same as a null region.
            return super.fStructuredTextColors.CDATA_TEXT; 
        } else if (regionName == "WHITE_SPACE") {
            return super.fStructuredTextColors.XML_CONTENT; 
        } else if (regionName == "XML_CHAR_REFERENCE" ||
                   regionName == "XML_ENTITY_REFERENCE" ||
                   regionName == "XML_PE_REFERENCE") {
            // Character, entity and parameter entity references share the attribute value colors.
            return super.fStructuredTextColors.RTF_TAG_ATTRIBUTE_VALUE;
        } else {
            return null;
        }
    }
    /**
     * Reads the StyleRange stored in the region's cached data. This is null after
     * clearCachedStyles, and the cast fails if the region holds cached data of another type.
     */
    protected StyleRange getCachedStyleRange(CoreRegion region) {
        return (StyleRange) region.getCachedData();
    }
    /**
     * loadColors reads its preference document from this manager.
     */
    protected PreferenceManager getColorManager() {
        return VoiceXMLColorManager.getVoiceXMLColorManager();
    }
    /**
     * Rebuilds the color attributes from the child elements of the manager's root element. Each
     * element with a non-empty name attribute supplies foreground, background and bold; each known
     * name replaces one attribute, and other names are ignored.
     */
    protected void loadColors() {
        Node root = this.getColorManager().getRootElement();
        // With no preference document the current colors stay as they are, because clearing
        // happens only after this check.
        if (root == null) { return; }
        // Clearing first means an attribute whose element is absent ends up with no colors instead
        // of its previous value.
        this.clearColors();
        NodeList nodeList = root.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Text, comment and other non-element children are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element colorElement = (Element) node;
                String type = colorElement.getAttribute("name");
                // The DOM returns an empty string for a missing attribute, so an element without a
                // name is skipped here.
                if ((type != null) && (type.length() >= 1)) {
                    RGB fg = ColorHelper.toRGB(colorElement.getAttribute("foreground"));
                    RGB bg = ColorHelper.toRGB(colorElement.getAttribute("background"));
                    // Boolean yields true only for the text true in any letter case. So
                    // bold="TRUE" gives bold, while "yes" or a missing attribute gives plain.
                    boolean bold = new Boolean(colorElement.getAttribute("bold")).booleanValue();
                    // Names must match exactly, including case. For example, an element named
                    // tagName with bold="true" sets RTF_TAG_NAME to a bold attribute with its two
                    // colors.
                    if (type.equals("tagName")) {
                        // Tag name

                        super.fStructuredTextColors.RTF_TAG_NAME = this.createTextAttribute(fg, bg, bold);
                    } else if (type.equals("tagBorder")) {
                        // Tag border
                        super.fStructuredTextColors.RTF_TAG_BORDER = this.createTextAttribute(fg, bg, bold);  
                    } else if (type.equals("tagAttributeName")) {
                        // Tag attribute name
                        super.fStructuredTextColors.RTF_TAG_ATTRIBUTE_NAME = this.createTextAttribute(fg, bg, bold);
                    } else if (type.equals("tagAttributeValue")) {
                        // Tag attribute value
                        super.fStructuredTextColors.RTF_TAG_ATTRIBUTE_VALUE = this.createTextAttribute(fg, bg, bold);
                    } else if (type.equals("commentBorder")) {
                        // Comment border
                        super.fStructuredTextColors.RTF_HTML_COMMENT_BORDER = this.createTextAttribute(fg, bg, bold); 
                    } else if (type.equals("commentText")) {
                        // Comment text
                        super.fStructuredTextColors.RTF_HTML_COMMENT_TEXT = this.createTextAttribute(fg, bg, bold);
                    } else if (type.equals("cdataBorder")) {
                        // CDATA border
                        super.fStructuredTextColors.CDATA_MARKER_BORDER = this.createTextAttribute(fg, bg, bold);  
                    } else if (type.equals("cdataText")) {
                        // CDATA text
                        super.fStructuredTextColors.CDATA_TEXT = this.createTextAttribute(fg, bg, bold);
                        
                    } else if (type.equals("declBoder")) {
                        // Decl border
				       super.fStructuredTextColors.DECL_BORDER = this.createTextAttribute(fg, bg, bold);
					} else if (type.equals("doctypeExternalId")) {
                        // Doctype external id 
				       super.fStructuredTextColors.DOCTYPE_EXTERNAL_ID = this.createTextAttribute(fg, bg, bold);

                    } else if (type.equals("doctypeExternalPubref")) {    
                        // doctype pubref
 				       super.fStructuredTextColors.DOCTYPE_EXTERNAL_ID_PUBREF = this.createTextAttribute(fg, bg, bold);
                    } else if (type.equals("doctypeExtrenalSysref")) {
                        // doctype sysref
                       super.fStructuredTextColors.DOCTYPE_EXTERNAL_ID_SYSREF = this.createTextAttribute(fg, bg, bold);
                        
                    } else if (type.equals("doctypeName")) {
                        // doctype name
                        super.fStructuredTextColors.DOCTYPE_NAME = this.createTextAttribute(fg, bg, bold);
                        
                        
                    } else if (type.equals("piContent")) {
                        // PI content
                     	super.fStructuredTextColors.PI_CONTENT = this.createTextAttribute(fg, bg, bold); 
                    } else if (type.equals("piBorder")) {
                        // pi border
                     	super.fStructuredTextColors.PI_BORDER = this.createTextAttribute(fg, bg, bold);
                    } else if (type.equals("xmlContent")) {
 
                        // xmlContent sets the attribute used for content, the doctype internal
                        // subset and white space.
                        super.fStructuredTextColors.XML_CONTENT = this.createTextAttribute(fg, bg, bold);
                        
                    }
                }
            }
        }
    }
    /**
     * Order matters: colors are reloaded before the cached StyleRanges are dropped, so rebuilt
     * ranges use the new attributes. The base class is notified last.
     */
    public void preferencesChanged() {
        loadColors();
        clearCachedStyles();
        super.preferencesChanged();
    }
    
	/**
	 * Stores the computed range on the region itself, so the cache lives as long as the region;
	 * clearCachedStyles passes null to empty it.
	 */
	protected void setCachedStyleRange(CoreRegion region, StyleRange range) {
		region.setCachedData(range);
	}

}
