package com.quatelor.common;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provide an output stream for blob data transport over a plain inband channel.
 *
 */
public class InbandBlobOutputStream extends FilterOutputStream
{
  private static final Logger LOG = LoggerFactory.getLogger(InbandBlobOutputStream.class);

  private final ByteBuffer _buffer;
  private boolean _closed = false;

  /**
   * @param out
   *          Raw stream to write to
   * @param windowSize
   *          Data is sent as batch which is limited the given window size
   */
  public InbandBlobOutputStream(final OutputStream out, final int windowSize)
  {
    // Wire format: each segment is a 4-byte little-endian length followed by that many data bytes,
    // at most windowSize. A length of 0 ends the stream. windowSize must be at least 1, or the
    // first write overflows the buffer.
    super(out);

    // allocate space for the given data plus an int that holds the length
    _buffer = ByteBuffer.allocate(windowSize + Integer.BYTES);
    _buffer.order(ByteOrder.LITTLE_ENDIAN);
    _buffer.clear();

    // place placeholder for first segment length
    _buffer.putInt(0);
  }

  @Override
  public void write(final int b) throws IOException
  {
    checkClosed();

    // A full segment is sent only when the next byte arrives, so each full segment carries exactly
    // windowSize bytes.
    if (!_buffer.hasRemaining())
    {
      sendBatch();
    }

    _buffer.put((byte) b);
  }

  @Override
  public void write(final byte b[], int off, int len) throws IOException
  {
    checkClosed();

    if (off < 0)
    {
      throw new IndexOutOfBoundsException("Offset must be positive; was: " + off);
    }
    if (len < 0)
    {
      throw new IndexOutOfBoundsException("Length must be positive; was: " + len);
    }
    if (off + len > b.length)
    {
      throw new IndexOutOfBoundsException(String.format("Offset (%d) and length (%d) must "
          + "not exceed the buffer length %d", off, len, b.length));
    }

    while (len > 0)
    {
      if (!_buffer.hasRemaining())
      {
        sendBatch();
      }

      final int toWrite = Math.min(len, _buffer.remaining());

      _buffer.put(b, off, toWrite);
      off += toWrite;
      len -= toWrite;
    }
  }

  @Override
  public void flush() throws IOException
  {
    if (_closed)
    {
      return;
    }

    // Sends a partial segment if data is pending.
    sendBatch();
    out.flush();
  }

  @Override
  public void close() throws IOException
  {
    if (_closed)
    {
      return;
    }

    // Example with windowSize 4, after writing 6 bytes: the stream carries length 4 plus 4 bytes,
    // then length 2 plus 2 bytes, then the 4 zero bytes written here. The underlying stream is
    // flushed but left open.
    sendBatch();

    // erase segment size to mark stream end
    _buffer.putInt(0, 0);
    sendBuffer();
    out.flush();

    _closed = true;
  }

  private void closeOnError()
  {
    _closed = true;
    try
    {
      out.close();
    }
    catch (final IOException e)
    {
      LOG.info("Discarding additional exception", e);
    }
  }

  private void checkClosed() throws IOException
  {
    if (_closed)
    {
      throw new IOException("Stream is closed");
    }
  }

  private void sendBatch() throws IOException
  {
    // A position of 4 means only the header is present, so nothing is sent and no empty segment
    // appears before the end marker.
    if (_buffer.position() > Integer.BYTES)
    {
      // update segment length
      final int segmentLen = _buffer.position() - Integer.BYTES;
      _buffer.putInt(0, segmentLen);

      sendBuffer();

      // write new segment header
      _buffer.putInt(0);
    }
  }

  private void sendBuffer() throws IOException
  {
    _buffer.flip();

    try
    {
      out.write(_buffer.array(), _buffer.arrayOffset(), _buffer.remaining());
    }
    catch (final IOException e)
    {
      // After a failed write, the underlying stream is closed and every later write throws.
      closeOnError();
      throw e;
    }

    _buffer.clear();
  }
}
