package com.quatelor.common.persistence;

import java.util.Collections;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * JAXB context wrapper
 * <p>
 * Delivers marshaller and unmarshaller for converting objects from and to an
 * XML representation. Both are configured with default settings (no additional
 * settings are done!).
 * <p>
 * The contract implemented by this class is, that if access to the marshaller
 * or unmarshaller is needed, that this will be done with a lock on the
 * object's monitor (the monitor is from the type
 * {@link JAXBContextWrapper}).<br>
 * This way the owning side can lock the monitor as long as needed with a
 * <code>synchronized</code> clause and nobody else can mess around with the
 * marshaller / unmarshaller in between.
 * <p>
 * Implementation should be thread safe!
 */
public class JAXBContextWrapper {

	private Marshaller _marshaller;
	private Unmarshaller _unmarshaller;
	private JAXBContext _jaxbContext = null;

	/**
	 * Constructor.
	 * 
	 * @param clazz
	 *            class to marshal or unmarshal.
	 * @throws JAXBException
	 *             if anything went wrong in creating the JAXB context for the
	 *             specified class.
	 */
	public JAXBContextWrapper(Class<?> clazz) throws JAXBException {
		// No context properties are passed, so the context uses JAXB defaults only.
		Map<String, Object> emptyMap = Collections.emptyMap();
		_jaxbContext = JAXBContext.newInstance(new Class<?>[] { clazz },
				emptyMap);
	}

	/**
	 * Returns the contained marshaller or creates a new one if needed.
	 * 
	 * @return the contained marshaller or a newly created one.
	 */
	public synchronized Marshaller getMarshaller() throws JAXBException {
		// Created once and then reused. JAXB marshallers and unmarshallers are not thread-safe, so
		// callers must hold this object's monitor for the whole time they use the returned
		// instance.
		if (_marshaller == null) {
			_marshaller = _jaxbContext.createMarshaller();
		}
		return _marshaller;
	}

	/**
	 * Returns the contained unmarshaller or creates a new one if needed.
	 * 
	 * @return the contained unmarshaller or a newly created one.
	 */
	public synchronized Unmarshaller getUnmarshaller() throws JAXBException {
		// Same rule as the marshaller: one lazily created instance that must be used under this
		// object's monitor.
		if (_unmarshaller == null) {
			_unmarshaller = _jaxbContext.createUnmarshaller();
		}
		return _unmarshaller;
	}
}
