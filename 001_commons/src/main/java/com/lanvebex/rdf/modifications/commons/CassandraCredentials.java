package com.lanvebex.rdf.modifications.commons;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class is used to store the credentials to get access to Cassandra.
 * Credentials are persisted in a encrypted file on disk.
 */
public class CassandraCredentials extends Properties {
	private static final long serialVersionUID = -618814787442883989L;

	/**
	 * Both constants differ from BusCredentials, so the two credential sets use separate files.
	 */
	private static final String CREDS_PROP = "rdf.modifications.cassandra.creds";
	private static final String DEFAULT_CREDS = "rdfmodifications.cassandra.creds";

	/**
	 * Different properties persisted into the credentials file
	 */
	public static enum CassandraProperties {
		USER("rdf.modifications.cassandra.user"), PASSWORD("rdf.modifications.cassandra.password");
		private String key;

		private CassandraProperties(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	private Environment environment;

	/**
	 * Instantiate a new credentials.
	 * <p>
	 * If the path to the file where credentials will be persisted is not supplied through
	 * the {@value #CREDS_PROP} java property, nor supplied through the rdf_modifications_cassandra_creds
	 * environment variable, the current directory is used and the credentials are saved into a
	 * file name {@value #DEFAULT_CREDS}
	 */
	public CassandraCredentials() {
		environment = new Environment();
		initDefaults();
	}

	/**
	 * Same as the default constructor, but reads the properties from the supplied environment.
	 * 
	 * @param environment
	 */
	public CassandraCredentials(Environment environment) {
		this.environment = environment;
		initDefaults();
	}

	/**
	 * @return The user (login) to use for connection to Cassandra (Init to <code>null</code>, can be overriden
	 *         through {@link #setDefaultUser(String) setDefaultUser})
	 */
	public String getUser() {
		return getProperty(CassandraProperties.USER.getKey());
	}

	/**
	 * Supply a default value for the user (login) to use for connection to Cassandra.<br>
	 * Has no effect if value is already fixed for this instance (Already loaded from file or JVM properties)
	 * 
	 * @param user
	 */
	public void setDefaultUser(String user) {
		// Properties is a Hashtable, so a null user throws NullPointerException instead of being
		// ignored.
		putIfAbsent(CassandraProperties.USER.getKey(), user);
	}

	/**
	 * @return The password to use for connection to Cassandra (Init to <code>null</code>, can be
	 *         overriden through {@link #setDefaultPassword(String) setDefaultPassword})
	 */
	public String getPassword() {
		return getProperty(CassandraProperties.PASSWORD.getKey());
	}

	/**
	 * Supply a default value for the password to use for connection to Cassandra.<br>
	 * Has no effect if value is already fixed for this instance (Already loaded from file or JVM
	 * properties)
	 * 
	 * @param password
	 */
	public void setDefaultPassword(String password) {
		putIfAbsent(CassandraProperties.PASSWORD.getKey(), password);
	}

	/**
	 * No credential gets a fallback here. User and password must come from the environment,
	 * setDefault* or the file, or check() throws.
	 */
	private void initDefaults() {
		environment.setDefault(CREDS_PROP, DEFAULT_CREDS);

		initDefault(CassandraProperties.USER.getKey());
		initDefault(CassandraProperties.PASSWORD.getKey());
	}

	/**
	 * Absent environment values leave the key unset, which keeps setDefault* effective and lets
	 * check() detect the gap.
	 */
	private void initDefault(String key) {
		String prop = environment.getProperty(key);
		if (prop != null) {
			put(key, prop);
		}
	}

	/**
	 * Actually load the different credential properties from the credentials file
	 * 
	 * @throws IOException
	 */
	public void load() throws IOException {
		// A missing file is not an error. Values already in this instance remain, and file values
		// override them.
		CredentialsManager.load(credentialFilePath(), this);
	}

	/**
	 * Actually save the different credential properties into the credentials file
	 * 
	 * @throws IOException
	 */
	public void store() throws IOException {
		CredentialsManager.store(credentialFilePath(), this);
	}

	/**
	 * Check that all values have been initialized, at least by
	 * {@link #setDefaultUser(String) setDefaultUser(String)} or
	 * {@link #load() load()}
	 * 
	 * @throws RuntimeException if any value is missing
	 */
	public void check() {
		// This checks presence only, so empty values pass.
		for (CassandraProperties prop : CassandraProperties.values()) {
			if (!containsKey(prop.getKey())) {
				throw new RuntimeException("Missing credential property: " + prop.getKey());
			}
		}
	}

	private String credentialFilePath() {
		return environment.getProperty(CREDS_PROP);
	}

	public static void main(String[] args) {
		int argCount = args.length;

		// help() exits with status 1, so parsing never continues after it.
		if (argCount < 1 || 0 == args[0].compareToIgnoreCase("-h") || 0 == args[0].compareToIgnoreCase("-help")) {
			help();
		}

		Map<CassandraProperties, String> values = new HashMap<CassandraProperties, String>(2);
		// idx advances twice per pass, once for the name and once for the value. A value starting
		// with '-' is rejected.
		for (int idx = 0; idx < argCount; idx++) {
			String param = args[idx];
			if (!param.startsWith("-")) {
				System.out.println("Missing '-' on " + param);
				help();
			}
			idx++;
			if (argCount <= idx) {
				System.out.println("Missing value for " + param);
				help();
			}
			String value = args[idx];
			if (value.startsWith("-")) {
				System.out.println("Missing value for " + param);
				help();
			}
			switch (param) {
			case "-user":
				values.put(CassandraProperties.USER, value);
				break;
			case "-password":
				values.put(CassandraProperties.PASSWORD, value);
				break;
			default:
				System.out.println("Unexpected parameter : " + param);
				help();
			}
		}

		try {
			CassandraCredentials cc = new CassandraCredentials();
			// Loading before applying the arguments keeps properties not given on this call. The
			// last occurrence of a repeated name wins.
			cc.load();
			values.forEach((k,v) -> cc.setProperty(k.getKey(), v));
			cc.store();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Error during credentials generation. The modifications are not done.");
			// Exit status 3 is used for I/O failures and 1 for usage errors.
			System.exit(3);
		}
	}

	private static void help() {
		System.out.println("Modifies a rdf modifications Cassandra credentials.");
		System.out.println("This tool can be called several times to specifiy the values in many steps");
		System.out.println("Usage: java com.lanvebex.rdf.modifications.commons.CassandraCredentials -param1 value1 -param2 value2...");
		System.out.println();
		System.out.println("The target file must be specified either through (and in preferred order):");
		System.out.println(" * the " + CREDS_PROP + " property on the JVM (using -D" + CREDS_PROP + "=PATH_TO_FILE)");
		System.out.println(" * the " + CREDS_PROP.replace('.', '_') + " system environment variable");
		System.out.println("If none of them is set, the credentials will be saved in the current directory in the '"
				+ DEFAULT_CREDS + "' file.");
		System.out.println();
		System.out.println("Available parameters are :");
		System.out.println(" * user (mandatory for the connection to work)");
		System.out.println(" * password (mandatory for the connection to work)");

		System.exit(1);
	}

}
