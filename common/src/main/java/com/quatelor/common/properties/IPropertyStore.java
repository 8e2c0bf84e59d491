package com.quatelor.common.properties;

import java.io.IOException;

/**
 * Key/value store. A changing setValue writes through to the backing file, which is why it can
 * throw IOException.
 */
public interface IPropertyStore {

	/**
	 * Returns the value to the given key
	 * 
	 * @param key
	 *            the key to get the value
	 * @return The value or null if there was an error
	 */
	String getValue(String key);

	/**
	 * returns the value to the given key or if the key dos not exist the
	 * defaultValue
	 * 
	 * @param key
	 *            the key to get the value
	 * @param defaultValue
	 *            the default value if the key does not exist
	 * @return the value of the key or the default value if the key does not
	 *         exist
	 */
	String getValue(String key, String defaultValue);

	/**
	 * Sets the value to the corresponding key and applies it into the file.
	 * 
	 * @param key
	 *            the key to set the value
	 * @param value
	 *            the value to set along with the key
	 * @throws IOException
	 *             if an IO error occurs in writing
	 */
	void setValue(String key, String value) throws IOException;

}
