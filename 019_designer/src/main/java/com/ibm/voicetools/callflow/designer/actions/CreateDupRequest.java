package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.model.Comment;
import com.ibm.voicetools.callflow.designer.model.Editable;
import com.ibm.voicetools.callflow.designer.model.Link;

import org.eclipse.gef.requests.CreateRequest;

/**
 * Creation request that can fill the newly created object from an original, for duplicating parts.
 */
public class CreateDupRequest extends CreateRequest {
	
	private Object original;

   public CreateDupRequest() {}

   /**
    * @param newObject the type of the object to be created
    */
   public CreateDupRequest(Object newObject) {
	  super(newObject);
   }
   
	/**
	 * Returns the <i>cloned</i> new Object to be created. <code>null</code> if there is no new Object.
	 *
	 * @return an object. 
	 */
   public Object getNewObject() {
   	 Object newObject = super.getNewObject();
   	 // Without an original, the new object is returned as created. Otherwise it is cloned by type,
   	 // with Editable tested first. The original must match that type, or the cast throws
   	 // ClassCastException.
   	 if ( original == null )
   	 	return newObject;
   	 if ( newObject instanceof Editable ) {
   	 	((Editable)newObject).clone((Editable)original);
   	 }  else if ( newObject instanceof Comment ) {
   	 	((Comment)newObject).clone((Comment)original);
 	 } else if ( newObject instanceof Link ) {
   	 	((Link)newObject).clone((Link)original);
 	 }
   	 return newObject;
   }

   public void setOriginal(Object original) {
   	 this.original=original;
   }
}
