/*
 * Plays one audio file on a background thread and tells an AudioEventListener the duration and the
 * completion or error codes. setTargetFile stores the file in a static field shared by every
 * instance and picks a format code from its suffix. start() then runs run(), which tries a Clip
 * first; if that cannot be set up, it reopens the file for a SourceDataLine, with WavePlayer as a
 * last resort for wav-coded files Java Sound cannot parse. createStreams and
 * createAudioInputStream open the file and return status codes, supportLine converts to signed PCM
 * when the line rejects the format, and shutDown reports to the listener. The volatile thread
 * field is the stop signal: clearing it makes the playback loops exit, while pause, resume and the
 * position queries act on whichever of clip or line is set.
 */
package com.ibm.voicetools.audio;

import com.ibm.jnimm.WavePlayer;
import com.ibm.voicetools.ide.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A simple class for audio playback from a file
 */
public class AudioPlayback implements Runnable{

    /**
     * Byte size requested for the SourceDataLine buffer in line.open; the read chunk in
     * playSourceDataLine is derived from the size the line actually grants.
     */
    final int bufSize = 16384;

    AudioInputStream audioInputStream = null;
    AudioInputStream playbackInputStream = null;
    FileInputStream  fis = null;
    BufferedInputStream bis = null;
    AudioFormat format;
    String fileName = "untitled";
    String errStr;
    public static double duration;
    AudioEventListener audEvntNotify = null;

    Clip clip = null;
    DataLine.Info info = null;
    SourceDataLine line = null;

    /**
     * Cleared to null to end playback, by stop() and by shutDown with any code other than
     * AUDIO_STOPPED; the loops in playClip and playSourceDataLine poll it, and volatile lets the
     * playback thread see a change made from a caller's thread.
     */
    volatile Thread thread;
    public static File file;

    /**
     * Code used by the Clip STOP listener; shutDown reports it to the listener as 1 and, unlike
     * other codes, leaves thread set so a paused or finished clip can still be resumed.
     */
    private int AUDIO_STOPPED = 50;

    /**
     * Set by run once the Clip attempt fails, so the second pass through createStreams may hand
     * code 14 to WavePlayer, and canSetAudioPostion then reports that seeking is unavailable.
     */
    boolean clipFailed = false;
    /**
     * While true, the SourceDataLine write loop keeps spinning without writing until resume clears
     * it or thread is cleared.
     */
    volatile boolean paused = false;

    /**
     * Audio format parameters
     */
    AudioFormat.Encoding encoding = AudioFormat.Encoding.PCM_SIGNED;
    float sampleRate = 8000.0F;
    int sampleSizeInBits = 16;
    int channels = 1;
    int frameSize = 2;
    float frameRate = 8000.0F;
    boolean bigEndian = false;
    // use target props?
    boolean useTargetParams = true;

    /**
     * Suffix code chosen by setTargetFile (4 au, 6 vox, 2 wav/wave, 3 ulw/mulaw, 5 pcm); it only
     * matters when Java Sound cannot parse the file. The initial 13 matches none of the branches
     * in createAudioInputStream, so such a file then fails with code 13.
     */
    int targetFormat = 13;
    /**
     * Filled by createAudioInputStream with the bytes available from the opened stream and handed
     * out by getAudioStreamBytes.
     */
    byte[] audBytes = null;

    /**
     * Keeps the default format: 8000 Hz, 16-bit, mono, 2-byte frames, little-endian signed PCM.
     */
    public AudioPlayback(AudioEventListener audEvntNotify) {
        this.audEvntNotify = audEvntNotify;
    }

    /**
     * The explicit frameSize and frameRate reach getFormat, which playPCM uses, but
     * getTargetFormat's fallback recomputes them from sampleSizeInBits, channels and sampleRate.
     */
    public AudioPlayback(AudioEventListener audEvntNotify, float sampleRate, int sampleSizeInBits,
                         int channels, int frameSize, float frameRate, boolean bigEndian) {
        this.audEvntNotify = audEvntNotify;
        this.sampleRate = sampleRate;
        this.sampleSizeInBits = sampleSizeInBits;
        this.channels = channels;
        this.frameSize = frameSize;
        this.frameRate = frameRate;
        this.bigEndian = bigEndian;
    }

    /**
     * Flags are reset before the new thread runs so an earlier failed or paused playback does not
     * steer this one; each call starts a fresh thread executing run().
     */
    public void start() {
        errStr = null;
        clipFailed = false;
        paused = false;
        thread = new Thread(this);
        thread.setName("Playback");
        thread.start();
    }

    /**
     * Clearing thread first makes the playback loops exit on their next check; clip and line are
     * then stopped, closed and nulled so pause, resume and the position queries see no playback.
     * Errors while closing are ignored.
     */
    public void stop() {
        paused = false;
        thread = null;
        closeAllInputStreams();
        try {
            if (clip != null) {
                clip.stop();
                clip.close();
            }
        } catch (Exception e) {
        }
        clip = null;
        try {
            if (line != null) {
                line.stop();
                line.close();
            }
        } catch (Exception e) {
        }
        line = null;
    }

    /**
     * Every code except AUDIO_STOPPED clears thread and is passed on unchanged; AUDIO_STOPPED is
     * reported as 1 but keeps thread, because pause also stops the clip and raises that event.
     * Input streams are closed in every case.
     */
    private void shutDown(int message) {
        if ((thread != null) && (message != AUDIO_STOPPED)) {
            thread = null;
        }
        if (audEvntNotify != null) {
            if (message == AUDIO_STOPPED) {
                audEvntNotify.onComplete(1);
            } else {
                audEvntNotify.onComplete(message);
            }
        }
        closeAllInputStreams();
    }

    /**
     * Each stream is closed and its field nulled, with close errors ignored, so repeated calls do
     * nothing further.
     */
    private void closeAllInputStreams() {

        if (audioInputStream != null) {
            try {
                audioInputStream.close();
            } catch (Exception e) {
            }
            audioInputStream = null;
        }

        if (playbackInputStream != null) {
            try {
                playbackInputStream.close();
            } catch (Exception e) {
            }
            playbackInputStream = null;
        }

        if (fis != null) {
            try {
                fis.close();
            } catch (Exception e) {
            }
            fis = null;
        }

        if (bis != null) {
            try {
                bis.close();
            } catch (Exception e) {
            }
            bis = null;
        }
    }

    //==========================
    // Implementation of Runnable

    /**
     * Play using a Clip, falling back to a SourceDataLine if that fails
     */
    public void run() {
        // playClip returns false when the streams or a Clip line cannot be set up; the fallback
        // then reopens the file from the start through createStreams.
        if (!playClip()) {
            clipFailed = true;
            playSourceDataLine();
        }
        // Reached on every path, so the listener receives 1 even after an earlier error code.
        shutDown(1);
    }

    /**
     * Get the file as an AudioInputStream and create a playback stream
     * for playing the audio.
     * 
     * @return false on failure
     */
    private boolean createStreams() {

        // Stays 1 when no file is set, which together with a null stream leads to error 13 below.
        int converted = 1;

        if (file != null) {
            converted = createAudioInputStream();
        }

        // Trace for an unparsable wav (code 14): on the Clip pass clipFailed is false, so nothing
        // is reported and false is returned; run then sets clipFailed, and the SourceDataLine pass
        // gets 14 again and hands the file to WavePlayer. Code 2 reports an empty file; any other
        // code reports 13.
        if (audioInputStream == null) {
            // check if this is an error on empty content
            if (converted == 2) {
                shutDown(2);
            }
            else if (converted == 14) {
                if (clipFailed) {
                    playWithNativeDll();
                }
            }
            else {
                shutDown(13);
            }
            return false;
        }

        try {
            format = audioInputStream.getFormat();
        } catch (Exception e) {
            Log.log(this, e);
        }
        // Requests a stream in the same format as its source; a null result is reported as code 6.
        playbackInputStream = AudioSystem.getAudioInputStream(format, audioInputStream);
        if (playbackInputStream==null) {
            Log.log(this, "Unable to convert stream of format " + audioInputStream +
                    " to format " + format);
            shutDown(6);
            return false;
        }
        return true;
    }

    /**
     * Builds info for the given line class and current format and leaves it in the field for
     * AudioSystem.getLine. If the line rejects the format, getTargetFormat replaces this.format
     * first, so the signed PCM conversion check tests that target format; when conversion is
     * possible both stream fields are replaced and info is rebuilt for a second check. Returns
     * false after reporting 13.
     */
    private boolean supportLine(Class cls) {
        boolean res = true;
        info = new DataLine.Info(cls, format);
        if (!AudioSystem.isLineSupported(info)) {
            getTargetFormat(format);
            if (AudioSystem.isConversionSupported(AudioFormat.Encoding.PCM_SIGNED, format)) {
                audioInputStream = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, playbackInputStream);
                format = audioInputStream.getFormat();
                playbackInputStream = AudioSystem.getAudioInputStream(format, audioInputStream);
                info = new DataLine.Info(cls, format);
                if (!AudioSystem.isLineSupported(info)) {
                    res = false;
                } else {
                    res = true;
                }
            } else {
                res = false;
            }
            if (res == false) {
                shutDown(13);
            }
        }
        return res;
    }

    /**
     * Line classes looked up by name on first use and then reused by every instance.
     */
    private static Class clipClass, sourceDataLineClass;
    /**
     * Play using a Clip
     */
    private boolean playClip() {

        if (!createStreams()) {
            return false;
        }

        if (! supportLine((clipClass==null ? (clipClass = classForName("javax.sound.sampled.Clip")) : clipClass))) {
            return false;
        }

        try {
            clip = (Clip)AudioSystem.getLine(info);

            // The clip loads from audioInputStream, which supportLine has replaced with the
            // converted stream if a conversion was needed.
            clip.open(audioInputStream);

            // A STOP event comes from a natural end, from pause and from stop(); after sleeping
            // 500 ms the listener reports AUDIO_STOPPED, which notifies completion without ending
            // the wait loop below.
            clip.addLineListener(new LineListener() {
                public void update(LineEvent event) {
                    try {
                        if (event.getType() == LineEvent.Type.STOP) {
                            Thread.sleep(500);
                            shutDown(AUDIO_STOPPED);
                        }
                    } catch (Exception ex) {
                    }
                }
            });

        } catch (Exception e) {
            Log.log(this, e);
            closeAllInputStreams();
            return false;
        }

        clip.start();

        // The outer loop keeps polling every 500 ms even after the clip stops, so the thread and
        // the open clip remain available to resume until stop() or an error code clears thread.
        while (thread != null) {

            // Polls the active clip; an exception while sleeping reports 5, which clears thread
            // and ends both loops.
            while (clip != null && clip.isActive()) {
                try {
                    if (thread != null) {
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    Log.log(this, e);
                    shutDown(5);
                    break;
                }
            }

            try {
                if (thread != null) {
                    Thread.sleep(500);
                }
            } catch (Exception ex) {
            }
        }

        // After stop() the clip is already null and this is skipped; after an error code it is
        // drained and stopped here. Still returns true, so run does not try the SourceDataLine.
        try {
            if (clip != null) {
                clip.drain();
                clip.stop();
            }
        } catch (Exception e) {
            Log.log(this, e);
        }
        return true;
    }

    /**
     * Play using a SourceDataLine
     */
    private void playSourceDataLine() {

        if (!createStreams()) {
            return;
        }

        if (! supportLine((sourceDataLineClass==null ? (sourceDataLineClass = classForName("javax.sound.sampled.SourceDataLine")) : sourceDataLineClass))) {
            return;
        }

        try {
            // SourceDataLine
            line = (SourceDataLine)AudioSystem.getLine(info);
            line.open(format, bufSize);

        } catch (Exception e) {
            Log.log(this, e);
            shutDown(4);
            return;
        }

        int frameSizeInBytes = format.getFrameSize();
        // The line's buffer size in bytes is divided by 8 and used as a frame count: a granted
        // 16384 bytes with 2-byte frames gives 2048 frames, so each read is 4096 bytes, a quarter
        // of the line buffer.
        int bufferLengthInFrames = line.getBufferSize() / 8;
        int bufferLengthInBytes = bufferLengthInFrames * frameSizeInBytes;
        byte[] data = new byte[bufferLengthInBytes];
        int numBytesRead = 0;

        // Start
        line.start();

        while (thread != null) {
            try {
                if ((numBytesRead = playbackInputStream.read(data)) == -1) {
                    break;
                }
                int numBytesRemaining = numBytesRead;
                // The count returned by write is subtracted until the whole chunk is accounted
                // for; a cleared thread abandons the rest of the chunk.
                while (numBytesRemaining > 0 ) {
                    if (thread == null) {
                        break;
                    }
                    if (!paused && line != null) {
                        numBytesRemaining -= line.write(data, 0, numBytesRemaining);
                    }
                }
            } catch (Exception e) {
                Log.log(this, e);
                shutDown(5);
                break;
            }
        }

        // we reached the end of the stream.
        // let the data played out, then close the line.

        try {
            // drain lets the buffered audio play out before the line is closed; nulling line makes
            // pause, resume and the position queries treat playback as over.
            if (line != null) {
                line.drain();
                line.stop();
                line.close();
                line = null;
            }
        } catch (Exception e) {
            Log.log(this, e);
        }
    }

    // picks the first system target format for the encoding, or builds one
    // from this class's parameters, and stores it as the current format
    private AudioFormat getTargetFormat(AudioFormat sourceFormat){

        // The local format shadows the field until the end. In the fallback, 16-bit mono at 8000
        // Hz yields 2-byte frames at 8000 frames per second. supportLine relies on the field being
        // set, not on the return value.
        AudioFormat format = null;
        AudioFormat[] formats = AudioSystem.getTargetFormats(encoding, sourceFormat);

        if ( useTargetParams && formats.length > 0 ) {
            format = formats[0];
        } else {
            // PCM signed, sampleRate set for this class
            format = new AudioFormat(encoding,
                   sampleRate,
                   sampleSizeInBits,
                   channels,
                   (sampleSizeInBits/8) * channels,
                   sampleRate,
                   bigEndian);
        }
        this.format = format;
        return format;
    }

    /**
     * Opens the static file as a Java Sound stream and returns a status: 1 for success, no file or
     * a path that is not a regular file; 2 for an empty file; 14 for an unparsable file with the
     * wav code; 13 for other failures. Unparsable files with codes 3, 6 or 4 go through
     * AudioFormatConverter configured with sampleRate, and code 5 through playPCM. Every branch
     * sets done or breaks, so the loop body runs once.
     */
    public int createAudioInputStream(){
        boolean done = false;
        int ret = 1;
        String ptxt = "";
        String fn = "";
        audBytes = null;
        while(!done){
            if (file != null) {
                if (file.isFile()) {
                    try {
                        fn = file.getName();
                        ptxt = file.getAbsolutePath();
                        fis = new FileInputStream(file);
                        bis = new BufferedInputStream(fis);

                        audioInputStream = AudioSystem.getAudioInputStream(bis);
                        done = true;

                    }catch(Exception e){
                        // Releases the file streams opened for the failed parse before another
                        // route is tried.
                        closeAllInputStreams();
                        int code = 0;
                        // empty file
                        if (file.length() == 0) {
                            done = true;
                            ret = 2;
                            break;
                        }
                        if (e instanceof UnsupportedAudioFileException) {
                            done = true;
                            if (targetFormat == 3 || targetFormat == 6 || targetFormat == 4) {
                                AudioFormatConverter audConv = new AudioFormatConverter();
                                audConv.setSampleRate(sampleRate);
                                audConv.setFrameRate(sampleRate);
                                audioInputStream = audConv.getAudioInputStream(ptxt);
                                break;
                            } else {
                                if (targetFormat == 2) {
                                    ret = 14;
                                    break;
                                }
                                if (targetFormat == 5) {
                                    audioInputStream = playPCM(ptxt);
                                    break;
                                } else {
                                    Log.log(this, "createAudioInputStream: " + e);
                                    ret = 13;
                                    break;
                                }
                            }
                        } else {
                            done = true;
                            Log.log(this, "createAudioInputStream: " + e);
                            ret = 13;
                            break;
                       }
                    }
                }else{
                    done = true;
                }
            } else {
                done = true;
            }
        }
        if (audioInputStream != null) {
            // Duration in seconds is frames divided by frame rate, truncated to whole
            // milliseconds: 12345 frames at 8000 frames per second give 1543.125 ms, cut to 1543,
            // so 1.543 s. The value is kept in a static field.
            duration = (long) (1000 * audioInputStream.getFrameLength() / audioInputStream.getFormat().getFrameRate()) / 1000.0;
            if (audEvntNotify != null) {
                audEvntNotify.updateDuration(duration);
            }
            try {
                // mark and reset return the stream to its start after the bytes are copied into
                // audBytes, so playback still begins at the first frame; errors here are ignored.
                audBytes = new byte[audioInputStream.available()];
                audioInputStream.mark(audioInputStream.available());
                audioInputStream.read(audBytes, 0, audioInputStream.available());
                audioInputStream.reset();
            } catch (Exception e){}
        } else {
            duration = 0.0;
            if (audEvntNotify != null) {
                audEvntNotify.updateDuration(duration);
            }
        }

        return ret;
    }


    private AudioInputStream playPCM(String fileSpec) {
        try {
            // The local fis and file shadow the fields, so this stream is closed here rather than
            // by closeAllInputStreams; any exception makes the method return null.
            java.io.FileInputStream fis = new java.io.FileInputStream(fileSpec);
            File file = new File(fileSpec);

            // The whole file is read into memory at once; a short read is only logged, and the
            // unfilled bytes stay zero.
            int iFileLength = (int) file.length();
            byte pbFileBytes[] = new byte[iFileLength];
            int iBytesRead = fis.read(pbFileBytes);
            if (iBytesRead != iFileLength)
                Log.log(null, "AudioPlayback.playPCM(): Error = iBytesRead != iFileLength");

            AudioFormat oAudioFormat = getFormat();
            fis.close();
            fis = null;
            // The frame count uses the configured frame size. With 2-byte frames, a 16000-byte file
            // gives 8000 frames, which is 1 s at 8000 Hz. The format comes from this instance's
            // parameters, not from the file.
            AudioInputStream oInputStream = new AudioInputStream(new ByteArrayInputStream(pbFileBytes), oAudioFormat, iFileLength / oAudioFormat.getFrameSize());
            return oInputStream;
        } catch (Exception ex) {
            Log.log(null, "AudioPlayback.playPCM(): Exception encountered " + ex.getMessage());
        }
        return null;
    }

    // get/set vars
    public AudioFormat getFormat(){
        // Unlike getTargetFormat's fallback, every configured parameter is used as given,
        // including frameSize and frameRate.
        AudioFormat format =
                new AudioFormat(encoding, sampleRate, sampleSizeInBits, channels, frameSize, frameRate, bigEndian);
        return format;
    }
    public float getSampleRate() {
        return sampleRate;
    }
    public void setSampleRate(float s) {
        sampleRate = s;
    }
    public boolean isBigEndian(){
        return bigEndian;
    }
    public int getChannels(){
        return channels;
    }
    public AudioFormat.Encoding getEncoding(){
        return encoding;
    }
    public float getFrameRate(){
        return frameRate;
    }
    public int getFrameSize(){
        return frameSize;
    }
    public int getSampleSizeInBits(){
        return sampleSizeInBits;
    }
    public void setBigEndian(boolean b){
        bigEndian = b;
    }
    public void setChannels(int c){
        channels = c;
    }
    public void setEncoding(AudioFormat.Encoding e){
        encoding = e;
    }
    public void setFrameRate(float r){
        frameRate = r;
    }
    public void setFrameSize(int z){
        frameSize = z;
    }
    public int getTargetFormat(){
        return targetFormat;
    }
    public void setTargetFormat(int tf){
        targetFormat = tf;
    }
    public byte[] getAudioStreamBytes(){
        return audBytes;
    }
    public void setTargetFile(String fn){
        fileName = fn;
        // Suffixes are matched without a dot, so "clip.wave" gives 2 and any name ending in "au"
        // gives 4; a name matching none leaves the previous targetFormat. The file goes into the
        // static field, replacing it for every instance.
        if(fileName.endsWith("au")){
            targetFormat = 4;
        }else if(fileName.endsWith("vox")){
            targetFormat = 6;
        }else if(fileName.endsWith("wav") || fileName.endsWith("wave")){
            targetFormat = 2;
        }else if(fileName.endsWith("ulw") || fileName.endsWith("mulaw")){
            targetFormat = 3;
        }else if(fileName.endsWith("pcm")){
            targetFormat = 5;
        }
        file = new File(fileName);
    }

    /* pause the playback that is active */
    public void pause() {
        // Stopping a clip raises its STOP event, so the listener is told 1 about 500 ms later
        // while the playback thread keeps waiting; with a stopped line the write loop spins on
        // paused.
        try {
            if ( clip != null && clip.isActive()) {
                clip.stop();
                paused = true;
            } 
            if ( line != null && line.isActive()) {
                line.stop();
                paused = true;
            } 
        } catch (Exception e){}
    }

    /* restart the playback at the position required */
    public boolean resume(long position) {
        // position is in microseconds and applies only to a clip; zero or less resumes where the
        // clip stopped, and a line always continues where it stopped. Returns false when neither
        // is open or an exception occurs.
        try {
            if ( clip != null && clip.isOpen()) {
                if (position > 0) {
                    clip.setMicrosecondPosition( position );
                }
                clip.start();
                paused = false;
                return true;
            } else if (line != null && line.isOpen() ) {
                line.start();
                paused = false;
                return true;
            }
        } catch(Exception e) {
        }
        return false;
    }

    /* whether the audio playback line in use is ACTIVE */
    public boolean isAudioPlaybackActive() {

        /* thread maybe within run() loop/post drain etc, !ACTIVE */
        if ( thread != null && clip != null && clip.isActive()) {
            return true;
        } else if ( thread != null && line != null && line.isActive() ) {
            return true;
        } else {
            return false;
        }
    }

    /* the current position of the audio playback in microseconds */
    public long getPlaybackposition() {

        /* thread maybe within run() loop/post drain etc, !ACTIVE */
        if ( thread != null && clip != null && clip.isActive()) {
            return clip.getMicrosecondPosition();
        } else if ( thread != null && line != null && line.isActive() ) {
            return line.getMicrosecondPosition();
        } else {
            // A paused clip or line is not active, so a resume point has to be read before pause
            // is called.
            return (long)0;
        }
    }

    /**
     * Use the alternative native audio playback methods. 
     */
    private void playWithNativeDll() {
        // Runs on the playback thread from createStreams; its boolean result becomes code 1 or 13,
        // after which run still reports 1.
        WavePlayer player = new WavePlayer();
        if (player.playWaveFile(file.getAbsolutePath())) {
            shutDown(1);
        } else {
            shutDown(13);
        }
    }

    // whether to use the first system target format rather than
    // this class's own format parameters
    public void useTargetParams(boolean b) {
        useTargetParams = b;
    }

    /* possible to skip to a position in audio */
    public boolean canSetAudioPostion() {

        // Seeking is done only through the clip, so this is true only while playback runs and the
        // Clip attempt has not failed.
        if (thread != null && !clipFailed) {
            return true;
        } else {
            return false;
        }
    }

    // =========================================
    static Class classForName(String className) {
        // Turns the checked lookup failure into an error so the call fits inside the conditional
        // expressions in playClip and playSourceDataLine.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}   // End class AudioPlayback
