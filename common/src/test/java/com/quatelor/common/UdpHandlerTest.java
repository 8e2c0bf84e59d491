/*
 * Checks that UdpHandler sends each log record as one UDP datagram. The datagram text is level,
 * logger name, epoch milliseconds and message joined by '#', padded to 2000 bytes. The address,
 * port and level come either from the constructor or from LogManager properties prefixed with the
 * handler's class name.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Instant;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class UdpHandlerTest
{
  /**
   * Blocks until a datagram arrives or the socket timeout fires. Every packet must be exactly 2000
   * bytes whatever the message length, and trim strips the padding characters at or below space.
   */
  private static String receive(final DatagramSocket socket) throws Exception
  {
    final DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
    socket.receive(packet);
    assertEquals(2000, packet.getLength());
    return new String(packet.getData(), 0, packet.getLength()).trim();
  }

  @Test
  void sendsEachRecordAsOneDatagram() throws Exception
  {
    // Port 0 lets the system pick a free port, bound to loopback only.
    try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
    {
      // A lost datagram then fails the test after five seconds instead of hanging it.
      receiver.setSoTimeout(5000);
      final UdpHandler handler = new UdpHandler(InetAddress.getLoopbackAddress(), receiver.getLocalPort());
      final LogRecord record = new LogRecord(Level.INFO, "a longer message");
      record.setLoggerName("test.logger");
      record.setInstant(Instant.ofEpochMilli(1234));
      handler.publish(record);
      assertEquals("INFO#test.logger#1234#a longer message", receive(receiver));
      // Reusing the record with a shorter message checks that nothing of the earlier, longer text
      // leaks into the padded packet.
      record.setMessage("short");
      handler.publish(record);
      assertEquals("INFO#test.logger#1234#short", receive(receiver));
      handler.close();
    }
  }

  @Test
  void readsAddressPortAndLevelFromLogManager() throws Exception
  {
    try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
    {
      receiver.setSoTimeout(5000);
      final String prefix = UdpHandler.class.getName();
      final String config = prefix + ".ip=127.0.0.1\n" + prefix + ".port=" + receiver.getLocalPort()
          + "\n" + prefix + ".level=WARNING\n";
      // readConfiguration replaces the JVM-wide logging setup. The finally block reloads the
      // default configuration so later tests are not affected.
      LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(config.getBytes()));
      try
      {
        final UdpHandler handler = new UdpHandler();
        assertEquals(Level.WARNING, handler.getLevel());
        final Logger logger = Logger.getLogger("udp.test");
        // With parent handlers off, the record reaches only the UDP handler.
        logger.setUseParentHandlers(false);
        logger.addHandler(handler);
        logger.warning("configured");
        final String message = receive(receiver);
        // The timestamp is the current time here, so only the fixed prefix and suffix are
        // compared.
        assertTrue(message.startsWith("WARNING#udp.test#") && message.endsWith("#configured"), message);
        logger.removeHandler(handler);
        handler.close();
      }
      finally
      {
        LogManager.getLogManager().readConfiguration();
      }
    }
  }
}
