/*
 * Holds the RTP session settings read from a properties resource, and connects one receiver,
 * sender, microphone, file player, speaker and recorder to this shared model. Received audio comes
 * in through processAudio and is passed to the speaker and the recorder. Outgoing audio is pulled
 * through captureAudio, which reads from the microphone while talking and from the file player
 * while playing. With neither source active, captureAudio waits on this object's monitor until
 * startTalking, startPlayback, stopTalking or sendDTMF calls notifyAll. User-facing errors collect
 * in one prompt message that is cleared when read, and close stops every part and drops the
 * references and settings.
 */
package com.ibm.vxi.media.rtp;

import com.ibm.voicetools.sipclient.SipclientPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

public class RTPMediaModel {

    /***************************************************************************
     *
     * Our member variables ...
     * 
     **************************************************************************/

    private int          localPort         = 0;
    /**
     * Optional. When remotePort is also set, the constructor sends a re-invite to this host.
     * reInvite replaces it, including when the receiver thread gets a re-invite packet.
     */
    private String       remoteHost        = null;
    private int          remotePort        = 0;

    /**
     * Pending text for the user. Several messages accumulate through setPromptMessage until
     * getPromptMessage takes them and clears the field.
     */
    private String       promptMessage     = null;
    /**
     * Size in bytes of the receive buffer that each new receiver thread allocates.
     */
    private int          rtpPacketSize     = 0;
    /**
     * Length of the fixed RTP header. The receiver treats each payload as starting this many bytes
     * into the packet.
     */
    private static int   RTP_PACKET_HEADER_LEN = 12;
    private boolean      DEBUG             = false;
    private int          microphoneBufferSize  = 0;

    /**
     * Payload type that marks an incoming packet as a re-invite instead of audio.
     */
    private int          REINVITE_PAYLOAD  = 0;
    
    /**
     * These two flags choose the source in captureAudio, with talking checked first. startTalking,
     * startPlayback and stopTalking change them inside synchronized blocks followed by notifyAll,
     * so a waiting captureAudio wakes.
     */
    private boolean      isTalking         = false;
    private boolean      isPlaying         = false;
    
    private RTPMediaReceiver  receiver     = null;
    private RTPMediaSender    sender       = null;
    private RTPMediaMicrophone microphone  = null;
    private RTPMediaPlayer    filePlayer   = null;
                    
    private RTPMediaSpeaker   speaker       = null;
    private RTPMediaRecorder  recorder      = null;
    
    /**
     * Prefix for recordings. startRecording appends an underscore, a timestamp and .wav.
     */
    private String       recordFilePath    = null;
    /**
     * Codec name, G711ALAW or G711ULAW, which getRtpSendCodec maps to an RTP payload type.
     */
    private String       sendCodec         = null;
    

    
    /***************************************************************************
     *
     * Constructors ...
     * 
     **************************************************************************/

    public RTPMediaModel() {
    }
    
    /**
     * Settings load first. A missing or non-numeric required key makes Integer.parseInt throw
     * NumberFormatException, and that exception escapes this constructor because the loader
     * catches only IOException.
     */
    public RTPMediaModel(String initConfigFile) {
        //
        // init our member variables from the given config file
        //
        initModelFromConfigFile(initConfigFile);
        //
        // create the media objects
        //
        receiver = new RTPMediaReceiver(this);
        sender = new RTPMediaSender(this);
        microphone = new RTPMediaMicrophone(this);
        filePlayer = new RTPMediaPlayer(this);
        
        // The speaker and recorder hold no model reference. They get audio only through
        // processAudio.
        speaker = new RTPMediaSpeaker();
        recorder = new RTPMediaRecorder();
        //
        // if there is a remoteHost and remotePort configured in the file
        // send a Re-Invite RTP message to alert the remote listener
        //
        if (remoteHost != null && remotePort != 0) {
            // This call must come after the sender is created, because reInvite calls
            // sender.processReinvite.
            reInvite(remoteHost, remotePort);
        }
    }
    
    /***************************************************************************
     *
     * Getters and Setters ...
     * 
     **************************************************************************/

    public int getLocalPort() {
        return localPort;
    }
    
    /**
     * Changing the port restarts a running receiver, so its new thread binds the new port. A
     * stopped receiver uses the new port on the next startReceiving.
     */
    public void setLocalPort(int localPort) {
        this.localPort = localPort;
        if (receiver.isActive()) {
            stopReceiving();
            startReceiving();
        }
    }

    public String getRemoteHost() {
        return remoteHost;
    }
    
    public int getRemotePort() {
        return remotePort;
    }
    
    /**
     * The host and port are stored before the sender is notified, so processReinvite sees the new
     * peer. This is called from the constructor and from the receiver thread.
     */
    public void reInvite(String remoteHost, int remotePort) {
        this.remoteHost = remoteHost; 
        this.remotePort = remotePort;
        sender.processReinvite();
    }

    public int getRtpPacketSize() {
        return rtpPacketSize;
    }
    
    public int getRtpPacketHeaderSize() {
        return RTP_PACKET_HEADER_LEN;
    }

    public int getMicrophoneBufferSize() {
        return microphoneBufferSize;
    }

    /**
     * Only receiver threads created after this call use the new size. A running thread keeps the
     * buffer it already allocated.
     */
    public void setRtpPacketSize(int rtpPacketSize) {
        this.rtpPacketSize = rtpPacketSize;
    }

    public int getREINVITE_PAYLOAD() {
        return REINVITE_PAYLOAD;
    }
    public boolean isDEBUG() {
        return DEBUG;
    }

    public void setDEBUG(boolean debug) {
        DEBUG = debug;
    }
    
    /**
     * True when neither the microphone nor a file feeds captureAudio. At end of file the player
     * clears isPlaying through setAudioPlaybackComplete.
     */
    public boolean isFilePlaybackComplete() {
        return (!isTalking && !isPlaying);
    }

    /**
     * Maps the codec name to an RTP payload type. G711ALAW gives 8 and G711ULAW gives 0; any other
     * name prints a warning and falls back to 0.
     */
    public int getRtpSendCodec() { 
        if (sendCodec.equals("G711ALAW")) {
            return 8;
        }
        else if (sendCodec.equals("G711ULAW")) {
            return 0;
        }
        else {
            System.out.println("Fatal Error!!!  Only G711ULAW and G711ULAW are supported. ");
            System.out.println("Using default = G711ULAW. ");
            return 0;
        }        
    }
    
    /**
     * An unknown name is reported and the previous codec is kept.
     */
    public void setRtpSendCodecName(String codecName) {
        if ("G711ALAW".equals(codecName) || "G711ULAW".equals(codecName)) {
            sendCodec = codecName;
        }
        else {
            System.out.println("Fatal Error!!!  The codec configuration is not valid! ");
            System.out.println("Fatal Error!!!  Only G711ULAW and G711ULAW are supported. ");
        }        
    }

    /*
     * Obtain the message set by functions intent to inform the user. 
     * Note that a message is good for only one reading, after it is being retrieved, it is set to null.
     */
    public String getPromptMessage() {
        // Reads and clears. A second call with no new message in between returns null.
        String message = promptMessage;
        promptMessage = null;
        return message;
    }

    /**
     * Appends to a message that has not been read yet. Setting "A" and then "B" leaves "A;  B",
     * joined by a semicolon and two spaces.
     */
    public void setPromptMessage(String string) {
        if (this.promptMessage != null) {
            StringBuffer oldMsg = new StringBuffer(promptMessage);
            this.promptMessage = oldMsg.append(";  ").append(string).toString();
        }
        else {
            this.promptMessage = string;
        }
    }
    
    
    /***************************************************************************
     *
     * Actions
     * 
     **************************************************************************/

    public void startReceiving() {
        // Errors from the receiver become a prompt message instead of propagating. One example is
        // the IllegalStateException its thread throws when the local port cannot be opened.
        try {
            receiver.start();
        }
        catch (Exception e) {
            setPromptMessage(new StringBuffer()
                    .append("Fatal error! Start RTP media receiver failed! error = ")
                    .append(e.getMessage())
                    .toString());
        }
    }
    
    public void stopReceiving() {
        try {
            receiver.stop();
        }
        catch (Exception e) {
            setPromptMessage(new StringBuffer()
                    .append("start RTP media receiver failed! error = ")
                    .append(e.getMessage())
                    .toString());
        }
    }
    
    public void startSending() {
        try {
            sender.start();
        }
        catch (Exception e) {
            setPromptMessage(new StringBuffer()
                    .append("Fatal error! Start RTP media receiver failed! error = ")
                    .append(e.getMessage())
                    .toString());
        }
    }
    
    public void stopSending() {
        try {
            sender.stop();
        }
        catch (Exception e) {
            setPromptMessage(new StringBuffer()
                    .append("start RTP media receiver failed! error = ")
                    .append(e.getMessage())
                    .toString());
        }
    }

    public void startListening() {
        try {
            speaker.start();
        }
        catch (Exception e) {
            setPromptMessage(new StringBuffer()
                    .append("start RTP media speaker failed! error = ")
                    .append(e.getMessage())
                    .toString());
        }
    }

    public void stopListening() {
        // Unlike the other start and stop methods, this one lets exceptions from the speaker
        // propagate.
        speaker.stop();
    }

    public void startRecording() {
        try {
            // The file name is recordFilePath, an underscore, the local time as yyyyMMdd_HHmmss,
            // then .wav. With the prefix rec it follows the pattern rec_yyyyMMdd_HHmmss.wav.
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String file = new StringBuffer()
                    .append(recordFilePath).append("_")
                    .append(df.format(Calendar.getInstance(TimeZone.getDefault()).getTime())).append(".wav")
                    .toString();
            // The name is reported before recorder.start runs. If start then fails,
            // setPromptMessage joins the error text onto this message.
            setPromptMessage(new StringBuffer()
                    .append("Captured file = ")
                    .append(file)
                    .toString());
            recorder.start(file);
        }
        catch (Exception e) {
            setPromptMessage(new StringBuffer()
                    .append("Could not Start recording! error = ")
                    .append(e.getMessage())
                    .toString());
        }
    }

    public void stopRecording() {
        recorder.stop();
    }
    
    /**
     * Makes the microphone the source. notifyAll releases a captureAudio call that is waiting with
     * no source.
     */
    public void startTalking() {
        synchronized(this) {
            isTalking = true;
            notifyAll();
        }
    }

    public void startPlayback(String filePath) {
        try {
            synchronized(this) {
                setPromptMessage(new StringBuffer()
                        .append("Playing back ").append(filePath).append(" to ").append(remoteHost).append("/").append(remotePort).append(".")
                        .toString());
                // play runs under the monitor, so captureAudio cannot read from the player while
                // its stream is being replaced. isPlaying is set only after play returns, and then
                // any waiting captureAudio is woken.
                this.filePlayer.play(filePath);
                isPlaying = true;
                notifyAll();
            }
        }
        catch (Exception e) {
            setPromptMessage(new StringBuffer()
                    .append("Could not Start talking! error = ")
                    .append(e.getMessage())
                    .toString());
        }
    }
    
    /**
     * Both sources are cleared and the microphone is closed under the monitor. This means no
     * captureAudio call is inside microphone.captureAudio while the microphone closes, and the
     * next captureAudio waits.
     */
    public void stopTalking() {
        synchronized(this) {
            isTalking = false;
            isPlaying = false;
            microphone.close();
            notifyAll();
        }
    }
       
    /**
     * Called with each received audio payload. The null checks let packets that arrive after close
     * be ignored.
     */
    public void processAudio(byte[] data, int offset, int length, int payloadType) {
        if (speaker != null) {
            speaker.processAudio(data, offset, length, payloadType);
        }
        if (recorder != null)  {
            recorder.processAudio(data, offset, length, payloadType);
        }
    }
    
    /**
     * Fills data from the current source and returns the number of bytes. With no source, it waits
     * for notifyAll and then returns 0 without capturing, so the caller has to call again. The
     * last argument is passed unchanged to the source.
     */
    public int captureAudio(byte[] data, int offset, int length, int width) {
        int captured =  0;

        synchronized (this) {
            if (isTalking) {
                captured = microphone.captureAudio(data, offset, length, width);
            }
            else if (isPlaying) {
                captured = filePlayer.captureAudio(data, offset, length, width);
            }
            else {
                try {
                    // wait releases the monitor, which lets startTalking, startPlayback or
                    // stopTalking acquire it and notify.
                    wait();
                }
                catch (Exception e) { }
            }
        }
        
        return captured;
    }
    
    
    /**
     * notifyAll wakes a captureAudio call blocked with no source. Its caller gets a result of 0
     * and regains control.
     */
    public void sendDTMF(int digit) {
        sender.sendDTMF(digit);
        synchronized (this) {
            notifyAll();
        }
    }

    /**
     * The file player calls this when its stream has no more data.
     */
    public void setAudioPlaybackComplete() {
        isPlaying = false;
    }


    /***************************************************************************
     * 
     * Clean up and reset the model
     * 
     **************************************************************************/
    public void close() {
        // stopTalking runs first, so a captureAudio call blocked in wait is woken before the parts
        // are torn down.
        stopTalking();
        stopListening();
        stopSending();
        stopReceiving();
        stopRecording();
        
        // After the references are dropped, processAudio sees null and ignores later audio.
        receiver = null;
        sender = null;
        microphone = null;
        filePlayer = null;
                
        speaker = null;
        recorder = null;
        
        recordFilePath = null;
        sendCodec = null;
        localPort = 0;
        remoteHost = null;
        remotePort = 0;
        promptMessage = null;
        rtpPacketSize = 0;
        microphoneBufferSize = 0;
    }
    
    
    /***************************************************************************
    *
    * Model Initialization 
    * 
    * Reads info from a property file.
    * 
    **************************************************************************/
        
    private void initModelFromConfigFile(String file) {
        
        Properties config = new Properties();
        ClassLoader loader = RTPMediaModel.class.getClassLoader();

        try {
            // Class loader resources are tried first. The SipclientPlugin lookup is used only when
            // the name is not found there.
            InputStream inStream = loader.getResourceAsStream(file);
            if (inStream == null ){
                inStream = SipclientPlugin.getStreamFromProperties(file);
            }
            try {
                config.load(inStream);
            }
            finally {
                // The stream is closed in finally, so it is released even when load throws.
                inStream.close();
            }
            //
            // required settings in RTP media model
            //
            localPort = Integer.parseInt(config.getProperty("DEFAULT_LOCAL_PORT"));
            //
            // optional settings, should be used for reinvite
            //
            remoteHost = config.getProperty("DEFAULT_REMOTE_HOST_OR_IP");
            // The remote port stays 0 when this key is absent, which stops the constructor from
            // sending a re-invite.
            String tmpStr = config.getProperty("DEFAULT_REMOTE_PORT");
            if (tmpStr != null) {
                remotePort = Integer.parseInt(tmpStr);
            }
            
            sendCodec = config.getProperty("RTP_SEND_CODEC");            
            // An unknown codec is only reported. The name is kept, and getRtpSendCodec later falls
            // back to payload type 0.
            if (!sendCodec.equals("G711ALAW") && !sendCodec.equals("G711ULAW")) {
                System.out.println("Fatal Error!!!  The codec configuration is not valid! ");
                System.out.println("Fatal Error!!!  Only G711ULAW and G711ULAW are supported. ");                
            }

            // DEFAULT_LOCAL_PORT, RTP_PACKET_SIZE, REINVITE_PAYLOAD and MICROPHONE_BUFFER_SIZE
            // must be present and numeric, and RTP_SEND_CODEC must be present.
            rtpPacketSize = Integer.parseInt(config.getProperty("RTP_PACKET_SIZE"));
            REINVITE_PAYLOAD = Integer.parseInt(config.getProperty("REINVITE_PAYLOAD"));
            microphoneBufferSize = Integer.parseInt(config.getProperty("MICROPHONE_BUFFER_SIZE"));
            // DEBUG is false when the key is absent, because Boolean.valueOf(null) returns false.
            DEBUG = Boolean.valueOf(config.getProperty("DEBUG")).booleanValue();
            recordFilePath = config.getProperty("RECORD_FILE_PATH");
            
            if (DEBUG) {
                System.out.println(new StringBuffer().append("localPort= ").append(localPort).toString());
                System.out.println(new StringBuffer().append("remoteHost= ").append(remoteHost).toString());
                System.out.println(new StringBuffer().append("remotePort= ").append(remotePort).toString());
                System.out.println(new StringBuffer().append("rtpPacketSize= ").append(rtpPacketSize).toString());
                System.out.println(new StringBuffer().append("recordFilePath= ").append(recordFilePath).toString());
                System.out.println(new StringBuffer().append("RTPSendCodec= ").append(sendCodec).toString());
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

}
