/*
 * Sends java.util.logging records as UDP datagrams to a host and port read from LogManager
 * properties, with the level read the same way; each setting falls back to a default when it is
 * missing or unparsable. The socket is connected once in the constructor. Every record passing
 * isLoggable is formatted, copied into one shared 2000-byte buffer and sent as one packet, so
 * publish is synchronized to keep concurrent records from overwriting that buffer. close releases
 * the socket.
 */
package com.quatelor.common;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends log events as by UDP continous datagrams.
 * 
 */
public class UdpHandler extends Handler
{
	private static final Logger LOG = LoggerFactory.getLogger(UdpHandler.class);
	private static final String DEFAULT_LEVEL = Level.ALL.toString();
	private static final String DEFAULT_IP = "127.0.0.1";
	private static final int DEFAULT_PORT = 23458;
	private static final int MAX_LOG_ENTRY_BYTE_SIZE = 2000;

	private final DatagramSocket _socket;
	private final DatagramPacket _packet;
	/**
	 * The packet always spans the whole buffer, so every datagram is 2000 bytes and shorter
	 * messages are padded with zeros.
	 */
	private final byte[] _buffer;

	public UdpHandler() throws Exception
	{
		this(parseIP(), parsePort());
	}

	public UdpHandler(InetAddress ip, int port) throws Exception
	{
		parseLevel();
		_buffer = new byte[MAX_LOG_ENTRY_BYTE_SIZE];
		_packet = new DatagramPacket(_buffer, _buffer.length);
		// Port 0 binds any free local port, and connect fixes the destination so each send needs
		// no address of its own.
		_socket = new DatagramSocket(0);
		_socket.connect(ip, port);
	}

	private void parseLevel()
	{
		// The key uses the runtime class, so a subclass reads its own ".level" key, while ip and
		// port always use the UdpHandler name.
		String levelStr = LogManager.getLogManager().getProperty(getClass().getName() + ".level");
		if (levelStr == null)
		{
			levelStr = DEFAULT_LEVEL;
		}

		Level level;
		try
		{
			level = Level.parse(levelStr);
		}
		catch (Exception ex)
		{
			LOG.warn(ex.getMessage(), ex);
			level = Level.ALL;
		}
		setLevel(level);
	}

	private static InetAddress parseIP()
	{
		String ipStr = LogManager.getLogManager().getProperty(UdpHandler.class.getName() + ".ip");
		if (ipStr == null)
		{
			ipStr = DEFAULT_IP;
		}

		InetAddress ip = null;
		try
		{
			ip = InetAddress.getByName(ipStr);
		}
		catch (Exception ex)
		{
			LOG.warn(ex.getMessage(), ex);
			try
			{
				ip = InetAddress.getByName(DEFAULT_IP);
			}
			catch (UnknownHostException e)
			{
				LOG.error("Should not happen! " + e.getMessage(), e);
			}
		}
		return ip;
	}

	private static int parsePort()
	{
		String portStr = LogManager.getLogManager().getProperty(UdpHandler.class.getName() + ".port");
		if (portStr == null)
		{
			portStr = String.valueOf(DEFAULT_PORT);
		}

		int port;
		try
		{
			port = Integer.parseInt(portStr);
		}
		catch (Exception ex)
		{
			LOG.warn(ex.getMessage(), ex);
			port = DEFAULT_PORT;
		}
		return port;
	}

	@Override
	public synchronized void publish(LogRecord record)
	{
		if (!isLoggable(record))
		{
			return;
		}
		try
		{
			byte[] content = createMessage(record).getBytes();
			// Zeroing first removes the tail of a longer earlier message, since the packet length
			// never shrinks.
			Arrays.fill(_buffer, (byte) 0);
			// A message over 2000 bytes makes arraycopy throw; the catch below logs it and that
			// record is not sent.
			System.arraycopy(content, 0, _buffer, 0, content.length);
			_socket.send(_packet);
		} 
		catch (Exception ex)
		{
			LOG.warn(ex.getMessage(), ex);
		}
	}

	private String createMessage(LogRecord record)
	{
		// For example, a WARNING record from logger "net" at millis 42 with message "timeout"
		// becomes "WARNING#net#42#timeout".
		return String.format("%s#%s#%d#%s", record.getLevel()
				.toString(), record.getLoggerName(), record.getMillis(), record.getMessage());
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void close()
	{
		_socket.close();
	}
}
