/*
 * Holds the objects shared by all JSGF editors: a document provider, a color provider, and body
 * and header scanners. They are created when the first editor connects, and fgRefCount counts the
 * connected editors. The class also turns stored color preferences into RGB values:
 * getColorPreferences reads six string entries, and convertToRGB replaces each with the RGB parsed
 * from the hex digits before the first "$".
 */
package com.ibm.voicetools.grammar.jsgf.srceditor;

import com.ibm.voicetools.grammar.abnf.srceditor.GrammarSEFHeaderScanner;
import com.ibm.voicetools.grammar.abnf.srceditor.util.GrammarSEFColorProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class GrammarSEFEditorEnvironment {
		
		private static IDocumentProvider fgDocumentProvider;
		private static GrammarSEFColorProvider fgColorProvider;
		private static GrammarSEFBodyScanner  fgBodyScanner;
		private static GrammarSEFHeaderScanner fgHeaderScanner;
		private static int fgRefCount=0;
		
		public static void connect(Object editor) {
			// Only the first connect builds the shared objects; later calls just raise the count.
			// An empty "comments" preference selects the default colors for both scanners.
			if (++fgRefCount == 1) {
				fgDocumentProvider= new GrammarSEFDocumentProvider();
				fgColorProvider= new GrammarSEFColorProvider();
				IPreferenceStore ps=JSGFSEFPlugin.getInstance().getPreferenceStore();
				Map pref=null;
				pref=getColorPreferences(ps);
				if(((String)pref.get("comments")).equals("")){
					fgBodyScanner= new GrammarSEFBodyScanner(fgColorProvider,null);					
					fgHeaderScanner= new GrammarSEFHeaderScanner(fgColorProvider,null);				
				}
				else{
				Map colorValues=convertToRGB(pref);			
				fgBodyScanner= new GrammarSEFBodyScanner(fgColorProvider,colorValues);					
				fgHeaderScanner= new GrammarSEFHeaderScanner(fgColorProvider,colorValues);
				}
			}
		}

		
		public static void disconnect(Object editor) {
			// The last disconnect disposes the color provider and clears both providers. Every
			// connect must be matched by a disconnect for the count to reach zero.
			if (--fgRefCount == 0) {
				fgDocumentProvider= null;
				fgColorProvider.dispose();
				fgColorProvider= null;
			}
		}
		
		
		public static RuleBasedScanner getGrammarSEFBodyScanner() {
			return fgBodyScanner;
		}
		
		public static GrammarSEFColorProvider getGrammarSEFColorProvider() {
			return fgColorProvider;
		}
		
		public static RuleBasedScanner getGrammarSEFHeaderScanner() {
			return fgHeaderScanner;
		}


		public static Map getColorPreferences(IPreferenceStore ps){
			Map colorMap=new HashMap();
			colorMap.put("comments",ps.getString("comments"));
			colorMap.put("keyWords",ps.getString("keyWords"));
			colorMap.put("nonTerm",ps.getString("nonTerm"));
			colorMap.put("Tags",ps.getString("Tags"));
			colorMap.put("Pub",ps.getString("Pub"));
			colorMap.put("baseText",ps.getString("baseText"));
			return colorMap;
		}

	
		/**
		 * Changes the given map in place and returns that same map. Replacing the value of an
		 * existing key is not a structural change, so the iteration over keySet continues.
		 * Example: "ff8000$..." becomes RGB(255,128,0).
		 */
		public static Map convertToRGB(Map colorMap){
			String str=null;
			String fgClr=null;
			RGB rgb=null;
			Iterator keys =colorMap.keySet().iterator();
			while(keys.hasNext()){
				str=(String)keys.next();
				fgClr=getForeGround((String)colorMap.get(str));
				rgb=getRGB(fgClr);
				colorMap.put(str,rgb);
			}
			return colorMap;
		}
	
		/**
		 * Returns the text before the first "$", or the whole string if it has no "$".
		 */
		protected static String getForeGround(String str){
			StringTokenizer tmp=new StringTokenizer(str,"$");
			String fgC=tmp.nextToken();
			return fgC;
		}
		
		/**
		 * Reads the first six characters as two-digit hex values for red, green and blue; "1a2b3c"
		 * gives RGB(26,43,60).
		 */
		protected static RGB getRGB(String str){
			String r=str.substring(0,2);
			String g=str.substring(2,4);
			String b=str.substring(4,6);
			int rCom=Integer.valueOf(r,16).intValue();
			int gCom=Integer.valueOf(g,16).intValue();
			int bCom=Integer.valueOf(b,16).intValue();
			RGB returnRGB =new RGB(rCom,gCom,bCom);
			return returnRGB;
		}
		
	}
