package com.lanvebex.rdf.modifications.commons;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class is used to store the credentials to get access to the message bus.
 * Credentials are persisted in a encrypted file on disk.
 */
public class BusCredentials extends Properties {
	/**
	 * Same value as in CassandraCredentials; it only matters if instances of this class are
	 * serialized.
	 */
	private static final long serialVersionUID = -618814787442883989L;

	private static final String CREDS_PROP = "rdf.modifications.bus.creds";
	private static final String DEFAULT_TOPIC = "Topic.UserGroupService.UserGroupSync";
	private static final String DEFAULT_CREDS = "rdfmodifications.creds";

	/**
	 * Different properties persisted into the credentials file
	 */
	public static enum CredentialProperties {
		TOPIC("rdf.modifications.bus.topic"), USER("rdf.modifications.bus.user"), PASSWORD(
				"rdf.modifications.bus.password"), BROKER("rdf.modifications.bus.broker");
		private String key;

		private CredentialProperties(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Source of the file-path property and of the initial credential values, read once at
	 * construction.
	 */
	private Environment environment;

	/**
	 * Instantiate a new credentials.
	 * <p>
	 * If the path to the file where credentials will be persisted is not supplied through
	 * the {@value #CREDS_PROP} java property, nor supplied through the rdf_modifications_bus_creds
	 * environment variable, the current directory is used and the credentials are saved into a
	 * file name {@value #DEFAULT_CREDS}
	 */
	public BusCredentials() {
		environment = new Environment();
		initDefaults();
	}

	/**
	 * Same as the default constructor, but reads the properties from the supplied environment.
	 * 
	 * @param environment
	 */
	public BusCredentials(Environment environment) {
		this.environment = environment;
		initDefaults();
	}

	/**
	 * @return The delivery topic for rdf modifications (Init to {@value #DEFAULT_TOPIC}, can be overriden through
	 *         {@link #setDefaultTopic(String) setDefaultTopic})
	 */
	public String getTopic() {
		return getProperty(CredentialProperties.TOPIC.getKey());
	}

	/**
	 * Supply a default value for the delivery topic.<br>
	 * Has no effect if value is already fixed for this instance.
	 * 
	 * @param topic
	 */
	public void setDefaultTopic(String topic) {
		// Properties is a Hashtable, so a null topic throws NullPointerException instead of being
		// ignored.
		putIfAbsent(CredentialProperties.TOPIC.getKey(), topic);
	}

	/**
	 * @return The user (login) to use for connection to the message bus (Init to <code>null</code>, can be overriden
	 *         through {@link #setDefaultUser(String) setDefaultUser})
	 */
	public String getUser() {
		return getProperty(CredentialProperties.USER.getKey());
	}

	/**
	 * Supply a default value for the user (login) to use for connection to the message bus.<br>
	 * Has no effect if value is already fixed for this instance (Already loaded from file or JVM properties)
	 * 
	 * @param user
	 */
	public void setDefaultUser(String user) {
		putIfAbsent(CredentialProperties.USER.getKey(), user);
	}

	/**
	 * @return The password to use for connection to the message bus (Init to <code>null</code>, can be overriden through
	 *         {@link #setDefaultPassword(String) setDefaultPassword})
	 */
	public String getPassword() {
		return getProperty(CredentialProperties.PASSWORD.getKey());
	}

	/**
	 * Supply a default value for the password to use for connection to the message bus.<br>
	 * Has no effect if value is already fixed for this instance (Already loaded from file or JVM properties)
	 * 
	 * @param password
	 */
	public void setDefaultPassword(String password) {
		putIfAbsent(CredentialProperties.PASSWORD.getKey(), password);
	}

	/**
	 * @return The address of the message bus to connect to (Init to <code>null</code>, can be overriden through
	 *         {@link #setDefaultBroker(String) setDefaultBroker})
	 */
	public String getBroker() {
		return getProperty(CredentialProperties.BROKER.getKey());
	}

	/**
	 * Supply a default value for the address of the message bus to connect to.<br>
	 * Has no effect if value is already fixed for this instance (Already loaded from file or JVM properties)
	 * 
	 * @param broker
	 */
	public void setDefaultBroker(String broker) {
		putIfAbsent(CredentialProperties.BROKER.getKey(), broker);
	}

	/**
	 * The file-path default is registered with the environment before any credential is read, so
	 * load() and store() always resolve the path through CREDS_PROP.
	 */
	private void initDefaults() {
		environment.setDefault(CREDS_PROP, DEFAULT_CREDS);

		// Topic is the only credential that always gets a value here, so check() never reports it
		// missing. The other three stay absent unless the environment has them.
		initDefault(CredentialProperties.TOPIC.getKey(), DEFAULT_TOPIC);
		initDefault(CredentialProperties.USER.getKey());
		initDefault(CredentialProperties.PASSWORD.getKey());
		initDefault(CredentialProperties.BROKER.getKey());
	}

	/**
	 * A key is put only when the environment value is non-null, because Hashtable rejects null
	 * values. An absent key can still be filled by setDefault* or load(), and check() reports it
	 * if nothing fills it.
	 */
	private void initDefault(String key) {
		String prop = environment.getProperty(key);
		if (prop != null) {
			put(key, prop);
		}
	}

	private void initDefault(String key, String defValue) {
		String prop = environment.getProperty(key, defValue);
		put(key, prop);
	}

	/**
	 * Actually load the different credential properties from the credentials file
	 * 
	 * @throws IOException
	 */
	public void load() throws IOException {
		// Properties.load overwrites keys it finds, so file values replace the values from the
		// environment. A missing file leaves this instance unchanged.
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
	 * {@link #setDefaultTopic(String) setDefaultTopic(String)} or
	 * {@link #load() load()}
	 * 
	 * @throws RuntimeException if any value is missing
	 */
	public void check() {
		// This checks only that each key is present, so an empty string passes.
		for (CredentialProperties prop : CredentialProperties.values()) {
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

		// help() ends the JVM with status 1, so no code after any help() call runs.
		if (argCount < 1 || 0 == args[0].compareToIgnoreCase("-h") || 0 == args[0].compareToIgnoreCase("-help")) {
			help();
		}

		Map<CredentialProperties, String> values = new HashMap<CredentialProperties, String>(4);
		// Arguments are read in pairs, and idx is also advanced inside the body. For example,
		// "-user u1 -password p1" gives two entries.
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
			// A value cannot begin with '-', because it would be taken for a missing value.
			if (value.startsWith("-")) {
				System.out.println("Missing value for " + param);
				help();
			}
			// Names are matched case-sensitively, unlike -h and -help. A repeated name keeps its
			// last value.
			switch (param) {
			case "-topic":
				values.put(CredentialProperties.TOPIC, value);
				break;
			case "-user":
				values.put(CredentialProperties.USER, value);
				break;
			case "-password":
				values.put(CredentialProperties.PASSWORD, value);
				break;
			case "-broker":
				values.put(CredentialProperties.BROKER, value);
				break;
			default:
				System.out.println("Unexpected parameter : " + param);
				help();
			}
		}

		try {
			BusCredentials bc = new BusCredentials();
			// The file is loaded first so properties not given on this call keep their stored
			// values. This lets the tool be run several times, one value at a time.
			bc.load();
			// setProperty overrides existing values, unlike the setDefault* methods.
			values.forEach((k,v) -> bc.setProperty(k.getKey(), v));
			bc.store();
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Error during credentials generation. The modifications are not done.");
			// Status 3 marks an I/O failure, while status 1 marks a usage error.
			System.exit(3);
		}
	}

	private static void help() {
		System.out.println("Modifies a rdf modifications message bus credentials.");
		System.out.println("This tool can be called several times to specifiy the values in many steps");
		System.out.println("Usage : RDFModificationCredentials -param1 value1 -param2 value2...");
		System.out.println();
		System.out.println("The target file must be specified either through (and in preferred order):");
		System.out.println(" * the " + CREDS_PROP + " property on the JVM (using -D" + CREDS_PROP + "=PATH_TO_FILE)");
		System.out.println(" * the " + CREDS_PROP.replace('.', '_') + " system environment variable");
		System.out.println("If none of them is set, the credentials will be saved in the current directory in the '"
				+ DEFAULT_CREDS + "' file.");
		System.out.println();
		System.out.println("Available parameters are :");
		System.out.println(" * topic (defaults to VirtualTopic.UserGroupService.UserGroupSync)");
		System.out.println(" * user (mandatory for the connection to work)");
		System.out.println(" * password (mandatory for the connection to work)");
		System.out.println(" * broker (mandatory for the connection to work)");

		System.exit(1);
	}

}
