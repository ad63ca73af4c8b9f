package com.ibm.voice.server.pt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * class RtpIn deals with the service that makes the user audio data available
 * into an internal buffer. It sends buffers to an AudioQueue object as they are
 * received with a null terminator at end of utterance.
 * 
 * Buffer size is set by user code through a parameter. Buffers are passed to
 * the input audio queue when full, when the socket timeout expires or when the
 * service ends. A null terminates each utterance.
 * 
 * The service has to be started by invoking its start() function and stopped
 * with stop().
 */

class RtpIn extends Rtp {

	/**
	 * default size of voice buffers
	 */
	static final int DEFAULT_BUFFER_SIZE = 2400;

	/**
	 * size of the receive buffer for one rtp datagram
	 */

	static final int MAX_RTP_PACKET_SIZE = 16384;

	/**
	 * the externally requested buffer size
	 */
	private int bufferSize;

	/**
	 * voice buffer allocated at run time and filled with the packet payloads
	 */
	private byte buffer[];
	private int bufferIndex;

	/**
	 * create the RTP socket over a new socket or share an existing one.
	 * 
	 * @param Rtp
	 *            link, a reference to another Rtp object whose socket is
	 *            shared, or null, in which case localHost, localPort specify
	 *            the socket to create. If localhost is null, the socket is
	 *            bound to any address.
	 * @param remoteHost
	 *            IP address of remote host or null in case it is not needed
	 * @param remotePort
	 *            port number ot remote host or 0 if not needed
	 * @param int
	 *            buffersize. A suggested max buffer to accumulate user speech
	 *            samples
	 */
	public RtpIn(ILogger ilog, AudioQueue auq, Rtp link, String remoteHost, int remotePort, String localHost, int localPort, int buffersize) throws VtEx {
		super(ilog, auq, link, remoteHost, remotePort, localHost, localPort);
		bufferSize = (buffersize <= 0 ? DEFAULT_BUFFER_SIZE : buffersize);

	}

	public RtpIn(ILogger ilog, AudioQueue auq, Rtp link, int buffersize) throws VtEx {
		this(ilog, auq, link, null, 0, null, 0, buffersize);
	}

	public RtpIn(ILogger ilog, AudioQueue auq, Rtp link) throws VtEx {
		this(ilog, auq, link, null, 0, null, 0, 0);
	}

	/**
	 * this is the thread that does RTP in. It keeps receiving continuously and
	 * throws null at the end of each utterance.
	 */
	@Override
	public void run() {

		/* create the first voice buffer */
		buffer = new byte[bufferSize];
		bufferIndex = 0;

		/* allocate maximum size packet */
		byte data[] = new byte[MAX_RTP_PACKET_SIZE];

		/* and declare the RTP variables */
		int expSeq = 0; /* expected packet number */
		byte msgType[] = new byte[1];
		long expTime = 0;

		long lost, totLost, tot, totPkts;
		int maxDelay, curMaxDelay;
		long delayed, curDelayed;

		int socktOut = 2000 * 1000; /* milliseconds */

		lost = totLost = tot = totPkts = 0;
		maxDelay = curMaxDelay = 0;
		delayed = curDelayed = 0;

		log("RTP in thread is starting");

		try {
			socket.setSoTimeout(socktOut);
		} catch (Exception e) {
		}

		try {
			for (;;) {

				try {

					DatagramPacket dp = new DatagramPacket(data, data.length);
					socket.receive(dp);
					long now = timeNow();

					/* examine and parse rtp packet; 12 is the rtp header size */
					int amt = dp.getLength();
					if (amt <= 12) {
						/*
						 * no payload: the terminator sent by sendTerminator().
						 * Shorten the timeout so that the pending voice is
						 * flushed
						 */
						try {
							socket.setSoTimeout(socktOut = 1);
						} catch (Exception e) {
						}
						msg("This  pkts: " + tot + ", max del: " + curMaxDelay + " ms, del: " + curDelayed + ", out of seq: " + lost);
						continue;
					}
					/* payload duration in ms, 8 bytes per ms */
					int durMs = (amt - 12) / 8;

					int seq = ((data[2] & 0xff) << 8) + (data[3] & 0xff); /*
																			 * next
																			 * packet
																			 * number
																			 */

					if (expSeq == 0) {
						/* packet from a new utterance */
						socket.setSoTimeout(socktOut = timeout);
						msg("First packet, type: " + (data[1] & 0xff) + " SSRC: " + beint(data, 8));
						expSeq = seq;
						/*
						 * send to the queue a one byte buffer with the payload
						 * type, marking the beginning of an utterance
						 */
						msgType[0] = (byte) (data[1] & 0x7f);
						auq.putBuffer(msgType);
						expTime = now;
					}

					tot++;
					totPkts++;

					/*
					 * take into account out of sequence/lost packets
					 */
					if (expSeq != seq) {
						lost++;
						totLost++;
						expSeq = seq;
					}
					expSeq++;

					if (expTime < now) {
						curDelayed++;
						delayed++;

						int del = (int) (now - expTime);
						if (curMaxDelay < del) {
							curMaxDelay = del;
							if (curMaxDelay > maxDelay) {
								maxDelay = curMaxDelay;
							}
						}
					}
					expTime += durMs;

					/* add bytes into the voice memory buffers */

					int p;
					p = 12;
					p += (data[0] & 0x0f) * 4;
					if ((data[0] & 0x10) != 0) { /*
												 * optional extension
												 * falg
												 */
						p += ((1 + (((data[p + 2] & 0xff) << 8) + (data[p + 3] & 0xff))) * 4);
					}
					int lvoice = amt - p;

					while (lvoice > 0) {
						int copylen = (lvoice > (bufferSize - bufferIndex) ? (bufferSize - bufferIndex) : lvoice);
						System.arraycopy(data, p, buffer, bufferIndex, copylen);
						lvoice -= copylen;
						p += copylen;
						bufferIndex += copylen;
						if (bufferIndex == bufferSize) {
							/* send buffer to the queue */
							auq.putBuffer(buffer);
							buffer = new byte[bufferSize];
							bufferIndex = 0;
						}
					}
				}

				/*
				 * catch the timeouts and package the voice bytes already stored
				 */
				catch (SocketTimeoutException e) {
					int len = bufferIndex;
					if (len != 0) {
						byte[] shortBuffer = new byte[len];
						System.arraycopy(buffer, 0, shortBuffer, 0, len);
						auq.putBuffer(shortBuffer);
						bufferIndex = 0;
					}
					/*
					 * the short timeout (1 ms) was set on the terminator or by
					 * the utterance timeout. We therefore mark the remote
					 * user's utterance end.
					 */
					if (socktOut == 1) {
						lost = 0;
						curMaxDelay = 0;
						curDelayed = 0;
						tot = 0;
						/* mark end of current utterance */
						auq.putBuffer(null);
						/*
						 * reset the expected sequence to zero to mark the
						 * utterance end
						 */
						expSeq = 0;
					}

					if (stopRtpThread == true) {
						msg("Total pkts: " + totPkts + ", max del: " + maxDelay + " ms, del: " + delayed + ", out of seq: " + totLost);
						break;
					}

					/* restore socket timeout */
					try {
						socket.setSoTimeout(socktOut = 2000 * 1000);
					} catch (Exception e1) {
					}

				}
				;
			}
		} // try
		catch (SocketException e) {
			msg("socket exception " + e.getMessage());
		} // end of try
		catch (IOException e) {
			msg("io exception " + e.getMessage());
		} // end of try
		catch (IllegalArgumentException e) {
			msg("illegal args exception " + e.getMessage());
		}

		/* mark end of utterance */
		if (expSeq != 0) {
			auq.putBuffer(null);
		}

		super.run();

	} // run

	@Override
	protected void log(String s) {
	}

} // class RtpIn
