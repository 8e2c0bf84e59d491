/*
 * Exercises XmlUtil. It parses from a file, URI string, URL, stream and string, validates against
 * a schema, and writes documents out. It merges a template into a document and deletes elements
 * matched by a template; both return a new document and leave their inputs as they were. It
 * replaces ###NAME### placeholders defined by VAR elements, and offers helpers for attributes,
 * child lookup, parameter sets and whitespace. Results are compared as strings produced by text().
 */
package com.quatelor.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

class XmlUtilTest
{
  @TempDir
  File _tmp;

  /**
   * Writes the content as UTF-8 into the per-test directory and returns the file.
   */
  private File file(final String name, final String content) throws IOException
  {
    final File f = new File(_tmp, name);
    Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    return f;
  }

  private static Document xml(final String text) throws Exception
  {
    return XmlUtil.getXmlDocumentFromString(text);
  }

  /** The document's root element as a string without declaration or whitespace. */
  private static String text(final Document doc) throws Exception
  {
    final StringWriter out = new StringWriter();
    // A default identity transformer adds no indentation, so whitespace in the output mirrors the
    // DOM's text nodes exactly.
    final javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty("omit-xml-declaration", "yes");
    t.transform(new DOMSource(doc), new StreamResult(out));
    return out.toString();
  }

  @Test
  void readsValidatesAndWritesXml() throws Exception
  {
    final File f = file("a.xml", "<root><item id=\"1\"/></root>");
    assertEquals("root", XmlUtil.getXmlDocument(f).getDocumentElement().getNodeName());
    assertEquals("root", XmlUtil.getXmlDocument(f.toURI().toString()).getDocumentElement().getNodeName());
    assertEquals("root", XmlUtil.getXmlDocument(f.toURI().toURL()).getDocumentElement().getNodeName());
    assertEquals("root", XmlUtil.getXmlDocument(new ByteArrayInputStream("<root/>".getBytes()))
        .getDocumentElement().getNodeName());
    // Text before the first element is dropped when parsing from a string.
    assertEquals("<root><a/></root>", text(xml("garbage before <root><a/></root>")));

    final File xsd = file("s.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"root\"><xs:complexType><xs:sequence><xs:element name=\"item\">"
        + "<xs:complexType><xs:attribute name=\"id\" type=\"xs:int\"/></xs:complexType>"
        + "</xs:element></xs:sequence></xs:complexType></xs:element></xs:schema>");
    // Valid input returns normally. In the next file "x" is not an xs:int, so validation throws
    // SAXException.
    XmlUtil.validateXmlDocument(f, xsd.toURI().toURL());
    final File bad = file("bad.xml", "<root><item id=\"x\"/></root>");
    assertThrows(SAXException.class, () -> XmlUtil.validateXmlDocument(bad, xsd.toURI().toURL()));

    final File out = new File(_tmp, "out.xml");
    XmlUtil.writeDocumentToXml(XmlUtil.getXmlDocument(f), out);
    assertEquals("1", XmlUtil.getXmlDocument(out).getElementsByTagName("item").item(0)
        .getAttributes().getNamedItem("id").getNodeValue());
    final File old = new File(_tmp, "old.xml");
    // The older path-string writer must produce a file that parses back to the same root.
    XmlUtil.writeXmlFile(xml("<x/>"), old.getPath());
    assertEquals("x", XmlUtil.getXmlDocument(old).getDocumentElement().getNodeName());
  }

  @Test
  void mergesElements() throws Exception
  {
    final Document original = xml("<root><a id=\"1\" x=\"o\"/><a id=\"2\"/></root>");
    // The template declares the merge namespace. Its m:attrs value holds comma-separated key=value
    // pairs in which a backslash escapes a comma or an equals sign.
    final Document template = xml("<root xmlns:m=\"" + XmlUtil.XMLNS_MERGE + "\" v=\"2\">\n"
        + "  <a id=\"1\" m:attrs=\"y=t\"><c/></a>\n  <b m:attrs=\"k1=v\\,1,k2=a\\=b\"/>\n</root>");
    final String originalText = text(original);
    final String templateText = text(template);

    final Document merged = XmlUtil.mergeXmlElements(original, template);
    // Template a id=1 is matched to the original a id=1: x is kept, y=t is added from m:attrs, and
    // child c is appended. Root attribute v is copied over, the unmatched b is appended with
    // k1="v,1" and k2="a=b", and a id=2 is untouched. The merge markup and the template's
    // whitespace do not appear.
    assertEquals("<root v=\"2\"><a id=\"1\" x=\"o\" y=\"t\"><c/></a><a id=\"2\"/>"
        + "<b k1=\"v,1\" k2=\"a=b\"/></root>", text(merged));
    // Both inputs are unchanged, and a null template yields a document equal to the original.
    assertEquals(originalText, text(original));
    assertEquals(templateText, text(template));
    assertEquals(originalText, text(XmlUtil.mergeXmlElements(original, null)));
  }

  @Test
  void deletesElementsMatchingByNameAndAttributes() throws Exception
  {
    // Template elements match by name and by the attributes they list, at any depth. a id=1
    // removes the original a id=1 despite its extra x, and b id=4 inside g is removed although the
    // template places it directly under root.
    final Document original = xml("<root><a id=\"1\" x=\"o\"/><a id=\"2\"/><g><b id=\"3\"/><b id=\"4\"/></g></root>");
    final String originalText = text(original);
    final Document deleted = XmlUtil.deleteXmlElements(original,
        xml("<root><a id=\"1\"/><b id=\"4\"/></root>"));
    assertEquals("<root><a id=\"2\"/><g><b id=\"3\"/></g></root>", text(deleted));
    assertEquals(originalText, text(original));
    assertEquals(originalText, text(XmlUtil.deleteXmlElements(original, null)));
    // The template's intermediate x element plays no part: b id=3 is still found and removed, and
    // the template root itself removes nothing.
    assertEquals("<root><a id=\"1\" x=\"o\"/><a id=\"2\"/><g><b id=\"4\"/></g></root>",
        text(XmlUtil.deleteXmlElements(original, xml("<root><x><b id=\"3\"/></x></root>"))));
  }

  @Test
  void replacesVariables() throws Exception
  {
    // The VAR element defines HOST as localhost, and both the attribute and the text placeholders
    // are replaced before parsing.
    final File f = file("vars.xml", "<root><VAR Name=\"HOST\" Value=\"localhost\"/>"
        + "<conn host=\"###HOST###\">###HOST###</conn></root>");
    final Document doc = XmlUtil.replaceVariablesAndParse(f.toURI().toURL());
    final Element conn = (Element) doc.getElementsByTagName("conn").item(0);
    assertEquals("localhost", conn.getAttribute("host"));
    assertEquals("localhost", conn.getTextContent());

    // A VAR lacking either Value or Name is rejected with IllegalArgumentException.
    final File noValue = file("novalue.xml", "<root><VAR Name=\"HOST\"/></root>");
    assertThrows(IllegalArgumentException.class, () -> XmlUtil.replaceVariablesAndParse(noValue.toURI().toURL()));
    final File noName = file("noname.xml", "<root><VAR Value=\"v\"/></root>");
    assertThrows(IllegalArgumentException.class, () -> XmlUtil.replaceVariablesAndParse(noName.toURI().toURL()));
  }

  @Test
  void nodeHelpers() throws Exception
  {
    final Document doc = xml("<root a=\"1\" b=\"2\">\n  <Child/>\n  <deep><target n=\"x\"/></deep>\n</root>");
    final Element root = doc.getDocumentElement();
    assertTrue(XmlUtil.hasAttribute("a", root));
    assertFalse(XmlUtil.hasAttribute("z", root));
    assertEquals("1", XmlUtil.requiredAttribute("a", root));
    assertThrows(IllegalArgumentException.class, () -> XmlUtil.requiredAttribute("z", root));
    assertEquals("2", XmlUtil.optionalAttribute("b", root, "d"));
    assertEquals("d", XmlUtil.optionalAttribute("z", root, "d"));

    // Direct children match case-insensitively, so "child" finds Child and "DEEP" finds deep.
    // Grandchildren are not searched, so target either throws or gives null. getSingleElement
    // searches all descendants and throws IllegalStateException when none match.
    assertEquals("Child", XmlUtil.getChildNode("child", root).getNodeName());
    assertThrows(IllegalArgumentException.class, () -> XmlUtil.getChildNode("target", root));
    assertEquals("deep", XmlUtil.getOptionalChildNode("DEEP", root).getNodeName());
    assertNull(XmlUtil.getOptionalChildNode("target", root));
    assertEquals("x", XmlUtil.getSingleElement(root, "target").getAttribute("n"));
    assertThrows(IllegalStateException.class, () -> XmlUtil.getSingleElement(root, "none"));

    // An existing attribute is overwritten rather than duplicated.
    XmlUtil.createAttribute(root, "a", "changed");
    assertEquals("changed", root.getAttribute("a"));
    // Builds one parameter per attribute of the node, so root's two attributes give size 2, with
    // the changed value.
    final ParameterSet params = XmlUtil.createParameterSetFromNode(root);
    assertEquals(2, params.size());
    assertEquals("changed", params.get("a"));
    assertEquals("2", params.get("b"));

    // Drops whitespace-only text nodes, so the indentation between elements disappears from the
    // output.
    XmlUtil.removeIgnorableWhitespace(doc);
    assertEquals("<root a=\"changed\" b=\"2\"><Child/><deep><target n=\"x\"/></deep></root>", text(doc));
  }
}
