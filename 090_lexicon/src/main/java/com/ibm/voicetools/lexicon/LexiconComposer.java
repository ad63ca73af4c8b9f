/*
 * Shows a Swing window in which the user builds an IPA pronunciation from buttons and text, while
 * the calling SWT shell waits. compose() disables the shell and builds the frame, which fills its
 * layout from the worker's example list. It then pumps SWT events until hide() or
 * setVisible(false) sets the shared done flag, and returns whatever setResult stored. OK and Hear
 * first run warnInvalidIPA, which applies the vowel and stress checks and asks the user through an
 * SWT message box. The checks record invalidStartIndex and invalidEndIndex so the offending text
 * can be selected.
 */
package com.ibm.voicetools.lexicon;

import com.ibm.voicetools.ide.Log;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * This is used to compose pronunciations.
 */
public class LexiconComposer extends JFrame
{
	private JButton okButton;
	private JButton cancelButton;
	private JButton speakButton;
    /**
     * Set to true as the last step of createContents, which runs inside the constructor; compose
     * polls it through isInitialized.
     */
    private boolean bInitialized = false;
	/**
	 * Holds the SWT button id chosen in the warning box; warnInvalidIPA resets it to SWT.YES
	 * before checking, so valid input counts as accepted.
	 */
	private int messageBoxResult;

	/**
	 * Accepts the text unless warnInvalidIPA reports that the user rejected an invalid
	 * pronunciation; in that case the dialog stays open.
	 */
	private Action okAction = new AbstractAction()
	{
		public void actionPerformed(ActionEvent ae)
		{
			String result = field.getText();
			messageBoxResult = SWT.OK;
			if (!warnInvalidIPA(result))
			{
				// The result must be stored before hide(), because hide() sets done and compose
				// reads getResult as soon as its loop sees that flag.
				setResult(result);
				hide();
			}
			else
			{
				// Selects the range last recorded by the two validators, so the user sees which
				// word broke a rule.
				field.setSelectionStart(invalidStartIndex);
				field.setSelectionEnd(invalidEndIndex);
			}
		}
	};

	/**
	 * Leaves result untouched, so after Cancel compose returns null.
	 */
	private Action cancelAction = new AbstractAction()
	{
		public void actionPerformed(ActionEvent ae)
		{
			hide();
		}
	};

	/**
	 * Same check as OK, but speaks the text through the worker and keeps the dialog open.
	 */
	private Action speakAction = new AbstractAction()
	{
		public void actionPerformed(ActionEvent ae)
		{
			String result = field.getText();
			messageBoxResult = SWT.OK;
			if (!warnInvalidIPA(result))
			{
				worker.sayIPA(result);
			}
			else
			{
				field.setSelectionStart(invalidStartIndex);
				field.setSelectionEnd(invalidEndIndex);
			}
		}
	};

	/**
	 * Inserts the button's IPA string at the caret, replacing any selected text in the field.
	 */
	private Action ipaButtonAction = new AbstractAction()
	{
		public void actionPerformed(ActionEvent ae)
		{
			IPAButton target = (IPAButton) ae.getSource();
			field.replaceSelection(target.getIPAString());
		}
	};

	/**
	 * Written by isValidIPAVowels and isValidIPAStress. The end index is the space after the bad
	 * word, or the string length when that word is last.
	 */
	private int invalidStartIndex, invalidEndIndex;

	/**
	 * The whole layout is built here, so the frame is complete before compose queues it for
	 * display.
	 */
	public LexiconComposer(Shell parentShell, LexiconWorker worker, String ipaPronunciation)
	{
		super(LexiconManager.getResourceString("LexiconComposer.title"));
		this.worker = worker;
		this.parentShell = parentShell;
		createContents(ipaPronunciation);
	}

	/**
	 * A null action yields a disabled button. Turning off focus requests on click keeps the
	 * keyboard focus in the text field.
	 */
	private JButton actionButton(
		Container buttonContainer,
		String title,
		Action action)
	{
		JButton jb = new JButton(title);
		jb.setRequestFocusEnabled(false);
		if (action != null)
		{
			jb.addActionListener(action);
		}
		else
		{
			jb.setEnabled(false);
		}
		buttonContainer.add(jb);
		return jb;
	}

	/**
	 * Lays out vowels, then consonants, then separators in a GridBagLayout starting at row top_y.
	 * Each column takes three grid cells: button, example label and spacer. It returns the
	 * separator group's per-column count, which createContents uses to place the OK row.
	 */
	private int addIPAElements(int top_y)
	{
		// Column count is a balance between callers desire to keep width constant
		// and keep column count small or compact.
		int columns = 1;

		// Start with a roughly square arrangement of the vowel buttons.
		int maxVowelRows = (nVowels - 1) / 3;
		// Grows the vowel column count while its square still fits. For example, 20 vowels give
		// maxVowelRows 6; columns becomes 2 because 2*2<=6 but 3*3>6, and nRows becomes
		// (20+1)/2=10.
		while ((columns + 1) * (columns + 1) <= maxVowelRows)
		{
			columns++;
		}
		nRows = (nVowels + columns - 1) / columns;

		// Guards the modulo and division below; nRows is 0 only when there are no vowels.
		if (nRows > 0)
		{
			int nMaxConsonantColumns = (nConsonants + nRows - 1) / nRows;
			// Reduces the row count from the vowel or the consonant side while the combined column
			// count is too large. With 20 vowels, 24 consonants and 10 rows, consonant columns are
			// (24+9)/10=3, and the test 4<3 fails, so the loop does not run.
			while ((nRows + 2) / 3 < columns + nMaxConsonantColumns - 2)
			{
				int rem = nVowels % nRows;
				if (rem < (nConsonants % nRows) && rem != 0 && columns > 1)
				{
					// Use one vowel column less.
					nRows = (nVowels + columns - 2) / (columns - 1);
				}
				else if (nMaxConsonantColumns > 1)
				{
					// Use one consonant column less.
					nRows = (nConsonants + nMaxConsonantColumns - 2) / (nMaxConsonantColumns - 1);
				}
				else
					break;
				columns = (nVowels + nRows - 1) / nRows;
				nMaxConsonantColumns = (nConsonants + nRows - 1) / nRows;
			}
		}
		Log.log(this, "Number of Vowels: " + nVowels);
		Log.log(this, "Max Vowel Button Width: " + maxVowelButtonWidth);
		Log.log(this, "Number of Consonants: " + nConsonants);
		Log.log(this, "Max Consonant Button Width: " + maxConsonantButtonWidth);
		Log.log(this, "Number of Separators: " + nSeparators);
		Log.log(this, "Max Separator Button Width: " + maxSeparatorButtonWidth);

		// Vowel and separator buttons are padded to the wider of the two groups, so that their
		// text lines up across both blocks.
		int commonButtonWidth = maxVowelButtonWidth >= maxSeparatorButtonWidth ? maxVowelButtonWidth : maxSeparatorButtonWidth;

		for (int i = 0; i < nVowels; i++)
		{
			IPAButton jb = (IPAButton) buttons.elementAt(i);
			if (jb != null)
			{
				fixLength(jb, commonButtonWidth);
				Dimension d = jb.getMinimumSize();
				// The preferred width comes from the group's own maximum plus 4 pixels of room.
				// The extra height keeps the raised bevel from clipping the glyphs.
				d.width = maxVowelButtonWidth + 4;
				d.height += 2;
				jb.setPreferredSize(d);
				jb.setMinimumSize(d);
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill= GridBagConstraints.BOTH;
				gbc.insets = new Insets(0, 5, 0, 5);
				// Vowels fill column-major: index i goes down nRows rows, then moves three cells
				// right for the next column.
				gbc.gridy = i % nRows + top_y;
				gbc.gridx = 3 * (i / nRows);
				gridbag.setConstraints(jb, gbc);
				getContentPane().add(jb);
				if (fontExample != null)
				{
					JLabel jl = new JLabel(jb.getDisplayExampleString());
					jl.setFont(fontExample);
					gbc.gridx++;
					gridbag.setConstraints(jl, gbc);
					getContentPane().add(jl);
					JPanel spacer = new JPanel();
					gbc.gridx++;
					gridbag.setConstraints(spacer, gbc);
					getContentPane().add(spacer);
				}
			}
		}

		// Two vertical fillers at cells 3*columns and 3*columns+1 separate the vowel block from
		// the consonants.
		JPanel filler = new JPanel();
		GridBagConstraints gbc = new GridBagConstraints();
		// A gridheight of 0 equals GridBagConstraints.REMAINDER, so each filler runs to the bottom
		// of its column.
		gbc.gridheight = 0;
		gbc.gridx = 3 * columns;
		gbc.gridy = top_y;
		gbc.fill = GridBagConstraints.VERTICAL;
		gridbag.setConstraints(filler, gbc);
		getContentPane().add(filler);

		filler = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridheight = 0;
		gbc.gridx = 3 * columns + 1;
		gbc.gridy = top_y;
		gbc.fill = GridBagConstraints.VERTICAL;
		gridbag.setConstraints(filler, gbc);
		getContentPane().add(filler);

		for (int i = 0; i < nConsonants; i++)
		{
			IPAButton jb = (IPAButton) buttons.elementAt(i + nVowels);
			if (jb != null)
			{
				fixLength(jb, maxConsonantButtonWidth);
				Dimension d = jb.getMinimumSize();
				d.width = maxConsonantButtonWidth + 4;
				d.height += 2;
				jb.setPreferredSize(d);
				jb.setMinimumSize(d);
				GridBagConstraints gbc2 = new GridBagConstraints();
				gbc2.fill = GridBagConstraints.BOTH;
				gbc2.insets = new Insets(0, 5, 0, 5);
				gbc2.gridy = i % nRows + top_y;
				// The offset of 3*columns+3 puts the first consonant column past the vowel columns
				// and both fillers.
				gbc2.gridx = 3 * (i / nRows + columns) + 3;
				gridbag.setConstraints(jb, gbc2);
				getContentPane().add(jb);
				if (fontExample != null)
				{
					JLabel jl = new JLabel(jb.getExampleString());
					jl.setFont(fontExample);
					gbc2.gridx++;
					gridbag.setConstraints(jl, gbc2);
					getContentPane().add(jl);
					JPanel spacer = new JPanel();
					gbc2.gridx++;
					gridbag.setConstraints(spacer, gbc2);
					getContentPane().add(spacer);
				}
			}
		}

		// Two empty full-width rows, at top_y+nRows+1 and +2, make a vertical gap between the
		// letters and the separators.
		JPanel jp = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridheight = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
		gbc.gridx = 0;
		gbc.gridy = top_y + nRows + 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.ipady = 0;
		gridbag.setConstraints(jp, gbc);
		getContentPane().add(jp);

		jp = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridheight = 2;
		gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
		gbc.gridx = 0;
		gbc.gridy = top_y + nRows + 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.ipady = 0;
		gridbag.setConstraints(jp, gbc);
		getContentPane().add(jp);

		// A ceiling division: 5 separators over 2 vowel columns give 3, which is then used as the
		// number of rows in each separator column.
		int separatorColumns = (nSeparators + columns - 1) / (columns);
		for (int i = 0; i < nSeparators; i++)
		{
			IPAButton jb = (IPAButton) buttons.elementAt(i + nVowels + nConsonants);
			if (jb != null)
			{
				fixLength(jb, commonButtonWidth);
				Dimension d = jb.getMinimumSize();
				d.width = maxSeparatorButtonWidth + 4;
				d.height += 2;
				jb.setPreferredSize(d);
				jb.setMinimumSize(d);
				GridBagConstraints gbc2 = new GridBagConstraints();
				gbc2.fill = GridBagConstraints.BOTH;
				gbc2.insets = new Insets(0, 5, 0, 5);
				// Separators start at top_y+nRows+4, below the gap rows, and fill column-major
				// like the vowels.
				gbc2.gridy = i % separatorColumns + top_y + nRows + 4;
				gbc2.gridx = 3 * (i / separatorColumns);
				gridbag.setConstraints(jb, gbc2);
				getContentPane().add(jb);
				if (fontExample != null)
				{
					JLabel jl = new JLabel(jb.getExampleString());
					jl.setFont(fontExample);
					gbc2.gridx++;
					gridbag.setConstraints(jl, gbc2);
					getContentPane().add(jl);
					JPanel spacer = new JPanel();
					gbc2.gridx++;
					gridbag.setConstraints(spacer, gbc2);
					getContentPane().add(spacer);
				}
			}
		}

		// Is 0 when there are no separators; createContents then reserves one row in its place.
		return separatorColumns;
	}

	/**
	 * Blocks the SWT caller until the composer closes and returns the accepted text, or null if
	 * none was accepted. The shell stays disabled during the call and is re-enabled in finally
	 * even if an exception occurs.
	 */
	public static String compose(
		Shell shell,
		LexiconWorker worker,
		String stringReference)
	{
		String result = null;
		shell.setEnabled(false);
		try
		{
			final LexiconComposer dialogIPA =
				new LexiconComposer(shell, worker, stringReference);
			if (dialogIPA != null)
			{
				Runnable doShow = new Runnable()
				{
					public void run()
					{
						(
							(JComponent) dialogIPA
								.getContentPane())
								.setBorder(new EmptyBorder(20, 20, 20, 20));
						dialogIPA.pack();
						dialogIPA.setVisible(true);
					};
				};
				// Packing and showing happen on the Swing event thread; this thread goes on to
				// pump SWT events.
				SwingUtilities.invokeLater(doShow);
				LexiconManager.setWaitCursor(shell, true);

				Display display = Display.getDefault();
				if (display == null) display = new Display();
								
				int timer = 0;
				// Polls every 100 ms for at most 50 tries. An interrupt sets the timer to 10000,
				// which ends the wait at once.
				while(!dialogIPA.isInitialized() && timer < 50)
				{
					timer++;
					try
					{
						Thread.sleep(100);
					}
					catch(Exception e)
					{
						timer = 10000;
					}
				}
				
				LexiconManager.setWaitCursor(shell, false);
							
				if(dialogIPA.isInitialized())
				{
					// Runs the SWT event loop while the dialog is open. That loop also runs the
					// syncExec block that warnInvalidIPA posts from the Swing thread. The thread
					// sleeps 10 ms when no event is waiting.
					while (dialogIPA.isActiveComposer())
					{
						if (!display.readAndDispatch())
						{
							
							try
							{
								Thread.sleep(10);
							}
							catch (Exception e1)
							{
							}
						}
					}					
				}
				
				// The result is read before disposal, and the dispose is queued on the Swing
				// thread.
				result = dialogIPA.getResult();
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						dialogIPA.dispose();
					}
				});
			}
		}
		finally
		{
			shell.setEnabled(true);
		}
		return result;
	}

	/**
	 * Row 0 holds the text field and the Hear button, row 1 is an empty spacer, and the IPA
	 * buttons start at row 2, followed by the OK and Cancel row.
	 */
	private void createContents(String initValue)
	{

		gridbag = new GridBagLayout();
		getContentPane().setLayout(gridbag);

		try
		{
			URL objURL =
				getClass().getResource("images/pronunciation.gif");
			this.setIconImage(
				Toolkit.getDefaultToolkit().getImage(objURL));
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		this.setResizable(false);
		// Use a Sans Serif font for all.
		this.font = new Font("Lucida Sans Unicode", Font.PLAIN, 14);
		
		// A null fontExample means example words appear inside the button captions. Japanese and
		// Korean locales instead show them as separate labels in a locale font.
		this.fontExample = null;
		if (worker.isLocaleJapanese())
		{
			this.fontExample = new Font("MS PGothic", Font.PLAIN, 14);
		}
		else
		if (worker.isLocale("ko", "KR", true))
		{
			this.fontExample = new Font("Gulim", Font.PLAIN, 14);
		}

		// -------------------------------------------------------------
		// Manually place IPA characters in a text field here
		// -------------------------------------------------------------
		field = new JTextField(initValue);

		// Replacing the document drops the text passed to the constructor, which is why the
		// initial value is set again below.
		field.setDocument(new LexiconDocument());

		field.setFont(font);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(field, gbc);
		getContentPane().add(field);
		// Enter in the field plays the sound only when a synthesizer exists; otherwise no key
		// binding is added.
		if (worker.isSynthesizerAvailable())
		{
			// When user hits enter in text field, play the sound.
			field.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke('\r'), speakAction);
		}

		// -------------------------------------------------------------
		// Set the default
		// -------------------------------------------------------------
		if (initValue != null)
		{
			// The caret is placed at the end, so button clicks append after the existing text.
			field.setText(initValue);
			field.setCaretPosition(initValue.length());
		}

		// -------------------------------------------------------------
		// Hear
		// -------------------------------------------------------------
		JPanel jp = new JPanel();
		speakButton = actionButton(jp, LexiconManager.getResourceString("LexiconComposer.buttonHear"), speakAction);
		speakButton.setEnabled(worker.isSynthesizerAvailable());

		// Put buttons to the right.
		JPanel layoutPanel = new JPanel();
		layoutPanel.setLayout(new BorderLayout());
		layoutPanel.add("East", jp);
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.gridx = GridBagConstraints.RELATIVE;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(layoutPanel, gbc);
		getContentPane().add(layoutPanel);

		// -------------------------------------------------------------
		// Row 1
		// -------------------------------------------------------------
		jp = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER; //end row
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.ipady = 0;
		gridbag.setConstraints(jp, gbc);
		getContentPane().add(jp);

		// -------------------------------------------------------------
		// IPA Letter buttons
		// -------------------------------------------------------------
		mapIPAElements();
		// The buttons must be created first, because addIPAElements reads the vector and the
		// counts and widths that mapIPAElements fills in.
		int separatorColumns = addIPAElements(2);

		// -------------------------------------------------------------
		// Disposition buttons
		// -------------------------------------------------------------
		jp = new JPanel();
		okButton = actionButton(jp, IDialogConstants.OK_LABEL, okAction);
		cancelButton = actionButton(jp, IDialogConstants.CANCEL_LABEL, cancelAction);
		// Put buttons to the right.
		layoutPanel = new JPanel();
		layoutPanel.setLayout(new BorderLayout());
		layoutPanel.add("East", jp);
		gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridx = GridBagConstraints.RELATIVE;
		// The row is 2 (start of the grid) plus nRows plus 3 gap rows, plus the separator count or
		// 1 when there are no separators.
		gbc.gridy = 2 + nRows + 3 + (separatorColumns > 0 ? separatorColumns : 1);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(layoutPanel, gbc);
		getContentPane().add(layoutPanel);
		
		bInitialized = true;
	}

	/**
	 * Sets the enabled state of every IPA button in the vector, skipping null entries.
	 */
	private void enableButtons(boolean yn)
	{
		for (int i = 0; i < buttons.size(); i++)
		{
			IPAButton jb = (IPAButton) buttons.elementAt(i);
			if (jb != null)
			{
				jb.setEnabled(yn);
			}
		}
	}

	/**
	 * Add spaces to a button caption to make a button large enough.
	 * This is a quick-and-dirty way to align IPA characters.
	 * but it seems to get the job done if preferred sizes can be determined.
	 */
	private void fixLength(IPAButton this_jb, int commonButtonLength)
	{
		// Pads by inserting extra spaces at the first space in the caption, so a caption with no
		// space is left unchanged. That happens when fontExample is set and the IPA string has no
		// space.
		String s = this_jb.getText();
		int seps = s.indexOf(' ');
		if (seps == -1)
		{
			return;
		}
		int count = 0;
		do
		{
			// Stops once the width is within 2 pixels of the target. If the last space overshot
			// the target, one space is removed again.
			if (this_jb.getPreferredSize().width >= commonButtonLength - 2)
			{
				if (this_jb.getPreferredSize().width > commonButtonLength)
				{
					this_jb.setText(s.substring(0, seps) + s.substring(seps + 1));
				}
				return;
			}
			s = s.substring(0, seps) + " " + s.substring(seps);
			this_jb.setText(s);
		}
		while (count <= 30);
	}
	private Shell parentShell;
	private LexiconWorker worker;
	private String result = null;

	/**
	 * Stays null unless OK accepted the text.
	 */
	public String getResult()
	{
		return result;
	}

	/**
	 * @see java.awt.Component#hide()
	 */
	public void hide()
	{
		// Setting done is what ends compose's event loop. The flag is set only once, and only the
		// first call sleeps 100 ms.
		if (!done)
		{
			done = true;
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e1)
			{
			}
		}
		super.hide();
	}

	/**
	 * Answers true if currently composing an IPA 
	 * pronunciation.
	 *
	 * @return boolean
	 */
	public boolean isActiveComposer()
	{
		// Remains true until hide() or setVisible(false) first sets done.
		return !done;
	}

	public boolean isInitialized()
	{
		return bInitialized;
	}
	private boolean done = false;

	/**
	 * Answers true if the string conforms to stress 
	 * rules, false otherwise.  Also, records offending indexes.
	 *
	 * These rules ensure there aren't illegal combinations 
	 * of primary and secondar stress.
	 */

	public boolean isValidIPAStress(String s)
	{
		// A space ends a word. A secondary stress (U+02CC) is allowed after a primary stress
		// (U+02C8) in the same word, or when a primary follows later in that word. For example,
		// "ˌkɑn" fails with start 0 and end 4, while "ˌkɑnˈtɛnt" passes because the primary at
		// index 4 sets ok back to true.
		boolean ok = true, primary = false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == ' ')
			{
				// At a word boundary a failed word ends the check with the space as its end index;
				// otherwise the primary flag resets for the next word.
				if (ok) primary = false;
				else
				{
					invalidEndIndex = i;
					return false;
				}
			}
			else
			if (c == '\u02cc') // secondary stress
			{
				// Records the position of the mark even when the mark is allowed, so a passing
				// check can still update invalidStartIndex.
				if (ok)
				{
					invalidStartIndex = i;
					if (!primary)
					{
						ok = false;
					}
				}
			}
			else
			if (c == '\u02c8') // primary stress
			{
				ok = true;
				primary = true;
			}
		}
		if (!ok) invalidEndIndex = s.length();
		return ok;
	}

	/**
	 * Answers true if the string conforms to vowel rules, false otherwise.
	 * Also, records offending indexes.
	 *
	 * These rules ensure there aren't illegal combinations of vowels 
	 * run together within a single word and between words.
	 */

	public boolean isValidIPAVowels(String s)
	{
		// Each space-separated word must contain at least one character from the vowels string.
		// Stress marks count as non-vowels. For example, "kt ɑ" fails at the space, giving start 0
		// and end 2, so "kt" gets selected.
		boolean ok = true, vowel = false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == ' ')
			{
				if (ok) vowel = false;
				else
				{
					invalidEndIndex = i;
					return false;
				}
			}
			else
			if (this.vowels.indexOf(c) == -1)
			{
				// The first non-vowel seen before any vowel marks the word as failing and records
				// its start. A later vowel in the same word clears the failure.
				if (ok)
				{
					invalidStartIndex = i;
					if (!vowel)
					{
						ok = false;
					}
				}
			}
			else
			{
				ok = true;
				vowel = true;
			}

		}
		if (!ok) invalidEndIndex = s.length();
		return ok;
	}

	/**
	 * Creates one IPA button, adds it to the buttons vector and returns the larger of
	 * commonButtonWidth and this button's preferred width, so that callers can keep a running
	 * maximum per group.
	 */
	private int mapIPAButton(
		String example,
		String ipaPronunciation,
		int commonButtonWidth,
		boolean bCalcPrefSize,
		boolean bIsVowel)
	{
		// Buttons cannot take keyboard focus, so the text field keeps it.
		IPAButton jb = new IPAButton(ipaPronunciation, example, bIsVowel)
		{
			public boolean isFocusTraversable()
			{
				return false;
			}
		};
		jb.setFont(font);

		// The combining underline diacritic \u0331 is removed from the
		// spoken example.

		String diacritic = "\u0331";
		// Without the U+0331 combining underline, the example is only lowercased when
		// bCalcPrefSize is true, with U+0331 added after each letter that was uppercase: "Cat" is
		// displayed as "c̱at". The speak string stays the raw example.
		String visibleExample = example;
		int pUnderline = example.indexOf(diacritic);
		if (pUnderline == -1)
		{

			visibleExample = "";

			for (int i = 0; i < example.length(); i++)
			{

				char c = example.charAt(i);
				if (bCalcPrefSize)
				{
					// If we know we will use the button for speech purposes,
					// use lowercase, and add underline to indicate uppercase

					visibleExample += Character.toLowerCase(c);
					if (Character.isUpperCase(c))
					{
						visibleExample += diacritic;
					}
				}
				else
				{
					visibleExample += c;
				}
			}
		}
		else
		{
			String speak = "";
			int start = 0;
			do
			{
				// With underlines present, the speak string is the example with every U+0331
				// removed, and the display keeps the example as given.
				speak += visibleExample.substring(start, pUnderline);
				start = pUnderline + diacritic.length();
				pUnderline = visibleExample.indexOf(diacritic, start);
			}
			while (pUnderline != -1);
			speak += visibleExample.substring(start);
			jb.setSpeakString(speak);
		}
		jb.setDisplayExampleString(visibleExample);

		// The two spaces are the padding point that fixLength later widens.
		if (this.fontExample == null)
		{
			jb.setText(ipaPronunciation + "  " + visibleExample);
		}
		else
		{
			jb.setText(ipaPronunciation);
		}
		jb.setRequestFocusEnabled(false);
		jb.addActionListener(ipaButtonAction);

		// Only vowels and consonants, which are the calls with bCalcPrefSize true, speak their
		// example on a popup trigger.
		if (bCalcPrefSize)
		{
			jb.addMouseListener(this.ipaMouseListener);
		}
		// The vector's order (vowels, then consonants, then separators) is what addIPAElements
		// relies on when it offsets indices by nVowels and nConsonants.
		buttons.addElement(jb);
		jb.setBorder(new BevelBorder(BevelBorder.RAISED));
		// The width is measured after the border and text are set, because both change the
		// preferred size.
		int pw = jb.getPreferredSize().width;
		if (pw > commonButtonWidth)
		{
			commonButtonWidth = pw;
		}
		return commonButtonWidth;
	}

	/**
	 * Carries the IPA string to insert, plus the raw, displayed and spoken forms of its example.
	 */
	private class IPAButton extends JButton
	{

		private boolean bIsVowel = false;

		/**
		 * The display and speak strings start as the example and are replaced only through their
		 * setters.
		 */
		public IPAButton(String ipaString, String exampleString, boolean bIsVowel)
		{
			this.bIsVowel = bIsVowel;
			this.ipaString = ipaString;
			this.exampleString = exampleString;
			this.displayExampleString = exampleString;
			this.speakString = this.exampleString;
		}

		public boolean isVowel()
		{
			return bIsVowel;
		}

		private String ipaString;

		public String getIPAString()
		{
			return ipaString;
		}

		private String exampleString;

		private String displayExampleString;

		private String speakString;

		public String getExampleString()
		{
			return exampleString;
		}

		/**
		 * 
		 * @return the string used to display the IPA example phrase in the dlg
		 */
		public String getDisplayExampleString()
		{
			return displayExampleString;
		}

		/**
		 * 
		 * @return the string used to synthesize the IPA example phrase for this button
		 */
		public String getSpeakString()
		{
			return speakString;
		}

		/**
		 * Used to set the Display Example String, presumably to be different from the Example String if
		 * certain letters are uppercase etc.
		 * @param string -- the string used to display the IPA example phrase in the composer dialog.
		 */
		public void setDisplayExampleString(String string)
		{
			displayExampleString = string;
		}

		/**
		 * Used to set the Speak String, presumably to be different from the Example String if
		 * certain letters are uppercase etc.
		 * @param string -- the string used to speak the IPA example.
		 */
		public void setSpeakString(String string)
		{
			speakString = string;
		}

	}
	/**
	 * Initial value only; addIPAElements always computes it again.
	 */
	private int nRows = 16;
	private int nVowels;
	private int nConsonants;
	private int nSeparators;
	/**
	 * Every character of every vowel's IPA string. The checks use only indexOf on single
	 * characters, so the repeated copies appended in mapIPAElements do not change the results.
	 */
	private String vowels = null;
	private GridBagLayout gridbag;
	private int maxVowelButtonWidth = 0;
	private int maxConsonantButtonWidth = 0;
	private int maxSeparatorButtonWidth = 0;
	private Font font;

	private Font fontExample;

	/**
	 * Checks for the popup trigger on press, click and release, because platforms differ in which
	 * of these events reports it.
	 */
	private MouseListener ipaMouseListener = new MouseAdapter()
	{
		public void mousePressed(MouseEvent e)
		{
			checkForPopup(e);
		}
		public void mouseClicked(MouseEvent e)
		{
			checkForPopup(e);
		}
		public void mouseReleased(MouseEvent e)
		{
			checkForPopup(e);
		}
		private void checkForPopup(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				IPAButton jb = (IPAButton) e.getSource();
				worker.sayText(jb.getSpeakString());
			}
		}
	};

	/**
	 * Holds the IPAButton objects in creation order, shared by mapIPAElements, addIPAElements and
	 * enableButtons.
	 */
	private Vector buttons = new Vector();

	/**
	 * Reads the worker's examples in three groups (vowels, consonants, separators), with each
	 * group boundary marked by an empty example. It records each group's count and widest button.
	 */
	private void mapIPAElements()
	{
		worker.initExamples();
		int mode = 1; // Vowels
		this.vowels = "";
		int count = 0;
		boolean bHaveSeparators = false;
		while (worker.nextExample())
		{

			// The first empty example closes the vowels and the second closes the consonants; a
			// third records nSeparators. The count is not reset in the third case.
			if (worker.emptyExample())
			{
				if (mode == 1)
				{
					nVowels = count;
					count = 0;
					mode = 2;
				}
				else
				if (mode == 2)
				{
					nConsonants = count;
					count = 0;
					mode = 3;
					bHaveSeparators = true;
				}
				else
				{
					nSeparators = count;
					bHaveSeparators = false;
				}
				continue;
			}
			final String example = worker.getExampleText();
			final String ipaPronunciation = worker.getExampleIPA();

			if (mode == 1)
			{
				// VOWELS
				maxVowelButtonWidth = mapIPAButton(example, ipaPronunciation, maxVowelButtonWidth, true, true);
				// Appends the whole IPA string once per character; only membership matters to
				// isValidIPAVowels.
				for (int i = 0; i < ipaPronunciation.length(); i++)
				{
					vowels += ipaPronunciation;
				}
			}
			else
			if (mode == 2)
			{
				// CONSONANTS
				maxConsonantButtonWidth = mapIPAButton(example, ipaPronunciation, maxConsonantButtonWidth, true, false);
			}
			else
			{
				// SEPARATORS
				maxSeparatorButtonWidth = mapIPAButton(example, ipaPronunciation, maxSeparatorButtonWidth, false, false);
			}
			count++;
		}
		// When the list ends without a closing empty example after the separators, the separators
		// counted so far are still recorded. If the list ends during the vowels or consonants,
		// their counts are never set.
		if (bHaveSeparators)
		{
			nSeparators = count;
		}
	}
	private JTextField field;

	/**
	 * Package-private; okAction calls it just before hide().
	 */
	void setResult(String string)
	{
		result = string;
	}

	/**
	 * Answers true if the pronunciation breaks the vowel or stress
	 * rules and the user chose not to use it anyway, false otherwise.
	 */
	public boolean warnInvalidIPA(String ipaPronunciation)
	{

		// Preset to YES, so input that passes both checks returns false without showing a message
		// box.
		messageBoxResult = SWT.YES;

		boolean okVowels = isValidIPAVowels(ipaPronunciation);
		boolean okStress = isValidIPAStress(ipaPronunciation);

		if (!okVowels || !okStress)
		{
			// Final copies let the anonymous Runnable read the check results.
			final boolean bVowels = okVowels;
			final boolean bStress = okStress;
			Display display = Display.getCurrent();
System.out.println("current display = "+display);
			display = Display.getDefault();
System.out.println("default display = "+display);
			if (display == null) display = new Display();
			// Runs the warning box on the SWT display thread and blocks this Swing thread until
			// the user answers. The answer goes into messageBoxResult.
			display.syncExec(new Runnable()
			{
				public void run()
				{
					MessageBox mb = null;
					mb = new MessageBox(parentShell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
					mb.setText(LexiconManager.getResourceString("LexiconComposer.title"));
					String sMessage = "";
					if (!bVowels)
					{
						sMessage +=
							LexiconManager.getResourceString("LexiconComposer.badPronunciationVowels") +"\n\n";
					}
					if (!bStress)
					{
						sMessage +=
							LexiconManager.getResourceString("LexiconComposer.badPronunciationStress")+"\n\n";
					}
					mb.setMessage(
						sMessage
							+ LexiconManager.getResourceString("LexiconComposer.useBadPronunciation"));
					messageBoxResult = mb.open();
				}
			});
		}

		// Any answer other than YES, including closing the box, counts as a rejection.
		if (messageBoxResult != SWT.YES)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @see java.awt.Component#setVisible(boolean)
	 */
	public void setVisible(boolean b)
	{
		// Hiding by any path, including the frame's default close operation, sets done just as
		// hide() does, so compose's loop ends.
		if (!b && !done)
		{
			done = true;
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e1)
			{
			}
		}
		super.setVisible(b);
	}

}
