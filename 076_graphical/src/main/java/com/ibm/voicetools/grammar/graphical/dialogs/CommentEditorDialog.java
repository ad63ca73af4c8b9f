package com.ibm.voicetools.grammar.graphical.dialogs;

import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.composites.CommentEditorComposite;
import com.ibm.voicetools.grammar.graphical.model.commands.EditCommentsCommand;
import com.ibm.voicetools.grammar.synchronizer.data.ICommentCarrier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog used to edit comments. 
 * It provides a list of comments from a comment carrier (ICommentCarrier) and allows
 * the user to modify them, delete them, move them up and down in the list, and add
 * new comments.
 * <p>
 * The dialog edits a cached copy of the comments. The changes are written back
 * to the comment carrier through an EditCommentsCommand when OK or Apply is pressed.
 */
public class CommentEditorDialog extends Dialog
{
    
    /**
     * A list of the comments to edit.
     */
    protected List editedCommentList = new ArrayList();
    
    /**
     * The object the contains the comments.
     */
    protected ICommentCarrier commentManager;
    
    /**
     * The main composite of this dialog box.
     */
    protected CommentEditorComposite mainComposite;
    
    /**
     * If something in the dialog box has changed.
     */
    protected boolean hasChanged = false;
    
    /**
     * Value for the apply button.
     */
    public final static int APPLY_ID = 1025;
    public final static String APPLY_LABEL = Messages.getString("CommentEditorDialog.Apply"); //$NON-NLS-1$
    
    /**
     * References to the buttons of the dialog.
     */
    protected Button buttonOK;
    protected Button buttonApply;
    protected Button buttonCancel;
    
    /**
     * The index of the comment that was previously selected.
     */
    protected int previousIndex = -1;
    
    /**
     * The command stack to run the comment modification command to.
     */
    protected CommandStack commandStack;
    
    /**
     * The parent EditPart of the edited comments.
     */
    protected EditPart parentEditPart;
    
	public CommentEditorDialog(Shell parentShell)
	{
		super(parentShell);
        
		// While the dialog is open, other windows of the application are blocked. RESIZE lets the
		// user enlarge the comment editor.
		setShellStyle(
            SWT.CLOSE| 
            SWT.APPLICATION_MODAL | 
            SWT.BORDER | 
            SWT.TITLE |
            SWT.RESIZE);
          
	}
    
    /**
     * Initializes the dialog box with the comments of the given carrier.
     * 
     * @param commentCarrier    The ICommentCarrier that is the parent of the edited
     *                          comment.
     * @param commandStack  The command stack that the comments 
     *                      (EditCommentsCommand) will be run to.
     * @param parentEditPart    The parent EditPart of the edited comments.
     */
    public void initialize(final ICommentCarrier commentCarrier, final CommandStack commandStack, EditPart parentEditPart)
    {
        // This needs the dialog area to exist, since reset and the list code use mainComposite.
        // reset comes first because it clears commentManager and the cache, and initializeList
        // only appends, so without it comments would be listed twice.
        reset();       
        commentManager = commentCarrier;
        this.commandStack = commandStack;        
        this.parentEditPart = parentEditPart;
        
        this.initializeList();
        mainComposite.getListHandler().getBtnDelete().setEnabled(true);
        mainComposite.getListHandler().getBtnMoveUp().setEnabled(true);
        mainComposite.getListHandler().getBtnMoveDown().setEnabled(true);
        if(commentManager.getNumComments() > 0 )
        {
            
            // previousIndex 0 marks the shown text as belonging to comment 0, so the next
            // selection change saves the text box into it.
            mainComposite.getTxtComment().setText(commentManager.getCommentAt(0));
            mainComposite.getTxtComment().setEnabled(true); 
            mainComposite.getListHandler().getListComments().setSelection(0);
            previousIndex = 0;            
        }
        else
        {
            //no comments, disable delete
            if(mainComposite.getListHandler().getListComments().getItemCount() <= 0 )
            {
                // Delete is disabled here; initialize and buttonNewPressed enable it again.
                mainComposite.getListHandler().getBtnDelete().setEnabled(false);                
            }            
        }
        
        if(mainComposite.getListHandler().getListComments().getItemCount() <= 1 )
        {
            //no need to move, so disable the buttons
            mainComposite.getListHandler().getBtnMoveUp().setEnabled(false);
            // The move buttons stay disabled until a second comment is added.
            mainComposite.getListHandler().getBtnMoveDown().setEnabled(false);  
        }
        
        
    }
  
    
    /**
     * Initializes the list with the comments of the comment carrier and
     * fills the cache of edited comments.
     */
    protected void initializeList()
    {
      
        mainComposite.getListHandler().getListComments().removeAll();     
        String comment = null;
        
        // A preview is the first 11 characters plus "...", and the dots are added even to short
        // comments: "Say the date please" shows "Say the dat...", and "Hi" shows "Hi...".
        // rePopulateList must use the same rule.
        int previewLength = 11; //the length of the preview in the list
        int min;        
        for( Iterator iter = commentManager.getCommentsList().iterator(); iter.hasNext(); )
        {
            comment = (String)iter.next();
            
            //calculate the string to use for the comment preview in the list           
            min = Math.min(previewLength,comment.length());
            //store the full comment
            editedCommentList.add(new StringBuffer(comment));
            //add the preview
            mainComposite.getListHandler().getListComments().add(comment.substring(0, min)+"..."); //$NON-NLS-1$           
        }
        
    }
    
    /**
     * Fills the list again from the cache of edited comments after removing
     * the previous contents of the list.
     */
    protected void rePopulateList()
    {
        mainComposite.getListHandler().getListComments().removeAll();     
        StringBuffer comment = null;
        
        int previewLength = 11; //the length of the preview in the list
        int min;
        for( Iterator iter = editedCommentList.iterator(); iter.hasNext(); )
        {
            comment = (StringBuffer)iter.next();
            
            //calculate the string to use for the comment preview in the list
            min = Math.min(previewLength,comment.length());
            //add the preview
            mainComposite.getListHandler().getListComments().add(comment.substring(0, min)+"..."); //$NON-NLS-1$           
        }
    }
    
    /**
     * Resets the dialog box to its "just-initialized" state.
     */
    public void reset()
    {
        hasChanged = false;
        previousIndex = -1;
        commentManager = null;        
        editedCommentList.clear();
        mainComposite.getListHandler().getListComments().removeAll();
        mainComposite.getTxtComment().setText(""); //$NON-NLS-1$
        mainComposite.getTxtComment().setEnabled(false);

    }
	
	protected Control createDialogArea(Composite parent) 
	{
		// Every other method uses mainComposite, so none of them may run before the dialog area is
		// created.
		mainComposite = new CommentEditorComposite(parent,SWT.NONE);
        createListeners();  
        return mainComposite;
	}
    
    /**
     * Creates the appropriate listeners to react to the widget events.
     *
     */
    protected void createListeners()
    {
        
        
        mainComposite.getListHandler().getListComments().addSelectionListener( new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e) {
                // getSelectionIndex is -1 when nothing is selected; listChanged then clears and
                // disables the text box.
                int index = ((org.eclipse.swt.widgets.List)e.getSource()).getSelectionIndex();
                listChanged(e, index);
            }	
		
            public void widgetDefaultSelected(SelectionEvent e) {					
            }
        });
        mainComposite.getListHandler().getBtnNew().addSelectionListener( new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e) {					
                buttonNewPressed(e);
            }	
		
            public void widgetDefaultSelected(SelectionEvent e) {					
            }
        });
        
        mainComposite.getListHandler().getBtnDelete().addSelectionListener( new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e) {					
                buttonDeletePressed(e);
            }	
		
            public void widgetDefaultSelected(SelectionEvent e) {					
            }
        });
        
        mainComposite.getListHandler().getBtnMoveUp().addSelectionListener( new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e) {					
                buttonMoveUpPressed(e);
            }	
		
            public void widgetDefaultSelected(SelectionEvent e) {					
            }
        });
        
        mainComposite.getListHandler().getBtnMoveDown().addSelectionListener( new SelectionListener()
        {
            public void widgetSelected(SelectionEvent e) {					
                buttonMoveDownPressed(e);
            }	
		
            public void widgetDefaultSelected(SelectionEvent e) {					
            }
        });
        
        mainComposite.getTxtComment().addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // SWT also sends modify events for setText, so loading a comment into the text box
                // also marks the dialog as changed.
                textModified(e, mainComposite.getTxtComment().getText());
            }
        });
    }
    
    /**
     * Called when the text of the selected comment has changed.
     * @param e     the modify event
     * @param str   string with the new text
     */
    protected void textModified(ModifyEvent e, String str)
    {
        // The text is not copied here; it reaches its buffer only in listChanged or cacheCurrent.
        hasChanged = true;
    }
  
    /**
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {       
     
        buttonOK = createButton(
            parent, 
            IDialogConstants.OK_ID,
            IDialogConstants.OK_LABEL,
            true);
                
        // APPLY_ID is handled in buttonPressed. Passing false keeps OK as the default button.
        buttonApply = createButton(
            parent, 
            APPLY_ID,            
            APPLY_LABEL,
            false);
            
         buttonCancel = createButton(
            parent, 
            IDialogConstants.CANCEL_ID,
            IDialogConstants.CANCEL_LABEL,
            false);
                      

    }  
    
    
    /**
     * Handles pressing on the Move Down button.
     * @param e     The selection event.
     */
    protected void buttonMoveDownPressed(SelectionEvent e)
    {
        //make sure that the list does not change if there are 1 or zero elements
        if(mainComposite.getListHandler().getListComments().getItemCount() <= 1 )
        {
            return;
        }
        
        // size is the last index, so the last comment cannot move down.
        int size = mainComposite.getListHandler().getListComments().getItemCount() - 1;
        int index = mainComposite.getListHandler().getListComments().getSelectionIndex();
        if(index >= 0 && index < size)
        {
            // The list widget and editedCommentList must stay in the same order, since index i of
            // one names index i of the other. Every change here is made to both.
            String curStrList = mainComposite.getListHandler().getListComments().getItem(index);                
            String lowerStrList = mainComposite.getListHandler().getListComments().getItem(index+1);         
            
            //switch these in the list (visual only)
            mainComposite.getListHandler().getListComments().setItem(index, lowerStrList);
            mainComposite.getListHandler().getListComments().setItem(index+1, curStrList);
		        
            //redraw the list
            mainComposite.getListHandler().getListComments().redraw();            
		
            //swap them in the comment buffer
            StringBuffer curStr = (StringBuffer)editedCommentList.get(index);
            StringBuffer lowerStr = (StringBuffer)editedCommentList.get(index+1);
            editedCommentList.set(index, lowerStr);
            editedCommentList.set(index+1, curStr);		         
            
            //select the new location of the comment
            mainComposite.getListHandler().getListComments().select(index+1);
            // A programmatic select() sends no selection event in SWT, so listChanged does not run
            // and previousIndex must be moved by hand to follow the comment. Otherwise the next
            // save would write the text box into the comment that took its old place.
            previousIndex = mainComposite.getListHandler().getListComments().getSelectionIndex();
            hasChanged = true;		
        }		
        
    }
    
    /**
     * Handles pressing on the Move Up button.
     * @param e     The selection event.
     */
    protected void buttonMoveUpPressed(SelectionEvent e)
    {
        //make sure that the list does not change if there are 1 or zero elements
        if(mainComposite.getListHandler().getListComments().getItemCount() <= 1 )
        {
            return;
        }
        
        int index = mainComposite.getListHandler().getListComments().getSelectionIndex();
        // This excludes the first item and the -1 that means no selection.
        if(index > 0)
        {
            String upStrList = mainComposite.getListHandler().getListComments().getItem(index-1);
            String curStrList = mainComposite.getListHandler().getListComments().getItem(index);			
		        
            //switch these in the list (visual only)
            mainComposite.getListHandler().getListComments().setItem(index, upStrList);
            mainComposite.getListHandler().getListComments().setItem(index-1, curStrList);
		        
            //redraw the list
            mainComposite.getListHandler().getListComments().redraw();            
			
            //swap them in the comment buffer
            StringBuffer upStr = (StringBuffer)editedCommentList.get(index-1);
            StringBuffer curStr = (StringBuffer)editedCommentList.get(index);                    
            editedCommentList.set(index, upStr);
            editedCommentList.set(index-1, curStr);
		        
            //select the new location of the comment
            mainComposite.getListHandler().getListComments().select(index-1);
            // As in Move Down, previousIndex follows the moved comment because select() fires no
            // event.
            previousIndex = mainComposite.getListHandler().getListComments().getSelectionIndex();
            hasChanged = true;
        }
        
    }
    
    /**
     * Handles pressing on the Delete button.
     * @param e     The selection event.
     */
    protected void buttonDeletePressed(SelectionEvent e)
    {
        //can't delete with less than one item in the list
        if(mainComposite.getListHandler().getListComments().getItemCount() <= 0)
        {
            return;
        }
        
        //can't delete unselected element
        int index = mainComposite.getListHandler().getListComments().getSelectionIndex();
        if(index < 0)
        {
            return;
        }
        
        //remove the item from the list and from the comment cache
        mainComposite.getListHandler().getListComments().remove(index);
        // Any unsaved text in the text box for this comment is dropped along with it.
        editedCommentList.remove(index);   
        
        if(mainComposite.getListHandler().getListComments().getItemCount() <= 0 )
        {
            mainComposite.getListHandler().getBtnDelete().setEnabled(false);
          
        }
        
        if(mainComposite.getListHandler().getListComments().getItemCount() <= 1 )
        {
            mainComposite.getListHandler().getBtnMoveUp().setEnabled(false);
            mainComposite.getListHandler().getBtnMoveDown().setEnabled(false);                         
        }
      
        
        //select the appropriate item
        if(index > 0) //select the one before the deleted item        
        {
            // Deleting index 2 of four items selects index 1; deleting index 0 selects the new
            // first item, if there is one.
            mainComposite.getListHandler().getListComments().select(index-1);          
        }
        else //select the first item
        if(mainComposite.getListHandler().getListComments().getItemCount() > 0)
        {
            mainComposite.getListHandler().getListComments().select(0);            
        }      
        // previousIndex is set directly instead of through listChanged. After the removal it still
        // holds the deleted index, which now names the next comment, so listChanged would copy the
        // deleted comment's text from the text box into that comment.
        previousIndex = mainComposite.getListHandler().getListComments().getSelectionIndex();
        
        //show the newly selected comment so the deleted text is not saved into it
        if(previousIndex >= 0)
        {
            // This setText also fires the modify listener; hasChanged is set below anyway.
            mainComposite.getTxtComment().setText(((StringBuffer)editedCommentList.get(previousIndex)).toString());
        }
        else
        {
            mainComposite.getTxtComment().setText(""); //$NON-NLS-1$
            mainComposite.getTxtComment().setEnabled(false);
        }
        hasChanged = true;        
       
    }
    
    /**
     * Handles pressing on the New button.
     * @param e     The selection event.
     */
    protected void buttonNewPressed(SelectionEvent e)
    {
        
        // The new comment is listed with its full text, not as a preview, until rePopulateList
        // rebuilds the list.
        String newComment = Messages.getString("CommentEditorDialog.NewComment"); //$NON-NLS-1$
        //add to all lists
        editedCommentList.add(new StringBuffer(newComment));     
        mainComposite.getListHandler().getListComments().add(newComment);
          
        //move selection to new comment
        int index = mainComposite.getListHandler().getListComments().getItemCount() - 1;
        mainComposite.getListHandler().getListComments().select(index);
        // Called directly because select() fires no event. It stores the text box into the
        // previously selected comment before showing the new one.
        listChanged(null, index);
        
        //delete buttons should be enabled
        mainComposite.getListHandler().getBtnDelete().setEnabled(true);
        
        //now there are more than one element in the list so enable move up/dn buttons
        if(mainComposite.getListHandler().getListComments().getItemCount() > 1 )
        {
            mainComposite.getListHandler().getBtnMoveUp().setEnabled(true);
            mainComposite.getListHandler().getBtnMoveDown().setEnabled(true);         
        }
        
        hasChanged = true;
    }
    
    /**
     * Actions to do when the list selection changes.
     * @param e     The selection event.
     * @param newIndex  The index of the newly selected item.
     */
    protected void listChanged(SelectionEvent e, int newIndex)
    {
        // Reselecting the same item leaves the text box as it is, so unsaved edits are not
        // overwritten by the buffer's old text.
        if(previousIndex == newIndex)
        {
            return;
        }        
      
        //save the changes to the text box to the
        //selected comment in editedCommentList
        if(previousIndex >= 0 && editedCommentList.size() > previousIndex    && !editedCommentList.isEmpty() )
        {
            // previousIndex can be -1, or past the end after a removal, so it is checked before
            // saving.
            StringBuffer sBuffer = (StringBuffer)editedCommentList.get(previousIndex);
            // The buffer is changed in place, so the object held in editedCommentList stays the
            // same. hasChanged is set even if the text did not differ.
            sBuffer.replace(0, sBuffer.length(), mainComposite.getTxtComment().getText());
            hasChanged = true;
        }
        
      
        //set the list to display the correct comment
        previousIndex = newIndex;
        if(newIndex >= 0)
        {
            // newIndex must be below editedCommentList.size(), which holds while the list widget
            // and the cache stay parallel.
            mainComposite.getTxtComment().setText(((StringBuffer)editedCommentList.get(newIndex)).toString());
            mainComposite.getTxtComment().setEnabled(true);       
          
        }
        else
        {
            mainComposite.getTxtComment().setText(""); //$NON-NLS-1$
            mainComposite.getTxtComment().setEnabled(false); 
        }     
        
    }
    
    /**
     * Called when a button is pressed.
     * 
     * @param buttonId  The id of the pressed button.
     */
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
            case APPLY_ID:
                applyPressed();
                break;
            default:
                break;
        }
        // For APPLY_ID the base class does nothing more, so the dialog stays open. The OK and
        // Cancel ids go on to okPressed and cancelPressed.
        super.buttonPressed(buttonId);
    }
    
    /**
     * Called when the OK button is pressed.
     */
    protected void okPressed()
    {
        // Saving must come before super.okPressed, which closes the dialog and disposes the
        // widgets that saveChanges and cacheCurrent read.
        saveChanges();
        super.okPressed();
    }
    
    /**
     * Called when the apply button is pressed.
     */
    protected void applyPressed()    
    {
        saveChanges();
    }
    
    
    /**
     * Saves the changes to the ICommentCarrier. It does this by executing an
     * EditCommentsCommand. If there is a command stack, the command is executed
     * on it, otherwise it is executed directly.
     * <p>
     * This method only does something if there was an item modified.
     */   
    protected void saveChanges()
    {
        //don't do anything if there is no change       
        if(commentManager != null && hasChanged)
        {
            //cache the currently selected item
            int selected = cacheCurrent();
            
            //create the command            
            EditCommentsCommand command = new EditCommentsCommand(Messages.getString("CommentEditorDialog.CommandText")); //$NON-NLS-1$
            // cacheCurrent has already copied the text box into the selected comment, so the
            // command also sees that last edit. After reset() nothing is saved until initialize
            // sets a carrier, since commentManager is null.
            command.setCommentManager(commentManager);
            command.setModifiedlList(editedCommentList);
            command.setEditPart(parentEditPart);
           
            
            //commit the change          
            if(commandStack != null)
            {
                // Through the command stack the edit can be undone along with the editor's other
                // commands; when run directly it is not recorded.
                commandStack.execute(command);
            }
            else
            {
                command.execute();
            }         
            //rePopulate the list with whatever is on the modified comment list
            rePopulateList();
            
            //reset selected item if it changed during the modification
            if(mainComposite.getListHandler().getListComments().getItemCount() > selected)
            {
                // When nothing was selected, selected is -1, this branch is taken and
                // previousIndex becomes -1.
                mainComposite.getListHandler().getListComments().setSelection(selected);
                previousIndex = selected;
            }
            else
            if(mainComposite.getListHandler().getListComments().getItemCount() > 0)
            {
                mainComposite.getListHandler().getListComments().setSelection(0);
                previousIndex = 0;
            }
            else
            {
                previousIndex = -1;
            }
            
            //reset has Changed to false
            hasChanged = false;
        }
    }
    
    
    /**
     * Caches the text of the currently selected item in the list to the
     * appropriate comment.
     * @return  the index of the currently selected item
     */
    protected int cacheCurrent()
    {      
       
        // This uses the widget's selection rather than previousIndex; the handlers keep the two
        // equal.
        int currentIndex = mainComposite.getListHandler().getListComments().getSelectionIndex();
        if (currentIndex >= 0)
        {
            
            // This relies on the selection index lying within editedCommentList, which holds while
            // the list and the cache are kept parallel.
            StringBuffer sBuffer = (StringBuffer)editedCommentList.get(currentIndex);
            sBuffer.replace(0, sBuffer.length(), mainComposite.getTxtComment().getText());
            
        }
        return currentIndex;
               
    }
   
        
}
