package com.ibm.voicetools.debug.vxml.model;

import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLVariableBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLBreakpoint;
import com.ibm.voicetools.debug.vxml.model.breakpoints.VoiceXMLVariableBreakpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointListener;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Keeps the lists of VoiceXML breakpoints registered with the system for one thread.
 * <br>This class registers itself with the <code>DebugPlugin</code> breakpoint manager as a listener and keeps its
 *  own lists of the breakpoints, rather than allowing direct access to them.
 * <br>Breakpoints are grouped by the source they belong to (new file breakpoints go into a global map) and, within a
 *  source, by breakpoint type. For each type there is a list of all breakpoints and a list of the active (enabled and
 *  not expired) breakpoints.
 * <br>Breakpoints hit during {@link #checkBreakpoints} are kept in a separate suspended list, managed through
 *  <code>#getSuspendedBreakpoints, #clearSuspendedBreakpointList, #showSuspendedBreakpoints and
 *  #addToSuspendedBreakpointList</code>.
 */
public class VoiceXMLBreakpointManager implements IBreakpointListener {
	/**
	 * Master map of the breakpoint lists, keyed by source
	 */
	private Map bpManagerMap = new HashMap(4);
	/**
	 * Controller table for all suspended (hit) breakpoints, the list of all breakpoint that have been resolved by this controller 
	 */
	private List bpHitList = new ArrayList(4);
	/**
	 * Controller table for all suspended (hit) breakpoint variable
	 */
	private List varHitList = new ArrayList(4);
	/**
	 * The thread that this manager tracks breakpoints for.
	 */
	VoiceXMLThread parent;
	/**
	 * Keys for holding different breakpoint types in map entries
	 */
	private static final String GLOBAL_BP_MAP = "GLOBAL_BREAKPOINT_MAP";
	private static final String LIST_NEWFILE_ALL = "NEWFILE";
	private static final String LIST_NEWFILE_ACTIVE = "NEWFILE_ACTIVE";
	private static final String LIST_LINE_ALL = "LINE";
	private static final String LIST_LINE_ACTIVE = "LINE_ACTIVE";
	private static final String LIST_VARIABLE_ALL = "VARIABLE";
	private static final String LIST_VARIABLE_ACTIVE = "VARIABLE_ACTIVE";
	private static final String LIST_CONDITION_ALL = "CONDITION";
	private static final String LIST_CONDITION_ACTIVE = "CONDITION_ACTIVE";
	/**
	 * Class constructor. On object initialization, load all memory versions of the breakpoints and perform a data recount and mapping
	 *  of breakpoint to handle function.  Register self with upper system and quit
	 * @param parent VoiceXMLThread the thread this manager tracks breakpoints for
	 */
	public
	VoiceXMLBreakpointManager(VoiceXMLThread parent) {
		this.parent = parent;
		// Loads the breakpoints already registered. Later additions, removals and changes arrive
		// through the listener registered next.
		resetList();
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
	}
	/**
	 * Cleanup reference handshakes to help the GC in the release of this object. Should be called by parent when thread finishes life and
	 *  debug session is complete.
	 */
	public
	void dispose() {
		// The listener is removed first so that no further platform callbacks alter the lists
		// during cleanup.
		DebugPlugin
		.getDefault()
		.getBreakpointManager()
		.removeBreakpointListener(this);
		// cleanup any breakpoints that were added to the thread and have not been cleaned up since the thread end
		IVoiceXMLBreakpoint[] currentBPList = getBreakpointList();
		// The cast holds because only VoiceXMLBreakpoint instances are ever put into the lists.
		// The array is a copy, so the clear below does not affect this loop.
		for (int i = 0; i < currentBPList.length; i++)
			((VoiceXMLBreakpoint) currentBPList[i])
			.cleanupForThreadTermination(parent);
		clear(bpManagerMap);
	} /**
	 * Resets the state of the breakpoint controller and reloads the breakpoints registered with the system.
	 */
	public void resetList() {
		// Emptied first so a reload starts from nothing. Otherwise the contains checks in
		// breakpointAdded would keep stale entries for breakpoints that are no longer registered.
		clear(bpManagerMap);
		String modelId = VoiceXMLDebugModelPlugin.getUniqueIdentifier();
		IBreakpoint[] bpList =
			DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(
				modelId);
		for (int i = 0; i < bpList.length; i++) {
			// Only VoiceXMLBreakpoint instances are actually stored. breakpointAdded ignores other
			// IVoiceXMLBreakpoint types.
			if ((bpList[i] instanceof IVoiceXMLBreakpoint)) {
				breakpointAdded(bpList[i]);
			}
		}
	}
	/**
	 * Clears the given map in depth, clearing every map or list it contains first.
	 * @param mapSource Object could be type Map or List
	 */
	private void clear(Object mapSource) {
		if (mapSource instanceof Map) {
			Map map = (Map) mapSource;
			// Values are copied so the recursion works on a snapshot. Nested maps and lists are
			// emptied in place, not just dropped from this map.
			Object[] subs = map.values().toArray();
			for (int i = 0; i < subs.length; i++)
				clear(subs[i]);
			((Map) mapSource).clear();
			return;
		}
		// Any other value type is left alone.
		if (mapSource instanceof List)
			((List) mapSource).clear();
	}
	/**
	 * Implemented method of a system registered interface. Adds the breakpoint to the list of all breakpoints and, if it is active,
	 *  to the list of active breakpoints.
	 * @param breakpoint IBreakpoint the new breakpoint instance
	 */
	public
	void breakpointAdded(IBreakpoint breakpoint) {
		if (breakpoint == null)
			return;
		if (breakpoint instanceof VoiceXMLBreakpoint) {
			VoiceXMLBreakpoint vxmlAdded = (VoiceXMLBreakpoint) breakpoint;
			List bpListAll;
			List bpListActive;
			// Looking up the lists creates any missing head map and list as a side effect. Any
			// failure here, such as a breakpoint without a marker, leaves the breakpoint
			// untracked.
			try {
				bpListAll = getAllBPsList(vxmlAdded.getMarker());
				bpListActive = getActiveBPsList(vxmlAdded.getMarker());
			} catch (Exception e) {
				bpListAll = null;
				bpListActive = null;
			}
			// The contains checks keep each list free of duplicates, since resetList and the
			// listener callbacks can report the same breakpoint.
			if (bpListAll != null && !bpListAll.contains(vxmlAdded)) {
				VoiceXMLDebugModelPlugin.debugMsg("BREAKPOINT ADD TO ALL LIST");
				bpListAll.add(vxmlAdded);
			}
			if (bpListActive != null) {
				// Disabled or expired breakpoints stay only in the all list until a change makes
				// them active.
				if (isActive(vxmlAdded))
					if (!bpListActive.contains(vxmlAdded)) {
						VoiceXMLDebugModelPlugin.debugMsg("BREAKPOINT ADD TO ACTIVE LIST");
						bpListActive.add(vxmlAdded);
					}
			}
		}
	}
	/**
	 * Implemented method of a system registered interface. Removes the breakpoint from the list of all breakpoints and from the
	 *  list of active breakpoints.
	 * @param breakpoint IBreakpoint the removed breakpoint instance
	 * @param delta IMarkerDelta the resource marker that is returned, can extract more info than by our method
	 */
	public
	void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (breakpoint == null)
			return;
		if (breakpoint instanceof VoiceXMLBreakpoint) {
			VoiceXMLBreakpoint vxmlRemoved = (VoiceXMLBreakpoint) breakpoint;
			List bpListAll;
			List bpListActive;
			try {
				bpListAll = getAllBPsList(vxmlRemoved.getMarker());
				bpListActive = getActiveBPsList(vxmlRemoved.getMarker());
			} catch (Exception e) {
				bpListAll = null;
				bpListActive = null;
			}
			if (bpListAll == null || bpListActive == null) {
				// The marker may already be gone, so search every stored list for the breakpoint.
				Object[] heads = bpManagerMap.values().toArray();
				for (int i = 0; i < heads.length; i++) {
					Object[] subs = ((Map) heads[i]).values().toArray();
					for (int j = 0; j < subs.length; j++)
						((List) subs[j]).remove(vxmlRemoved);
				}
			}
			if (bpListAll != null && bpListAll.contains(vxmlRemoved)) {
				VoiceXMLDebugModelPlugin.debugMsg(
					"BREAKPOINT REMOVE FROM ALL LIST");
				bpListAll.remove(vxmlRemoved);
			}
			if (bpListActive != null && bpListActive.contains(vxmlRemoved)) {
				VoiceXMLDebugModelPlugin.debugMsg(
					"BREAKPOINT REMOVE FROM ACTIVE LIST");
				bpListActive.remove(vxmlRemoved);
			}
		}
	}
	/**
	 * Implemented method of a system registered interface. Makes sure the breakpoint is in the list of all breakpoints and
	 *  updates its presence in the list of active breakpoints.
	 * @param breakpoint IBreakpoint the changed breakpoint instance
	 * @param delta IMarkerDelta the resource marker that is returned, can extract more info than by our method
	 */
	public
	void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		if (breakpoint == null)
			return;
		if (breakpoint instanceof VoiceXMLBreakpoint) {
			VoiceXMLBreakpoint vxmlChanged = (VoiceXMLBreakpoint) breakpoint;
			List bpListAll;
			List bpListActive;
			try {
				bpListAll = getAllBPsList(vxmlChanged.getMarker());
				bpListActive = getActiveBPsList(vxmlChanged.getMarker());
			} catch (Exception e) {
				bpListAll = null;
				bpListActive = null;
			}
			// A change for an unknown breakpoint also adds it, so this callback covers a missed
			// add.
			if (bpListAll != null)
				if (!bpListAll.contains(vxmlChanged)) {
					bpListAll.add(vxmlChanged);
				}
			// Active membership follows the current enabled and expired state in both directions.
			if (bpListActive != null)
				if (isActive(vxmlChanged)) {
					if (!bpListActive.contains(vxmlChanged)) {
						bpListActive.add(vxmlChanged);
					}
				} else if (bpListActive.contains(vxmlChanged)) {
					bpListActive.remove(vxmlChanged);
				}
		}
	}
	/**
	 * Return a list of breakpoints that have been registered with the system.
	 *  <br>If no breakpoint references can be obtained, an empty array will be returned.
	 * @return com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint[]
	 */
	public IVoiceXMLBreakpoint[] getBreakpointList() {
		List allBPsList = new ArrayList();
		// get all the <code>IVoiceXMLBreakpoint</code> references from the temporary store
		HashMap[] mapList =
			(HashMap[]) bpManagerMap.values().toArray(
				new HashMap[bpManagerMap.size()]);
		for (int i = 0; i < mapList.length; i++) {
			Map headMap = mapList[i];
			if (headMap == null)
				continue;
			// Per source the order is new-file, line, variable, condition. Inactive breakpoints
			// are included.
			List list = (List) headMap.get(LIST_NEWFILE_ALL);
			if (list != null)
				allBPsList.addAll(list);
			list = (List) headMap.get(LIST_LINE_ALL);
			if (list != null)
				allBPsList.addAll(list);
			list = (List) headMap.get(LIST_VARIABLE_ALL);
			if (list != null)
				allBPsList.addAll(list);
			list = (List) headMap.get(LIST_CONDITION_ALL);
			if (list != null)
				allBPsList.addAll(list);
		}
		return (
			IVoiceXMLBreakpoint[]) allBPsList.toArray(
				new IVoiceXMLBreakpoint[allBPsList.size()]);
	}
	/**
	 * Return the active global breakpoints and the active breakpoints registered with the system for a specific VoiceXML resource.
	 *  <br>If no breakpoint references can be obtained, an empty array will be returned.
	 * @param sourceName String the URL of the VoiceXML source to return for
	 * @return com.ibm.voicetools.debug.vxml.model.breakpoints.IVoiceXMLBreakpoint[]
	 */
	public IVoiceXMLBreakpoint[] getBreakpointList(String sourceName) {
		List bpListStored = new ArrayList();
		// fetch all global breakpoints first
	
		Map map = (Map) bpManagerMap.get(GLOBAL_BP_MAP);
		if (map != null) {
			List sub = (List) map.get(LIST_NEWFILE_ACTIVE);
			if (sub != null)
				bpListStored.addAll(sub);
			sub = (List) map.get(LIST_LINE_ACTIVE);
			if (sub != null)
				bpListStored.addAll(sub);
			sub = (List) map.get(LIST_VARIABLE_ACTIVE);
			if (sub != null)
				bpListStored.addAll(sub);
			sub = (List) map.get(LIST_CONDITION_ACTIVE);
			if (sub != null)
				bpListStored.addAll(sub);
		}
		// then fetch only this class breakpoints        
		map = (Map) bpManagerMap.get(sourceName);
		if (map != null) {
			List sub = (List) map.get(LIST_NEWFILE_ACTIVE);
			if (sub != null)
				bpListStored.addAll(sub);
			sub = (List) map.get(LIST_LINE_ACTIVE);
			if (sub != null)
				bpListStored.addAll(sub);
			sub = (List) map.get(LIST_VARIABLE_ACTIVE);
			if (sub != null)
				bpListStored.addAll(sub);
			sub = (List) map.get(LIST_CONDITION_ACTIVE);
			if (sub != null)
				bpListStored.addAll(sub);
		}
		return (
			IVoiceXMLBreakpoint[]) bpListStored.toArray(
				new IVoiceXMLBreakpoint[bpListStored.size()]);
	}
	/**
	 * Return <code>true</code> if the breakpoint is enabled and not expired
	 * @param breakpoint VoiceXMLBreakpoint the breakpoint instance
	 * @return boolean
	 */
	private boolean isActive(VoiceXMLBreakpoint breakpoint) {
		// A CoreException while reading the state counts as inactive.
		boolean can = false;
		try {
			if (breakpoint.isEnabled() && !breakpoint.isExpired())
				can = true;
		} catch (CoreException e) {
		}
		return can;
	}
	/**
	 * Trap the source of breakpoint, file and test of breakpoint type to return the map that has been cached with this Map.
	 * @return Map containing the registered breakpoints of this thread group.
	 * @param marker a breakpoint marker object
	 */
	private Map getHeadMap(IMarker marker) {
		String type = null;
		try {
			type = marker.getType();
		} catch (CoreException e) {
		}
		if (type == null)
			return null;
		/**Can be one of these: new file request, line, var mod, condition**/
		String key = null;
		// New-file breakpoints always go to the global map.
		if (type
			.equals(
				"com.ibm.voicetools.debug.vxml.model.VoiceXMLNewFileBreakpointMarker"))
			key = GLOBAL_BP_MAP;
		else {
			// Other types are keyed by their lowercased sourceName attribute, or go to the global
			// map when it is absent. Lowercasing makes lookups case-insensitive, e.g.
			// "/Proj/Main.vxml" and "/proj/main.vxml" share one entry.
			key = // fetch the resource 
			marker.getAttribute(
					"com.ibm.voicetools.debug.vxml.model.attrib.sourceName",
					GLOBAL_BP_MAP);
			// The global key contains upper-case letters, so a lowercased source name can never
			// equal it.
			if (!GLOBAL_BP_MAP.equals(key))
				key = key.toLowerCase();
		}
		// Head maps are created on first use.
		if (!bpManagerMap.containsKey(key))
			bpManagerMap.put(key, new HashMap(4));
		return (Map) bpManagerMap.get(key);
	}
	/**
	 * Trap a breakpoint and return the list of all breakpoints for the category/file.  Next, make sure that a accurate list is located
	 *  in memory, if not then make a new one and add it to the tree.
	 * @return List
	 * @param marker a breakpoint marker object
	 */
	private List getAllBPsList(IMarker marker) {
		String type = null;
		try {
			type = marker.getType();
		} catch (CoreException e) {
		}
		if (type == null)
			return null;
		/**Can be one of these: new file request, line, var mod, condition**/
		String key = null;
		// The type is checked before getHeadMap, so an unknown marker type returns null without
		// creating an empty head map.
		if (type
			.equals(
				"com.ibm.voicetools.debug.vxml.model.VoiceXMLNewFileBreakpointMarker"))
			key = LIST_NEWFILE_ALL;
		else if (
			type.equals(
				"com.ibm.voicetools.debug.vxml.model.VoiceXMLLineBreakpointMarker"))
			key = LIST_LINE_ALL;
		else if (
			type.equals(
				"com.ibm.voicetools.debug.vxml.model.VoiceXMLVarModBreakpointMarker"))
			key = LIST_VARIABLE_ALL;
		else if (
			type.equals(
				"com.ibm.voicetools.debug.vxml.model.VoiceXMLConditionBreakpointMarker"))
			key = LIST_CONDITION_ALL;
		else
			return null;
		Map map = getHeadMap(marker);
		if (map == null)
			return null;
		if (!map.containsKey(key))
			map.put(key, new ArrayList());
		return (List) map.get(key);
	}
	/**
	 * Trap a breakpoint and return the list of active breakpoint for the category/file.  Next, make sure that a accurate list is located
	 *  in memory, if not then make a new one and add it to the tree.
	 * @return List
	 * @param marker a breakpoint marker object
	 */
	private List getActiveBPsList(IMarker marker) {
		String type = null;
		try {
			type = marker.getType();
		} catch (CoreException e) {
		}
		if (type == null)
			return null;
		/**Can be one of these: new file request, line, var mod, condition**/
		String key = null;
		if (type
			.equals(
				"com.ibm.voicetools.debug.vxml.model.VoiceXMLNewFileBreakpointMarker"))
			key = LIST_NEWFILE_ACTIVE;
		else if (
			type.equals(
				"com.ibm.voicetools.debug.vxml.model.VoiceXMLLineBreakpointMarker"))
			key = LIST_LINE_ACTIVE;
		else if (
			type.equals(
				"com.ibm.voicetools.debug.vxml.model.VoiceXMLVarModBreakpointMarker"))
			key = LIST_VARIABLE_ACTIVE;
		else if (
			type.equals(
				"com.ibm.voicetools.debug.vxml.model.VoiceXMLConditionBreakpointMarker"))
			key = LIST_CONDITION_ACTIVE;
		else
			return null;
		Map map = getHeadMap(marker);
		if (map == null)
			return null;
		if (!map.containsKey(key))
			map.put(key, new ArrayList());
		return (List) map.get(key);
	}
	/**
	 *  Checks the active breakpoints of the given source against the given line and adds the ones hit to the suspended list.
	 * @return <code>true</code> if any breakpoint was hit
	 */
	public boolean checkBreakpoints(String sourceName, int lineNumber) {
		boolean hit = false;
		String subPath;
		try {
			// Resolves the source to the path form that getHeadMap uses as a key.
			subPath = parent.getVoiceXMLDebugTarget().getDocManager().getDocument
									(sourceName).getFullPath().toString();
		}
		catch (NullPointerException e){
		// no document known for this source, map the URL to a workspace path instead
		try {
			subPath =
				parent.urlToWorkspacePath(sourceName);
				
		} catch (org.eclipse.core.runtime.CoreException e1) {
			// Last resort: the raw URL, which only matches breakpoints whose sourceName attribute
			// is that URL.
			subPath = sourceName;
		}
		}
			
		// Lowercased to match the keys stored by getHeadMap.
		IVoiceXMLBreakpoint[] breakpoints =
			getBreakpointList(subPath.toLowerCase());
		for (int i = 0; i < breakpoints.length; i++) {
			// Every hit is recorded, not only the first. The original sourceName is passed on, not
			// the resolved path.
			if (breakpoints[i].checkBreakpoint(parent, sourceName, lineNumber)) {
				addToSuspendedBreakpointList(breakpoints[i]);
				hit = true;
			}
		}
		return hit;
	}
	/**
	 * Clear the current result list of suspended breakpoints and of the variables marked as hit.
	 */
	public
	void clearSuspendedBreakpointList() {
		// Each entry is removed as it is reset, so the lists end empty even if they held repeats.
		while (bpHitList.size() > 0) {
			((VoiceXMLBreakpoint) bpHitList.remove(0)).setSuspended(false);
		}
		// Property 0 undoes the setProperty(1) mark made in showSuspendedBreakpoints.
		while (varHitList.size() > 0) 
			((ECMAScriptVariable) varHitList.remove(0)).setProperty(0);
	}
	/**
	 * Adds a breakpoint to the list of suspended breakpoints.
	 */
	public
	void addToSuspendedBreakpointList(IVoiceXMLBreakpoint bp) {
		// There is no duplicate check, so a breakpoint added twice appears twice.
		bpHitList.add(bp);
	}
	/**
	 * Public interface to access IVoiceXMLBreakpoint resolved or cached in this dataset.
	 */
	public
	VoiceXMLBreakpoint[] getSuspendedBreakpoints() {
		// Returns a copy; changing the array does not change the hit list.
		return (
			(VoiceXMLBreakpoint[]) bpHitList.toArray(
				new VoiceXMLBreakpoint[bpHitList.size()]));
	}
	/**
	 * Public interface to mark all cached breakpoints as suspended (hit).
	 */
	public void showSuspendedBreakpoints() {
		VoiceXMLBreakpoint[] breakpoints = getSuspendedBreakpoints();
		for (int i = 0; i < breakpoints.length; i++) {
			// The breakpoint is marked before its variable lookup, so a failure below still leaves
			// it suspended.
			breakpoints[i].setSuspended(true);
			if (breakpoints[i] instanceof VoiceXMLVariableBreakpoint) {
				IVoiceXMLVariableBreakpoint var = (IVoiceXMLVariableBreakpoint) breakpoints[i];
				try {
					// Only variable breakpoints with their modification condition enabled mark a
					// variable. A variable that cannot be found is skipped.
					if(var.isVarModConditionEnabled())	{
						ECMAScriptVariable modVariable =
							this.parent.findVariable(var.getVarName());
						if (modVariable != null) {
							modVariable.setProperty(1);
							// Recorded so that clearSuspendedBreakpointList can reset the mark.
							// Calling this method twice records the variable twice.
							varHitList.add(modVariable);
						}
					}
				} catch (DebugException e) {
				} catch (CoreException e) {
				}
			}
		}
	}
}
