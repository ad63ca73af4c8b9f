/*
 * Prints the editor's diagram across several pages. It asks the workbench part for its graphical
 * viewer and opens a print dialog over the viewer's shell. If a printer was chosen, it hands a new
 * Printer and the viewer to PrintMultiPageOperation along with the part's title.
 */
package com.ibm.voicetools.callflow.designer.actions;

import com.ibm.voicetools.callflow.designer.LogicEditor;
import com.ibm.voicetools.callflow.designer.PrintMultiPageOperation;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class MultiPagePrintAction extends PrintAction {

    /**
     * Constructor for MultiPagePrintAction
     * @param editor the editor to print
     */
    public MultiPagePrintAction(LogicEditor editor) {
        super(editor);
    }

    /**
     * Method declared on IAction.
     */
    public void run() {
        GraphicalViewer viewer = ((IAdaptable)getWorkbenchPart()).getAdapter(
          GraphicalViewer.class
        );
        PrintDialog dialog = new PrintDialog(viewer.getControl().getShell(),
            SWT.NULL);
        PrinterData pd = dialog.open();
        // The dialog returns null when it is cancelled, so nothing is printed then.
        if (pd != null) {
            PrintMultiPageOperation op =  new PrintMultiPageOperation(new Printer(pd), viewer);
            op.run(getWorkbenchPart().getTitle());
        }
    }
}
