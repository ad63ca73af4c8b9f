/*
 * Controls Next and Back in the RDC wizard so that later pages are rebuilt only when an earlier
 * choice has changed. Each time Next is pressed on page one, the list selection is saved. The
 * second, third and fourth pages are then built again only if that selection, the third page's
 * radio choice or its custom file differs from the values used when the page was last built. If a
 * file the wizard depends on cannot be parsed, nothing is rebuilt and the dialog stays on the
 * current page.
 */
package com.ibm.voicetools.editor.voicexml.wizards.rdc;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

public class RDCWizardDialog extends WizardDialog {

  /**
   * The same object as the IWizard given to the constructor, cast so the dialog can call the
   * wizard's page builders and parse checks.
   */
  private RDCWizard rdcWizard;

  public RDCWizardDialog(Shell parent, IWizard newWizard) {
    super(parent, newWizard);
    rdcWizard = (RDCWizard) newWizard;
    setPageSize(200, 200);

  }

  /**
   * Each holds the list selection that the second, third and fourth page (in that order) were last
   * built from, and starts empty.
   */
  private String firstCheckOfListSelection = "", //$NON-NLS-1$
      secondCheckOfListSelection = "", //$NON-NLS-1$
      thirdCheckOfListSelection = ""; //$NON-NLS-1$

  /**
   * Choices from the last successful pass. The second and third branches of nextPressed read the
   * list selection, so a Next on page one must come first.
   */
  private String holdListSelection,
      holdRadioButtonSelection,
      holdCustomEsFileName;

  protected void nextPressed() {
    if (getCurrentPage().getName().compareTo(
        RDCConstants.rdcWizardFirstPageName) == 0) {

      RDCWizardFirstPage currentPage =
          (RDCWizardFirstPage) getCurrentPage();

      holdListSelection = currentPage.getListSelection();

      // On a changed selection the second page is rebuilt only after the subdialog files parse. If
      // they don't, the dialog stays here and firstCheckOfListSelection keeps its old value, so
      // the next Next tries again.
      if (holdListSelection.compareTo(firstCheckOfListSelection) != 0) {
        if (rdcWizard.canSubdialogFilesBeParsed()) {
          rdcWizard.createNewSecondPage();
          firstCheckOfListSelection = holdListSelection;
          ((Wizard) rdcWizard)
              .setWindowTitle(RDCConstants.rdcWizardAltTitle
                  + " " + currentPage.getListSelection()); //$NON-NLS-1$
          super.nextPressed();
        }
      } else {
        ((Wizard) rdcWizard)
            .setWindowTitle(RDCConstants.rdcWizardAltTitle
                + " " + currentPage.getListSelection()); //$NON-NLS-1$
        super.nextPressed();
      }

    } else if (getCurrentPage().getName().compareTo(
        RDCConstants.rdcWizardSecondPageName) == 0) {
      // For example, with "A" already built, choosing "B" on page one makes the third page rebuild
      // here, because secondCheckOfListSelection is still "A".
      if (holdListSelection.compareTo(secondCheckOfListSelection) != 0) {
        rdcWizard.createNewThirdPage();
        secondCheckOfListSelection = holdListSelection;
        super.nextPressed();
      } else {
        super.nextPressed();
      }

    } else if (getCurrentPage().getName().compareTo(
        RDCConstants.rdcWizardThirdPageName) == 0) {

      // A new list selection always needs a new fourth page, whatever radio choice is made.
      if (holdListSelection.compareTo(thirdCheckOfListSelection) != 0) {

        if (((RDCWizardThirdPage) getCurrentPage())
            .getRadioButtonSelection()
            .compareTo(RDCWizardThirdPage.rdcWizardThirdPageRadioCustom) == 0) {

          if (rdcWizard
              .canParseCustomEsFile(((RDCWizardThirdPage) getCurrentPage())
                  .getCustomEsResource().getLocation().toOSString())) {
            rdcWizard.createNewFourthPage();
            thirdCheckOfListSelection = holdListSelection;
            holdRadioButtonSelection =
                RDCWizardThirdPage.rdcWizardThirdPageRadioCustom;
            holdCustomEsFileName =
                ((RDCWizardThirdPage) getCurrentPage())
                    .getCustomEsResource().getLocation().toOSString();

            super.nextPressed();
          }

        } else {
          rdcWizard.createNewFourthPage();
          thirdCheckOfListSelection = holdListSelection;
          holdRadioButtonSelection =
              RDCWizardThirdPage.rdcWizardThirdPageRadioDefault;

          super.nextPressed();
        }

      } else {

        // Reached only after a fourth page has been built for this selection, so
        // holdRadioButtonSelection is already set.
        if (holdRadioButtonSelection
            .compareTo(((RDCWizardThirdPage) getCurrentPage())
                .getRadioButtonSelection()) != 0) {

          if (((RDCWizardThirdPage) getCurrentPage())
              .getRadioButtonSelection()
              .compareTo(RDCWizardThirdPage.rdcWizardThirdPageRadioCustom) == 0) {

            if (rdcWizard
                .canParseCustomEsFile(((RDCWizardThirdPage) getCurrentPage())
                    .getCustomEsResource().getLocation().toOSString())) {
              rdcWizard.createNewFourthPage();
              holdRadioButtonSelection =
                  RDCWizardThirdPage.rdcWizardThirdPageRadioCustom;
              holdCustomEsFileName =
                  ((RDCWizardThirdPage) getCurrentPage())
                      .getCustomEsResource().getLocation().toOSString();

              super.nextPressed();
            }
          } else {
            // Going back to the default choice resets the wizard's default values first, then
            // rebuilds the fourth page from them.
            rdcWizard.resetDefaultEsValues();
            rdcWizard.createNewFourthPage();
            holdRadioButtonSelection =
                RDCWizardThirdPage.rdcWizardThirdPageRadioDefault;
            super.nextPressed();
          }
        } else {
          if (((RDCWizardThirdPage) getCurrentPage())
              .getRadioButtonSelection()
              .compareTo(RDCWizardThirdPage.rdcWizardThirdPageRadioCustom) == 0) {

            // holdCustomEsFileName was stored when the custom choice was saved. A different path
            // means the new file is parsed and the page rebuilt, while the same path just moves
            // on.
            if (holdCustomEsFileName
                .compareTo(((RDCWizardThirdPage) getCurrentPage())
                    .getCustomEsResource().getLocation().toOSString()) != 0) {

              if (rdcWizard
                  .canParseCustomEsFile(((RDCWizardThirdPage) getCurrentPage())
                      .getCustomEsResource().getLocation().toOSString())) {
                rdcWizard.createNewFourthPage();
                holdCustomEsFileName =
                    ((RDCWizardThirdPage) getCurrentPage())
                        .getCustomEsResource().getLocation().toOSString();
                super.nextPressed();
              }
            } else {
              super.nextPressed();
            }
          } else {
            super.nextPressed();
          }
        }
      }

    }

  }

  /**
   * The title gains the selection when leaving page one, so going back from page two restores the
   * plain title.
   */
  protected void backPressed() {
    if (getCurrentPage().getName().compareTo(
        RDCConstants.rdcWizardSecondPageName) == 0) {
      ((Wizard) rdcWizard).setWindowTitle(RDCConstants.rdcWizardTitle);
    }
    super.backPressed();
  }

}
