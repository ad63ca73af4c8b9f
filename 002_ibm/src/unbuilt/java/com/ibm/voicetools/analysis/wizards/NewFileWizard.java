/*
 * Creates a new analysis file from the chosen name, then on finish builds a sibling ".dat" folder,
 * opens an HSQLDB-backed store there, and parses each trace file of the chosen log source into it.
 * It then either copies the source file into that folder or keeps its original path, and records
 * both paths in the file model. Finally it opens the file in its default editor. addPages hands
 * the selection stored by init to the first page, so init must run before addPages.
 */
package com.ibm.voicetools.analysis.wizards;

import com.ibm.utilities.file.JCopy;
import com.ibm.voicetools.analysis.Wvs51Plugin;
import com.ibm.voicetools.analysis.database.MrcpDAOFactory;
import com.ibm.voicetools.analysis.database.hsqldb.Hsqldb_MrcpDAO;
import com.ibm.voicetools.analysis.log.LogDataSource;
import com.ibm.voicetools.analysis.log.Parser;
import com.ibm.voicetools.analysis.model.wtaFile.WTAFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.dialogs.NewWizard;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Creates a new wta file resource in the chosen container and imports
 * the selected log data into an accompanying ".dat" folder.
 */

public class NewFileWizard extends NewWizard implements INewWizard {

  private WTAFile wtaFile;
  private IWorkbench workbench;
  private IStructuredSelection selection;
  /**
   * Both are captured when the wizard is constructed, and refreshFileSystem reuses this root on
   * every call.
   */
  private IWorkspace workspace = ResourcesPlugin.getWorkspace();
  private IWorkspaceRoot root = workspace.getRoot();
  private FileCreationWizardPage fileCreationPage;
  DataImportSourceWizardPage dataImportSourcePage;

  /**
   * Constructor for NewFileWizard.
   */
  public NewFileWizard() {
    super();
    // performFinish runs its work through the container with a monitor, which needs this flag.
    setNeedsProgressMonitor(true);
    setWindowTitle(Wvs51Plugin.getString("NewFileWizard.0"));
  }

  /**
   * Adding the page to the wizard.
   */
  public void addPages() {
    fileCreationPage = new FileCreationWizardPage("Page Name", selection);
    dataImportSourcePage = new DataImportSourceWizardPage("Import");
    addPage(fileCreationPage);
    addPage(dataImportSourcePage);
  }

  /**
   * We will accept the selection in the workbench to see if
   * we can initialize from it.
   * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.workbench = workbench;
    this.selection = selection;

    // Refreshing before the pages are built lets them see resources that were changed on disk
    // outside the workspace API.
    refreshFileSystem();
    super.init(workbench, selection);
  }

  /**
   * Refreshes the whole workspace to infinite depth, so files written straight to disk (the
   * database, the copied source) show up as resources. A failure is only printed.
   */
  final void refreshFileSystem() {
    try {
      root.refreshLocal(IResource.DEPTH_INFINITE, null);
    } catch (CoreException e) {
      e.printStackTrace();
    }
  }

  final LogDataSource getLogDataSource() {
    return dataImportSourcePage.getDataImportSource();
  }

  /**
   * Import the log trace files
   * 
   * @param dataSource
   * Source providing the log files.
   */
  final void importData(LogDataSource dataSource, IProgressMonitor monitor) {
    // The "nfw" key matches the one under which performFinish registers the DAO before this runs.
    Parser p = new Parser("nfw");
    String[] tfiles = dataSource.getTraceFileNames();
    int i = 0;

    try {
      String tfile;

      // With an empty list the loop is skipped, so nothing is parsed and no division happens.
      for (i = 0; i < tfiles.length; i++) {
        tfile = tfiles[i];
        monitor.subTask(Wvs51Plugin.getString("NewFileWizard.4") + tfile);
        p.parse(dataSource.getFile(tfile));
        // Integer division splits 100 units across the files: 3 files give 33 each (99 total), and
        // more than 100 files give 0.
        monitor.worked(100 / (tfiles.length));
      }
    } catch (IOException e1) {
      String title = Wvs51Plugin.getString("NewFileWizard.5");
      String msg = e1.getMessage() + "\r\n" + tfiles[i];
      MessageDialog.openError(getShell(), title, msg);
    }

    return;
  }

  /**
   * Copies the *content* of the inputFile to the outputDir
   */

  final String importLogDataSourceFile(IFolder outputDir) throws IOException {
    String sourceFileName = dataImportSourcePage.getImportFile();
    File f = new File(sourceFileName);
    // The target is the folder's filesystem path plus the source's base name, e.g. folder
    // ".../run1.wta.dat" and source "x/trace.log" give ".../run1.wta.dat/trace.log".
    String targetName = new StringBuffer().append(
        outputDir.getLocation().toOSString()).append(File.separatorChar).append(
        f.getName()).toString();
    JCopy.copyFile(f, new File(targetName));
    return targetName;
  }

  /**
   * Creates the wta file and imports the selected data into its .dat folder.
   */
  public boolean performFinish() {
    // Create a wta file and move the contents from source to dat
    String fileName = fileCreationPage.getFileName();

    // The page's name is updated in place, so createNewFile below uses the corrected name.
    if (!fileName.endsWith(WTAFile.EXTENSION)) {
      fileCreationPage.setFileName(fileName + WTAFile.EXTENSION);
    }

    // Verify wta and dat
    String _fileName = fileCreationPage.getFileName();
    if (!_fileName.endsWith(".wta")) {
      _fileName += ".wta";
      fileCreationPage.setFileName(_fileName);
    }

    final IFile file = fileCreationPage.createNewFile();
    // A one-element array lets the anonymous operation report failure, because it can only capture
    // final locals.
    final boolean[] failed = new boolean[1];

    try {
      IRunnableWithProgress op = new WorkspaceModifyOperation() {
        protected void execute(IProgressMonitor monitor) {
          // 120 units: 10 for setup, up to 100 for parsing, and 10 for the final refresh.
          monitor.beginTask("", 120);
          Exception error = null;

          try {
            LogDataSource dataSource = getLogDataSource();

            // With no data source the operation just returns, so failed stays false and the wizard
            // finishes with only the new file.
            if (dataSource == null) {
              return;
            }

            monitor.subTask(Wvs51Plugin.getString("NewFileWizard.10"));

            IProject project = file.getParent().getProject();

            // Builds the folder path from the file's parent plus the file name with ".dat" added,
            // e.g. "logs/run1.wta" becomes "logs/run1.wta.dat".
            IPath fpath = file.getProjectRelativePath();
            fpath = fpath.removeLastSegments(1);
            fpath = fpath.addTrailingSeparator();
            fpath = fpath.makeRelative();
            fpath = fpath.append(file.getName() + ".dat");

            monitor.subTask(Wvs51Plugin.getString("NewFileWizard.12") + fpath);
            IFolder folder = project.getFolder(fpath);
            // If the folder already exists this throws, and the catch below reports it.
            folder.create(true, true, null);

            monitor.subTask(Wvs51Plugin.getString("NewFileWizard.13"));
            String datapath = folder.getRawLocation().toOSString();

            final Hsqldb_MrcpDAO dao = new Hsqldb_MrcpDAO(datapath);
            MrcpDAOFactory.setMrcpDAO("nfw", dao);
            monitor.worked(10);

            monitor.subTask(Wvs51Plugin.getString("NewFileWizard.15"));
            importData(dataSource, monitor);

            monitor.subTask(Wvs51Plugin.getString("NewFileWizard.16"));

            // The store is shut down after parsing, before the source file is copied and the paths
            // are recorded.
            dao.shutdownCompact();

            String fn = "";
            // fn ends up as either the copied file's path inside the folder or the original import
            // path.
            if (dataImportSourcePage.getCopySourceData()) {
              monitor.subTask(Wvs51Plugin.getString("NewFileWizard.18"));
              fn = importLogDataSourceFile(folder);
            } else { // use inputfile
              fn = dataImportSourcePage.getImportFile();
            }

            WTAFile wtaFile = new WTAFile(file.getLocation().toFile());
            wtaFile.setSourceDataFile(fn);
            wtaFile.setDataPath(datapath);

            monitor.subTask(Wvs51Plugin.getString("NewFileWizard.19"));
            // This refresh runs before the editor opens, so the new folder contents are visible to
            // it.
            refreshFileSystem();
            monitor.worked(10);

            // Now we open the file in an editor....
            IWorkbench workbench = PlatformUI.getWorkbench();
            IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
            IWorkbenchPage page = window.getActivePage();

            IEditorDescriptor desc = IDE.getDefaultEditor(file);
            IDE.openEditor(page, new FileEditorInput(file), desc.getId());

            refreshFileSystem();
          } catch (Exception ex) {
            ex.printStackTrace();
            failed[0] = true;
            MessageDialog.openError(getShell(), Wvs51Plugin.getString("NewFileWizard.5"), ex.toString());
          }
        }
      };

      // Runs without forking and without cancel, on the UI thread, which the error dialog and
      // editor opening need. Exceptions inside execute are caught and shown there, and then this
      // returns false.
      getContainer().run(false, false, op);
      return !failed[0];
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      // Returning false keeps the wizard open.
      return false;
    } catch (InterruptedException e) {
      e.printStackTrace();
      return false;
    }
  }

}
