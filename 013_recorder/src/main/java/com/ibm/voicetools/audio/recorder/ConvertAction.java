/*
 * Runs as a popup menu action that converts a selected workspace audio file to or from u-law. The
 * platform calls setInitializationData to store the action id and selectionChanged to keep the
 * current selection. run(IAction) passes the first selected element to run(IFile) when it is an
 * IFile. run(IFile) works out the target name from the source extension and the action id, asks
 * before replacing an existing target, converts with the sample rate read by JAudCtrl, reports a
 * failure status in a dialog, and refreshes the folder. Each run overwrites the intermediate
 * results held in instance fields.
 */
package com.ibm.voicetools.audio.recorder;

import com.ibm.voicetools.audio.AudioConstants;
import com.ibm.voicetools.audio.AudioFormatConverter;
import com.ibm.voicetools.audio.analysis.JAudCtrl;
import com.ibm.voicetools.ide.Log;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;

/**
 * Popup menu action that converts audio files between u-law and other formats.
 *
 */
public class ConvertAction implements IActionDelegate,IExecutableExtension
{
	/**
	 * Holds the menu contribution's id, which picks the target format only for ".ulw" sources.
	 */
	String actionId;

  private IStructuredSelection sel = null;
  private final static String SEPARATOR = System.getProperty("file.separator");//$NON-NLS-1$;
  /**
  * Audio file chosen by the user.
  */
  private IFile file = null;

  String outfile=null;
  String filename=null;
  private org.eclipse.core.resources.IFile  newIfile=null;

  /**
   * Holds the last converter status, where 1 means success.
   */
  int statusCode=0;

  JAudCtrl audCtrl;

  int iSampleRate;


  public ConvertAction()
  {
    super();
    // Each action instance loads its own JAudCtrl, which run(IFile) uses to read the sample rate
    // of the input file.
    audCtrl = new JAudCtrl();
    audCtrl.load();
  }


  /**
   * Required
   * Action called with an IResource
   */
  public void run(IFile resource)
  {

    file = resource;
    // A null file does nothing and opens no progress dialog.
    if (file == null) return;

    IRunnableWithProgress op = new IRunnableWithProgress()
    {
      public void run(IProgressMonitor monitor)
      {
        try
        {
          String oldExtension = file.getFullPath().getFileExtension();

          monitor.beginTask( RecorderPlugin.getResourceString("monitor.converting") , 3); //$NON-NLS-1$
          String parentdir=file.getLocation().toFile().getParent();

          // replace the old extension with the target one
          StringBuffer newpath = new StringBuffer(file.getName());
          // Only the extension letters are removed, so the dot stays. For example, "greeting.wav"
          // becomes "greeting." and then "greeting.ulw". A file with no extension gives a null
          // oldExtension, so this line throws and the catch block reports the exception.
          newpath.delete(newpath.length()-oldExtension.length(),newpath.length() );

          // The comparisons are case-sensitive. Any ".au", ".wav" or ".vox" source always targets
          // ".ulw".
          if (oldExtension.equals("au") || oldExtension.equals("wav") || oldExtension.equals("vox")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
               newpath.append("ulw");//$NON-NLS-1$
          else if(oldExtension.equals("ulw"))
          {
            // For a ".ulw" source, the ulaw2wav id gives ".wav", the ulaw2vox id gives ".vox", and
            // any other id gives ".au".
            if(actionId.equals("com.ibm.voicetools.audio.recorder.popupmenu.ulaw2wav"))
                 newpath.append("wav");
            else if (actionId.equals("com.ibm.voicetools.audio.recorder.popupmenu.ulaw2vox"))
               newpath.append("vox");
            else
                 newpath.append("au");

          }

          IContainer parent=file.getParent();
          // The target is a sibling of the source, found by name inside the same parent container.
          Path temppath = new Path(SEPARATOR + newpath.toString() );
          newIfile=parent.getFile(temppath);
          boolean b= false;
          if (newIfile.exists())
          {
            b= MessageDialog.openQuestion(
              null,
              RecorderPlugin.getResourceString("conversion.dialogname"),//$NON-NLS-1$
              RecorderPlugin.getResourceString("conversion.convertagain") );//$NON-NLS-1$
            // Returning here still runs the finally block, so the monitor is closed.
            if (!b)
              return;
          }

          monitor.worked(1);

          filename =file.getLocation().toString();
          // The converter gets plain file-system paths, and the output path is built from the
          // parent directory and the new name.
          outfile = parentdir+SEPARATOR+newpath.toString();

          Log.log(this, "infile: "+ filename);//$NON-NLS-1$
          Log.log(this, "outfile: "+ outfile);//$NON-NLS-1$
         Log.log(this, "action id: " + actionId);

         if (oldExtension.equals("au") || oldExtension.equals("vox") || oldExtension.equals("wav"))
         {
            // conversion mode 3: to u-law
            AudioFormatConverter conv = new AudioFormatConverter( filename,
                                                              outfile,
                                                              3);
                                                              
          // Both the sample rate and the frame rate are set to the rate read from the source file.
          iSampleRate = audCtrl.GetSampleRateFromFile(filename);
          conv.setSampleRate(iSampleRate);
          conv.setFrameRate(iSampleRate);
          
          statusCode = conv.convert();
          // a status of 1 means success
          if (statusCode != 1) 
          {
	          MessageDialog.openError(null,
		          RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), //$NON-NLS-1$
		          AudioConstants.getErrorMessage(statusCode)
		          );
          }	                                                   
                                                              
            
         }
         else
         {
           AudioFormatConverter conv = null;
           // u-law source: pick the conversion mode from the target extension
           if (outfile.endsWith("wav"))
           {
             conv = new AudioFormatConverter( filename,
                                              outfile,
                                              2);
           }
           else if (outfile.endsWith("au") || outfile.endsWith("vox"))
           {
             conv = new AudioFormatConverter( filename,
                                              outfile,
                                              4);
           }

          iSampleRate = audCtrl.GetSampleRateFromFile(filename);
          conv.setSampleRate(iSampleRate);
          conv.setFrameRate(iSampleRate);
          statusCode = conv.convert();
          // a status of 1 means success
          if (statusCode != 1) 
          {
	          MessageDialog.openError(null,
		          RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), //$NON-NLS-1$
		          AudioConstants.getErrorMessage(statusCode)
		          );
          }	                                                   
                                                
         }//else

          // The converter writes through the file system, so the workspace must be refreshed
          // before it shows the new file.
          parent.refreshLocal(IFile.DEPTH_INFINITE, null);
        }
        catch(Exception e)
        {
          Log.log(this,e);
          MessageDialog.openError(null,
            RecorderPlugin.getResourceString("SWTAudioRecorder.errorTitle"), //$NON-NLS-1$
            e.toString());
        }
        finally
        {
          monitor.done();
        }

      }//run
    };//new runnable


    ProgressMonitorDialog d = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
    try
    {
      // The operation runs in the calling thread without forking and cannot be cancelled, which
      // lets the dialogs inside it open directly.
      d.run(false,false, op);
    }
    catch(InvocationTargetException e)
    {
      // ignored
    }
    catch(InterruptedException e)
    {
      // ignored
    }




  } //end public void run

  /**
   * Required
   * Action called with no resource - selection used
   */
  public void run(IAction action)
  {
    IFile ifile=null;
    String filename="";
    String shortfilename="";

    if (sel != null)
    {
      // Only the first element is used, and only when it is an IFile; any other selection does
      // nothing.
      if(sel.getFirstElement() instanceof IFile)
      {
        ifile = (IFile)sel.getFirstElement();
        filename = ifile.getLocation().toString();

        shortfilename = ifile.getName();
        Log.log(this, "filename selected: " + filename);//$NON-NLS-1$
        Log.log(this, "shortfilename: "+ shortfilename);//$NON-NLS-1$
        run(ifile);
      }
    }

  }

  /**
   * Required
   * Method is called if selection changed
   */
  public void selectionChanged(IAction action, ISelection selection)
  {
        // A selection that is not structured leaves the previous one in place.
        if (selection instanceof IStructuredSelection)
      sel = (IStructuredSelection) selection;
  }

  /**
   * Required.
   * Method is called to set the initialization data
   */

   public void setInitializationData(IConfigurationElement config, String propertyName,
      Object data) throws CoreException
  {
    // The "id" attribute of the contributing configuration element becomes actionId.
    actionId=config.getAttribute("id");//$NON-NLS-1$

  }


}//class ConvertAction
