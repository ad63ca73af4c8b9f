package com.ibm.voicetools.customcomponents.newtableviewer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * @see ITableLabelProvider
 */
public abstract class GenericBaseTableLabelProvider extends LabelProvider implements ITableLabelProvider {

}
