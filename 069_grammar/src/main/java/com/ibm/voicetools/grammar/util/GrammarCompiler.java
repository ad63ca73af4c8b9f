/*
 * Compiles a grammar file into one FSG file for each rule name the grammar compiler service
 * returns, and also acts as the document source that the service calls back to open grammar files.
 * compile creates a service manager, then a service, loads the grammar with this object as the
 * document source, writes each rule, and releases the service in a finally block. If the manager
 * or service cannot be created, the error is printed and compile returns normally without writing
 * anything. The native library is loaded once when the class initializes, and dbg prints
 * timestamped messages while _fVerbose is set.
 */
package com.ibm.voicetools.grammar.util;

import com.ibm.speech.grammar.CompilerService;
import com.ibm.speech.grammar.CompilerServiceCreationException;
import com.ibm.speech.grammar.CompilerServiceException;
import com.ibm.speech.grammar.CompilerServiceManager;
import com.ibm.speech.grammar.CompilerServiceNotSupportedException;
import com.ibm.speech.grammar.GrammarDocumentService;
import com.ibm.speech.grammar.GrammarDocumentServiceException;
import com.ibm.speech.grammar.IBMCompilerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Compiles grammars into FSG files using the IBM grammar compiler service.
 */
public class GrammarCompiler implements GrammarDocumentService 
{
	/**
	 * When false, compileGrammar sets activatePublicRules to "true" before loading; when true,
	 * that property is left unset.
	 */
	private boolean compiledGrammar = false;
	
	static 
	{
		try 
		{
			// A failed load is printed and logged but not rethrown, so the class still
			// initializes.
			System.loadLibrary("ibmgram");
		} 
		catch (UnsatisfiedLinkError e) 
		{
			System.err.println("Can't find ibmgram :"+e);
			com.ibm.voicetools.ide.Log.log("GrammarCompiler",e);
		}
	}
	
	public GrammarCompiler()
	{
		compiledGrammar = false;
	}
	
	public GrammarCompiler(boolean compiledGrammar)
	{
		this.compiledGrammar = compiledGrammar;
	}
	
	/**
	 * Compile a file that is a JSGF grammar into a series of FSG files
	 * one for each public rule. The FSG files are written to
	 * <code>{outputDir}/{ruleName}.fsg</code>
	 *
	 * @param absFilename the absolute path to the file
	 * @param outputDir the absolute path to the output directory where FSG files will be written
	 * @exception CompilerServiceException if the grammar cannot be compiled
	 * @exception GrammarWarning if the grammar has no public rules
	 */
	public void compile(String absFilename, String outputDir)
	throws CompilerServiceException, GrammarWarning
	{
		compileFile(absFilename, outputDir);
	}
	 
	 
	private void compileFile(String absFilename, String outputDir)
	throws CompilerServiceException, GrammarWarning
	{
		CompilerServiceManager manager;
		manager = createCompilerServiceManager();
		if (null == manager)
		{
			// The factory method has already printed why creation failed, so no exception reaches
			// the caller here.
			return;
		}
		IBMCompilerService service;
		service = (IBMCompilerService) createCompilerService(manager);
		if (null == service)
		{
			return;
		}
		try
		{
			compileGrammar(service, absFilename, outputDir);
		}
		finally
		{
			// Also reached when compileGrammar throws, including when it throws GrammarWarning.
			releaseCompilerService(manager, service); 
		}
	}

	
	private void compileGrammar(IBMCompilerService service, String absFilename, String outputDir)
	throws CompilerServiceException, GrammarWarning
	{
		try 
		{
			// Compiler settings
			if (!compiledGrammar) {
				service.setProperty("IBMCompilerService.activatePublicRules", "true");
			}
											
			// Passing this lets the service call getDocument and releaseDocument for the files the
			// grammar refers to.
			String rules[] = (String []) service.loadGrammar(absFilename, this);
			for (int i=0; i<rules.length; ++i) 
			{
				dbg("Building FSG for `" + rules[i] + "`");
				// Null or empty rule names are skipped, so no file named ".fsg" is written.
				if (null != rules[i] && !rules[i].equals(""))
				{
					// For example, outputDir "/out" and rule "greeting" give "/out/greeting.fsg"
					// on a platform whose separator is "/"; the finally block closes the stream
					// even if compileRule throws.
					FileOutputStream os = new FileOutputStream(outputDir+File.separator+rules[i]+".fsg");
					try
					{
						service.compileRule(rules[i], os);
					}
					finally
					{
						os.close();
					}
				}
			}
			
			// A result made of one empty name means there are no public rules. The loop skipped
			// that name, so this warning is raised only after every output stream has been closed.
			if (rules.length == 1 && rules[0].equals(""))
			{
				String msg = BNFCompilerPlugin.getResourceString("GrammarCompiler.warning.no_pub");
				throw new GrammarWarning(msg, -1, -1);
			}
		} catch (FileNotFoundException e) { throw new CompilerServiceException(e.toString());
		} catch (IOException e) {throw new CompilerServiceException(e.toString());} 
	}
	
	
	CompilerServiceManager createCompilerServiceManager()
	{
		CompilerServiceManager manager = null;
	
		try 
		{
			// The manager is created by class name; any of the four failures is printed and null
			// is returned.
			manager = CompilerServiceManager.newInstance(
				"com.ibm.speech.grammar.IBMCompilerServiceManager");
		} catch (ClassNotFoundException e) {System.err.println(e);
		} catch (IllegalAccessException e) {System.err.println(e);
		} catch (InstantiationException e) {System.err.println(e);
		} catch (ClassCastException e) {System.err.println(e);}
		return manager;
	}
	
	CompilerService createCompilerService(CompilerServiceManager manager)
	{
		CompilerService service = null;
		try {
			service = 
					(CompilerService) manager.createService(
				null);
		} catch (CompilerServiceCreationException e) {System.err.println(e);
		} catch (CompilerServiceNotSupportedException e) {System.err.println(e);}
		return service;
	}
	
	public InputStream getDocument(String uri)
	throws GrammarDocumentServiceException
	{
		try 
		{	
			String name = uri;
			dbg("getting document '"+name+"'");
			return new FileInputStream(name);
		} 
		catch (FileNotFoundException e) 
		{
			throw new GrammarDocumentServiceException(e.getMessage());
		}
	}
	
	/**
	 * Resolves name against uri. If uri is a directory, name is appended to it. Otherwise an
	 * existing name is used as given, or else name is placed next to the file in uri. For example,
	 * uri "/g/main.jsgf" and a nonexistent "digits.jsgf" give "/g/digits.jsgf".
	 */
	public InputStream getDocument(String uri, String name, String media)
	throws GrammarDocumentServiceException
	{
	
		String filepath = name;

		if (null != uri)
		{
			dbg("baseURI is '"+uri+"'");
			File baseFile = new File(uri);
			File nameFile = new File(name);
			if (baseFile.isDirectory())
			{
				String baseURI = uri;
				if (!(uri.endsWith("\\") || uri.endsWith("/")))
				{
					baseURI += File.separator;
				}
				filepath = baseURI + name;
			} else
			if (nameFile.exists())
			{
				filepath = name;
			} else
			{
				String base = uri;
				// delete from the last separator on
				if (base.indexOf('\\') > -1)
					base = base.substring(0, base.lastIndexOf('\\'));
				else if (base.indexOf('/') > -1)
					base = base.substring(0, base.lastIndexOf('/'));
				if (new File(base).isDirectory())
				{
					if (!(base.endsWith("\\") || base.endsWith("/")))
					{
						// Each leading ".." removes one trailing segment from base; the separator
						// that followed ".." stays at the front of name.
						while (name.startsWith(".."))
						{
							name = name.substring(2);
							if (base.indexOf('\\') > -1)
								base = base.substring(0, base.lastIndexOf('\\'));
							else if (base.indexOf('/') > -1)
								base = base.substring(0, base.lastIndexOf('/'));
						}

						filepath = base + File.separator;
					}
					
					filepath += name;
				}
			}
		}
	
		dbg("mediaType is '"+ media+"'");
	
		// see if we can down grade to application/x-jsgf
		if (!(new File(filepath)).exists() 
		&& null != media
		&& 0 == media.compareTo("application/x-jsgf"))
		{
			filepath += ".jsgf";
		}
		return getDocument(filepath);
	}

	public InputStream getDocument(String uri, String name)
	throws GrammarDocumentServiceException
	{
		return getDocument(uri, name, (String) null);
	}
	void releaseCompilerService(CompilerServiceManager manager, CompilerService service)
	{
		manager.releaseService(service);
	}
	
	/**
	 * A failure to close is only printed, so the service's release call never throws.
	 */
	public void releaseDocument(String uri, InputStream input)
	{
		try 
		{
			input.close();
		} catch (IOException e) {System.err.println(e);}
	}
	
	/**
	 * Metadata is only logged, not stored.
	 */
	public void setMetaData(String context, String uri, String key, String value)
	{
		dbg("<"+context+"> "+uri+" \""+key+"\" is \""+value+"\";");
	}
	
	/**
	 * Verbose output is on by default, so every dbg call prints unless this is cleared.
	 */
	static boolean _fVerbose = true;
	static SimpleDateFormat formatter 
		= new SimpleDateFormat ("HH:mm:ss.SSS");
	
	
	
	static void dbg(String msg)
	{
		if (_fVerbose)
		{
			String dateString = formatter.format (new Date());
			System.out.println(dateString+": V "+msg);
		}
	}
	
	/**
	 * Expects the grammar path and the output directory as the first two arguments; compiler
	 * errors and the no-public-rules warning are printed as messages.
	 */
	public static void main(String arg[])
	{
		try {
			System.out.println("Inputs "+ arg[0] + " and " + arg[1]);
			GrammarCompiler processor = new GrammarCompiler();
			processor.compile(arg[0], arg[1]);
			dbg("done!!");
		} catch (CompilerServiceException e) { System.out.println((e).getMessage());}
		catch (GrammarWarning er) { System.out.println(er.getMessage());}
	}
}
