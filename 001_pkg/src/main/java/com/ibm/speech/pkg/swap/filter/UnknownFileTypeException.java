package com.ibm.speech.pkg.swap.filter;

/**
 * Exception class that thrown when unable to determine filetype for a file
 * 
 */
public class UnknownFileTypeException  extends RuntimeException {

	/**
	 * Holds whatever type string was passed in, including null, and can be replaced later through
	 * the setter.
	 */
	private String  _fileType;

	/**
	 * Unchecked, so callers are not forced to catch it. The file type is kept apart from the
	 * message.
	 */
	public UnknownFileTypeException(String fileType, String Message) {
		super(Message);
		this._fileType = fileType;
	}

	public UnknownFileTypeException(String fileType, String Message, Throwable cause) {
		super(Message, cause);
		this._fileType = fileType;
	}

	public UnknownFileTypeException(String fileType, Throwable cause) {
		super(cause);
		this._fileType = fileType;
	}

	/**
	 * @return _fileType.
	 */
	public String getFileType() {
		return _fileType;
	}

	public void setFileType(String _fileType) {
		this._fileType = _fileType;
	}



}
