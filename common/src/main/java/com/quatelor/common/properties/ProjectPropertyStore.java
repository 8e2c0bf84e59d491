package com.quatelor.common.properties;

import com.quatelor.common.CommonUtil;
import com.quatelor.common.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for accessing key/value pairs from a property file of a project.
 * <p>
 * If a file must be created some default values can be used. For that a default
 * values string must be given to the constructor.
 * <p>
 * The default values string contains key/value pairs separated by ='s in one
 * row. An arbitrary number of rows is allowed.
 * <p>
 * The default values are added to the store only when the property file is
 * created; keys already present in the store are not overruled by them.
 * {@link #loadProperties()} only reads the present property file.
 * <p>
 * Provides synchronized access to the property file.
 */
public class ProjectPropertyStore implements IPropertyStore {

	private static final Logger LOG = LoggerFactory
			.getLogger(ProjectPropertyStore.class);
	/**
	 * Replaced rather than cleared by loadProperties(), so keys removed from the file disappear
	 * from memory.
	 */
	private Properties _properties = new Properties();
	// the property file of the store
	private File _propertyFile;
	/**
	 * Read only when the property file is first created. Loading an existing file never applies
	 * these values.
	 */
	private String _defaultValues = null;

	/**
	 * ctor with default values creation
	 * 
	 * @param defaultValues
	 *            string with default values
	 */
	public ProjectPropertyStore(String defaultValues) {
		// This store has no file: nothing is loaded, and setValue fails with
		// IllegalStateException.
		_defaultValues = defaultValues;
	}

	/**
	 * Constructor
	 * 
	 * @param propertyFile
	 *            the file where the data is stored in key/value pairs
	 * @param defaultValues
	 *            the values to be used when creating a new propertyFile
	 * @throws IOException
	 *             if an file can't be found or created or another io error
	 *             occured.
	 */
	public ProjectPropertyStore(File propertyFile, String defaultValues)
			throws IOException {
		this(defaultValues);

		_propertyFile = propertyFile;
		// A missing file is not created here. The store just starts empty.
		loadProperties();
	}

	private void writeProperties() throws IOException {
		if (_propertyFile == null) {
			throw new IllegalStateException(
					"Cannot save properties on a default-only store. "
							+ "No property file was given!");
		}
		FileOutputStream out = null;
		try {
			// The file is created on the first write. Creating it merges the defaults into memory
			// first, so the saved file holds the defaults plus the value just set.
			if (!_propertyFile.exists()) {
				createPropertyFile();
			}
			out = new FileOutputStream(_propertyFile);
			_properties.store(out, null);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * will be called when an nonexisting project property file should be
	 * created. Adds the default values to the store if any were given.
	 * 
	 * @throws IOException
	 *             if creating the property file went wrong
	 */
	private void createPropertyFile() throws IOException {
		if (_propertyFile.exists()) {
			LOG.warn("Could not create propertyFile {} because it is already existing!",
					_propertyFile);
			return;
		}

		try {
			// Creates the file, and its directories, with empty content.
			FileUtil.createAndFillFileAndDir(_propertyFile, "");
			if (_defaultValues != null) {
				loadDefaultValues();
			}
		} catch (IOException e) {
			LOG.error(
					"could not create propertyFile {} with default values: {}",
					_propertyFile, _defaultValues);
			throw e;
		}
	}

	private synchronized void loadDefaultValues() {
		// split by line separator
		String[] keyValuePairs = _defaultValues.split("\n");
		for (String keyValuePair : keyValuePairs) {
			// split each line by '='
			String[] entry = keyValuePair.split("=");
			// Only "key=value" is accepted. "a=" and empty rows give one part, and "a=b=c" gives
			// three. All of them are logged and skipped.
			if (entry.length == 2) {
				// Keys already in memory win, so the value that triggered the file creation is not
				// overwritten by a default.
				if (!_properties.containsKey(entry[0])) {
					_properties.setProperty(entry[0], entry[1]);
				}
			} else {
				LOG.warn("Error while trying to parse default values {} at entry {}",
						_defaultValues, keyValuePair);
			}
		}
	}

	@Override
	public synchronized String getValue(final String key) {
		return _properties.getProperty(key);
	}

	@Override
	public synchronized String getValue(final String key,
			final String defaultValue) {
		return _properties.getProperty(key, defaultValue);
	}

	@Override
	public synchronized void setValue(final String key, final String value)
			throws IOException {
		// An unchanged value causes no file write.
		if (!CommonUtil.objectEquals(_properties.get(key), value)) {
			_properties.setProperty(key, value);
			// Memory is updated before writing, so after an IOException the new value is still
			// held in memory.
			writeProperties();
		}
	}

	/**
	 * @throws IOException
	 *             if an IO error occurred while reading the property file.
	 */
	public final synchronized void loadProperties() throws IOException {
		FileInputStream in = null;
		// A fresh instance is created before reading, so a failed read leaves an empty or partly
		// read set.
		_properties = new Properties();
		try {
			if (_propertyFile != null && _propertyFile.exists()) {
				in = new FileInputStream(_propertyFile);
				_properties.load(in);
			} else {
				LOG.debug("Properties file not found");
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Ensures that the property file is created.
	 * 
	 * @return true if the property file didn't exist and was created false if
	 *         the file was already existing
	 * @throws IOException
	 *             if the creation of the property file couldn't be handled or
	 *             anything else went wrong
	 */
	public synchronized boolean checkPropertyFile() throws IOException {
		// A newly created file is empty. The defaults exist only in memory until the next changing
		// setValue writes the file.
		if (!_propertyFile.exists()) {
			createPropertyFile();
			return true;
		}
		return false;
	}
}
