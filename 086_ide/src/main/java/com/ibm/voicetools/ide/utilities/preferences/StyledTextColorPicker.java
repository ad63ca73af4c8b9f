/*
 * Keeps the two color selectors, the sample's styling and the settings node in step with one
 * another. Picking a style loads its colors into the selectors, and changing either selector
 * writes both colors back to that style's element and redraws the sample. Descriptions must be set
 * before the style list if the list is to show them as labels. setColorsNode and setText each
 * redraw, but a redraw does nothing until the parser, the style map and the node are all set.
 */
package com.ibm.voicetools.ide.utilities.preferences;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Iterator;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.wst.sse.core.internal.ltk.parser.RegionParser;
import org.eclipse.wst.sse.core.internal.provisional.text.ITextRegion;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;

/**
 * Color chooser of a syntax color preference page: a list of styles, a foreground and a background
 * color for the chosen style, and a sample text drawn in the styles. The parser splits the sample
 * into regions; the context style map names the style of each region type; the colors are the
 * "color" elements (name, foreground, background as #rrggbb) of a color manager's settings node,
 * which the chooser edits in place.
 */
public class StyledTextColorPicker extends Composite {

	private RegionParser parser;
	private Dictionary contextStyleMap;
	private Dictionary descriptions;
	private ArrayList styleList = new ArrayList();
	private Node colorsNode;

	private Combo styleCombo;
	private ColorSelector foreground;
	private ColorSelector background;
	private StyledText sample;

	public StyledTextColorPicker(Composite parent, int style) {
		super(parent, style);
		// The layout has two columns, with each label on the left and its control on the right;
		// the sample below spans both columns.
		setLayout(new GridLayout(2, false));
		new Label(this, SWT.NONE).setText(VoiceToolkitPlugin.getResourceString("StyledTextColorPicker.style"));
		styleCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
		styleCombo.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				showStyle();
			}
		});
		new Label(this, SWT.NONE).setText(VoiceToolkitPlugin.getResourceString("StyledTextColorPicker.foreground"));
		foreground = new ColorSelector(this);
		new Label(this, SWT.NONE).setText(VoiceToolkitPlugin.getResourceString("StyledTextColorPicker.background"));
		background = new ColorSelector(this);
		IPropertyChangeListener colorListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Both attributes are rewritten whichever selector changed, so the element holds
				// the pair of colors the selectors show.
				Element color = getColorElement(getSelectedStyle());
				if (color != null) {
					color.setAttribute("foreground", toColorString(foreground.getColorValue()));
					color.setAttribute("background", toColorString(background.getColorValue()));
					refresh();
				}
			}
		};
		foreground.addListener(colorListener);
		background.addListener(colorListener);
		new Label(this, SWT.NONE).setText(VoiceToolkitPlugin.getResourceString("StyledTextColorPicker.sample"));
		sample = new StyledText(this, SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 2;
		data.heightHint = 150;
		sample.setLayoutData(data);
	}

	public void setParser(RegionParser parser) {
		this.parser = parser;
	}

	/**
	 * @param map region type to style name
	 */
	public void setContextStyleMap(Dictionary map) {
		contextStyleMap = map;
	}

	/**
	 * @param descriptions style name to the label shown for it
	 */
	public void setDescriptions(Dictionary descriptions) {
		this.descriptions = descriptions;
	}

	public void setStyleList(ArrayList styles) {
		styleList = styles;
		styleCombo.removeAll();
		for (Iterator i = styles.iterator(); i.hasNext();) {
			Object name = i.next();
			// Each entry shows the style's description when there is one and its name otherwise;
			// the combo's indexes line up with the list, which getSelectedStyle relies on.
			Object label = descriptions == null ? null : descriptions.get(name);
			styleCombo.add(label == null ? name.toString() : label.toString());
		}
		// With an empty list nothing gets selected, and getSelectedStyle then returns null.
		styleCombo.select(0);
	}

	public ArrayList getStyleList() {
		return styleList;
	}

	/**
	 * @param node the settings node whose "color" elements this chooser shows and edits
	 */
	public void setColorsNode(Node node) {
		colorsNode = node;
		showStyle();
		refresh();
	}

	public void setText(String text) {
		sample.setText(text == null ? "" : text);
		refresh();
	}

	private String getSelectedStyle() {
		int i = styleCombo.getSelectionIndex();
		// getSelectionIndex returns -1 when nothing is selected.
		return i < 0 || i >= styleList.size() ? null : styleList.get(i).toString();
	}

	private Element getColorElement(String style) {
		if (colorsNode == null || style == null)
			return null;
		NodeList children = colorsNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element && style.equals(((Element) children.item(i)).getAttribute("name")))
				return (Element) children.item(i);
		}
		// A style without an element gets a new, empty one appended, so just looking up a style
		// adds it to the settings node; its missing attributes read as empty strings, which toRGB
		// turns into no color.
		Element color = colorsNode.getOwnerDocument().createElement("color");
		color.setAttribute("name", style);
		colorsNode.appendChild(color);
		return color;
	}

	private void showStyle() {
		Element color = getColorElement(getSelectedStyle());
		if (color != null) {
			RGB fore = toRGB(color.getAttribute("foreground"));
			RGB back = toRGB(color.getAttribute("background"));
			// A missing or malformed color shows as black on white.
			foreground.setColorValue(fore == null ? new RGB(0, 0, 0) : fore);
			background.setColorValue(back == null ? new RGB(255, 255, 255) : back);
		}
	}

	/**
	 * Draws each region of the sample in the colors of its style.
	 */
	private void refresh() {
		String text = sample.getText();
		// Old ranges are cleared first, so the sample is left plain when the method returns early,
		// and a region that lost its style is drawn plain.
		sample.setStyleRanges(new StyleRange[0]);
		if (parser == null || contextStyleMap == null || colorsNode == null || text.length() == 0)
			return;
		// The whole sample is parsed again on every redraw.
		parser.reset(text);
		for (Iterator i = parser.getRegions().iterator(); i.hasNext();) {
			ITextRegion region = (ITextRegion) i.next();
			Object style = contextStyleMap.get(region.getType());
			// Regions of unmapped types are left plain, and so are regions that reach past the end
			// of the text, which setStyleRange would reject.
			if (style == null || region.getStart() + region.getLength() > text.length())
				continue;
			Element color = getColorElement(style.toString());
			RGB fore = toRGB(color.getAttribute("foreground"));
			RGB back = toRGB(color.getAttribute("background"));
			// A null color leaves that side in the widget's default color.
			sample.setStyleRange(new StyleRange(region.getStart(), region.getLength(),
				fore == null ? null : new Color(getDisplay(), fore), back == null ? null : new Color(getDisplay(), back)));
		}
	}

	private static RGB toRGB(String color) {
		// Only a '#' followed by six characters is read; anything else means no color.
		if (color == null || color.length() != 7 || color.charAt(0) != '#')
			return null;
		int value = Integer.parseInt(color.substring(1), 16);
		// For example, "#ff8000" gives 0xff8000, which is red 255, green 128 and blue 0.
		return new RGB(value >> 16 & 0xff, value >> 8 & 0xff, value & 0xff);
	}

	private static String toColorString(RGB rgb) {
		// The 0x1000000 bit forces seven hex digits, and dropping the first one keeps leading
		// zeros: RGB(0, 0, 15) gives "100000f", and then "#00000f".
		return "#" + Integer.toHexString(0x1000000 | rgb.red << 16 | rgb.green << 8 | rgb.blue).substring(1);
	}
}
