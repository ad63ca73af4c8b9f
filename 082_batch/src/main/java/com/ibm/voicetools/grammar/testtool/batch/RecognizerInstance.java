/*
 * Worker thread that takes recognition and compile tasks from its RecognizerManager's queue, runs
 * each one on a speech engine session, and reports outcomes as events to the job found through the
 * adapter chain. initialize must run before start, because it sets the manager, creates the
 * ResultsBlocker and opens the first session. The engine answers through the IRecognitionListener
 * callbacks, which hand results to the blocker that run waits on with a timeout. A failed task
 * goes back to the front of the queue for a retry on a fresh session while getAttempts is below 2.
 * terminate and dispose stop the loop through a flag, a shortened timeout and an interrupt.
 */
package com.ibm.voicetools.grammar.testtool.batch;

import com.ibm.voicetools.engines.EngineInterface;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.registry.EngineDescriptor;
import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.IRecognitionListener;
import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.engines.services.IRecognizer;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileResult;
import com.ibm.voicetools.grammar.testtool.batch.events.CompileTask;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognitionEvent;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognizeResult;
import com.ibm.voicetools.grammar.testtool.batch.events.RecognizeTask;
import com.ibm.voicetools.ide.Log;

import java.io.File;
import java.io.InterruptedIOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RecognizerInstance extends Thread 
		implements IRecognitionListener, IAdaptable{

	boolean terminate = false;
	IRecognizer recognizer = null;
	Hashtable pgkFileMap;
	ResultsBlocker blocker;
	RecognizerManager parent;
	/**
	 * Wait limit in milliseconds for one engine result; run replaces it with 600000 (10 minutes)
	 * and terminate with 10, both under the lock on this.
	 */
	int timeout = 60000;

	Object mutex = new Object();
	/**
	 * Static, so session creation and disposal are serialized across every instance, not just
	 * within one thread.
	 */
	static Object recoMonitor = new Object();

    
    public RecognizerInstance(ThreadGroup tg) {
        super(tg, "GTT: Recognizer Thread");
        
    }
    
	/**
	 * @param manager
	 * @throws EngineNotFoundException
	 */
	public void initialize( RecognizerManager manager )
		throws EngineNotFoundException
	{
		int id = manager.getThreadId();
		// For thread id 3 the name becomes "GTT: Recognizer Thread 3".
		setName(MessageFormat.format("GTT: Recognizer Thread {0}",
				new String[] {new Integer(id).toString()}));

		parent = manager;
		
		setPriority(NORM_PRIORITY); 
		 
		// The blocker must exist before the session opens, because getRecognizer registers this
		// object as listener and the callbacks pass their results to the blocker.
		blocker = new ResultsBlocker();
		
		try {
			recognizer = getRecognizer();
		} catch (EngineNotFoundException e) {
			// Clears any session left from earlier before the failure reaches the caller.
			disposeRecognizer();
			throw e;
		}
	}
	
	public void dispose()
	{		
		terminate();
		
		synchronized (this)
		{	
			try {
				// Waits at most 5 seconds for the loop to end, then returns whether or not it has
				// ended.
				join(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void terminate()
	{
		terminate = true;
		setTimeout(10);
		// The worker is interrupted whenever terminate is called from another thread, so a
		// pending wait ends; the 10 ms timeout and the terminate checks then end the loop.
		if (Thread.currentThread() != this)
		{
			interrupt();
		}
	}
	
	private int getTimeout() throws InterruptedException
	{
		// Throwing here once terminate is set sends the caller into its InterruptedException
		// handler, which ends the loop instead of starting another wait.
		if (terminate)
			throw new InterruptedException();
			
		synchronized (this)
		{	
			return timeout;
		}
	}
	
	private void setTimeout(int timeout)
	{
		synchronized (this)
		{	
			RecognizerInstance.this.timeout = timeout;			
		}
	}

	public void run() {
		setTimeout(600000);
		
		// Registers with the manager before the first task; the matching removal runs after the
		// loop however it ended.
		parent.addRecognizerInstance( this );
		
		Object task = null;
		try {		
			EXIT: while (!terminate) {

				Object prevTask = task;
				
				try
				{
					synchronized (mutex)
					{
						if (terminate)
							break EXIT;

						//-----------------------------------------------
						//--- get next task from RecognizerManager
						//-----------------------------------------------
						task = parent.getQueue().firstElement();
						
						mutex.notifyAll();
												
					}
				}
				catch (InterruptedIOException e)
				{
					terminate = true;
					break EXIT;
				}
				catch (InterruptedException e)
				{
					terminate = true;
					break EXIT;					
				}
				
				if (terminate) break EXIT;
				
				if ( task instanceof RecognizeTask) {
				
					// The session is kept only when the previous task was also a RecognizeTask
					// with an equal grammar list; in every other case it is dropped and
					// getValidSession opens a new one.
					if (prevTask == null) {
						disposeRecognizer();
					} else if (!(prevTask instanceof RecognizeTask)) {
						disposeRecognizer();
					} else if (!((RecognizeTask) prevTask).getGrammars().equals( ((RecognizeTask) task).getGrammars() )) {
						disposeRecognizer();
					}

					RecognizeTask rTask = ( RecognizeTask) task;
					ArrayList glst = rTask.getGrammars();
					String[] dgs = null;
					if (glst != null && glst.size() > 0){
						dgs = (String[]) glst.toArray(new String[glst.size()]);
					}else{
						dgs = new String[0];
					}
					MRCPTestToolPlugin plugin = MRCPTestToolPlugin.getDefault();

					// When the option "audio.uri.resolve" is "1", URL audio is fetched to a local
					// file; with any other value, including the default "0", the URL goes to the
					// engine as the "input-waveform-uri" parameter and awf stays null.
					String resolveUri = plugin.getOption("audio.uri.resolve","0");
					String awfName = rTask.getAudioFile();
					
					File awf=null;

					Properties recoParams = rTask.getRecoProperties();
					if (parent.isURL(awfName)){
						if (resolveUri.equals("1")){
							File temp = parent.fetch(awfName); 
							awf = temp;
						}else{

							if (recoParams == null){
								recoParams = new Properties();
							}
							// When the task already has parameters, this entry is added to the
							// object that getRecoProperties returned.
							recoParams.put("input-waveform-uri", awfName);
						}
						
					}else{//not a url
						awf = new File(awfName);
					}
					
					RecognizeResult rslt = null;
									
					try
					{
						
						if (terminate) break EXIT;
						getValidSession();						
						if (terminate) break EXIT;
						
						// The call does not return the result; it arrives through
						// recognitionCompleted and is collected by the blocker wait below.
						recognizer.testGrammars( dgs, awf, recoParams );
		
						synchronized (mutex)
						{
							if (terminate) break EXIT;
		
							// getTimeout throws if termination began after the checks above, which
							// leads to the InterruptedException handler.
							rslt = (RecognizeResult) blocker.waitForResult(getTimeout());
						    mutex.notifyAll();
		
						}
						
						if (terminate) break EXIT;
						rTask.setResult(rslt);
					} 
					catch (InterruptedException e)
					{
						terminate = true;
						break EXIT;
					}
					catch ( EngineNotFoundException e) {
						String msg = MRCPTestToolPlugin.getFormattedResourceString("RecognizerInstance.ERROR.Recognize.InvalidSession", awfName);
						// Engine errors become an error RecognizeResult on the task, so the retry
						// rule below treats them like any failed recognition.
						Status sts = new Status(Status.ERROR, MRCPTestToolPlugin.plugin_id, Status.ERROR, msg, e);	
						rslt = new RecognizeResult(sts);
						rTask.setResult(rslt);
					
					} catch (Exception e) {
						String msg = MRCPTestToolPlugin.getFormattedResourceString("RecognizerInstance.ERROR.Recognize", awfName);
						Status sts = new Status(Status.ERROR, MRCPTestToolPlugin.plugin_id, Status.ERROR, msg, e);	
						rslt = new RecognizeResult(sts);
						rTask.setResult(rslt);
					}
					
					if (terminate) break EXIT;
					
					IStatus status = rslt.getStatus();
					Throwable th = status.getException();
			
					if (status.getSeverity() != IStatus.OK) {
						rslt.getCompletionCause();
						int att = rTask.getAttempts();
						// With fewer than 2 attempts the task goes back to the front of the queue
						// and the session is dropped, so the retry runs on a new session;
						// otherwise the failure is reported as an event.
						if (att < 2) {
							parent.getQueue().addElementToFront(rTask);
							disposeRecognizer();
						} else {
							dispatchEvent(new RecognitionEvent(rTask));
						}
					} else {
						dispatchEvent(new RecognitionEvent(rTask));
					}
				//--- if CompileTask	
				} else if ( task instanceof CompileTask) {
					
					CompileTask cTask = (CompileTask) task;
					CompileResult cRslt = null;
					File pkgFile  = null;
					String grammarFile = cTask.getFile();
					
					try
					{
						// A missing grammar path becomes an exception that the generic handler
						// below records as a compile error.
						if (grammarFile == null) 
						{
							String msg = 
							    MRCPTestToolPlugin.getResourceString("RecognizerInstance.ERROR.NullGrammar");
							throw new NullPointerException(msg);
						}
						
						try {
							// Each compile gets its own temporary BGTT*.pkg file, deleted when the
							// JVM exits; its path is set on the task even when the returned status
							// is an error.
							pkgFile = File.createTempFile("BGTT", ".pkg");
							pkgFile.createNewFile();
							pkgFile.deleteOnExit();
						} catch (Exception e) {
							String msg = MRCPTestToolPlugin.getFormattedResourceString("RecognizerInstance.ERROR.PackageFile.Create", grammarFile);
							throw new RuntimeException( msg );
						}
						
						getValidSession();
						if (terminate) break EXIT;
						
						recognizer.compileGrammar( grammarFile, pkgFile );
		
						synchronized (mutex)
						{
							if (terminate) break EXIT;
		
							cRslt = (CompileResult) blocker.waitForResult(getTimeout());
							mutex.notifyAll();
						}
						cTask.setResult(cRslt);		

						cTask.setPackageFilename (pkgFile.getAbsolutePath());
						// Caching happens only when compile and wait returned without an
						// exception and the result status is OK.
						if (cRslt.getStatus().getSeverity() == IStatus.OK)
							parent.cacheLocalPackageFile( grammarFile, pkgFile.getAbsolutePath() );
					}
					catch (InterruptedException e)
					{
						terminate = true;
						break EXIT;
					}
					catch ( EngineNotFoundException e ) {
						String msg = MRCPTestToolPlugin.getFormattedResourceString("RecognizerInstance.ERROR.Grammar.Compile.InvalidSession", grammarFile);
						// Unlike the recognize path, this status carries no exception.
						Status sts = new Status(Status.ERROR, MRCPTestToolPlugin.plugin_id, Status.ERROR,
					                 msg, null);	

						cRslt = new CompileResult(sts);
						cTask.setResult(cRslt);					
					} catch (Exception e) {
						String msg = MRCPTestToolPlugin.getFormattedResourceString("RecognizerInstance.ERROR.Grammar.Compile", grammarFile);
						Status sts = new Status(Status.ERROR, MRCPTestToolPlugin.plugin_id, Status.ERROR,
				                 msg, e);	

						cRslt = new CompileResult(sts);						
						cTask.setResult(cRslt);
					}
					
					if (terminate) break EXIT;

					IStatus status = cRslt.getStatus();
					Throwable th = status.getException();

					// Same retry rule as for recognition: below 2 attempts the task is requeued at
					// the front on a new session, otherwise the result is sent as a CompileEvent.
					if (status.getSeverity() != IStatus.OK) {
						int att = cTask.getAttempts();
						if (att < 2) {
							parent.getQueue().addElementToFront(cTask);
							disposeRecognizer();
						} else {
							dispatchEvent(new CompileEvent(cTask));
						}	
					} else {
						dispatchEvent(new CompileEvent(cTask));						
					}
				}
				
				yield();
					
			} // end terminate
		}
		catch (Exception e)
		{
			// An exception that escapes task handling ends the thread after it is logged; the
			// session is still disposed and the instance removed from the manager below.
			MRCPTestToolPlugin.getLogger().info("caught Exception general");
			MRCPTestToolPlugin.getLogger().log(Level.SEVERE,"ERROR: Terminating Thread", e);
		}

		disposeRecognizer();
		try {
            parent.removeRecognizerInstance( this );
        }
        catch (EngineNotFoundException e) {
            e.printStackTrace();
        }
	}
		
    /**
     * Replaces a session the engine reports as invalid and opens one when none is held; it always
     * returns true and signals failure only through EngineNotFoundException.
     */
    private boolean getValidSession() throws EngineNotFoundException
    {
    	if ((recognizer!= null) && !recognizer.isValid())
    	{
    		disposeRecognizer();
    	}
    	if (recognizer == null )
    	{
	    	recognizer = getRecognizer();
    	}
    	return true;
    }
    
    private IRecognizer getRecognizer()
        				throws EngineNotFoundException
	{
		IRecognizer recognizer  = null;
    	
    	synchronized (recoMonitor) { // only one recognizer in at one time
			EngineDescriptor ed = null;
	
			// Uses whichever engine is selected at the time of the call, so each new session
			// follows the current engine selection.
			ed = EnginesPlugin.getSelectedEngine();

			if (ed == null) {
			    Log.log(this, "getRecognizer() - EngineDescriptor is null.");
				
				String msg = MRCPTestToolPlugin.getResourceString("RecognizerInstance.ERROR.NullEngineDescriptor");				
				throw new EngineNotFoundException( msg );
			}
			
			EngineInterface ei = ed.getEngineImplementation();
			if (ei == null) {
			    Log.log(this, "getRecognizer() - EngineInterface is null.");
				
				String msg = MRCPTestToolPlugin.getResourceString("RecognizerInstance.ERROR.NullEngineInterface");						
				throw new EngineNotFoundException( msg );
			}
	
			try {
				recognizer = ei.getRecognizer();
			} catch (EngineNotFoundException eee) {
			    Log.log(this, "getRecognizer() - " + eee);
			
				String msg = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.engError");						
				// The cause is not chained; only the resource message reaches the caller.
				throw new EngineNotFoundException( msg );
				}
	
			// A session that fails to start is not kept, and the listener is registered only after
			// a successful start.
			if (!recognizer.startSession()) {
				recognizer = null;
				String msg = MRCPTestToolPlugin.getResourceString("MRCPGrammarTesttool.engError");						
				throw new EngineNotFoundException( msg );
			}
	
			recognizer.addRecognitionListener( RecognizerInstance.this );
			System.out.println(MessageFormat.format("{0} - Getting Recognizer - {1}",
					new String [] {this.getName(), recognizer.toString() }));
    	}
		
        return recognizer;
	}
    
    private void disposeRecognizer()
    {
    	synchronized (recoMonitor) {
        	if (recognizer!= null) {
        		
        		System.out.println(MessageFormat.format("{0} - Dispose Recognizer - {1}",
        				new String [] {this.getName(), recognizer.toString() }));

        		// Runs under the same static lock as creation, so no instance opens a session
        		// while another is closing one.
        		recognizer.stopSession();
        		recognizer = null;
        	}
    	}
    }
    
	public void setPgkFileMap( Hashtable pfMap ) {
		pgkFileMap = pfMap;
	}
	
	// implement IRecognitionListener methods
	
	public synchronized void compileCompleted(ICompileResult result)
	{
		CompileResult r1 = null;
		if (result != null)
		{
			r1 = new CompileResult(result);
		}
		else	
		{
			// A null result from the engine is reported as an error carrying the timeout message.
			r1 = new CompileResult( IStatus.ERROR, MRCPTestToolPlugin.getResourceString("SpeechEngine.Recognize.Timeout"));
		}
		blocker.setResult(r1);
		notifyAll();
	}

	public synchronized void recognitionCompleted(IRecognitionResult result)
	{
		RecognizeResult r1 = null;
		try {
			if (result != null)
			{
				r1 = new RecognizeResult(result);
			}
			else	
			{
				r1 = new RecognizeResult( IStatus.ERROR, MRCPTestToolPlugin.getResourceString("SpeechEngine.Recognize.Timeout"));
			}
		} catch (Exception e) {
		}	
		blocker.setResult(r1);
		notifyAll();
	}

	/**
	 * Answers directly for this class, the engine session and the blocker, and passes any other
	 * request, such as GrammarTestJob, on to the manager.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(RecognizerInstance.class))
		{
			return this;
		}
		else if (adapter.equals(IRecognizer.class))
		{
			return recognizer;
		}
		else if (adapter.equals(ResultsBlocker.class))
		{
			return blocker;
		}
		else
		{
			return parent.getAdapter(adapter);
		}
	}
	
	private void dispatchEvent(EventObject event)
	{
		// When the manager supplies no job, the event is dropped.
		GrammarTestJob job = (GrammarTestJob) getAdapter(GrammarTestJob.class);
		
		if (job != null)
		{
			job.notifyListeners(event);
		}	
	}
}
