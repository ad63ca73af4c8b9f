package com.ibm.voicetools.editor.multipage.exceptions;

/**
 * Checked exception for the dynamic multipage editor. All four constructors pass straight to
 * Exception, so message and cause behave as they do there.
 */
public class DynamicMultipageEditorException extends java.lang.Exception
{
	/**
	 * Constructor for DynamicMultipageEditorException.
	 */
	public DynamicMultipageEditorException()
	{
		super();
	}

	/**
	 * Constructor for DynamicMultipageEditorException.
	 */
	public DynamicMultipageEditorException(String arg0)
	{
		super(arg0);
	}

	/**
	 * Constructor for DynamicMultipageEditorException.
	 */
	public DynamicMultipageEditorException(Throwable arg0)
	{
		super(arg0);
	}

	/**
	 * Constructor for DynamicMultipageEditorException.
	 */
	public DynamicMultipageEditorException(String arg0, Throwable arg1)
	{
		super(arg0, arg1);
	}

}
