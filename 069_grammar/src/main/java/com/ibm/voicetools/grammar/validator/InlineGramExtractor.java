package com.ibm.voicetools.grammar.validator;

import com.ibm.voicetools.grammar.util.FileParsingUtil;
import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkitPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;

/**
 * Scans a VoiceXML source for inline grammar elements and copies each body into its own temp .gram
 * file under the target directory, one grammar per call to extractNextAsFile. GRXML bodies are
 * wrapped in a generated XML declaration, DOCTYPE and grammar tag; ABNF bodies are copied from
 * "#ABNF" onward.
 */
public class InlineGramExtractor
{

	private int gramOffset = -1;
	private int gramTagOffset = -1;
	private boolean inTag = false;
	private String gramInlineTag = null;
	/**
	 * Holds 0 before any extraction, then 1 for GRXML or 2 for ABNF, matching XML_TYPE and
	 * ABNF_TYPE.
	 */
	private int gramType = 0;

	public final int XML_TYPE = 1;
	public final int ABNF_TYPE = 2;
	private int blankLinesBeforeRule = 0;
	private File target = null;
	FileParsingUtil parser = null;
	OutputStreamWriter writer = null;
	private boolean done;
	private String gramEncoding = null;

	// These strings represent the values of the various tags that will be used to identify the beginning and the end of the tags for XML and ABNF inline grammars.
	private final String CDATA_START = "<![CDATA[";
	private final String CDATA_END = "]]>";
	private final String XML_COMMENT_START = "<!--";
	private final String XML_COMMENT_END = "-->";
	private final String GRAM_TAG_START = "<grammar";
	private final String TAG_END = ">";
	private final String GRAM_TAG_DECL_START = "<grammar ";
	private final String GRAM_TAG_DECL_NS = " xmlns=\"http://www.w3.org/2001/06/grammar\"";
	private final String GRAM_XML_LANG = " xml:lang=";
	private final String GRAM_TAG_ROOT_ATTR = " root=";
	private final String GRAM_TAG_VERSION_ATTR = " version=";
	private final String GRAM_TAG_MODE_ATTR = " mode=";
	private final String GRAM_TAG_END = "</grammar>";
	private final String GRAM_RULE_START = "<rule";
	private final String XML_DECL_START = "<?xml version=\"1.0\"";
	private final String ENCODING_ATTR = " encoding=";
	private final String GRAM_XML_DECL_END = "?>";
	private final String GRAM_DOCTYPE =
		"<!DOCTYPE grammar PUBLIC \"-//W3C//DTD GRAMMAR 1.0//EN\" \"http://www.w3.org/TR/speech-grammar/grammar.dtd\">";
	private final String ABNF_GRAM_START = "#ABNF";
	private final String TAG_TAG_START = "<tag";
	private final String TAG_TAG_END = "</tag>";
	private final String ABNF_LANG = "language";
	private final String ABNF_MODE = "mode";
	private final String ABNF_ROOT = "root";
	private final String ABNF_LANGUAGE = "language";
	private final String ABNF_TAGFORMAT = "tag-format";
	private final String ABNF_BASE = "base";
	private final String ABNF_LEX = "lexicon";
	private final String ABNF_META = "meta";
	private final String ABNF_HTTP = "http-equiv";
	private String gramRoot = null;
	private String gramLanguage = null;

	private File targetDir = null;

	/**
	 * This constructor takes a Reader for the input vxml document 
	 * and the directory for the created grammar files.
	 */
	public InlineGramExtractor(Reader src, File dir) throws IOException
	{
		targetDir = dir;
		parser = new FileParsingUtil(src);
		// Get the encoding value from the XML declaration, if there is one.
		setEncoding();
	}

	/**
	 * Each search stops at the first '>', so the encoding is read only from a declaration that
	 * appears before it and spells version="1.0" exactly. Otherwise gramEncoding stays null and
	 * writeXMLGram uses the locale's default encoding. A grammar file is written in gramEncoding
	 * when it is set.
	 */
	private void setEncoding() throws IOException
	{

		while (!parser.finish() && !parser.peek(XML_DECL_START))
		{
			parser.next();
			if (parser.peek(">"))
				return;
		}

		while (!parser.finish() && !parser.peek(ENCODING_ATTR))
		{
			parser.next();
			if (parser.peek(">"))
				return;
		}
		while (!parser.finish() && !parser.peek("="))
		{
			parser.next();
			if (parser.peek(">"))
				return;
		}
		parser.skipSpaces();
		String str = parser.getDelimited("\"", "\"");

		if (str != null && str.trim().length() > 0)
		{
			gramEncoding = str;
		}
		return;
	}

	// method to check to see if the source that we were given 
	//has any more inline grammar elements.
	public boolean finish()
	{
		return done;
	}
	/**
	* The line number where the body of the currently 
	* extracted grammar resides.
	*/
	public int getLineOffset()
	{
		return gramOffset;
	}

	public int getTagOffset()
	{
		// Adds one to the line recorded at the grammar tag, so before any tag has been found this
		// returns 0.
		return gramTagOffset + 1;
	}

	/**
	 * A false return means either that no grammar body followed the tag, in which case finish()
	 * stays false and a further call continues the scan, or that the source is exhausted, in which
	 * case finish() becomes true. Tags that carry src send the loop back into findGram.
	 */
	public boolean extractNextAsFile() throws IOException
	{

		boolean gramFound = false;

		while (!parser.finish())
		{

			trace("looking for Grammar in VXML source");
			gramFound = findGram();

			if (gramFound)
			{
				trace("Found possible inline grammar in VXML source");

				// create a temp file for the grammar
				try
				{
					target = File.createTempFile("tmpGram", ".gram", targetDir);
					trace(this, "Made the temp File");
				} catch (IOException ex1)
				{
					ex1.printStackTrace();
					throw ex1;
				}

				writer = gramEncoding != null ? new OutputStreamWriter(new FileOutputStream(target), gramEncoding) : new FileWriter(target);
				break;
			}
		}

		if (gramFound)
		{
			trace("Extracting to the temp file");
			boolean retVal = extractToFile();
			trace("Extraction completed");
			// Close the file and return the result
			writer.close();
			return retVal;
		}

		trace("Done - Returning from inline Extraction");
		done = true;
		cleanUp();
		// We did not find a grammar to return
		return false;
	}

	public String getFileName()
	{
		return target.getAbsolutePath();
	}

	private boolean extractToFile() throws IOException
	{

		while (!parser.finish())
		{
			if (parser.peek(ABNF_GRAM_START))
			{
				trace("found ABNF start");
				gramType = 2;
				// use the offset of the '#ABNF'
				gramOffset = parser.getLineNumber();
				writeABNFGram();
				return true;
			}
			if (parser.peek(GRAM_RULE_START))
			{
				trace("found GRXML start");
				gramType = 1;
				// use the offset of the '<rule'
				gramOffset = parser.getLineNumber();
				writeXMLGram();
				return true;
			}

			// the grammar element ended, or another one began, before any body was found
			if (parser.peek(GRAM_TAG_END) || parser.peek(GRAM_TAG_START))
				return false;

			// Skipping comments keeps a "#ABNF" or "<rule" inside them from being taken as the
			// body start.
			if (parser.peek(XML_COMMENT_START))
			{
				// if this is a comment ignore it
				parser.skipTo(XML_COMMENT_END);
			} else
				// read forward looking for start of a grammar 
				parser.next();
		}

		// reached the end of the source without finding a grammar body
		trace("Grammar not - ABNF or XML - extraction aborted");
		return false;
	}

	private void writeABNFGram() throws IOException
	{
		try
		{
			// Values read for language and root stop before their ';', so the next iteration
			// copies that ';' through the plain-copy branch.
			boolean wordStart = true;
			while (!parser.finish() && !parser.peek(GRAM_TAG_END) && !parser.peek(CDATA_END))
			{
				if (wordStart && parser.peek(ABNF_LANG))
				{
					parser.next(ABNF_LANG);
					if (!parser.finish() && !parser.isspace(parser.peek()))
					{
						writer.write(ABNF_LANG);
						wordStart = false;
						continue;
					}
					writer.write("language ");
					String lang = getABNFLanguage();
					if (lang != null)
					{
						gramLanguage = lang;
						writer.write(lang);
					} else
					{
						gramLanguage = null;
					}
				} else if (wordStart && parser.peek(ABNF_ROOT))
				{
					parser.next(ABNF_ROOT);
					if (!parser.finish() && !parser.isspace(parser.peek()))
					{
						writer.write(ABNF_ROOT);
						wordStart = false;
						continue;
					}
					writer.write("root ");
					String rootVal = getABNFRoot();
					if (rootVal != null)
					{
						gramRoot = rootVal;
						writer.write(rootVal);
					} else
					{
						gramRoot = null;
					}
				} else
				{
					wordStart = parser.isspace(parser.peek()) || parser.peek() == ';';
					writer.write(parser.next());
				}
			}
			writer.close();
		} catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	}
	/**
	 * Reads a $-prefixed rule name up to, but not including, the next ';'. Returns null when no
	 * '$' follows the spaces.
	 */
	private String getABNFRoot() throws IOException
	{

		StringBuffer buf = new StringBuffer();

		parser.skipSpaces();
		if (parser.peek("$"))
		{
			while (!parser.finish() && !parser.peek(";"))
			{
				buf.append(parser.next());
			}
			if (buf.length() > 0)
			{
				return buf.toString();
			} else
				return null;
		}
		return null;
	}

	private String getABNFLanguage() throws IOException
	{
		StringBuffer buf = new StringBuffer();
		parser.skipSpaces();
		if (parser.peek("language"))
		{
			while (!parser.peek(";"))
				buf.append(parser.next());
			if (buf.length() > 0)
				return buf.toString();
			else
				return null;
		} else
			// A language element was not found.
			return null;
	}

	/**
	 * Writes one newline fewer than asked: 3 gives 2 newlines, and 0 or 1 give none.
	 */
	private void writeBlankLines(int lines) throws IOException
	{
		if (lines > 0)
			lines--;
		for (int i = 0; i < lines; i++)
			writer.write('\n');
	}

	private boolean writeToTagEnd() throws IOException
	{
		while (true)
		{
			if (parser.peek(";") || parser.peek() == '\n')
				break;
			else if (!parser.peek(";") && !(parser.peek() == '\n'))
			{
				writer.write(parser.next());
			}
		}

		//we've reached the end.
		if (parser.peek(";"))
		{
			writer.write(parser.next());
			while (parser.isspace(parser.peek()))
				writer.write(parser.next());
			return true;
		} else
		{
			//its the end of the line
			return false;
		}
	}

	private void writeXMLGram() throws IOException
	{
		try
		{

			// first let us write the XML Declaration and then the DOCTYPE.

			writer.write(XML_DECL_START);
			writer.write(ENCODING_ATTR);
			if (gramEncoding != null)
				writer.write("\"" + gramEncoding + "\"");
			else
			{
				String defaultEncoding = VoiceToolkitPlugin.getVoiceToolkitLocale().getDefaultEncoding();
				writer.write("\"" + defaultEncoding + "\"");
			}
			writer.write(GRAM_XML_DECL_END);
			writer.write('\n');

			// Let us write the DOCTYPE declaration
			writer.write(GRAM_DOCTYPE);
			writer.write('\n');

			//let us write the GRXML grammar tag,

			String ver = "";
			String mode = "";
			String ns = "";
			String lang = "";
			String root = "";

			writer.write(GRAM_TAG_DECL_START);

			if ((ver =getAttrValue(gramInlineTag, "version")) == null)
				ver = "";
			if (!ver.equals(""))
			{
				writer.write(GRAM_TAG_VERSION_ATTR);
				writer.write(ver);
			}

			if ((mode = getAttrValue(gramInlineTag, "mode")) == null)
				mode = "";
			if (!mode.equals(""))
			{
				writer.write(GRAM_TAG_MODE_ATTR);
				writer.write(mode);
			}

			/*
			The namespace is always the generic 
			http://www.w3.org/2001/06/grammar 
			*/
			ns = GRAM_TAG_DECL_NS;
			writer.write(ns);

			if ((lang =getAttrValue(gramInlineTag, "xml:lang")) == null)
				lang = "";
			if (!lang.equals(""))
			{
				writer.write(GRAM_XML_LANG);
				writer.write(lang);
			}

			if ((root =getAttrValue(gramInlineTag, "root")) == null)
				root = "";
			if (!root.equals(""))
			{
				writer.write(GRAM_TAG_ROOT_ATTR);
				writer.write(root);
			}

			// Let us set the gramRoot
			if (root == "")
				gramRoot = null;
			else
				gramRoot = root;

			writer.write(TAG_END);
			writer.write('\n');

			// A "]]>" inside a tag element is copied as tag content. Only one outside a tag ends
			// the body, as do </grammar> and the end of input.
			while (!parser.peek(GRAM_TAG_END) && !parser.finish())
			{
				if (parser.peek(TAG_TAG_START))
					inTag = true;
				if (parser.peek(TAG_TAG_END))
					inTag = false;
				if (parser.peek(CDATA_END) && !inTag)
					break;
				writer.write(parser.next());
			}
			// when we get here we are at the end of the grammar.
			writer.write('\n');
			writer.write(GRAM_TAG_END);
			writer.close();
		} catch (IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		return;
	}
	/**
	 * Returns the value of the first occurrence of attrName in the tag text that is followed by
	 * optional spaces and '=', quotes included, so
	 * callers can write it straight after " name=". For <grammar version = "1.0"> and "version" it
	 * returns "\"1.0\"". Returns null when no such occurrence exists
	 * or the value does not open with a double quote. An unclosed value runs to the end
	 * of the text and still gets a closing quote.
	 */
	private String getAttrValue(String tag, String attrName)
	{

		StringBuffer buf = new StringBuffer(tag);
		StringBuffer val = new StringBuffer();

		int index = 0;

		if ((index = findAttr(tag, attrName)) <= -1)
			return null;
		else
		{

			// Next will be " for starting a string
			// let us skip over the spaces if any;

			while (true)
			{
				if (index >= buf.length())
					return null;
				if (buf.charAt(index) == ' ')
					index++;
				else
					break;
			}

			if (buf.charAt(index) == '"')
			{
				val.append(buf.charAt(index++));
			} else
				return null;

			while (true)
			{
				if (index < buf.length() && buf.charAt(index) != '"')
					val.append(buf.charAt(index));
				else
					break;
				index++;
			}
			// Now we have the closing quote
			val.append('"');
		}
		return val.toString();
	}

	// Returns the index just past the '=' of the first attrName followed by optional spaces and '=', or -1
	private int findAttr(String tag, String attrName)
	{
		int pos = tag.indexOf(attrName);
		while (pos > -1)
		{
			int i = pos + attrName.length();
			while (i < tag.length() && tag.charAt(i) == ' ')
				i++;
			if (i < tag.length() && tag.charAt(i) == '=')
				return i + 1;
			pos = tag.indexOf(attrName, pos + 1);
		}
		return -1;
	}

	private boolean findGram() throws IOException
	{
		while (!parser.peek(GRAM_TAG_START) && !parser.finish())
		{
			if (parser.peek(XML_COMMENT_START))
			{
				// If this is the start of a comment then skip it
				while (!parser.finish() && !parser.peek(XML_COMMENT_END))
				{
					parser.next();
				}
				/* Here we are at the end of a comment or the end of the file */
				if (!parser.finish())
					parser.next(XML_COMMENT_END);
			} else
				parser.next();
		}
		/* If we are at the end of the file return with a no */
		if (!parser.finish())
		{
			/* We found an inline <grammar; one with a src attribute is not inline */
			gramTagOffset = parser.getLineNumber();
			gramInlineTag = getTag();
			// Any occurrence of "src" in the tag text marks the grammar as external, and it is not
			// extracted.
			if (gramInlineTag.indexOf("src") > -1)
				return false;
			else
				return true;
		}
		return false;
	}

	/**
	 * Collects text up to, but not including, the next '>' and then appends '>' itself, leaving
	 * the parser on that '>'. At the end of input the '>' is still appended.
	 */
	private String getTag() throws IOException
	{
		StringBuffer gramTag = new StringBuffer();

		while (true)
		{
			// Since the tag is always the case of <grammar we need to search for the closing >
			if (!parser.finish() && !parser.peek(TAG_END))
				gramTag.append(parser.next());
			else
				break;

		}
		// we have a closing 
		gramTag.append(TAG_END);
		return gramTag.toString();
	}

	/**
	The type of the proxy Grammar
	Returns either 0 if no grammar has been extracted, 1 if it is
	an XML Grammar (GRXML) or 2 if it is an ABNF grammar.
	*/
	public int getGramType()
	{
		return gramType;
	}

	/**
	* Closes the writer of the temporary grammar file.
	* The grammar files are kept for analysis.
	*/
	public void cleanUp()
	{

		if (target != null)
		{
			try
			{
				writer.close();
			} catch (IOException ex)
			{
				trace(
					this,
					"Exception caught: " + ex.getMessage());
				Log.log(this, ex);
			}catch (SecurityException se)
			{
				se.printStackTrace();
			}
		}

	}

	public String getGramRoot()
	{
		return gramRoot;
	}

	private void trace(String string)
	{
		System.out.println(string);
	}

	private void trace(Object source, String string)
	{
		String myName = source.getClass().getName();
		// Strips the package, so "a.b.InlineGramExtractor" prints as "InlineGramExtractor: ".
		myName = myName.substring(myName.lastIndexOf(".") + 1, myName.length());
		System.out.print(myName + ": ");
		System.out.println(string);
	}
}
