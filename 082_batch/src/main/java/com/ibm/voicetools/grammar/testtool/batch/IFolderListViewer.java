/*
 * Contract for a viewer that adds, removes or updates a folders DOM node.
 */
package com.ibm.voicetools.grammar.testtool.batch;

import org.w3c.dom.Node;

public interface IFolderListViewer {

	public void addFolders(Node folderNode);

	public void removeFolder(Node folderNode);

	public void updateFolder(Node folderNode);
}
