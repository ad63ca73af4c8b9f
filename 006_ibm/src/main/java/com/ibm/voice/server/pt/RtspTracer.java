package com.ibm.voice.server.pt;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * RstpTracer does only trace the session messages
 */
public class RtspTracer implements RtspFilter {

	private PrintStream out;
	private RtspFilter link;
	static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM d HH:mm:ss.SSS");

	public static String now() {
		return dateFormat.format(new Date());
	}

	public void linkTo(RtspFilter l) {
		if (link == l)
			return;
		if (link == null)
			link = l;
	}

	/**
	 * constructor. Logs to the specified file, appending at the end. Chain to
	 * next
	 */
	public RtspTracer(String file, RtspFilter filter) throws VtEx {
		linkTo(filter);
		try {
			out = new PrintStream(new FileOutputStream(file, true), true);
		} catch (IOException e) {
			throw new VtEx("CWVPT0007E", file);
		}
	}

	/**
	 * constructor. Writes to System.out and chain to next
	 */
	public RtspTracer(RtspFilter filter) {
		linkTo(filter);
		out = System.out;
	}

	/**
	 * closes the chained filter and the trace file
	 */
	public void close() {
		if (link != null)
			link.close();
		if (out != System.out)
			out.close();
	}

	/**
	 * trace of i/o messages. Writes out direction, time, message and data,
	 * then passes them to the chained filter.
	 */
	public String request(String msg, byte[] b2) {
		out.println(">>" + now() + ">>c-s>>>");
		out.println(msg);
		if (b2 != null)
			out.println(new String(b2));
		if (link != null)
			msg = link.request(msg, b2);
		return msg;
	}

	public String reply(String msg, byte[] b2) {
		out.println("<<" + now() + "<<c-s<<<");
		out.println(msg);
		if (b2 != null)
			out.println(new String(b2));
		if (link != null)
			msg = link.reply(msg, b2);
		return msg;
	}

	public String eventRequest(String msg, byte[] b2) {
		out.println("<<" + now() + "<<s-c<<<");
		out.println(msg);
		if (b2 != null)
			out.println(new String(b2));
		if (link != null)
			msg = link.eventRequest(msg, b2);
		return msg;
	}

	public String eventReply(String msg, byte[] b2) {
		out.println(">>" + now() + ">>s-c>>>");
		out.println(msg);
		if (b2 != null)
			out.println(new String(b2));
		if (link != null)
			msg = link.eventReply(msg, b2);
		return msg;
	}

} // class RtspTracer
