package com.quatelor.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlUtil
{
	public static final String XMLNS_MERGE = "http://www.quatelor.com/sunrise/xml/merge";
	public static final String XMLATTR_MERGE = "attrs";
	
	/**
	 * Configured only in the static block. Each caller gets its own builder from newBuilder, since
	 * a DocumentBuilder is not meant for concurrent use.
	 */
	private static final DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
	static
	{
		_factory.setIgnoringComments(false);
		// This takes effect only when parsing validates against a DTD. Otherwise whitespace-only
		// text nodes remain, which mergeXmlElements strips afterwards.
		_factory.setIgnoringElementContentWhitespace(true);
		_factory.setNamespaceAware(true);
		// do not resolve external entities
		try
		{
			_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// parser does not support these features, keep its defaults
		}
	}

	public static DocumentBuilder newBuilder()
	{
		try
		{
			return _factory.newDocumentBuilder();
		} 
		catch (ParserConfigurationException e)
		{
			throw new RuntimeException("Error creating xml document builder", e);
		}
	}

	public static Document newDocument()
	{
		return newBuilder().newDocument();
	}

	private XmlUtil()
	{
	}

	public static Document getXmlDocument(File file) throws SAXException, IOException
	{
		return newBuilder().parse(file);
	}

	public static Document getXmlDocument(String filename) throws SAXException, IOException
	{
		// The argument is taken as a URI, not as a file path.
		return newBuilder().parse(filename);
	}

	public static Document getXmlDocument(InputStream input) throws SAXException, IOException
	{
		return newBuilder().parse(input);
	}

	public static Document getXmlDocument(URL url) throws SAXException, IOException
	{
		// The stream is closed even when parsing throws.
		InputStream in = url.openStream();
		try
		{
			return getXmlDocument(in);
		} 
		finally
		{
			in.close();
		}
	}

	/**
	 * This method converts a String containing XML-data to a XML-document.
	 * 
	 * @param input
	 *            the XML-data as String.
	 * @return the data as XML-document.
	 * @throws SAXException 
	 * @throws IOException 
	 */
	public static Document getXmlDocumentFromString(String input) throws SAXException, IOException
	{
        // Drops anything before the first '<'. Input with no '<' makes substring throw
        // StringIndexOutOfBoundsException.
        input = input.substring(input.indexOf('<'));
        StringReader streamReader = new StringReader(input);
        try
        {
            return newBuilder().parse(new InputSource(streamReader));
        }
        finally
        {
            streamReader.close();
        }
	}

	/**
	 * Throws an exception if the xml file and the schema file does not match
	 * 
	 * @param xmlFile
	 *            The xml file specified by the {@link java.io.File}
	 * @param schemaUrl
	 *            The xsd file specified by {@link java.net.URL}
	 * @throws SAXException
	 *             Thrown if xml does not match with xsd
	 * @throws IOException
	 *             Thrown if xml and/or xsd file can not be read
	 */
	public static void validateXmlDocument(File xmlFile, URL schemaUrl) throws SAXException, IOException
	{
		// generate schema file from xsd file
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = schemaFactory.newSchema(schemaUrl);

		Validator validator = schema.newValidator();

		// validate xml to xsd
		Source source = new StreamSource(xmlFile);
		// Returns normally only if the file conforms to the schema; otherwise it throws
		// SAXException.
		validator.validate(source);
	}

	/**
	 * @deprecated use {@link XmlUtil#writeDocumentToXml(Document, File)}
	 * @param doc
	 * @param filename
	 * @throws TransformerException
	 */
	@Deprecated
	public static void writeXmlFile(Document doc, String filename) throws TransformerException
	{
		// Failures come from the delegate as unchecked IllegalStateException.
		writeDocumentToXml(doc, filename);
	}

	public static void writeDocumentToXml(Document doc, File file)
	{
		if (doc == null)
		{
			throw new IllegalArgumentException("doc is null");
		}
		if (file == null)
		{
			throw new IllegalArgumentException("file is null");
		}
		try
		{
			Source source = new DOMSource(doc);
			Result result = new StreamResult(file);
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			// set indent size as "4"
			xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			// set encoding
			xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			xformer.setOutputProperty(OutputKeys.INDENT, "yes");
			xformer.transform(source, result);
		}
		catch (Exception e)
		{
			// Any transformer or I/O failure is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/*
	 * This function writes the document (xml file) to disk.
	 * 
	 * @param doc is the Xml document
	 * @param filename is the file name.
	 */
	public static void writeDocumentToXml(Document doc, String filename)
	{
		if (filename == null)
		{
			throw new IllegalArgumentException("filename is null");
		}
		writeDocumentToXml(doc, new File(filename));
	}
	
	/** 
	 * Deletes Xml Elements (incl. contained Elements) from a Document.
	 * 
	 * @param original 
	 *            Document on which elements should be deleted
	 * @param elementsToBeDelete
	 *            Document with the elements to be deleted
	 *            
	 * @return a copy of the original without the deleted elements
	 *            
	 */
	public static Document deleteXmlElements(Document original, Document elementsToBeDelete)
	{
		if (original == null)
		{
			throw new IllegalArgumentException("original is null");
		}

		// The result is a new document holding deep copies of all top-level nodes, so the input
		// document is not modified.
		Document retVal = newDocument();
		NodeList list = original.getChildNodes();
		for(int i = 0; i < list.getLength(); i++)
		{
			retVal.appendChild(retVal.importNode(list.item(i), true));
		}
		
		// Without a delete template the plain copy is returned.
		if(elementsToBeDelete == null)
		{
			return retVal;
		}
		deleteElementsRecursive(retVal, retVal.getDocumentElement(), elementsToBeDelete.getDocumentElement());
		return retVal;
	}

	/**
	 * For each element child of the template, searches the whole subtree of original by tag name.
	 * It removes the first element whose name matches and which carries all of the template
	 * element's attributes with equal values; extra attributes on the original are ignored.
	 * Without a match, it descends one template level and searches the same subtree of original.
	 */
	private static void deleteElementsRecursive(Document newDoc,
			Element original, Element elementToBeDelete)
	{
		//Recursive if Node is not in the other document
		for (int i=0; i<elementToBeDelete.getChildNodes().getLength(); i++)
		{
			Node newChildNode = elementToBeDelete.getChildNodes().item(i);

			if (newChildNode.getNodeType() == Node.ELEMENT_NODE) {
				Element newChildElement = (Element) newChildNode;
				Element originalElement = null;
				NodeList originalElements = original.getElementsByTagName(newChildElement.getNodeName());
				
				boolean elementFound = false;
				for (int j=0; j<originalElements.getLength(); j++)
				{
					originalElement = (Element) originalElements.item(j);
					if (elementEquals(originalElement, newChildElement))
					{
						elementFound = true;
						break;
					}
				}
				if (elementFound)
				{
					originalElement.getParentNode().removeChild(originalElement);
				}
				else
				{
					//Do a recursive compare of the node with the childnodes 
					deleteElementsRecursive(newDoc, original, newChildElement);
				}
			}
		}

	}

	/**
	 * Merges two Xml Elements (incl. contained Elements) from two Documents.
	 * 
	 * @param original 
	 *            Document on which result should be added
	 * @param template
	 *            Document to be merged
	 * @throws Exception
	 *             Is thrown, if the generating of the document builder fails.
	 */
	public static Document mergeXmlElements(Document original, Document template)
	{
		if (original == null)
		{
			throw new IllegalArgumentException("original is null");
		}

		Document result = newDocument();
		NodeList list = original.getChildNodes();
		for(int i = 0; i < list.getLength(); i++)
		{
			result.appendChild(result.importNode(list.item(i), true));
		}
		
		if(template == null)
		{
			return result;
		}
		
		mergeElementsRecursive(result.getDocumentElement(), template.getDocumentElement());
		// Template whitespace text is appended during the merge and stripped here. A null template
		// returns earlier, so that copy keeps its whitespace.
		removeIgnorableWhitespace(result);

		return result;
	}

	/**
	 * Adds all childs of the template Element to the destination Element.
	 * When a child Element of the destination can be merged with a template child Element,
	 * the template child is merged into it instead of being added.
	 */
	private static void mergeElementsRecursive(Element destination, Element template)
	{
		if (destination.getOwnerDocument() == null)
		{
			throw new IllegalArgumentException("destination element must belong to a document");
		}

		// copy all template attributes to destination;
		// process special namespace xml merge
		NamedNodeMap newAttributes = template.getAttributes();
		// Attributes are applied before children, and template values overwrite destination
		// attributes of the same name.
		for (int i=0; i<newAttributes.getLength(); i++)
		{
			final Attr attr = (Attr) newAttributes.item(i);
			copyAttributeFilterNS(destination, attr);
		}
		
		// copy recursive childs
		final int numDestChildren = destination.getChildNodes().getLength();
		final int numTplChildren = template.getChildNodes().getLength();
		for (int i=0; i < numTplChildren; i++)
		{
			final Node tplChildNode = template.getChildNodes().item(i);
			// if not element -> then just append a deep copy of the node to the destination
			if (!(tplChildNode instanceof Element))
			{
				// Text, comments and other non-element nodes are appended every time, so merging
				// the same template twice duplicates them.
				appendDeepElementCopy(destination, tplChildNode);
				continue;
			}
			final Element tplChildElement = (Element) tplChildNode;
			// search for element in destination (equal name and attributes)
			boolean elementFound = false;
			// There is no break, so every matching destination child receives the template child.
			for (int j = 0; j < numDestChildren; j++)
			{
				final Node destChildNode = destination.getChildNodes().item(j);
				if (!(destChildNode instanceof Element))
				{
					continue;
				}
				final Element destChildElement = (Element) destChildNode;
				if (!canMergeElements(destChildElement, tplChildElement))
				{
					continue;// different element name or attributes -> can't merge
				}
				// merge the template child element into the destination child element recursively
				elementFound = true;
				mergeElementsRecursive(destChildElement, tplChildElement);
			}
			// if element was not found, then append the template child element as deep copy to the destination
			if (!elementFound)
			{
				// Creates an empty element with the template's namespace and qualified name. The
				// recursive call fills in attributes and children, so merge-namespace attributes
				// get expanded here too.
				final Element copy = destination.getOwnerDocument().createElementNS(
						tplChildElement.getNamespaceURI(),
						tplChildElement.getNodeName());
				destination.appendChild(copy);
				mergeElementsRecursive(copy, tplChildElement);
			}
		}
	}

	private static void appendDeepElementCopy(Element destParent, Node childToCopy)
	{
		if (destParent.getOwnerDocument() == null)
			throw new IllegalArgumentException("destParent element must belong to a document");
		// The template node belongs to another document. Cloning and adopting it lets appendChild
		// accept it and leaves the template unchanged.
		final Node copy = childToCopy.cloneNode(true);
		destParent.getOwnerDocument().adoptNode(copy);
		destParent.appendChild(copy);
	}

	/**
	 * Copies attributes from attr to original and excludes or special treats:
	 * <ul>
	 * <li>Excludes all namespaces having the URL "http://www.quatelor.com/sunrise/xml/merge"
	 * <li>Attributes with namespace "http://www.quatelor.com/sunrise/xml/merge" (prefix e.g. "xmlm") with local name "attrs".<br>
	 * Will be parsed as a comma separated (non escaped) list of <code>key=value</code> pairs and then added to the original<br>
	 * Escaped content: <code>\,=</code> must be escaped to be added as actual value to the original<br>
	 * Example: <code>xmlm:attrs=\,,key1=v\=alu\,e1,key2=value\,2,</code> will be parsed pairwise <code>(\,)</code>, <code>(key1, v\=alu\,e1)</code> 
	 * etc.
	 * </ul>
	 * 
	 * @param original
	 * @param attr
	 */
	private static void copyAttributeFilterNS(Element original, Attr attr)
	{
		// Declarations binding the merge namespace are not copied into the result.
		if (("xmlns".equals(attr.getName())||attr.getName().startsWith("xmlns:")) && XMLNS_MERGE.equals(attr.getValue()))
			return;// exclude merge namespace
		if (XMLNS_MERGE.equals(attr.getNamespaceURI()) && XMLATTR_MERGE.equals(attr.getLocalName()))
		{
			// parse comma separated attribute list (non escaped komma) and set attribute for every entry "comma"-"="-separated escaped "\,", "\="
			String[] pairs = attr.getValue().split("(?<!\\\\),");
			for (String pair : pairs)
			{
				String[] nameval = pair.split("(?<!\\\\)=", 2);
				String value;
				if (nameval.length == 2)
				{
					value = nameval[1].replace("\\,", ",").replace("\\=", "=").replace("\\\\", "\\");
				} else
				{
					value = "";
				}
				original.setAttribute(nameval[0], value);
			}
			return;
		}
		// Copied by qualified name through the non-namespace setAttribute, so the attribute's
		// namespace URI is not carried over.
		original.setAttribute(attr.getName(), attr.getValue());
	}

	/**
	 * Both parameter nodes are guaranteed to be element nodes.
	 * Checks for equal element node name.
	 * If yes: will iterate over newAttributes and verify, that all value/name pairs are an exact match.
	 * 
	 * @param destElement
	 * @param tplElement
	 * @return true, if the parameter elements are mergeable
	 *         false, if they have a different element name or a conflicting attribute.
	 */
	private static boolean canMergeElements(Element destElement, Element tplElement)
	{
		// same name?
		if (!destElement.getNodeName().equals(tplElement.getNodeName()))
		{
			return false;
		}

		// all attributes are equal?
		NamedNodeMap newAttributes = tplElement.getAttributes();
		for (int i=0; i<newAttributes.getLength(); i++)
		{
			Node attribute = newAttributes.item(i);
			// skip attributes in namespace "http://www.quatelor.com/sunrise/xml/merge", they are processed in copyAttributeFilterNS
			if (XMLNS_MERGE.equals(attribute.getNamespaceURI()))
			{
				continue;
			}
			// A missing attribute reads as an empty string, so an empty template value matches a
			// destination lacking it. Extra destination attributes never block a merge.
			String originalAttributeValue = destElement.getAttribute(attribute.getNodeName());
			if (!originalAttributeValue.equals(attribute.getNodeValue()))
			{
				return false;
			}
		}
		return true;
	}

	private static boolean elementEquals(Element original, Element newElement)
	{
		// same name?
		if (!original.getNodeName().equals(newElement.getNodeName()))
		{
			return false;
		}

		// all attributes equal?
		NamedNodeMap newAttributes = newElement.getAttributes();
		for (int i=0; i<newAttributes.getLength(); i++)
		{
			Node attribute = newAttributes.item(i);
			// A missing attribute reads as an empty string here as well, so an empty template
			// value also matches an absent attribute.
			String originalAttributeValue = original.getAttribute(attribute.getNodeName());
			if (originalAttributeValue == null
					|| !originalAttributeValue.equals(attribute.getNodeValue()))
			{
				return false;
			}

		}
		return true;
	}

	private static String readURLContent(URL url)
	{
		StringWriter sw = new StringWriter();
		try
		{
			// Decoded with the platform default charset. Each line, the last included, is
			// re-terminated with the platform line separator.
			BufferedReader bufRead = new BufferedReader(new InputStreamReader(url.openStream()));
			try
			{
				PrintWriter pw = new PrintWriter(sw);
				String line;
				while ((line = bufRead.readLine()) != null)
				{
					pw.println(line);
				}
			}
			finally
			{
				try { bufRead.close(); } catch (Exception e) {}
			}
		}
		catch (IOException ex)
		{
			throw new IllegalArgumentException("Invalid file given", ex);
		}
		return sw.toString();
	}
	
	/**
	 * This method takes an URL to an XML file, reads the variables defined in VAR tags and replaces their occurrences (###NAME###) with their values.
	 * @param url  location to file
	 * @return Document
	 */
	public static Document replaceVariablesAndParse(URL url)
	{
		try
		{
		    // The file is parsed once only to collect VAR definitions, so it must be well-formed
		    // before substitution. It is then read again as text, substituted and parsed a second
		    // time.
		    InputStream in = url.openStream();
			
			Document doc;
			try
			{
				doc = newBuilder().parse(in);
			}
			finally
			{
				in.close();
			}
			
			Map<String, String> vars = new HashMap<String, String>();
			parseVariables(doc, vars);
			
			String content = readURLContent(url);
			
			// replace all variables in text
			content = replaceVariables(content, vars);
			
			// parse file with replaced variables
			return getXmlDocumentFromString(content);
		}
		catch (Exception ex)
		{
			throw new IllegalArgumentException("Could not load document", ex);
		}
	}

	/**
	 * Replaces all found occurances of ###NAME### in content with the tokens found in vars.
	 * @param content plain text
	 * @param vars contains key value pairs for variables.
	 * @return
	 */
	private static String replaceVariables(String content, Map<String, String> vars)
	{
		for (Map.Entry<String, String> entry : vars.entrySet())
		{
			// This is a literal replacement, not a regex, applied once per variable in HashMap
			// order. A placeholder inside another variable's value is replaced only if its own
			// variable happens to come later.
			content = content.replace("###" + entry.getKey() + "###", entry.getValue());
		}
		return content;
	}

	/**
	 * Reads all Variables of VAR tag and saves them to the given map
	 * @param doc
	 * @param vars
	 */
    private static void parseVariables(Document doc, Map<String, String> vars)
    {
    	// parse variables
    	NodeList variables = doc.getElementsByTagName("VAR");
    	// VAR elements at any depth count, and Name and Value are required. For a repeated Name,
    	// the last one in document order wins.
    	for (int i=0; i < variables.getLength(); i++)
		{
			Node n = variables.item(i);
			String variableName = XmlUtil.requiredAttribute("Name", n);
			String variableValue = XmlUtil.requiredAttribute("Value", n);
			vars.put(variableName, variableValue);
		}
    }
	
	public static boolean hasAttribute(String name, Node node)
	{
		if (node == null)
		{
			throw new IllegalArgumentException("node is null");
		}
		if (name == null)
		{
			throw new IllegalArgumentException("name is null");
		}
		// Expects an element node, since other node types have no attribute map.
		return node.getAttributes().getNamedItem(name) != null;
	}
	
	/**
	 * This function reads the attribute <i>name</i> of a XML node <i>node</i>.
	 * 
	 * @param name is the name of the attribute
	 * @param node is the XML node.
	 * @return the value of the attribute.
	 */
	public static String requiredAttribute(String name, Node node)
	{
		if (node == null)
		{
			throw new IllegalArgumentException("node is null");
		}
		if (name == null)
		{
			throw new IllegalArgumentException("name is null");
		}
		
		NamedNodeMap attributes = node.getAttributes();
		if (attributes == null)
		{
			throw new IllegalStateException("attributes of node are null");
		}
		Node item = attributes.getNamedItem(name);
		if (item == null)
		{
			throw new IllegalArgumentException(String.format("Did not find expected attribute '%s' in node '%s'.", name, node.toString()));
		}
		return item.getNodeValue();
	}
	
	public static String optionalAttribute(String name, Node node, String defaultValue)
	{
		Node item = node.getAttributes().getNamedItem(name);
		if (item == null)
		{
			return defaultValue;
		}
		return item.getNodeValue();
	}

	public static Node getChildNode(String childName, Node node)
	{
		// Looks at direct children only, compares names ignoring case and returns the first match.
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeName().equalsIgnoreCase(childName))
			{
				return child;
			}
		}
		throw new IllegalArgumentException("Child with name '" + childName + "' not found.");
	}
	public static Node getOptionalChildNode(String childName, Node node)
	{
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeName().equalsIgnoreCase(childName))
			{
				return child;
			}
		}
		return null;
	}

	public static Element getSingleElement(Element parent, String elementName)
	{
		// Searches all descendants, not just children, and returns the first match in document
		// order.
		NodeList nodes = parent.getElementsByTagName(elementName);
		for (int i=0; i<nodes.getLength(); i++)
		{
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
			{
				return (Element) nodes.item(i);
			}
		}
		
		throw new IllegalStateException("Element " + elementName + " was not found in bus configuration");
	}	

	/**
	 * This method converts an XML node into ParameterSet.
	 * 
	 * @param node
	 *            XML node.
	 * @return ParameterSet
	 */
	public static ParameterSet createParameterSetFromNode(Node node)
	{
		if (node == null)
		{
			throw new IllegalArgumentException("node is null");
		}
		
		// Expects an element node. Namespace declarations are included as ordinary attributes.
		NamedNodeMap attributes = node.getAttributes();

		ParameterSet parameterSet = new ParameterSet();

		for (int j = 0; j < attributes.getLength(); j++)
		{
			Node attribute = attributes.item(j);
			String attributeName = attribute.getNodeName();
			String attributeValue = attribute.getNodeValue();

			parameterSet.put(attributeName, attributeValue);
		}

		return parameterSet;
	}

	public static void createAttribute(Node node, String name, String value)
	{
		if (node == null)
		{
			throw new IllegalArgumentException("node is null");
		}
		if (name == null)
		{
			throw new IllegalArgumentException("name is null");
		}
		if (value == null)
		{
			throw new IllegalArgumentException("value is null");
		}
		
		// setNamedItem replaces an existing attribute of the same name. The node must be an
		// element that has an owner document.
		NamedNodeMap attributes = node.getAttributes();
		Attr attribute = node.getOwnerDocument().createAttribute(name);
		attribute.setValue(value);
		attributes.setNamedItem(attribute);		
	}

	public static void removeIgnorableWhitespace(Document doc)
	{
		removeIgnorableWhitespace(doc.getDocumentElement());
	}
	
	public static void removeIgnorableWhitespace(Element e)
	{
		NodeList children = e.getChildNodes();
		// Starts at getLength(), where item returns null and nothing happens. Walking backwards
		// keeps removals from shifting the nodes still to visit.
		for (int i=children.getLength(); i >= 0; i--)
		{
			Node child = children.item(i);
			// CDATA sections are Text too, so whitespace-only CDATA is removed as well, while
			// comments are kept.
			if (child instanceof Text && ((Text)child).getData().trim().isEmpty())
			{
				e.removeChild(child);
			} else if (child instanceof Element) {
				removeIgnorableWhitespace((Element) child);
			}
		}
	}
}
