package com.quatelor.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JniLibExtractor {
    private JniLibExtractor() {
    }

    private static Logger LOG = LoggerFactory.getLogger(JniLibExtractor.class
            .getSimpleName());

    public static void extractAllJniLibsFromJar(final String jarFile,
                                                String destDir, final Boolean flagDoHierarchical) throws IOException {
        // platform-specific native library suffix, e.g. ".so" or ".dll"
        String testLibName = System.mapLibraryName("test");
        // Keeps the suffix from its last dot, e.g. "libtest.so" gives ".so" and "test.dll" gives
        // ".dll".
        String libSuffix = testLibName.substring(testLibName.lastIndexOf('.'));
        JarFile jar = new JarFile(new File(jarFile));
        // Canonicalising resolves "..", "." and links, so the prefix test at 58 compares real
        // locations; the trailing separator keeps "/opt/lib2" from matching a "/opt/lib" prefix.
        String destDirPrefix = new File(destDir + File.separator).getCanonicalPath();
        if (!destDirPrefix.endsWith(File.separator)) {
            destDirPrefix = destDirPrefix + File.separator;
        }
        try {
            Enumeration<JarEntry> entries = jar.entries(); // gives ALL entries in jar
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                LOG.info(entry.getName());
                if (entry.isDirectory()) {
                    continue;
                }
                if (!entry.getName().endsWith(libSuffix)) {
                    continue;
                }

                InputStream input = null;
                OutputStream output = null;

                File destFile;
                if (flagDoHierarchical) {// keep the entry's path inside the jar
                    destFile = new File(destDir + File.separator + entry.getName());
                } else {
                    // Flat mode keeps only the base name, so entries with the same name in
                    // different folders overwrite one another; the last one in jar order wins.
                    File fileFromEntry = new File(entry.getName());
                    String flatFileName = fileFromEntry.getName();
                    destFile = new File(destDir + File.separator + flatFileName);
                }
                // Entries whose resolved path leaves destDir, such as "../x.so", are skipped, not
                // written.
                if (!destFile.getCanonicalPath().startsWith(destDirPrefix)) {
                    LOG.warn("skipping entry outside of " + destDir + ": " + entry.getName());
                    continue;
                }

                LOG.info("unpacking to " + destFile);
                try {
                    input = jar.getInputStream(entry);
                    output = new FileOutputStream(destFile);
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = input.read(buffer)) > 0) {
                        output.write(buffer, 0, count);
                    }
                } finally {
                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                }
            }
        } finally {
            jar.close();
        }
    }

    public static void extractAllJniLibsFromJar(final Class aClassDescripton,
                                                String destDir, final Boolean flagDoHierarchical) {
        ClassLoader clsLoader = aClassDescripton.getClassLoader();
        // The loader must be a URLClassLoader, or this cast throws ClassCastException.
        URLClassLoader theUrlClsLoader = (URLClassLoader) clsLoader;
        URL[] urls = theUrlClsLoader.getURLs();
        for (URL url : urls) {
            try {
                extractAllJniLibsFromJar(url.getFile(), destDir,
                        flagDoHierarchical);
            } catch (IOException ioe) {
                // entries that cannot be read as jars are skipped
                continue;
            }
        }
    }

    /**
     * Extracts the native libraries next to the last jar on the class path
     * of the given class's loader.
     */
    public static void extractAllJniLibsFromJarToDefaultLibDir(
            final Class aClassDescripton) {
        ClassLoader clsLoader = aClassDescripton.getClassLoader();
        URLClassLoader theUrlClsLoader = (URLClassLoader) clsLoader;
        String jarDir = "";
        URL[] urls = theUrlClsLoader.getURLs();
        // jarDir ends as the parent of the last URL only; with no URLs it stays "".
        for (URL url : urls) {
            File jarLocation = new File(url.getPath());
            jarDir = jarLocation.getParentFile().getPath();
        }
        LOG.info("Extracting to " + jarDir);
        extractAllJniLibsFromJar(aClassDescripton, jarDir, false);
    }
}
