/*
 * Checks that the editor file of a code generation action lies in the WebContent folder directly
 * under a project with the web nature. Only the first workspace project whose path is a prefix of
 * the file's path is checked. A project without the nature, or a file outside WebContent, shows an
 * error dialog and returns false. No matching project, or a CoreException from the nature check,
 * returns false with no dialog.
 */
package com.ibm.voicetools.callflow.generation.voiceportlet;

import com.ibm.voicetools.callflow.designer.actions.CodeGenerationAction;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;

public class VoicePortletProjectValidation {

	public final String WEBNATURE = "com.ibm.wtp.web.WebNature";
	public final String WEBCONTENT = "WebContent";

	public VoicePortletProjectValidation() {
		super();
	}

	public boolean validateProjectRoot(CodeGenerationAction action) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject[] projects = workspace.getRoot().getProjects();

		IPath path = action.getEditorFile().getFullPath();		
		
		for (int i = 0; i < projects.length; i++) {
			if (projects[i].getFullPath().isPrefixOf(path)) {
				IProject project = projects[i];
								
				try{
					if (project.hasNature(WEBNATURE)) {
						
						// For /Proj/WebContent/a.cflow this is "WebContent", the folder directly
						// under the project; the whole folder name must match.
						String relativePath = path.uptoSegment(2).removeFirstSegments(1).toString();
						
						if (relativePath.equals(WEBCONTENT)) {
							return true;
						} else {	
							MessageDialog.openError(action.getEditorShell(),Messages.getString("ErrorLabel"), Messages.getString("MustBeWebContent"));
						}
					}else{
						MessageDialog.openError(action.getEditorShell(),Messages.getString("ErrorLabel"), Messages.getString("NotDynamicWebContent"));
					}	
				}catch(CoreException e){ e.printStackTrace(); }				
					
				break;
			}
		}
			
		return false;
	}

}
