package com.ibm.voicetools.callflow.designer.edit;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.CreateConnectionRequest;

/**
 * GotoNodeEditPolicy
 * 
 */
public class GotoNodeEditPolicy extends LogicNodeEditPolicy {

	/**
	 * Default constructor.
	 */
	public GotoNodeEditPolicy() {
		super();
	}

	/**
	 * @see org.eclipse.gef.editpolicies.NodeEditPolicy#getTargetEditPart(org.eclipse.gef.Request)
	 * @return an EditPart
	 */
	public EditPart getTargetEditPart(Request request) {

		// Rejected connections get no target part, so the host gives no feedback for them.
		if (!canReceiveConnection(request)) {
			return null;
		}

		// The host is the target only for connection ends and reconnects; connection starts and
		// other requests get null.
		if (REQ_CONNECTION_END.equals(request.getType())
				|| REQ_RECONNECT_SOURCE.equals(request.getType())
				|| REQ_RECONNECT_TARGET.equals(request.getType()))
			return getHost();
		return null;
	}

	/**
	 * @see org.eclipse.gef.editpolicies.NodeEditPolicy#canReceiveConnection()
	 *      prevents link from targeting its child goto
	 */
	protected boolean canReceiveConnection(Request request) {
		// The restriction only applies to creation requests on a goto whose parent is a link;
		// reconnect requests always pass.
		if ((getHost() instanceof GotoEditPart)
				&& (request instanceof CreateConnectionRequest)) {
			GotoEditPart gEP = (GotoEditPart) getHost();
			if ((gEP.getParent() != null)
					&& (gEP.getParent() instanceof LinkEditPart)) { // the goto
																	// is a
																	// child of
																	// a link
				CreateConnectionRequest ccr = (CreateConnectionRequest) request;
				// The connection's source must be a direct child of the same link as this goto.
				EditPart target = ccr.getSourceEditPart(); // only works for
															// connection start
															// (new lines)
				if (target == null) {
					return false; // the source can't be verified
				} else if (target.getParent() == null) {
					return false; // sources without a parent are rejected
				} else if (target.getParent() != gEP.getParent()) {
					return false; // the source isn't inside our parent link
				}
			}
		}
		return true;
	}

}
