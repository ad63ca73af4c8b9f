package com.ibm.voicetools.debug.vxml.ui.launcher;

import com.ibm.voicetools.debug.vxml.launcher.IVXMLLaunchConfigConstants;
import com.ibm.voicetools.debug.vxml.ui.VXMLUIModelPlugin;
import com.ibm.voicetools.editor.voicexml.editor.VoiceXMLMultiPageEditorPart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Launch shortcut that runs or debugs exactly one VoiceXML file, taken from a selection or an
 * editor. It reuses a matching local launch configuration or creates one.
 */
public class VoiceXMLLaunchShortcut implements ILaunchShortcut {
	/**
	 * Matched against the lowercased path, so entries must stay lowercase; "Main.VXML" matches
	 * ".vxml".
	 */
	private String[] allowableExtensions = {".vxm", ".vxml"}; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * @see ILaunchShortcut#launch(ISelection, String)
	 */
	public void launch(ISelection selection, String mode) {
		// Selections that are not structured are ignored without any message.
		if (selection instanceof IStructuredSelection) {
			searchAndLaunch(((IStructuredSelection)selection).toArray(), mode);
		}
	}
	
	/**
	 * @see ILaunchShortcut#launch(IEditorPart, String)
	 */
	public void launch(IEditorPart editor, String mode) {
		// The editor goes through the same filtering as a selection. An editor that is not a
		// VoiceXML editor yields no target and the "no file selected" error.
		searchAndLaunch(new IEditorPart[] { editor }, mode);
	}
	
	/**
	 * Searches the selection or editor for VoiceXML files
	 * and launches if a single file is found.
	 */
	public void searchAndLaunch(Object[] selection, String mode) {
		// A null selection does nothing and shows no dialog.
		if (selection != null) {
			String[] targets = findTargets(selection);
			String target = null;
			// Exactly one distinct file is required. With zero or several files an error is shown
			// and nothing launches.
			if (targets.length == 0) {
				MessageDialog.openError(getShell(), LauncherMessages.getString("VXMLLaunchShortcut.Launch_Failed"), LauncherMessages.getString("VXMLLaunchShortcut.No_file_selected")); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (targets.length > 1) {
				MessageDialog.openError(getShell(), LauncherMessages.getString("VXMLLaunchShortcut.Launch_Failed"), LauncherMessages.getString("VXMLLaunchShortcut.Multiple_files_selected")); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				target = targets[0];
			}
			
			if (target != null) {
				launch(target, mode);
			}
		}
	}
	
	/**
	 * Returns the workspace paths of the VoiceXML files found among the
	 * given resources and editors.
	 */
	protected String[] findTargets(Object[] elements) {
		// A set, so a file reached both as a resource and through its editor counts once. The
		// order of the returned array is not defined.
		Set targets = new HashSet();
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof IResource) {
				// Folders and projects are skipped; only files can be targets.
				if (((IResource)elements[i]).getType() == IResource.FILE) {
					String target = ((IResource)elements[i]).getLocation().toOSString();
					if (isValidFile(target)) {
						targets.add(target);
					}
				}
			}
			else if (elements[i] instanceof VoiceXMLMultiPageEditorPart) {
				try {
					String targ = this.getEditorResource(((VoiceXMLMultiPageEditorPart)elements[i]).getTextEditor()).getLocation().toOSString();
					if (isValidFile(targ)) {
						targets.add(targ);
					}
				}
				catch (Exception e) {
					// editors without a resource are skipped
				}
			}
			else if (elements[i] instanceof ITextEditor) {
				try {
					String targ = this.getEditorResource((ITextEditor)elements[i]).getLocation().toOSString();
					if (isValidFile(targ)) {
						targets.add(targ);
					}
				}
				catch (Exception e) {
					// editors without a resource are skipped
				}
			}
			
		}
		return (String[]) targets.toArray(new String[targets.size()]);
	}

	/**
	 * Realizes a file selection dialog and returns the selected file,
	 * or <code>null</code> if the dialog was cancelled.
	 */
	protected String chooseType(String[] targets, String mode) {
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setElements(targets);
		dialog.setTitle(LauncherMessages.getString("VXMLLaunchAction.File_Selection")); //$NON-NLS-1$
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			dialog.setMessage(LauncherMessages.getString("VXMLLaunchAction.Choose_file_to_debug")); //$NON-NLS-1$
		} else {
			dialog.setMessage(LauncherMessages.getString("VXMLLaunchAction.Choose_file_to_run")); //$NON-NLS-1$
		}
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		// The presentation is disposed once the modal dialog returns, whatever the result.
		labelProvider.dispose();
		if (result == ElementListSelectionDialog.OK) {
			return (String) dialog.getFirstResult();
		}
		return null;
	}
	
	/**
	 * Creates a configuration, if needed, for the file, prompting
	 * the user for a configuration if required, and launches it.
	 */
	protected void launch(String target, String mode) {
		try {
			ILaunchConfiguration config = findLaunchConfiguration(target, mode);
			if (config != null) {
				// Dirty editors are saved and the workspace built before launching, as the user's
				// preferences direct.
				DebugUITools.saveAndBuildBeforeLaunch();
				config.launch(mode, null);
			}
		} catch (CoreException e) {
			// A failed launch shows an error dialog.
			MessageDialog.openError(getShell(), LauncherMessages.getString("VXMLLaunchShortcut.Launch_Failed"), e.getMessage()); //$NON-NLS-1$
			return;
		}
	}
	
	/**
	 * Returns the local launch configuration for the given file, creating one
	 * if none exists and prompting the user in the case of multiple
	 * configurations.  Returns <code>null</code> if the user cancels.
	 */
	protected ILaunchConfiguration findLaunchConfiguration(String target, String mode) {
		ILaunchConfigurationType configType = getVXMLLaunchConfigType();                         
		List configs = Collections.EMPTY_LIST;
		// If listing or reading fails, the search keeps whatever matched so far, possibly nothing,
		// and then creates a new configuration.
		try {
			ILaunchConfiguration[] configs2 = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations(configType);
			configs = new ArrayList(configs2.length);
			for (int i = 0; i < configs2.length; i++) {
				ILaunchConfiguration config = configs2[i];
				// A configuration matches only if it is local and its source equals the workspace
				// path exactly. A missing local flag counts as local. URL-based configurations
				// (local false) are never reused.
				if (((config.getAttribute(IVXMLLaunchConfigConstants.ATTR_MODE_LOCAL, true)) == true) &&
					(config.getAttribute(IVXMLLaunchConfigConstants.ATTR_VXML_SOURCE, "").equals(target))) { //$NON-NLS-1$
					configs.add(config);
				}
			}
		} catch (CoreException e) { 
			
		}
		
		int candidateCount = configs.size();
		if (candidateCount < 1) {
			// No match creates one. Creation can return null, and launch then does nothing.
			return createConfiguration(target, mode);		
		}
		if (candidateCount == 1) {
			return (ILaunchConfiguration) configs.get(0);
		}
		//If there is more than one config associated with a single file
		//choose one
		ILaunchConfiguration config = chooseConfiguration(configs, mode);
		if (config != null) {
			return config;
		}
		return null;
	}

	/**
	 * Return a local launch configuration that the user has chosen
	 * from the existing local launch configurations.  Returns <code>null</code>
	 * if cancelled.
	 */
	protected ILaunchConfiguration chooseConfiguration(List configList, String mode) {
		IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setElements(configList.toArray());
		dialog.setTitle(LauncherMessages.getString("VXMLLaunchAction.File_Selection")); //$NON-NLS-1$
		dialog.setMessage(LauncherMessages.getString("VXMLLaunchAction.Choose_VXML_file")); //$NON-NLS-1$
		dialog.setMultipleSelection(false);
		int result = dialog.open();
		labelProvider.dispose();
		if (result == ElementListSelectionDialog.OK) {
			return (ILaunchConfiguration)dialog.getFirstResult();
		}	
		return null;
	}
	
	/**
	 * Creates, prefills, saves and returns a new launch configuration for the given file.
	 * Returns <code>null</code> if the configuration could not be created.
	 */
	protected ILaunchConfiguration createConfiguration(String target, String mode) {
		ILaunchConfiguration config = null;
		try {

			ILaunchConfigurationType configType = getVXMLLaunchConfigType();
			// Named after the file name, e.g. "/Proj/app/main.vxml" gives "main.vxml". The launch
			// manager makes the name unique. A null container stores it in workspace metadata.
			ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, getLaunchManager().generateUniqueLaunchConfigurationNameFrom(getLastSegment(target))); 
			
			// findLaunchConfiguration matches on these two attributes, so the next launch of the
			// same file reuses this configuration.
			wc.setAttribute(IVXMLLaunchConfigConstants.ATTR_MODE_LOCAL, true); //$NON-NLS-1$ 
			wc.setAttribute(IVXMLLaunchConfigConstants.ATTR_VXML_SOURCE, target); //$NON-NLS-1$ 
			   
			wc.setAttribute(IVXMLLaunchConfigConstants.ATTR_MODE_AUDIO, true); //$NON-NLS-1$ 
			wc.setAttribute(IVXMLLaunchConfigConstants.ATTR_BREAK_ON_NEW_FILE, true); //$NON-NLS-1$ 
			wc.setAttribute(IVXMLLaunchConfigConstants.ATTR_HIDE_AGGREGATOR_SOURCE, false); //$NON-NLS-1$
			wc.setAttribute(IVXMLLaunchConfigConstants.ATTR_DELETE_TEMP_WORKSPACE_ON_TERMINATE, true); //$NON-NLS-1$ 
			wc.setAttribute(IVXMLLaunchConfigConstants.ATTR_TEMP_WORKSPACE_DIR, LauncherMessages.getString("tempWorkspaceBaseDirectory")); //$NON-NLS-1$ 

			wc.setAttribute(IDebugUIConstants.ATTR_TARGET_DEBUG_PERSPECTIVE, "perspective_default"); //$NON-NLS-1$
			wc.setAttribute(IDebugUIConstants.ATTR_TARGET_RUN_PERSPECTIVE, "perspective_default"); //$NON-NLS-1$
			
			// Persists the working copy. If anything above throws, null is returned instead.
			config = wc.doSave();
		} catch (CoreException ce) {}
		return config;
	}
	
	protected ILaunchConfigurationType getVXMLLaunchConfigType() {
		return getLaunchManager().getLaunchConfigurationType(IVXMLLaunchConfigConstants.ID_VOICEXML_CONFIG);
	}
	protected ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}
	
	protected Shell getShell() {
		return VXMLUIModelPlugin.getActiveWorkbenchShell();
	}

	static Class iFileClass;
	static Class iResourceClass;
	
	/**
	 * If the given editor edits a file resource return that resource.
	 * Otherwise, return <code>null</code>.
	 */
	protected IResource getEditorResource(ITextEditor textEditor) {
		// Every editor passed here is a VoiceXML editor, which is also an IEditorPart.
		IEditorPart editor = (IEditorPart) textEditor;

		
		IAdaptable input= editor.getEditorInput();

		Object resource= null;
		// The class is looked up on first use and cached; classForName turns a missing class into
		// NoClassDefFoundError.
		if (iFileClass == null) iFileClass = classForName("org.eclipse.core.resources.IFile"); 
		// An IFile adapter is preferred, with any IResource as the fallback.
		resource= input.getAdapter(iFileClass);
		if (resource != null)
			return (IResource) resource;

	    if (iResourceClass == null) iResourceClass = classForName("org.eclipse.core.resources.IResource"); 
		resource= input.getAdapter(iResourceClass);
		
		// May be null; callers catch the resulting exception and skip the editor.
		return (IResource) resource;
	}
	
	private boolean isValidFile(String target) {
		for (int i = 0; i < allowableExtensions.length; i++) {
			String ext = allowableExtensions[i];
			// Case-insensitive suffix match on the full path.
			if (target.toLowerCase().endsWith(ext))
				return true;
		}
		return false;
	}
	
	protected String getLastSegment(String target) {
		// Workspace paths use '/'. "/Proj/dir/main.vxml" gives "main.vxml"; a string without a
		// slash is returned whole.
		int idx = target.lastIndexOf('/');
		if (idx >= 0) {
			return target.substring(idx+1);
		}
		return target;
	}
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an error so callers need no handler.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
