/*
 * Saves the wire's current ends and terminals in execute, then applies the requested ones through
 * reconnect, which detaches both ends, sets all four fields and reattaches. An end left null keeps
 * the wire's old end, and with both ends null the wire is only detached. Undo restores the saved
 * ends the same way, so execute must run before undo or redo.
 */
package com.ibm.voicetools.callflow.designer.model.commands;

import com.ibm.voicetools.callflow.designer.model.LogicSubpart;
import com.ibm.voicetools.callflow.designer.model.Wire;
import com.ibm.voicetools.callflow.designer.nls.CallFlowResourceHandler;

import java.util.Iterator;

import org.eclipse.gef.commands.Command;

/**
 * Connects a wire, moves one of its ends to another part or terminal, or, with neither end given,
 * removes it.
 */
public class ConnectionCommand extends Command {

	protected Wire wire;
	protected LogicSubpart source, target, oldSource, oldTarget;
	protected String sourceTerminal, targetTerminal, oldSourceTerminal, oldTargetTerminal;

	public ConnectionCommand() {
		super(CallFlowResourceHandler.getString("ConnectionCommand.Label")); //$NON-NLS-1$
	}

	public boolean canExecute() {
		// a wire to itself, or a second wire into the same terminal of the same part, is refused
		LogicSubpart s = source != null ? source : oldSource;
		LogicSubpart t = target != null ? target : oldTarget;
		if (target != null)
			for (Iterator it = target.getTargetConnections().iterator(); it.hasNext();) {
				Wire w = (Wire) it.next();
				// The wire's own connection is skipped, so reconnecting it to the terminal it
				// already uses is not refused.
				if (w != wire && targetTerminal != null && targetTerminal.equals(w.getTargetTerminal()))
					return false;
			}
		// If either end is unknown the wire is allowed; only a known source equal to the known
		// target is refused.
		return s == null || t == null || s != t;
	}

	public void execute() {
		// A new wire has null ends, so its saved old ends are null and undo only detaches it.
		if (wire == null)
			wire = new Wire();
		oldSource = wire.getSource();
		oldTarget = wire.getTarget();
		oldSourceTerminal = wire.getSourceTerminal();
		oldTargetTerminal = wire.getTargetTerminal();
		redo();
	}

	public void redo() {
		if (source == null && target == null) {
			wire.detachSource();
			wire.detachTarget();
			return;
		}
		reconnect(source != null ? source : oldSource, source != null ? sourceTerminal : oldSourceTerminal,
			target != null ? target : oldTarget, target != null ? targetTerminal : oldTargetTerminal);
	}

	public void undo() {
		if (oldSource == null && oldTarget == null) {
			wire.detachSource();
			wire.detachTarget();
			return;
		}
		reconnect(oldSource, oldSourceTerminal, oldTarget, oldTargetTerminal);
	}

	private void reconnect(LogicSubpart s, String sTerm, LogicSubpart t, String tTerm) {
		// Detaching before the fields change makes the previous parts drop the wire; attach then
		// skips a part that already holds it.
		wire.detachSource();
		wire.detachTarget();
		wire.setSource(s);
		wire.setSourceTerminal(sTerm);
		wire.setTarget(t);
		wire.setTargetTerminal(tTerm);
		wire.attachSource();
		wire.attachTarget();
	}

	public void setSource(LogicSubpart s) {
		source = s;
	}

	public void setSourceTerminal(String t) {
		sourceTerminal = t;
	}

	public void setTarget(LogicSubpart t) {
		target = t;
	}

	public void setTargetTerminal(String t) {
		targetTerminal = t;
	}

	public void setWire(Wire w) {
		wire = w;
	}
}
