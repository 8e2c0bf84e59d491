package com.quatelor.common.properties;

import java.util.Arrays;
import java.util.List;

/**
 * Constants with property keys, default values and keys with default values for
 * the sunrise property store
 * 
 */
public final class SunriseProjectPropertyConstants {

	/**
	 * Default value for external Control
	 */
	public static final Boolean DEFAULT_EXTERNAL_CONTROL = false;

	/**
	 * relative path to the project's config file within the project's
	 * sub-directory
	 */
	public static final String PROJECT_CONFIG_PROPERTIES_FILE = ".Sunrise/sunrise.properties";

	/**
	 * property key for 'external control' setting.
	 */
	public static final String PROPERTY_EXTERNAL_CONTROL = "externalControl";

	/**
	 * Default values for this property store. Note, that this isn't the
	 * property in general!
	 */
	public static final String DEFAULT_VALUES = PROPERTY_EXTERNAL_CONTROL + "="
			+ DEFAULT_EXTERNAL_CONTROL;

	/**
	 * property key for default application setting.
	 */
	public static final String PROPERTY_DEFAULT_APPLICATION = "defaultApplication";

	/**
	 * property key for API: application start IO-group.
	 */
	public static final String PROPERTY_IO_GROUP_APP_START = "ioGroupAppStart";

	/**
	 * property key for API: application start IO-input.
	 */
	public static final String PROPERTY_IO_INPUT_APP_START = "ioInputAppStart";

	/**
	 * property key for API: application enable IO-group.
	 */
	public static final String PROPERTY_IO_GROUP_APP_ENABLE = "ioGroupAppEnable";

	/**
	 * property key for API: application enable IO-input.
	 */
	public static final String PROPERTY_IO_INPUT_APP_ENABLE = "ioInputAppEnable";

	/**
	 * property key for API: application ready to start IO-group.
	 */
	public static final String PROPERTY_IO_GROUP_AUTEXT_APPREADYTOSTART = "ioGroupAutExtAppReadyToStart";
	/**
	 * Output key paired with the group key above.
	 */
	public static final String PROPERTY_IO_OUTPUT_AUTEXT_APPREADYTOSTART = "ioOutputAutExtAppReadyToStart";

	/**
	 * property key for API: default application error IO-group.
	 */
	public static final String PROPERTY_IO_GROUP_DEFAULTAPP_ERROR = "ioGroupDefaultAppError";
	/**
	 * Output key paired with the group key above.
	 */
	public static final String PROPERTY_IO_OUTPUT_DEFAULTAPP_ERROR = "ioOutputDefaultAppError";

	/**
	 * property key for API: station error IO-group.
	 */
	public static final String PROPERTY_IO_GROUP_STATION_ERROR = "ioGroupStationError";
	/**
	 * Output key paired with the group key above.
	 */
	public static final String PROPERTY_IO_OUTPUT_STATION_ERROR = "ioOutputStationError";

	/**
	 * property key for API: AUT_EXT_ACTIVE IO-group.
	 */
	public static final String PROPERTY_IO_GROUP_AUTEXT_ACTIVE = "ioGroupAutExtActive";
	/**
	 * Output key paired with the group key above.
	 */
	public static final String PROPERTY_IO_OUTPUT_AUTEXT_ACTIVE = "ioOutputAutExtActive";

	/**
	 * default value for default application setting.
	 */
	public static final String DEFAULT_APPLICATION_DEFAULT = "";

	/**
	 * default empty value for IO port group / number.
	 */
	public static final String DEFAULT_IO = "";

	/**
	 * Arrays.asList gives a fixed-size list. add and remove throw, but set replaces elements in
	 * place for every user of this constant.
	 */
	public static final List<String> RESERVABLE_OUTPUT_GROUP_NAME_PROPERTIES = Arrays
			.asList(new String[] { PROPERTY_IO_GROUP_AUTEXT_ACTIVE,
					PROPERTY_IO_GROUP_AUTEXT_APPREADYTOSTART,
					PROPERTY_IO_GROUP_DEFAULTAPP_ERROR,
					PROPERTY_IO_GROUP_STATION_ERROR });

	/**
	 * Same signal order as the group list above, so index i pairs a group key with its output key.
	 */
	public static final List<String> RESERVABLE_OUTPUT_IO_NAME_PROPERTIES = Arrays
			.asList(new String[] { PROPERTY_IO_OUTPUT_AUTEXT_ACTIVE,
					PROPERTY_IO_OUTPUT_AUTEXT_APPREADYTOSTART,
					PROPERTY_IO_OUTPUT_DEFAULTAPP_ERROR,
					PROPERTY_IO_OUTPUT_STATION_ERROR });

	/**
	 * util-class
	 */
	private SunriseProjectPropertyConstants() {
		// Private constructor: this class holds only constants.
		super();
	}
}
