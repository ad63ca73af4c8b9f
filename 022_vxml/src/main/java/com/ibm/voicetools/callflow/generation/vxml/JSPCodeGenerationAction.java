/*
 * Runs the JSV generation unchanged, but names the generated target file and RDC group files with
 * a jsp extension.
 */
package com.ibm.voicetools.callflow.generation.vxml;

public class JSPCodeGenerationAction extends JSVCodeGenerationAction
{
	public JSPCodeGenerationAction()
	{
		super();
	}
	
	@Override
	public void run()
	{
		targetFileNameExtension = "jsp";
		super.run();
	}
}
