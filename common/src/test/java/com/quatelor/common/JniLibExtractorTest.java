/*
 * Checks that JniLibExtractor copies only jar entries named like the platform's native library.
 * Those entries are written either flat under their file name or under their path inside the jar.
 * An entry starting with "../" never lands outside the destination. The class-based forms find the
 * jar through the class's loader, and the default-directory form writes next to the jar. The jar
 * sits in a directory whose name holds a space, so its URL carries an encoded character the
 * extractor has to cope with.
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JniLibExtractorTest
{
  /**
   * JUnit creates a fresh directory for each test and deletes it afterwards.
   */
  @TempDir
  File _tmp;

  /** Loaded from the test jar through its own URLClassLoader. */
  public static final class Marker
  {
  }

  /**
   * The platform's form of the library name, for example libfoo.so on Linux or foo.dll on Windows,
   * so only matching entries count as libraries.
   */
  private static final String LIB = System.mapLibraryName("foo");

  /** Writes a jar holding the Marker class, an escaping library entry, a library and a text file. */
  private File jar() throws IOException
  {
    final File jar = new File(_tmp, "my jars/native.jar");
    jar.getParentFile().mkdirs();
    // Marker's compiled class is copied from the test classpath so that a separate loader can
    // define Marker from the jar.
    final String markerPath = Marker.class.getName().replace('.', '/') + ".class";
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        InputStream marker = Marker.class.getClassLoader().getResourceAsStream(markerPath))
    {
      out.putNextEntry(new ZipEntry(markerPath));
      out.write(marker.readAllBytes());
      // Each entry holds its own name as content, so a test can tell which entry produced a file.
      // The "../" entry points one level above any destination under _tmp, and the readme does not
      // match the library name.
      for (final String name : Arrays.asList("../" + LIB, "lib/x/" + LIB, "lib/readme.txt"))
      {
        out.putNextEntry(new ZipEntry(name));
        out.write(name.getBytes());
      }
    }
    return jar;
  }

  @Test
  void extractsOnlyPlatformLibrariesFlatOrWithJarPaths() throws IOException
  {
    final File jar = jar();
    final File flat = new File(_tmp, "flat");
    JniLibExtractor.extractAllJniLibsFromJar(jar.getPath(), flat.getPath(), false);
    // The flat directory holds exactly one file: the readme is skipped and both library entries
    // share a name. Its bytes are those of the lib/x entry.
    assertEquals(Arrays.asList(LIB), Arrays.asList(flat.list()));
    assertArrayEquals(("lib/x/" + LIB).getBytes(), Files.readAllBytes(new File(flat, LIB).toPath()));

    final File tree = new File(_tmp, "tree");
    JniLibExtractor.extractAllJniLibsFromJar(jar.getPath(), tree.getPath(), true);
    assertTrue(new File(tree, "lib/x/" + LIB).isFile());
    assertFalse(new File(tree, "lib/readme.txt").exists());
    // _tmp is the parent of "tree", so this is where the "../" entry would have landed.
    assertFalse(new File(_tmp, LIB).exists());
  }

  @Test
  void classFormsExtractFromTheJarsOfTheClassLoader() throws Exception
  {
    final File jar = jar();
    // The platform loader as parent cannot see test classes, so Marker has to be defined from the
    // jar by this loader, as the next assertion confirms.
    try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
        ClassLoader.getPlatformClassLoader()))
    {
      final Class<?> marker = loader.loadClass(Marker.class.getName());
      assertSame(loader, marker.getClassLoader());
      final File dest = new File(_tmp, "dest");
      JniLibExtractor.extractAllJniLibsFromJar(marker, dest.getPath(), true);
      assertTrue(new File(dest, "lib/x/" + LIB).isFile());

      // The default directory is the jar's own folder, "my jars", which contains a space.
      JniLibExtractor.extractAllJniLibsFromJarToDefaultLibDir(marker);
      assertTrue(new File(jar.getParentFile(), LIB).isFile());
    }
    // The test's own Marker comes from the application class loader, and extraction by class fails
    // on it with ClassCastException.
    assertThrows(ClassCastException.class,
        () -> JniLibExtractor.extractAllJniLibsFromJar(Marker.class, _tmp.getPath(), true));
  }
}
