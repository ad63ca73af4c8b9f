/*
 * Provides a GEF graphical editor page for a grammar model that works inside a multipage editor
 * and trades change messages with other pages. A Grammar root model is created lazily and set as
 * the viewer contents, and palette tools and selection actions build and change rule elements.
 * Incoming messages go through changeOccurred to the GrammarMessageManager. Outgoing ones go
 * through firePropagationMessage to the propagation manager, unless the communicationOFF or
 * propagationOn flags block them. On focus, a pending regenerate order flushes undo history,
 * empties the model and asks for regeneration messages, while saving does nothing and the page
 * never reports dirty.
 */
package com.ibm.voicetools.grammar.graphical.editor;

import com.ibm.voicetools.editor.graphical.parts.DynamicFullGraphicalEditorWithPalette;
import com.ibm.voicetools.editor.multipage.DynamicEditorDescriptor;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangeMessage;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IChangePropagationManager;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationListener;
import com.ibm.voicetools.editor.multipage.synchronizer.interfaces.IPropagationSource;
import com.ibm.voicetools.editor.multipage.synchronizer.manager.ChangePropagationManager;
import com.ibm.voicetools.editor.multipage.synchronizer.misc.MessageSafeRunnable;
import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.actions.AddRepeatAction;
import com.ibm.voicetools.grammar.graphical.actions.EditCommentAction;
import com.ibm.voicetools.grammar.graphical.actions.GrammarContextMenuProvider;
import com.ibm.voicetools.grammar.graphical.actions.MakeElementOptionalAction;
import com.ibm.voicetools.grammar.graphical.actions.MakeElementRequiredAction;
import com.ibm.voicetools.grammar.graphical.actions.MakeRulePrivateAction;
import com.ibm.voicetools.grammar.graphical.actions.MakeRulePublicAction;
import com.ibm.voicetools.grammar.graphical.actions.MakeRuleRootAction;
import com.ibm.voicetools.grammar.graphical.actions.RemoveTagAction;
import com.ibm.voicetools.grammar.graphical.edit.parts.GraphicalEditPartsFactory;
import com.ibm.voicetools.grammar.graphical.messages.GrammarMessageManager;
import com.ibm.voicetools.grammar.graphical.model.EmbeddedReference;
import com.ibm.voicetools.grammar.graphical.model.Grammar;
import com.ibm.voicetools.grammar.graphical.model.ModelCreationFactory;
import com.ibm.voicetools.grammar.graphical.model.OptionalItem;
import com.ibm.voicetools.grammar.graphical.model.PrivateRule;
import com.ibm.voicetools.grammar.graphical.model.RuleItem;
import com.ibm.voicetools.grammar.graphical.model.RuleReference;
import com.ibm.voicetools.grammar.graphical.model.Tag;
import com.ibm.voicetools.grammar.graphical.outline.OverviewOutlinePage;
import com.ibm.voicetools.grammar.synchronizer.IGrammarSubEditor;
import com.ibm.voicetools.grammar.synchronizer.messages.GrammarMessage;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartFactory;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * This is a simple graphical editor app.
 */
public class GrammarBuilderEditor extends DynamicFullGraphicalEditorWithPalette
	implements IPropagationSource, IPropagationListener, IGrammarSubEditor {
	
	/**
	 * Returned by getTargetExtensionID and used as the id of the descriptor built in
	 * createEditorDescriptor; PROPAGATION_SOURCE_ID holds the same string.
	 */
	public static final String GRAMMAR_TARGET_EXTENSION_ID =
		"com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor";

	public String getTargetExtensionID() {
		return GRAMMAR_TARGET_EXTENSION_ID;
	}

	// Palette ids
	public static final String MAIN_PALETTE_ROOT_ID =
		"com.ibm.voicetools.grammar.graphical.MainPalette";
	/**
	 * Group ids looked up in the palette root built by the superclass; createPaletteRoot adds
	 * tools only when the rule declaration group is found.
	 */
	public static final String TOOLGROUP_RULE_DECLARATION_ID =
			"com.ibm.voicetools.grammar.graphical.RuleDeclarationToolGroup";
	public static final String TOOLGROUP_CONTROLS_ID =
			"com.ibm.voicetools.grammar.graphical.ControlsToolGroup";

	
	// Controller objects
	protected Grammar parentModel;

	/**
	 * Created in the constructor with this editor as its owner; it handles incoming grammar
	 * messages and holds the regenerate flags read in setFocus.
	 */
	protected GrammarMessageManager messageManager;

	/**
	 * Stays null until getPropagationManager or setPropagationManager runs; firePropagationMessage
	 * and sendMessageTo read the field directly rather than through the lazy getter, so one of
	 * those calls must come first.
	 */
	protected IChangePropagationManager propagationManager;

	public static final String PROPAGATION_SOURCE_ID =
		"com.ibm.voicetools.grammar.graphical.editor.GrammarBuilderEditor";

	/**
	 * Built once by getOutlinePage and then reused; it stays null while the root edit part is
	 * neither scalable kind.
	 */
	protected IContentOutlinePage overviewOutlinePage;

	/**
	 * Gates outgoing messages only and is toggled by setPropagationOFF and setPropagationON;
	 * incoming messages are gated by communicationOFF instead.
	 */
	protected boolean propagationOn = true;
	
	/**
	 * Constructor.  Creates a default messageManager, the rest is as usual.
	 */
	public GrammarBuilderEditor() {
		messageManager = new GrammarMessageManager(this);
	}

	/**
	 * Returns the page name.
	 * @return java.lang.String
	 */
	public String getPageName() {
		return Messages.getString("GrammarBuilderEditor.PageName");
	}

	/**
	 * Set-up our viewer.
	 */
	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer = getGraphicalViewer();
		// getParentModel creates an empty Grammar on first use, so the viewer gets a non-null root
		// even before any message has filled it.
		viewer.setContents(getParentModel());
		// Making the viewer the site's selection provider lets the selection actions registered in
		// createActions follow the selected edit parts.
		getSite().setSelectionProvider(viewer);
		
		IWorkbench wb = PlatformUI.getWorkbench();
		wb.getHelpSystem().setHelp(
			getSite().getShell(),
			"com.ibm.voicetools.grammar.doc.grammar_graphical_editor");
	}

	/**
	 * Configure our graphical viewer.
	 */
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		GraphicalViewer viewer = getGraphicalViewer();
		// Binds the Delete key (SWT.DEL, character 127, no modifiers) to the delete action from
		// the registry, so that action must already be registered when this runs.
		viewer.getKeyHandler().put(
			KeyStroke.getPressed(SWT.DEL, 127, 0),
			getActionRegistry().getAction(ActionFactory.DELETE.getId()));
		
		
		// setEditOnCreate later reaches this factory through the viewer, and it only acts while
		// the factory is of this type.
		viewer.setEditPartFactory(new GraphicalEditPartsFactory());
		
		ContextMenuProvider cmProvider =
				new GrammarContextMenuProvider(
					viewer,
					getActionRegistry());
			// The provider is built over the same action registry filled in createActions, and
			// registering it under a fixed id lets workbench contributions be added to the menu.
			viewer.setContextMenu(cmProvider);
			
			// Hook up menu for the context menu on GraphicalEditPart.
			getSite().registerContextMenu(
				"com.ibm.voicetools.grammar.graphical.editor.contextmenu",
				cmProvider,
				viewer);
	}

	/**
	 * Build-up our palette.
	 */
	protected void createPaletteRoot() {
		super.createPaletteRoot();
		
		cPalettes.getToolGroup(TOOLGROUP_CONTROLS_ID);
		PaletteContainer ruleDeclarationGroup =
			cPalettes.getToolGroup(TOOLGROUP_RULE_DECLARATION_ID);
		
		// If the group id is missing from the palette root, no tools are added. Each tool pairs a
		// localized label and tooltip with a ModelCreationFactory for one model class, and loads
		// its icon relative to that class.
		if (ruleDeclarationGroup != null) {
			// fill-in editor-specific toolgroup entries
			ruleDeclarationGroup.add(
				new CombinedTemplateCreationEntry(
					Messages.getString("GrammarBuilderEditor.RuleToolEntry.Text"),
					Messages.getString("GrammarBuilderEditor.RuleToolEntry.Tooltip"),
					PrivateRule.class,
					new ModelCreationFactory(PrivateRule.class),
					ImageDescriptor.createFromFile(
						PrivateRule.class,
						"icons/rootRuleIconNew16.gif"),
					null));
			ruleDeclarationGroup.add(
				new CombinedTemplateCreationEntry(
					Messages.getString("GrammarBuilderEditor.TokenToolEntry.Text"),
					Messages.getString("GrammarBuilderEditor.TokenToolEntry.Toolti"),
					RuleItem.class,
					new ModelCreationFactory(RuleItem.class),
					ImageDescriptor.createFromFile(
						RuleItem.class,
						"icons/itemIconNew16.gif"),
					null));
			ruleDeclarationGroup.add(
				new CombinedTemplateCreationEntry(
					Messages.getString("GrammarBuilderEditor.RuleReferenceToolEntry.Text"),
					Messages.getString("GrammarBuilderEditor.RuleReferenceToolEntry.Tooltip"),
					RuleReference.class,
					new ModelCreationFactory(RuleReference.class),
					ImageDescriptor.createFromFile(
						RuleReference.class,
						"icons/refIconNew16.gif"),
					null));
			ruleDeclarationGroup.add(
				new CombinedTemplateCreationEntry(
					Messages.getString("GrammarBuilderEditor.GroupToolEntry.Text"),
					Messages.getString("GrammarBuilderEditor.GroupToolEntry.Tooltip"),
					EmbeddedReference.class,
					new ModelCreationFactory(EmbeddedReference.class),
					ImageDescriptor.createFromFile(
						EmbeddedReference.class,
						"icons/embRefIconNew16.gif"),
					null));
			
			ruleDeclarationGroup.add(
				new CombinedTemplateCreationEntry(
					Messages.getString("GrammarBuilderEditor.TagToolEntry.Text"),
					Messages.getString("GrammarBuilderEditor.TagToolEntry.Tooltip"),
					Tag.class,
					new ModelCreationFactory(Tag.class),
					ImageDescriptor.createFromFile(
						Tag.class,
						"icons/tagIconNew16.gif"),
					null));
			CombinedTemplateCreationEntry optionalTool =
				new CombinedTemplateCreationEntry(
					"",
					"",
					OptionalItem.class,
					new ModelCreationFactory(OptionalItem.class),
					null,
					null);
		}

	}

	public String getPaletteRootID() {
		return MAIN_PALETTE_ROOT_ID;
	}

	/**
	 * Typical GEF palette init.
	 */
	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException {
		super.init(site, input);
	}

	/**
	 * No resource saving.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	/**
	 * Always false, so the workbench never prompts to save this page, and doSave and doSaveAs do
	 * nothing.
	 */
	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	protected void createActions() {
		super.createActions();
		ActionRegistry registry = getActionRegistry();
		IAction action;
		
		// Each action is registered in the registry and its id is added to the selection actions,
		// so its enabled state follows the viewer selection and the context menu can find it by
		// id.
		action = new MakeRulePublicAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		action = new MakeRulePrivateAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		action = new MakeRuleRootAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		action = new MakeElementOptionalAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		action = new EditCommentAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		action = new AddRepeatAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		action = new MakeElementRequiredAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
		
		action = new RemoveTagAction(this);
		registry.registerAction(action);
		getSelectionActions().add(action.getId());
	}

	public void firePropagationMessage(IChangeMessage message) {

	// communicationOFF is checked before propagationOn and blocks this method as well as
	// changeOccurred.
	if ( communicationOFF ) return;
	
		if (!propagationOn)
			return;
		propagationManager.firePropagationMessage(message);
	}

	/**
	 * Creates a default ChangePropagationManager on first call and returns that same instance
	 * afterwards, until setPropagationManager replaces it.
	 */
	public IChangePropagationManager getPropagationManager() {
		if (propagationManager == null)
			propagationManager = new ChangePropagationManager();
		return propagationManager;
	}

	public void setPropagationManager(IChangePropagationManager propagationManager) {
		this.propagationManager = propagationManager;
	}

	// Some methods are protected, so we expose them here.
	public GraphicalViewer getGraphicalViewer() {
		return super.getGraphicalViewer();
	}

	public String getMessageSourceId() {
		return PROPAGATION_SOURCE_ID;
	}

	public void changeOccurred(final IChangeMessage message) {

	if ( communicationOFF ) return;
		
		String message2 = Messages.getString("GrammarBuilderEditor.ErrorProcessingMessage"); //$NON-NLS-1$
		// SafeRunner passes any exception thrown by run to handleException, which prints it, so a
		// failing message does not reach the sender. message2 is the localized error text handed
		// to the runnable.
		SafeRunner.run(new MessageSafeRunnable(message2, message) {
			public void run() {
				// Messages that are not GrammarMessage instances are ignored.
				if (changeMessage instanceof GrammarMessage) {
					messageManager.processMessage((GrammarMessage) changeMessage);
				}
			}

			public void handleException(Throwable e) {
				e.printStackTrace();
			}
		});
	}

	public Grammar getParentModel() {
		// Lazy creation makes the viewer, the regeneration path and any caller share one Grammar
		// instance.
		if (parentModel == null) {
			parentModel = new Grammar();
		}
		return parentModel;
	}

	public void executeCommand(Command command) {
		getCommandStack().execute(command);
	}

	public void init(Object input) {
	}

	public boolean saveAsFormat(
		IProgressMonitor monitor,
		String outputFormatClass,
		boolean isExport) {

		// Only the default "BINARY" format is accepted. For example, "XML" returns false with
		// nothing done, while "BINARY" calls the empty doSave and returns true.
		if (!outputFormatClass.equals(getDefaultSaveFormat())) {
			return false;
		}

		// Pass this to the normal save process
		this.doSave(monitor);

		return true;
	}

	public String getDefaultSaveFormat() {
		return "BINARY"; //$NON-NLS-1$
	}

	public void setEditOnCreate(boolean value) {
		// set edit on create on the factory
		EditPartFactory factory = getGraphicalViewer().getEditPartFactory();
		if (factory instanceof GraphicalEditPartsFactory) {
			GraphicalEditPartsFactory gFactory =
				(GraphicalEditPartsFactory) factory;
			gFactory.setEditOnCreate(value);
		}
	}

	public GrammarMessageManager getMessageManager() {
		return messageManager;
	}

	protected IContentOutlinePage getOutlinePage() {
		// If called before the viewer exists, this returns null and tries again on the next call;
		// once a page is built it is never rebuilt.
		if ((null == this.overviewOutlinePage)
			&& null != getGraphicalViewer()) {

			RootEditPart rootEditPart = getGraphicalViewer().getRootEditPart();
			if (rootEditPart instanceof ScalableRootEditPart) {
				overviewOutlinePage =
					new OverviewOutlinePage((ScalableRootEditPart) rootEditPart);
			} else if (rootEditPart instanceof ScalableFreeformRootEditPart) {
				overviewOutlinePage =
					new OverviewOutlinePage(
						(ScalableFreeformRootEditPart) rootEditPart);
			}
		}

		return overviewOutlinePage;
	}

	public Object getAdapter(Class adapter) {
		// The outline view asks for this adapter; every other type goes to the superclass.
		if (adapter == IContentOutlinePage.class) {
			return getOutlinePage();
		}
		return super.getAdapter(adapter);
	}

	public void setFocus() {
		super.setFocus();

		if (null == this.messageManager) {
			return;
		}

		// Regeneration runs only when the default setting and the pending flag are both set.
		if (this.messageManager.isRegenerateOnActivateDefaultSet()
			&& this.messageManager.isRegenerateOnNextActivate()) {
		
			// Undo history is dropped before the model is emptied, so no stacked command can be
			// undone against removed children.
			getCommandStack().flush();
			// The flag is cleared before the source check, so an order from a source that is not
			// an IPropagationListener is still used up without regenerating.
			messageManager.setRegenerateOnNextActivate(false);

			// if the source of the last RegenerateOrder was not a proper
			// IPropagationListener there's no need to continue
			if (!(messageManager.getLastRegenerateOrderSource()
				 instanceof IPropagationListener)) {
				return;
			}
			// get rid of all the old children, then ask for regeneration
			getParentModel().removeAllChildren();
			// Children were removed just before this, so the grammar is rebuilt from the
			// regeneration messages that come back through changeOccurred.
			messageManager.sendRequestRegenerateMessages();
		}
	}

	public void sendMessageTo(
		IChangeMessage message,
		IPropagationListener listener) {
		
		// Returns without sending when no message manager exists; otherwise the propagation
		// manager delivers the message to that one listener.
		if (messageManager == null)
			return;
		propagationManager.sentMessageTo(message, listener);
		
	}
	
/**
 * Checked first in both firePropagationMessage and changeOccurred; nothing in this class sets it,
 * so it stays false unless a subclass or another class changes it.
 */
protected boolean communicationOFF = false ;
/**
 * Only stops outgoing messages; changeOccurred still processes incoming ones.
 */
public void setPropagationOFF() {
	propagationOn = false ;
}
public boolean isPropagationON() {
	return this.propagationOn ;
}
public void setPropagationON() {
	propagationOn = true ;
}

	protected IEditorDescriptor createEditorDescriptor() {
		// The descriptor carries the target extension id, the same id getTargetExtensionID
		// returns.
		DynamicEditorDescriptor desc = new DynamicEditorDescriptor();
		desc.setId(GRAMMAR_TARGET_EXTENSION_ID);
		return desc;
	}


}
