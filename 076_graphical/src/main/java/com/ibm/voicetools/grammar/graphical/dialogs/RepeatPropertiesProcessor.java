/*
 * Turns the repeat choice made in RepeatAdderDialog into a GEF command on the element's command
 * stack, and reads the element's current repeat value for the dialog. The dialog's initialize
 * calls the setters first and passes its own button and text maps, so processChoice reads the live
 * widgets. Repeat values are strings: "0-1" for optional, "N" for exactly, "N-" for N or more and
 * "N-M" for a range; getChoiceValue builds them and getPropTypeID classifies them back. Depending
 * on whether the edit part is a required or an optional kind and whether the new value is "0-1",
 * processChoice converts the element between forms or only rewrites its repeat attribute.
 */
package com.ibm.voicetools.grammar.graphical.dialogs;

import com.ibm.voicetools.grammar.graphical.Messages;
import com.ibm.voicetools.grammar.graphical.edit.parts.EmbeddedReferenceEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.EmbeddedReferenceWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.IGrammarEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalEmbeddedReferenceEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalEmbeddedReferenceWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalItemEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalItemWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalRefWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.OptionalReferenceEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleItemEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleItemWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleReferenceEditPart;
import com.ibm.voicetools.grammar.graphical.edit.parts.RuleReferenceWithTagEditPart;
import com.ibm.voicetools.grammar.graphical.model.GrammarElement;
import com.ibm.voicetools.grammar.graphical.model.IGrammarModel;
import com.ibm.voicetools.grammar.graphical.model.commands.AddOptionalElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.AddRequiredElementCommand;
import com.ibm.voicetools.grammar.graphical.model.commands.ModifyAttributesCommand;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

public class RepeatPropertiesProcessor  {
	CommandStack commandStack = null;
	GrammarElement model = null;
	EditPart editPart;
	/**
	 * Keyed by the literal IDs the dialog defines, such as "exactly" and "n to n text1";
	 * getChoiceValue uses the same strings.
	 */
	Hashtable buttons, textFields; 
	
	/**
	 * Type IDs returned by getPropTypeID and compared by the dialog when preselecting a choice.
	 */
	public final static String TYPE_EXACTLY = "exactly";
	public final static String TYPE_OPT = "opt";
	public final static String TYPE_N_TO_N = "ntn";
	public final static String TYPE_N_OR_MORE = "more";

	public RepeatPropertiesProcessor() {
	}

	public void setCommandStack(CommandStack aCommandStack) {
		commandStack = aCommandStack;
	}

	public void setEditPart(EditPart aEditPart) {
		editPart = aEditPart;
	}

	public void setModel(GrammarElement element) {
		model = element;
	}

	public void addButtons(Hashtable btns) {
		buttons = btns;	
	}

	public void addTextFields(Hashtable textFlds) {
		textFields = textFlds;
	}

	public void processChoice() {
		// Builds the new value from the selected radio, e.g. "2-" for two or more.
		String propValue = getChoiceValue().trim();
		String origIti = "";
		
		// An absent value is read as an empty string; when the new value equals it, the method
		// returns and nothing is added to the command stack.
		Object tempVal = ((IGrammarModel)editPart.getModel()).getPropertyValue("ItemData.ID_PROP_REPEAT");
		
		if(tempVal != null) {
			origIti = tempVal.toString().trim();
		}
			
		if(propValue.equals(origIti)) 
		{
			return;
		}
		 
		Command command;
		
		// Required kinds: choosing "0-1" replaces the element with its optional form; any other
		// value only rewrites the repeat attribute, with the old value taken from
		// getCurrentPropValue.
		if(editPart instanceof RuleItemEditPart || 
			editPart instanceof RuleReferenceEditPart || 
			editPart instanceof EmbeddedReferenceEditPart || 
			editPart instanceof RuleItemWithTagEditPart || 
			editPart instanceof RuleReferenceWithTagEditPart || 
			editPart instanceof EmbeddedReferenceWithTagEditPart)
		{
			// Optional 0-1
			if(propValue.equals("0-1")){
				command = new AddOptionalElementCommand();
				((AddOptionalElementCommand)command).setOldObject(
					(IGrammarModel) (editPart.getModel()));
			}
			else // It's repeatable
			{
				command = new ModifyAttributesCommand();
				// The attribute change is only set up when the edit part implements
				// IGrammarEditPart; otherwise the command carries none.
				if (editPart instanceof IGrammarEditPart)
				{
					((ModifyAttributesCommand) command)
						.setEditPart((IGrammarEditPart) editPart);
					((ModifyAttributesCommand) command).addModifiedAttribute(
						"repeat", getCurrentPropValue(), propValue);				
				}
				
			}
			command.setLabel( Messages.getString("Edit") + " repeat");
			// Running the command through the stack lets the edit be undone like other editor
			// changes.
			commandStack.execute(command);			
			return;
		}
		
		// Optional Item , Optional Reference, or Embedded Optional
		if(editPart instanceof OptionalItemEditPart || 
			editPart instanceof OptionalReferenceEditPart || 
			editPart instanceof OptionalEmbeddedReferenceEditPart || 
			editPart instanceof OptionalItemWithTagEditPart || 
			editPart instanceof OptionalRefWithTagEditPart || 
			editPart instanceof OptionalEmbeddedReferenceWithTagEditPart)
		{
			// Optional 0-1 ...just change attribute
			if(propValue.equals("0-1")){
				command = new ModifyAttributesCommand();
				if (editPart instanceof IGrammarEditPart)
				{
					((ModifyAttributesCommand) command)
						.setEditPart((IGrammarEditPart) editPart);
					((ModifyAttributesCommand) command).addModifiedAttribute(
						"repeat", getCurrentPropValue(), propValue);
				}				
			}
			else // Required
			{
				// make item required and apply repeat
				command = new AddRequiredElementCommand();
				((AddRequiredElementCommand) command).setOldObject((IGrammarModel) (editPart.getModel()));	
				((AddRequiredElementCommand) command).setNewRepeatValue(propValue);
			}
			command.setLabel( Messages.getString("Edit") + " repeat");	
			commandStack.execute(command);			
			return;			
		}
		
		// Any other edit part keeps its form and only the repeat attribute changes; here the label
		// goes to the constructor.
		command = new ModifyAttributesCommand( Messages.getString("Edit") + " repeat");
		if (editPart instanceof IGrammarEditPart)
		{
			((ModifyAttributesCommand) command).setEditPart((IGrammarEditPart) editPart);
			((ModifyAttributesCommand) command).addModifiedAttribute("repeat", getCurrentPropValue(), propValue);
		}
		commandStack.execute(command);
	}
	
	/**
	 * Reads the "repeat" property of the model set by setModel, mapping null to ""; the dialog
	 * preselects from this and commands use it as the old value.
	 */
	public String getCurrentPropValue() {
		String temp = (String)model.getPropertyValue("repeat");
		if(temp==null) temp="";
		return temp;
	}
	
	/**
	 * Maps the selected radio to a value string: exactly with "3" gives "3", N or more with "2"
	 * gives "2-", a range with "1" and "4" gives "1-4", and optional gives "0-1" whatever its text
	 * box holds.
	 */
	private String getChoiceValue() {
		Button enabledButton = getEnabledButton();
		
		if(!enabledButton.equals(null) && enabledButton.equals(buttons.get("optional"))) {
			return createOptionalProperty((Text)textFields.get("exactly text"));
		} else if(!enabledButton.equals(null) && enabledButton.equals(buttons.get("exactly"))) {
			return createRepeatExactlyProperty((Text)textFields.get("exactly text"));
		} else if(!enabledButton.equals(null) && enabledButton.equals(buttons.get("n or more"))) {
			return createRepeatNOrMoreProperty((Text)textFields.get("n or more text"));
		} else if(!enabledButton.equals(null) && enabledButton.equals(buttons.get("n to n"))) {
			return createRepeatNToNProperty((Text)textFields.get("n to n text1"),(Text)textFields.get("n to n text2"));
		}
		
		return null;
	}
	
	private String createOptionalProperty(Text optT) {
		return "0-1";
	}
	private String createRepeatNToNProperty(Text begT, Text endT) {
		return begT.getText()+"-"+endT.getText();
	}
	private String createRepeatNOrMoreProperty(Text begT) {
		return begT.getText()+"-";
	}
	
	private String createRepeatExactlyProperty(Text begT) {
		return begT.getText();
	}
	

	/**
	 * Returns the first selected radio in Hashtable order, which is unspecified; the dialog clears
	 * the other radios whenever one is chosen, so the order does not change the result.
	 */
	private Button getEnabledButton() {

		Iterator keyIterator = buttons.keySet().iterator();
		while(keyIterator.hasNext()) {
			Button currentButton = (Button)buttons.get(keyIterator.next());
			if(currentButton.getSelection()) {
				return currentButton;
			}
		}
		return null;
	}
	
	// Classifies the value by its pattern of numbers (N) and dashes (T)
	public String getPropTypeID(String propValue) {
		// Checked first because "0-1" would otherwise read as NTN and be classed as a range.
		if(propValue.equals("0-1")){
			return TYPE_OPT;
		} else {
			// With returnDelims set, each dash is its own token; any other token counts as N
			// without checking that it is numeric, so "3" gives N, "2-" gives NT and "1-4" gives
			// NTN, while "" or "-3" fall through to TYPE_OPT.
			StringTokenizer	sT = new StringTokenizer(propValue, "-",true);
			StringBuffer sb = new StringBuffer();
			while(sT.hasMoreTokens()) {
				String currentToken = sT.nextToken();
				if(currentToken.equals("-")) {
					sb.append("T");
				} else {
					sb.append("N");
				}	
			}
			if(sb.toString().equals("N")) {
				return TYPE_EXACTLY;
			} else if(sb.toString().equals("NT")) {
				return TYPE_N_OR_MORE;
			} else if(sb.toString().equals("NTN")) {
				return TYPE_N_TO_N;
			} else {
				return TYPE_OPT;
			}
			
		}	
	}
	
}
