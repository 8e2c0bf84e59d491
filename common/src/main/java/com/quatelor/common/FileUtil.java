package com.quatelor.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Useful utility methods regarding files and their content. See also:
 * <ul>
 * <li>{@link java.io.File} for querying and manipulating files and directories</li>
 * <li>{@link java.io.FileFilter}</li>
 * <li>{@link java.io.FilenameFilter}</li>
 * </ul>
 */
public final class FileUtil
{
  /**
   * Logger for this class.
   */
  private static final Logger LOG = LoggerFactory.getLogger(FileUtil.class);

  private static final String TEMP_DIR_PROPERTY = "java.io.tmpdir";

  private static final int FILE_WRITE_BUFFER_SIZE = 4096;

  private static final int CREATE_TEMP_DIR_ATTEMPTS = 1000;

  /**
   * Hidden constructor.
   */
  private FileUtil()
  {
    // Hidden
  }

  public static boolean deleteDirectory(final File dir)
  {
    // Files that cannot be deleted are scheduled for deletion on exit instead of aborting.
    return deleteDirectory(dir, false);
  }

  /*********************** Filters ************************/

  public static final FilenameFilter XmlFilesFilter = new FilenameFilter()
  {
    @Override
    public boolean accept(final File dir, final String name)
    {
      if (name.toLowerCase().endsWith(".xml"))
        return true;
      return false;
    }
  };

  public static final FilenameFilter ConfigFilesFilter = new FilenameFilter()
  {
    @Override
    public boolean accept(final File dir, final String name)
    {
      if (name.toLowerCase().endsWith(".xml"))
        return true;
      if (name.toLowerCase().endsWith(".kef"))
        return true;
      return false;
    }
  };

  /***********************************************************/

  /**
   * Deletes a directory (recursively) and returns true on success, otherwise
   * false.<br/>
   * Note: do this only with well known directories or validate the path before
   * usage!
   *
   * @param dir
   *          the directory to delete
   * @param stopOnError
   *          return at the first file of this directory or a subdirectory that cannot be deleted
   *          instead of scheduling it for deletion on exit
   *
   * @return true if the directory was deleted or did not exist
   */
  public static boolean deleteDirectory(final File dir, final boolean stopOnError)
  {
    if (dir == null)
    {
      return false;
    }
    if (dir.exists())
    {
      final File[] files = dir.listFiles();
      // listFiles() returns null when dir is not a directory or cannot be listed.
      if (files == null)
      {
        return false;
      }
      for (final File file : files)
      {
        if (file.isDirectory())
        {
          if (!deleteDirectory(file, stopOnError) && stopOnError)
          {
            return false;
          }
        }
        else
        {
          if (!file.delete())
          {
            if (stopOnError)
            {
              return false;
            }
            // The file stays until JVM exit, so the final dir.delete() below fails and false is
            // returned.
            file.deleteOnExit();
          }
        }
      }
      return dir.delete();
    }
    // A directory that does not exist counts as deleted.
    return true;
  }

  /**
   * Delete all the content of the given directory.
   *
   * @param directory
   *          Directory whose files to delete
   */
  public static void deleteDirectoryContent(final File directory) throws IOException
  {
    // The directory itself is kept. The first entry that cannot be deleted aborts with an
    // IOException, and later entries are left in place.
    if ((directory.exists()) && (directory.isDirectory()))
    {
      for (final File f : directory.listFiles())
      {
        if (f.isDirectory())
        {
          // deleteDirectory may leave files scheduled for deletion on exit and report false here.
          if (!deleteDirectory(f))
          {
            throw new IOException("Failed to delete directory " + f);
          }
        }
        else
        {
          if (!f.delete())
          {
            throw new IOException("Failed to delete file " + f);
          }
        }
      }
    }
  }

  /**
   * Deletes all the sub directories without any files, including the given
   * directory itself if it ends up empty.
   *
   * @param directory
   *          the directory to remove empty sub directories.
   */
  public static void deleteEmptyDirectories(final File directory)
  {
    if ((directory.exists()) && (directory.isDirectory()))
    {
      // Children are handled first, so a directory that holds only empty subdirectories becomes
      // empty and is removed too.
      for (final File f : directory.listFiles())
      {
        if (f.isDirectory())
        {
          deleteEmptyDirectories(f);
        }
      }
      // File.delete() fails on a non-empty directory, so only empty directories go. Failures are
      // silent.
      if (directory.delete())
      {
        LOG.info("deleted " + directory);
      }
    }
  }

  /**
   * Copy the source file to the specified destination file. The destination
   * file is created if it does not exist. If the destination file exists it
   * will be overwritten.
   *
   * @param source
   *          Source file
   * @param destination
   *          Destination file
   */
  public static void copyFile(final String source, final String destination) throws IOException
  {
    if (source == null)
    {
      throw new IllegalArgumentException("Source file string is null");
    }
    if (destination == null)
    {
      throw new IllegalArgumentException("Destination file string is null");
    }
    final File inputFile = new File(source);
    final File outputFile = new File(destination);
    copyFile(inputFile, outputFile);
  }

  /**
   * Copy the source file to the specified destination file. The destination
   * file is created if it does not exist. If the destination file exists it
   * will be overwritten.
   *
   * @param source
   *          Source file which is copied to the destination
   * @param destination
   *          Destination where the source is copied to. If it is an existing
   *          directory, the copied file will have the same name as the source
   *          file.
   */
  public static void copyFile(final File source, final File destination) throws IOException
  {
    if (source == null)
    {
      throw new IllegalArgumentException("Source file is null");
    }
    if (destination == null)
    {
      throw new IllegalArgumentException("Destination file is null");
    }
    if (!source.exists())
    {
      throw new IllegalArgumentException("Source file must exist");
    }
    if (source.isDirectory())
    {
      throw new IllegalArgumentException(
          "Source file is a directory, for copying directories, use copyFiles() method.");
    }
    if (destination.exists() && !destination.canWrite())
    {
      throw new IOException(
          "Destination file " + destination.getAbsolutePath() + " is write protected");
    }

    File dest = null;
    // When the destination is an existing directory, the copy goes inside it under the source's
    // file name.
    if (destination.exists() && destination.isDirectory())
    {
      dest = new File(destination, source.getName());
    }
    else
    {
      dest = destination;
    }

    final FileInputStream in = new FileInputStream(source);
    try
    {
      copyFile(in, dest);
    }
    finally
    {
      in.close();
    }
    // The source timestamp is applied after the stream is closed, so the write cannot overwrite
    // it.
    dest.setLastModified(source.lastModified());
  }

  /**
   * Read data from the input stream and write them to the destination file.
   *
   * @param in
   *          InputStream to read from.
   * @param destination
   *          File to write to.
   */
  public static void copyFile(final InputStream in, final File destination) throws IOException
  {
    if (in == null)
    {
      throw new IllegalArgumentException("in is null");
    }
    // The given stream is always closed, whether or not the copy succeeds, so the caller gives up
    // ownership of it.
    try
    {
      // Find out absolute directory name
      final File dest = destination.getAbsoluteFile();
      // getAbsoluteFile() gives a relative name like "a.txt" a non-null parent.
      if (!dest.getParentFile().exists())
      {
        dest.getParentFile().mkdirs();
      }

      // An existing destination file is truncated and overwritten.
      final FileOutputStream out = new FileOutputStream(dest);
      try
      {
        final byte[] buffer = new byte[FILE_WRITE_BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) > -1)
        {
          out.write(buffer, 0, len);
        }
      }
      finally
      {
        out.close();
      }
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (final IOException e)
      {
        // Close exceptions that happen after prior exceptions are ignored
        LOG.info("Discarding exception due to prior exception", e);
      }
    }
  }

  /**
   * Copy source file if it exists to destination directory. If the destination
   * directory does not exists the destination will be created.
   *
   * @param source
   *          Source file to copy
   * @param destination
   *          Destination where the source is copied to. The copied file will
   *          have the same name as the source file.
   * @param stopOnError
   *          throw on the first failure instead of silently skipping it
   */
  public static void copyFiles(final File source, final File destination, final boolean stopOnError)
      throws IOException
  {
    if (destination == null)
    {
      throw new IllegalArgumentException("dest is null");
    }
    if (source == null)
    {
      throw new IllegalArgumentException("src is null");
    }
    if (!source.exists())
    {
      if (stopOnError)
      {
        throw new IOException("Source file " + source + " not found");
      }
      return;
    }

    // Copying a directory onto an existing file is rejected even when stopOnError is false.
    if (source.isDirectory() && (destination.exists() && destination.isFile()))
    {
      throw new IllegalArgumentException("destination is a file and not a directory");
    }

    if (source.isDirectory())
    {
      if (!destination.exists())
      {
        if (!destination.mkdirs())
        {
          if (stopOnError)
          {
            throw new IOException("Failed creating directory " + destination);
          }
          return;
        }
      }
      for (final File f : source.listFiles())
      {
        // Each child keeps its name under the destination, so the source tree is mirrored.
        final File newDestination = new File(destination.getAbsolutePath(), f.getName());
        copyFiles(f, newDestination, stopOnError);
      }
    }
    else
    {
      try
      {
        FileUtil.copyFile(source, destination);
      }
      catch (final IOException ex)
      {
        // With stopOnError false, IOExceptions are swallowed and the file is skipped.
        // IllegalArgumentExceptions from copyFile still propagate.
        if (stopOnError)
        {
          throw ex;
        }
      }
    }
  }

  public static void copyFiles(final File source, final File destination) throws IOException
  {
    // Aborts on the first failure.
    copyFiles(source, destination, true);
  }

  /**
   * Split the file specified file into the folder part and the file name.
   *
   * @param path
   *          File path ending with file name, like: "c:\Temp\samplefile.txt"
   *
   * @return file name part of the given path.
   */
  public static String getFileName(final String path)
  {
    return new File(path).getName();
  }

  /**
   * Split the file specified file into the folder part and the file name.
   *
   * @param path
   *          File path ending with file name, like: c:\Temp\samplefile.txt
   *
   * @return folder name part of the given path.
   */
  public static String getPath(final String path)
  {
    final File file = new File(path);
    // Only an existing regular file is cut to its parent. Directories and paths that do not exist
    // are returned unchanged, so a not-yet-created "c:\Temp\new.txt" comes back whole.
    if (file.isFile())
    {
      return file.getParent();
    }
    return file.getPath();
  }

  /**
   * Split the file specified file into the folder part and the file name.
   *
   * @param path
   *          File path ending with file name, like: c:\Temp\samplefile.txt
   *
   * @return folder name part of the given path.
   */
  public static String getAbsolutePath(final String path)
  {
    // The path is resolved against the current working directory before it is split, so a bare
    // file name gets the working directory as its folder.
    return getPath(new File(path).getAbsolutePath());
  }

  /**
   * Recursive copy of files and directories.
   *
   * @param source
   *          The source file or directory
   * @param destination
   *          The destination file or directory
   */
  public static void copyFileRecursive(final File source, final File destination,
      final IProgressListener listener) throws IOException
  {
    // Listener messages are sent only for directories created here and for copied files.
    // Directories that already exist are not reported.
    if (!source.exists())
    {
      throw new IllegalStateException("Source file " + source + " not found");
    }
    if (source.isDirectory())
    {
      if (!destination.exists())
      {
        if (!destination.mkdirs())
        {
          throw new IOException("Failed creating directory " + destination);
        }
        if (listener != null)
        {
          listener.succeededOn(
              String.format(Messages.getString("FileUtil.DirectoryCreated"), destination)); //$NON-NLS-1$
        }
      }
      for (final File f : source.listFiles())
      {
        final String newDestination = destination.getAbsolutePath() + File.separator + f.getName();
        copyFileRecursive(f, new File(newDestination), listener);
      }
    }
    else
    {
      FileUtil.copyFile(source, destination);
      if (listener != null)
      {
        listener.succeededOn(
            String.format(Messages.getString("FileUtil.FileCopied"), destination)); //$NON-NLS-1$
      }
    }
  }

  /**
   * Traverse down from the given rootDirectory and collect all files with the
   * given file name. Method uses recursion, depth first. The name comparison
   * ignores case on Windows.
   *
   * @param fileName
   *          Name of the file to search for
   * @param rootDirectory
   *          RootDirectory from where the search begins.
   *
   * @return All files found with the given name; empty if none was found.
   */
  public static List<File> findFile(final String fileName, final File rootDirectory)
  {
    final List<File> retVal = new ArrayList<File>();
    for (final File f : rootDirectory.listFiles())
    {
      if (f.isFile())
      {
        boolean result = false;
        // File names match case-insensitively on Windows and exactly elsewhere.
        if (SystemProperties.isWindows())
        {
          result = f.getName().equalsIgnoreCase(fileName);
        }
        else
        {
          result = f.getName().equals(fileName);
        }
        if (result)
          retVal.add(f);
      }
      // Depth first: a subdirectory's matches are inserted where that subdirectory appears in the
      // listing.
      if (f.isDirectory())
        retVal.addAll(findFile(fileName, f));
    }
    return retVal;
  }

  /**
   * Create a temporary directory. The temp directory is created based on the
   * system property "java.io.tmpdir".
   *
   * @return A temporary directory
   */
  public static File createTempDir()
  {
    final File tempBaseDir = new File(System.getProperty(TEMP_DIR_PROPERTY));
    // Candidate names are "<millis>-0", "<millis>-1" and so on. mkdir() fails on an existing name,
    // so a taken name moves on to the next counter. After 1000 failures an IllegalStateException
    // is thrown.
    final String prefixName = System.currentTimeMillis() + "-"; //$NON-NLS-1$

    File tempDir = null;
    for (int counter = 0; counter < CREATE_TEMP_DIR_ATTEMPTS; counter++)
    {
      tempDir = new File(tempBaseDir, prefixName + counter);
      if (tempDir.mkdir())
      {
        return tempDir;
      }
    }
    throw new IllegalStateException(
        String.format("Failed to create temporary directory after %d attempts. " //$NON-NLS-1$
            + "Last path failed: %s", //$NON-NLS-1$
            CREATE_TEMP_DIR_ATTEMPTS, (tempDir != null) ? tempDir.getPath() : "<null>")); //$NON-NLS-1$
  }

  /**
   * Create a temporary folder.
   *
   * @param prefix
   *          The file will start with it.
   * @param suffix
   *          The file will end with it.
   * @param directory
   *          The file will be created in this directory.
   *
   * @return The generated folder.
   *
   * @throws IOException
   *           If a problem occurs creating a folder.
   */
  public static File createTemporaryFolder(final String prefix, final String suffix,
      final File directory) throws IOException
  {
    // createTempFile reserves a unique name by creating an empty file. That file is replaced by a
    // directory of the same name.
    final File folder = File.createTempFile(prefix, suffix, directory);

    folder.delete();
    folder.mkdir();

    return (folder);
  }

  /**
   * This method writes the given file content byte array to File.
   *
   * @param file
   *          file to be created.
   * @param fileContent
   *          - file content as byte array.
   * @throws IOException
   *           Throws I/O exception.
   */
  public static void writeFileContent(final File file, final byte[] fileContent) throws IOException
  {
    // An existing file is truncated. An exception thrown on close is ignored.
    final FileOutputStream fos = new FileOutputStream(file);
    try
    {
      fos.write(fileContent);
      fos.flush();
    }
    finally
    {
      try
      {
        fos.close();
      }
      catch (final IOException cause)
      {
        // Then ignore this one
      }
    }
  }

  /**
   * Return the contents of the given file as a byte array. This is not memory
   * efficient and should only be used for files that are known to be small
   * (such as a certificate).
   *
   * @param file
   *          The to read
   *
   * @return The file content converted to a byte array.
   *
   * @throws java.io.IOException
   *           Thrown if the given file does not exist
   */
  public static byte[] getFileAsByteArray(final File file) throws IOException
  {
    if (file == null)
    {
      throw new IllegalArgumentException("file is null");
    }
    if (file.isDirectory())
    {
      throw new IllegalArgumentException("given file is a directory: " + file);
    }

    final FileInputStream fis = new FileInputStream(file);
    try
    {
      return getStreamAsByteArray(fis);
    }
    finally
    {
      CommonUtil.close(fis);
    }
  }

  /**
   * Reads the given file content into a byte array.
   *
   * @param filename
   *          - file name to be read.
   *
   * @return file content as byte array.
   * @throws IOException
   *           Throws I/O Exception
   */
  public static byte[] getFileAsByteArray(final String filename) throws IOException
  {
    return getFileAsByteArray(new File(filename));
  }

  /**
   * Return the contents of the given stream as a byte array. This is not memory
   * efficient and should only be used for streams that are known to be small
   * (such as a certificate). The stream is not closed by this method.
   *
   * @param in
   *          The InputStream to read
   *
   * @return The stream content converted to a byte array.
   *
   * @throws java.io.IOException
   *           Thrown if reading fails or the content is too large
   */
  public static byte[] getStreamAsByteArray(final InputStream in) throws IOException
  {
    byte[] buffer;

    // Use the known size where possible, otherwise the maximum size
    int defaultBufferSize = 32 * 1024 * 1024;
    int bufferSize;
    if (in instanceof FileInputStream)
    {
      // The channel size gives the exact file length. It is capped at one byte over 32 MiB before
      // the int cast, so a larger file cannot overflow the int and is rejected by the check below.
      bufferSize = (int) Math.min(((FileInputStream) in).getChannel().size(), defaultBufferSize + 1L);
    }
    else if (in instanceof ByteArrayInputStream)
    {
      // For a ByteArrayInputStream, available() is the exact number of unread bytes.
      bufferSize = in.available();
    }
    else
    {
      // Streams of unknown length get a full 32 MiB buffer, which is trimmed after reading.
      bufferSize = defaultBufferSize;
    }
    // Reject content larger than the maximum buffer size
    if (bufferSize > defaultBufferSize)
    {
      throw new IOException("File is too big to be read into array");
    }
    buffer = new byte[bufferSize];

    int offset = 0;
    int bytesRead = 0;

    int len;

    // Reads until the buffer is full or read() returns -1. A read of 0 bytes just loops again.
    for (int remaining = buffer.length; remaining > 0
        && (len = in.read(buffer, offset, remaining)) >= 0; remaining -= len)
    {
      offset += len;
      bytesRead += len;
    }

    // check if stream contains more data (+1 byte) to be read
    if (in.read() >= 0)
    {
      throw new IOException("Stream content is too large to be read into memory; "
          + "data remaining in stream");
    }

    // Example: a 100-byte stream of unknown length fills 100 of 33,554,432 bytes and is copied
    // into a 100-byte array.
    if (bytesRead != buffer.length)
    {
      // Replace byte array with one of matching size
      buffer = Arrays.copyOf(buffer, bytesRead);
    }

    return (buffer);
  }

  /**
   * Read file content from the specified URL as String value. The file content
   * is read line by line.
   *
   * @param url
   *          location of the content to read
   *
   * @return The file content as read from url.
   *
   * @throws IOException
   *           if the content cannot be read
   */
  public static String getFileAsString(final URL url) throws IOException
  {
    // Decodes with the platform default charset.
    final BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
    try
    {
      final StringWriter sw = new StringWriter();
      final PrintWriter pw = new PrintWriter(sw);
      String line;
      while ((line = in.readLine()) != null)
      {
        // println ends every line, including the last one, with the platform line separator,
        // whatever the original line ending was.
        pw.println(line);
      }
      return sw.toString();
    }
    finally
    {
      CommonUtil.close(in);
    }
  }

  /**
   * This method is creating new file with given content(string). This method is
   * using default charset.
   *
   * @param file
   *          file need to be created.
   * @param content
   *          content as string.
   * @throws IOException
   *           throws IO Exception.
   */
  public static void createAndFillFile(final File file, final String content) throws IOException
  {
    createAndFillFile(file, content, Charset.defaultCharset());
  }

  /**
   * This method is creating new file with given content(string). This method
   * is using charset from parameter, used to convert string to array of byte.
   *
   * @param file
   *          file to be created
   * @param content
   *          to be set to file
   * @param charset
   *          used to convert the string to bytes
   * @throws IOException
   *           - throws IO Exception.
   */
  public static void createAndFillFile(final File file, final String content, final Charset charset)
      throws IOException
  {
    // Opening the stream already creates the file or truncates an existing one.
    final FileOutputStream out = new FileOutputStream(file);
    try
    {
      if (!file.exists())
      {
        file.createNewFile();
      }
      out.write(content.getBytes(charset));
      out.flush();
    }
    finally
    {
      CommonUtil.close(out);
    }
  }

  /**
   * creates file, folder and folder content. The parent directory will be
   * created if it does not exist.
   *
   * @param file
   *          - file to be created.
   * @param content
   *          - string to create file with it.
   * @throws IOException
   *           if the file cannot be written
   */
  public static void createAndFillFileAndDir(final File file, final String content)
      throws IOException
  {
    if (!file.exists() && file.getParent() != null)
    {
      final File dir = new File(file.getParent());

      if (!(dir.exists()))
      {
        // mkdir() creates only the last directory level, so the grandparent must already exist.
        dir.mkdir();
      }
    }
    // Uses the platform default charset.
    createAndFillFile(file, content);
  }

  /**
   * Gets the mandatory vendor from the manifest of the given jar file.
   *
   * @param jarFile
   *          The jar file from which the data should be extracted.
   *
   * @return The implementation vendor of the given jar file if any is specified
   *         in the jar's manifest, or an empty String otherwise.
   */
  public static String getVendorFromManifest(final File jarFile)
  {
    JarFile jar = null;

    try
    {
      jar = new JarFile(jarFile);

      final String vendor = jar.getManifest().getMainAttributes()
          .getValue(Attributes.Name.IMPLEMENTATION_VENDOR.toString());

      return (vendor == null) ? "" : vendor;
    }
    catch (final Exception ex)
    {
      // Any failure yields "", including a jar without a manifest, where getManifest() returns
      // null.
      return "";
    }
    finally
    {
      if (jar != null)
      {
        try
        {
          jar.close();
        }
        catch (final Exception ex)
        {
          // ignore
        }
      }
    }
  }

  /**
   * Combine two or more paths into one string. The result will be a valid path
   * with appropriate separators.
   *
   * @param paths
   *          Valid path parts. Each single String may contain additional
   *          separators like: "export//preliminary/cube"
   *
   * @return string representing the combined path
   */
  public static String combinePaths(final String... paths)
  {
    if (paths.length == 0)
    {
      return "";
    }

    File combined = new File(paths[0]);

    // start with second path
    for (int n = 1; n < paths.length; n++)
    {
      // File(parent, child) inserts the platform separator and normalizes duplicate separators. On
      // Unix, ("export//preliminary", "cube") gives "export/preliminary/cube".
      combined = new File(combined, paths[n]);
    }

    return combined.getPath();
  }

  /**
   * Retrieves a list of directories names from a given root.
   *
   * @param rootDirectory
   *          root directory to retrieve the directory list from.
   * @return list of directory names belonging to given root directory.
   * @throws IllegalArgumentException
   *           if the root directory does not exist
   */
  public static List<String> getDirectoryNames(final File rootDirectory)
  {
    if (rootDirectory.exists() == false)
    {
      throw new IllegalArgumentException("rootDir does not exist: " + rootDirectory.getAbsolutePath());
    }

    final List<String> list = new ArrayList<String>();
    // Only immediate subdirectories are included, by name. Their order is whatever listFiles()
    // returns.
    final File[] files = rootDirectory.listFiles(new FileFilter()
    {
      @Override
      public boolean accept(final File pathname)
      {
        return pathname.isDirectory();
      }
    });
    for (final File file : files)
    {
      list.add(file.getName());
    }
    return list;
  }

  /**
   * Compare the binary data of the two given files, starting with the beginning
   * of the file
   *
   * @param file1
   *          File to compare
   * @param file2
   *          File to compare
   *
   * @return <code>true</code> if both files are binary equal
   *
   * @see com.quatelor.common.FileUtil#areBinaryEqual(File,File,int)
   */
  public static boolean areBinaryEqual(final File file1, final File file2) throws IOException
  {
    return areBinaryEqual(file1, file2, 0);
  }

  /**
   * Compare the binary data of the two given files, starting after the given
   * offset. This process includes also a trivial length check.
   *
   * @param file1
   *          File to compare
   * @param file2
   *          File to compare
   * @param offset
   *          Offset after start of the file
   *
   * @return <code>true</code> if both files are binary equal
   */
  public static boolean areBinaryEqual(final File file1, final File file2, final int offset)
      throws IOException
  {
    if ((file1 == null) || (file2 == null))
    {
      return false;
    }
    // Files of different length are never equal, and neither are two empty files.
    if ((file1.length() != file2.length()) || (file1.length() == 0) || (file2.length() == 0))
    {
      return false;
    }

    InputStream i1 = null;
    InputStream i2 = null;

    try
    {
      i1 = new FileInputStream(file1);
      i2 = new FileInputStream(file2);

      int byte1 = 0;
      int byte2 = 0;
      int counter = 0;
      // skip the bytes before the offset
      while (byte1 != -1 && byte2 != -1 && offset > counter)
      {
        byte1 = i1.read();
        byte2 = i2.read();
        counter++;
      }
      // Reached only when the offset lies beyond the file length. Both reads are then -1, so the
      // result is true. Example: two 5-byte files with offset 10 stop after 6 reads.
      if (offset > counter)
      {
        return byte1 == byte2;
      }

      do
      {
        byte1 = i1.read();
        byte2 = i2.read();
      }
      while ((byte1 == byte2) && (byte1 != -1));

      // The loop stops at the first differing byte or at end of file, so true means every byte
      // after the offset matched.
      return byte1 == -1;
    }
    finally
    {
      // Nested finally blocks close i2 even if closing i1 throws.
      try
      {
        if (i1 != null)
        {
          i1.close();
        }
      }
      finally
      {
        if (i2 != null)
        {
          i2.close();
        }
      }
    }
  }

  /**
   * Read the List of strings from the given file.
   *
   * @param inputFile
   *          Input file to process.
   *
   * @return List of strings (one entry per line).
   */
  public static List<String> readStringsFromFile(final File inputFile) throws IOException
  {
    InputStream in = null;
    InputStreamReader isr = null;
    BufferedReader reader = null;
    try
    {
      in = new FileInputStream(inputFile);
      // Decodes as UTF-8. Line terminators are stripped from each entry.
      isr = new InputStreamReader(in, "UTF-8");
      reader = new BufferedReader(isr);
      final List<String> names = new ArrayList<String>();
      String line;
      while (null != (line = reader.readLine()))
      {
        names.add(line);
      }
      return names;
    }
    finally
    {
      if (reader != null)
      {
        reader.close();
      }
      if (isr != null)
      {
        isr.close();
      }
      if (in != null)
      {
        in.close();
      }
    }
  }

  /**
   * Write the list of strings to the given file. Each entry of the list will
   * add a new line.
   *
   * @param file
   *          File to write. If the file currently exists it will be overwritten
   * @param lines
   *          List of strings (one per line)
   */
  public static void writeStringsToFile(final File file, final List<String> lines)
      throws IOException
  {
    // Encodes as UTF-8 and truncates an existing file. Each line ends with the platform line
    // separator.
    final PrintWriter writer = new PrintWriter(file, "UTF-8");
    try
    {
      for (final String line : lines)
      {
        writer.println(line);
      }
    }
    finally
    {
      writer.close();
    }
  }

  /**
   * Avoid file name conflicts by finding a free file name by appending an
   * integer.
   *
   * @param prefix
   *          prefix for the filename (e.g. "test")
   * @param suffix
   *          suffix for the filename (e.g. ".txt")
   * @param directory
   *          directory where the file is to be placed (e.g. "c:\temp")
   * @return new file (e.g. "c:\temp\test-1.txt")
   */
  public static File createUniqueFile(final String prefix, String suffix, final File directory)
      throws IOException
  {
    if (!directory.isDirectory())
    {
      throw new IllegalArgumentException("Not a directory: " + directory);
    }
    if (suffix == null)
    {
      suffix = "";
    }
    File file = new File(directory, prefix + suffix);
    int counter = 1;
    // createNewFile() creates atomically and only if the name is absent, so the returned file
    // exists, is empty and belongs to this caller alone. Names tried are "test.txt", "test-1.txt",
    // "test-2.txt" and so on.
    while (!file.createNewFile())
    {
      file = new File(directory, prefix + "-" + (counter++) + suffix);
      if (counter == Integer.MAX_VALUE)
      {
        throw new IOException("unlikely...: Could not find unused file name");
      }
    }
    return file;
  }

  /**
   * Determine extension of the given file.
   *
   * @param file
   *          File to process
   *
   * @return extension of the file with <b>no</b> leading dot! (e.g. "txt")
   */
  public static String getFileExtension(final File file)
  {
    // Only an existing directory is rejected, because isDirectory() is false for paths that do not
    // exist.
    if (file.isDirectory())
    {
      throw new IllegalArgumentException("'" + file + "' is a directory");
    }
    final String filename = file.getName();
    if (!filename.contains("."))
    {
      return "";
    }
    // The text after the last dot is used: "archive.tar.gz" gives "gz", and "name." gives "".
    final int startIndex = filename.lastIndexOf('.');
    if (startIndex < 0)
    {
      throw new IllegalArgumentException("'" + file + "' does not contain any extension");
    }
    return filename.substring(startIndex + 1);
  }

  /**
   * Get the filename without an extension.
   *
   * @param file
   *          File to get the filename part from.
   *
   * @return Filename <b>without</b> the path part and without an extension.
   *
   * @throws IllegalArgumentException
   *           if the file is a directory or the extension cannot be separated.
   */
  public static String getFilenameWithoutExtension(final File file)
  {
    final String filename = file.getName();

    if (!filename.contains("."))
    {
      return filename;
    }

    final String extension = getFileExtension(file);
    // For "report.txt", the extension "txt" starts at 7, so substring(0, 6) drops the dot and
    // gives "report".
    final int length = filename.lastIndexOf(extension);

    if (length < 1)
    {
      throw new IllegalArgumentException("'" + file + "' does not contain any extension");
    }

    return filename.substring(0, length - 1);
  }
}
