package com.quatelor.common.properties;

import java.io.File;
import java.io.IOException;

/**
 * Factory for creating different property stores.
 */
public final class PropertyStoreFactory {

	/**
	 * utility class
	 */
	private PropertyStoreFactory() {
		// Private constructor: this class has only static factory methods.
		super();
	}

	/**
	 * Generates a project properties object. When a property file is given, it
	 * is loaded and the properties are set accordingly.
	 * <p>
	 * If the default values are no needed the given string must be
	 * <code>null</code>.
	 * 
	 * @param defaultValues
	 *            the default values which should be used for the new file
	 * 
	 * @param propertyFile
	 *            the property file or <code>null</code>
	 * 
	 * @throws IOException
	 *             if the file exists, but loading the properties fails.
	 * @return the generated default property store
	 */
	public static IPropertyStore createProjectPropertyStore(
			final File propertyFile, final String defaultValues)
			throws IOException {
		// With a null file, the store reads nothing and every changing setValue throws
		// IllegalStateException.
		return new ProjectPropertyStore(propertyFile, defaultValues);
	}

	/**
	 * Factory method for a property store with sunrise default values, but
	 * without any file reference. This is useful, when a property store must be
	 * used without a property file.
	 * 
	 * @return a new {@link SunriseProjectPropertyStore} with sunrise default
	 *         values without any property file associated.
	 */
	public static SunriseProjectPropertyStore createDefaultSunriseProjectPropertyStore() {
		// No file is attached and nothing is loaded. Getters that take a fallback still return it.
		// DEFAULT_VALUES is the single row "externalControl=false".
		return new SunriseProjectPropertyStore(
				SunriseProjectPropertyConstants.DEFAULT_VALUES);
	}

	/**
	 * Factory method for sunrise property store
	 * 
	 * @param propertyFile
	 *            the property file of sunrise or <code>null</code>
	 * @return returns the sunrise property store
	 * @throws IOException
	 *             if the file exists, but loading the properties fails.
	 */
	public static SunriseProjectPropertyStore createSunriseProjectPropertyStore(
			final File propertyFile) throws IOException {
		// The defaults are written only if this file does not exist and gets created by a later
		// write.
		return new SunriseProjectPropertyStore(propertyFile,
				SunriseProjectPropertyConstants.DEFAULT_VALUES);
	}
}
