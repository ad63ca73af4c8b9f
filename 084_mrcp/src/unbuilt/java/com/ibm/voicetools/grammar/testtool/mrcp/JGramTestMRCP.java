/*
 * Java side of a grammar test tool whose testing runs in native methods loaded from two libraries.
 * The Java code keeps display and enumeration option flags, stop and pause flags, and result
 * strings as fields with getters and setters. It forwards line-tested and test-complete events to
 * a single registered listener.
 */
package com.ibm.voicetools.grammar.testtool.mrcp;

public class JGramTestMRCP{
    private JGramTestListener gramtest_listener;
    private boolean fShowProbabilities, fShowAnnotation, fShowSemanticInterpretation, fStopTest, fPauseTest, fFullEnumeration;
    private String result,probability,semantic;

    static{
    	// An Error from either load is caught and printed, so the class still initializes; a
    	// native method whose library failed to load then throws UnsatisfiedLinkError when called.
    	try{
    	    System.loadLibrary("vvgp"); //load native libraries
    	    System.loadLibrary("JGramTestMRCP");
    	}catch(Error error){
    	    System.out.println("loadLibrary error: " + error.getMessage());
    	}
    }
    public native void TestTextFile(String gramFile, String textFile, int nDetail);
    
    public native String TestString(String gramFile, String raw_input, int nDetail);

    public native void Enumerate(String gramFile, int max_phrases, int nSearchDepth, int nDetail);

	public void unload(){
		System.out.print("Unloading VVGP \n");
		System.out.print("Unloading JGramTestMRCP \n");
	}

	/**
	 * Resets the results to null and every flag to false except full enumeration, which starts
	 * true; before load runs, field defaults leave full enumeration false.
	 */
	public void load(){
		result = null;
		fShowAnnotation = false;
		fShowSemanticInterpretation = false;
		fShowProbabilities = false;
		fFullEnumeration=true; // full enumeration by default
		probability=null;
		semantic=null;
		fStopTest = false;
		fPauseTest = false;

	}

	/**
	 * Only one listener is held, so a later call replaces the earlier one.
	 */
	public void registerListener(JGramTestListener jgt){
		gramtest_listener = jgt;
	}

	/**
	 * Needs registerListener to have been called first, or the null listener field throws
	 * NullPointerException; onTestComplete below has the same requirement.
	 */
	public void onLineTested(){
		gramtest_listener.onLineTested();
	}

	public void onTestComplete(){
		gramtest_listener.onTestComplete();
	}

	public void setStopTest(boolean stop){
		fStopTest=stop;
	}

	public void setPauseTest(boolean pause){
		fPauseTest=pause;
	}

	public boolean isPaused(){
		return fPauseTest;
	}

	public boolean isStopped(){
		return fStopTest;
	}

	public String getLineResult(){
		return result;
	}
	
	public String getProbability(){
		return probability;
	}
	
	public String getSemanticInterpretation(){
	    return semantic;
	}

	public boolean ShowAnnotation(){
		return fShowAnnotation;
	}
	public boolean ShowProbabilities(){
		return fShowProbabilities;
	}

	public boolean PerformFullEnumeration(){
		return fFullEnumeration;
	}
	
	public boolean ShowSemanticInterpretation(){
	    return fShowSemanticInterpretation;
	}

	public void setShowSematicInterpretation(boolean bSetting){ 
	    fShowSemanticInterpretation=bSetting;
	}
	
	public void setShowAnnotation(boolean bSetting){ 
		fShowAnnotation=bSetting;
	}

	public void setShowProbabilities(boolean bSetting){
		fShowProbabilities=bSetting;
	}

	public void setFullEnumeration(boolean bSetting){
		fFullEnumeration=bSetting;
	}
}
