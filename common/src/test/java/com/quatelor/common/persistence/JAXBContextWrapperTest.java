/*
 * Round-trips an annotated object through the marshaller and unmarshaller that JAXBContextWrapper
 * hands out, checking both the exact XML fragment and the restored field values.
 */
package com.quatelor.common.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.jupiter.api.Test;

class JAXBContextWrapperTest {

	@XmlRootElement(name = "item")
	public static class Item {
		@XmlAttribute
		public String name;
		/**
		 * This public field has no annotation, so JAXB maps it to a child element by default,
		 * which is why the expected XML contains <count>7</count>.
		 */
		public int count;
	}

	@Test
	void marshalsAndUnmarshalsAnAnnotatedObject() throws Exception {
		JAXBContextWrapper wrapper = new JAXBContextWrapper(Item.class);
		Item item = new Item();
		item.name = "bolt";
		item.count = 7;
		StringWriter xml = new StringWriter();
		// Each use of the returned marshaller or unmarshaller happens while holding the wrapper's
		// monitor.
		synchronized (wrapper) {
			wrapper.getMarshaller().marshal(item, xml);
		}
		assertTrue(xml.toString().contains("<item name=\"bolt\"><count>7</count></item>"), xml.toString());

		Item back;
		synchronized (wrapper) {
			back = (Item) wrapper.getUnmarshaller().unmarshal(new StringReader(xml.toString()));
		}
		assertEquals("bolt", back.name);
		assertEquals(7, back.count);
	}
}
