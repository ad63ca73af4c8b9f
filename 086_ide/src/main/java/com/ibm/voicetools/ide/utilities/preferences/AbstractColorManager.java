package com.ibm.voicetools.ide.utilities.preferences;

import com.ibm.voicetools.ide.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class gives us a single point from which to obtain the color values
 * stored in the preference store. Subclasses must implement a
 * createDefaultPreferences method in order to create default settings based
 * on the particular syntax being described.
 */
public abstract class AbstractColorManager
{
    /**
     * Cached once built; every getter and save works on this same instance.
     */
    private Document document = null;

    protected List preferenceChangeListeners = new ArrayList(1);
   
    /**
     * abstract method to return a DOM document holding default color values
     * used to describe particular syntax
     */
    public abstract Document createDefaultPreferences();

    /**
     * This method uses the names list to store the preferences
     * from the passed in store to the pref document.
     * 
     * @param store
     *            IPreferenceStore - store holding values from preference page
     * @param names
     *            ArrayList - list containing names of each preference item
     *            held in the store
     */
    protected Document createStoreDocument(IPreferenceStore store, ArrayList names)
    {
        Document doc = createDocument();
        while (doc.getChildNodes().getLength() > 0)
            doc.removeChild(document.getLastChild());
        Element elem = doc.createElement(getRootElementName());
        doc.appendChild(elem);
        String elemName = null;
        for (int i = 0; i < names.size(); i++)
        {
            // Every listed name must hold a "fore$back" value, or splitPreference throws.
            ArrayList c = splitPreference(store.getString(names.get(i).toString()));
            addColor(elem, names.get(i).toString(), getColorString(c.get(0)
                    .toString()), getColorString(c.get(1).toString()));
        }
        return doc;
    }

    /**
     * This method takes the preference store string, and splits it into its
     * fore and back color values
     * 
     * @param s
     *            String formatted into fore$back example 000000$FFFFFF
     *            correlates to 000000 on FFFFFF ie black on white
     * @return ArrayList containing the two parsed strings. ArrayList holds fore
     *         color string in 0 position, and back color in 1 position
     */
    protected ArrayList splitPreference(String s)
    {
        // Empty tokens are skipped, so "$FFFFFF" yields only one token and the second nextToken
        // throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(s, "$");
        ArrayList list = new ArrayList();
        list.add(st.nextToken());
        list.add(st.nextToken());
        return list;
    }

    /**
     * This method appends one color element node to the passed in node
     * 
     * @param node
     *            Node
     * @param name
     *            String of style
     * @param color
     *            String color to apply to style
     * @param bgColor
     *            String back ground color to apply to style
     */
    protected Element addColor(Node node, String name, String color,
            String bgColor)
    {
        Element e = newColor(node.getOwnerDocument(), name, color, bgColor);
        node.appendChild(e);
        return e;
    }
    public Node getRootElement(AbstractUIPlugin plugin, ArrayList names)
    {
        return getRootElement(getDocument(plugin, names));
    }
    /**
     * Built only on the first call; later calls ignore the plugin and names and return the cached
     * document.
     */
    public Document getDocument(AbstractUIPlugin plugin, ArrayList names)
    {
        // keeps from reloading the constants every time a document is requested
        if (document == null)
        {
    
            // create a reference to the given plugin's preference store
            IPreferenceStore store = plugin.getPreferenceStore();

            // A single name with a stored value shorter than two characters makes every color fall
            // back to the defaults.
            if (storeContainsStyles(store, names))
            {
                // create new document from passed in preference store
                document = createStoreDocument(store, names);
            }
            else
            {
                // load default preferences
                document = createDefaultPreferences();
            }
        }
        return document;
    }
    public Document getDocument()
    {
        if (document == null)
        {
            return null;
        }
        return document;
    }

    /**
     * Writes every color element back to the store and then notifies all listeners once.
     */
    public void save(AbstractUIPlugin plugin)
    {
        if (document == null)
            document = createDefaultPreferences();
        IPreferenceStore store = plugin.getPreferenceStore();
        Document doc = document;
        String name = null;
        String fore = null;
        String bg = null;
        String prefString = null;
        Element element = null;
        try
        {
            NodeList styles = doc.getDocumentElement().getChildNodes();

            for (int i = 0; i < styles.getLength(); i++)
            {
                // Assumes every child of the root is an element; the cast is unchecked and only
                // DOMException is caught.
                element = (Element) styles.item(i);
                if (element != null)
                    name = element.getAttribute("name");
                fore = element.getAttribute("foreground");
                // Elements without a foreground are not written to the store.
                if (fore.length() > 0)
                {
                    store.setValue(name, buildColorPref(fore, element
                            .getAttribute("background")));
                }
            }
            firePreferenceChangeListeners();
        }
        catch (DOMException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Takes a fore and back string and formats it into a string which can be
     * stored into an AbstractUIPlugin's PreferenceStore
     * 
     * @param fore
     *            String foreground value color string is "#000000"
     * @param background
     *            String background value color string is "#FFFFFF"
     * @return String
     */
    private String buildColorPref(String fore, String background)
    {
        String output = null;
        // Inverse of getColorString(String): "#000000" and "#FFFFFF" give "000000$FFFFFF". A
        // missing background is stored as "000000", and a foreground of three characters or fewer
        // gives null.
        if (fore.length() > 3 && background.length() > 3)
        {
            output = fore.substring(1) + "$" + background.substring(1);
        }
        else if (fore.length() > 3 && background.length() == 0)
        {
            output = fore.substring(1) + "$" + "000000";
        }
        return output;
    }

    /**
     * gets the root node of the document, the root being element with the
     * tagname: settings
     * 
     * @param doc
     *            Document
     * @return Node null if node not found or document is null
     */
    public Node getRootElement(Document doc)
    {
        if (doc == null)
            return null;
        Node node = doc.getFirstChild();
        while (node != null)
        {
            if (node.getNodeType() == Node.ELEMENT_NODE
                    || node.getNodeName().equals(getRootElementName()))
                break;
            node = node.getNextSibling();
        }
        return node;
    }
    public String getRootElementName()
    {
        return "settings";
    }
    /**
     * Returns true for an empty names list.
     */
    private boolean storeContainsStyles(IPreferenceStore store, ArrayList names)
    {
        String pref = null;
        for (int i = 0; i < names.size(); i++)
        {
            pref = store.getString(names.get(i).toString());
            if (pref.length() < 2)
            {
                return false;
            }

        }
        return true;
    }

    /**
     * accepts values from (0-255) of red, green, and blue then forms hex
     * representation color string
     * 
     * @param red
     *            int
     * @param green
     *            int
     * @param blue
     *            int
     * @return String formatted as a color string #000000
     */
    public String getColorString(int red, int green, int blue)
    {

        // Each channel is padded to at least two digits, e.g. (255, 0, 16) gives "#ff0010".
        return "#" + getHexString(red, 2) + getHexString(green, 2)
                + getHexString(blue, 2);
    }
    /**
     * Expects at least six hex digits without '#'; "000000" becomes "#000000", and anything after
     * the sixth character is dropped.
     */
    public String getColorString(String color)
    {

        String r = color.substring(0, 2);
        String g = color.substring(2, 4);
        String b = color.substring(4, 6);

        return "#" + r + g + b;
    }
    public String getHexString(int value, int len)
    {
        // Pads with leading zeros but never truncates, so values above 255 give three digits when
        // len is 2.
        String s = Integer.toHexString(value);
        for (int i = s.length(); i < len; i++)
            s = "0" + s;
        return s;
    }
    protected Document createDocument()
    {
        try
        {
            // Builds a new document only when none is cached; otherwise the cached one is returned
            // unchanged.
            if (document == null)
            {
                DocumentBuilderFactory docFactory = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.newDocument();

                Element rootElement = doc.createElement("settings");

                doc.appendChild(rootElement);

                document = doc;
            }
        }
        catch (ParserConfigurationException e)
        {
            Log.log(this, e);
        }
        return document;
    }
    protected Element newColor(Document doc, String name, String colorStr,
            String bgColorStr)
    {
        Element theElement = null;
        // Returns null when there is no document or the name is null or empty.
        if (doc == null || name == null || name.length() < 1)
            return theElement;
        theElement = doc.createElement("color");
        theElement.setAttribute("name", name);
        if (colorStr != null)
            theElement.setAttribute("foreground", colorStr);
        if (bgColorStr != null)
            theElement.setAttribute("background", bgColorStr);
        return theElement;
    }
    public void addPreferenceChangeListener(IPreferenceChangeListener pcl)
    {
        // Duplicates, by equals, are ignored, so a listener is notified once per save.
        if (!preferenceChangeListeners.contains(pcl))
        {
            preferenceChangeListeners.add(pcl);
        }
    }
    protected void firePreferenceChangeListeners()
    {
        if (preferenceChangeListeners != null)
        {
            // Listeners are called in the order they were added.
            for (int i = 0; i < preferenceChangeListeners.size(); i++)
            {
                ((IPreferenceChangeListener) preferenceChangeListeners.get(i))
                        .preferencesChanged();
            }
        }
    }
    public void removePreferenceChangeListener(IPreferenceChangeListener pcl)
    {
        preferenceChangeListeners.remove(pcl);
    }

}
