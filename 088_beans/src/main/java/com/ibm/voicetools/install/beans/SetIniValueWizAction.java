/*
 * Writes a single name=value line into a file; the path, name and value come from bean properties
 * resolved through resolveString when execute runs. If the resolved file name is null, execute
 * does nothing. Otherwise a missing file is created, an existing one is overwritten, and failures
 * are logged rather than thrown.
 */
package com.ibm.voicetools.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Set the value of an entry in an ini file
 */
public class SetIniValueWizAction extends WizardAction {

	/**
	 * Raw property values; the resolve methods pass them through resolveString on every call.
	 */
	private String iniFileName	= null;
	private String varName = null;
	private String value = null;

	/**
	 * execute this bean
	 */
	public void execute(WizardBeanEvent event)
	{

		FileOutputStream fout = null;

		logEvent(this, "msg2",
				    getClass().getName() + ".execute() --> Entering "
				   );

		if (resolveIniFileName() != null)
		{
			resolveVarName();
			resolveValue();
			// Backslashes in the value become forward slashes: name home with value C:\a\b gives
			// home=C:/a/b.
			String aLine = resolveVarName() + "=" + resolveValue().replace('\\', '/');
			
			File mf = new File( resolveIniFileName() );
			if (!mf.exists()) {
				try {
					if (!mf.createNewFile()) 
					{
						logEvent(this, "err",
								   getClass().getName() + ".execute()"
								   +" --> Could not  create , must be existing, "
								   +	"the list file "
								   + resolveIniFileName()
								   );
					}
				}
				catch (java.io.IOException ioe)
				{
					logEvent(this, "err",
								getClass().getName() + ".execute()" +
							   "--> Could not  create " +
							   " link file" 
							   + resolveIniFileName()
							   );
				}
			} else {
				logEvent(this, "wrn",
							getClass().getName() + ".execute()" +
							   " --> LINK File already exists must be existing, " +
							   "the list file "
							   + resolveIniFileName()
						   );
			}
			try
			{
				// Opening without append truncates the file, so any earlier entries are lost and
				// the file holds only aLine.
				fout = new FileOutputStream( mf );
			}
			catch (java.io.FileNotFoundException fnfe)
			{
				logEvent(this, "err",
							getClass().getName() + ".execute()" +
							" --> Could not  open " +
							" list file for output"
							);
			}

			// the stream is null when the file could not be opened
			if (fout != null)
			{
				try
				{
					// Encoded with the platform default charset and written with no trailing line
					// break.
					fout.write( aLine.getBytes() ); 
					fout.close();
				}
				catch (java.io.IOException ioe)
				{
					logEvent(this, "err",
								getClass().getName() + ".execute()" +
								" --> Error writing to link file " 
								);
					ioe.printStackTrace();
				}
				finally
				{
					// Runs after a write failure too; closing an already closed stream has no
					// effect.
					try { fout.close(); } catch (java.io.IOException cioe) { }
				}
			}
		}
	}

	public String resolveIniFileName()
	{ return resolveString(getIniFileName());}

	public String resolveVarName()
	{ return resolveString( getVarName() ); }

	public String resolveValue()
	{ return resolveString( getValue() ); }

	public String getIniFileName() {
		return iniFileName;
	}

	public String getVarName() {
		return varName;
	}

	public String getValue() {
		return value;
	}

	public void setIniFileName( String aName ) {
		this.iniFileName = aName;
	}

	public void setValue( String aVal ) {
		this.value = aVal;
	}

	public void setVarName( String aVar ) {
		this.varName = aVar;
	}

}
