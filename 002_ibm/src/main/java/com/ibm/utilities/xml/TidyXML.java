package com.ibm.utilities.xml;

import java.util.StringTokenizer;

/**
 * TidyXML
 * 
 */
public class TidyXML
{
    private static final int TAB_SIZE = 2; //use 2 spaces for 1 tab

    /**
     * Returns the XML with one tag or text run per line, indented two spaces per nesting level;
     * the markup itself is not parsed.
     */
    public static String tidy(String xml)
    {
        String uglyXml = "";
        String prettyXml = "";
        // Starts at -1 so the first opening tag lands at depth 0.
        int tabIndex = -1;

        // Put every tag on its own line.
        for (int i = 0; i < xml.length(); i++)
        {
            char ch = xml.charAt(i);

            if (ch == '<')
            {
                // Avoids a leading blank line, and a second line break when a '<' directly follows
                // a '>'.
                if ((uglyXml.length() != 0) && (!uglyXml.endsWith("\n")))
                    uglyXml += "\n<"; //insert line-feed?
                else
                	uglyXml += "<";
            }
            else if (ch == '>')
                uglyXml += ">\n";
            else
                uglyXml += ch;
        }

        // Trim each line and indent it according to the tag nesting.
        StringTokenizer tokenizer = new StringTokenizer(uglyXml, "\n");
        // True after a text line, a closing tag or a self-closing tag, so that a following opening tag is a sibling
        // and keeps the current depth. For example, in <a><b>x</b><c>y</c></a>, both <b> and <c>
        // print at depth 1.
        boolean firstTokenWasOpeningTag = false;
        while (tokenizer.hasMoreTokens())
        {
            String line = tokenizer.nextToken().trim();

            // Drops blank lines left by whitespace between tags.
            if (line.length() == 0) continue;

            if (line.startsWith("</"))
            {
                tabIndex--;
                firstTokenWasOpeningTag = true;
            }
            else
            {
                // Any other line, including an <?xml ?> prolog, counts as opening one more level.
                if (!firstTokenWasOpeningTag)
                    tabIndex++;
                else if (firstTokenWasOpeningTag && line.startsWith("<"))
                    firstTokenWasOpeningTag = false;
            }

            prettyXml += indent(tabIndex) + line + "\n";

            if (!line.startsWith("<") || line.endsWith("/>"))
                firstTokenWasOpeningTag = true;
        }
        return prettyXml;
    } //end of method tidy

    // The indent() method will prepend spaces to the front of the line to pretty-
    // up the view of the xml.
    private static String indent(int tabIndex)
    {
        String tab = "";
        // A negative depth yields no indentation.
        for (int j = 0; j < tabIndex; j++)
        {
            for (int k = 0; k < TAB_SIZE; k++)
                tab += " ";
        }
        return tab;
    } //end of method indent
    
    public static void main(String[] args)
    {
          String prettyXml = 
          "<?xml version=\"1.0\" ?>"+
          "<grammar xml:lang=\"en-US\" mode=\"voice\" version=\"1.0\" xmlns=\"http://www.w3.org/2001/06/grammar\" root=\"rt\">"+
          "<rule id=\"rt\" scope=\"public\"><one-of><item>Calendar</item></one-of>"+
          "</rule>"+
          "</grammar>";
        TidyXML.tidy(prettyXml);
    }//end of method main
    
}//end of class TidyXML
