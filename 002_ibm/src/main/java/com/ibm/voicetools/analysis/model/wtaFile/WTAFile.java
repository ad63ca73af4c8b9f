/*
 * Keeps the viewer settings for one trace analysis file in a properties-format file at the
 * resource's location, through a JFace PreferenceStore. The static block registers workbench-wide
 * defaults for each recognition table column; the constructor copies those into the local store's
 * defaults and then loads saved values over them. Every setter writes the whole store back to disk
 * at once, and listeners on the store hear each changed value. Column settings can be copied
 * either way between this file and the workbench store.
 */
package com.ibm.voicetools.analysis.model.wtaFile;

import com.ibm.voicetools.analysis.Wvs51Plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.ui.PlatformUI;

public class WTAFile {
    public static String EXTENSION = ".wta";// NOICJ

    private IFile fileResource;

    private File file;

    /**
     * Gets its defaults from the constructor and getColumnWidth(int, String), and its values from
     * reload() and the setters.
     */
    private PreferenceStore preferences = new PreferenceStore();

    /**
     * Read from the plugin resources when the class loads, so a missing or non-numeric value makes
     * class initialization fail. It bounds every per-column loop below, so columns 0 to count-1
     * get defaults.
     */
    public static final int recognitionTableColumnCount = Integer
	    .parseInt(Wvs51Plugin.getResourceString("RecognitionTableColumnCount"));// NOICJ

    static {
	// Registers workbench defaults once per class load: each column's width comes from resource
	// RecognitionTableColumnWidth.<i>, and every column starts visible.
	IPreferenceStore globalPrefs = PlatformUI.getPreferenceStore();

	for (int i = 0; i < recognitionTableColumnCount; i++) {
	    String widthPropName = columnWidthPropertyName(i);
	    String visibilityPropName = columnVisPropertyName(i);

	    globalPrefs.setDefault(widthPropName, Integer
		    .parseInt(Wvs51Plugin.getResourceString("RecognitionTableColumnWidth." + i)));
	    globalPrefs.setDefault(visibilityPropName, true);

	}

    }

    public WTAFile(IFile fileResource) {
	this.fileResource = fileResource;
	this.file = this.fileResource.getLocation().toFile();

	IPreferenceStore globalPrefs = PlatformUI.getPreferenceStore();

	for (int i = 0; i < recognitionTableColumnCount; i++) {

	    String widthPropName = columnWidthPropertyName(i);
	    // Only defaults are set here, so values supplied by a saved file in reload() still win,
	    // and a column with no saved value reports the workbench default width.
	    preferences.setDefault(widthPropName, globalPrefs.getDefaultInt(widthPropName));
	    String visibilityPropName = columnVisPropertyName(i);
	    preferences.setDefault(visibilityPropName, true);

	}

	// Runs last so loaded values sit over the defaults just set instead of being replaced by them.
	reload();

    }

    /**
     * Writes the complete store with a header line on every call, so each setter costs one full
     * file write; I/O failures are printed and not passed to the caller.
     */
    private void save() {
	FileOutputStream out = null;
	try {
	    out = new FileOutputStream(file);
	    preferences.save(out, "WebSphere Trace Analyzer"); // NOICJ
	} catch (IOException e) {
	    e.printStackTrace();
	} finally {
	    if (out != null) {
		try {
		    out.close();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    private void reload() {
	FileInputStream in = null;
	try {
	    in = new FileInputStream(file);
	    preferences.load(in);
	} catch (Exception ex) {
	    // ignored, the defaults stay in place
	} finally {
	    if (in != null) {
		try {
		    in.close();
		} catch (IOException e) {
		    // ignored
		}
	    }
	}
    }

    public String getExternalPlayerText() {
	return preferences.getString("external_player"); // NOICJ
    }

    public void setExternalPlayerText(String txt) {
	preferences.setValue("external_player", txt); // NOICJ
	save();
    }

    public void setDefaultAudioFormat(int id) {
	preferences.setValue("default_audio_format", id); // NOICJ
	save();
    }

    /**
     * Returns 0 when nothing was saved, since no default is registered for this key.
     */
    public int getDefaultAudioFormat() {
	return preferences.getInt("default_audio_format"); // NOICJ
    }

    public void setSourceDataFile(String sourceDataFile) {
	preferences.setValue("source_file", sourceDataFile); // NOICJ
	save();
    }

    public String getSourceDataFile() {
	return preferences.getString("source_file");// NOICJ
    }

    public void setDataPath(String dp) {
	preferences.setValue("data_path", dp);// NOICJ
	save();

    }

    public String getDataPath() {
	return preferences.getString("data_path");// NOICJ
    }

    public void setColumnVisibility(int column, boolean visible) {
	preferences.setValue(columnVisPropertyName(column), visible);
	save();
	return;
    }

    public static String columnVisPropertyName(int column) {
	return "columnVis" + column; // NO ICJ
    }

    public static boolean isColumnVisibilityProperty(String propName) {
	return propName.startsWith("columnVis"); // NO ICJ
    }

    public static String columnWidthPropertyName(int column) {
	return "columnWidth" + column; // NO ICJ
    }

    public static boolean isColumnWidthProperty(String propName) {
	return propName.startsWith("columnWidth"); // NO ICJ
    }

    /**
     * Recovers the column number from a property name: "columnVis3" gives 3 and "columnWidth12"
     * gives 12, while a non-numeric suffix such as "columnWidthX", a null name or any other name
     * gives -1.
     */
    public static int columnIndex(String propName) {
	try {
	    if (isColumnVisibilityProperty(propName)) {
		return Integer.parseInt(propName.substring("columnVis".length())); // NO ICJ
	    }
	    if (isColumnWidthProperty(propName)) {
		return Integer.parseInt(propName.substring("columnWidth".length())); // NO ICJ
	    }
	} catch (Exception ex) {
	}
	return -1;
    }

    public boolean getColumnVisibility(int column) {
	return preferences.getBoolean(columnVisPropertyName(column));
    }

    public void setColumnWidth(int column, int width) {
	preferences.setValue(columnWidthPropertyName(column), width);
	save();
    }

    public int getColumnWidth(int column) {
	return preferences.getInt(columnWidthPropertyName(column));
    }

    /**
     * Return the column width value, or set it to a default. Used to get the
     * default width for a column
     * 
     * @param column
     * @param defaultWidth
     * @return
     */
    public int getColumnWidth(int column, String defaultWidth) {

	String propName = columnWidthPropertyName(column);

	// A numeric defaultWidth always replaces the column's default, so "80" makes an unsaved column
	// report 80; a saved value still takes precedence.
	try {
	    int iDefaultWidth = Integer.parseInt(defaultWidth);
	    this.preferences.setDefault(propName, iDefaultWidth);
	} catch (Exception ex) {

	    // keep an existing value, otherwise fall back to 30

	    if (!this.preferences.contains(propName)) {
		// contains() also counts defaults, and the constructor gives every column below
		// recognitionTableColumnCount one, so 30 applies only to higher column numbers and only
		// when defaultWidth is not numeric.
		this.preferences.setDefault(propName, 30);
	    }

	}

	return this.preferences.getInt(propName);

    }

    public void setDTPattern(String pattern) {
	preferences.setValue("DateTimePattern", pattern);// NOICJ
	save();
    }

    public String getDTPattern() {
	return preferences.getString("DateTimePattern");// NOICJ
    }

    
    public void setDefaultView(int defaultView) {
	preferences.setValue("DefaultView", defaultView);// NOICJ
	save();
    }

    public int getDefaultView(int i) {
	return preferences.getInt("DefaultView"); // NO ICJ
    }

    public IFile getFileResource() {
	return this.fileResource;
    }
    
	public void setSessionIDFilterText(String filter) { 
	preferences.setValue("SessionIDFilter", filter);
	save();
    }

    public String getSessionIDFilterText() { 
	return preferences.getString("SessionIDFilter"); 
    }

    public void setLoggingTagFilterText(String filter) { 
	preferences.setValue("LoggingTagFilter", filter);
	save();
    }

    public String getLoggingTagFilterText() { 
	return preferences.getString("LoggingTagFilter");
    }
    
    public void setStartTimeFilterText(String filter) { 
	preferences.setValue("StartTimeFilter", filter);
	save();
    }

    public String getStartTimeFilterText() { 
	return preferences.getString("StartTimeFilter");
    }
    
    public void setEndTimeFilterText(String filter) { 
	preferences.setValue("EndTimeFilter", filter);
	save();
    }

    public String getEndTimeFilterText() { 
	return preferences.getString("EndTimeFilter");
    }
    /**
     * Register a preferences changes listener
     * 
     * @param l
     */
    public void addPropertyChangeListener(IPropertyChangeListener l) {
	// Listeners sit on the store itself, so each setter above notifies them as its value changes,
	// before save() runs.
	this.preferences.addPropertyChangeListener(l);
    }
    
    /**
     * Restore the column visibilities and widths to the workbench default values
     * 
     */
    public void applyColumnDefaults () {
        boolean b;
        int iDefault;
        // Copies the workbench's current column values, which fall back to the defaults from the
        // static block, into this file's store; they are set but not saved, so they reach disk
        // only with the next setter's save().
        IPreferenceStore globalPrefs = PlatformUI.getPreferenceStore();

        for (int i = 0; i<recognitionTableColumnCount; i++) {
            String visColumn = columnVisPropertyName(i);
            String wColumn = columnWidthPropertyName(i);
            
            //get global defaults
            b = globalPrefs.getBoolean(visColumn);
            iDefault = globalPrefs.getInt(wColumn);
            
            //apply to local defaults
            this.preferences.setValue(wColumn, iDefault);
            this.preferences.setValue(visColumn, b);
        }
    }
    /**
     * Save the current column visibilities and widths as the workbench default values
     * 
     */
    public void saveAsColumnDefaults () {
        
        boolean b;
        int iDefault;
        // Writes this file's column settings into the workbench store as current values, leaving
        // the defaults registered at class load unchanged, so a later applyColumnDefaults on any
        // file picks them up.
        IPreferenceStore globalPrefs = PlatformUI.getPreferenceStore();

        for (int i = 0; i<recognitionTableColumnCount; i++) {
            String visColumn = columnVisPropertyName(i);
            String wColumn = columnWidthPropertyName(i);
            
            //get local defaults
            b = this.preferences.getBoolean(visColumn);
            iDefault = this.preferences.getInt(wColumn);
            
            //apply to global defaults
            globalPrefs.setValue(wColumn, iDefault);
            globalPrefs.setValue(visColumn, b);

        }
    }

}
