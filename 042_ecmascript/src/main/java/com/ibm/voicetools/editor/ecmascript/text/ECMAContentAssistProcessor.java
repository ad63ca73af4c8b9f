/*
 * Supplies ECMAScript code completion to an Eclipse text viewer. The constructor fills five
 * proposal lists once: plain keywords, reserved future keywords, type names, constants, and a tree
 * of built-in objects whose prototype children carry their properties and methods. On each
 * request, computeCompletionProposals reads the text left of the caret twice: once stopping at a
 * dot, and once stopping only at whitespace. It then either prefix-matches every flat list or, for
 * a dotted path, asks the matching built-in objects for their descriptors. Matches are sorted by
 * name and turned into proposals that replace only the segment after the last dot.
 */
package com.ibm.voicetools.editor.ecmascript.text;

import com.ibm.voicetools.editor.ecmascript.Messages;
import com.ibm.voicetools.editor.ecmascript.exceptions.ECMAException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * A content assist processor for ECMAScript.
 */
public class ECMAContentAssistProcessor implements IContentAssistProcessor
{		
	/**
	 * This list and the three below it hold ECMAContextAssistProposalInfo entries. They are
	 * prefix-matched against the word at the caret only outside a dotted path, and
	 * computeCompletionProposals casts their elements to that type.
	 */
	protected List keywords;
	protected List futureKeywords;
	protected List types;
	protected List constants;
	/**
	 * Holds ECMABuiltInObjectDescription trees rather than flat entries. These are the only source
	 * of proposals once a dot is involved.
	 */
	protected List builtInObjects;
	/**
	 * Resolved once, when the class is loaded, and shared as the description of every entry that
	 * has no text of its own.
	 */
	public static final String NO_DESCRIPTION = Messages.getString("ECMAContentAssistProcessor.NoDescriptionAvailable"); //$NON-NLS-1$
	
	/**
	 * Builds all proposal lists eagerly, so each later request only reads them.
	 */
	public ECMAContentAssistProcessor ()
	{
		super();
		// initialize is protected, so a subclass can override it, or the create methods it calls,
		// to change the lists.
		initialize();
	}
	
	/**
	 * Called internally to initialize all the completion information.
	 */
	protected void initialize()
	{
		// The five calls fill independent lists. Their order does not change what is offered,
		// since matches from all lists are sorted together on each request.
		createKeywords();
		createFutureKeywords();
		createTypes();
		createConstants();
		createBuiltInObjects();
	}
	
	/**
	 * Creates all the entries for language keywords.
	 */
	protected void createKeywords()
	{
		// An existing list is kept and appended to, so calling this again adds each keyword a
		// second time and duplicates appear in the proposals.
		if (keywords==null)
		{
			keywords = new ArrayList();
		}
		
		// Every keyword uses the shared placeholder description; the name alone is what gets
		// matched and inserted.
		keywords.add(new ECMAContextAssistProposalInfo("else", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("new", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("case", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("finally", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("catch", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("for", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("switch", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("while", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("function", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("this", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("default", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("if", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("delete", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("in", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("try", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("do", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("instanceof", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("typeof", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("var", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("break", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("throw", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("continue", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("void", NO_DESCRIPTION)); //$NON-NLS-1$
		keywords.add(new ECMAContextAssistProposalInfo("with", NO_DESCRIPTION)); //$NON-NLS-1$
	}
	
	/**
	 * Creates entries for future (reserved) keywords.
	 */
	protected void createFutureKeywords()
	{
		// Same lazy creation as the keyword list; a second call appends duplicates.
		if (futureKeywords==null)
		{
			futureKeywords = new ArrayList();
		}
		
		// These names are offered on the same footing as the keywords in the first list and are
		// matched the same way.
		futureKeywords.add(new ECMAContextAssistProposalInfo("abstract", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("enum", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("int", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("short", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("boolean", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("export", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("interface", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("static", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("byte", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("extends", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("long", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("super", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("char", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("final", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("native", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("synchronized", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("class", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("float", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("package", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("throws", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("const", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("goto", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("private", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("transient", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("debugger", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("implements", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("protected", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("volatile", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("double", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("import", NO_DESCRIPTION)); //$NON-NLS-1$
		futureKeywords.add(new ECMAContextAssistProposalInfo("public", NO_DESCRIPTION)); //$NON-NLS-1$
	}
	
	/**
	 * Creates all the entries for language types.
	 */
	protected void createTypes()
	{
		// Names here start with an uppercase letter, so the case-sensitive sort in
		// computeCompletionProposals places them ahead of lowercase keywords.
		if (types==null)
		{
			types = new ArrayList();
		}
		
		types.add(new ECMAContextAssistProposalInfo("Undefined", NO_DESCRIPTION)); //$NON-NLS-1$
		types.add(new ECMAContextAssistProposalInfo("Null", NO_DESCRIPTION)); //$NON-NLS-1$
		types.add(new ECMAContextAssistProposalInfo("Boolean", NO_DESCRIPTION)); //$NON-NLS-1$
		types.add(new ECMAContextAssistProposalInfo("Number", NO_DESCRIPTION)); //$NON-NLS-1$
		types.add(new ECMAContextAssistProposalInfo("String", NO_DESCRIPTION)); //$NON-NLS-1$
		types.add(new ECMAContextAssistProposalInfo("Object", NO_DESCRIPTION)); //$NON-NLS-1$
	}
	
	/**
	 * Creates all the entries for language constants.
	 */
	protected void createConstants()
	{
		// Same lazy creation as the other lists.
		if (constants==null)
		{
			constants = new ArrayList();
		}
		
		// The constants mix case: Infinity and NaN sort among the uppercase names, and the rest
		// among the lowercase ones.
		constants.add(new ECMAContextAssistProposalInfo("true", NO_DESCRIPTION)); //$NON-NLS-1$
		constants.add(new ECMAContextAssistProposalInfo("false", NO_DESCRIPTION)); //$NON-NLS-1$
		constants.add(new ECMAContextAssistProposalInfo("null", NO_DESCRIPTION)); //$NON-NLS-1$
		constants.add(new ECMAContextAssistProposalInfo("undefined", NO_DESCRIPTION)); //$NON-NLS-1$
		constants.add(new ECMAContextAssistProposalInfo("Infinity", NO_DESCRIPTION)); //$NON-NLS-1$
		constants.add(new ECMAContextAssistProposalInfo("NaN", NO_DESCRIPTION)); //$NON-NLS-1$
	}
	
	/**
	 * Creates all the entries for language built-in objects.
	 */
	protected void createBuiltInObjects()
	{
		// Same lazy creation, but each entry added here is the root of a tree rather than a single
		// name.
		if (builtInObjects==null)
		{
			builtInObjects = new ArrayList();
		}
		
		// An ECMAException from any call ends the whole build at that point. Objects already added
		// stay in the list, the remaining ones are left out, and nothing is reported.
		try
		{
			// Each object follows the same steps: create the constructor object, create a child
			// named prototype, add its members, link the child back with setParent, attach it with
			// addComplexProperty, then add the root to builtInObjects.
			ECMABuiltInObjectDescription object = new ECMABuiltInObjectDescription("Object", Messages.getString("ECMAContentAssistProcessor.Description.Object")); //$NON-NLS-1$ //$NON-NLS-2$
			ECMABuiltInObjectDescription prototype = new ECMABuiltInObjectDescription("prototype", Messages.getString("ECMAContentAssistProcessor.Description.prototype")); //$NON-NLS-1$ //$NON-NLS-2$
			prototype.addSimpleProperty("constructor", Messages.getString("ECMAContentAssistProcessor.Description.constructor"));  //$NON-NLS-1$//$NON-NLS-2$
			// Two-argument calls register methods whose name ends in "()". Names ending in a lone
			// open parenthesis go through the three-argument form, which also passes display text.
			prototype.addMethod("toString()", Messages.getString("ECMAContentAssistProcessor.Description.Object.toString")); //$NON-NLS-1$ //$NON-NLS-2$
			prototype.addMethod("toLocaleString()", Messages.getString("ECMAContentAssistProcessor.Description.Object.toLocaleString")); //$NON-NLS-1$ //$NON-NLS-2$
			prototype.addMethod("valueOf()", Messages.getString("ECMAContentAssistProcessor.Description.Object.valueOf"));  //$NON-NLS-1$//$NON-NLS-2$
			prototype.addMethod("hasOwnProperty(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Object.hasOwnProperty")); //$NON-NLS-1$//$NON-NLS-2$
			prototype.addMethod("isPrototypeOf(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Object.isPrototypeOf")); //$NON-NLS-1$//$NON-NLS-2$
			prototype.addMethod("propertyIsEnumerable(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Object.propertyIsEnumerable")); //$NON-NLS-1$//$NON-NLS-2$
			// The prototype is linked to its owner in both directions: setParent here and
			// addComplexProperty on the next line.
			prototype.setParent(object);
			object.addComplexProperty(prototype);
			// Only the root is added to the list; the prototype is reached through it.
			builtInObjects.add(object);
			
			// Function gets the same shape as Object, with its own description keys.
			ECMABuiltInObjectDescription function = new ECMABuiltInObjectDescription("Function", Messages.getString("ECMAContentAssistProcessor.Description.Function")); //$NON-NLS-1$ //$NON-NLS-2$
			ECMABuiltInObjectDescription functionPrototype = new ECMABuiltInObjectDescription("prototype", Messages.getString("ECMAContentAssistProcessor.Description.Function.prototype")); //$NON-NLS-1$ //$NON-NLS-2$
			functionPrototype.addSimpleProperty("constructor", Messages.getString("ECMAContentAssistProcessor.Description.Function.constructor"));  //$NON-NLS-1$//$NON-NLS-2$
			functionPrototype.addMethod("toString()", Messages.getString("ECMAContentAssistProcessor.Description.Function.toString")); //$NON-NLS-1$ //$NON-NLS-2$
			functionPrototype.addMethod("apply(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.Description.Function.apply")); //$NON-NLS-1$ //$NON-NLS-2$
			functionPrototype.addMethod("call(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.Description.Function..call")); //$NON-NLS-1$ //$NON-NLS-2$
			functionPrototype.setParent(function);
			function.addComplexProperty(functionPrototype);
			builtInObjects.add(function);
			
			// Array's prototype carries the largest member set; pop(), reverse() and shift() are
			// added with no display text.
			ECMABuiltInObjectDescription array = new ECMABuiltInObjectDescription("Array", Messages.getString("ECMAContentAssistProcessor.Description.Array")); //$NON-NLS-1$ //$NON-NLS-2$
			ECMABuiltInObjectDescription arrayPrototype = new ECMABuiltInObjectDescription("prototype", Messages.getString("ECMAContentAssistProcessor.Description.Array.prototype")); //$NON-NLS-1$ //$NON-NLS-2$
			arrayPrototype.addSimpleProperty("constructor", Messages.getString("ECMAContentAssistProcessor.Description.Array.constructor"));  //$NON-NLS-1$//$NON-NLS-2$
			arrayPrototype.addMethod("toString()", Messages.getString("ECMAContentAssistProcessor.Description.Array.toString")); //$NON-NLS-1$ //$NON-NLS-2$
			arrayPrototype.addMethod("apply(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.Description.Array.apply")); //$NON-NLS-1$ //$NON-NLS-2$
			arrayPrototype.addMethod("call(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.Description.Array.call")); //$NON-NLS-1$ //$NON-NLS-2$
			arrayPrototype.addMethod("toLocaleString()", Messages.getString("ECMAContentAssistProcessor.Description.Array.toLocaleString")); //$NON-NLS-1$ //$NON-NLS-2$
			arrayPrototype.addMethod("concat(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Array.concat")); //$NON-NLS-1$//$NON-NLS-2$
			arrayPrototype.addMethod("join(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Array.join")); //$NON-NLS-1$//$NON-NLS-2$
			arrayPrototype.addMethod("pop()", NO_DESCRIPTION); //$NON-NLS-1$
			arrayPrototype.addMethod("push(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Array.push")); //$NON-NLS-1$//$NON-NLS-2$
			arrayPrototype.addMethod("reverse()", NO_DESCRIPTION); //$NON-NLS-1$
			arrayPrototype.addMethod("shift()", NO_DESCRIPTION); //$NON-NLS-1$
			arrayPrototype.addMethod("slice(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Array.slice")); //$NON-NLS-1$//$NON-NLS-2$
			arrayPrototype.addMethod("sort(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Array.sort")); //$NON-NLS-1$//$NON-NLS-2$
			arrayPrototype.addMethod("splice(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Array.splice")); //$NON-NLS-1$//$NON-NLS-2$
			arrayPrototype.addMethod("unshift(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.Array.unshift")); //$NON-NLS-1$//$NON-NLS-2$
			arrayPrototype.setParent(array);
			array.addComplexProperty(arrayPrototype);
			builtInObjects.add(array);
			
			// String follows the same pattern as the objects above.
			ECMABuiltInObjectDescription string = new ECMABuiltInObjectDescription("String", Messages.getString("ECMAContentAssistProcessor.Description.String")); //$NON-NLS-1$ //$NON-NLS-2$
			ECMABuiltInObjectDescription stringPrototype = new ECMABuiltInObjectDescription("prototype", Messages.getString("ECMAContentAssistProcessor.Description.String.prototype")); //$NON-NLS-1$ //$NON-NLS-2$
			stringPrototype.addSimpleProperty("constructor", Messages.getString("ECMAContentAssistProcessor.Description.String.constructor"));  //$NON-NLS-1$//$NON-NLS-2$
			stringPrototype.addMethod("toString()", Messages.getString("ECMAContentAssistProcessor.Description.String.toString")); //$NON-NLS-1$ //$NON-NLS-2$
			stringPrototype.addMethod("valueOf()", Messages.getString("ECMAContentAssistProcessor.Description.String.valueOf")); //$NON-NLS-1$ //$NON-NLS-2$
			stringPrototype.addMethod("charAt(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.String.chatAt")); //$NON-NLS-1$//$NON-NLS-2$
			stringPrototype.addMethod("charCodeAt(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.String.charCodeAt")); //$NON-NLS-1$//$NON-NLS-2$
			stringPrototype.addMethod("concat(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.String.concat")); //$NON-NLS-1$//$NON-NLS-2$
			stringPrototype.addMethod("indexOf(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.String.indexOf")); //$NON-NLS-1$//$NON-NLS-2$
			stringPrototype.addMethod("lastIndexOf(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.String.lastIndexOf")); //$NON-NLS-1$//$NON-NLS-2$
			stringPrototype.addMethod("localeCompare(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.String.localeCompare")); //$NON-NLS-1$//$NON-NLS-2$
			stringPrototype.addMethod("match(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.String.match")); //$NON-NLS-1$//$NON-NLS-2$
			stringPrototype.setParent(string);
			string.addComplexProperty(stringPrototype);
			// fromCharCode is added to the String object itself, after its prototype is attached,
			// so it sits beside prototype rather than under it in the tree.
			string.addMethod("fromCharCode(", NO_DESCRIPTION, Messages.getString("ECMAContentAssistProcessor.DisplayInfo.fromCharCode")); //$NON-NLS-1$ //$NON-NLS-2$
			// When no exception occurs, the list ends with four roots in this order: Object,
			// Function, Array, String.
			builtInObjects.add(string);
		}
		catch (ECMAException e) {}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset)
	{
		// Defaults to a dot. At offset 0, getChar(-1) throws, the stack trace is printed, and the
		// dot default sends the request down the dotted-path branch.
		char lastChar = '.';
		
		try
		{
			// The character just left of the caret decides the branch below; a dot means a member
			// of an object is being completed.
			lastChar = viewer.getDocument().getChar(documentOffset-1);
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
		
		// Get the previous word to the left of the word/character under the cursor
		String leftWordText = getPreviousWord(viewer.getDocument(), documentOffset);
		// Reads back to whitespace only, keeping the dots, so "Array.prototype.jo" gives
		// leftWordText "jo" but prevWord "Array.prototype.jo". A trailing dot is stripped from
		// prevWord.
		String prevWord     = getPreviousQualifiedWord(viewer.getDocument(), documentOffset);
		
		// completions holds the final CompletionProposal objects, while proposals holds the
		// matched info entries before sorting.
		List completions = new ArrayList();
		
		int i;
		ECMAContextAssistProposalInfo proposal = null;
		ECMABuiltInObjectDescription builtInObject;
		List proposals = new ArrayList();
		
		// If the left word is not a qualified word, then just do single matching
		if (lastChar != '.' && leftWordText.equals(prevWord))
		{
			// Reached when the caret is not right after a dot and the current word has no dot; for
			// example, "var x = Str" gives "Str" for both words. With an empty word, such as after
			// whitespace, startsWith("") is true and every flat entry and every built-in object is
			// offered.
			for (i=0;i<keywords.size();i++)
			{
				proposal = (ECMAContextAssistProposalInfo)(keywords.get(i));
				// Matching is case-sensitive prefix matching, so "str" does not match "String".
				if (proposal.name.startsWith(leftWordText))
				{
					proposals.add(proposal);
				}
			}
			
			// Future keywords go into the same result list, so a prefix such as "c" mixes case,
			// catch and continue with char, class and const.
			for (i=0;i<futureKeywords.size();i++)
			{
				proposal = (ECMAContextAssistProposalInfo)(futureKeywords.get(i));
				if (proposal.name.startsWith(leftWordText))
				{
					proposals.add(proposal);
				}
			}
			
			for (i=0;i<types.size();i++)
			{
				proposal = (ECMAContextAssistProposalInfo)(types.get(i));
				if (proposal.name.startsWith(leftWordText))
				{
					proposals.add(proposal);
				}
			}
			
			for (i=0;i<constants.size();i++)
			{
				proposal = (ECMAContextAssistProposalInfo)(constants.get(i));
				if (proposal.name.startsWith(leftWordText))
				{
					proposals.add(proposal);
				}
			}
			
			builtInObject = null;
			
			// Built-in objects are matched on their property name, and each contributes a single
			// entry through getDescriptionPair rather than its members.
			for (i=0;i<builtInObjects.size();i++)
			{
				builtInObject = (ECMABuiltInObjectDescription)(builtInObjects.get(i));
				// prevWord equals leftWordText in this branch, so either value could be tested
				// here.
				if (builtInObject.getPropertyName().startsWith(prevWord))
				{
					// The comparator below casts every element to ECMAContextAssistProposalInfo,
					// so whatever getDescriptionPair returns must be of that type.
					proposals.add(builtInObject.getDescriptionPair());
				}
			}
		}
		else // Indicate to the user that they are building a dot-notation
		     // string, of attributes or objects to be referenced.
		{
			// In the dotted branch only built-in objects are searched, keyed on the segment before
			// the first dot.
			int firstDotIndex = prevWord.indexOf('.');
			
			// With no dot in prevWord, as right after typing "Array." (prevWord "Array"), the
			// whole word is taken as the object name.
			String firstObjectName = prevWord;
			
			// For "Array.prototype.jo" the first dot is at index 5, giving "Array". A leading dot
			// gives an empty name, which every object's name starts with.
			if (firstDotIndex>=0)
			{
				firstObjectName = prevWord.substring(0, firstDotIndex);
			}
			else
			if (firstDotIndex==0)
			{
				firstObjectName = ""; //$NON-NLS-1$
			}
			
			builtInObject = null;
			ECMAContextAssistProposalInfo[] descr = null;
			
			// startsWith is used rather than equals, so a partial first segment can select several
			// objects, and the descriptors of each one are added.
			for (i=0;i<builtInObjects.size();i++)
			{
				builtInObject = (ECMABuiltInObjectDescription)(builtInObjects.get(i));
				
				if (builtInObject.getPropertyName().startsWith(firstObjectName))
				{
					// The whole qualified word is passed, not just the first segment, with the dot
					// typed after it. The returned array must not be null, because its length is
					// read straight away.
					descr = builtInObject.getDescriptorsForPattern(lastChar == '.' ? prevWord + "." : prevWord);
					
					// Every descriptor returned for every matching object is added; filtering by
					// the rest of the path is done inside getDescriptorsForPattern.
					for (int j=0;j<descr.length;j++)
					{
						proposals.add(descr[j]);
					}
				}
			}
		}
		
		// Sorts the merged matches by name with String.compareTo, which is case-sensitive, so
		// uppercase names such as Array come before lowercase ones such as break. Collections.sort
		// is stable, so equal names keep the order in which they were added.
		Collections.sort(proposals, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				ECMAContextAssistProposalInfo proposalA = (ECMAContextAssistProposalInfo)(a);
				ECMAContextAssistProposalInfo proposalB = (ECMAContextAssistProposalInfo)(b);
				
				return proposalA.name.compareTo(proposalB.name);
			}
		});
					
		// Each proposal replaces the typed segment. For leftWordText "jo" at offset 100, the
		// replacement starts at 98 and spans 2 characters, and the caret goes to the end of the
		// inserted name.
		for (i=0;i<proposals.size();i++)
		{
			proposal = (ECMAContextAssistProposalInfo)(proposals.get(i));
			// The same displayInfo is used for the list label and for the context information, and
			// description becomes the additional information shown beside the list.
			completions.add(new CompletionProposal(proposal.name,
												   documentOffset-leftWordText.length(),
												   leftWordText.length(),
												   proposal.name.length(),
												   null,
												   proposal.displayInfo,
												   new ContextInformation(null, proposal.displayInfo),
												   proposal.description));
		}
		
		// An empty match list yields an empty array, not null.
		ICompletionProposal[] result = new ICompletionProposal[completions.size()];
		completions.toArray(result);
		
		return result;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset)
	{
		// No context information is computed; null is returned for every offset.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
	 */
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// Typing a dot opens the list automatically, and because the dot is then the last
		// character, the request takes the dotted-path branch.
		char[] chars = { '.' };
		return chars;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
	 */
	public char[] getContextInformationAutoActivationCharacters()
	{
		// No characters trigger context information automatically.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
	 */
	public String getErrorMessage()
	{
		// Null reports no error for any request.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
	 */
	public IContextInformationValidator getContextInformationValidator()
	{
		// A new validator is created on every call, so nothing is shared between calls.
		return new ECMAContextInformationValidator();
	}
	
	/**
	 * Returns a string composed of the characters to the left of the specified
	 * point in the specified document.  The string the characters will be
	 * underwritten and will stop once the beginning of the document or
	 * <code>whitespace</code> or a <code>.</code> has been encountered.
	 * 
	 * @param document The document this is occuring in.
	 * @param currentPoint The current point in the document to look immediately to the left of.
	 * @return A string with the word found...
	 */
	protected String getPreviousWord(IDocument document, int currentPoint)
	{
		// Characters are collected right to left and reversed at the end.
		StringBuffer buffer = new StringBuffer();
		boolean bQuit = false;
		
		try
		{
			// The loop ends at whitespace, at a dot, or when getChar reads before the start of the
			// document and throws BadLocationException. The stopping character is never included.
			while (!bQuit)
			{
				// The offset is decremented first, so the first character read is the one just
				// left of the caret.
				currentPoint--;
				char c = document.getChar(currentPoint);
				
				if (Character.isWhitespace(c) || c=='.')
				{
					bQuit = true;
				}
				else
				{
					buffer.append(c);
				}
			}
		}
		catch (BadLocationException e) {}
		
		// For example, with "x = foo.bar" and the caret after "bar", the buffer holds "rab" and
		// the result is "bar". With the caret right after a dot, the result is empty.
		String word = buffer.reverse().toString();
		return word;
	}
	
	/**
	 * Returns a string composed of the characters to the left of the specified
	 * point in the specified document.  The string the characters will be
	 * underwritten and will stop once the beginning of the document or
	 * <code>whitespace</code> has been encountered.
	 * 
	 * @param document The document this is occuring in.
	 * @param currentPoint The current point in the document to look immediately to the left of.
	 * @return A string with the word found...
	 */
	protected String getPreviousQualifiedWord(IDocument document, int currentPoint)
	{
		// Unlike getPreviousWord, dots are kept; only whitespace or the start of the document ends
		// the word.
		StringBuffer buffer = new StringBuffer();
		String word = null;
		
		try
		{
			// The loop exits only by break at whitespace or by the BadLocationException thrown
			// when reading before offset 0.
			while (true)
			{
				currentPoint--;
				char c = document.getChar(currentPoint);
				
				if (Character.isWhitespace(c))
				{
					break;
				}
				else
				{
					buffer.append(c);
				}
			}
			
			// Both the normal exit and the exception path reverse the buffer, so word is set
			// before the checks below.
			word = buffer.reverse().toString();
		}
		catch (BadLocationException e) { word = buffer.reverse().toString(); }
		
		// An empty word must be skipped, because substring(-1, 0) on it would throw.
		if ( word.trim().equals(""))
        {
            // nothing
        }
        else
		if (word.substring(word.length()-1, word.length()).equals("."))  //$NON-NLS-1$
		{
			// Removes one trailing dot only: "Array." becomes "Array", while "a.." becomes "a.".
			word = word.substring(0, word.length()-1);
		}
		
		// Returns an empty string, not null, when nothing but whitespace or the document start
		// precedes the caret.
		return word;
	}
}
