package com.ibm.voice.server.pt;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 Base class for RtpIn and RtpOut. Creates the datagram socket for RTP.
 */

public class Rtp implements Runnable {

	/**
	 * Static attributes
	 */
	public static final int PCMU = 0;;
	public static final int PCMA = 8;
	public static final int DTMF = 101;

	/**
	 * Attributes
	 */
	protected AudioQueue auq;

	/**
	 * rtp socket which will receive/send the datagrams
	 */
	protected DatagramSocket socket;

	/**
	 * destination address/port
	 */
	protected InetSocketAddress remote;

	/**
	 * set to true by stop() to request the end of run()
	 */
	protected volatile boolean stopRtpThread;
	protected int timeout = 2000; /* milliseconds */

	/**
	 * our thread processing the rtp packets
	 */
	Thread thd;

	/**
	 * the logger instance
	 */
	protected ILogger ilog;

	/**
	 * on this we send the terminator packet to our own socket to wake up the
	 * receiving thread
	 */
	private DatagramSocket ctrlsock;

	/**
	 * true to send silence when the audio queue is empty
	 */
	protected boolean streamSilence;

	/**
	 * true if trace is on
	 */
	protected boolean trace = false;

	/**
	 * create the rtp object. If link is specified, its socket and remote
	 * address are shared. Otherwise a new socket is bound to localHost and
	 * localPort (a port up to 1000 means any port), retrying until the local
	 * port is even.
	 */
	public Rtp(ILogger ilog, AudioQueue auq, Rtp link, String remoteHost, int remotePort, String localHost, int localPort) throws VtEx {

		this.ilog = ilog;
		this.auq = auq;

		DatagramSocket sock = null;

		if (link == null) {
			/* set local address */
			for (;;) {
				try {
					InetAddress laddr = null;
					if (localHost != null) {
						laddr = InetAddress.getByName(localHost);
					}
					if (localHost == null) {
						socket = ((localPort <= 1000) ? new DatagramSocket() : new DatagramSocket(localPort));
					} else {
						if (localPort <= 1000)
							localPort = 0;
						socket = new DatagramSocket(localPort, laddr);
					}
					if ((getPort() & 1) == 0)
						break;
					/* odd port: keep it bound while trying the next one */
					if (sock != null)
						sock.close();
					sock = socket;
					socket = null;

				} catch (UnknownHostException e) {
					throw new VtEx("CWVPT0019E", localHost);

				} catch (IllegalArgumentException e) {
					throw new VtEx("CWVPT0024E", "" + localPort);

				} catch (SocketException e) {
					if (sock != null)
						sock.close();
					throw new VtEx("CWVPT0025E", "" + localPort);

				} catch (SecurityException e) {
					throw new VtEx("CWVPT0026E");

				}
			}
		} else {
			socket = link.socket;
			remote = link.remote;
		}
		if (sock != null)
			sock.close();

		try {
			ctrlsock = new DatagramSocket();
		} catch (Exception e) {
		}

		setRemote(remoteHost, remotePort);
		shipSilence(false);
	}

	public void setRemote(String remoteHost, int remotePort) throws VtEx {
		if (remoteHost == null || remotePort == 0) {
			remote = null;
			return;
		}
		try {
			remote = new InetSocketAddress(InetAddress.getByName(remoteHost), remotePort);

		} catch (UnknownHostException e) {
			throw new VtEx("CWVPT0019E", remoteHost);

		} catch (IllegalArgumentException e) {
			throw new VtEx("CWVPT0024E", "" + remotePort);

		}
	}

	/**
	 * start the socket reader/writer thread in the derived object
	 */
	public void start() {
		if (thd != null)
			return;
		stopRtpThread = false;
		thd = new Thread(this);
		thd.start();
	}

	/**
	 * the byte sent by sendTerminator() to wake up the processing thread
	 */
	protected byte getTerminator() {
		return 0;
	}

	public void sendTerminator() {
		try {
			ctrlsock.send(new DatagramPacket(new byte[] { getTerminator() }, 1, new InetSocketAddress(getHost(), getPort())));
		} catch (Exception x) {
		}
		;
	}

	/**
	 * terminates this object when it is no longer needed. request the thread to
	 * end by setting stopRtpThread==true, wake up the thread if it is waiting
	 * for input, wait for it to end and close the sockets
	 */
	public synchronized void stop() {
		Thread thd = this.thd;
		if (thd == null)
			return;

		/* request the thread to end, including the socket reader */
		stopRtpThread = true;
		sendTerminator();
		synchronized (socket) {
			socket.notifyAll();
		}
		while (thd.isAlive()) {
			try {
				thd.join(200);
			} catch (InterruptedException e) {
			}
		}

		ctrlsock.close();
		socket.close();

	} /* stop */

	/**
	 * returns the local port we use for RTP
	 */
	public int getPort() {
		return socket.getLocalPort();
	}

	/**
	 * returns the local ip address we use for RTP, or the local host address
	 * if the socket is bound to any address
	 */
	public String getHost() {
		java.net.InetAddress addr = socket.getLocalAddress();
		if (addr.isAnyLocalAddress()) {
			try {
				addr = java.net.InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				return "127.0.0.1";
			}
		}
		return addr.getHostAddress();
	}

	/**
	 * returns the address the socket is connected to
	 */
	public InetAddress getRemoteAddress() {
		return socket.getInetAddress();
	}

	/**
	 * this is the thread that does RTP i/o. to be redefined in subclass.
	 * Clears thd so that start() can run a new thread.
	 */
	public void run() {
		thd = null;

	} // run

	/**
	 * instruct the library to ship out an rtp stream with silence when the
	 * audio q is empty. Return the previous status.
	 */
	public boolean shipSilence(boolean enable) {
		boolean p = streamSilence;
		streamSilence = enable;
		return p;
	}

	/**
	 * set the value for socket timeout waiting for the first message. Return
	 * the previous value
	 */
	public int setTimeout(int toms) {
		int p = timeout;
		timeout = toms;
		return p;
	}

	public boolean setTrace(boolean mode) {
		boolean p = trace;
		trace = mode;
		return p;
	}

	public void msg(String str) {
		if (trace == false)
			return;
		ilog.msg(null,1, "", "", "CWVPT0099I", str);
	}

	protected void log(String s) { }

	//
	// conversion istruments
	/**
	 * writes a into the buffer at k as a short in network format
	 */
	public static final int beshort(byte[] bb, int k, int a) {
		bb[k + 1] = (byte) (a & 0xff);
		bb[k] = (byte) ((a >> 8) & 0xff);
		return a;
	}

	/**
	 * short from a buffer with network format to an int
	 */
	public static final int beshort(byte[] bb, int k) {
		return ((bb[k] & 0xff) << 8) + (bb[k + 1] & 0xff);
	}

	/**
	 * writes a into the buffer at k as an integer in little endian format
	 */
	public static final int leint(byte[] bb, int k, int a) {
		bb[k + 0] = (byte) (a & 0xff);
		bb[k + 1] = (byte) ((a >> 8) & 0xff);
		bb[k + 2] = (byte) ((a >> 16) & 0xff);
		bb[k + 3] = (byte) ((a >> 24) & 0xff);
		return a;
	}

	/**
	 * writes a into the buffer at k as an integer in network format
	 */
	public static final int beint(byte[] bb, int k, int a) {
		bb[k + 3] = (byte) (a & 0xff);
		bb[k + 2] = (byte) ((a >> 8) & 0xff);
		bb[k + 1] = (byte) ((a >> 16) & 0xff);
		bb[k + 0] = (byte) ((a >> 24) & 0xff);
		return a;
	}

	/**
	 * integer from a buffer with little endian format to an int
	 */
	public static final int leint(byte[] bb, int k) {
		return (bb[k + 0] & 0xff) + ((bb[k + 1] & 0xff) << 8) + ((bb[k + 2] & 0xff) << 16) + ((bb[k + 3] & 0xff) << 24);
	}

	/**
	 * integer from a buffer with network format to an int
	 */
	public static final int beint(byte[] bb, int k) {
		return (bb[k + 3] & 0xff) + ((bb[k + 2] & 0xff) << 8) + ((bb[k + 1] & 0xff) << 16) + ((bb[k + 0] & 0xff) << 24);
	}

	/**
	 * current time in milliseconds
	 */
	public static final long timeNow() {
		return System.currentTimeMillis();
	}

} // class Rtp
