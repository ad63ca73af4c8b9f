/*
 * Models one prompt node of a call-flow diagram: spoken text, a recognition grammar, barge-in and
 * confidence-score settings, and a vector of catch-handler strings whose slot 9 holds the goto
 * target. Property-sheet edits arrive through setPropertyValue, which dispatches to setters that
 * keep each string value and its Integer index in step and fire property changes. Child labels set
 * the node's height and supply the choices shown in simulation; play opens a dialog and getNext
 * follows the chosen label's wire or the node's own wire. Validate, list, parse and persistentSave
 * walk the node, its labels and its wired successors to check, report and serialize the flow.
 */
package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.edit.PromptEditPolicy;
import com.ibm.voicetools.callflow.designer.generation.ConversionStringReplacement;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class Prompt extends Editable {
  static final long serialVersionUID = 1;

  public int count = 0;

  public static String ID_GRAMMAR = "grammar";

  public static String ID_GOTO = "goto";

  /**
   * Shared by every instance and built once in the static block; getPropertyDescriptors hands it
   * out only for objects whose class is exactly Prompt.
   */
  protected static IPropertyDescriptor[] descriptors = null;

  protected String grammar = new String("");

  protected String barge = new String("true");

  protected String score = new String("");

  /**
   * Sized to CatchPropertySource.catcherSz and filled with empty strings by init; setGotoVar and
   * getGotoVar use slot 9, so those calls need at least ten entries.
   */
  protected Vector catchers = new Vector(CatchPropertySource.catcherSz);
  
  private static Image ICON;

  /**
   * Index forms of barge, goto and grammar, kept in step with their strings through the lookup
   * tables in PromptPropertySource and CatchPropertySource.
   */
  protected Integer bargeInt = new Integer(1);
  protected Integer gotoInt = new Integer(0);
  protected Integer grammarInt = new Integer(0);

  /**
   * Paired by position with TERMINALS_IN in update, so input A feeds output 1 and input B feeds
   * output 2.
   */
  public static String[] TERMINALS_OUT = { "1", "2" };

  public static String[] TERMINALS_IN = { "A", "B" };
  
  /**
   * Written as the goto attribute of every link element that persistentSave emits.
   */
  protected boolean GotoElementValue = true;

  /**
   * Number of the last persistentSave pass that wrote this node; it is transient, so a
   * deserialized node starts again at zero.
   */
  transient int runCount = 0;

  static {
    descriptors = new IPropertyDescriptor[] {
        new PropertyDescriptor(ID_SIZE, CallFlowResourceHandler.getString("Properties.Size")),
        new PropertyDescriptor(ID_LOCATION, CallFlowResourceHandler.getString("Properties.Location")),
        new PropertyDescriptor(ID_OBJECT, CallFlowResourceHandler.getString("Properties.Object")),
        new PropertyDescriptor(CatchPropertySource.ID_CATCH, CallFlowResourceHandler.getString("Properties.Catch")) };

    // Loaded once for all prompts from the resources next to LogicDiagram, with no device given.
    ICON = new Image(null, LogicDiagram.class.getResourceAsStream("icons/Prompt16.gif"));
  }

  public Prompt() {
    super();
    init();
  }

  public Prompt(String label, String inputTerminal, String outputTerminal,
      String contents) {
    super(label, inputTerminal, contents);
    init();
  }

  /**
   * Fixes the width at 175 and lets setHeight choose the height from the child count; the catcher
   * slots are pre-filled so that equals in setCatchers and length in list never see null.
   */
  protected void init() {

    MIN_SZ = new Dimension(175, 83);
    MAX_SZ = new Dimension(175, 211);

    size.width = MIN_SZ.width;
    setHeight();

    for (int i = 0; i < CatchPropertySource.catcherSz; i++)
      catchers.add(new String(""));

  }

  /**
   * Unchanged input is a no-op; otherwise the index is looked up from the new string and the event
   * carries no old value.
   */
  public void setBargeIn(String s) {

    if (barge.equals(s))
      return;

    barge = s;
    bargeInt = new Integer(PromptPropertySource.getBargeIndex(barge));

    firePropertyChange(PromptPropertySource.ID_BARGE, null, s);
  }

  public String getBargeIn() {
    return barge;
  }

  /**
   * Reverse of setBargeIn: the string is derived from the index, and the old index goes into the
   * event.
   */
  public void setBargeInt(Integer i) {

    if (bargeInt.equals(i))
      return;

    Object oldValue = bargeInt;
    bargeInt = i;
    barge = PromptPropertySource.getBarge(bargeInt);

    firePropertyChange(PromptPropertySource.ID_BARGE, oldValue, bargeInt);
  }

  public Integer getBargeInt() {
    return bargeInt;
  }

  /**
   * Compares slot by slot and copies only changed entries, firing one event per changed slot under
   * that slot's name from CatchPropertySource.catchers; v must hold at least catcherSz strings.
   */
  public void setCatchers(Vector v) {
    for (int i = 0; i < CatchPropertySource.catcherSz; i++){
      if (catchers.get(i).equals(v.get(i)))
        continue;
        
      catchers.set(i, new String((String)v.get(i)));
      firePropertyChange(CatchPropertySource.catchers[i], null, v.get(i));
    }
  }

  /**
   * Returns the live vector, not a copy, so changes made through it fire no property events.
   */
  public Vector getCatchers() {
    return catchers;
  }

  /**
   * The index comes from the active id generator's popup list, and the name is stored in catcher
   * slot 9.
   */
  public void setGoto(String s) {
    if (getGotoVar().equals(s))
      return;

    gotoInt = LogicEditor.getActiveIdGenerator().getPopupInt(s);
    setGotoVar(s);
    firePropertyChange(ID_GOTO, null, s);
  }

  public void setGotoInt(Integer i) {
    Object oldValue = gotoInt;
    gotoInt = i;

    String s = CatchPropertySource.getGoto(gotoInt);
    if (s.startsWith("@")) {
      setGotoVar(s.substring(1, s.length()));
    } else {
      setGotoVar(s);
    }

    firePropertyChange(ID_GOTO, oldValue, gotoInt);
  }

  /**
   * A name already in the grammar table takes its index and the table's spelling; an unknown name
   * is added to the table and kept as given.
   */
  public void setGrammar(String s) {

    if (grammar.equals(s))
      return;
    int i = PromptPropertySource.getGrammarIndex(s);
    if (i > -1) {
      grammarInt = new Integer(i);
      grammar = PromptPropertySource.getGrammar(grammarInt);
    }
    else {
      grammarInt = new Integer(PromptPropertySource.addGrammar(s));
      grammar = s;
    }
    setHeight();
    firePropertyChange(PromptPropertySource.ID_GRAMMAR, null, grammar);
  }

  public String getGrammar() {
    return grammar;
  }

  public void setGrammarInt(Integer i) {

    if (grammarInt.equals(i))
      return;

    Object oldValue = grammarInt;
    grammarInt = i;
    grammar = PromptPropertySource.getGrammar(grammarInt);
    setHeight();
    firePropertyChange(PromptPropertySource.ID_GRAMMAR, oldValue, grammarInt);
  }

  public Integer getGrammarInt() {
    return grammarInt;
  }
  
  /**
   * Resolves the grammar against the folder of the file open in the current editor, e.g. grammar
   * "yes.gram" for flows/main.cff gives flows/yes.gram. The cast runs before the empty check, so a
   * file editor must be active even when no grammar is set.
   */
  public IPath getGrammarPath() {
    IPath fpath = ((IFileEditorInput)LogicEditor.getCurrentEditor().getEditorInput()).getFile().getLocation().removeLastSegments(1);
  
    if (grammar == null || grammar.length() == 0)
      return null;
    
    return fpath.append(grammar);
  }

  /**
   * Height depends only on the child count: 0 gives 74, 1 gives 83, 2 gives 104, and each extra
   * child adds 20, so 5 children give 104 + 3*20 = 164.
   */
  public void setHeight() {
    int size = getChildren().size();
    switch (size) {
    case 0:
      this.size.height = 74;
      break;
    case 1:
      this.size.height = 83;
      break;
    default:
      this.size.height = 104;
      if (size > 2) {
        this.size.height += (size - 2) * 20;
      }
    }
    setSize(this.size);
  }
  
  public Image getIconImage() {
  	return ICON;
  }

  public String getNewID() {
    return LogicEditor.getActiveIdGenerator().getNewID(this);
  }

  /**
   * Runs after the simulation dialog closes with OK. A label whose key matches userSelection hands
   * play to the first other Editable wired from that label; with no label match the node's own
   * first such wire is used.
   */
  public void getNext(Integer mode) {
    if (userSelection == null)
      return;
    
    boolean grammarNumber = false;

    List children = getChildren();
    // In DTMF mode a prompt using the number grammar, matched by index or by name, skips every
    // label and goes straight to the node's own wire.
    if (mode.intValue() == Editable.ID_MODE_DTMF) {
      grammarNumber = (grammarInt == PromptPropertySource.GRAMMAR_NUMBER || (PromptPropertySource.mGrammars != null &&
        grammar.equalsIgnoreCase((PromptPropertySource.mGrammars)[PromptPropertySource.GRAMMAR_NUMBER.intValue()])));
    }

    for (int i = 0; i < children.size(); i++) {
      if(grammarNumber)
      	continue;
        
      Object obj = children.get(i);
      if (!(obj instanceof LogicLabel)) {
        continue;
      }

      LogicLabel ll = (LogicLabel) obj;
      
      String item = null;
      if (mode.intValue() == Editable.ID_MODE_DTMF) {
      	// in DTMF mode the label's key is kept in item 5
      	item = (String) ll.getItems().get(5);
      	// A label with no DTMF key falls back to its visible contents.
      	if (item == null || item.length() == 0)
      	  item = ll.getLabelContents();
      }
      else 
      	item = ll.getLabelContents();
      
      if (item != null && (grammarNumber || item.equalsIgnoreCase(userSelection))) {
        List sources = ll.getSourceConnections();
        // A matched label with no wires leaves the loop, so the node's own wire is followed
        // instead.
        if (sources.size() <= 0)
          break;

        for (int j = 0; j < sources.size(); j++) {
          Wire wire = (Wire) sources.get(j);
          Object target = wire.getTarget();
          if (target == this || !(target instanceof Editable))
            continue;

          ((Editable) wire.getTarget()).play(mode);
          break;
        }
        // Once a label matched, the method returns even if none of its wires led to another
        // Editable, so nothing more is played.
        return;
      }
    }

    List sources = getSourceConnections();
    for (int j = 0; j < sources.size(); j++) {
      Wire wire = (Wire) sources.get(j);
      Object target = wire.getTarget();

      if (target == this || !(target instanceof Editable))
        continue;

      ((Editable) wire.getTarget()).play(mode);
      break;
    }
  }

  protected void setGotoVar(String s) {
    catchers.set(9, s);
  }

  protected String getGotoVar() {
    return (String) catchers.get(9);
  }

  /**
   * Subclasses get the parent's descriptors rather than this class's table.
   */
  public IPropertyDescriptor[] getPropertyDescriptors() {
    Class thisClass = this.getClass();
    if (thisClass.equals(Prompt.class))
      return descriptors;

    return super.getPropertyDescriptors();
  }

  /**
   * An object value copies each field through its setter, each of which fires its own event when
   * the value changed; every id is then also passed to the superclass.
   */
  public void setPropertyValue(Object id, Object value) {

    if (LogicSubpart.ID_OBJECT.equals(id)) {
      PromptPropertySource ps = (PromptPropertySource) value;
      setText(new String(ps.getText()));
      vsetAlias(new String(ps.getAlias()));
      setBackInt(new Integer(ps.getBackInt().intValue()));
      setGrammarInt(new Integer(ps.getGrammarInt().intValue()));
      setBargeInt(new Integer(ps.getBargeInt().intValue()));
      setScore(new String(ps.getScore()));

    } else if (CatchPropertySource.ID_GOTO.equals(id)) {
      CatchPropertySource csps = (CatchPropertySource) value;
      setGotoInt(new Integer(csps.getGotoInt().intValue()));
    } else if (CatchPropertySource.ID_CATCH.equals(id)) {
      CatchPropertySource csps = (CatchPropertySource) value;
      setCatchers(csps.getCatchers());
    }
    super.setPropertyValue(id, value);
  }

  /**
   * A new CatchPropertySource wraps the current catchers on each call.
   */
  public Object getPropertyValue(Object id) {
    if (CatchPropertySource.ID_CATCH.equals(id)) {
      CatchPropertySource csps = new CatchPropertySource(catchers);
      return csps;
    }
    return super.getPropertyValue(id);
  }

  public void setScore(String s) {

    if (score.equals(s))
      return;

    score = s;

    firePropertyChange(PromptPropertySource.ID_SCORE, null, s);
  }

  public String getScore() {
    return score;
  }

  /**
   * userSelection is cleared first so an answer from an earlier play cannot steer getNext. With no
   * children or in DTMF mode the dialog shows no choices; otherwise each label's text fills its
   * position and non-label slots stay null.
   */
  public void play(Integer mode) {
  	userSelection = null;
  	
  	List children = getChildren();
    String prompt = getPromptsStrForPlayMode();

    SimulationDialog sd;
    if (children.size() == 0 || mode.intValue() == Editable.ID_MODE_DTMF)
      sd = new SimulationDialog(prompt, null);
    else {
      String[] items = new String[children.size()];
      for (int i = 0; i < children.size(); i++) {
        Object obj = children.get(i);
        if (!(obj instanceof LogicLabel)) {
          continue;
        }

        String contents = obj.toString();
        if (contents != null)
          items[i] = new String(contents);

      }
      sd = new SimulationDialog(prompt, items);
    }

    // The play-on and play-off events bracket the modal dialog, which blocks until closed.
    firePropertyChange(ID_PLAYON, null, null);

    int result = sd.open();

    firePropertyChange(ID_PLAYOF, null, null);
    
    if (sd.getSelection() != null)
    	userSelection = sd.getSelection();
    // Only an OK result (0) moves the simulation on.
    if (result == 0)
      getNext(mode);

  }

  /**
   * Checks the base node, then this node's own rules, then each label, then the grammar file,
   * stopping at the first failure and showing at most one message dialog.
   */
  public boolean Validate() {

    if (!super.Validate())
      return false;

    List children = getChildren();
    String err = null;
    
    // A prompt with no labels, grammar index 0 and an empty grammar name has nothing to recognize.
    if ((children.size() == 0) && (getGrammarInt().intValue() == 0)
        && (getGrammar().length() == 0)) {
      err = new String(CallFlowResourceHandler.getString("Prompt.Error1") + getId() + CallFlowResourceHandler.getString("Prompt.Error2"));
    }

    // When both checks fail, this message replaces the missing-grammar one, so only the goto error
    // is shown.
    if (!LogicEditor.getActiveIdGenerator().isValid(getGotoVar())) {
      err = new String(CallFlowResourceHandler.getString("Prompt.Error1") + getId()
          + CallFlowResourceHandler.getString("Prompt.Error3"));
    }

    if (err != null) {
      ValidationDialog vd = new ValidationDialog(LogicEditor.getCurrentEditor().getEditorSite().getShell(),
      		CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle"));
      vd.showMessage(err);
      return false;
    }

    for (int i = 0; i < children.size(); i++) {
      Object obj = children.get(i);
      if (!(obj instanceof LogicLabel)) {
        continue;
      }

      LogicLabel ll = (LogicLabel) obj;
      if (!ll.Validate())
        return false;
    }
    
    // Built-in grammars have no file; any other grammar must exist beside the flow file.
    if (getGrammar().length() > 0 && !PromptPropertySource.isBuiltInGrammar(getGrammar())) {
      IPath ppath = getGrammarPath();
      if (ppath != null && !LogicEditor.getCurrentEditor().fileExists(ppath)) {
	      String grammarError = new String(CallFlowResourceHandler.getString("Prompt.GrammarMissing1") + getId() + 
                                           CallFlowResourceHandler.getString("Prompt.GrammarMissing2"));
	      ValidationDialog vd = new ValidationDialog(LogicEditor.getCurrentEditor().getEditorSite().getShell(),
	      		CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle"));
	      vd.showMessage(grammarError);
	      return false;
      }
    }
    return true;
  }

  /**
   * Copies width only; the height is recomputed by setHeight as copied labels are added. Every
   * child of the source is cast to LogicLabel.
   */
  public void clone(Editable entity) {

    Prompt prompt = (Prompt) entity;

    Dimension size = getSize();
    size.width = entity.getSize().width;
    setSize(size);

    addPromptsFrom(entity.prompts);
    addDTMFPromptsFrom(entity.dtmfPrompts);
    setText(entity.getText());

    setGrammar(prompt.getGrammar());
    setGrammarInt(prompt.getGrammarInt());
    setBargeIn(prompt.getBargeIn());
    setBargeInt(prompt.getBargeInt());
    setScore(prompt.getScore());

    List children = entity.getChildren();

    for (int i = 0; i < children.size(); i++) {
      LogicLabel ll = (LogicLabel) children.get(i);
      PromptEditPolicy.AddChildCommand cmd = new PromptEditPolicy.AddChildCommand();
      cmd.setContents(ll.getLabelContents());
      cmd.setItems(ll.getItems());
      cmd.setParent(this);
      cmd.execute();
    }
  }

  /**
   * Snapshots the current fields into a property source that the property sheet edits; its changes
   * return through setPropertyValue.
   */
  public Object createPropertySource() {

    PromptPropertySource ps = new PromptPropertySource(Id, getAlias(), text, back, grammar,
        grammarInt, barge, bargeInt, score);

    ps.setName(CallFlowResourceHandler.getString("Prompt.LabelText"));

    return ps;
  }

  /**
   * Right-aligns the id into the template "P00000": "12" becomes "P00012". An id of six or more
   * characters, such as "123456", is returned unchanged.
   */
  public String idString() {
    String idString = new String(getID());
    StringBuffer sb = new StringBuffer("P00000");
    
    if (sb.length() > idString.length()) {
      sb.replace(sb.length() - idString.length(), sb.length(), idString);
      return sb.toString();
    }
    else return idString;
  }

  public Dimension getSize() {
    return size;
  }

  /**
   * Speech and DTMF sections list the recorded prompts when present, or else the node text with
   * the default audio names <id>s.wav and <id>d.wav.
   */
  public String list() {

    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append(CallFlowResourceHandler.getString("ReportText.ObjectID") + toString());
    stringBuffer.append("\n");
    
    if (prompts != null && prompts.size() > 0) {
    	listPrompts(stringBuffer);
    }
    else {
      String text2 = getText();
      stringBuffer.append(CallFlowResourceHandler.getString("ReportText.Speech") + text2);
      stringBuffer.append("\n");
      stringBuffer.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "s.wav");
      stringBuffer.append("\n");
    }

    if (dtmfPrompts != null && dtmfPrompts.size() > 0) {
    	listDTMFPrompts(stringBuffer);
    }
    else {
      String text2 = getText();
      stringBuffer.append(CallFlowResourceHandler.getString("ReportText.DTMF") + text2);
      stringBuffer.append("\n");
      stringBuffer.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "d.wav");
    }

    int catcherIndex = 0;
    for (Iterator iter = catchers.iterator(); iter.hasNext();) {
      String element = (String) iter.next();
      // Only slots 0 to 8 are reported; slot 9 holds the goto variable, not a catch message.
      if (element.length() > 0 && catcherIndex <= 8) {
        stringBuffer.append("\n");
        stringBuffer.append(CallFlowResourceHandler.getString("ReportText.Catch") + element);
        stringBuffer.append("\n");
        stringBuffer.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "_" + 
                            CatchPropertySource.catchNames[catcherIndex] + ".au");
      }
      catcherIndex++;
    }

    stringBuffer.append("\n");
    stringBuffer.append("\n");

    return stringBuffer.toString();
  }

  /**
   * validateCntr is only raised here, so reaching this prompt again in the same walk, as around a
   * loop of wires, throws with its id instead of recursing without end.
   */
  public String parse() throws Exception {

    if (validateCntr > 0)
      throw new Exception(CallFlowResourceHandler.getString("StackOverflowErr") + getId());

    validateCntr++;

    String text2 = getText();

    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append(getId());
    stringBuffer.append(": ");
    stringBuffer.append(text2);
    stringBuffer.append("\n");

    // Only the first wire to another Editable is named as Next, but the later loop parses every
    // such successor.
    List sourceConnections = getSourceConnections();
    for (int i = 0; i < sourceConnections.size(); i++) {
      Wire wire = (Wire) sourceConnections.get(i);
      Object target = wire.getTarget();
      if (target == this || !(target instanceof Editable))
        continue;
      String id = ((Editable) wire.getTarget()).getId();
      stringBuffer.append("\t  " + CallFlowResourceHandler.getString("ReportText.Next"));
      stringBuffer.append(id);
      stringBuffer.append("\n");
      break;
    }

    List children = getChildren();

    for (int i = 0; i < children.size(); i++) {
      Object obj = children.get(i);
      if (!(obj instanceof LogicLabel)) {
        continue;
      }

      String lltext = ((LogicLabel) obj).parse();
      if (lltext != null)
        stringBuffer.append(lltext);
    }

    for (int i = 0; i < sourceConnections.size(); i++) {
      Wire wire = (Wire) sourceConnections.get(i);
      Object target = wire.getTarget();
      if (target == this || !(target instanceof Editable))
        continue;

      String nextText = ((Editable) wire.getTarget()).parse();
      if (nextText != null)
        stringBuffer.append(nextText);
    }

    return stringBuffer.toString();
  }

  /**
   * cnt is the pass number; a node already written in this pass or a later one returns the notice
   * from persistentSaveCalledBefore, e.g. runCount 3 with cnt 3 returns the notice and cnt 4
   * proceeds. This stops loops in the flow from being written twice.
   */
  public String persistentSave(int cnt) {
    if (cnt <= runCount)
      return CallFlowResourceHandler.persistentSaveCalledBefore(
          new StringBuffer("Prompt ").append(getId()).toString(), cnt, runCount);

    runCount = cnt;

    StringBuffer stringBuffer = new StringBuffer();

    // Alias and back attributes are left out when empty; the back value is looked up in the id
    // generator and written as that Editable's Id.
    String alias = getAlias().length() != 0 ? CallFlowResourceHandler.getString("AliasAttribute") + "=\"" +  
                                              ConversionStringReplacement.utteranceStringReplacement(getAlias()) + "\" " : "";
    String back = getBack().length() != 0 ? CallFlowResourceHandler.getString("BackIdAttribute") + "=\"" + 
                                            ((Editable) LogicEditor.getActiveIdGenerator().get(getBack())).Id + "\" " : "";

    stringBuffer.append("<" + CallFlowResourceHandler.getString("PromptElement") + " " + 
                        CallFlowResourceHandler.getString("IdAttribute") + "=\"" + 
                        getId() + "\" " + alias + back + " " + 
                        CallFlowResourceHandler.getString("DescriptionAttribute") + "=\"" +
                        ConversionStringReplacement.utteranceStringReplacement(getText()) + "\" " + 
                        CallFlowResourceHandler.getString("TypeAttribute") + "=\"Prompt\" " + 
                        CallFlowResourceHandler.getString("LocationAttribute") + "=\"" +  
                        getLocation().x + "," + getLocation().y + "\" " + 
                        CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + 
                        getSize().width + "," + getSize().height + "\" " + 
                        CallFlowResourceHandler.getString("BargeAttribute") + "=\"" +
                        getBargeIn() + "\" " + 
                        CallFlowResourceHandler.getString("ConfidenceScore") + "=\"" +
                        getScore() + "\"" + " >");
    // Catch audio files are placed in the folder of this node's audio path.
    IPath fpath = getAudioPath(3).removeLastSegments(1);
    String ppath = ConversionStringReplacement.convertSpaces(fpath.toString());
    
    stringBuffer.append(CatchPersistentSave.generateCode(getId(), ppath, catchers));
    
    if (prompts != null && prompts.size() > 0) {
    	stringBuffer.append(persistentSavePrompts());
    }
   
    if (dtmfPrompts != null && dtmfPrompts.size() > 0) {
    	stringBuffer.append(persistentSaveDTMFPrompts());
    }
     
    // Built-in grammars are written as a builtin element with their mapped value; others as a
    // grammar element with spaces converted.
    if (getGrammar().length() > 0){
      if (PromptPropertySource.isBuiltInGrammar(getGrammar())) {
       stringBuffer.append("<" + CallFlowResourceHandler.getString("BuiltinElement") + " " + 
    		               CallFlowResourceHandler.getString("ValueAttribute") + "=\"" + 
    		               PromptPropertySource.getBuiltInGrammar(getGrammar()) + "\"/>");  
      }
      else {
        if (getGrammar().length() > 0) {
        	String grammar = ConversionStringReplacement.convertSpaces(getGrammar());
      	
          stringBuffer.append("<" + CallFlowResourceHandler.getString("GrammarElement") + " " +
                              CallFlowResourceHandler.getString("ValueAttribute") + "=\"" + grammar + "\"/>\n");
        }
      }
    }

    super.persistentSave(runCount);

    // Only one link element is written: the first wire to a Goto, using its label and id, or to
    // another Editable.
    List sourceConnections = getSourceConnections();
    for (int i = 0; i < sourceConnections.size(); i++) {
      Wire wire = (Wire) sourceConnections.get(i);
      Object target = wire.getTarget();
      if (target == this)
        continue;

     if (target instanceof Goto) {
       Goto g = (Goto) target;

       stringBuffer.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " + 
                           CallFlowResourceHandler.getString("NextAttribute")+ "=\""
                           + ConversionStringReplacement.utteranceStringReplacement(g.persistentSaveGetLabel()) + "\" " +
                           CallFlowResourceHandler.getString("GotoElement") + "=\""+
                           GotoElementValue + "\" " +
                           CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + 
                           wire.sourceTerminal + "\" " + 
                           CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + 
                           wire.targetTerminal + "\" " + 
                           CallFlowResourceHandler.getString("GotoAttribute") + "=\""+ 
                           g.getId() + "\" />");
       break;
     }
     else if (!(target instanceof Editable))
       continue;

     Editable editable = (Editable) wire.getTarget();

     stringBuffer.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " + 
                         CallFlowResourceHandler.getString("NextAttribute") + "=\"" + 
                         editable.getId() + "\" " + 
                         CallFlowResourceHandler.getString("GotoElement") + "=\"" +
                         GotoElementValue + "\" " +
                         CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + 
                         wire.sourceTerminal + "\" " + 
                         CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" +
                         wire.targetTerminal + "\" />");
     break;

    }
    
    List children = getChildren();
    for (int i = 0; i < children.size(); i++) {
      Object obj = children.get(i);
      if (!(obj instanceof LogicLabel)) {
        continue;
      }
  
      stringBuffer.append(((LogicLabel) obj).persistentSaveGetLabel(null, null));
    }
    // The prompt element closes before successors and labels are saved, so their elements follow
    // it at the same level rather than nested inside.
    stringBuffer.append("</" + CallFlowResourceHandler.getString("PromptElement") + ">\n");

    for (int i = 0; i < sourceConnections.size(); i++) {
      Wire wire = (Wire) sourceConnections.get(i);
      Object target = wire.getTarget();
      if (target == this || !(target instanceof Editable))
        continue;

      Editable e = (Editable) wire.getTarget();

      // Successors receive the same runCount, so any already written in this pass return only the
      // notice.
      stringBuffer.append(e.persistentSave(runCount));
    }

    List list = getChildren();
    for (int i = 0; i < list.size(); i++) {
      Object obj = list.get(i);
      if (obj instanceof LogicLabel) {
        LogicLabel lablcomp = (LogicLabel) obj;

        stringBuffer.append(lablcomp.persistentSave(runCount));
      }
    }

    return stringBuffer.toString();
  }

  public void playNext(Integer mode) {

    getNext(mode);

  }

  public String toString() {

    return new StringBuffer(String.valueOf(CallFlowResourceHandler.getString("Prompt.LabelText"))).append(" ")
        .append(idString()).toString();
  }

  /**
   * Both input terminals are copied to their paired outputs unchanged.
   */
  public void update() {

    for (int i = 0; i < 2; i++) {
      Object value = getInput(TERMINALS_IN[i]);
      setOutput(TERMINALS_OUT[i], value);
    }
  }
}
