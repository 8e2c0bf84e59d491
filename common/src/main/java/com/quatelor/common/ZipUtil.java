package com.quatelor.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides functionality to extract files from a ZIP archive.
 */
public final class ZipUtil {

    /**
     * Logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ZipUtil.class);
    /**
     * Buffer size used when writing entries.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Constructor avoids new creation of a ZipUtil.
     */
    private ZipUtil() {

    }

    /**
     * Function for extracting all files.
     * 
     * @param zipFile
     *            zip file
     * @param destinationDir
     *            destination path
     * @throws IOException
     *             IOException
     */
    public static void extractAll(final File zipFile, final File destinationDir) throws IOException {
        // Every entry is written below destinationDir. An entry whose name resolves outside it
        // aborts the whole extraction with an IOException, and files already written stay in
        // place.
        ZipFile archive = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                // The name is resolved before branching, so directory entries are checked against
                // destinationDir just like file entries.
                File newFile = resolveInside(destinationDir, entry.getName());
                if (entry.isDirectory()) {
                    // An existing directory is accepted as is. The run only fails when the
                    // directory is absent and mkdirs cannot create it.
                    if (!newFile.exists()) {
                        if (!newFile.mkdirs()) {
                            throw new IllegalStateException("Could not create directory "
                                    + newFile.getAbsolutePath());
                        }
                    }
                } else {
                    // Archives need not list a directory entry before its files, so the parent
                    // chain is created here. The result of mkdirs is not checked.
                    newFile.getParentFile().mkdirs();
                    // createNewFile returns false when the file already exists; that result is
                    // ignored, so an existing file is not an error here.
                    newFile.createNewFile();

                    // The entry stream is closed in finally, so a failed copy does not leave it
                    // open until the archive closes.
                    InputStream in = archive.getInputStream(entry);
                    try {
                        FileUtil.copyFile(in, newFile);
                    } finally {
                        in.close();
                    }

                    // Keep the entry's modification time
                    newFile.setLastModified(entry.getTime());
                }
            }
        } finally {
            // Closing in finally releases the archive even when an entry fails part way through.
            archive.close();
        }
    }

    /**
     * Function for extracting a file.
     * 
     * @param zipFile
     *            zip file
     * @param fileToExtract
     *            file to extract
     * @param extractionPath
     *            path to extract (must exist and be a directory)
     * @param extractFullPath
     *            <code>true</code>, if the full path inside the archive shall be used for result file;
     *            <code>false</code> if the given filename shall be returned without path
     * @return result file
     * @throws IOException
     *             IOException
     */
    public static File extractFile(final File zipFile, final String fileToExtract,
            final File extractionPath, final boolean extractFullPath) throws IOException {

        // Check arguments
        if (!extractionPath.exists() || !extractionPath.isDirectory()) {
            // The String and File arguments are not null-checked; a null extractionPath fails here
            // with a NullPointerException.
            throw new IllegalArgumentException("path for extraction must be available and a directory!");
        }

        // Entry names use '/' as separator, so a path such as dir\a.txt is turned into dir/a.txt
        // before matching.
        String fileToExtractCorrectFormat = fileToExtract.replace('\\', '/');

        // This stays null when no entry matches, and null is then returned to the caller.
        File extractedFile = null;

        ZipFile archive = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                // This is a plain prefix match: "conf/a" also matches "conf/a.bak" and "conf/a/x".
                // Every matching entry is extracted, and only the last one is returned.
                if (entry.getName().startsWith(fileToExtractCorrectFormat)) {
                    // A matching directory entry aborts the call, even if earlier matching files
                    // were already extracted.
                    if (entry.isDirectory()) {
                        throw new UnsupportedOperationException(
                                "Extracting a directory is currently not supported");
                    }

                    if (!extractFullPath) {
                        // Only the last path segment is kept, so matches with the same file name
                        // in different folders end up in the same file.
                        extractedFile = resolveInside(extractionPath, FileUtil.getFileName(entry.getName()));
                    } else {
                        // The archive's folder structure is recreated below extractionPath and
                        // checked to stay inside it.
                        extractedFile = resolveInside(extractionPath, entry.getName());
                    }

                    extractedFile.getParentFile().mkdirs();
                    extractedFile.createNewFile();

                    InputStream in = archive.getInputStream(entry);
                    try {
                        FileUtil.copyFile(in, extractedFile);
                    } finally {
                        in.close();
                    }

                    // Keep the entry's modification time
                    extractedFile.setLastModified(entry.getTime());
                }
            }
        } finally {
            archive.close();
        }

        return extractedFile;
    }

    /**
     * Function to get a list of all file relative file names in this zip file.
     * 
     * @param zipFile
     *            ZIP file
     * @return list of all files (without directories)
     * @throws IOException
     *             IOException
     */
    public static List<String> getAllFilenames(final File zipFile) throws IOException {
        // Only file entries are collected, in the archive's stored order, with names exactly as
        // stored.
        ZipFile archive = new ZipFile(zipFile);
        try {
            List<String> retVal = new ArrayList<String>();

            Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                String filename = entry.getName();

                if (!entry.isDirectory()) {
                    retVal.add(filename);
                }
            }

            return retVal;
        } finally {
            archive.close();
        }
    }

    /**
     * Function to get a list of all file relative file names in this zip file hierarchy which are
     * under a given subPath.
     * 
     * @param zipFile
     *            ZIP file
     * @param subPath
     *            sub path beginning at root of zip file hierarchy (the sub path must be the same as
     *            used in the zip file; hence use '/' as delimiter
     * @return list of all files (without directories)
     * @throws IOException
     *             IOException
     */
    public static List<String> getAllFilenames(final File zipFile, final String subPath)
            throws IOException {
        ZipFile archive = new ZipFile(zipFile);
        try {
            List<String> retVal = new ArrayList<String>();

            Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                String filename = entry.getName();

                // This is a plain string prefix: subPath "data" also matches "database/x". End
                // subPath with '/' to restrict it to one folder. An empty subPath matches every
                // entry.
                if (!filename.startsWith(subPath)) {
                    continue;
                }

                if (!entry.isDirectory()) {
                    retVal.add(filename);
                }
            }

            return retVal;
        } finally {
            archive.close();
        }
    }

    /**
     * Creates a plain .ZIP file. (All files and folders are packed into one ZIP file.)
     * 
     * @param root
     *            The root directory to start packing the zip-file.
     * @param destination
     *            The destination zip-file.
     * @throws IOException
     *             a serious error occurred.
     */
    public static void createZipFile(final File root, final File destination) throws IOException {
        // The destination is opened before packing starts, so it is created or truncated even if
        // packing then fails.
        FileOutputStream dest = new FileOutputStream(destination);

        try {
            // Closing out first flushes the buffer and writes the ZIP directory; dest is then
            // closed as well.
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));

            try {
                // The top-level call uses an empty prefix, so entries are named relative to root,
                // e.g. "sub/a.txt", without root's own name.
                addFilesRecursive(out, root, "");
            } catch (IOException e) {
                // The exception is logged here and rethrown, so the caller still sees the original
                // exception.
                LOG.error("", e);
                throw e;
            } finally {
                out.close();
            }
        } finally {
            dest.close();
        }
    }

    /**
     * Function for enumerating items in a cat file.
     * 
     * @param zipURI
     *            zip uri
     * @param itemId
     *            valid item name (sub directory)
     * @param destinationDir
     *            target destination for extracting
     * @param visitor
     *            visitor that decides whether an item will be extracted
     * @param listener
     *            listener
     * @throws IOException
     *             IOException
     */
    public static void enumerate(final URI zipURI, final String itemId,
            final File destinationDir, final IFileVisitor visitor, final IProgressListener listener)
            throws IOException {
        // zipURI must be an absolute hierarchical file: URI; otherwise the File constructor throws
        // IllegalArgumentException.
        File catalogElementZip = new File(zipURI);
        ZipFile archive = new ZipFile(catalogElementZip);
        try {
            Enumeration<? extends ZipEntry> entries = archive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                // Only entries below itemId, with either separator, are offered to the visitor. An
                // entry named exactly itemId is skipped.
                if ((entry.getName().startsWith(itemId + "/") || entry.getName().startsWith(
                        itemId + "\\"))
                        && visitor.accept(entry)) {
                    // listener may be null. Progress is reported before the path is resolved, so
                    // an entry that later fails resolution is still announced.
                    if (listener != null) {
                        listener.workingOn(String.format(Messages.getString("ZipUtil.FileExtracting"),
                                entry.getName()));
                    }

                    // Strip the item prefix including its separator
                    // Both separators are one character long, so the same substring strips either
                    // form. Example: "item/a/b.txt" with itemId "item" gives "a/b.txt".
                    File newFile = resolveInside(destinationDir, entry.getName().substring(
                            itemId.length() + 1));

                    if (entry.isDirectory()) {
                        if (!newFile.exists()) {
                            if (!newFile.mkdirs()) {
                                throw new IllegalStateException("Could not create directory "
                                        + newFile.getAbsolutePath());
                            }
                        }
                        // A directory entry only creates the directory; no file is written and no
                        // timestamp is set.
                        continue;
                    }

                    // Unlike the other extract methods, this one does not call createNewFile. The
                    // parent chain is still created because directory entries may be absent.
                    newFile.getParentFile().mkdirs();

                    InputStream in = archive.getInputStream(entry);
                    try {
                        FileUtil.copyFile(in, newFile);
                    } finally {
                        in.close();
                    }

                    // Keep the entry's modification time
                    newFile.setLastModified(entry.getTime());
                }
            }
        } finally {
            archive.close();
        }
    }

    /**
     * Writes a file or directory of a tree structure to an open
     * {@link ZipOutputStream}.
     * 
     * @param out
     *            the zip outputstream.
     * @param root
     *            the root of the directory structure to add. Within the root
     *            all files and directories trees will be added.
     * @param prefix
     *            The current prefix to origin. Because we write a recursive
     *            method, this prefix is handed into the method. Each recursive
     *            call enriches this prefix for the directory level.
     * @throws IOException
     *             on problems occurred.
     */
    private static void addFilesRecursive(final ZipOutputStream out, final File root,
            final String prefix) throws IOException {
        // Only files become entries, so empty directories do not appear in the archive. File.list
        // gives no fixed order, so entry order depends on the file system.
        String[] fileNames = root.list();

        for (String name : fileNames) {
            File file = new File(root, name);

            // The prefix always ends with '/', giving names like "a/b/c.txt" whatever
            // File.separator is.
            if (file.isDirectory()) {
                if ("".equals(prefix)) {
                    addFilesRecursive(out, file, name + "/");

                } else if ("".equals(name)) {
                    addFilesRecursive(out, file, prefix);
                } else {
                    addFilesRecursive(out, file, prefix + name + "/");
                }
            } else {
                try {
                    // The failing file's context is logged, then the exception is rethrown, so
                    // packing stops at the first failure.
                    addEntry(out, root, prefix, name);
                } catch (IOException e) {
                    LOG.error("could not add " + out + " " + root + " " + prefix + " " + name);
                    throw e;
                }
            }
        }
    }

    /**
     * Resolves an entry name against a directory and makes sure the result lies within it.
     */
    private static File resolveInside(final File baseDir, final String name) throws IOException {
        // new File accepts the raw entry name, including "..", so the check below works on the
        // canonical form. Example: base /out with "../etc/x" gives /etc/x, which is rejected.
        File target = new File(baseDir, name);
        // A null base stands for the current working directory, the same way new File(null, name)
        // resolves.
        String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator stops a sibling such as /out2/x from passing as inside /out. A
        // root base already ends in a separator.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base itself is allowed, e.g. for an empty remaining name after a prefix has been
        // stripped.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + name);
        }
        return target;
    }

    /**
     * Writes a single file as an entry named prefix + filename.
     */
    private static void addEntry(final ZipOutputStream out, final File dir, final String prefix,
            final String filename) throws IOException {
        FileInputStream fi = new FileInputStream(new File(dir, filename));
        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);

        try {
            // The name is used verbatim, so prefix must already use '/' and end with it, unless it
            // is empty.
            ZipEntry entry = new ZipEntry(prefix + filename);

            // putNextEntry closes the previous entry, so no closeEntry call is needed between
            // files.
            out.putNextEntry(entry);

            int count;
            byte[] data = new byte[BUFFER_SIZE];
            // read may return fewer than BUFFER_SIZE bytes; only count bytes are written.
            while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                out.write(data, 0, count);
            }
        } finally {
            origin.close();
        }
    }

    /**
     * Function to compare two ZIP files and check for files which have been deleted.
     * 
     * @param fileBasePath
     *            first (base) ZIP file
     * @param fileComparisonPath
     *            second (comparison) ZIP file
     * @return List of String objects, where each {@link String} represents the name of a file which
     *         is only contained in the first (base) ZIP file but not in the second (comparison) ZIP
     *         file.
     * @throws IOException
     *             a serious error occurred.
     */
    public static List<String> compareForDeletedFiles(final String fileBasePath,
            final String fileComparisonPath) throws IOException {
        // The String overloads only check for null; existence is checked by the File overload.
        if (fileBasePath == null) {
            throw new IllegalArgumentException("The parameter 'fileBasePath' is null.");
        }
        if (fileComparisonPath == null) {
            throw new IllegalArgumentException("The parameter 'fileComparisonPath' is null.");
        }

        File fileBase = new File(fileBasePath);
        File fileComparison = new File(fileComparisonPath);

        return compareForDeletedFiles(fileBase, fileComparison);
    }

    /**
     * Function to compare two ZIP files and check for files which have been deleted.
     * 
     * @param fileBase
     *            first (base) ZIP file
     * @param fileComparison
     *            second (comparison) ZIP file
     * @return List of String objects, where each {@link String} represents the name of a file which
     *         is only contained in the first (base) ZIP file but not in the second (comparison) ZIP
     *         file.
     * @throws IOException
     *             a serious error occurred.
     */
    public static List<String> compareForDeletedFiles(final File fileBase,
            final File fileComparison) throws IOException {

        List<String> listDeletedFiles = null;

        if (fileBase == null) {
            throw new IllegalArgumentException("The parameter 'fileBase' is null.");
        }
        if (fileComparison == null) {
            throw new IllegalArgumentException("The parameter 'fileComparison' is null.");
        }
        if (!fileBase.exists() || !fileBase.isFile()) {
            throw new IllegalArgumentException("File '" + fileBase.toString() + "' does not exist.");
        }
        if (!fileComparison.exists() || !fileComparison.isFile()) {
            throw new IllegalArgumentException("File '" + fileComparison.toString()
                    + "' does not exist.");
        }

        // Entries are compared by exact name, so a file moved to another folder counts as deleted.
        listDeletedFiles = getAllFilenames(fileBase);
        List<String> listComparisonFilenames = getAllFilenames(fileComparison);
        // removeAll drops every occurrence, so a name listed twice in the base disappears if the
        // comparison lists it once.
        listDeletedFiles.removeAll(listComparisonFilenames);

        return listDeletedFiles;
    }

    /**
     * Function to compare two ZIP files and check for files which have been added.
     * 
     * @param fileBasePath
     *            first (base) ZIP file
     * @param fileComparisonPath
     *            second (comparison) ZIP file
     * @return List of String objects, where each {@link String} represents the name of a file which
     *         is only contained in the second (comparison) ZIP file but not in the first (base) ZIP
     *         file.
     * @throws IOException
     *             a serious error occurred.
     */
    public static List<String> compareForAddedFiles(final String fileBasePath,
            final String fileComparisonPath) throws IOException {
        if (fileBasePath == null) {
            throw new IllegalArgumentException("The parameter 'fileBasePath' is null.");
        }
        if (fileComparisonPath == null) {
            throw new IllegalArgumentException("The parameter 'fileComparisonPath' is null.");
        }

        File fileBase = new File(fileBasePath);
        File fileComparison = new File(fileComparisonPath);

        return compareForAddedFiles(fileBase, fileComparison);
    }

    /**
     * Function to compare two ZIP files and check for files which have been added.
     * 
     * @param fileBase
     *            first (base) ZIP file
     * @param fileComparison
     *            second (comparison) ZIP file
     * @return List of String objects, where each {@link String} represents the name of a file which
     *         is only contained in the second (comparison) ZIP file but not in the first (base) ZIP
     *         file.
     * @throws IOException
     *             a serious error occurred.
     */
    public static List<String> compareForAddedFiles(final File fileBase, final File fileComparison)
            throws IOException {

        if (fileBase == null) {
            throw new IllegalArgumentException("The parameter 'fileBase' is null.");
        }
        if (fileComparison == null) {
            throw new IllegalArgumentException("The parameter 'fileComparison' is null.");
        }
        if (!fileBase.exists() || !fileBase.isFile()) {
            throw new IllegalArgumentException("File '" + fileBase.toString() + "' does not exist.");
        }
        if (!fileComparison.exists() || !fileComparison.isFile()) {
            throw new IllegalArgumentException("File '" + fileComparison.toString()
                    + "' does not exist.");
        }

        // The result keeps the comparison archive's entry order.
        List<String> newFiles = getAllFilenames(fileComparison);
        List<String> oldFiles = getAllFilenames(fileBase);

        newFiles.removeAll(oldFiles);

        return newFiles;
    }

    /**
     * Function to compare two ZIP files and check for files which are part of both.
     * 
     * @param fileBase
     *            first (base) ZIP file
     * @param fileComparison
     *            second (comparison) ZIP file
     * @return List of String objects, where each {@link String} represents the name of a file which
     *         is contained in both the first and second (comparison) ZIP file.
     * @throws IOException
     *             a serious error occurred.
     */
    public static List<String> compareForSameFiles(final File fileBase, final File fileComparison)
            throws IOException {

        if (fileBase == null) {
            throw new IllegalArgumentException("The parameter 'fileBase' is null.");
        }
        if (fileComparison == null) {
            throw new IllegalArgumentException("The parameter 'fileComparison' is null.");
        }
        if (!fileBase.exists() || !fileBase.isFile()) {
            throw new IllegalArgumentException("File '" + fileBase.toString() + "' does not exist.");
        }
        if (!fileComparison.exists() || !fileComparison.isFile()) {
            throw new IllegalArgumentException("File '" + fileComparison.toString()
                    + "' does not exist.");
        }

        // File.equals compares abstract paths, so the same archive given through different path
        // strings is read twice.
        if (fileBase.equals(fileComparison)) {
            return getAllFilenames(fileBase);
        } else {
            List<String> newFiles = getAllFilenames(fileComparison);
            List<String> oldFiles = getAllFilenames(fileBase);

            // The result keeps the comparison archive's order; a name duplicated there stays
            // duplicated.
            newFiles.retainAll(oldFiles);

            return newFiles;
        }
    }

}
