package com.ibm.speech.pkg;

import com.ibm.speech.pkg.swap.PkgSwapInputStream;
import com.ibm.speech.pkg.swap.PkgSwapOutputStream;
import com.ibm.speech.pkg.swap.PkgSwapper;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteOrder;

public final class PkgSwapStreamFactory {
	private PkgSwapStreamFactory() {}
	
	/**
	 * @param header
	 * 		the first 8 bytes of a PKG stream
	 * 
	 * @return
	 * 		the ByteOrder of the PKG stream input file
	 * @throws PkgException
	 * 		if the input stream does not contain a PKG file
	 */
	public static ByteOrder detectByteOrder(byte[] header) throws PkgException {
		return PkgSwapper.detectByteOrder(header);
	}
	
	/**
	 * @param in
	 * 		the input stream to wrap
	 * @param targetBO
	 * 		the target ByteOrder for the stream
	 * 
	 * @return
	 * 		a stream which gets bytes from in and swap it to targetBO
	 */
	public static FilterInputStream makeStream(InputStream in,ByteOrder targetBO) {
		return new PkgSwapInputStream(in,targetBO);
	}

	/**
	 * @param out
	 * 		the output stream to wrap
	 * @param targetBO
	 * 		the target ByteOrder for the stream
	 * 
	 * @return
	 * 		a stream which swaps bytes to targetBO and writes them to out
	 */
	public static FilterOutputStream makeStream(OutputStream out,ByteOrder targetBO) {
		return new PkgSwapOutputStream(out,targetBO);
	}		 
}
