/*
 * Wraps native grammar test routines called through JNI. It holds display options (annotation,
 * probabilities, semantic interpretation, full enumeration) and stop and pause flags that the
 * isStopped and isPaused getters expose. The line-tested and completion callbacks go to a single
 * registered listener. load resets the state to its defaults, and the static block loads the two
 * native libraries when the class initializes.
 */
package com.ibm.voicetools.grammar.testtool.batch;

public class JGramTestMRCP
{

	
    /**
     * Only one listener is kept; registering another replaces it.
     */
    private JGramTestListener gramtest_listener;
    private String result;
    private String probability;
    private String semantic;
    private boolean fShowAnnotation;
    private boolean fShowProbabilities;
    private boolean fShowSemanticInterpretation;
    private boolean fFullEnumeration;
    private boolean fStopTest;
    private boolean fPauseTest;
    
    public  JGramTestMRCP()
    {

    }

    public void unload()
    {
        System.out.print("Unloading VVGP \r\n");
        System.out.print("Unloading JGramTestMRCP \n");
    }

    public void load()
    {
        // Full enumeration is on after load, the other display flags are off, and the result
        // strings are null.
        result = null;

        fShowAnnotation = false;
        fShowSemanticInterpretation = false;
        fShowProbabilities = false;
        fFullEnumeration = true;

        probability = null;
        semantic = null;

        fStopTest = false;
		fPauseTest = false;
    }

    public void registerListener(JGramTestListener listener)
    {
        gramtest_listener = listener;
    }

	public void onLineTested()
    {
        // The listener is used without a check, so registerListener must be called first.
        gramtest_listener.onLineTested();
    }

    public void onTestComplete()
    {
        gramtest_listener.onTestComplete();
    }

	public void setStopTest( boolean stop )
	{
		// Only stored here; it is read back through isStopped.
		fStopTest = stop;
	}

	public void setPauseTest( boolean pause )
	{
		fPauseTest = pause;
	}

 	public boolean isPaused()
    {
        return fPauseTest;
    }

    public boolean isStopped()
    {
        return fStopTest;
    }

    public String getLineResult()
    {
        return result;
    }

    public String getProbability()
    {
        return probability;
    }

    public String getSemanticInterpretation()
    {
        return semantic;
    }

    public boolean ShowAnnotation()
    {
        return fShowAnnotation;
    }

    public boolean ShowProbabilities()
    {
        return fShowProbabilities;
    }

    public boolean PerformFullEnumeration()
    {
        return fFullEnumeration;
    }

    public boolean ShowSemanticInterpretation()
    {
        return fShowSemanticInterpretation;
    }

     public void setShowSematicInterpretation( boolean show )
    {
        fShowSemanticInterpretation = show;
    }

    public void setShowAnnotation( boolean show )
    {
        fShowAnnotation = show;
    }

    public void setShowProbabilities( boolean show )
    {
        fShowProbabilities = show;
    }

    public void setFullEnumeration( boolean full )
    {
        fFullEnumeration = full;
    }

    // JNI calls
    public native String TestString(String utterance, String grammarfile, int sampling_rate );

    public native void TestTextFile( String filename, String grammarfile, int sampling_rate );

    public native void Enumerate( String grammarfile, int iMaxDepth, int iTimeout, int iMaxStates );

    static {
	    try {
	    	// A load Error is caught and printed, so the class still initializes, and the failure
	    	// appears later as UnsatisfiedLinkError on the first native call.
	    	System.loadLibrary( "vvgp" );
	        System.loadLibrary( "JGramTestMRCP" );

	    } catch ( Error e ) {
	        System.out.println( "loadLibrary error: " + e.getMessage() );
	    }
	}
}
