/*
 * Java side of a native audio control library. A static block loads the native libraries when the
 * class is first used, and most methods are native calls for mixer, device, file and test control.
 * Callers call load() before the native calls, since it resets the repeat count and file-audio
 * flag and then calls Initialize. Test completion is reported back through onTestComplete, which
 * forwards it to the single listener set by RegisterListener.
 */
package com.ibm.voicetools.audio.analysis;

import com.ibm.voicetools.ide.Log;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.File;

public class JAudCtrl {

  private long cppJAudCtrl;

  private int m_iRepeatAnalysisCount;

  private boolean m_fFileAudio;

  private JAudCtrlListener audctrl_listener;

  static {
    // Libraries load in the order listed, and any Error, such as UnsatisfiedLinkError, jumps to
    // the catch. A failure on ibmsnqa therefore skips every later load and is only logged; native
    // methods then throw when they are called.
    try {
      System.loadLibrary("ibmsnqa");
      System.loadLibrary("tsqual");
      System.loadLibrary("audmix");
      // If tsaudio is not on the library path, load it and audmme
      // directly from the IDE plugin's win32 directory.
      try {
        System.loadLibrary("tsaudio");
      } catch (UnsatisfiedLinkError e2) {
        // If the path can't be resolved or either file fails to load, the Error reaches the outer
        // catch, and audctrl and JAudCtrl are not loaded.
        String platformURLPath = VoiceToolkit
            .getPlatformURLPath("platform:/plugin/com.ibm.voicetools.ide/os/win32/x86/");
        System.load(platformURLPath + File.separatorChar + "tsaudio.dll");
        System.load(platformURLPath + File.separatorChar + "audmme.dll");

      }

      System.loadLibrary("audctrl");
      System.loadLibrary("JAudCtrl");

    } catch (Error e) {
      Log.log(JAudCtrl.class, e.getMessage());
    }
  }

  public JAudCtrl() {
  }

  public void unload() {
  }

  public void load() {
    m_iRepeatAnalysisCount = 0;
    m_fFileAudio = false;
    Initialize();
  }

  public void setRepeatAnalysisCount(int iCount) {
    m_iRepeatAnalysisCount = iCount;
  }

  public void onFileAudio(boolean fFileAudio) {
    m_fFileAudio = fFileAudio;
  }

  /**
   * Holds a single listener; a new call replaces the previous one.
   */
  public void RegisterListener(JAudCtrlListener listener) {
    audctrl_listener = listener;
  }

  /**
   * Needs a prior RegisterListener call, since the listener is called without a null check.
   */
  public void onTestComplete() {
    audctrl_listener.onTestCompleted();
  }

  public native void Initialize();

  public native int GetMixerLevel();

  public native void SetMixerLevel(int iValue);

  public native int GetNumInputDevices();

  public native String GetInputDeviceName(int iDevIndex, boolean fInput);

  public native boolean GetDeviceSupport(int iDevIndex, boolean fOutput,
      boolean fInput);

  public native void ConfigureMixerForDevice(int iDevIndex, boolean fInput);

  public native void SetTestType(int iType);

  public native int GetTestType();

  public native void SetFile(String zIn, int iSampleRate, int iFormat);

  public native String GetFile();

  public native void SetSampleRate(int iSampleRate);

  public native void EnableAdjustRecLevel(boolean fValue);

  public native int GetSampleRateFromFile(String zInFile);

  public native void SetLibraryData(String zGlobalName, String zLocalName,
      int iValue);

  public native void SetTimeout(int iSeconds);

  public native int StartTest(boolean fWriteData);

  public native void ResetTestData(boolean fErase);

  public native int StopTest();

  public native void GetAdvResults(JAdvResults advres);

}
