/*
 * Edits where one grammar or audio test entry gets its data: a file, a directory, a manifest or a
 * URI. The constructor reads the entry's current value and type from the wizard's DOM element and
 * seeds a Properties map keyed "file", "directory", "manifest" and "uri", so each radio choice can
 * restore the value last held for it. createControl builds the radio buttons, one text field and a
 * Browse button; choosing a radio calls updateButtons and refills the field from that map, while
 * typing or browsing sets page completion and passes the text through setValue. ModifyEntryWizard
 * reads getSelectedType and getValue when Finish is pressed, and the last browsed location is kept
 * through static methods of AddNewEntryTypePage.
 */
package com.ibm.voicetools.grammar.testtool.batch.addwizard;

import com.ibm.voicetools.grammar.testtool.batch.GrammarTest;
import com.ibm.voicetools.grammar.testtool.batch.MRCPTestToolPlugin;
import com.ibm.voicetools.grammar.testtool.batch.TranscriptionManager;
import com.ibm.voicetools.grammar.testtool.batch.manifest.Manifest;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Lets the user enter the URL, directory, file or manifest.
 */
public class ModifyEntryTypePage extends WizardPage implements
		IEntryWizardConstants
{
	private ModifyEntryWizard wizard;
	/**
	 * Holds one of the TYPE_ constants; the constructor always replaces this initial 0 before any
	 * control exists.
	 */
	private int selectedType = 0;
	private Composite tool = null;
	private Shell shell = null;
	/**
	 * Taken from the creating thread at construction, then replaced in createControl by the
	 * display of the page's shell.
	 */
	private Display display = Display.getCurrent();
	private Label textCtrlLabel = null;
	private Text textBrowse = null;
	private Button buttonBrowse = null;
	private Button buttonManifestConvert = null;
	
	/**
	 * The text last passed to setValue, which is what getValue hands to the wizard on Finish.
	 */
	private String entryValue = null;
	
	/**
	 * Remembers one value per type key, so switching radio buttons back and forth restores what
	 * each type last held instead of clearing the field.
	 */
	private Properties prop = new Properties();
	
 /**
	 * Constructor for ModifyEntryTypePage.
	 * 
	 * @param pageName
	 */
	public ModifyEntryTypePage(String pageName, Wizard wizard)
	{
		super(pageName);
		// The cast requires a ModifyEntryWizard, and this field must be set before getCategory and
		// getNode run below, because both go through it.
		this.wizard = (ModifyEntryWizard)wizard;

		setTitle(MRCPTestToolPlugin.getResourceString(getName() + ".title"));
		setDescription(MRCPTestToolPlugin.getResourceString(getName()
				+ ".description"));

		String value = null;
		String type = null;
		String transcription = null;
		
		if (getCategory() == IEntryWizardConstants.CATEGORY_GRAMMAR)
		{
			value = ((Element)getNode()).getAttribute("grammar");
			type = ((Element)getNode()).getAttribute("grammar_type");
		}
		else // CATEGORY_AUDIO
		{
			value = ((Element)getNode()).getAttribute("audio");
			type = ((Element)getNode()).getAttribute("audio_type");
		}
		// The transcription attribute seeds the "manifest" key; when the entry's own type is
		// manifest, the branch below overwrites it with the entry value.
		transcription = ((Element)getNode()).getAttribute("transcription");
		if (transcription != null)
			prop.setProperty("manifest", transcription);
		
		// The type attribute picks the preselected radio. For example, grammar_type="uri" stores
		// the value under "uri" and selects TYPE_URI. Any other string, including an empty one,
		// falls through to directory.
		if (type.equals("file"))
		{
			prop.setProperty("file", value);
			setSelectedType(IEntryWizardConstants.TYPE_FILE);
		}
		else if (type.equals("manifest"))
		{
			prop.setProperty("manifest", value);
			setSelectedType(IEntryWizardConstants.TYPE_MANIFEST);
		}
		else if (type.equals("uri"))
		{
			prop.setProperty("uri", value);
			setSelectedType(IEntryWizardConstants.TYPE_URI);
		}
		else // must be directory
		{
			prop.setProperty("directory", value);
			setSelectedType(IEntryWizardConstants.TYPE_DIRECTORY);
		}

		// Runs after setSelectedType so the value lands under the matching key. A non-URI value
		// also seeds the shared default directory if none is set yet.
		setValue(value);		
		setWizard(wizard);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		// The shell captured here is the parent of every Browse dialog, so those dialogs can only
		// open after this method has run.
		tool = parent;
		shell = tool.getShell();
		display = shell.getDisplay();

		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(tool, "com.ibm.voicetools.grammar.batchtest.doc.batch_gram_data");

		// Read once to preselect the radio that matches the type loaded by the constructor.
		int selectedType = getSelectedType();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout grid = new GridLayout();
		composite.setLayout(grid);

		String message;

		message = MRCPTestToolPlugin.getResourceString(getName()
				+ ".description");
		createLabel(composite, message);

		Button fileButton = createRadioButton(composite, MRCPTestToolPlugin
				.getResourceString(getName() + ".file"));
		if (selectedType == IEntryWizardConstants.TYPE_FILE)
		{
			fileButton.setSelection(true);
		}
		fileButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Acts only on a real change of type. The type is set before setText so that the
				// modify listener's setValue stores the new text under the new type's key, not the
				// old one.
				if ((getSelectedType() != IEntryWizardConstants.TYPE_FILE))
				{
					setSelectedType(IEntryWizardConstants.TYPE_FILE);

					updateButtons();
					String file = prop.getProperty("file");
					if (file == null)
						file = "";
					textBrowse.setText(file);
					buttonBrowse.setFocus();
				}
			}
		});

		Button directoryButton = createRadioButton(composite,
				MRCPTestToolPlugin.getResourceString(getName() + ".directory"));
		if (selectedType == IEntryWizardConstants.TYPE_DIRECTORY)
		{
			directoryButton.setSelection(true);
		}
		directoryButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				if ((getSelectedType() != IEntryWizardConstants.TYPE_DIRECTORY))
				{
					setSelectedType(IEntryWizardConstants.TYPE_DIRECTORY);

					updateButtons();
					// The directory choice shows the shared default directory rather than the
					// remembered "directory" value; if there is none, the field keeps its previous
					// text.
					File dir = ModifyEntryTypePage.this.getDefaultDirectory();
					if (dir != null)
					{
						textBrowse.setText(dir.getAbsolutePath());
					}
					buttonBrowse.setFocus();
				}
			}
		});

		Button manifestButton = createRadioButton(composite,
				MRCPTestToolPlugin.getResourceString(getName() + ".manifest"));
		if (selectedType == IEntryWizardConstants.TYPE_MANIFEST)
		{
			manifestButton.setSelection(true);
		}
		manifestButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				if ((getSelectedType() != IEntryWizardConstants.TYPE_MANIFEST))
				{
					setSelectedType(IEntryWizardConstants.TYPE_MANIFEST);

					updateButtons();
					String man = prop.getProperty("manifest");
					File dir = getDefaultDirectory();
					// With no remembered manifest, the transcription file that
					// TranscriptionManager derives for the default directory is offered instead.
					if (((man == null) || (man.length() == 0)) && (dir != null))
					{
						File man1 = TranscriptionManager.getXcrFile(dir);
						man = man1.getAbsolutePath();
					}
					textBrowse.setText(man);
					buttonBrowse.setFocus();
				}
			}
		});

		Button uriButton = createRadioButton(composite, MRCPTestToolPlugin
				.getResourceString(getName() + ".uri"));
		if (selectedType == IEntryWizardConstants.TYPE_URI)
		{
			uriButton.setSelection(true);
		}
		uriButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				if (getSelectedType() != IEntryWizardConstants.TYPE_URI)
				{
					setSelectedType(IEntryWizardConstants.TYPE_URI);

					updateButtons();
					String uri = prop.getProperty("uri");
					if (uri == null)
						uri = "";
					textBrowse.setText(uri);
					// URI is the only editable type, so focus goes to the text itself with its
					// contents selected, ready to be overwritten.
					textBrowse.selectAll();
					textBrowse.setFocus();
				}
			}
		});

		createVerticalSpacer(composite, 1);

		// Grammar type file selection area
		textCtrlLabel = createLabel(composite, null);

		textBrowse = new Text(composite, SWT.SINGLE | SWT.BORDER);
		textBrowse.setToolTipText(MRCPTestToolPlugin
				.getResourceString(getName() + ".BrowseText.tooltip"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		textBrowse.setLayoutData(gd);

		// Filled before the modify listener is attached, so the loaded value does not run through
		// validation or setValue a second time.
		if (entryValue != null)
		{
			textBrowse.setText(entryValue);
		}

		textBrowse.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				String temp = textBrowse.getText();

				// Empty text only marks the page incomplete; setValue is skipped.
				if ((temp == null) || (temp.length() < 1))
				{
					setPageComplete(false);
				}
				else
				{
					if (getSelectedType() == IEntryWizardConstants.TYPE_URI)
					{
						boolean valid = false;
						try
						{
							// The parsed object is not used; constructing it is the syntax check,
							// and a failure is caught below with valid left false.
							URI uri = new URI(temp);
							switch (getCategory())
							{
								case IEntryWizardConstants.CATEGORY_GRAMMAR:
									valid = true;
									break;
								case IEntryWizardConstants.CATEGORY_AUDIO:
									valid = GrammarTest.isAudioFile(temp);
									break;
							}
						}
						catch (URISyntaxException e)
						{
						}
						setPageComplete(valid);
					}
					else
					{
						// Other types only reach this field through Browse or a radio default, so
						// any non-empty text counts as complete.
						setPageComplete(true);
					}
					// The text is stored even when a URI is judged invalid; only page completion
					// reflects the check.
					setValue(textBrowse.getText());
				}
			}
		});

		Composite compositeBrowseButtons = new Composite(composite, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		compositeBrowseButtons.setLayout(gridLayout);
		buttonBrowse = createPushButton(compositeBrowseButtons,
				MRCPTestToolPlugin.getResourceString(getName()
						+ ".BrowseButton.label"));
		buttonBrowse.setToolTipText(MRCPTestToolPlugin
				.getResourceString(getName() + ".BrowseButton.tooltip"));
		buttonBrowse.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// There is no URI case because updateButtons hides the Browse button for that
				// type.
				switch (getSelectedType())
				{
				case IEntryWizardConstants.TYPE_FILE:
					ModifyEntryTypePage.this.doFileBrowse(getCategory());
					break;
				case IEntryWizardConstants.TYPE_DIRECTORY:
					doDirectoryBrowse();
					break;
				case IEntryWizardConstants.TYPE_MANIFEST:
				case IEntryWizardConstants.TYPE_MANIFEST_CONV:
					ModifyEntryTypePage.this.doManifestBrowse(getCategory());
					break;
				}
			}
		});

		// Must run after the label, text field and Browse button exist, since updateButtons uses
		// all three.
		updateButtons();

		setControl(composite);
	}

	/**
	 * Updates the page's controls to reflect the current state of this page's
	 * properties.
	 */
	private void updateButtons()
	{
		// File, directory and manifest make the field read-only, so their values come only from
		// Browse or the radio defaults. TYPE_MANIFEST_CONV hides Browse and leaves the label text
		// unchanged.
		switch (getSelectedType())
		{
		case IEntryWizardConstants.TYPE_FILE:
			textCtrlLabel.setText(MRCPTestToolPlugin.getResourceString(getName()
					+ ".textCtrl.label.TYPE_FILE"));
			textBrowse.setEditable(false);
			buttonBrowse.setVisible(true);
			break;
		case IEntryWizardConstants.TYPE_DIRECTORY:
			textCtrlLabel.setText(MRCPTestToolPlugin.getResourceString(getName()
					+ ".textCtrl.label.TYPE_DIRECTORY"));
			textBrowse.setEditable(false);
			buttonBrowse.setVisible(true);
			break;
		case IEntryWizardConstants.TYPE_MANIFEST:
			textCtrlLabel.setText(MRCPTestToolPlugin.getResourceString(getName()
					+ ".textCtrl.label.TYPE_MANIFEST"));
			textBrowse.setEditable(false);
			buttonBrowse.setVisible(true);
			break;
		case IEntryWizardConstants.TYPE_MANIFEST_CONV:
			textBrowse.setEditable(false);
			buttonBrowse.setVisible(false);
			break;
		case IEntryWizardConstants.TYPE_URI:
			textCtrlLabel.setText(MRCPTestToolPlugin.getResourceString(getName()
					+ ".textCtrl.label.TYPE_URI"));
			textBrowse.setEditable(true);
			buttonBrowse.setVisible(false);

			String temp = textBrowse.getText();
			switch (getCategory())
			{
			case IEntryWizardConstants.CATEGORY_GRAMMAR:
				break;
			case IEntryWizardConstants.CATEGORY_AUDIO:
				break;
			}
			break;
		}
	}

	private Group createGroup(Composite parent, String title)
	{
		Group group = new Group(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		group.setLayout(layout);
		group.setText(title);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		group.setLayoutData(gd);
		return group;
	}

	private Label createLabel(Composite parent, String text)
	{
		Label label = new Label(parent, SWT.WRAP);
		if (text != null)
		{
			label.setText(text);
		}

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// A zero width hint with horizontal fill makes the wrapping label take the column width
		// instead of widening the page to fit its whole text.
		gd.widthHint = 0;
		label.setLayoutData(gd);

		return label;
	}

	protected void createVerticalSpacer(Composite comp, int colSpan)
	{
		// An empty label used only to add vertical space, spanning colSpan grid columns.
		Label label = new Label(comp, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = colSpan;
		label.setLayoutData(gd);
		label.setFont(comp.getFont());
	}

	/**
	 * Creates a radio button with the given name (button label text).
	 */
	private Button createRadioButton(Composite parent, String name)
	{
		Button button = new Button(parent, SWT.RADIO);
		button.setText(name);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.widthHint = 0;
		button.setLayoutData(gd);
		return button;
	}

	/**
	 * Creates a push button with the given name (button label text).
	 */
	private Button createPushButton(Composite parent, String name)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(name);
		return button;
	}

	public IWizardPage getNextPage()
	{
		return (super.getNextPage());
	}
	
	/**
	 * Return whether the page is complete and the next page can be flipped to.
	 */
	public boolean canFlipToNextPage()
	{
		boolean result = false;

		boolean complete = isPageComplete();
		// Both conditions are needed, so this is false on the last page even when the page is
		// complete.
		if (complete && (getNextPage() != null))
		{
			result = true;
		}
		return result;
	}

	/**
	 * Returns the type index of the selected entry. See the TYPE_ constants in
	 * the IEntryWizardConstants interface.
	 */
	public int getSelectedType()
	{
		return selectedType;
	}

	/**
	 * Returns the value specified in the dialog for the selected type. For
	 * example, if the type is TYPE_FILE, this function will return the name of
	 * the file selected by the user.
	 */
	public String getValue()
	{
		return entryValue;
	}
	
	private void setValue(String value)
	{
		// The key is chosen from the current type, so callers must set the type first.
		int type = getSelectedType();
		entryValue = value;
		
		// URIs never seed the default directory, and an already-set default directory is never
		// replaced here.
		if ((type != IEntryWizardConstants.TYPE_URI) && 
			   (value != null) && (value.length() > 0))
		{
			if (getDefaultDirectory() == null)
				this.setDefaultDirectory(value);
		}
		switch (type)
		{
		// TYPE_MANIFEST_CONV shares the "manifest" key, and any type not listed is stored as
		// "directory", which mirrors the constructor's fallback.
		case IEntryWizardConstants.TYPE_MANIFEST:
		case IEntryWizardConstants.TYPE_MANIFEST_CONV:
			prop.setProperty("manifest", value);
			break;
		case IEntryWizardConstants.TYPE_URI:
			prop.setProperty("uri", value);
			break;
		case IEntryWizardConstants.TYPE_FILE:
			prop.setProperty("file", value);
			break;
		default:
			prop.setProperty("directory", value);
			break;
		}
	}

	public void setSelectedType(int value)
	{
		selectedType = value;
	}


	private boolean containsValidFile(String path)
	{
		// A null path, from a cancelled directory dialog, returns false without showing a warning.
		if (path == null)
			return false;

		File directory = new File(path);
		File[] files = null;
		final int category = getCategory();
		FileFilter filter = new FileFilter()
		{
			public boolean accept(File f)
			{
				if (category == IEntryWizardConstants.CATEGORY_GRAMMAR)
					return GrammarTest.isGrammarFile(f.getName());
				else
					return GrammarTest.isAudioFile(f.getName());
			}
		};
		// listFiles returns null when the path is not a readable directory; that case and an empty
		// match both reach the warning below.
		files = directory.listFiles(filter);
		if ((files != null) && (files.length >= 1))
			return true;

		String msg = MRCPTestToolPlugin.getFormattedResourceString(getName()
				+ ".NoFilesInDirectory.message", path);
		Shell shell = this.getWizard().getContainer().getShell();
		// A fresh image is made for each warning and disposed after open, which blocks until the
		// user dismisses the dialog.
		Image image = ImageDescriptor
				.createFromFile(this.getClass(), "images/warning_obj.gif")
				.createImage();
		new MessageDialog(shell, null, image, msg,
				MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0).open();
		image.dispose();
		return false;
	}

	protected void doDirectoryBrowse()
	{
		DirectoryDialog db = new DirectoryDialog(shell);
		String dir = null;
		dir = null;
		db.setText(MRCPTestToolPlugin.getResourceString(getName()
				+ ".DirectoryDialog.title"));
		db.setMessage(MRCPTestToolPlugin.getResourceString(getName()
				+ ".DirectoryDialog.message"));

		File defaultDir = getDefaultDirectory();
		if (defaultDir != null)
			db.setFilterPath(defaultDir.getAbsolutePath());

		dir = db.open();
		// Cancelling, or picking a folder with no grammar or audio files for this category, marks
		// the page incomplete and leaves the text unchanged.
		boolean complete = containsValidFile(dir);
		setPageComplete(complete);
		if (complete)
		{
			// setText fires the modify listener, which passes the path through setValue.
			textBrowse.setText(dir);
			setDefaultDirectory(dir);
		}
	}

	private void doFileBrowse(int category)
	{
		FileDialog fd = new FileDialog(shell, SWT.OPEN);
		String file = null;
		fd.setText(MRCPTestToolPlugin.getResourceString(getName()
				+ ".FileDialog.title"));
		if (category == CATEGORY_GRAMMAR)
		{
			fd.setFilterNames(GRAMMAR_FILTER_NAMES);
			fd.setFilterExtensions(GRAMMAR_FILTER_EXTS);
		}
		else
		// AUDIO
		{
			fd.setFilterNames(AUDIO_FILTER_NAMES);
			fd.setFilterExtensions(AUDIO_FILTER_EXTS);
		}

		File defaultDir = getDefaultDirectory();
		if (defaultDir != null)
			fd.setFilterPath(defaultDir.getAbsolutePath());

		file = fd.open();
		// Cancelling marks the page incomplete and leaves the text as it was.
		boolean complete = (file != null);
		setPageComplete(complete);
		if (complete)
		{
			textBrowse.setText(file);
			setDefaultDirectory(file);
		}
	}

	private void doManifestBrowse(int category)
	{
		FileDialog fd = new FileDialog(shell, SWT.OPEN);
		String file = null;
		fd.setText(MRCPTestToolPlugin.getResourceString(getName()
				+ ".ManifestDialog.title"));

		if (category == CATEGORY_GRAMMAR)
		{
			fd.setFilterNames(GRAMMAR_MANIFEST_NAMES);
			fd.setFilterExtensions(GRAMMAR_MANIFEST_EXTS);
		}
		else
		// AUDIO
		{
			fd.setFilterNames(AUDIO_MANIFEST_NAMES);
			fd.setFilterExtensions(AUDIO_MANIFEST_EXTS);
		}

		File defaultDir = getDefaultDirectory();
		if (defaultDir != null)
			fd.setFilterPath(defaultDir.getAbsolutePath());

		file = fd.open();
		if (file != null)
		{
			if (category == CATEGORY_GRAMMAR)
			{
				// The extension check is case-sensitive. For example, "tests" becomes "tests.gmf",
				// and "A.GMF" becomes "A.GMF.gmf".
				if (!file.endsWith(".gmf"))
				{
					file += ".gmf";
				}
			}
			else
			// AUDIO
			{
				if (!file.endsWith(".xcr"))
				{
					file += ".xcr";
				}
			}
			File temp = new File(file);
			// For a manifest that does not exist yet, the user is asked whether to create an empty
			// one. Declining, or a creation error, clears file so the page ends up incomplete.
			if (!temp.exists())
			{
				if (getSelectedType() == IEntryWizardConstants.TYPE_MANIFEST_CONV) 
				{
					;
				}
				else
				{
					String title = MRCPTestToolPlugin
							.getResourceString(getName()
									+ ".CreateManifest.title");
					String msg = MRCPTestToolPlugin.getFormattedResourceString(
							getName() + ".CreateManifest.message", file);
					boolean result = MessageDialog.openQuestion(shell, title,
							msg);
					if (result)
					{
						try
						{
							Manifest.create(temp);
						}
						catch (IOException ioe)
						{
							ioe.printStackTrace();
							file = null;
						}
					}
					else
					{
						file = null;
					}
				}
			}
		}
		boolean complete = (file != null);
		
		// In conversion mode the current field text is the input and the chosen file is the
		// target. An empty field makes the page incomplete, and otherwise completion depends on
		// the result of convertToManifest.
		if (getSelectedType() == IEntryWizardConstants.TYPE_MANIFEST_CONV) 
		{
			// do the convert here
			String input = textBrowse.getText();
			if ((input != null) && (input.length() >= 1))
			{
				complete = GrammarTest.convertToManifest(shell, file, input);
			}
			else
			{
				complete = false;
			}
		}
		
		if (complete)
		{
			textBrowse.setText(file);
			setDefaultDirectory(file);
		}

		// Set last so that it reflects both the existence check and any conversion result.
		setPageComplete(complete);
	}

	private int getCategory()
	{
		return wizard.getCategory();
	}

	private Node getNode()
	{
		return wizard.getNode();
	}
	
	private File getDefaultDirectory()
	{
		// Both wizards read and write the same default directory through AddNewEntryTypePage's
		// static accessors.
		return AddNewEntryTypePage.getDefaultDirectory();
	}
	
	private void setDefaultDirectory(String path)
	{
		AddNewEntryTypePage.setDefaultDirectory(path);
	}
}
