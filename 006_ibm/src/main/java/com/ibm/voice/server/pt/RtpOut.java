package com.ibm.voice.server.pt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketException;
import java.util.Arrays;

class RtpOut extends Rtp {

	private static final int DEFAULT_RTP_FRAME_DURATION = 20;
	private static final int RTP_PACKET_HEADER_SIZE = 12;

	private int frameSize;
	private int frameDuration;
	private byte[] audioPacket;
	private byte[] dtmfPacket;

	/* silence bytes for mu-law and a-law audio format */
	private static final byte mulawSilence = -1;
	private static final byte alawSilence = (byte) 0xd5;

	/* byte for m/alaw silence, based on the incoming audio queue request */
	private byte silenceByte;

	/*
	 * used by the dtmf packet management. Current duration of dtmf signal being
	 * sent
	 */

	private int dtmfDuration;

	/* currently processed format as defined by the incoming audio queue */
	private int currentFormat;

	/* current buffer being processed from the queue */
	private byte[] audioBuffer;

	/* pointer to the current buffer being processed */
	private int audioIndex;

	private boolean clearBuffer;

	/**
	 * Constructor. see the base class for remarks about parameters. framedur
	 * is the frame duration in milliseconds (0 for the default), ssrc the rtp
	 * synchronization source (0 for a fixed non-zero value)
	 */
	public RtpOut(ILogger ilog, AudioQueue auq, Rtp link, String remoteHost, int remotePort, String localHost, int localPort, int framedur, int ssrc) throws VtEx {
		super(ilog, auq, link, remoteHost, remotePort, localHost, localPort);

		framedur = (framedur <= 0 ? DEFAULT_RTP_FRAME_DURATION : framedur);
		frameDuration = framedur;
		frameSize = 8 * framedur; /* bytes sent on each rtp packet */

		/* no buffer dequeued yet */
		audioBuffer = null;

		/*
		 * prepare the packets to be sent. Both audio and dtmf use the same
		 * ssrc. The dtmf packet has a 4 byte payload
		 */
		audioPacket = new byte[frameSize + RTP_PACKET_HEADER_SIZE];
		dtmfPacket = new byte[RTP_PACKET_HEADER_SIZE + 4];

		/* byte 0: version, 4 bits = 2, padding, extension, 4 bits cssrc=0 */
		audioPacket[0] = (byte) 0x80;
		dtmfPacket[0] = (byte) 0x80;

		/* byte 1 set to audio format type , later_ */
		audioPacket[1] = (byte) PCMU;
		dtmfPacket[1] = (byte) DTMF;
		silenceByte = mulawSilence;
		currentFormat = PCMU;

		/* bytes 2, 3 reserved for sequence, set to 0 */
		audioPacket[2] = 0;
		dtmfPacket[2] = 0;
		audioPacket[3] = 0;
		dtmfPacket[3] = 0;

		/* bytes 8-11 have the ssrc definition. We use a non-zero value */
		if (ssrc == 0)
			ssrc = 0x01010101;
		beint(audioPacket, 8, ssrc);
		beint(dtmfPacket, 8, ssrc);

		dtmfDuration = 0;
	}

	/**
	 * takes audio format type from queue and returns true if the format was
	 * changed
	 */
	public boolean setAudioFormat(int type) {

		if (type < 0)
			return false;

		int audioType = type & 0x7f;

		if (audioType == PCMU) {
			/* mu-law silence */
			silenceByte = mulawSilence;

		} else if (audioType == PCMA) {
			/* a-law silence */
			silenceByte = alawSilence;
		}
		if (audioType == currentFormat)
			return false;

		currentFormat = audioType;
		if (audioType != DTMF)
			audioPacket[1] = (byte) audioType;
		return true;
	}

	/**
	 * collect frameSize plain data audio bytes in the running packet, or one
	 * dtmf event. Returns false if there is nothing to send.
	 */
	public boolean fillBuffer(byte[] audioPacket, byte[] dtmfPacket) {

		/*
		 * collect frame amount of bytes, also consuming the one byte format
		 * buffers.
		 */
		int rbuf = 0;
		while (rbuf < frameSize) {
			/* consume the current buffer if already used */
			if (audioBuffer == null || audioIndex == audioBuffer.length) {
				/*
				 * read from the queue a buffer containing the audio or dtmf
				 * stream. If there's none in the queue send silence.
				 */
				audioIndex = 0;
				audioBuffer = auq.getBuffer();
			}

			if (audioBuffer == null) {
				if (rbuf == 0 && streamSilence == false)
					return false;
				/*
				 * if the queue was empty send some audio silence
				 */
				Arrays.fill(audioPacket, RTP_PACKET_HEADER_SIZE + rbuf, audioPacket.length, silenceByte);
				break;
			}

			if (audioBuffer.length == 1) {
				/* one byte buffer: payload type of the following audio */
				byte type = audioBuffer[0];
				byte silence = silenceByte;
				audioBuffer = null;

				/* change format if necessary */
				if (setAudioFormat(type) && rbuf != 0) {
					/*
					 * audio format changed and data already buffered. Time to
					 * send the packet. Fill rest with silence of the previous
					 * format.
					 */
					Arrays.fill(audioPacket, RTP_PACKET_HEADER_SIZE + rbuf, audioPacket.length, silence);
					break;
				}
			} else if (currentFormat == DTMF) {
				/*
				 * each dtmf event is in a different packet with timestamp
				 * already present in the queue
				 */
				beint(dtmfPacket, 4, beint(audioBuffer, audioIndex + 2));
				dtmfPacket[12] = audioBuffer[audioIndex];
				dtmfPacket[13] = audioBuffer[audioIndex + 1];
				audioIndex += 6;
				/* packet ready to be sent */
				break;
			} else {

				/*
				 * current audio buffer is not null. Fill the running audio
				 * packet until frameSize bytes are collected
				 */
				int cl = audioBuffer.length - audioIndex;
				if (cl > frameSize - rbuf)
					cl = frameSize - rbuf;
				System.arraycopy(audioBuffer, audioIndex, audioPacket, RTP_PACKET_HEADER_SIZE + rbuf, cl);
				rbuf += cl;
				audioIndex += cl;
			}
		}

		return true;
	}

	/**
	 * constructor with partial values
	 */
	public RtpOut(ILogger ilog, AudioQueue auq, Rtp link, String remoteHost, int remotePort, int framedur) throws VtEx {
		this(ilog, auq, link, remoteHost, remotePort, null, 0, framedur, 0x55aa55aa);
	}

	/**
	 * constructor with partial values
	 */
	public RtpOut(ILogger ilog, AudioQueue auq, Rtp link, int framedur, int format) throws VtEx {
		this(ilog, auq, link, (String) null, 0, (String) null, 0, framedur, 0x55aa55aa);
		setAudioFormat(format);
	}

	/* the out thread does not read the socket: just discard the pending audio */
	@Override
	public void sendTerminator() {
		clearBuffer = true;
	}

	/**
	 * this is the thread that does RTP out. It keeps sending continuously
	 */
	@Override
	public void run() {

		int frameStart = 0;

		int toms = frameDuration; /* frame duration in milliseconds */

		int seq = 0;
		long now;

		log("RTP out thread is starting - frame duration: " + toms);

		long nextTime = timeNow();

		clearBuffer = false;
		try {

			for (;;) {

				DatagramPacket packet = null;

				if (clearBuffer) {
					/* discard pending audio and dtmf */
					clearBuffer = false;
					dtmfDuration = 0;
					audioBuffer = null;
				}

				if (dtmfDuration != 0 || fillBuffer(audioPacket, dtmfPacket)) {

					byte[] audioDtmfBuffer = audioPacket;
					if (currentFormat == DTMF && (dtmfDuration != 0 || audioBuffer != null)) {
						/*
						 * dtmf events repeat the same packet until duration
						 * is met. The end bit in byte 13 marks the last
						 * packet. Events above 16 are not sent, silence
						 * instead.
						 */
						audioDtmfBuffer = dtmfPacket;
						if (dtmfDuration == 0) {
							/* first dtmf packet */
							dtmfDuration = 8 * beint(audioDtmfBuffer, 4);
							beshort(audioDtmfBuffer, 14, 0);
						}
						dtmfDuration -= frameSize;
						if (dtmfDuration <= 0) {
							/* last dtmf packet */
							dtmfDuration = 0;
							audioDtmfBuffer[13] |= (byte) 0x80;
						}
						beshort(audioDtmfBuffer, 14, beshort(audioDtmfBuffer, 14) + frameSize);
						if (audioDtmfBuffer[12] > 0x10) {
							Arrays.fill(audioPacket, RTP_PACKET_HEADER_SIZE, audioPacket.length, silenceByte);
							audioDtmfBuffer = audioPacket;
						}
					}

					beshort(audioDtmfBuffer, 2, seq);
					beint(audioDtmfBuffer, 4, frameStart);
					frameStart += frameSize;
					seq++;
					packet = new DatagramPacket(audioDtmfBuffer, audioDtmfBuffer.length, remote);
				}

				now = timeNow();
				if (now > nextTime) {
					nextTime = now;
				}
				if (nextTime - now > 5) {
					Thread.sleep(nextTime - now - 5);
				}

				if (stopRtpThread)
					break;

				if (packet != null) {
					socket.send(packet);
				}
				
				nextTime += toms;
			}
		}

		catch (IllegalArgumentException e) {
			msg("illegal args exception " + e.getMessage());
		} // end of try
		catch (SocketException e) {
			msg("socket exception " + e.getMessage());
		} // end of try
		catch (IOException e) {
			msg("io exception " + e.getMessage());
		} // end of try
		catch (InterruptedException e) {
			msg("interrupted exception " + e.getMessage());
		}
		audioBuffer = null;
		super.run();
	}

	@Override
	protected void log(String s) {
	}

} // class RtpOut
