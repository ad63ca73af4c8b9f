package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.ContextMenuListener;
import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.model.CreateCommand;
import com.ibm.voicetools.callflow.designer.model.Processing;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.WorkbenchPart;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * An action that imports a call flow from an XML file into an empty diagram.
 */
public class ImportXML extends SelectionAction {
  
  /**
   * Request type of the import action.
   */
  private static final String IMPORTXML_REQUEST = "Import XML";
  
  public static final String IMPORTXML = IMPORTXML_REQUEST;
  
  protected static final String DEFAULT_PARSER_NAME =
    "org.apache.xerces.parsers.SAXParser";

  Request request = new Request(IMPORTXML_REQUEST);

  /**
   * The editor this action imports into.
   */
  private LogicEditor editor;

  /**
   * Constructor.
   * @param part - current LogicEditor.
   */
  public ImportXML(IWorkbenchPart part) {		
    super(part);
    setId(IMPORTXML);
    setText(IMPORTXML);
    setToolTipText("Import XML FIle");
    // The part must be a LogicEditor, or this cast throws.
    editor = (LogicEditor)part;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.action.Action
   */
  protected boolean calculateEnabled() {
    return canPerformAction();
  }

  /**
   * The import is only enabled while the diagram is empty.
   * @return true if the diagram has no children.
   */
  private boolean canPerformAction() {
    // Enabled only while the diagram is empty, so an import never merges with existing parts.
    if (editor.getLogicDiagram().getChildren().size() == 0)
      return true;

    return false;
  }

  /**
   * Returns an empty compound command.
   */
  private Command getCommand() {
    return new CompoundCommand();
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.action.IAction#run()
   */
  public void run() {
    Shell shell = ((WorkbenchPart)editor).getSite().getShell();
    FileDialog dialog = 
      new FileDialog(shell, SWT.OPEN);
    String[] fileExtensions = { "*.xml" }; //$NON-NLS-1$
    dialog.setFilterExtensions(fileExtensions);
    String[] filterNames = { "*.xml" }; //$NON-NLS-1$
    dialog.setFilterNames(filterNames);
    String fileName = dialog.open();
    if (fileName == null)
      return;
    // read returns "" on failure and parse stops on "", so an unreadable file is skipped without
    // any message.
    String xml = read(fileName);
    parse(xml);
  }
	
  /**
   * Lines are joined with a line break after each, so "a" and "b" on two lines stay apart. Read
   * errors are swallowed, and whatever was read so far is returned.
   */
  public String read(String filename) {
    String xml = "";
    String line = "";
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(filename));
      while ((line = br.readLine()) != null) 
		xml = xml + line + "\n";
    } catch (Exception e) {
    }
    try { if (br != null) br.close(); } catch (Exception e) {}
    return xml;
  }
  
  public void parse(String text) {	    	

    // If there is no string to parse quit now.
    if ("".equals(text)) {
      return;
    }
	
    XMLParserHandler parserHandler = new XMLParserHandler(editor);

    try {
      // The parser is loaded by class name, so Xerces must be on the classpath. Otherwise the
      // SAXException is caught below and nothing is imported.
      XMLReader xmlReader =
        XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME); //$NON-NLS-1$

      // do not resolve external entities
      xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      xmlReader.setContentHandler(parserHandler);
      xmlReader.setErrorHandler(parserHandler);
      StringReader reader = new StringReader(text);
      xmlReader.parse(new InputSource(reader));
      // Elements are created only after the whole document has parsed without an exception.
      parserHandler.createElements();
    }
    catch (SAXParseException spe) {
      // Ignored, parse errors go to the error handler
    }
    catch (Exception e) {
      Throwable exceptionToPrint = e;

      // A SAXException may wrap the real cause, and getException is null when it wraps nothing.
      if (e instanceof SAXException) {
        SAXException sax = (SAXException) e;
        exceptionToPrint = sax.getException();
      }

      // Print the wrapped cause if there is one
      if (exceptionToPrint != null) {
        exceptionToPrint.printStackTrace(System.err);
      }
      else {
        e.printStackTrace(System.err);
      }
    }
  }

  /**
   * Adds a processing node for a reusable dialog component (an .rdc file, or an .rdg group) to the
   * diagram, where the file was dropped: the node names the file and takes the component's type,
   * parameters and prompts from it, and its config files are written.
   * @param location the file's location in the file system
   * @param projectPath the file's path in its project, kept as the node's text
   */
  public static void importRDC(String location, String projectPath) {
    LogicEditor editor = LogicEditor.getCurrentEditor();
    Processing rdc = new Processing();
    rdc.setText(projectPath);
    if (!parseRDC(rdc, location))
      return;
    CreateCommand create = new CreateCommand();
    create.setParent(editor.getLogicDiagram());
    create.setChild(rdc);
    create.setLocation(new Rectangle(ContextMenuListener.getOrigin().x, ContextMenuListener.getOrigin().y, -1, -1));
    editor.executeCommand(create);
    rdc.getConfig().generateConfigFile(rdc);
    rdc.getConfig().generateOptionsFile(rdc);
  }

  /**
   * Fills an imported processing node, whose text names its component file in the project, from
   * that file.
   */
  public static void importRDC(Processing rdc) {
    LogicEditor editor = LogicEditor.getCurrentEditor();
    IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile().getProject().getFile(rdc.getText());
    if (file.exists())
      parseRDC(rdc, file.getLocation().toString());
  }

  private static boolean parseRDC(Processing rdc, String location) {
    try {
      XMLReader xmlReader = XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);
      xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      xmlReader.setContentHandler(new RDCParserHandler(rdc));
      xmlReader.parse(new InputSource(new java.io.File(location).toURI().toString()));
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
