/*
 * Tests ZipUtil. It builds a ZIP from a directory tree with entry paths relative to the root, and
 * lists entry names with an optional prefix filter. It extracts all entries or a single one, and
 * refuses entries that resolve outside the target when paths are kept. It enumerates the entries
 * under an item folder through a filter and a progress listener. It compares the entry names of
 * two ZIPs as deleted, added or shared.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilTest
{
  @TempDir
  File _tmp;

  /** Writes a ZIP whose entries are the given names, each holding its own name as content. */
  private File zip(final String name, final String... entries) throws IOException
  {
    final File zip = new File(_tmp, name);
    final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
    for (final String entry : entries)
    {
      out.putNextEntry(new ZipEntry(entry));
      out.write(entry.getBytes(StandardCharsets.UTF_8));
    }
    out.close();
    return zip;
  }

  private static String read(final File f) throws IOException
  {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /**
   * Sorts in place, so tests do not depend on the order in which ZipUtil returns names.
   */
  private static List<String> sorted(final List<String> list)
  {
    Collections.sort(list);
    return list;
  }

  @Test
  void createsExtractsAndListsZips() throws IOException
  {
    final File root = new File(_tmp, "root");
    new File(root, "sub").mkdirs();
    Files.write(new File(root, "a.txt").toPath(), "alpha".getBytes());
    Files.write(new File(root, "sub/b.txt").toPath(), "beta".getBytes());
    final File zip = new File(_tmp, "out.zip");
    ZipUtil.createZipFile(root, zip);
    // Entries use '/' separators relative to root, and no separate name for the sub directory is
    // listed.
    assertEquals(Arrays.asList("a.txt", "sub/b.txt"), sorted(ZipUtil.getAllFilenames(zip)));
    // Only names starting with the given prefix are returned.
    assertEquals(Arrays.asList("sub/b.txt"), ZipUtil.getAllFilenames(zip, "sub/"));

    final File all = new File(_tmp, "all");
    ZipUtil.extractAll(zip, all);
    assertEquals("beta", read(new File(all, "sub/b.txt")));
    assertEquals("alpha", read(new File(all, "a.txt")));

    final File flat = new File(_tmp, "flat");
    flat.mkdir();
    // The last argument chooses between keeping the entry path (true) and writing only the file
    // name (false). A backslash in the requested name still finds sub/b.txt, and the written file
    // is returned.
    assertEquals(new File(flat, "b.txt"), ZipUtil.extractFile(zip, "sub\\b.txt", flat, false));
    assertEquals("beta", read(new File(flat, "b.txt")));
    // A partial name "sub/b" still selects sub/b.txt, and with paths kept the file goes under
    // flat/sub.
    assertEquals(new File(flat, "sub/b.txt"), ZipUtil.extractFile(zip, "sub/b", flat, true));
    // No matching entry gives null instead of an exception.
    assertNull(ZipUtil.extractFile(zip, "none", flat, true));
  }

  @Test
  void rejectsEntriesOutsideTheTarget() throws IOException
  {
    // The only entry resolves one level above any target directory.
    final File evil = zip("evil.zip", "../escaped.txt");
    final File target = new File(_tmp, "target");
    target.mkdir();
    assertThrows(IOException.class, () -> ZipUtil.extractAll(evil, target));
    // Asking for ".." matches the escaping entry; with paths kept, both forms throw IOException
    // and write nothing into _tmp.
    assertThrows(IOException.class, () -> ZipUtil.extractFile(evil, "..", target, true));
    assertFalse(new File(_tmp, "escaped.txt").exists());
    // flat extraction keeps only the name, which stays inside
    ZipUtil.extractFile(evil, "..", target, false);
    // The file's content is the entry's name, confirming the escaping entry was written inside the
    // target.
    assertEquals("../escaped.txt", read(new File(target, "escaped.txt")));
  }

  @Test
  void enumeratesAcceptedEntriesOfAnItem() throws IOException
  {
    // skip.log is refused by the visitor, other/ lies outside the item, and itemX/ shows that the
    // item name must be followed by a slash, not merely be a prefix.
    final File zip = zip("item.zip", "item/a.txt", "item/sub/b.txt", "item/skip.log", "other/c.txt",
        "itemX/d.txt");
    final File dest = new File(_tmp, "dest");
    final List<String> messages = new ArrayList<String>();
    ZipUtil.enumerate(zip.toURI(), "item", dest, new IFileVisitor()
    {
      @Override
      public boolean accept(final ZipEntry entry)
      {
        return !entry.getName().endsWith(".log");
      }
    }, new IProgressListener()
    {
      @Override
      public void workingOn(final String message)
      {
        messages.add(message);
      }

      @Override
      public void succeededOn(final String message)
      {
        messages.add("succeeded " + message);
      }
    });

    // The "item/" prefix is stripped, so entries land directly under dest with their deeper
    // folders kept.
    assertEquals("item/a.txt", read(new File(dest, "a.txt")));
    assertEquals("item/sub/b.txt", read(new File(dest, "sub/b.txt")));
    assertEquals(Arrays.asList("a.txt", "sub"), sorted(Arrays.asList(dest.list())));
    // workingOn receives "Extracting " plus the full entry name for each accepted entry, in order,
    // and succeededOn is not called during this run.
    assertEquals(Arrays.asList("Extracting item/a.txt", "Extracting item/sub/b.txt"), messages);
  }

  @Test
  void comparesZips() throws IOException
  {
    final File base = zip("base.zip", "a", "b");
    final File comparison = zip("comparison.zip", "b", "c");
    // Deleted names are in base but not in comparison, added names are the reverse, and same names
    // are in both: here a, c and b.
    assertEquals(Arrays.asList("a"), ZipUtil.compareForDeletedFiles(base, comparison));
    assertEquals(Arrays.asList("a"), ZipUtil.compareForDeletedFiles(base.getPath(), comparison.getPath()));
    assertEquals(Arrays.asList("c"), ZipUtil.compareForAddedFiles(base, comparison));
    assertEquals(Arrays.asList("c"), ZipUtil.compareForAddedFiles(base.getPath(), comparison.getPath()));
    assertEquals(Arrays.asList("b"), ZipUtil.compareForSameFiles(base, comparison));

    final File missing = new File(_tmp, "missing.zip");
    // A missing file or a null argument, in either the File or the String form, gives
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> ZipUtil.compareForDeletedFiles(base, missing));
    assertThrows(IllegalArgumentException.class, () -> ZipUtil.compareForAddedFiles(missing, base));
    assertThrows(IllegalArgumentException.class, () -> ZipUtil.compareForSameFiles(base, null));
    assertThrows(IllegalArgumentException.class, () -> ZipUtil.compareForDeletedFiles(null, "x"));
    assertThrows(IllegalArgumentException.class, () -> ZipUtil.compareForAddedFiles("x", null));
  }
}
