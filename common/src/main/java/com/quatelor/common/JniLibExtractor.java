/*
 * Copies native libraries, meaning jar entries whose names end with the platform's library suffix,
 * out of jar files into a directory. The jar-path method walks the entries, builds each
 * destination either from the full entry path or from its base name alone, skips destinations that
 * resolve outside the directory, and streams each entry through FileUtil.copyFile. The class-based
 * overloads cast the class's loader to URLClassLoader and run the jar-path method on its URLs, and
 * the default variant extracts flat into the parent directory of the last URL.
 */
package com.quatelor.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JniLibExtractor
{
    private JniLibExtractor()
    {

    }

    private static final Logger LOG = LoggerFactory.getLogger(JniLibExtractor.class);

    public static void extractAllJniLibsFromJar(String jarFile, String destDir, Boolean flagDoHierarchical) throws IOException
    {
        // platform-specific native library suffix, e.g. ".so" or ".dll"
        String libFilterTest = System.mapLibraryName("test");
        // Taking everything from the last dot gives only the suffix, so "test.dll" yields ".dll".
        String libFilter = libFilterTest.substring(libFilterTest.lastIndexOf('.'));

        JarFile jar = new JarFile(new File(jarFile));
        try
        {
            Enumeration<JarEntry> enu = jar.entries();
            while (enu.hasMoreElements())
            {
                JarEntry zipEntry = enu.nextElement();
                LOG.info(zipEntry.getName());

                if (zipEntry.isDirectory())
                    continue;

                if (!zipEntry.getName().endsWith(libFilter))
                    continue;

                File destFile;
                // The Boolean is unboxed here, so passing null throws NullPointerException.
                if (flagDoHierarchical)
                    destFile = new File(destDir + File.separator + zipEntry.getName());
                else
                {
                    // Flattening turns "lib/x86/libfoo.so" into "libfoo.so", so entries with the
                    // same base name in different folders map to the same destination file.
                    String flatFileName = new File(zipEntry.getName()).getName();
                    destFile = new File(destDir + File.separator + flatFileName);
                }
                // This catches entry names such as "../../x.so" that would resolve outside
                // destDir.
                if (!isInsideDirectory(destDir, destFile))
                {
                    LOG.warn("skipping entry outside destination directory: " + zipEntry.getName());
                    continue;
                }
                LOG.info("unpacking to " + destFile);
                InputStream is = null;
                try
                {
                    is = jar.getInputStream(zipEntry);
                    FileUtil.copyFile(is, destFile);
                } finally
                {
                    // Closing here releases the entry stream even when the copy throws.
                    if (is != null)
                        is.close();
                }
            }
        } finally
        {
            // The jar is closed after the last entry or on the first exception that escapes the
            // loop.
            jar.close();
        }
    }

    private static boolean isInsideDirectory(String destDir, File target) throws IOException
    {
        String basePath = new File(destDir + File.separator).getCanonicalPath();
        // The trailing separator stops "/opt/lib" from accepting "/opt/libother/x.so" as inside.
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        // Canonical paths resolve ".." and symbolic links before the prefix test.
        return target.getCanonicalPath().startsWith(basePath);
    }

    public static void extractAllJniLibsFromJar(Class clazz, String destDir, Boolean flagDoHierarchical)
    {
        // This throws ClassCastException if the loader is not a URLClassLoader.
        URLClassLoader urlCls = (URLClassLoader) clazz.getClassLoader();
        URL[] urls = urlCls.getURLs();
        for (URL url : urls)
        {
            try
            {
                // An IOException from one URL, or a URL that names no file, is logged and skips only
                // that URL, and the remaining ones are still processed. The URI decodes escapes such
                // as %20.
                extractAllJniLibsFromJar(new File(URI.create(url.toString())).getPath(), destDir, flagDoHierarchical);
            } catch (IOException | IllegalArgumentException e)
            {
                LOG.warn("could not extract native libraries from " + url, e);
            }
        }

    }

    /**
     * Extracts the native libraries next to the last jar on the class path
     * of the given class's loader.
     */
    public static void extractAllJniLibsFromJarToDefaultLibDir(Class clazz)
    {
        URLClassLoader urlCls = (URLClassLoader) clazz.getClassLoader();
        String jarDir = "";
        URL[] urls = urlCls.getURLs();
        for (URL url : urls)
        {
            // File(URI) throws IllegalArgumentException for a non-file URL, and nothing here
            // catches it.
            File jarFile = new File(URI.create(url.toString()));
            // Each pass overwrites jarDir, so only the last URL counts, and with no URLs it stays
            // "".
            jarDir = jarFile.getParentFile().getPath();
        }

        LOG.info("Extracting to " + jarDir);
        // Boolean.FALSE selects flat extraction, writing every library directly into jarDir.
        extractAllJniLibsFromJar(clazz, jarDir, Boolean.FALSE);
    }

}
