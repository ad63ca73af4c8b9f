/*
 * Reads grammar text from a URL and puts it, tidied as XML, into the detail pane, or shows the URL
 * plus an error message if the read fails.
 */
package com.ibm.voicetools.analysis.ui.tabItems;

import com.ibm.utilities.xml.TidyXML;
import com.ibm.voicetools.analysis.Wvs51Plugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.eclipse.swt.custom.StyledText;

final class ProblemsGrammarDetailLoader implements Runnable
{
	final ProblemsGrammarSelectionListener listener;
	private final String url;
	private final StyledText grammarDetail;

	ProblemsGrammarDetailLoader(ProblemsGrammarSelectionListener object, String string,
		StyledText styledText)
	{
		listener = object;
		url = string;
		grammarDetail = styledText;
	}

	public void run()
	{
		try 
		{
			String urlString = url;
			// A URL containing .pkg is not fetched, so the pane keeps the URL that the selection
			// listener set.
			if (urlString.indexOf(".pkg") >= 0) 
				return;

			URL target = new URL (urlString);
			URLConnection connection = target.openConnection();

			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			try
			{
				String line;
				String result = "";
				// readLine strips line terminators, so a newline is appended to each line.
				while ((line=in.readLine()) != null)
					result+=(line+"\n");
				grammarDetail.setText(TidyXML.tidy(result));
			}
			finally
			{
				try { in.close(); } catch (Exception closeException) {}
			}
			return;
		} 
		catch (Exception e) {};
		// This is reached only when an exception skipped the return above. The text is the URL, a
		// blank line, then a message from the plugin's strings.
		String error = url+"\n\n"+Wvs51Plugin.getString("ProblemsTabItem.7");
		grammarDetail.setText(error);	
	}
}
