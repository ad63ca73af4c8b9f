package com.ibm.voicetools.callflow.designer.edit;

import org.eclipse.gef.Request;

/**
 * A request for a native DnD drop.
 */
public class NativeDropRequest extends Request {

/**
 * Request ID for native drop requests
 */
public static final String ID = "$Native Drop Request"; //$NON-NLS-1$


/**
 * Drop data for native DnD drop.
 */
private Object data;

/**
 * Creates a Native drop request.
 */
public NativeDropRequest() {
	// Uses the fixed ID so edit policies can recognise a native drop by comparing the request type
	// with ID.
	super(ID);
}



/**
 * Creates a Native drop request.
 */
public NativeDropRequest(Object id) {
	super(id);
}


/**
 * @return the drop data.
 */
public Object getData() {
	return data;
}

/**
 * @param data the drop data.
 */
public void setData(Object data) {
	this.data = data;
}

}
