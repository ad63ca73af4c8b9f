/*
 * Rewrites the tags attached to grammar rule items into SISR assignment strings, working on a
 * VTGrammar whose rules hold item trees. convert picks one of two passes: if every tag handed in
 * through addTags reports isNotEATTag, plain string tags are rewritten; otherwise EAT tags are
 * converted. Either pass starts at the named rule and then sweeps every rule not yet reached. A
 * referenced rule is converted on demand, and its bTagsConverted flag makes each rule run once.
 * Items are scanned left to right, and a "|" item ends one alternative and resets the
 * per-alternative state.
 */
package com.ibm.voicetools.grammar.converter;

import com.ibm.voicetools.ide.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class EATToSISRTagConverter {
	/**
	 * Tag list supplied by addTags and read only by simpleStringTags; while it is empty, convert
	 * takes the plain-string pass.
	 */
	ArrayList tags = new ArrayList();
	VTGrammar gram;
	private ArrayList complexRuleNames = new ArrayList();
	boolean debug = false;
	boolean writeToFile = false;
	
/**
 * EATToSISRTagConverter constructor comment.
 */
public EATToSISRTagConverter() {
	super();
}

/**
 * Does nothing when the grammar has no rules; gram is kept so referenced rules can be looked up by
 * name during recursion.
 */
public void convert(VTGrammar grammar, String ruleName) {

	if (grammar.m_aRules.size() > 0) {
		gram = grammar;

		GrammarRule rule = gram.getRule(ruleName);

		// The pass is chosen from the tags given to addTags, not from the rule itself, so addTags
		// must be called before convert to get EAT handling.
		if (this.simpleStringTags() == true) {	// no EAT tags
			this.convertNonEATGram(gram, rule);
			return;
		}

		this.convertEATGram(gram, rule);
	}
}
/**
 * Converts the EAT tags of the given rule, then of every rule not yet converted.
 */
private void convertEATGram(VTGrammar grammar, GrammarRule rule) {

	// The start rule goes first; the loop then catches rules that no reference chain reached,
	// skipping those already flagged.
	convertEATGrammarRule(rule);
	for (int i = 0; i < grammar.m_aRules.size(); i++) {
		if ( !((GrammarRule) grammar.m_aRules.get(i)).bTagsConverted ) {
			convertEATGrammarRule((GrammarRule) grammar.m_aRules.get(i));
		}
	}

}

/**
 * Converts the plain string tags of the given rule, then of every rule not yet converted.
 */
private void convertNonEATGram(VTGrammar grammar, GrammarRule rule) {

	convertNonEATGrammarRule(rule);
	for (int i = 0; i < grammar.m_aRules.size(); i++) {
		if ( !((GrammarRule) grammar.m_aRules.get(i)).bTagsConverted ) {
			convertNonEATGrammarRule((GrammarRule) grammar.m_aRules.get(i));
		}
	}
}
/**
 * need to convert both gram rules and item gram refs
 */
private RuleParseData convertEATGrammarRule(GrammarRule rule) {

	RuleParseData parseResult = null;

	debug(this, "convertEATGrammarRule", "Rule Name = " + rule.m_sRuleName);


	RuleItem item = rule.m_RuleValue;
	if ( !rule.bTagsConverted ) {
		// The flag is set before converting, so a rule that refers back to itself takes the else
		// branch and gets the stored parse data instead of recursing forever.
		rule.bTagsConverted = true;
		parseResult = convertEATTagByItem(item);
		rule.getParseData().setParseData(parseResult);
	} else {
		parseResult = rule.getParseData();
	}
	return parseResult;
}
/**
 * Converts the EAT tags of the given item and its sub items to SISR.
 */
private RuleParseData convertEATTagByItem(RuleItem item) {

	boolean first = true;
	int ruleRefLocation = 0;
	Object referencedRule = null;
	Object preTagRuleRef = null;
	LinkedList nextTagList = null;
	RuleParseData parseResult = new RuleParseData();
	ArrayList complexAssignRuleNames = new ArrayList();
	ArrayList complexRuleItemTags = new ArrayList();
	ArrayList pendingTags = new ArrayList();
	String sequenceRuleName = null;
	
	// Tells whether a tagged item lies ahead in the first alternative; if so, untagged references
	// are remembered rather than given their own assignment.
	boolean needSequenceRule = this.checkSequenceForTags(item, 0);

	for (int i = 0; i < item.size(); i++)  {
		try {
			nextTagList = ((RuleItem) item.get(i)).getTagList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every item's tag list is kept so fixComplexAssignVaules can revisit all of them once the
		// complex references are known.
		complexRuleItemTags.add(nextTagList);
		for (Iterator it = nextTagList.iterator(); it.hasNext();) {
			TagItem ti = (TagItem) it.next();
			// Tags that do not assign $ themselves are queued in pendingTags, flagged with the
			// form ($ or $.$value) that a later reference should prefix.
			if ( ((RuleItem) item.get(i)).ruleIsComplex) {
				parseResult.complexRule = true;

				ti.convertComplex();

				if ( !ti.dollarAssigned()) {
					ti.needCmplxDollar = true;
					pendingTags.add(ti);
				}
			} else {
				ti.convert();
				if ( !ti.dollarAssigned()) {
					ti.needSmplDollar = true;
					pendingTags.add(ti);
				}
			}
		}
		Object testItem = item.get(i);
		String s = testItem.toString();
		debug(this, "convertEATTagByItem", "Item is = " + s);
		if (this.isReferenceOrTerminal(testItem)) {
			// Attempt to build $ = $<referenced rule name>
			// or $.$value = $<referenced rule name>.$value
			// using previous rule reference string and subsequent tags
			boolean next = false;
			if ( !((RuleItem) testItem).m_TagList.isEmpty()) {
				next = true;
				parseResult.hasEATTag = true;
			}
			// A group is converted recursively and only its complexRule and hasEATTag flags are
			// passed up.
			if (((RuleItem) testItem).m_fGroup) {
				RuleParseData groupData = convertEATTagByItem( (RuleItem) testItem);
				if (groupData.complexRule) {
					parseResult.complexRule = true;
				}
				if (groupData.hasEATTag) {
					parseResult.hasEATTag = true;
				}
			} else if (next == false && !needSequenceRule && ((RuleItem) testItem).m_fRuleRef) {
				String ruleName = s;
				// An optional reference prints as "[city]"; the brackets are stripped to get the
				// rule name "city".
				if (ruleName.startsWith("[") && ruleName.endsWith("]")) {
					String temp = ruleName.substring(1);
					ruleName = temp.substring(0, temp.length()-1);
				}
				if ( !reserveRuleName(ruleName)) {
					RuleParseData parseData = convertEATGrammarRule(gram.getRule( ruleName ));
					if (parseData.complexRule) {
						complexAssignRuleNames.add(ruleName);
					}
					if (parseData.hasEATTag) {
						parseResult.hasEATTag =  true;
						TagItem nextTag = new TagItem();
						if (!parseData.complexRule) {
							if (add$(ruleName)) {
								if (first) {
									first = false;
									nextTag.addATag("$=$" + ruleName);
								}
								else {
									nextTag.addATag("$=$+" + "\" \"" + "+$" + ruleName);
								}
							} else {
								nextTag.addATag(ruleName);
							}
						} else {
							if (first) {
								first = false;
								nextTag.addATag( "$.$value=" + "$" + ruleName + ".$value" );
							} else {
								nextTag.addATag( "$.$value=" + "$.$value" + "+" + "\" \"" + "+$" + ruleName + ".$value" );
							}
						}
						((RuleItem) testItem).addTag(nextTag);
					}
				}
			} else if (next == true && ((RuleItem) testItem).m_fRuleRef) {
				String ruleName = s;
				if (ruleName.startsWith("[") && ruleName.endsWith("]")) {
					String temp = ruleName.substring(1);
					ruleName = temp.substring(0, temp.length()-1);
				}
				if ( !reserveRuleName(ruleName)) {
					// convert if simple tag to $ if complex to $.$values
					RuleParseData refData = convertEATGrammarRule(gram.getRule(ruleName));
					if (refData.complexRule) {
						complexAssignRuleNames.add(ruleName);
					}

					if (pendingTags.size() > 0) {
						for (Iterator it = pendingTags.iterator(); it.hasNext() ;) {
							TagItem ti = (TagItem) it.next();
							String value = ti.getValue();
							StringBuffer sb = new StringBuffer(value);
							if (ti.needSmplDollar) {
								sb.insert(0, "$ = $" + ruleName + "; ");
							} else {
								sb.insert(0, "$.$value = $" + ruleName + "; ");
							}
							ti.changeSISRValue(sb.toString());
						}	
						pendingTags.clear();
					}
					// Cleared so that a later untagged reference in this alternative takes the
					// direct-assignment branch.
					needSequenceRule = false;

				}
			} else if (next == false && needSequenceRule && ((RuleItem) testItem).m_fRuleRef) {
                        	String ruleName = s;
                        	if (ruleName.startsWith("[") && ruleName.endsWith("]")) {
                                	String temp = ruleName.substring(1);
                                	ruleName = temp.substring(0, temp.length()-1);
                        	}
                        	if ( !reserveRuleName(ruleName)) {
					sequenceRuleName = ruleName;
				}
			} else if (next == true && !((RuleItem) testItem).m_fRuleRef && pendingTags.size() > 0 && sequenceRuleName != null) {
				for (Iterator it = pendingTags.iterator(); it.hasNext() ;) {
					TagItem ti = (TagItem) it.next();
					String value = ti.getValue();
					StringBuffer sb = new StringBuffer(value);
					if (ti.needSmplDollar) {
						sb.insert(0, "$ = $" + sequenceRuleName + "; ");
					} else {
						sb.insert(0, "$.$value = $" + sequenceRuleName + "; ");
					}
					ti.changeSISRValue(sb.toString());
				}	
				pendingTags.clear();
			}
		} else {	// alternative separator
			// A separator starts a new alternative, so the join state is reset and the lookahead
			// is recomputed from the next item.
			first = true;
			sequenceRuleName = null;
			needSequenceRule = this.checkSequenceForTags(item, i + 1);
		}
	}
	// Only when some referenced rule was complex are the collected tag lists passed on to be
	// adjusted.
	if ( !complexAssignRuleNames.isEmpty()) {
		try {
			fixComplexAssignVaules(complexAssignRuleNames, complexRuleItemTags);
		} catch (IOException e) {
			Log.log(this, e);
		}

	}

	return parseResult;
}
/**
 * Returns true for the reserved rule names VOID, NULL and GARBAGE.
 */
private boolean reserveRuleName(String ruleName) {


	// Exact, case-sensitive comparison; a reserved reference is never looked up or converted.
	if (	   ruleName.equals("VOID")
		|| ruleName.equals("NULL")
		|| ruleName.equals("GARBAGE")    )			 return true;
		else										return false;
}

/**
 * Calls fixCmplxRefAfterEqual with the list of complex rule names on each tag of each collected
 * list.
 */
private void fixComplexAssignVaules(ArrayList complexAssignRuleNames, ArrayList complexRuleItemTags) throws IOException {
	TagItem ti;
	Iterator it2;
	LinkedList ll;
	Iterator it = complexRuleItemTags.iterator();
	debug(this, "fixComplexAssignVaules", "");
	while (it.hasNext()) {
		ll = (LinkedList) it.next();
		for (int i=0; i<ll.size(); i++) {
			ti =(TagItem) ll.get(i);
			ti.fixCmplxRefAfterEqual(complexAssignRuleNames);
		}
	}
}

/**
 * Returns true if an item with tags follows startIndex before the next alternative separator.
 */
private boolean checkSequenceForTags(RuleItem item, int startIndex) {

	boolean needSequenceRule = false;

	for (int i = startIndex; i < item.size(); i++)	{
		Object testItem = item.get(i);
		String s = testItem.toString();
		if (this.isReferenceOrTerminal(testItem)) {
			// Items whose class simple name is String are skipped; only rule items are checked for
			// tags.
			String cname = testItem.getClass().getName();
			String name = cname.substring(cname.lastIndexOf(".") + 1);
			if ( !name.equals("String")) {
				// look for possible | sequence
				if ( !(((RuleItem) testItem).m_TagList.isEmpty())) {
					needSequenceRule = true;
					break;
				}
			}
		} else {
			// Stops at the first separator, so the answer covers only the alternative starting at
			// startIndex.
			break;
		}
	}

	return needSequenceRule;
}

/**
 * need to convert both gram rules and item gram refs
 */
private boolean convertNonEATGrammarRule(GrammarRule rule) {

	boolean ruleHasTags = false;

	RuleItem item = rule.m_RuleValue;
	// Already converted (or being converted higher up the recursion): its stored hasEATTag is
	// returned instead of converting again.
	if (rule.bTagsConverted) {
		return rule.getParseData().hasEATTag;
	}
	rule.bTagsConverted = true;
	ruleHasTags = convertNonEATagByItem(item);
	rule.getParseData().hasEATTag = ruleHasTags;

	return ruleHasTags;
}
/**
 * Converts the plain string tags of the given item to SISR.
 */
private boolean convertNonEATagByItem(RuleItem item) {
	return convertNonEATagByItem(item, false);

}
/**
 * Converts the plain string tags of the given item and its groups to SISR.
 */
private boolean convertNonEATagByItem(RuleItem item, boolean grouped) {

	boolean ruleHasTags = false;
	boolean first = true;
	int ruleRefLocation = 0;
	Object referencedRule = null;
	Object preTagRuleRef = null;
	TagItem nextTag = null;

	for (int i = 0; i < item.size(); i++)	{
		Object testItem = item.get(i);
		String s = testItem.toString();
		if (this.isReferenceOrTerminal(testItem)) {
			boolean group = false;
			// An item whose first element is not a String holds nested items and is treated as a
			// group.
			if ( !((RuleItem) testItem).get(0).getClass().getName().equals("java.lang.String")) {
				group = true;
			}

			if (grouped) {
				first = false;
			}

			boolean next = false;
			if ( !((RuleItem) testItem).m_TagList.isEmpty()) {
				next = true;
				nextTag = (TagItem) ((RuleItem) testItem).m_TagList.getFirst();
			}

			if (next == false && ((RuleItem) testItem).m_fRuleRef) {
				String ruleName = s;
				if (ruleName.startsWith("[") && ruleName.endsWith("]")) {
					String temp = ruleName.substring(1);
					ruleName = temp.substring(0, temp.length()-1);
				}
				// The reference gets a tag only when the referenced rule itself produced tags,
				// e.g. "$=$city" first, then "$=$+" " "+$city".
				if ( !reserveRuleName(ruleName) && convertNonEATGrammarRule(gram.getRule(ruleName)) ) {
					ruleHasTags = true;
					nextTag = new TagItem();
					if ( add$(ruleName) ) {
						if (first) {
							first = false;
							nextTag.addATag( "$=$" + ruleName );
						} else {
							nextTag.addATag( "$=$" + "+" + "\" \"" + "+$" + ruleName );
						}
					}
					((RuleItem) testItem).addTag(nextTag);
				}
			} else if (next == true && ((RuleItem) testItem).m_fRuleRef) {
				// A tag value such as yes is quoted to "yes" and becomes $="yes" first, or $=$+"
				// "+"yes" later; a value already starting with "$=" is added unchanged.
				String tag = nextTag.getEATValue();
				ruleHasTags = true;
				if (tag != null) {
					String rTag = tag;
					if (add$(rTag)) {
						if ( !tag.startsWith("\"") ) {
							tag = "\"" + tag;
						}
						if ( !tag.endsWith("\"") ) {
							tag = tag + "\"";
						}
						if (first) {
							first = false;
							nextTag.addATag("$=" + tag);
						} else {
							nextTag.addATag("$=$" + "+" + "\" \"" + "+" + tag);
						}
					} else {
						nextTag.addATag(tag);
					}
				}
			} else if (next == true && !((RuleItem) testItem).m_fRuleRef) {
				if ( !group ) {
					ruleHasTags = true;
					String tag = nextTag.getEATValue();
					if ( add$(tag) ) {
						if ( !tag.startsWith("\"") ) {
							tag = "\"" + tag;
						}
						if ( !tag.endsWith("\"") ) {
							tag = tag + "\"";
						}
						if (first) {
							first = false;
							nextTag.addATag("$=" + tag);
						} else {
							nextTag.addATag("$=$" + "+" + "\" \"" + "+" + tag);
						}
					} else {
						nextTag.addATag(tag);
					}
				} else {
					// Tagged group: its inner items are converted first, and the group's own value
					// is appended to their result if they produced one, else assigned directly.
					first = false;
					String tag = nextTag.getEATValue();
					if ( add$(tag) ) {
						if ( !tag.startsWith("\"") ) {
							tag = "\"" + tag;
						}
						if ( !tag.endsWith("\"") ) {
							tag = tag + "\"";
						}
					}
					if (convertNonEATagByItem((RuleItem) testItem, ruleHasTags)) {
						nextTag.addATag("$=$" + "+" + "\" \"" + "+" + tag);
					} else {
						nextTag.addATag("$=" + tag);
					}
					ruleHasTags = true;
				}
			} else if (next == false && group) {
				// An untagged group counts as tagged only if something inside it was.
				if (convertNonEATagByItem((RuleItem) testItem, ruleHasTags)) {
					ruleHasTags = true;
					first = false;
				}
			}
		} else {
			// A separator starts a new alternative, so the next value assigns rather than appends.
			first = true;
		}
	}

	return ruleHasTags;
}

/**
 * Returns false only for the separator "|", also when bracketed as "[|]"; every other item counts
 * as a reference or terminal.
 */
private boolean isReferenceOrTerminal(Object testItem) {

	String s = testItem.toString();
	// could be a [] ref	
	if (s.startsWith("[") && s.endsWith("]")) {
		String temp = s.substring(1);
		s = temp.substring(0, temp.length()-1);
	}

	if (s.equals("|") ) {
		return false;
	} else {
		return true;
	}
}
/**
 * Delegates to TagItem's static reset.
 */
public void reset() {
	TagItem.reset();
}

/**
 * True when every tag reports isNotEATTag, which also holds for an empty list.
 */
public boolean simpleStringTags() { 
	boolean simpleString = true;
	for (int i = 0; i < tags.size(); i++) {
		if (((TagItem) tags.get(i)).isNotEATTag() == false) {
			simpleString = false;
			break;
		}
	}
	return simpleString;
}

public void addTags(ArrayList alist) {
	tags= alist;
}

/**
 * Output happens only when debug and writeToFile are both true; FileWriter opened without append
 * replaces the file's contents on each call.
 */
private void debug(Object source, String rName, String message) {

	if (debug && !writeToFile) {

		String cname = source.getClass().getName();
		String name = cname.substring( cname.lastIndexOf('.')+1);
	} else if (debug && writeToFile) {
		File file = new File("c:\\gramDebug.txt"); 
		try {
			FileWriter fw = new FileWriter(file);
			file.mkdirs();
			String cname = source.getClass().getName();
			String name = cname.substring( cname.lastIndexOf('.')+1);
			fw.write(name + ": " + "-" + rName + "-" + message);

			fw.flush();
			fw.close();
		} catch (IOException e) {
			Log.log(this, e.getMessage());
		}
	}
}
/**
 * False when the tag already starts with an assignment ("$=" or "$ ="), so no further "$=" is
 * wrapped around it; null yields true.
 */
private boolean add$(String rTag) {
	boolean add = true;
	if (rTag == null) {
		return true;
	}
	if (rTag.startsWith("$=") || rTag.startsWith("$ =")) {
		add = false;
	}
	return add;
}
}
