/*
 * Lists the calls a client can make over RMI on the object that MRCPObjImpl exports and binds at
 * port 1199; each call can throw RemoteException.
 */
package com.ibm.voice.server.pt;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MRCPObjInterface extends Remote
{
	boolean terminateMRCPStub() throws RemoteException;
	boolean initializeMRCPStub(String newAsrUrl, String newAsrLogFile, String newAsrEncoding, String newTtsUrl, String newTtsLogFile, String newTtsEncoding, String newRecognitionLang, String newSynthesizerLang) throws RemoteException;

	boolean defineGrammars (String[] grammars) throws RemoteException;
	/**
	 * A null args array stops the running test rather than starting one.
	 */
	boolean runTest (String[] args) throws RemoteException;
	boolean testGrammars (String[] grammarFiles, String audioFile, int nBest) throws RemoteException;
	boolean stopTest() throws RemoteException;
	boolean speakToFile(String text, String audioFile) throws RemoteException;
	void setPort(int portNumber) throws RemoteException;
	void doneReading(boolean done) throws RemoteException;
    String getCompilerMessages (String packageFile) throws RemoteException;
    /**
     * The int only picks this overload, which reads the package through a stream it closes
     * afterwards.
     */
    String getCompilerMessages (String packageFile, int val) throws RemoteException;
    String getPropertyVal(String id) throws RemoteException;
    /**
     * Returns an empty string when a connection succeeds, otherwise the error message.
     */
    String verifyConnection(String url) throws RemoteException;
    String getPKGWords (String packageFile) throws RemoteException;
}
