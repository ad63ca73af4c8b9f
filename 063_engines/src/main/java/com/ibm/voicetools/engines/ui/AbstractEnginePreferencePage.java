package com.ibm.voicetools.engines.ui;

import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.nls.EngineResourceHandler;
import com.ibm.voicetools.engines.registry.EngineDescriptor;
import com.ibm.voicetools.engines.registry.LocaleDescriptor;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Abtract class that provides common methods for engine UI pages.
 * 
 *  
 */
public abstract class AbstractEnginePreferencePage extends PreferencePage
		implements IWorkbenchPreferencePage {

	/**
	 * Created by createLanguageSelectionCombo; setLocale and getSelectedLocale need that call to
	 * have run first.
	 */
	private Combo combo;
	/**
	 * The warning labels exist only after addLanguageSelectionPanel ran with an engine present,
	 * and setLanguageWarning needs them.
	 */
	private Label warningTextLabel; // label message for language
									// configurations
	private Label warningIconLabel;
	
	/**
	 * no-op constructor
	 */
	protected AbstractEnginePreferencePage() {
		super();
	}

	/**
	 * This method returns the engine id of this preference page.
	 * 
	 * @return string containing identification for this engine
	 */
	abstract protected String getEngineInterfaceId();

	/**
	 * This method adds a combo box of all available locales for the specified
	 * engine. It pre-selects the locale set on the engine. Selecting an entry
	 * calls <code>localeChanged</code>.
	 * 
	 * @param parent
	 *                   composite to which the combo should be added
	 * @return Combo containing the locales
	 */
	protected Combo createLanguageSelectionCombo(Composite parent) {

		combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SINGLE);

		// put all locales into the combo
		EngineDescriptor eDesc = getEngineDescriptor();
		// Requires an engine; addLanguageSelectionPanel checks for one before calling this.
		Locale currentLocale = getEngine().getLocale();

		// Fill in the box according to the user's default locale.
		Locale localeOrder = Locale.getDefault();
		// Works on a sorted copy, ordered by display name in the user's default locale, so the
		// list reads alphabetically in the UI language.
		LocaleDescriptor[] locales = sort(eDesc.getLocaleDescriptors(),
				localeOrder);

		// Stays -1 when no locale equals the engine's current one, leaving the combo with no
		// selection.
		int select = -1;
		for (int i = 0; i < locales.length; ++i) {
			LocaleDescriptor desc = locales[i];
			Locale locale = desc.getLocale();
			String localeText = desc.getDisplayName(localeOrder);

			// Item i and data key String.valueOf(i) are added together, so an item's index is the
			// key for its Locale. getSelectedLocale and setLocale rely on this pairing, so items
			// must not be reordered or removed without moving the data too.
			combo.add(localeText); // add server locale name to visible combo
			// box
			combo.setData(String.valueOf(i), locale); // add data object to
			// box
			// keep reference to default
			if (locale.equals(currentLocale)) {
				select = i;
			}
		}
		// if there are items and a match then set combo to current value
		if (select >= 0) {
			combo.select(select);
		}
		combo.setToolTipText(EngineResourceHandler
				.getString("EnginePreferencePage.message")); //$NON-NLS-1$

		// Each selection passes the chosen Locale to localeChanged, which subclasses may override.
		combo.addSelectionListener(new LocaleSelectionListener(this));

		return combo;

	}

	/**
	 * This method is called when the user selects a new language. Java docs for
	 * default implmenetaton It sets the locale for the engine. If you
	 * override, you should do the same.
	 * 
	 * @param locale
	 */
	protected void localeChanged(Locale locale) {
		// default is to update engine locale. this may have side effect of
		// changing
		// language of UI.
		getEngineDescriptor().localeChanged(locale);
	}

	/**
	 * Selects the specified locale in the combo
	 * 
	 * @param locale
	 *                   to select
	 */
	protected void setLocale(String locale) {
		String[] localeItems = combo.getItems();
		for (int i = 0; i < localeItems.length; i++) {
			// Matches on the Locale.toString form, e.g. "en_US". If nothing matches, the current
			// selection is left as is.
			Locale currentLocale = (Locale) combo.getData(String.valueOf(i));
			if (currentLocale != null
					&& currentLocale.toString().equals(locale)) {
				combo.select(i);
				break;
			}
		}
	}

	/**
	 * Sorts locales in specified order
	 * 
	 * @param locales
	 *                   locales to sort
	 * @param order
	 *                   ordering to sort by
	 * @return copy of locales sorted by display names
	 */
	protected LocaleDescriptor[] sort(final LocaleDescriptor[] locales,
			final Locale order) {

		LocaleDescriptor[] list = new LocaleDescriptor[locales.length];
		System.arraycopy(locales, 0, list, 0, locales.length);
		// The comparison ignores case. Arrays.sort on objects is stable, so equal names keep their
		// input order. The caller's array is never reordered.
		Arrays.sort(list, new Comparator() {

			public int compare(Object obj1, Object obj2) {
				LocaleDescriptor ld1 = (LocaleDescriptor) obj1;
				LocaleDescriptor ld2 = (LocaleDescriptor) obj2;
				return (ld1.getDisplayName(order)
						.compareToIgnoreCase(ld2.getDisplayName(order)));
			}
		});
		return list;
	}

	/**
	 * this method returns the locale of the selected item in the combo
	 * 
	 * @return the locale of the selected item in the combo
	 */
	protected Locale getSelectedLocale() {
		// With no selection the index is -1, nothing is stored under "-1", and null is returned.
		int selectionIndex = combo.getSelectionIndex();
		String dataindex = String.valueOf(selectionIndex);
		Locale locale = (Locale) combo.getData(dataindex);
		return locale;
	}

	protected Label getLocaleMessage(Composite parent) {
		Label fSetLocaleMessage = new Label(parent, SWT.WRAP);
		fSetLocaleMessage.setText(EngineResourceHandler
				.getString("EnginePreferencePage.localeMessage"));
		GridData gd = new GridData();
		// Spans both columns of the two-column group, so the combo starts on the next row. The
		// width hint keeps the wrapped text about 200 pixels wide.
		gd.horizontalSpan = 2;
		gd.widthHint = 200;
		gd.heightHint = 80;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		fSetLocaleMessage.setLayoutData(gd);
		return fSetLocaleMessage;
	}

	protected void addLanguageSelectionPanel(Composite composite,
			int horizontalSpan) {
		// Without an engine no panel is built, leaving the combo and both warning labels null.
		if (getEngine() != null) {
			String title = EngineResourceHandler
					.getString("EnginePreferencePage.languageTitle"); //$NON-NLS-1$
			Group languages = new Group(composite, SWT.NONE);
			languages.setText(title);
			GridData gd = new GridData(GridData.FILL);
			gd.horizontalAlignment = GridData.FILL;
			gd.grabExcessHorizontalSpace = true;
			gd.widthHint = 420;
			gd.horizontalSpan = horizontalSpan;
			languages.setLayoutData(gd);
			GridLayout gl = new GridLayout(2, false); // not same width
			languages.setLayout(gl);
			getLocaleMessage(languages);
			Combo newCombo = createLanguageSelectionCombo(languages);
			newCombo.setLayoutData(new GridData());

			Composite groupSec = new Composite(composite, SWT.NONE);
			GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
			gd1.horizontalSpan = horizontalSpan;
			gd1.grabExcessHorizontalSpace = true;
			groupSec.setLayoutData(gd1);
			groupSec.setLayout(new GridLayout(2, false)); // not same width
			warningIconLabel = new Label(groupSec, SWT.NONE);
			warningIconLabel.setLayoutData(new GridData());
			warningIconLabel.setImage(JFaceResources
					.getImage("dialog_messasge_warning_image"));
			warningTextLabel = new Label(groupSec, SWT.LEFT | SWT.H_SCROLL);
			//markup text label for language configuration
			GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
			gd2.grabExcessHorizontalSpace = true;
			warningTextLabel.setLayoutData(gd2);
			// Both labels stay hidden until setLanguageWarning receives non-empty text.
			warningTextLabel.setVisible(false);
			warningIconLabel.setVisible(false);
		}
	}

	/**
	 * sets the language warning at the bottom of the page if something has gone wrong
	 * with the configuration
	 * 
	 * @param s error message to set, overwrites existing text
	 */
	protected void setLanguageWarning(String s) {
		// Null and empty text both clear and hide the warning.
		if (s != null && s.length() > 0) {
			warningTextLabel.setText(s);
			warningTextLabel.setVisible(true);
			warningIconLabel.setVisible(true);
		} else {
			warningTextLabel.setText(""); //$NON-NLS-1$
			warningTextLabel.setVisible(false);
			warningIconLabel.setVisible(false);
		}
	}

	/**
	 * gets the engine associated with this preference page
	 * 
	 * @return engine
	 * 			that this preference page is associated with
	 */
	protected EngineInterface getEngine() {
		EngineDescriptor desc = getEngineDescriptor();
		return (desc != null) ? desc.getEngineImplementation() : null;
	}

	/**
	 * gets the engine descriptor associated with this preference page 
	 * 
	 * @return the egine descriptor associated with this preference page
	 */
	protected EngineDescriptor getEngineDescriptor() {
		// The descriptor is looked up again on every call; nothing is cached on the page.
		return EnginesPlugin.getEngineDescriptorWithId(
				getEngineInterfaceId());
	}
	
	/**
	 * adds a vertical spacer to this preference page
	 * 
	 * @param contents Composite to add spacer to
	 * @param horizontalSpan horizontal span of spacer
	 */
	protected void addVerticalSpacer(Composite contents, int horizontalSpan) {
		Label vSpacerLabel = new Label(contents, SWT.NONE);
		GridData gd0 = new GridData(GridData.FILL_HORIZONTAL);
		gd0.horizontalSpan = horizontalSpan;
		vSpacerLabel.setLayoutData(gd0);
	}

	static class LocaleSelectionListener extends SelectionAdapter {
		private final AbstractEnginePreferencePage page;

		LocaleSelectionListener(AbstractEnginePreferencePage page) {
			this.page = page;
		}

		/**
		 * Runs on each combo selection and forwards the chosen locale to the page's localeChanged.
		 */
		public void widgetSelected(SelectionEvent event) {
			page.localeChanged(page.getSelectedLocale());
		}
	}
}
