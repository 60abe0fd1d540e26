/*
 * Declares the application's parameters. Each one has a name, a value type and a default. System
 * properties are registered as the first loader, followed by designer.properties if the system
 * class loader finds that file. Two system properties are also set as side effects.
 */
package solvitix;

import torn.util.prms.ParameterLoaders;
import torn.util.prms.Parameters;

public class Globals extends Parameters{

	/**
	 * Each row holds a parameter name, its value class and its default value. A null default means
	 * the parameter has no value unless a loader supplies one.
	 */
	private static final Object[][] basicParameters = {
		{"help.online_help_url",                  String.class, "http://help.example/index.html"},
		{"application.mode",                      String.class, "multiple-sites"},
		{"application.enable_auto_login",         Boolean.class,  Boolean.TRUE},
		{"application.projects",                  String.class, null},
		{"application.projects.base_path",        String.class, null},
		{"debug.check_libraries",                 Boolean.class,  Boolean.FALSE},
		{"debug.trace_queries",                   Boolean.class,  Boolean.FALSE},
		{"debug.enabled",                         Boolean.class,  Boolean.FALSE},
		{"debug.test_base_class",                 String.class, null},
	};

	// ==========================================================
	// Initialization
	// ==========================================================

	static void initParameters(){
		// Set before any loader is registered, so the value is in place before the parameters are
		// read.
		System.setProperty("database.query_timeout", "10"); // default query timeout
		registerParameterLoader(ParameterLoaders.systemParameterLoader(basicParameters));

		ClassLoader loader = ClassLoader.getSystemClassLoader();
		// The properties file loader is added only when designer.properties is present on the
		// system classpath.
		if(loader.getResource("designer.properties")!=null)
			registerParameterLoader(ParameterLoaders.propertiesFileParameterLoader(basicParameters, loader, "designer.properties", true));

		System.setProperty("program.icon", "icon/designer16x16.gif");
	}
}
