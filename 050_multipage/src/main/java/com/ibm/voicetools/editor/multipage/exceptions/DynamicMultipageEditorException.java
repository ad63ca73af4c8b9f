/*
 * Checked exception for the multi-page editor; each constructor passes an optional message and
 * cause straight to Exception, so callers must declare or catch it.
 */
package com.ibm.voicetools.editor.multipage.exceptions;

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
	public DynamicMultipageEditorException(String message)
	{
		super(message);
	}

	/**
	 * Constructor for DynamicMultipageEditorException.
	 */
	public DynamicMultipageEditorException(Throwable cause)
	{
		// With only a cause, Throwable takes the cause's toString as the message.
		super(cause);
	}

	/**
	 * Constructor for DynamicMultipageEditorException.
	 */
	public DynamicMultipageEditorException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
