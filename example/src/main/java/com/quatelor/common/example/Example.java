/*
 * Creates a temporary work directory and then runs four steps in it, printing each result. It zips
 * a two-file folder, merges two XML strings and writes the result, checks an interface version
 * pair, and writes and reads values through a property store.
 */
package com.quatelor.common.example;

import java.io.File;

import org.w3c.dom.Document;

import com.quatelor.common.FileUtil;
import com.quatelor.common.XmlUtil;
import com.quatelor.common.ZipUtil;
import com.quatelor.common.properties.IPropertyStore;
import com.quatelor.common.properties.PropertyStoreFactory;
import com.quatelor.common.versioning.InterfaceVersion;

/**
 * Uses a handful of the library's helpers as a caller would and prints what comes back.
 */
public final class Example
{
  private Example()
  {
    // Hidden
  }

  public static void main(final String[] args) throws Exception
  {
    final File work = FileUtil.createTempDir();
    try
    {
      // pack a small folder and list the archive
      final File folder = new File(work, "folder");
      FileUtil.createAndFillFileAndDir(new File(folder, "a.txt"), "alpha");
      FileUtil.createAndFillFileAndDir(new File(folder, "sub/b.txt"), "beta");
      final File zip = new File(work, "folder.zip");
      ZipUtil.createZipFile(folder, zip);
      System.out.println("ZIP entries: " + ZipUtil.getAllFilenames(zip));

      // merge two XML documents
      final Document merged = XmlUtil.mergeXmlElements(
          XmlUtil.getXmlDocumentFromString("<config><server port=\"80\"/></config>"),
          XmlUtil.getXmlDocumentFromString("<config><server port=\"80\"><tls/></server><log/></config>"));
      // The second document repeats server port=80 and adds tls and log, so the printed file shows
      // how matching and new elements are combined.
      final File xml = new File(work, "merged.xml");
      XmlUtil.writeDocumentToXml(merged, xml);
      System.out.println("Merged XML:\n" + FileUtil.getFileAsString(xml.toURI().toURL()));

      // check interface versions
      final InterfaceVersion available = InterfaceVersion.parse("2.3.6");
      final InterfaceVersion required = InterfaceVersion.parse("2.3.5");
      // This prints true because subversion 6 meets the required 5 while release and version are
      // equal.
      System.out.println(available + " is compatible with required " + required + ": "
          + available.isCompatible(required));

      // set and read back a value through a property store
      final IPropertyStore store = PropertyStoreFactory
          .createProjectPropertyStore(new File(work, "store.properties"), "greeting=hello");
      // This first write saves the file together with the greeting default, as the project store
      // test shows for its defaults.
      store.setValue("name", "example");
      System.out.println("Property store: greeting=" + store.getValue("greeting") + ", name="
          + store.getValue("name"));
    }
    finally
    {
      // This runs even when a step above throws, so the temporary directory does not outlive the
      // run.
      FileUtil.deleteDirectory(work);
    }
  }
}
