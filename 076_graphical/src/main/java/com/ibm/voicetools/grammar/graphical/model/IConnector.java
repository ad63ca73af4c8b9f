/*
 * Marker interface for connector models; it adds no members to IRuleExpansion.
 */
package com.ibm.voicetools.grammar.graphical.model;

public interface IConnector extends IRuleExpansion {

}
