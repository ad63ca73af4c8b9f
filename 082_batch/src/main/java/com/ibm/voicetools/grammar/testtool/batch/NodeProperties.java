/*
 * Turns the attributes of a DOM element tree into flat properties keyed by the dot-joined element
 * path plus the attribute name, and writes later changes back into the tree. The constructors
 * flatten the tree once through initProperties. setProperty and remove map a key back to its
 * element through getNodeFromKey, creating missing elements on the way, and then set or drop the
 * matching attribute.
 */
package com.ibm.voicetools.grammar.testtool.batch;

import java.util.Properties;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NodeProperties extends Properties {
	
	private Node node = null;
	
	public NodeProperties(Node node){
		super();
		this.node = node;
		this.initProperties(this.node, null);
	}
	public NodeProperties(Node node, Properties properties){
		super(properties);
		this.node = node;
		this.initProperties(this.node, null);
	}
	/**
	 * Text nodes are skipped and each element adds its name to the prefix; for <config><engine
	 * host="x"/></config> the root call stores "config.engine.host" = "x".
	 */
	public NodeProperties initProperties(Node node, String prefix) {
		if ((node ==null) || (node.getNodeType()== org.w3c.dom.Node.TEXT_NODE)){
			return this;
		}
		String prefixNew = null;
		if (prefix == null ){
			prefixNew = node.getNodeName();
		}else{
			prefixNew = prefix +"."+ node.getNodeName();
		}
		//put attributes into this node
		if (node.hasAttributes()) {
			NamedNodeMap map = node.getAttributes();
			for (int i =0; i < map.getLength(); i++) {
				Node temp = map.item(i);
				String name = temp.getNodeName();
				String value = temp.getNodeValue();
				// Calls the inherited setProperty, so loading does not go through the overriding
				// setProperty and write the values back into the tree.
				super.setProperty(prefixNew +"."+ name, value);

			}
		}
		if (node.hasChildNodes()) {
			Node child = node.getFirstChild();
			while (child != null) {
				initProperties(child, prefixNew);
				child = child.getNextSibling();
			}
			
		}	
		return this;
	}
	/**
	 * Returns every segment except the last, which is the attribute name: "config.engine.host"
	 * gives ["config","engine"], while a key without dots comes back whole.
	 */
	private String[] getNodeListFromKey(String key) {
		StringTokenizer stok = new StringTokenizer(key, ".", false);
		int len = stok.countTokens();
		if (len == 0) {
			return null;
		}
		if (len == 1) {
			return new String[] { key };
		}
		String [] names = new String [len-1];
		
		if (stok != null) {
			for (int i = 0; i < names.length; i++) {
				String nname = stok.nextToken();
				names[i] = nname;
			}
			
		}
		return names;
	}

	private String getAttribNameFromKey(String key) {
		int nameind = key.lastIndexOf(".");
		nameind++;
		String name = key.substring(nameind);
		return name;
	}
	private Node getNodeFromKey(String key) {
		String[] names = getNodeListFromKey(key);
		
		if ((names == null) || (names.length == 0)) {
			return null;
		}
		Node ref = this.node;
		// Starts at 1 because names[0] stands for the root held in this.node and is not compared;
		// a one-segment key like "host" therefore resolves to the root itself.
		for (int i = 1; ( i < names.length) && (ref != null) ; i++) {
			Node temp = findChild(ref, names[i]);
			if (temp == null) {
				//create a new node with this name
				temp = ((Element)ref).getOwnerDocument().createElement(names[i]);
				if (temp != null) {
					ref.appendChild(temp);
				}
			}
			ref = temp;
		}
		return ref;
	}
	
	/**
	 * Returns the first non-text child with that name, so among same-named siblings only the first
	 * one can be reached by key.
	 */
	public Node findChild(Node node, String key) {
		
		if (node.hasChildNodes()) {
			Node child = node.getFirstChild();
			while (child != null ) {
				if (child.getNodeType() != org.w3c.dom.Node.TEXT_NODE) {
					String name = child.getNodeName();
					if (key.equals(name)) {
						return child;
					}
				}
				child = child.getNextSibling();
			}
		}
		
		return null;
	}

	public synchronized Object setProperty(String key, String prop) {
		String prev = (String)super.setProperty(key, prop);

		//only update the DOM when a different object was stored
		if (prop != prev) {
			Node ref = getNodeFromKey(key);
			if (ref != null) {
				((Element)ref).setAttribute(getAttribNameFromKey(key), prop);
			}
		}
		return prev;
	}	
	public synchronized Object remove(Object key){
		// containsKey checks only this table and not the defaults, so removing a key known only
		// from the defaults leaves the tree untouched.
		if (this.containsKey((String)key)){
			Node ref = getNodeFromKey((String)key);
			if (ref != null) {
				((Element)ref).removeAttribute(getAttribNameFromKey((String)key));
			}
		}
		return super.remove(key);
	}


}
