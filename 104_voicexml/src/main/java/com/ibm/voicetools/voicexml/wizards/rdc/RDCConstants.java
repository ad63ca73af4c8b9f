/*
 * Holds the shared literals, wizard page names, message keys and layout values for the RDC wizard,
 * and finds where on disk the subdialog and template component folders live. getRDCBaseDirectory
 * turns the plugin's platform URL into a local path once and caches it.
 * setSubdialogTemplateDirectory builds the relative folder names and a suffix from a grammar type.
 * setSubdialogTemplateFile joins those names to the base and keeps each folder only if it exists,
 * and getSubdialogTemplateFiles lists the chosen folder, filling any missing state lazily. All of
 * this state is static and shared, so switching the grammar type through
 * setSubdialogTemplateFile(int) changes what every later getter returns.
 */
package com.ibm.voicetools.voicexml.wizards.rdc;

import com.ibm.voicetools.ide.VoiceToolkitPlugin;
import com.ibm.voicetools.voicexml.edit.nls.VoiceXMLResourceHandler;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class RDCConstants {

  /**
   * Platform URL of the plugin root, which getRDCBaseDirectory turns into a local file path.
   */
  protected static final String PLATFORM_DIRECTORY =
    "platform:/plugin/com.ibm.voicetools.rdc/"; //$NON-NLS-1$

  /**
   * Literal tokens and file extensions shared by the wizard classes, so callers compose or compare
   * text without repeating the literals.
   */
  protected static final String esExtension = ".es", //$NON-NLS-1$
  vxmlExtension = ".vxml", //$NON-NLS-1$
  function = "function", //$NON-NLS-1$
  thisDot = "this.", //$NON-NLS-1$
  objPrepend = "obj", //$NON-NLS-1$
  cusAppend = "Cus", //$NON-NLS-1$
  defAppend = "Def", //$NON-NLS-1$
  newSpecifier = "new", //$NON-NLS-1$
  varSpecifier = "var", //$NON-NLS-1$
  semiColon = ";", //$NON-NLS-1$
  period = ".", //$NON-NLS-1$
  comma = ",", //$NON-NLS-1$
  space = " ", //$NON-NLS-1$
  equals = "=", //$NON-NLS-1$
  colon = ":", //$NON-NLS-1$
  singleQuote = "'", //$NON-NLS-1$
  doubleQuote = "\"", //$NON-NLS-1$
  forwardSlash = "/", //$NON-NLS-1$
  backwardSlash = "\\", //$NON-NLS-1$
  parentheses = "()", //$NON-NLS-1$
  openingParenthesis = "(", //$NON-NLS-1$
  closingParenthesis = ")", //$NON-NLS-1$
  openCurlyBrace = "{", //$NON-NLS-1$
  closeCurlyBrace = "}", //$NON-NLS-1$
  tab = "\t", //$NON-NLS-1$
  newLine = "\n", //$NON-NLS-1$
  inLineComment = "//", //$NON-NLS-1$
  openingComment = "/*", // used for comment block //$NON-NLS-1$
  closingComment = "*/", // used for comment block //$NON-NLS-1$
  parameterSubdialogObj = "paramSubdialogObj", //$NON-NLS-1$
  paramPrefix = "param"; //$NON-NLS-1$

  protected static final char charOpeningParenthesis = '(', charEquals = '=';

  /**
   * RDCWizardDialog.nextPressed compares the current page's name against these to pick its
   * page-specific checks, so each page must be created with the matching name.
   */
  protected static final String rdcWizardFirstPageName = "first_page", //$NON-NLS-1$
  rdcWizardSecondPageName = "second_page", //$NON-NLS-1$
  rdcWizardThirdPageName = "third_page", //$NON-NLS-1$
  rdcWizardFourthPageName = "fourth_page"; //$NON-NLS-1$

  /**
   * Titles are looked up in the resource bundle once, when the class is initialized, so later
   * locale changes do not alter them.
   */
  protected static final String rdcWizardTitle =
    VoiceXMLResourceHandler.getString("RDCWizardDialogTitle");//$NON-NLS-1$
  protected static final String rdcWizardFirstPageTitle =
    VoiceXMLResourceHandler.getString("RDCWizardDialogFirstPageTitle");//$NON-NLS-1$
  protected static final String rdcWizardSecondPageTitle =
    VoiceXMLResourceHandler.getString("RDCWizardDialogSecondPageTitle");//$NON-NLS-1$
  protected static final String rdcWizardThirdPageTitle =
    VoiceXMLResourceHandler.getString("RDCWizardDialogThirdPageTitle");//$NON-NLS-1$
  protected static final String rdcWizardFourthPageTitle =
    VoiceXMLResourceHandler.getString("RDCWizardDialogFourthPageTitle");//$NON-NLS-1$

  /**
   * Unlike the titles, this constant and the error constants below are raw bundle keys, not
   * resolved text, and callers must look them up.
   */
  protected static final String rdcWizardErrorTitle = "RDCWizardErrorTitle";//$NON-NLS-1$
  protected static final String rdcWizardAltTitle =
    VoiceXMLResourceHandler.getString("RDCWizardDialogAltTitle");//$NON-NLS-1$

  protected static final String rdcWizardErrorParsingESFile =
    "RDCWizardErrorParsingESFile";//$NON-NLS-1$
  protected static final String rdcWizardErrorParsingVXMLFile =
    "RDCWizardErrorParsingVXMLFile";//$NON-NLS-1$
  protected static final String rdcWizardErrorDirAndFilesNotFound =
    "RDCWizardErrorDirAndFilesNotFound";//$NON-NLS-1$

  protected static final String rdcWizardErrorFileNameNotValid =
    "RDCWizardErrorFileNameNotValid";//$NON-NLS-1$
  protected static final String rdcWizardErrorFileNameCanNotBeTheSame =
    "RDCWizardErrorFileNameCanNotBeTheSame";//$NON-NLS-1$
  protected static final String rdcWizardErrorFileNameMissingExtension =
    "RDCWizardErrorFileNameMissingExtension";//$NON-NLS-1$
  protected static final String rdcWizardErrorFileNameContainsSlashes =
    "RDCWizardErrorFileNameContainsSlashes";//$NON-NLS-1$
  protected static final String rdcWizardErrorFileNameContainsSpaces =
    "RDCWizardErrorFileNameContainsSpaces";//$NON-NLS-1$

  protected static final String rdcWizardErrorCreatingEsFile =
    "RDCWizardErrorCreatingEsFile";//$NON-NLS-1$
  protected static final String rdcWizardErrorRefreshingProjectTree =
    "RDCWizardErrorRefreshingProjectTree";//$NON-NLS-1$
  protected static final String rdcWizardErrorEsFileExists =
    "RDCWizardErrorEsFileExists";//$NON-NLS-1$
  protected static final String rdcWizardFilledTagBodyText =
    "RDCWizardFilledTagBodyText";//$NON-NLS-1$

  protected static final String rdcWizardErrorFileDoesNotExist =
    "RDCWizardErrorFileDoesNotExist";//$NON-NLS-1$

  protected static final String rdcWizardErrorCustomECMAPropertiesToDefine =
    "RDCWizardErrorCustomECMAPropertiesToDefine";//$NON-NLS-1$
  protected static final String rdcWizardErrorCustomECMANotValid =
    "RDCWizardErrorCustomECMANotValid";//$NON-NLS-1$
  protected static final String rdcWizardErrorCustomECMAPropertiesRequired =
    "RDCWizardErrorCustomECMAPropertiesRequired";//$NON-NLS-1$
  protected static final String rdcWizardErrorECMAScriptMissingSemiColon =
    "RDCWizardErrorECMAScriptMissingSemiColon";//$NON-NLS-1$
  protected static final String rdcWizardErrorECMAScriptMoreThanOne =
    "RDCWizardErrorECMAScriptMoreThanOne";//$NON-NLS-1$
  protected static final String rdcWizardErrorECMAScriptMissingNew =
    "RDCWizardErrorECMAScriptMissingNew";//$NON-NLS-1$
  protected static final String rdcWizardErrorECMAScriptInvalidDefinition =
    "RDCWizardErrorECMAScriptInvalidDefinition";//$NON-NLS-1$
  protected static final String rdcWizardErrorECMAScriptInvalidObjectName =
    "RDCWizardErrorECMAScriptInvalidObjectName";//$NON-NLS-1$
  protected static final String rdcWizardErrorECMAScriptAlreadyReferenced =
    "RDCWizardErrorECMAScriptAlreadyReferenced";//$NON-NLS-1$

  protected static final int propertyThrottle = 5;

  /**
   * Both pairs reuse the values 0 and 1, so an int argument's meaning depends on the method
   * receiving it: getSubdialogTemplateFiles reads a component type, setSubdialogTemplateDirectory
   * reads a grammar type.
   */
  protected static final int RDC_SUBDIALOG = 0, RDC_TEMPLATE = 1;

  protected static final int RDC_JSGF = 0, RDC_SRGS_XML = 1;

  /**
   * Grammar type used when the directory getters fill their state lazily; it is not final, so
   * changing it affects only state built afterwards.
   */
  protected static int GRAMMAR_DIR = RDC_SRGS_XML;

  protected static final String dotDot = "../"; //$NON-NLS-1$

  protected static final String GRAMMAR_DIR_SRGS_XML = "XML", //$NON-NLS-1$
  GRAMMAR_SRGS_XML_FULL = "GRXML", //$NON-NLS-1$
  GRAMMAR_DIR_JSGF = "JSGF"; //$NON-NLS-1$

  /**
   * Relative path pieces; for SRGS XML the subdialog folder becomes "reusable_comp/" + "XML" +
   * "/subdialogs/" = "reusable_comp/XML/subdialogs/".
   */
  protected static String RDC_IMPORT_BASE =
    "Web Content/", RDC_BASE_DIR =
      "reusable_comp/", //$NON-NLS-2$//$NON-NLS-1$
    SUBDIALOG_COMPLETION_DIR =
      "/subdialogs/", //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-1$
    TEMPLATE_COMPLETION_DIR =
      "/templates/"; //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-1$

  protected static final String iconBasicDir = "icons/basic/", //$NON-NLS-1$
  iconFullDir = "icons/full/"; //$NON-NLS-1$

  protected static final String rdcWizardIconPath =
    "rdcwizard/new_wiz.gif"; //$NON-NLS-1$

  /**
   * Cached local plugin path; it stays null until a resolution succeeds, so a failed attempt is
   * retried on the next call.
   */
  private static IPath platformPath = null;

  /**
   * FileLocator.toFileURL maps the platform URL to a file URL, which may mean extracting the
   * plugin to a local folder; '/' is then swapped for the platform separator, so on Windows
   * "/C:/x/" becomes "\C:\x\". Returns null when resolution fails.
   */
  protected static IPath getRDCBaseDirectory() {

    if (null == platformPath) {

      try {
        URL url = FileLocator.toFileURL(new URL(PLATFORM_DIRECTORY));

        if (null != url) {
          // A URL with any protocol other than file leaves the path null.
          if (url.getProtocol().equals("file")) //$NON-NLS-1$
            {
            platformPath =
              new Path(url.getFile().replace('/', File.separatorChar));
          }
        }

      } catch (Exception e) {
        // The failure is only printed, and the method returns null.
        e.printStackTrace();
      }
    }

    return platformPath;
  }

  /**
   * Relative folder names and completion suffix; null until setSubdialogTemplateDirectory first
   * runs.
   */
  private static String subdialogDirectory = null,
    templateDirectory = null,
    objectCompletion = null;

  /**
   * Any value other than RDC_JSGF selects XML; RDC_JSGF gives "reusable_comp/JSGF/subdialogs/",
   * "reusable_comp/JSGF/templates/" and "_JSGF".
   */
  protected static void setSubdialogTemplateDirectory(int rdcComponentType) {

    String grammarDir = null;

    if (rdcComponentType == RDC_JSGF) {
      grammarDir = GRAMMAR_DIR_JSGF;
    } else {
      grammarDir = GRAMMAR_DIR_SRGS_XML;
    }

    subdialogDirectory =
      new String(RDC_BASE_DIR + grammarDir + SUBDIALOG_COMPLETION_DIR);//$NON-NLS-1$
    templateDirectory =
      new String(RDC_BASE_DIR + grammarDir + TEMPLATE_COMPLETION_DIR);//$NON-NLS-1$
    objectCompletion = new String("_" + grammarDir);//$NON-NLS-1$
  }

  /**
   * Fills state with GRAMMAR_DIR only when empty; after that it returns whatever the last set call
   * chose.
   */
  protected static String getSubdialogDirectory() {

    if (subdialogDirectory == null) {
      setSubdialogTemplateDirectory(GRAMMAR_DIR);
    }

    return subdialogDirectory;
  }

  protected static String getTemplateDirectory() {

    if (templateDirectory == null) {
      setSubdialogTemplateDirectory(GRAMMAR_DIR);
    }

    return templateDirectory;
  }

  public static String getObjectCompletion() {

    if (objectCompletion == null) {
      setSubdialogTemplateDirectory(GRAMMAR_DIR);
    }

    return objectCompletion;
  }

  /**
   * Existing component folders on disk; each is null when the base path is unresolved or its
   * folder is missing.
   */
  static File subdialogFile = null, templateFile = null;

  /**
   * Reads the current relative folder names, so the grammar type must be set before this runs to
   * get that grammar's folders.
   */
  protected static void setSubdialogTemplateFile() {

    IPath base = getRDCBaseDirectory();
    if (base == null) {
      subdialogFile = null;
      templateFile = null;
      return;
    }
    IPath temp = base.append(getSubdialogDirectory());
    subdialogFile = new File(temp.toString());
    if (!subdialogFile.exists()) {
      subdialogFile = null;
    }

    temp = base.append(getTemplateDirectory());
    templateFile = new File(temp.toString());
    if (!templateFile.exists()) {
      templateFile = null;
    }

  }

  /**
   * The order matters: the folder names are rebuilt first because building the File objects reads
   * them.
   */
  protected static void setSubdialogTemplateFile(int rdcComponentType) {

    setSubdialogTemplateDirectory(rdcComponentType);
    setSubdialogTemplateFile();
  }

  /**
   * Any value other than RDC_SUBDIALOG is treated as a template request. Returns null when the
   * folder is missing, and a null field triggers a fresh lookup on each call; listFiles itself can
   * also return null on an I/O error.
   */
  protected static File[] getSubdialogTemplateFiles(int fileType) {

    if (fileType == RDC_SUBDIALOG) {
      if (subdialogFile == null) {
        setSubdialogTemplateFile();
      }
      if (subdialogFile != null) {
        return subdialogFile.listFiles();
      }
    } else {
      if (templateFile == null) {
        setSubdialogTemplateFile();
      }
      if (templateFile != null) {
        return templateFile.listFiles();
      }
    }
    return null;
  }

  /**
   * Locale currently selected in the voice toolkit plugin.
   */
  protected static String getLocale() {

    String locale =
      VoiceToolkitPlugin.getDefault().getCurrentLocale();

    return locale;

  }
}
