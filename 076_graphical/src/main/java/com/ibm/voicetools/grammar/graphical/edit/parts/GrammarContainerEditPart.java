/*
 * Base for grammar edit parts that contain other parts and show a property sheet. It builds one
 * property view on first use, registers itself as that view's listener while active, and routes
 * each property event by its source. Edits from the view go to processChangeInPropertySheet. Model
 * events either refresh the children or go to the superclass, and are then mirrored into the view
 * without being sent back.
 */
package com.ibm.voicetools.grammar.graphical.edit.parts;

import com.ibm.voicetools.editor.graphical.editparts.DynamicContainerEditPart;
import com.ibm.voicetools.editor.graphical.propertyviews.GenericPropertyView;
import com.ibm.voicetools.grammar.graphical.model.IGrammarContainer;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;

import java.beans.PropertyChangeEvent;

import org.eclipse.ui.views.properties.IPropertySource;

public abstract class GrammarContainerEditPart extends DynamicContainerEditPart implements IGrammarEditPart {

    public final String INIT_CONTAINER="initialise_container";
    /**
     * Built on the first call to getPropertiesView and kept afterwards; subclasses fill it in
     * initializePropertiesView.
     */
    protected IPropertySource propertiesView = null;

	public GrammarContainerEditPart() {
		super();
	}

	public GrammarContainerEditPart(IGrammarContainer model) {
		super(model);
	}

  public IGrammarModel getGramModel() {
    return (IGrammarModel)getModel();
  }

  public void propertyChange(PropertyChangeEvent evt){
    final String prop = evt.getPropertyName();
    // Events whose source is this part's own property view are user edits; every other event is
    // treated as a model change.
    if(getPropertiesView()== evt.getSource()) {
      // the editor property sheet changed
      processChangeInPropertySheet(evt.getPropertyName(),evt.getOldValue(),evt.getNewValue());
    } else {
      // A "_children" change means the model's child list changed, so the child parts are rebuilt
      // instead of the event being passed on.
      if("_children".equals(prop)) {
        this.refreshChildren();
      } else {
        super.propertyChange(evt);
      }
      // Every model event, including "_children", is mirrored into the view through a setter that
      // does not propagate the value back.
      updatePropertySheet(evt.getPropertyName(),evt.getOldValue(),evt.getNewValue());
    }
  }
  
  public IPropertySource getPropertiesView() {
    if (this.propertiesView == null) {
      this.createPropertiesView();
    }
    return propertiesView;
  }

  /**
   * Creates the PropertySource for this EditPart.This is called lazily from getPropertiesView.
   */
  protected void createPropertiesView() {
    propertiesView = new GenericPropertyView();
    initializePropertiesView();
  }
  
  /**
   * Has to be overridden by the extenders to initialize the properties view
   *
   */
  protected void initializePropertiesView() {
  }
  
  public Object getAdapter(Class key) {
    if (key == IPropertySource.class && getPropertiesView() != null) {
      return getPropertiesView();
    }
    return super.getAdapter(key);
  }
  
  protected void updatePropertySheet(String propertyName, Object oldValue, Object newValue) {
    IPropertySource source = getPropertiesView();
    if (source instanceof GenericPropertyView) {
      ((GenericPropertyView)source).setPropertyValueDontPropagate(propertyName, newValue);
    
      // Setting the viewer's selection to its current value notifies selection listeners, so a
      // properties view showing this part can reread the value.
      getViewer().setSelection(getViewer().getSelection());
    }
  }
 
  protected void processChangeInPropertySheet(String propName,Object oldValue,Object newValue) {
    // Fallback for ids no subclass turns into a command: the value is written straight into the
    // model, not through a command.
    getGramModel().setPropertyValue(propName,newValue,false);

  }

  public void activate() {
    super.activate();
    // Calling getPropertiesView here builds the view on first activation, so
    // initializePropertiesView runs before this part is attached as a listener.
    IPropertySource source = this.getPropertiesView();
    if(source instanceof GenericPropertyView) {
      ((GenericPropertyView)source).addPropertyChangeListener(this);
    }
  }

  public void deactivate() {
    super.deactivate();
    // Removing the listener here stops an inactive part from reacting to edits in the sheet.
    IPropertySource source = this.getPropertiesView();
    if(source instanceof GenericPropertyView) {
      ((GenericPropertyView)source).removePropertyChangeListener(this);
    }
  }
}
