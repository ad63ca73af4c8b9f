/*
 * Builds a text listing of the current editor's diagram into the shared static buffer code. list()
 * appends the list() output of each Editable child, then the parse() output of the first Start
 * child. getCode() reads that buffer, so list() must run first: code is null until then.
 */
package com.ibm.voicetools.callflow.designer;

import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.Start;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.ui.actions.EditorPartAction;
import org.eclipse.ui.IEditorPart;

public class CodeGenerator extends EditorPartAction
{
	public static final String GENERATE_CODE = "GenerateCode";//$NON-NLS-1$
	/**
	 * Replaced with a new buffer on each list() call.
	 */
	public static StringBuffer code=null;

	/** The report file (.txt beside the flow) the listing was last written to. */
	public static IFile vxmlFile;
	
	public CodeGenerator(IEditorPart part) 
	{
		super(part);
		setId(GENERATE_CODE);	
		setText(CallFlowResourceHandler.getString("CodeGenerator.Text"));//$NON-NLS-1$
		setToolTipText(CallFlowResourceHandler.getString("CodeGenerator.Tip"));//$NON-NLS-1$
	}
	
	static public String getCode()
	{
		return code.toString();
	}

	static public void list()
	{
		// The order of the children sets the order of the listing.
		List nodes= LogicEditor.getCurrentEditor().getLogicDiagram().getChildren();

		code = new StringBuffer("\n\n");
		code.append(CallFlowResourceHandler.getString("ReportText.Listing"));//$NON-NLS-1$

		for (int i=0;i!=nodes.size();i++) 
		{
			Object node1 = nodes.get(i);
			// Children that are not Editable are skipped, and a null result adds nothing.
			if ((node1 instanceof Editable)) 
			{
				String res = ((Editable)node1).list();
				
				if (res != null)
				{
					code.append(res);
				}
			}
		}
		
		code.append("\n\n" + CallFlowResourceHandler.getString("ReportText.SystemCallerDialogs"));//$NON-NLS-1$
		for (int i=0;i!=nodes.size();i++) 
		{
			Object node1 = nodes.get(i);

					
			// Only the first Start node is parsed; the break ends the search.
			if (node1 instanceof Start) 
			{
				String res = ((Start)node1).parse();
				if (res != null)
				{
					code.append(res);
				}
				break;
			}
		}
	}
	
	public void run()
	{
		List nodes= LogicEditor.getCurrentEditor().getLogicDiagram().getChildren();
		for (int i=0;i!=nodes.size();i++) 
		{
			Object node = nodes.get(i);
				
			if (node instanceof Start) 
			{
				break;
			}
		}
	}
						
	/**
	 * The action stays enabled whatever the editor's state.
	 */
	protected boolean calculateEnabled() 
	{
		return true;
	}


}
