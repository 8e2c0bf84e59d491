package com.quatelor.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronous capturing of standard or error input stream of a process that is
 * logged via slf4j.
 */
public class AsyncStreamReader extends Thread
{
  private static final Logger LOG = LoggerFactory.getLogger(AsyncStreamReader.class);

  private static final Charset ENCODING;

  /**
   * On Windows, process output is decoded with cp858, or with cp850 when this JVM lacks cp858.
   * Every other system uses the platform default charset.
   */
  static
  {
    Charset encoding = null;

    if (System.getProperty("os.name").toLowerCase().contains("windows"))
    {
      try
      {
        encoding = Charset.forName("cp858");
      }
      catch (UnsupportedCharsetException e)
      {
        encoding = Charset.forName("cp850");
      }
    }

    ENCODING = (encoding != null) ? encoding : Charset.defaultCharset();
  }

  private final InputStream _is;
  private final StringBuffer _stringBuffer;
  private final String _type;

  /**
   * @param is
   *          InputStream to capture
   * @param type
   *          String used as prefix of the thread name and in log messages
   */
  public AsyncStreamReader(final InputStream is, final String type)
  {
    _is = is;
    super.setName(type + " StreamThread");
    _type = type;
    _stringBuffer = new StringBuffer();
  }

  /**
   * @return buffered stream of asynchronous reader to use it later again
   */
  public String bufferedStream()
  {
    // Holds only what has been captured so far. The text is complete only after run() has
    // returned, for example after join().
    return _stringBuffer.toString();
  }

  @Override
  public void run()
  {
    try
    {
      InputStreamReader isr = new InputStreamReader(_is, ENCODING);
      BufferedReader br = new BufferedReader(isr);

      String line;
      boolean messageReceived = false;
      while ((line = br.readLine()) != null)
      {
        // Blank and whitespace-only lines are dropped, and each kept line is stored with a
        // trailing '\n'.
        if (line.trim().length() > 0)
        {
          messageReceived = true;
          _stringBuffer.append(line).append('\n');
        }
      }
      // Everything is logged once, at end of stream, and only if at least one non-blank line
      // arrived.
      if (messageReceived)
      {
        LOG.debug(_stringBuffer.toString());
      }
    }
    catch (final IOException e)
    {
      LOG.warn("Exception while capturing " + _type, e);
    }
  }
}
