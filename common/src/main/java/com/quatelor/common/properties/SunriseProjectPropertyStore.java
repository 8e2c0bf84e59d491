package com.quatelor.common.properties;

import java.io.File;
import java.io.IOException;

/**
 * Property store for keeping project relevant data is <code>key&lt;=&gt;value
 * </code> pairs.
 * <p>
 * A store is created with a property file <code>null</code>, the reference value
 * from the class {@link SunriseProjectPropertyConstants} are used.
 * <p>
 * Otherwise the a property file can be parsed and the contained data read from
 * it.
 */
public class SunriseProjectPropertyStore extends ProjectPropertyStore {

	/**
	 * Constructor
	 * 
	 * @param propertyFile
	 *            the file where the data is stored in key/value pairs
	 * @param defaultValues
	 *            the values to use when creating a new propertyFile
	 * @throws IOException
	 *             if an file can't be found or created or another io error
	 *             occured.
	 */
	public SunriseProjectPropertyStore(File propertyFile, String defaultValues)
			throws IOException {
		super(propertyFile, defaultValues);
	}

	/**
	 * Store without a file: getters see only their fallbacks and setters throw
	 * IllegalStateException.
	 */
	public SunriseProjectPropertyStore(String defaultValues) {
		super(defaultValues);
	}

	/**
	 * Returns the external control flag from the property store.
	 * 
	 * @return the 'external control' flag value stored in the property store or
	 *         {@link SunriseProjectPropertyConstants#DEFAULT_EXTERNAL_CONTROL}
	 *         if not defined.
	 */
	public boolean getExternalControlFlag() {
		// An absent key reads as "false". Any value other than "true", ignoring case, also yields
		// false: "TRUE" gives true, "yes" gives false.
		return Boolean.parseBoolean(getValue(
				SunriseProjectPropertyConstants.PROPERTY_EXTERNAL_CONTROL,
				SunriseProjectPropertyConstants.DEFAULT_EXTERNAL_CONTROL
						.toString()));
	}

	/**
	 * @param externalControlFlag
	 *            the external control flag to store in the property store.
	 * @throws IOException
	 *             if an IO error occurred writing the stored information to the
	 *             file.
	 */
	public void setExternalControlFlag(boolean externalControlFlag)
			throws IOException {
		// Stored as "true" or "false". Setting the current value writes nothing.
		setValue(SunriseProjectPropertyConstants.PROPERTY_EXTERNAL_CONTROL,
				Boolean.toString(externalControlFlag));
	}

	public String getDefaultApplication() {
		// Unlike the flag getter, these getters pass no fallback: an absent key returns null, not
		// DEFAULT_APPLICATION_DEFAULT or DEFAULT_IO.
		return getValue(SunriseProjectPropertyConstants.PROPERTY_DEFAULT_APPLICATION);
	}

	public void setDefaultApplication(final String classPath)
			throws IOException {
		// Every setter rewrites the whole property file when the value changes, and throws
		// IllegalStateException on a store without a file.
		this.setValue(SunriseProjectPropertyConstants.PROPERTY_DEFAULT_APPLICATION,
				classPath);
	}

	public String getIoGroupAppStart() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_APP_START);
	}

	public void setIoGroupAppStart(final String ioGroupAppStart)
			throws IOException {
		setValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_APP_START,
				ioGroupAppStart);
	}

	public String getIoInputAppStart() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_INPUT_APP_START);
	}

	public void setIoInputAppStart(final String ioInputAppStart)
			throws IOException {
		setValue(SunriseProjectPropertyConstants.PROPERTY_IO_INPUT_APP_START,
				ioInputAppStart);
	}

	public String getIoGroupAppEnable() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_APP_ENABLE);
	}

	public void setIoGroupAppEnable(final String ioGroupAppEnable)
			throws IOException {
		setValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_APP_ENABLE,
				ioGroupAppEnable);
	}

	public String getIoInputAppEnable() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_INPUT_APP_ENABLE);
	}

	public void setIoInputAppEnable(final String ioInputAppEnable)
			throws IOException {
		setValue(SunriseProjectPropertyConstants.PROPERTY_IO_INPUT_APP_ENABLE,
				ioInputAppEnable);
	}

	public String getIoGroupAutExtAppReadyToStart() {
		// Group part of the ready-to-start pair. Its output part is read by
		// getIoOutputAutExtAppReadyToStart.
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_AUTEXT_APPREADYTOSTART);
	}

	public void setIoGroupAutExtAppReadyToStart(
			final String ioGroupAutExtAppReadyToStart) throws IOException {
		setValue(
				SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_AUTEXT_APPREADYTOSTART,
				ioGroupAutExtAppReadyToStart);
	}

	public String getIoOutputAutExtAppReadyToStart() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_OUTPUT_AUTEXT_APPREADYTOSTART);
	}

	public void setIoOutputAutExtAppReadyToStart(
			final String ioOutputAutExtAppReadyToStart) throws IOException {
		setValue(
				SunriseProjectPropertyConstants.PROPERTY_IO_OUTPUT_AUTEXT_APPREADYTOSTART,
				ioOutputAutExtAppReadyToStart);
	}

	public String getIoGroupDefaultAppError() {
		// Group and output keys are stored independently. Nothing here keeps the pair consistent.
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_DEFAULTAPP_ERROR);
	}

	public void setIoGroupDefaultAppError(final String ioGroupDefaultAppError)
			throws IOException {
		setValue(
				SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_DEFAULTAPP_ERROR,
				ioGroupDefaultAppError);
	}

	public String getIoOutputDefaultAppError() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_OUTPUT_DEFAULTAPP_ERROR);
	}

	public void setIoOutputDefaultAppError(final String ioOutputDefaultAppError)
			throws IOException {
		setValue(
				SunriseProjectPropertyConstants.PROPERTY_IO_OUTPUT_DEFAULTAPP_ERROR,
				ioOutputDefaultAppError);
	}

	public String getIoGroupStationError() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_STATION_ERROR);
	}

	public void setIoGroupStationError(final String ioGroupStationError)
			throws IOException {
		setValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_STATION_ERROR,
				ioGroupStationError);
	}

	public String getIoOutputStationError() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_OUTPUT_STATION_ERROR);
	}

	public void setIoOutputStationError(final String ioOutputStationError)
			throws IOException {
		setValue(SunriseProjectPropertyConstants.PROPERTY_IO_OUTPUT_STATION_ERROR,
				ioOutputStationError);
	}

	public String getIoGroupAutExtActive() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_AUTEXT_ACTIVE);
	}

	public void setIoGroupAutExtActive(final String ioGroupAutExtActive)
			throws IOException {
		setValue(SunriseProjectPropertyConstants.PROPERTY_IO_GROUP_AUTEXT_ACTIVE,
				ioGroupAutExtActive);
	}

	public String getIoOutputAutExtActive() {
		return getValue(SunriseProjectPropertyConstants.PROPERTY_IO_OUTPUT_AUTEXT_ACTIVE);
	}

	public void setIoOutputAutExtActive(final String ioOutputAutExtActive)
			throws IOException {
		setValue(SunriseProjectPropertyConstants.PROPERTY_IO_OUTPUT_AUTEXT_ACTIVE,
				ioOutputAutExtActive);
	}
}
