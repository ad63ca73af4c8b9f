package com.ibm.voicetools.grammar.testtool.batch;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.editors.text.ILocationProvider;

/**
 * Editor input for an XCR file on the local file system.
 */
public class XCREditorInput implements IPathEditorInput, ILocationProvider, IEditorInput { 

	private File xcrFile = null;

   /**
	 * Create an XCREditorInput for the given file.
	 * 
	 * @param file the XCR file.
	 */
	public XCREditorInput(File file) {
		this.xcrFile = file;
	}

	/**
	 * Returns the absolute path of the underlying file; the element is ignored.
	 * 
	 * @param element ignored.
	 * 
	 * @return IPath the absolute path of the file
	 */
	public IPath getPath(Object element) {
		// The element is ignored, so every caller gets the same path.
		return new Path(xcrFile.getAbsolutePath());
	}

	/**
	 * Returns the absolute path of the underlying file.
	 * 
	 * @return IPath the absolute path of the file
	 * 
	 * @see org.eclipse.ui.IPathEditorInput#getPath()
	 */
	public IPath getPath() {
		return getPath(null);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		return xcrFile.exists();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		return xcrFile.getName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// Returning null means this input is not saved, so the editor is not restored when the
		// workbench restarts.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		return xcrFile.getAbsolutePath().toString();
	}

	/**
	 * Returns the underlying file when adapted to File, otherwise null.
	 */
	public Object getAdapter(Class adapter) {
		// Only File is supported. All other adapter types give null.
		if (adapter == File.class) {
			return xcrFile;
		}
		return null;
	}

	public boolean equals(Object obj) {
		if( this == obj )
			return true;
		
		if( !(obj instanceof XCREditorInput) ) {
			return false;
		}
		XCREditorInput other = (XCREditorInput) obj;
		// java.io.File compares path names, so two differently spelled paths to the same file are
		// not equal.
		return xcrFile.equals(other.xcrFile);
	}

	public int hashCode() {
		return xcrFile.hashCode();
	}
}
