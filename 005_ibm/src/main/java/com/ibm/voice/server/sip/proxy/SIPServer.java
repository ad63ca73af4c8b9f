package com.ibm.voice.server.sip.proxy;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>A SIP server that receives SIP messages on a socket and passes them
 * to the registered SIP message listeners. Only the UDP transport is
 * listened on.</p>
 */
public final class SIPServer implements Runnable
{
    int transport;
    int port;
    String host;
    ServerSocket sSock;
    DatagramSocket dgSock;
    DatagramPacket dpOut;

    volatile boolean running = true;
    /**
     * 65536 bytes covers the largest UDP payload, so datagrams are not truncated.
     */
    byte[] bMessageBuffer = new byte[65536];
    int iPacketsReceived = 0;
    /**
     * A request to the OS, which may grant a smaller socket buffer.
     */
    static final int BUF_SIZE = 1000000;
    static final int BACKLOG = 50;

    Vector listeners = new Vector();

    /**
     * Log property
     */
    static final Logger logger = Logger.getLogger(SIPServer.class.getName());

    /**
     * Constructs a server to listen at the given host and port.
     *
     * @param host
     *        The host name.
     * @param port
     *        The port number.
     * @param transport
     *        The transport (0 for UDP, 1 for TCP).
     */
    
    public SIPServer(String host, int port, int transport)
    {
        // Construction failures are only logged. The listener thread starts regardless, and for
        // transport 1 run only logs that the transport is unsupported.
        try
        {
            this.host = host;
            this.port = port;
            this.transport = transport;
            
            switch (transport)
    		{
            case 0 : 
                // InetAddress.getByName(null) resolves to loopback. The TCP branch instead uses
                // getLocalHost for a null host.
                dgSock = new DatagramSocket(port, InetAddress.getByName(host));
            	dgSock.setReceiveBufferSize(BUF_SIZE);
            	dgSock.setSendBufferSize(BUF_SIZE);
                // One outgoing packet is reused for every send, which is why send is synchronized.
                dpOut = new DatagramPacket(new byte[65536], 65536);
                break;
            case 1 : 
                if (host != null) {
                    sSock = new ServerSocket(port, BACKLOG, InetAddress.getByName(host));
                    break;
                }
                sSock = new ServerSocket(port, BACKLOG, InetAddress.getLocalHost());
                break;    
            default:
                break;
    		}
            
            Thread t = new Thread(this, "SIPServerThread");
            t.start();

            logger.info("listening: " + host + ":" + port);
        }
        catch (Exception e)
        {
            logger.severe("SIPServer::constructor Exception=" + e.getMessage());
        }
    }
    
    /**
     * Run method.
     * This method listens for messages and processes 
     */
    public void run() {
		switch (transport) {
			case 0 :
				udpListener();
				break;
			default: 
				logger.severe("Unsupported transport:" + transport);
				break;
		}
    }

    private void udpListener() {

		DatagramPacket pin = new DatagramPacket(bMessageBuffer, 65536);
		pin.setLength(65536);
	
		while (running) {
	    	try {
				dgSock.receive(pin);
		
				// The receive buffer is overwritten on the next receive, so each message is copied
				// out at its received length.
				byte[] message = new byte[pin.getLength()];
				System.arraycopy(pin.getData(), 0, message, 0, message.length);
				
		    	// An empty datagram throws ArrayIndexOutOfBoundsException here, which the catch
		    	// below logs.
		    	if (message[0] == ' ') {
		    		// packets starting with a space are ignored
			    } else {
					SIPMessage sipMessBytes = new SIPMessage(-1);
	                sipMessBytes.parse(message);

					if (logger.isLoggable(Level.FINEST)) {
			    		logger.finest("IN :\n" + sipMessBytes);
					}
					received(sipMessBytes);
					iPacketsReceived++;
					sipMessBytes = null;
			    }
	    	} catch (Exception e) {
			    // After shutdown closes the socket, receive throws. Logging is suppressed and the
			    // loop ends because running is false.
			    if (running) {
	    			logger.log(Level.SEVERE, "Exception", e);
			    }
	    	}
		}
    }

    /**
     * Shuts down this server. This causes the server listener thread to stop
     * waiting for connections and to release the socket. It releases memory
     * and clears event listeners.
     */
    public void shutdown() 
    {
    	// Repeated calls do nothing after the first.
    	if (running) {
			running = false;
			if (sSock != null) {
		    	try {
					sSock.close();
		    	} catch (IOException ioe) {
		    		sSock = null;
				}
			}
			if (dgSock != null) {
				dgSock.close();
			    dgSock = null;
			}
			dpOut = null;
			bMessageBuffer = null;

			if (listeners != null) {
		    	listeners.removeAllElements();
		    	listeners = null;
			}
    	}
    }  
    
    /**
     * Adds a SIP message listener.
     *
     * @param listener
     *        A SIPMessageListener
     */
    public void addSIPListener(SIPMessageListener listener) 
    {
        listeners.addElement(listener);
    }

    /**
     * Removes a SIP message listener.
     *
     * @param listener
     *        A SIPMessageListener
     */
    public void removeSIPListener(SIPMessageListener listener)
    {
        listeners.removeElement(listener);
    }

    /**
     * Returns false when the socket send throws IOException.
     */
    public synchronized boolean send(byte[] bytes, InetSocketAddress isa) {
    	boolean sent = false;
    	dpOut.setAddress(isa.getAddress());
    	dpOut.setPort(isa.getPort());
    	dpOut.setData(bytes);
        dpOut.setLength(bytes.length);	
        if (logger.isLoggable(Level.FINEST)) {
        	logger.finest("OUT: to" + isa.getAddress() + ":" + isa.getPort() + "\n" + new String(bytes));
        }	
        	
        try {
            dgSock.send(dpOut);
            sent = true;
    	} catch (IOException ioe) {
    		logger.log(Level.SEVERE, "Send error", ioe);
    	}
    	
    	return sent;
    }

    
    
    /**
     * Passes a received message to the listeners as a response or a request.
     *
     * @param message
     *        A SIPMessage
     */
    public void received(SIPMessage message)
    {
        // A start line beginning with "SIP/2.0" is a status line, so a response. Anything else is
        // a request. One wrapped object goes to every listener in registration order.
        if (message.getStartLine().startsWith("SIP/2.0")) {
            SIPResponse mrcpResponse = new SIPResponse(message);
            for (int i = 0; i < listeners.size(); i++)
            {
                SIPMessageListener messageListener = (SIPMessageListener)listeners.elementAt(i);
                messageListener.responseReceived(mrcpResponse);
            }
        } else {
            SIPRequest mrcpRequest = new SIPRequest(message);
            for (int i = 0; i < listeners.size(); i++)
            {
                SIPMessageListener messageListener = (SIPMessageListener)listeners.elementAt(i);
                messageListener.requestReceived(mrcpRequest);
            }
        }
    }

    //-------------------------------------------------------------------------
    // Getters and Setters

    /**
     * Gets the host of this server.
     *
     * @return The host of this server.
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Gets the port number of this server.
     *
     * @return The port number of this server.
     */
    public int getPort()
    {
        return port;
    }

    /**
     * Gets the transport of this server.
     *
     * @return The transport of this server.
     */
    public int getTransport()
    {
        return transport;
    }

    /**
     * Sets the host name of this server.
     *
     * @param host
     *        The server host name.
     */
    public void setHost(String host)
    {
        this.host = host;
    }

    /**
     * Sets the port number of this server.
     *
     * @param port
     *        The server port number.
     */
    public void setPort(int port)
    {
        this.port = port;
    }

    /**
     * Sets the transport of this server.
     *
     * @param transport
     *        The server transport.
     */
    public void setTransport(int transport)
    {
        this.transport = transport;
    }

}
