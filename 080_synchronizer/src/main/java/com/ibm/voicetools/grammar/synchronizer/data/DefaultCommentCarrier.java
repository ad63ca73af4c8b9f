package com.ibm.voicetools.grammar.synchronizer.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Holds comments as a list of strings and caches their joined form; the dirty flag decides whether
 * getCommentString rebuilds the string or returns the last one set.
 */
public class DefaultCommentCarrier implements ICommentCarrier {

	protected List comments = new ArrayList();

	/**
	 * Return the number of comments
	 */
	public int getNumComments() {
		return comments.size();
	}

	public List getCommentsList() {
		return comments;
	}

	public void addCommentListener(ICommentListener listener) {
		// Only one listener is kept, so a second call replaces the first.
		commentListener = listener;
	}

	private void fireFirstCommentAdded() {
		if (null != commentListener) {
			commentListener.firstCommentAdded();
		}
	}

	private void fireAllCommentsRemoved() {
		if (null != commentListener) {
			commentListener.allCommentsRemoved();
		}
	}
	/**
	 * @return all comments
	 */
	public String[] getComments() {
		if (comments.size() <= 0) {
			return EMPTY_COMMENT_LIST;
		}
		String[] allComments = new String[comments.size()];

		comments.toArray(allComments);
		return allComments;
	}

	/**
	 * @return comment at index
	 */
	public String getCommentAt(int index) {
		return (String) comments.get(index);
	}

	public void setCommentAt(int index, String comment) {
		comments.set(index, comment);
		setDirty(true);
	}
	/**
	 * Add a comment
	 */
	public int addComment(String comment) {
		// Checked before the add so the listener fires only when the list goes from empty to
		// non-empty.
		if (comments.isEmpty()) {
			fireFirstCommentAdded();
		}
		comments.add(comment);
		setDirty(true);
		return comments.size() - 1;
	}

	/**
	 * Add a comment at the specified position index
	 */
	public int addComment(String comment, int index) {
		// A negative index returns -1. An index past the end appends and returns the real
		// position, e.g. size 2 with index 5 gives 2.
		if (index < 0) {
			return -1;
		}
		if (index <= comments.size()) {
			if (comments.isEmpty()) {
				fireFirstCommentAdded();
			}
			comments.add(index, comment);
			setDirty(true);
		} else {
			return addComment(comment);
		}
		return index;
	}

	/*
	 * Remove the comment at the specified position index
	 */
	public void removeCommentAt(int index) {
		comments.remove(index);
		setDirty(true);
		if (comments.isEmpty()) {
			fireAllCommentsRemoved();
		}
	}

	public void addCommentsCopyFromList(List source) {
		comments.addAll(source);
		setDirty(true);
	}


	/**
	 * Inserts the source in order at positions 0, 1, ..., so [a,b] into [x] gives [a,b,x].
	 */
	public void addCommentsCopyFromListIntoBegining(List source) {
		int counter = 0;
		for (Iterator iter = source.iterator(); iter.hasNext();) {
			String elt = (String) iter.next();
			comments.add(counter, elt);
			counter++;
		}
		setDirty(true);
	}

	public void removeAll() {
		comments.clear();
		setDirty(false);
		lastCommentString = "";
		// Fires even when the list was already empty.
		fireAllCommentsRemoved();
	}

	/**
	 * Convert the comments data into a String which corresponds to the format
	 * used in the grammar file
	 */
	public String getCommentString() {
		// While not dirty, the cached string is returned whatever the list holds;
		// setCommentsFromCommentString fills the list and the cache without setting the flag.
		if (!isDirty)  {
			return lastCommentString;
		}

		if (null == comments) {
			return "";
		}

		Iterator iter = comments.iterator();
		StringBuffer sb = new StringBuffer();

		if (iter.hasNext()) {
			sb.append(getStringToInsert((String) iter.next()));
		}
		while (iter.hasNext()) {

			sb.append(getStringToInsert((String) iter.next()));
		}

		return sb.toString();
	}

	/**
	 * Set the comments from the comment string: split string using
	 * separatorSequence
	 */
	    public void setCommentsFromCommentString(String commentString) {
		lastCommentString = commentString;
		// The separator is treated as a regular expression by String.split, and trailing empty
		// pieces are dropped. Each piece gets a closing newline.
		String[] commentList = commentString.split(separatorSequence);
		comments.clear();
		String comment = null;
		for (int i = 0; i < commentList.length; i++) {
			comment = getStringToInsert(commentList[i]);
			comments.add(comment);
		}
	    }
	    

	/**
	 * Returns the comment ending with a newline, appending one unless the
	 * comment already ends with a newline followed only by blanks
	 */
	protected String getStringToInsert(String comment)  
	{
		
		if(null==comment){return "";}
		if(comment.length()==0){return "";}
		
		// Scans back from the end, skipping spaces. A newline found first returns the comment
		// unchanged; any other character appends one. "ab\n  " stays as is, "ab " becomes "ab \n",
		// and "   " becomes "   \n".
		for(int i=comment.length()-1; i>=0; i--)
		{
			if( comment.charAt(i) == '\n'){
				return comment;}
			else if( comment.charAt(i) == ' ');
			else return comment+"\n";
		}
		return comment+"\n";		
	}


	/**
	 * Set the separator sequence which is used as a delimeter
	 */
	public void setSeparatorSequence(String sequence) {
		separatorSequence = sequence;
		setDirty(true);
	}

	public String getSeparatorSequence() {
		return separatorSequence;
	}

	public boolean isDirty() {
		return isDirty;
	}

	public void setDirty(boolean flag) {
		isDirty = flag;
	}

	public Object clone() throws CloneNotSupportedException {
		DefaultCommentCarrier clone = new DefaultCommentCarrier();
		for (Iterator iter =  comments.iterator(); iter.hasNext();) {
			String elt = (String) iter.next();
			clone.comments.add(new String(elt));
		}
		clone.isDirty = isDirty;
		// Both strings must be non-null here. The listener is not copied to the clone.
		clone.lastCommentString = new String(lastCommentString);
		clone.separatorSequence = new String(separatorSequence);

		return clone;
	}

	/**
	 * The default separator between comments
	 */
	public static final String DEFAULT_SEPARATOR_SEQUENCE = "@--";

	/**
	 * The last comment string set from the grammar file
	 */
	protected String lastCommentString = "";

	/*
	 * If the comments have been modified
	 */
	protected boolean isDirty = false;

	/*
	 * Current separator sequence used to separate comments
	 */
	protected String separatorSequence = DEFAULT_SEPARATOR_SEQUENCE;
	
	public ICommentListener commentListener = null;
	
	/**
	 * Static utility to retrieve a CommentManager from an object
	 */
	public static ICommentCarrier extractCommentCarrierFrom(Object obj){
		ICommentCarrier carrier = null;
		if(obj instanceof ICommentCarrier){
			carrier = (ICommentCarrier)obj;
		} else if(obj instanceof IAdaptable){
			IAdaptable adaptable = (IAdaptable)obj;
			// The class is resolved on the first adaptable lookup and cached in a static field; a
			// missing class surfaces as NoClassDefFoundError. The adapter result is used only if
			// it is an ICommentCarrier, otherwise null is returned.
			Object adaptableObj =  adaptable.getAdapter(null != commentCarrierClass ? commentCarrierClass : (commentCarrierClass=classForName("com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier")));
			if(adaptableObj instanceof ICommentCarrier) return (ICommentCarrier)adaptableObj;
		}
		return carrier;
	}
	static Class commentCarrierClass;
	/**
	 * Loads the named class, rethrowing a missing class as NoClassDefFoundError
	 */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
