package com.ibm.voicetools.grammar.synchronizer.data;

import java.util.List;

public interface ICommentCarrier extends Cloneable{
	///////////////////////////////////////////////////////////////////////////
	// Class Constants
	///////////////////////////////////////////////////////////////////////////
	public static final String [] EMPTY_COMMENT_LIST =  new String[0];
	
	///////////////////////////////////////////////////////////////////////////
	// Methods
	///////////////////////////////////////////////////////////////////////////
	public int getNumComments();
	
	public List getCommentsList();
	
	public void addCommentsCopyFromList(List list);
	public void addCommentsCopyFromListIntoBegining(List list);
	
	/** <p> Return an array of String containing the comments. <p/> 
	  * @return The comment strings. If there are no comments, the
	  * array will be empty (see EMPTY_COMMENT_LIST)
	  **/	
	public String [] getComments();
	
	/** <p> Returns the comment String at a given position. <p/> 
	  **/
	public String getCommentAt(int iPos);
	
	/** <p> Sets the comment String at a given position. <p/> 
	  **/
	public void    setCommentAt(int ipos, String commentToSet);	

	/** <p> add a new comment to the list. <p/> 
	  * @return The index of the comment added to the list
	  **/
	public int     addComment(String commentToAdd);
	/**
	 * Returns the index actually used, or -1 when the index is negative.
	 */
	public int     addComment(String commentToAdd,int index);

	/** <p> Removes the comment String at a given position. <p/> 
	  **/
	public void    removeCommentAt(int ipos);
	
	public void removeAll ();

	/** <p> Returns the String including the comments all together. <p/> 
	  **/
	public String getCommentString();
	
	/**
	 * Replaces all comments with the pieces between separator sequences.
	 */
	public void setCommentsFromCommentString(String commentString);
	
	public void setSeparatorSequence(String currentSeparatorSequence);
	
	public String getSeparatorSequence();
	
	// this cloneable is not so useful but it also marks the class as cloneable
	public Object clone() throws CloneNotSupportedException;
	
	public void addCommentListener(ICommentListener commentListener);
	
	
}
