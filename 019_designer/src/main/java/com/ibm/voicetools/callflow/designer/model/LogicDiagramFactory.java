package com.ibm.voicetools.callflow.designer.model;

import com.ibm.voicetools.callflow.designer.edit.PromptEditPolicy;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * Creates the initial models for a new call flow diagram or group.
 */
public class LogicDiagramFactory {
	
	LogicDiagram root;
	
	/**
	 * A new diagram holds a Start node and a title comment; a group holds only a comment.
	 */
	public static Object createEmptyModel(String name) {
		LogicDiagram root = new LogicDiagram();
		Start start = new Start();
		start.setLocation(new Point(60,130));
		root.addChild(start);
		Comment comment = new Comment();
		comment.setLocation(new Point(300, 23));
		comment.setSize(new Dimension(200, 66));
		StringBuffer buffer = new StringBuffer(name);
		// The space is added only for a non-empty name, so an empty name leaves just the comment
		// text.
		if(name.length() > 0) {
			buffer.append(" ");
		}
		buffer.append(CallFlowResourceHandler.getString("Comment.Text"));
		comment.setLabelContents(buffer.toString());
		root.addChild(comment);
		return root;
	}
	
	public static Object createGroupModel() {
		LogicDiagram nodes = new LogicDiagram();
		
		Comment comment = new Comment();
		comment.setLocation(new Point(348, 23));
		comment.setSize(new Dimension(149,66));
		comment.setLabelContents(CallFlowResourceHandler.getString("Group.Text"));
		nodes.addChild(comment);
		return nodes;

	}

	/** A new diagram with a Start node and a comment. */
	public static Object createEmptyModel() {
		return createEmptyModel(""); //$NON-NLS-1$
	}

	/**
	 * A vote: the caller is welcomed and asked to choose a candidate; every choice is thanked
	 * and the call ends. A node has one incoming wire, so the other choices go to the thanks by
	 * Go To nodes.
	 */
	public static Object createVotingModel() {
		LogicDiagram root = (LogicDiagram) createEmptyModel(CallFlowResourceHandler.getString("Template.Voting")); //$NON-NLS-1$
		Prompt ask = (Prompt) add(root, new Prompt(), 180, 100, "Template.Voting.Ask"); //$NON-NLS-1$
		Statement thanks = (Statement) add(root, new Statement(), 470, 100, "Template.Voting.Thanks"); //$NON-NLS-1$
		Disconnect bye = (Disconnect) add(root, new Disconnect(), 470, 300, "Template.Goodbye"); //$NON-NLS-1$
		connect(findStart(root), SimpleOutput.TERMINAL_OUT, ask);
		connect(addChoice(ask, "Template.Voting.Choice1"), LogicLabel.TERMINAL_OUT, thanks); //$NON-NLS-1$
		connect(addChoice(ask, "Template.Voting.Choice2"), LogicLabel.TERMINAL_OUT, goTo(root, thanks, 300, 300)); //$NON-NLS-1$
		connect(addChoice(ask, "Template.Voting.Choice3"), LogicLabel.TERMINAL_OUT, goTo(root, thanks, 300, 360)); //$NON-NLS-1$
		connect(thanks, Statement.TERMINALS_OUT[0], bye);
		return root;
	}

	/**
	 * A competition: the caller answers a question; the right answer is congratulated, a wrong
	 * one regretted, and the call ends.
	 */
	public static Object createCompetitionModel() {
		LogicDiagram root = (LogicDiagram) createEmptyModel(CallFlowResourceHandler.getString("Template.Competition")); //$NON-NLS-1$
		Statement welcome = (Statement) add(root, new Statement(), 160, 110, "Template.Competition.Welcome"); //$NON-NLS-1$
		Prompt question = (Prompt) add(root, new Prompt(), 160, 280, "Template.Competition.Question"); //$NON-NLS-1$
		Statement right = (Statement) add(root, new Statement(), 450, 200, "Template.Competition.Right"); //$NON-NLS-1$
		Statement wrong = (Statement) add(root, new Statement(), 450, 360, "Template.Competition.Wrong"); //$NON-NLS-1$
		Disconnect bye = (Disconnect) add(root, new Disconnect(), 700, 280, "Template.Goodbye"); //$NON-NLS-1$
		connect(findStart(root), SimpleOutput.TERMINAL_OUT, welcome);
		connect(welcome, Statement.TERMINALS_OUT[0], question);
		connect(addChoice(question, "Template.Competition.Choice1"), LogicLabel.TERMINAL_OUT, right); //$NON-NLS-1$
		connect(addChoice(question, "Template.Competition.Choice2"), LogicLabel.TERMINAL_OUT, wrong); //$NON-NLS-1$
		connect(addChoice(question, "Template.Competition.Choice3"), LogicLabel.TERMINAL_OUT, goTo(root, wrong, 300, 460)); //$NON-NLS-1$
		connect(right, Statement.TERMINALS_OUT[0], bye);
		connect(wrong, Statement.TERMINALS_OUT[0], goTo(root, bye, 700, 440));
		return root;
	}

	/**
	 * Customer services: the caller picks a service; two are answered, the third goes to an
	 * operator.
	 */
	public static Object createServicesModel() {
		LogicDiagram root = (LogicDiagram) createEmptyModel(CallFlowResourceHandler.getString("Template.Services")); //$NON-NLS-1$
		Prompt menu = (Prompt) add(root, new Prompt(), 180, 100, "Template.Services.Menu"); //$NON-NLS-1$
		Statement hours = (Statement) add(root, new Statement(), 470, 60, "Template.Services.Hours"); //$NON-NLS-1$
		Statement address = (Statement) add(root, new Statement(), 470, 220, "Template.Services.Address"); //$NON-NLS-1$
		Transfer operator = (Transfer) add(root, new Transfer(), 470, 380, "Template.Services.Operator"); //$NON-NLS-1$
		Vector phone = new Vector(operator.getItems());
		phone.set(0, CallFlowResourceHandler.getString("Template.Services.Phone")); //$NON-NLS-1$
		operator.setItems(phone);
		Disconnect bye = (Disconnect) add(root, new Disconnect(), 720, 60, "Template.Goodbye"); //$NON-NLS-1$
		connect(findStart(root), SimpleOutput.TERMINAL_OUT, menu);
		connect(addChoice(menu, "Template.Services.Choice1"), LogicLabel.TERMINAL_OUT, hours); //$NON-NLS-1$
		connect(addChoice(menu, "Template.Services.Choice2"), LogicLabel.TERMINAL_OUT, address); //$NON-NLS-1$
		connect(addChoice(menu, "Template.Services.Choice3"), LogicLabel.TERMINAL_OUT, operator); //$NON-NLS-1$
		connect(hours, Statement.TERMINALS_OUT[0], bye);
		connect(address, Statement.TERMINALS_OUT[0], goTo(root, bye, 720, 240));
		return root;
	}

	/** A Go To node on the diagram that jumps to the target. */
	private static Goto goTo(LogicDiagram root, Editable target, int x, int y) {
		Goto jump = new Goto();
		jump.mGoto = target.getId();
		jump.text = jump.mGoto;
		jump.setLocation(new Point(x, y));
		root.addChild(jump);
		return jump;
	}

	private static Start findStart(LogicDiagram root) {
		for (int i = 0; i < root.getChildren().size(); i++)
			if (root.getChildren().get(i) instanceof Start)
				return (Start) root.getChildren().get(i);
		return null;
	}

	/**
	 * Places the node with the text the resource key names on the diagram (the text alone: the
	 * prompts, with their audio files, are made when the text is edited in the flow's editor).
	 */
	private static Editable add(LogicDiagram root, Editable node, int x, int y, String textKey) {
		node.setLocation(new Point(x, y));
		node.text = CallFlowResourceHandler.getString(textKey);
		node.clrPrompts();
		root.addChild(node);
		return node;
	}

	/** Adds to the node a choice labelled with the text the resource key names. */
	private static LogicLabel addChoice(LogicDiagram node, String textKey) {
		PromptEditPolicy.AddChildCommand cmd = new PromptEditPolicy.AddChildCommand();
		cmd.setParent(node);
		cmd.setContents(CallFlowResourceHandler.getString(textKey));
		cmd.execute();
		return cmd.label;
	}

	/** Wires the source's terminal to the target's top input. */
	private static void connect(LogicSubpart source, String sourceTerminal, LogicSubpart target) {
		Wire wire = new Wire();
		wire.setSource(source);
		wire.setSourceTerminal(sourceTerminal);
		wire.setTarget(target);
		wire.setTargetTerminal(Statement.TERMINALS_IN[0]);
		wire.attachSource();
		wire.attachTarget();
	}
}
