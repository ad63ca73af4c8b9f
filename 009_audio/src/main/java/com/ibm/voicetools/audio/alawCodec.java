package com.ibm.voicetools.audio;

/**************************************************************************
 Description
   Encoder and decoder to compress and decompress A-LAW.
**************************************************************************/
public class alawCodec
{

	private static final int QUANT_MASK = 0xf; /*  Quantization field mask */
	private static final int SEG_SHIFT = 4; /*  Left shift for segment number. */

	private static final int SEG_MASK = 0x70;

	private static final int SIGN_BIT = 0x80;
	/**
	 Defines maximum value that can be stored in each array segment.
	 **/
	private static final short[] seg_end =
	{ 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF };
	private static final int SEG_TABLE_SIZE = seg_end.length;

	/**
	 **********************************************************************
	 compress16to8()

	 Description
	   Encodes a linear input buffer into an a-law output buffer.

	 Parameters
	   inBuffer    Input data buffer, little endian. 
	   inPos       Index into the input buffer pointing to the 1st sample.
	   inLength     The length in bytes of the input buffer. 
	   outBuffer   The location of the output buffer.
	   outPos      Index into the output buffer pointing to the 1st sample.
	   outLength    The length in bytes of the supplied output buffer.

	 Returns:
	   The number of bytes written to the output buffer. 
	 **********************************************************************
	 **/
	public int compress16to8(byte inBuffer[], int inPos, int inLength,
			byte outBuffer[], int outPos, int outLength)
	{
		return linear2alawOuter(inBuffer, inPos, inLength, outBuffer, outPos,
				outLength);
	} /* END compress16to8() */

	/**
	 **********************************************************************
	 linear2alawOuter()

	 Description
	   Does the indexing for the A-Law encoding process.
	   Encodes input little endian linear samples into a-law samples.

	 Parameters
	   inBuffer    Input data buffer, little endian. 
	   inPos       Index into the input buffer pointing to the 1st sample.
	   inLength     The number of bytes in the input buffer.
	   outBuffer   The location of the output buffer.
	   outPos      An index into the output buffer, pointing to the 
	                first unwritten sample.
	   outLength   The length of the output buffer.

	 Returns:
	   The number of bytes written to the output buffer.
	 **********************************************************************
	 **/
	private int linear2alawOuter(byte inBuffer[], int inPos, int inLength,
			byte outBuffer[], int outPos, int outLength)
	{
		int origOutPos; /* For saving the orig outpos.   */

		origOutPos = outPos;

		// Each sample takes two input bytes, so inLength should be even. outBuffer needs
		// inLength/2 bytes from outPos, and that count is returned.
		for (int count = 0; count < inLength; count += 2)
		{
			// The high byte is shifted into the top of a short and the low byte fills the bottom.
			// Example: bytes 0x34, 0x12 give 0x1234, and 0x00, 0xFF give 0xFF00, which the cast
			// makes -256.
			outBuffer[outPos++] = linear2alawInner((short) ((inBuffer[inPos
					+ count + 1] << 8 & 0x00ff00) | (inBuffer[inPos + count] & 0xff)));
		}

		return (outPos - origOutPos); /* Bytes written to outBuffer. */

	} /* END linear2alawOuter() */

	/**
	 **********************************************************************
	 linear2alawInner()

	 Description
	   Encodes a linear sample into an a-law sample.

	 Parameters
	   pcm_val     The pcm sample to be encoded. 

	 Returns:
	   The encoded a-law sample.
	 **********************************************************************
	 **/
	private byte linear2alawInner(short pcm_val) /* 2's complement (16-bit range) */
	{
		int mask;
		int seg;
		byte aval;

		if (pcm_val >= 0)
		{
			// 0xD5 is the sign bit plus the 0x55 even-bit toggle applied to every code.
			mask = 0xD5; /* sign (7th) bit = 1 */
		} else
		{
			mask = 0x55; /* sign bit = 0 */
			// Computed in int before the cast, so -32768 becomes 32760 without overflow.
			pcm_val = (short) (-pcm_val - 8);
		}

		/* Convert the scaled magnitude to segment number. */
		seg = search(pcm_val);

		/* Combine the sign, segment, and quantization bits. */
		if (seg >= 8)
		/* out of range, return maximum value. */
		{
			return (byte) (0x7F ^ mask);
		} else
		{
			aval = (byte) (seg << SEG_SHIFT);
			// Segments 0 and 1 share a step of 16. A higher segment n keeps four bits after a
			// shift of n+3. Example: 0x1200 is in segment 5, (0x1200 >> 8) & 0xF = 2, and 0x52 ^
			// 0xD5 = 0x87.
			if (seg < 2)
			{
				aval |= (pcm_val >> 4) & QUANT_MASK;
			} else
			{
				aval |= (pcm_val >> (seg + 3)) & QUANT_MASK;
			}
			return (byte) (aval ^ mask);
		}
	} /* END linear2alawInner() */

	/**
	 **********************************************************************
	 decompress8to16()

	 Description
	   Decodes an a-law input buffer into a linear output buffer.

	 Parameters
	   inBuffer     Input data buffer 
	   inPos       Index into the input buffer pointing to the 1st sample.
	   inLength     The number of bytes in the input buffer.
	   outBuffer    The location of the output buffer.
	   outPos      An index into the output buffer, pointing to the 
	   first unwritten sample.
	   outLength   The length of the output buffer.

	 Returns:
	 The number of bytes written to the output buffer.
	 **********************************************************************
	 **/
	public int decompress8to16(byte inBuffer[], int inPos, int inlength,
			byte outBuffer[], int outPos, int outLength)
	{
		return alaw2linearOuter(inBuffer, inPos, inlength, outBuffer, outPos,
				outLength);
	} /* END decompress8to16() */

	/**
	 **********************************************************************
	 alaw2linearOuter()

	 Description
	   Decodes an a-law input buffer into a 16-bit little endian
	   Pulse Code Modulation (PCM) output buffer.

	 Parameters
	   inBuffer     Input data buffer.
	   inPos       Index into the input buffer pointing to the 1st sample.
	   inLength     The number of bytes in the input buffer.
	   outBuffer    The location of the output buffer.
	   outPos      An index into the output buffer, pointing to the 
	                first unwritten sample.
	   outLength   The length of the output buffer.

	 Returns:
	   The number of bytes written to the output buffer.
	 **********************************************************************
	 **/
	public int alaw2linearOuter(byte inBuffer[], int inPos, int inLength,
			byte outBuffer[], int outPos, int outLength)
	{
		int i;
		int origOutPos; /* For saving the orig outpos. */
		short temp;

		origOutPos = outPos; // Keep a copy of outPos.

		// Each input byte yields two output bytes, so outBuffer needs 2*inLength bytes from
		// outPos.
		for (i = 0; i < inLength; i++)
		{
			temp = alaw2linearInner(inBuffer[inPos++]);

			// Little endian, low byte first.
			outBuffer[outPos++] = (byte) (temp & 0xFF); // Low byte
			outBuffer[outPos++] = (byte) ((temp & 0xFF00) >> 8); // High byte
		}

		// Return the number of bytes written to the outPutBuffer
		return (outPos - origOutPos);

	} /* END alaw2linearOuter() */

	/**
	 **********************************************************************
	 alaw2linearInner()

	 Description
	   Decodes an a-law sample into a 16-bit Pulse Code Modulation (PCM)
	   linear sample.

	 Parameters
	   a_val        A-law encoded sample. 

	 Returns:
	   Returns a 16-bit signed PCM linear sample.
	 **********************************************************************
	 **/

	private short alaw2linearInner(byte a_val)
	{
		short t;
		short seg;

		// Undoes the even-bit toggle that the encoder applies.
		a_val = (byte) (a_val ^ 0x55); // Toggle even bits.
		t = (short) (((short) a_val & QUANT_MASK) << 4);
		seg = (short) (((short) a_val & SEG_MASK) >> SEG_SHIFT);
		// Adding 8 centres the value in its step. From segment 1 on, 0x100 adds the implicit
		// leading bit before scaling. Example: 0xD5 decodes to +8 and 0x55 to -8.
		switch (seg)
		{
		case 0:
			t += 8;
			break;
		case 1:
			t += 0x108;
			break;
		default:
			t += 0x108;
			t <<= seg - 1;
		}
		// After the toggle, a set sign bit means a non-negative sample.
		return ((a_val & SIGN_BIT) != 0) ? t : (short) (0 - t);
	} /* END alaw2linearInner() */

	/**
	 **********************************************************************
	 search()

	 Description
	   Returns the first segment whose maximum value is at least val,
	   or the table size if there is none.
	 **********************************************************************
	 **/

	private byte search(short val)
	{
		// Returns 0 to 7, or 8 when val exceeds every bound.
		for (byte I = 0; I < SEG_TABLE_SIZE; I++)
		{
			if (val <= seg_end[I])
				return I;
		}
		return (byte) (SEG_TABLE_SIZE);
	}

} /* END alawCodec */
