/*
 * Exercises the file helpers against a per-test temporary directory: deleting, emptying and
 * pruning trees, copying files, streams and whole trees with progress reports, reading and writing
 * bytes, text and lines, path and extension helpers, searching and comparing, temporary and
 * uniquely named files, and the vendor of a jar manifest.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest
{
  /**
   * JUnit supplies a fresh empty directory for each test and removes it afterwards, so tests never
   * see each other's files.
   */
  @TempDir
  File _tmp;

  /**
   * Creates missing parent folders and writes the text as UTF-8, replacing earlier content, so a
   * path can be rewritten within one test.
   */
  private File file(final String path, final String content) throws IOException
  {
    final File f = new File(_tmp, path);
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  private static String read(final File f) throws IOException
  {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  void deletesFolders() throws IOException
  {
    file("a/b/c.txt", "x");
    assertTrue(FileUtil.deleteDirectory(new File(_tmp, "a")));
    assertFalse(new File(_tmp, "a").exists());
    file("d/e.txt", "x");
    assertTrue(FileUtil.deleteDirectory(new File(_tmp, "d"), true));
    assertFalse(new File(_tmp, "d").exists());

    // A missing folder counts as deleted, while null gives false instead of throwing.
    assertTrue(FileUtil.deleteDirectory(new File(_tmp, "missing")));
    assertFalse(FileUtil.deleteDirectory(null));

    file("content/sub/f.txt", "x");
    file("content/g.txt", "x");
    FileUtil.deleteDirectoryContent(new File(_tmp, "content"));
    assertTrue(new File(_tmp, "content").isDirectory());
    assertEquals(0, new File(_tmp, "content").list().length);

    // A chain of folders that are all empty is removed, while a folder holding a file survives.
    new File(_tmp, "tree/empty/emptier").mkdirs();
    file("tree/full/f.txt", "x");
    FileUtil.deleteEmptyDirectories(new File(_tmp, "tree"));
    assertFalse(new File(_tmp, "tree/empty").exists());
    assertTrue(new File(_tmp, "tree/full/f.txt").exists());
  }

  @Test
  void copiesFilesAndTrees() throws IOException
  {
    final File src = file("src/a.txt", "alpha");
    // A fixed timestamp lets the copy be checked for the source's modification time; copying into
    // an existing folder keeps the source name.
    src.setLastModified(1000000000000L);
    final File into = new File(_tmp, "into");
    into.mkdir();
    FileUtil.copyFile(src, into);
    assertEquals("alpha", read(new File(into, "a.txt")));
    assertEquals(1000000000000L, new File(into, "a.txt").lastModified());

    FileUtil.copyFile(src.getPath(), new File(_tmp, "named.txt").getPath());
    assertEquals("alpha", read(new File(_tmp, "named.txt")));
    // Copying from a stream creates the missing parent folders of the target.
    FileUtil.copyFile(new ByteArrayInputStream("beta".getBytes()), new File(_tmp, "new/dir/b.txt"));
    assertEquals("beta", read(new File(_tmp, "new/dir/b.txt")));

    file("src/sub/c.txt", "gamma");
    FileUtil.copyFiles(new File(_tmp, "src"), new File(_tmp, "copy"));
    assertEquals("gamma", read(new File(_tmp, "copy/sub/c.txt")));
    assertEquals("alpha", read(new File(_tmp, "copy/a.txt")));
  }

  @Test
  void copyRejectsBadSources() throws IOException
  {
    final File dest = new File(_tmp, "dest.txt");
    // Null, missing and directory sources are all rejected with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> FileUtil.copyFile((File) null, dest));
    assertThrows(IllegalArgumentException.class, () -> FileUtil.copyFile(new File(_tmp, "none"), dest));
    assertThrows(IllegalArgumentException.class, () -> FileUtil.copyFile(_tmp, dest));

    final File missing = new File(_tmp, "missing");
    // The flag decides whether a missing source is an error; with false the call returns quietly
    // and creates nothing.
    assertThrows(IOException.class, () -> FileUtil.copyFiles(missing, dest, true));
    FileUtil.copyFiles(missing, dest, false);
    assertFalse(dest.exists());
  }

  @Test
  void copyFileRecursiveMirrorsTreeAndReports() throws IOException
  {
    file("src/a.txt", "alpha");
    file("src/sub/b.txt", "beta");
    final File dest = new File(_tmp, "dest");
    final List<String> messages = new ArrayList<String>();
    FileUtil.copyFileRecursive(new File(_tmp, "src"), dest, new IProgressListener()
    {
      @Override
      public void workingOn(final String message)
      {
        messages.add("working " + message);
      }

      @Override
      public void succeededOn(final String message)
      {
        messages.add(message);
      }
    });

    assertEquals("beta", read(new File(dest, "sub/b.txt")));
    assertEquals("alpha", read(new File(dest, "a.txt")));
    // Exactly four messages arrive, one per created folder and one per copied file, all through
    // succeededOn; a workingOn call would have added an entry and broken the count.
    assertTrue(messages.contains("Created directory " + dest));
    assertTrue(messages.contains("Created directory " + new File(dest, "sub").getAbsolutePath()));
    assertTrue(messages.contains("Copied file " + new File(dest, "a.txt").getAbsolutePath()));
    assertTrue(messages.contains("Copied file " + new File(dest, "sub/b.txt").getAbsolutePath()));
    assertEquals(4, messages.size());
  }

  @Test
  void readsAndWritesContent() throws IOException
  {
    final File f = new File(_tmp, "f.txt");
    // ISO-8859-1 stores the umlaut as the single byte 0xe4, where UTF-8 would need two bytes.
    FileUtil.createAndFillFile(f, "\u00e4", StandardCharsets.ISO_8859_1);
    assertArrayEquals(new byte[] { (byte) 0xe4 }, FileUtil.getFileAsByteArray(f));
    FileUtil.createAndFillFile(f, "plain");
    assertEquals("plain", read(f));
    final File nested = new File(_tmp, "dir/g.txt");
    FileUtil.createAndFillFileAndDir(nested, "made");
    assertEquals("made", read(nested));

    FileUtil.writeFileContent(f, new byte[] { 1, 2, 3 });
    assertArrayEquals(new byte[] { 1, 2, 3 }, FileUtil.getFileAsByteArray(f.getPath()));
    assertArrayEquals(new byte[] { 4, 5 }, FileUtil.getStreamAsByteArray(
        new BufferedInputStream(new ByteArrayInputStream(new byte[] { 4, 5 }))));
    assertThrows(IllegalArgumentException.class, () -> FileUtil.getFileAsByteArray(_tmp));

    FileUtil.writeStringsToFile(f, Arrays.asList("one", "two"));
    // On disk each line, the last one included, ends with the platform separator, and reading
    // gives the lines back without it.
    assertEquals(Arrays.asList("one", "two"), FileUtil.readStringsFromFile(f));
    assertEquals("one" + System.lineSeparator() + "two" + System.lineSeparator(),
        FileUtil.getFileAsString(f.toURI().toURL()));
  }

  @Test
  void pathAndNameHelpers() throws IOException
  {
    final File f = file("dir/report.txt", "x");
    assertEquals("report.txt", FileUtil.getFileName(f.getPath()));
    // For an existing file the parent folder comes back, but a path that does not exist is
    // returned unchanged.
    assertEquals(f.getParent(), FileUtil.getPath(f.getPath()));
    assertEquals(new File(_tmp, "dir/new.txt").getPath(), FileUtil.getPath(new File(_tmp, "dir/new.txt").getPath()));
    // 'rel' is expected to resolve against the working directory, while 'pom.xml' gives the
    // working directory itself.
    assertEquals(new File("rel").getAbsolutePath(), FileUtil.getAbsolutePath("rel"));
    assertEquals(new File("").getAbsolutePath(), FileUtil.getAbsolutePath("pom.xml"));
    // The doubled slash is collapsed and the parts are joined with '/'.
    assertEquals("export/preliminary/cube", FileUtil.combinePaths("export//preliminary", "cube"));

    // Only the text after the last dot counts, a name without a dot gives an empty string, and a
    // folder is rejected.
    assertEquals("gz", FileUtil.getFileExtension(new File("archive.tar.gz")));
    assertEquals("", FileUtil.getFileExtension(new File("README")));
    assertThrows(IllegalArgumentException.class, () -> FileUtil.getFileExtension(_tmp));
    assertEquals("report", FileUtil.getFilenameWithoutExtension(f));
    assertEquals("archive.tar", FileUtil.getFilenameWithoutExtension(new File("archive.tar.gz")));

    // The XML filter ignores case; the config filter takes .kef but not .txt.
    assertTrue(FileUtil.XmlFilesFilter.accept(_tmp, "a.XML"));
    assertFalse(FileUtil.XmlFilesFilter.accept(_tmp, "a.kef"));
    assertTrue(FileUtil.ConfigFilesFilter.accept(_tmp, "a.kef"));
    assertFalse(FileUtil.ConfigFilesFilter.accept(_tmp, "a.txt"));
  }

  @Test
  void findsAndComparesFiles() throws IOException
  {
    final File deep = file("a/b/x.txt", "same");
    final File top = file("x.txt", "same");
    file("a/y.txt", "other");
    // The search descends into subfolders, so both x.txt files are found and y.txt is not.
    final List<File> found = FileUtil.findFile("x.txt", _tmp);
    assertEquals(2, found.size());
    assertTrue(found.contains(deep) && found.contains(top));
    // Only subfolder names are listed; the file y.txt in the same folder is left out.
    assertEquals(Arrays.asList("b"), FileUtil.getDirectoryNames(new File(_tmp, "a")));
    assertThrows(IllegalArgumentException.class, () -> FileUtil.getDirectoryNames(new File(_tmp, "none")));

    assertTrue(FileUtil.areBinaryEqual(deep, top));
    assertFalse(FileUtil.areBinaryEqual(deep, file("z.txt", "samE")));
    // The third argument skips that many leading bytes, so 'XX' against 'YY' is ignored while the
    // later 'e' against 'E' still counts.
    assertTrue(FileUtil.areBinaryEqual(file("p.txt", "XXsame"), file("q.txt", "YYsame"), 2));
    assertFalse(FileUtil.areBinaryEqual(file("p.txt", "XXsame"), file("q.txt", "YYsamE"), 2));
    // Contents of different length compare unequal even when one is a prefix of the other.
    assertFalse(FileUtil.areBinaryEqual(deep, file("long.txt", "same!")));
  }

  @Test
  void createsTemporaryAndUniqueFiles() throws IOException
  {
    final File temp = FileUtil.createTempDir();
    assertTrue(temp.isDirectory());
    // The folder is created directly inside java.io.tmpdir, outside the JUnit folder, so the test
    // deletes it itself.
    assertEquals(new File(System.getProperty("java.io.tmpdir")).getAbsoluteFile(), temp.getParentFile().getAbsoluteFile());
    temp.delete();
    final File folder = FileUtil.createTemporaryFolder("pre", "suf", _tmp);
    assertTrue(folder.isDirectory() && folder.getName().startsWith("pre") && folder.getName().endsWith("suf"));

    // The files stay on disk, so each call sees the earlier ones: the bare name first, then -1 and
    // -2 before the suffix.
    assertEquals("test.txt", FileUtil.createUniqueFile("test", ".txt", _tmp).getName());
    assertEquals("test-1.txt", FileUtil.createUniqueFile("test", ".txt", _tmp).getName());
    assertEquals("test-2.txt", FileUtil.createUniqueFile("test", ".txt", _tmp).getName());
    assertThrows(IllegalArgumentException.class,
        () -> FileUtil.createUniqueFile("test", ".txt", new File(_tmp, "test.txt")));
  }

  @Test
  void readsVendorFromManifest() throws IOException
  {
    final Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VENDOR, "ACME");
    final File jar = new File(_tmp, "v.jar");
    // Closing right away leaves a jar holding only the manifest; writing the same path again
    // replaces it.
    new JarOutputStream(new FileOutputStream(jar), manifest).close();
    assertEquals("ACME", FileUtil.getVendorFromManifest(jar));

    manifest.getMainAttributes().remove(Attributes.Name.IMPLEMENTATION_VENDOR);
    new JarOutputStream(new FileOutputStream(jar), manifest).close();
    assertEquals("", FileUtil.getVendorFromManifest(jar));

    final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
    zip.putNextEntry(new ZipEntry("a.txt"));
    zip.close();
    // A missing vendor attribute and a plain zip without a manifest both give an empty string.
    assertEquals("", FileUtil.getVendorFromManifest(jar));
  }
}
