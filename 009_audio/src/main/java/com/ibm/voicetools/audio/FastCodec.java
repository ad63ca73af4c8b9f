package com.ibm.voicetools.audio;

/**************************************************************************
 Description
   Encoder and decoder to compress and decompress MU-LAW (G.711).
**************************************************************************/
public class FastCodec
{

	private static final int BIAS = 0x84; /* Bias for linear code. */
	private static final int CLIP = 8159; /* Largest magnitude, in 14 bits. */
	private static final int QUANT_MASK = 0xf; /* Quantization field mask */
	private static final int SEG_SHIFT = 4; /* Left shift for segment number. */
	private static final int SEG_MASK = 0x70;
	private static final int SIGN_BIT = 0x80;
	/**
	 Defines maximum value (in 14 bits, biased) that can be stored in each segment.
	 **/
	private static final short[] seg_uend =
	{ 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF };

	/**
	 **********************************************************************
	 compress16to8()

	 Description
	   Encodes a linear input buffer (16-bit samples, little endian) into
	   a mu-law output buffer.

	 Returns:
	   The number of bytes written to the output buffer.
	 **********************************************************************
	 **/
	public int compress16to8(byte inBuffer[], int inPos, int inLength,
			byte outBuffer[], int outPos, int outLength)
	{
		int origOutPos = outPos;

		for (int count = 0; count + 1 < inLength && outPos - origOutPos < outLength; count += 2)
		{
			short sample = (short) ((inBuffer[inPos + count] & 0xff) | (inBuffer[inPos + count + 1] << 8));
			outBuffer[outPos++] = linear2ulaw(sample);
		}
		return (outPos - origOutPos);
	}

	/**
	 **********************************************************************
	 ulaw2linear()

	 Description
	   Decodes inLength mu-law bytes into 16-bit little endian linear
	   samples (two output bytes a sample).

	 Returns:
	   The number of bytes written to the output buffer.
	 **********************************************************************
	 **/
	public int ulaw2linear(byte inBuffer[], int inPos, int inLength,
			byte outBuffer[], int outPos, int outLength)
	{
		int origOutPos = outPos;

		for (int i = 0; i < inLength && outPos - origOutPos + 1 < outLength; i++)
		{
			short sample = ulaw2linear(inBuffer[inPos + i]);
			outBuffer[outPos++] = (byte) (sample & 0xFF); // Low byte
			outBuffer[outPos++] = (byte) ((sample >> 8) & 0xFF); // High byte
		}
		return (outPos - origOutPos);
	}

	private static byte linear2ulaw(short sample)
	{
		int pcm_val = sample >> 2;
		int mask;

		if (pcm_val < 0)
		{
			pcm_val = -pcm_val;
			mask = 0x7F;
		} else
		{
			mask = 0xFF;
		}
		if (pcm_val > CLIP)
			pcm_val = CLIP;
		pcm_val += (BIAS >> 2);

		int seg = 0;
		while (seg < seg_uend.length && pcm_val > seg_uend[seg])
			seg++;
		if (seg >= 8) /* out of range, return maximum value. */
			return (byte) (0x7F ^ mask);
		int uval = (seg << SEG_SHIFT) | ((pcm_val >> (seg + 1)) & QUANT_MASK);
		return (byte) (uval ^ mask);
	}

	private static short ulaw2linear(byte u_val)
	{
		int u = ~u_val & 0xff;
		int t = ((u & QUANT_MASK) << 3) + BIAS;
		t <<= (u & SEG_MASK) >> SEG_SHIFT;
		return (short) (((u & SIGN_BIT) != 0) ? (BIAS - t) : (t - BIAS));
	}

} /* END FastCodec */
