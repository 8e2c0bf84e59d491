package com.quatelor.common;

import java.util.zip.ZipEntry;

/**
 * Decides which entries of an archive are processed.
 */
public interface IFileVisitor
{
  /**
   * @param entry
   *          archive entry offered
   * @return true if the entry is to be processed
   */
  boolean accept(ZipEntry entry);
}
