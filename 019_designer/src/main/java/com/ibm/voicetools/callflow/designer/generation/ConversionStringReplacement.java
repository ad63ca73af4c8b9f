/*
 * Escapes strings for the generated XML and rewrites them for paths. utteranceStringReplacement
 * turns markup characters into entities and collapses dash pairs. It then passes the result to
 * trimVariableStringElement, which quotes the text inside each escaped angle-bracket pair.
 * convertSpaces and removeTextFromString are separate rewrites.
 */
package com.ibm.voicetools.callflow.designer.generation;

public class ConversionStringReplacement {
	
	/**
	 * Null input throws on the length call, and an empty string comes back empty.
	 */
	public static String utteranceStringReplacement(
			String _writeString)
	{
		String _currentReplacementString = "";
		for (int index = 0; index< _writeString.length(); index++)
		{
			char c = _writeString.charAt(index);			
			if (c == '\'') 
			{
				_currentReplacementString = _currentReplacementString + "&apos;" ;
			}
			else
				if (c == '\"') 
			{
				_currentReplacementString = _currentReplacementString + "&quot;" ;
			}			
			else
				if (c == '<') 
			{
				_currentReplacementString = _currentReplacementString + "&lt;" ;
			}
			else
				if (c == '>') 
			{
				_currentReplacementString = _currentReplacementString + "&gt;" ;
			}
			else
			if (c == '&') 
			{
				_currentReplacementString = _currentReplacementString + "&amp;" ;
			}
			else
			if (c == '-') 
			{
				// A dash followed by another dash emits one dash and skips the second. So "a--"
				// gives "a-", and "---" gives "--", because the third dash is then read alone.
				if (index < (_writeString.length() - 1))
				{
					if (_writeString.charAt(index + 1) == '-')
					{
						_currentReplacementString = _currentReplacementString + "-";
						index++;	
					}
					else
					{
						_currentReplacementString = _currentReplacementString + c;						
					}
				}
				else
				{
					// A final dash has no following character to test, so it is copied as is.
					_currentReplacementString = _currentReplacementString + c;					
				}
			}	
			else
			{
				_currentReplacementString = _currentReplacementString + c;
			}		
			
		}

		// Runs on the escaped text, so angle brackets are matched as "&lt;" and "&gt;".
		_currentReplacementString = trimVariableStringElement(_currentReplacementString);
		return _currentReplacementString;
	}

	
	/**
	 * Returns the argument unchanged.
	 */
	public static String uriStringReplacement(
			String _writeString)
	{
		String _currentReplacementString = _writeString;

		return _currentReplacementString;
	}
	
	
	/**
	 * Wraps the trimmed text between each "&lt;" and the next "&gt;" in "&quot;", unless that text
	 * holds "&lt;", "&gt;", "=" or a quote. "&lt; name &gt;" becomes "&lt;&quot;name&quot;&gt;";
	 * "&lt;&gt;" becomes "&lt;&quot;&quot;&gt;".
	 */
	public static String trimVariableStringElement(
			String _writeString)
	{
		
		int index = 0;
		int endIndex = 0;
		while (index != -1)
		{
			StringBuffer buffer = new StringBuffer(_writeString);
		
			int startIndex = buffer.toString().indexOf("&lt;", index);
			endIndex = buffer.toString().indexOf("&gt;", startIndex);
			
			if ((startIndex == -1) || (endIndex == -1))
			{
				index = -1;
			}
			else
			if (endIndex > startIndex)
			{
				int startDeleteIndex = startIndex + 4;
				int endDeleteIndex = buffer.toString().indexOf("&gt;", startIndex);
				String _currentString = buffer.substring(startDeleteIndex, endDeleteIndex).trim();
				// In "&lt;a &lt;b&gt;" the span "a &lt;b" is rejected, and the retry from the
				// second "&lt;" gives "&lt;a &lt;&quot;b&quot;&gt;".
				if ((_currentString.indexOf("&lt;") == -1) && (_currentString.indexOf("&gt;") == -1) && (_currentString.indexOf("=") == -1) && ( _currentString.indexOf("\"") == -1))
				{
					buffer.replace(startDeleteIndex, endDeleteIndex, "&quot;" + _currentString.trim() + "&quot;");				
					// The span changed length, so the closing "&gt;" is found again; the next pass
					// starts there, which keeps the search moving forward.
					endIndex = buffer.toString().indexOf("&gt;", startIndex);
				}
				else
				{
					// For a rejected span the next search starts just after this "&lt;", so a
					// nested one is still tried.
					endIndex = startDeleteIndex;
				}
				index = endIndex;
			} 
			else
			{
				index = endIndex;
			}
			_writeString = buffer.toString();	
		}

		return _writeString;
	}	
	
	
	public static String convertSpaces(
			String _writeString)
	{
		// Replaces the first space and rescans; "%20" holds no space, so "a b c" ends as
		// "a%20b%20c" after two passes.
		while (_writeString.indexOf(" ") != -1)
		{	
			int startDeleteIndex = _writeString.indexOf(" ");
			int endDeleteIndex = startDeleteIndex + 1;
			StringBuffer buffer = new StringBuffer(_writeString);		
			buffer.replace(startDeleteIndex, endDeleteIndex, "%20" );
			_writeString = buffer.toString();	
		}				
		return _writeString;
	}	
	
	public static String removeTextFromString(
			String _writeString,
			String _removeString)
	{
		StringBuffer buffer;
		int startDeleteIndex;
		int endDeleteIndex;
		
		
		// Rescans from the start after each deletion, so removing "ab" from "aabb" gives "ab" and
		// then an empty result. _removeString must not be empty, because an empty match deletes
		// nothing.
		startDeleteIndex = _writeString.indexOf(_removeString);
		while (startDeleteIndex != -1)
		{	
			endDeleteIndex = startDeleteIndex + _removeString.length();
			buffer = new StringBuffer(_writeString);		
			buffer.delete(startDeleteIndex, endDeleteIndex);
			_writeString = buffer.toString();	
			startDeleteIndex = _writeString.indexOf(_removeString);
		}		
		
		return _writeString;
	}	
	
	public static void main (String[] args)
	{
		String _currentUtterance = "One < Two and Three > Four & 'Five' is \"good\"";
		// For this sample it prints "One &lt;&quot;Two and Three&quot;&gt; Four &amp;
		// &apos;Five&apos; is &quot;good&quot;".
		System.out.println("Converting from [" + _currentUtterance + "] and getting [" + ConversionStringReplacement.utteranceStringReplacement(_currentUtterance) + "]");
		_currentUtterance = "a is -- good b - is bad c - - is ok d -- is what -";
		// Each "--" here shrinks to "-", while lone dashes, including the last one, stay.
		System.out.println("Converting from [" + _currentUtterance + "] and getting [" + ConversionStringReplacement.utteranceStringReplacement(_currentUtterance) + "]");
		_currentUtterance = "a--";
		System.out.println("Converting from [" + _currentUtterance + "] and getting [" + ConversionStringReplacement.utteranceStringReplacement(_currentUtterance) + "]");
	
	}

}
