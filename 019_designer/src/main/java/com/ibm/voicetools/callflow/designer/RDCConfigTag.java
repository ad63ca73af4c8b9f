/*
 * Holds the prompt, help, no-input, no-match, reject, handler and option entries and a set of
 * name/value properties for one configuration, and turns them into markup text, a plain-text
 * report or an object stream. Entries are Vectors kept in separate lists that callers fill through
 * the add methods, through addConfigValue with a display label, or through addItems, and getVector
 * and clearList select a list by those same labels. generateRDCConfig walks the lists in a fixed
 * order and passes each one to generateProps, generateConfig or generateOptions, which take their
 * element and attribute names from CallFlowResourceHandler. writeObject and readObject must stay
 * in step: the properties block comes first, then seven list blocks, each tagged with a type
 * string or "NULL".
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.model.Processing;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Vector;

class RDCConfigTag {
    /**
     * Created lazily by addProperty or readprops; while it is null, generateRDCConfig omits the
     * property list and writeprops writes "NULL".
     */
    public RDCProperty properties = null;
    
    //the Handler vector stores object instance [ string, string, string]
    // index, prompt text, audio file name
    private Vector handler = new Vector();
    
    //the prompts, help, nomatch and noinput vectors store object instance
    // element 1: VXML prompt text, element 2: audio file name
    private Vector help = new Vector();
    private Vector noinput = new Vector();
    private Vector nomatch = new Vector();
    private Vector prompts = new Vector();
    private Vector reject = new Vector();

    // the Option vector stores object instance [String, String, String]
    // VXML prompt text, DTMF Touchtone(s), choiceable string
    private Vector options = new Vector();
    


    /**
     * Each count getter returns 0 for a null list, so callers need no null check even though the
     * lists start out empty rather than null.
     */
    public int getHelpCount() {
        if (help == null) {
            return 0;
        }
        return help.size();
    }
    public int getNoInputCount() {
        if (noinput == null) {
            return 0;
        }
        return noinput.size();
    }
    public int getNoMatchCount() {
        if (nomatch == null) {
            return 0;
        }
        return nomatch.size();
    }
    public int getPromptCount() {
        if (prompts == null) {
            return 0;
        }
        return prompts.size();
    }
    public int getRejectCount() {
        if (reject == null) {
            return 0;
        }
        return reject.size();
    }
    public int getOptionCount() {
        if (options == null) {
            return 0;
        }
        return options.size();
    }

    /**
     * Matches the display labels exactly and case-sensitively; any other string, including the
     * lower-case type names used by serialization, yields null. The returned Vector is the live
     * list, so changes to it show up in generation and writing.
     */
    public Vector getVector(String initType) {
        if (initType.equals("Help")) {
            return help;
        } else if(initType.equals("No input")) {
            return noinput;
        } else if(initType.equals("No match")) {
            return nomatch;
        } else if(initType.equals("Prompts")) {
            return prompts;
        } else if(initType.equals("Reject")) {
            return reject;
        } else if(initType.equals("Options")) {
            return options;
        }
        return null;
    }
    /**
     * Uses the same labels as getVector and returns false without storing anything for an unknown
     * label. Unlike the addX methods, it does not recreate a list that has been set to null.
     */
    public boolean addConfigValue(Vector item, String initType) {
        if (initType.equals("Help")) {
            help.add(item);
        } else if(initType.equals("No input")) {
            noinput.add(item);
        } else if(initType.equals("No match")) {
            nomatch.add(item);
        } else if(initType.equals("Prompts")) {
            prompts.add(item);
        } else if(initType.equals("Reject")) {
            reject.add(item);
        } else if(initType.equals("Options")) {
            options.add(item);            
        } else {
            return false;
        }
        return true;
    }
    /**
     * Each addX method recreates its list if it is null, so the append always has a target;
     * duplicates are kept, and insertion order becomes output order.
     */
    public void addHandler(Vector item) {
        if (handler == null) {
            handler = new Vector();
        }
        handler.add(item);
    }

    public void addHelp(Vector item) {
        if (help == null) {
            help = new Vector();
        }
        help.add(item);
    }

    public void addNoinput(Vector item) {
        if (noinput == null) {
            noinput = new Vector();
        }
        noinput.add(item);
    }

    public void addNomatch(Vector item) {
        if (nomatch == null) {
            nomatch = new Vector();
        }
        nomatch.add(item);
    }

    public void addPrompt(Vector item) {
        if (prompts == null) {
            prompts = new Vector();
        }
        prompts.add(item);
    }
    
    public void addReject(Vector item) {
        if (reject == null) {
            reject = new Vector();
        }
        reject.add(item);
    }
    public void addOption(Vector item) {
        if (options == null) {
            options = new Vector();
        }
        options.add(item);
    }
    
    /**
     * Properties are created on first use, so a tag with no properties keeps properties null and
     * skips the property section.
     */
    public void addProperty(String key, String value) {
        if (properties == null) {
            properties = new RDCProperty();
        }
        properties.add(key, value);
    }
    /**
     * Appends one RDCInitItem per String in items to target, numbering from 1. For example, with
     * defaultPrompt "Prompt" and tuList "p", the second name becomes an item labelled "Prompt 2"
     * with audio name "p2.au"; the third argument is always a single space.
     */
    public void addItems(Vector items, String defaultPrompt, Vector target, String promptRootName, String tuList) {
        Iterator itemsit = items.iterator();
        int count = 1;
        while(itemsit.hasNext()) { 
            String promptName = (String) itemsit.next();
            target.add(new RDCInitItem(defaultPrompt + " " + count, promptName, " ", tuList + count + ".au"));
            count++;
        }
    }

    /**
     * Empties the named list in place instead of replacing it; null lists and unknown labels are
     * left untouched.
     */
    public void clearList(String initType) {
        if (initType.equals("Help")) {
            if (help == null) {
                return;
            }
            help.clear();
        } else if(initType.equals("No input")) {
            if (noinput == null) {
                return;
            }
            noinput.clear();
        } else if(initType.equals("No match")) {
            if (nomatch == null) {
                return;
            }
            nomatch.clear();
        } else if(initType.equals("Prompts")) {
            if (prompts == null) {
                return;
            }
            prompts.clear();
        } else if(initType.equals("Reject")) {
            if (reject == null) {
                return;
            }
            reject.clear();
        } else if(initType.equals("Options")) {
            if (options == null) {
                return;
            }
            options.clear();
        } 
    }
    /**
     * Renders one list as markup: an outer element named by type, then for each entry an optional
     * count element wrapping a prompt element with optional audio and the entry text. Returns the
     * empty string when items is empty, so empty lists add nothing to generateRDCConfig.
     */
    public String generateConfig(final String generated_name, final String type, final Vector items, final Processing processing) {
        String Ret_Val = "";
        Iterator i = items.iterator();
        if (!i.hasNext()) {
            return Ret_Val;
        }
        int index = 1;
        StringBuffer Ret_Val_sb = new StringBuffer();
        // Handler entries get no outer element, and later no closing tag either.
        if (!type.equalsIgnoreCase("handler")) { 
            Ret_Val_sb.append("<" + type + ">");
        }
        String countElement = null;
        String countAttribute = null;
        String listType = type;
        // The per-entry element name drops everything from the first hyphen, so "help-list" gives
        // "help", while "reject" and "handler" stay as they are.
        if (listType.indexOf("-") > -1) {
            listType = listType.substring(0, listType.indexOf("-"));
        }
        countElement = listType;

        countAttribute = CallFlowResourceHandler.getString("CountAttribute");
        // Handler entries are numbered with errorCode, taken from each entry, instead of the
        // resource-defined count attribute.
        if (type.equalsIgnoreCase("handler")) {
            countAttribute = "errorCode";
        }
        while (i.hasNext()) {
            final Vector field = (Vector) i.next();  //0: handler index  1: prompt text  2: audio file name
            boolean isAudioAvailable = false; // used to indicate that audio has been specified for this prompt.
            // Audio is emitted only when the entry has a third element that is a non-empty String;
            // entries with fewer elements produce text only.
            if ((field.size() > 2)&&(field.elementAt(2) != null)) {
                if (((String)field.elementAt(2)).length() > 0){
                    isAudioAvailable = true;
                } else {                    
                    isAudioAvailable = false;
                }
            }
            if (type.equalsIgnoreCase("handler"))  {
                // The handler's own index, a numeric string, replaces the running counter and
                // throws NumberFormatException if it is not numeric. When it is null, the previous
                // value plus one is used.
                if (field.elementAt(0) != null) {    // the index of handler is 0
                    index = new Integer((String)field.elementAt(0)).intValue();
                }
            }
            // With two or more entries, each entry gets a numbered element; for example, the
            // second help entry opens help with index 2. A single entry gets a bare element,
            // except for prompt-list and reject, which get none. Reject never gets a per-entry
            // element.
            if ((items.size() > 1) && (!type.equalsIgnoreCase("reject"))) {
            	Ret_Val_sb.append("<" + countElement + " " +  countAttribute + "=\"" + index + "\" " + ">" + "\n");
            } else if (!(type.equalsIgnoreCase("prompt-list"))&&!(type.equalsIgnoreCase("reject"))) {
            	Ret_Val_sb.append("<" + countElement + ">" + "\n");
            }

            Ret_Val_sb.append("<" + CallFlowResourceHandler.getString("PromptElement") + ">" + "\n");
            if (isAudioAvailable) {
            	// In the src path, each match of the ProcessingIDRegEx pattern is replaced by the
            	// processing id before convertSpaces is applied.
            	Ret_Val_sb.append("<" + CallFlowResourceHandler.getString("AudioAttribute") 
            			+ " " + "src" 
            			+ "=" +"\"" + ConversionStringReplacement.convertSpaces(((((String)field.elementAt(2))).replaceAll(CallFlowResourceHandler.getString("ProcessingIDRegEx"), processing.getId()))) + "\"" + ">" + "\n");
            }
            // The entry text sits inside the prompt element, after the opening audio element if
            // one was written.
            Ret_Val_sb.append(((String)field.elementAt(1)));
            if (isAudioAvailable) {
            	Ret_Val_sb.append("</" + CallFlowResourceHandler.getString("AudioAttribute") + ">" + "\n");
            }
            Ret_Val_sb.append("</"+CallFlowResourceHandler.getString("PromptElement")+">" +"\n");
            
            // Only the first reject entry is rendered. Breaking here also skips the closing
            // per-entry tag, which is consistent because none was opened for reject.
            if (type.equalsIgnoreCase("reject")) { // no need to process more Reject prompts
                break;
            }

            // Closes the per-entry element exactly when one was opened above: for more than one
            // entry, or for a single entry of any type other than prompt-list.
            if ((items.size() > 1) || !type.equalsIgnoreCase("prompt-list")) {
            	Ret_Val_sb.append("</" + countElement + ">" + "\n");
            }
            index ++;
        }
        // Mirrors the opening check, so handler output has no outer closing tag.
        if (!type.equalsIgnoreCase("handler")) {
        	Ret_Val_sb.append("</" + type+">" + "\n");
        }

        return Ret_Val_sb.toString();
    }
    
    /**
     * Emits one element per option entry: element 2 becomes the value attribute, element 1 becomes
     * a DTMF attribute (named from the resources) when it is non-empty, and element 0 becomes the
     * body. There is no outer list element and no numbering, and an empty Vector gives the empty
     * string.
     */
    public String generateOptions(String generated_name, String type, Vector items, Processing processing) {
        StringBuffer Ret_StringBuffer = new StringBuffer();

        Iterator i = items.iterator();
        while (i.hasNext()) {
            Vector field = (Vector) i.next();  //0: prompt text  1: DTMF  2: value
            Ret_StringBuffer.append("<" + type + " value=\"" + (String)field.elementAt(2) + "\"");
            if (!(field.elementAt(1) == null || ((String)field.elementAt(1)).length()==0)) {
                Ret_StringBuffer.append(" " + CallFlowResourceHandler.getString("DTMFElement") + "=\"" + (String)field.elementAt(1) +"\"");
            }
            Ret_StringBuffer.append(">\n");
            Ret_StringBuffer.append((String)field.elementAt(0));
            Ret_StringBuffer.append("</" + type + ">\n");
        }
        return Ret_StringBuffer.toString();
    }
    /**
     * Concatenates the sections in a fixed order: properties, prompts, help, no input, no match,
     * reject, handler and options. A null list is skipped, and an empty one contributes nothing
     * because the generators return empty text for it.
     */
    public String generateRDCConfig(final String generated_name, final Processing processing) {
        StringBuffer Ret_Val_sb = new StringBuffer();
        if (properties != null) {
            Ret_Val_sb.append(generateProps(generated_name, "property-list"));
        }
        if (prompts != null) {
            Ret_Val_sb.append(generateConfig(generated_name, "prompt-list", prompts, processing));
        }
        if (help != null) {
            Ret_Val_sb.append(generateConfig(generated_name, "help-list", help, processing));
        }
        if (noinput != null) {
            Ret_Val_sb.append(generateConfig(generated_name, "noinput-list", noinput, processing));
        }
        if (nomatch != null) {
            Ret_Val_sb.append(generateConfig(generated_name, "nomatch-list", nomatch, processing));
        }
        if (reject != null) {
            Ret_Val_sb.append(generateConfig(generated_name, "reject", reject, processing));
        }
        if (handler != null) {
            Ret_Val_sb.append(generateConfig(generated_name, "handler", handler, processing));
        }
        if (options != null) {
            Ret_Val_sb.append(generateOptions(generated_name, "option", options, processing));
        }
        return Ret_Val_sb.toString();

    }
    /**
     * Walks names and values in parallel, stopping at the shorter list, and writes one
     * self-closing property element per pair inside an element named by type. It dereferences
     * properties, so it relies on the caller's non-null check, as in generateRDCConfig.
     */
    public String generateProps(String generated_name, String type) {
        final Iterator nameit = properties.names.iterator();
        final Iterator valuesit = properties.values.iterator();
        StringBuffer Ret_Val_sb = new StringBuffer();
        Ret_Val_sb.append("<" + type + ">");
        while(nameit.hasNext() && valuesit.hasNext())
        {
            String key = (String) nameit.next();
            String value = (String) valuesit.next();
            Ret_Val_sb.append("<property " + CallFlowResourceHandler.getString("NameAttribute") + "=\"" + key + "\" " 
                    + CallFlowResourceHandler.getString("ValueAttribute") + "=\"" + 
                    value + "\"" + "/>\n");
                
            
        }
        Ret_Val_sb.append("</" + type+ ">\n");
        return Ret_Val_sb.toString();
    }
    /**
     * Appends two lines per entry: the label with the entry's 1-based position and its text, then
     * the file-name label with the audio path, where each ProcessingIDRegEx match is replaced by
     * the processing id. Entries need at least three elements, with element 2 a String; a null
     * list adds nothing.
     */
    public void list(Processing processing, String listType, Vector theList, StringBuffer Results) {
        if (theList == null) return;
        final Iterator it = theList.iterator();
        int count = 1;
        while(it.hasNext()) {
            final Vector field = (Vector) it.next();  // 1: prompt text  2: audio file name

            Results.append(listType + count +":\t" + field.elementAt(1));
            Results.append("\n");
            Results.append(CallFlowResourceHandler.getString("ReportText.FileName") + ((String)field.elementAt(2)).replaceAll(CallFlowResourceHandler.getString("ProcessingIDRegEx"), processing.getId()));
            Results.append("\n");
            count++;
        }
    }

    /**
     * Builds the report from the five prompt-style lists in this order, prefixing each label with
     * linePrefix; handler, option and property entries are not reported.
     */
    public String list(Processing processing, String linePrefix) {
        StringBuffer Ret_Val_sb = new StringBuffer();
        list(processing, linePrefix+CallFlowResourceHandler.getString("ReportText.RDC.Prompt"), prompts, Ret_Val_sb);
        list(processing, linePrefix+CallFlowResourceHandler.getString("ReportText.RDC.Help"), help, Ret_Val_sb);
        list(processing, linePrefix+CallFlowResourceHandler.getString("ReportText.RDC.NoInput"), noinput, Ret_Val_sb);
        list(processing, linePrefix+CallFlowResourceHandler.getString("ReportText.RDC.NoMatch"), nomatch, Ret_Val_sb);
        list(processing, linePrefix+CallFlowResourceHandler.getString("ReportText.RDC.Reject"), reject, Ret_Val_sb);

        return Ret_Val_sb.toString();
    }
    /**
     * Reads one block in the format write produces: a type string, then, unless the type is "NULL"
     * in any case, a count and that many Vectors. Each Vector goes through the addX method for its
     * type, so entries are appended to what the list already holds. The IOException is printed and
     * rethrown unchanged.
     */
    public void read(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            String type = in.readUTF();
            if ((type != null) && !type.equalsIgnoreCase("NULL")) {
                int numberOfPrompts = in.readInt();
                if (numberOfPrompts > 0 ) {
                    for (int i = 0; i < numberOfPrompts; i++) {
                        if (type.equalsIgnoreCase("prompt-list")) {
                            addPrompt((Vector)in.readObject());
                        } else if (type.equalsIgnoreCase("help-list")) {
                            addHelp((Vector)in.readObject());
                        } else if (type.equalsIgnoreCase("noinput-list")) {
                            addNoinput((Vector)in.readObject());
                        } else if (type.equalsIgnoreCase("nomatch-list")) {
                            addNomatch((Vector)in.readObject());
                        } else if (type.equalsIgnoreCase("reject")) {
                            addReject((Vector)in.readObject());
                        } else if (type.equalsIgnoreCase("handler")) {
                            addHandler((Vector)in.readObject());
                        } else if ( type.equalsIgnoreCase("option")) {
                            addOption((Vector)in.readObject());
                        }
                    }
                }
            }
        } catch (IOException e) {System.out.println("exception in RDCConfigTag read"); throw e;}
    }
    
    /**
     * Mirrors writeObject with one property block followed by seven list blocks. The number of
     * read calls must equal the number of blocks written, or the stream falls out of step; the
     * order of the list blocks matters less because read routes entries by type.
     */
    public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        readprops(in);
        read(in);
        read(in);
        read(in);
        read(in);
        read(in);
        read(in);
        read(in);
    }  

    /**
     * A block whose type is not property-list, such as the "NULL" written for missing properties,
     * consumes only the type string. Otherwise the count and key/value pairs are added to
     * properties, which is created here if needed.
     */
    public void readprops(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            String type = in.readUTF();
            if ((type != null) && type.equalsIgnoreCase("property-list")) {
                int numberOfProperties = in.readInt();
                if (properties == null) {
                    properties = new RDCProperty();
                }
                for (int i = 0; i < numberOfProperties; i++) {
                        String key = in.readUTF();
                        String value = in.readUTF();
                        properties.add(key, value);
                }
            }
        } catch (IOException e)   {System.out.println("exception in RDCConfigTag readprops"); throw e;}
    }  

    /**
     * Replaces one entry of theVector at a position taken from the file path: the text before the
     * last dot, then the part after the first underscore, parsed as a 1-based number. For example,
     * "dir/help_3.au" gives "dir/help_3", then "3", so index 2 is replaced by theValue. A
     * non-numeric part throws NumberFormatException, and an out-of-range index makes the Vector
     * throw.
     */
    public void set(Vector theVector,String theValue, String RDC_Prompt_With_Path) {
        String tempStr = RDC_Prompt_With_Path.substring(0,RDC_Prompt_With_Path.lastIndexOf("."));
        String tempIndex = tempStr.substring(tempStr.indexOf("_")+1);
        int ind = (new Integer(tempIndex)).intValue() - 1;
        theVector.remove(ind);
        theVector.add(ind,theValue);
    }
    /**
     * A null list is written as just "NULL", which read treats as having no entries. Otherwise the
     * type, the size and each Vector are written with writeObject, so entry contents must be
     * serializable.
     */
    public void write(String type, Vector items ,ObjectOutputStream out) throws IOException {
        if (items != null) {
            out.writeUTF(type);
            out.writeInt(items.size());
            Iterator i = items.iterator();
            while(i.hasNext())
            {

                out.writeObject((Vector) i.next());
            }
        } else {
            out.writeUTF("NULL");
        }
    }
    /**
     * Fixes the stream layout that readObject expects: properties first, then the seven lists in
     * this order, and each call produces exactly one block.
     */
    public void writeObject(ObjectOutputStream out) throws IOException {
        writeprops("property-list",out);
        write("prompt-list", prompts,out);
        write("help-list",help, out);
        write("noinput-list", noinput, out);
        write("nomatch-list",nomatch,out);
        write("reject",reject,out);
        write("handler",handler,out);
        write("option",options,out);
    }
    
    /**
     * Writes "NULL" when there are no properties or no names. Otherwise it writes the type, the
     * number of names, and then alternating key and value strings.
     */
    public void writeprops(String type,ObjectOutputStream out) throws IOException {
        if ((properties == null) || properties.names == null ) {
            out.writeUTF("NULL");
        } else {
            final Iterator nameit = properties.names.iterator();
            final Iterator valuesit = properties.values.iterator();
            out.writeUTF(type);
            out.writeInt(properties.names.size());
            while(nameit.hasNext() && valuesit.hasNext())
            {
                String key = (String) nameit.next();
                String value = (String) valuesit.next();
                out.writeUTF(key);
                out.writeUTF(value);
            }
        }
    }

    
}
