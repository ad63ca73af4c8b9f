package com.ibm.voicetools.vvt;

/**
 * The encoding of recorded audio.
 */
public enum EncodingFormat {
	/** AMR in the 3GPP file format */
	AMR_3GPP
}
