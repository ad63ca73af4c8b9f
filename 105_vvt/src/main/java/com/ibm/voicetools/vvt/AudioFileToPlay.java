package com.ibm.voicetools.vvt;

/**
 * Recorded audio handed to the player: where it comes from, its data (the local file that holds
 * it), its encoding, its name and its talk bursts.
 */
public class AudioFileToPlay {

	private SourceType inputSource;
	private String audioData;
	private EncodingFormat encodeFormat;
	private String audioFileName;
	private int[][] talkBursts;

	public void setInputSource(SourceType inputSource) {
		this.inputSource = inputSource;
	}

	public String getAudioData() {
		return audioData;
	}

	public void setAudioData(String audioData) {
		this.audioData = audioData;
	}

	public void setEncodeFormat(EncodingFormat encodeFormat) {
		this.encodeFormat = encodeFormat;
	}

	public void setAudioFileName(String audioFileName) {
		this.audioFileName = audioFileName;
	}

	public int[][] getTalkBursts() {
		return talkBursts;
	}

	public void setTalkBursts(int[][] talkBursts) {
		this.talkBursts = talkBursts;
	}
}
