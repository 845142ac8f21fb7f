/* Stand-in for the framework com.caltadex.core (not in the tree): values set at start-up. */
package com.caltadex.core;

import java.util.HashMap;
import java.util.Map;

public class Const {
	/** Real path of the web application, ending with a separator. */
	public static String APP_BASE_LOCATION = "";
	/** Name of the local scheduler container. */
	public static String CONTAINER_NAME = "local";
	/** "database", or the path of the settings file. */
	public static String CONFIG_LOCATION = "";
	/** The live settings; the same object as SmartHelper.getConfigProperties(). */
	public static Map<String, Object> serviceConfigMap = new HashMap<String, Object>();
}
