/*
 * Holds one named command-line option as a string and converts it on demand to a boolean, an
 * enumerated index or an integer, reporting unrecognised text as a VtEx with message CWVPT0050E.
 * Subclasses supply setValue to store or validate input. resetValue copies whatever retrieveValue
 * yields into the stored value, which in this base class is the value already held. getHelp builds
 * a usage line from the option name, help text and current value, and returns null for hidden
 * options unless forced.
 */
package com.ibm.voice.server.pt;

/**
 * Superclass for objects used to set/reset options..
 * <p>Classes extending this class usually overrides setValue to validate the string
 * setting and has a getIntValue or getBooleanValue 
 *
 */
abstract class CmdOption {
    /**
     * defValue is both the default and the current value: getValue reads it and resetValue
     * overwrites it.
     */
    String option, defValue, help;
    boolean show;
    
    CmdOption(String option, boolean show, String defValue, String help) {
        this.option = option;
        this.show = show;
        this.defValue = defValue;
        this.help = help;
    }
    
    abstract void setValue(String value) throws VtEx;
    
    void resetValue() {
        try {
            // Any exception from retrieveValue is swallowed, leaving defValue unchanged.
            defValue = retrieveValue();
        } catch (Exception e) {
            
        }
    }
    
    String getValue() {
        return defValue;
    }
    
    /**
     * Used for multiple values for this option
     */
    String[] getValues() {
        return null;
    }
    
    String getHelp(boolean forced) {
        if (show == false && forced != true) return null;
        String rv = new String();
        rv += option + " " + (help != null? help : "");
        if (defValue != null) {
            // For option "-x", help "text" and value "on" the result is "-x text (defaults to
            // on)".
            rv += " (defaults to " + defValue + ")";
        }
        return rv;
    }
    
    /**
     * Retrieves a value for this option, called by resetValue to set the default value.
     */
    String retrieveValue() {
        return getValue();
    }
    
    static boolean isBooleanValue(String s) {
        if( 
                s.compareToIgnoreCase("on") == 0 ||
                s.compareToIgnoreCase("true") == 0 ||
                s.compareToIgnoreCase("off") == 0 ||
                s.compareToIgnoreCase("false") == 0 ||
                s.compareToIgnoreCase("0") == 0 ||
                s.compareToIgnoreCase("1") == 0
        ) 
            return true;
        else
            return false;
    }
    
    boolean getBooleanValue() throws VtEx {
        String s = getValue();
        if (s == null) return false;
        
        try {
            // Numeric text is tried first, so "2" or "-1" is true and "0" is false; other text
            // falls through to the word table.
            if (Integer.valueOf(s).intValue() != 0) {
                return true;
            }
            else {
                return false;
            }
        } catch (NumberFormatException e) {
            // ignore - continue
        }
        String[] ssinit = {"true", "false", "on", "off"};
        int[] rvinit = {1, 0, 1, 0};
        if (getEnumValue(ssinit, rvinit) != 0) return true;
        else return false;
    }

    int getEnumValue(String ss[], int rv[]) throws VtEx {
        String s = getValue();
        if (s == null) return -1;
        
        for (int i = 0; i < ss.length; i++) {
            if (s.compareToIgnoreCase(ss[i]) == 0) {
                return (rv != null ? rv[i] : i);
            }
        }
        
        // Unknown value, create message to inform user of correct values..
        String v = new String();
        for (int i = 0; i < ss.length; i++) {
            // For four words this yields "true,  false,  on, or off"; with two words no "or" is
            // added.
            if (i > 1 && i == ss.length - 1) v+= ", or ";
            else if (i > 0) v+= ",  ";
            v += ss[i];
        }
        throw new VtEx("CWVPT0050E", s, option, v);
    }
    
    int getIntValue() throws VtEx {
        String s = getValue();
        if (s == null) return -1;
        try {
            return Integer.valueOf(s).intValue();
        } catch (NumberFormatException e) {
            throw new VtEx("CWVPT0050E", s, option, "integer"); 
        }      
    }
    
    boolean isBoolean() {
        // Unlike isBooleanValue, this check is case-sensitive and does not accept "0" or "1".
        if (defValue == null  ||  (!defValue.equals("off") && !defValue.equals("on") && !defValue.equals("true") && !defValue.equals("false"))) 
            return false;
        return true;
    }
}
