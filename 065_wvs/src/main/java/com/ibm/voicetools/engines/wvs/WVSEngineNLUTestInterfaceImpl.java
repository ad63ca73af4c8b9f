package com.ibm.voicetools.engines.wvs;

import com.ibm.voicetools.engines.EngineNLUTestInterface;
import com.ibm.voicetools.engines.EngineNLUTestListener;
import com.ibm.voicetools.engines.EngineNotFoundException;

import java.util.Hashtable;

/**
 * A natural-language test on the local recognizer (vtengine): connects to the NLU resources, then
 * reports each utterance recognized in a context to the listener ("phrase", "score", "annotation").
 */
public class WVSEngineNLUTestInterfaceImpl implements EngineNLUTestInterface {

	private final String engineLocale;
	private EngineNLUTestListener listener;
	private boolean connected = false;

	public WVSEngineNLUTestInterfaceImpl(String engineLocale) {
		this.engineLocale = engineLocale;
	}

	public void connect(String NLUFileObjects) throws EngineNotFoundException {
		int state = doConnect(engineLocale, NLUFileObjects);
		if (state != EngineNLUTestListener.ENGINE_CONNECTED)
			throw new EngineNotFoundException("NLU resources not available (" + state + "): " + NLUFileObjects);
		connected = true;
	}

	public void startTest(String NLUFileObjects, String context) throws EngineNotFoundException {
		if (!connected)
			connect(NLUFileObjects);
		String[] result = doRecognize(engineLocale, NLUFileObjects, context);
		if (result != null) {
			Hashtable table = new Hashtable();
			table.put("phrase", result[0]);
			table.put("score", result[1]);
			if (result[2] != null)
				table.put("annotation", result[2]);
			listener.wordRecognized(table);
		}
	}

	public void stopTest() throws EngineNotFoundException {
		doStopRecognition();
	}

	public void setListener(EngineNLUTestListener listener) throws EngineNotFoundException {
		this.listener = listener;
	}

	private static native int doConnect(String engineLocale, String NLUFileObjects);

	/** Recognizes one utterance from the microphone in the given context. */
	private static native String[] doRecognize(String engineLocale, String NLUFileObjects, String context);

	private static native int doStopRecognition();
}
