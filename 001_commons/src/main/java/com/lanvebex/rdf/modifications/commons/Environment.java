package com.lanvebex.rdf.modifications.commons;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;

/**
 * This class enables to manipulate application properties, wether defined:
 * <ul>
 * <li>In default properties (specific to a given application)
 * <li>As system environment variables (using format : "var1.var2" => "var1_var2")
 * <li>As system properties at process level
 * <li>As user properties, for which a file override is available
 * </ul>
 * In increasing precedence order.
 * <p>
 * This class also enables to replace variables in strings: difference between
 * variables and properties is that properties can have default values, whereas
 * variables refer to an existing value.
 */
public class Environment {
	/** Default values for the application */
	private Properties	defaultProperties ;
	/** Variables for the application */
	private Properties	userProperties		= new Properties() ;
	/** Variables for the System */
	private Properties	systemProperties	= System.getProperties() ;
	/** Variables for the execution context */
	private Map<String, String> env = System.getenv();

	/**
	 * Build an Environment for the application with its default properties
	 */
	public Environment() {
		// Delegates with null so the default set starts empty; cast is needed because the call
		// would otherwise be ambiguous with the copy constructor.
		this( (Properties) null );
	}

	/**
	 * Build an Environment for the application, taking in account its default properties.
	 * This Constructor does not copy this Environment properties set (!yes, it's weird)
	 * 
	 * @param clone The environment whose property sets are shared
	 */
	public Environment( final Environment clone ) {
		// All four sets are shared by reference, so setProperty or setDefault on either instance
		// is seen by both; only setEnv and setSystemProperties rebind a single instance.
		defaultProperties	= clone.defaultProperties;
		userProperties		= clone.userProperties;
		env 				= clone.env;
		systemProperties	= clone.systemProperties;
	}

	/**
	 * Constructor for loading default values
	 *
	 * @param defaults A Properties set to load, null to avoid
	 */
	public Environment( final Properties defaults ) {
		// The given set becomes the fallback of a fresh Properties, so later setDefault calls
		// never write into the caller's object but its values stay visible.
		defaultProperties = null != defaults ? new Properties( defaults ) : new Properties();
	}

	/**Intended to be used at environment building time*/
	public void setDefaults( final Properties defaults ) {
		// Keys from an earlier defaults set are kept; a key present in both ends with the new
		// value.
		defaultProperties.putAll( defaults );
	}

	/**Intended to be used at environment building time*/
	public void setDefault(String property, Object value) {
		defaultProperties.setProperty( property, String.valueOf( value ) );
	}

	/** To modify the environment context */
	public void setEnv( final Map<String, String> e ) {
		env = e ;
	}

	/** To modify or delete system properties, especially for testing purpose */
	public void setSystemProperties( final Properties sp ) {
		systemProperties = sp ;
	}

	/**
	 * Get a property (first look in user properties, then in system properties,
	 * then in environment variables, then in default properties) or null if not available
	 *
	 * @param propertyKey The key of the property as maintained in the properties
	 *                    file
	 *
	 * @return Null if no property is available for this key
	 */
	public String getProperty( final String propertyKey ) {
		// Lookup order is user, system, environment, defaults; the first non-null wins, so an
		// empty string set at a higher level hides lower values.
		String value = userProperties.getProperty( propertyKey );
		if ( null == value ) {
			value = systemProperties.getProperty( propertyKey );
			if ( null == value ) {
				// Environment names use underscores for dots, e.g.
				// "rdf.modifications.kafka.broker" is read from rdf_modifications_kafka_broker.
				value = env.get( asEnvironmentVariable( propertyKey ) );
				if ( null == value ) value = defaultProperties.getProperty( propertyKey );
			}
		}
		return value ;
	}

	/** Replace any variable in the input string, denoted by '${...}' syntax */
	public String replaceVariables( final String input ) {
		return replaceVariables( input, null );
	}
	/** Replace any variable in the input string, denoted by '${...}' syntax */
	public String replaceVariables( final String input, final Map<String, String> headers ) {
		// Scans left to right and never rescans a substituted value, so a value that itself
		// contains "${x}" is inserted as is.
		String output = "";
		final int			   length = input.length();
		// The "0 <= i" guard stops the loop if an index ever goes negative.
		for ( int i = 0 ; i < length && 0 <= i ; ) {
			int index = input.indexOf( '$', i );
			if ( 0 > index ) {
				output += input.substring( i, length );
				break;
			}
			// A lone '$' or one at the very end is copied through and scanning resumes after it.
			if ( index + 1 >= length || '{' != (input.charAt( index + 1 )) ) { // not a variable
				output += input.substring( i, index + 1 );
				i = index + 1;
				continue;
			}
			int indexEnd = input.indexOf( "}", index + 2 );
			// With no closing brace the rest of the input is copied verbatim, including the "${".
			if ( 0 > indexEnd ) { // unfinished variable
				output += input.substring( i, length );
				break;
			}
			String var = input.substring( index + 2, indexEnd );
			String value = null;
			// Check if a special header is required
			if ( var.startsWith( "h:" ) ) {
				// "h:" variables read a request header by lower-cased name; if absent, the full
				// name including "h:" is then looked up as a property.
				value = getHeaderValue( headers, var.substring( 2 ).toLowerCase(Locale.ENGLISH) );
			}
			if ( null == value ) value = getProperty( var );
			// Unknown variables are left in place unchanged, e.g. "${foo}" stays "${foo}".
			if ( null == value ) value = "${" + var + '}';
			output += input.substring( i, index ) + value;
			i = indexEnd + 1;
		}
		return output ;
	}

	private enum HostElem {WHOLE, HOST, PORT};
	/**
	 * Suffix ".host" or ".port" on a name containing "host" picks one side of "name:port"; e.g.
	 * "host.port" on "a.b:8080" gives "8080".
	 */
	private String getHeaderValue( final Map<String, String> headers, String var ) {
		if ( null == headers ) return null;
		HostElem he = HostElem.WHOLE;
		if ( var.contains( "host" ) ) {
			int i = var.indexOf( "." );
			if ( 0 < i ) {
				switch ( var.substring( i+1 ) ) {
				case "host" : he = HostElem.HOST ; break;
				case "port" : he = HostElem.PORT ; break;
				}
				// Any other suffix keeps the whole name, dot included, as the header to match.
				if ( he != HostElem.WHOLE ) var = var.substring( 0, i );
			}
		}
		String value = null;
		// Header names match case-insensitively, and the first match in iteration order is used.
		for ( final String s : headers.keySet() ) {
			if ( s.equalsIgnoreCase( var ) ) {
				value = headers.get(s);
				break;
			}
		}
		if ( null != value && he != HostElem.WHOLE ) {
			int index = value.indexOf(":");
			// Without a colon the whole value is returned for both ".host" and ".port".
			if ( 0 > index ) return value; // the host does not contain a port
			value = value.substring( he == HostElem.HOST ? 0 : index+1, he == HostElem.HOST ? index : value.length() );
		}

		return value;
	}

	/**
	 * Get the value of a property, casted as the required type
	 *
	 * @param <T>          The return type
	 * @param propertyKey  The key of the searched property
	 * @param clazz        The class of the expected property value
	 *
	 * @return Null if the property is not found
	 */
	public <T> T getProperty( final String propertyKey, final Class<T> clazz ) {
		final String value = getProperty( propertyKey );
		if ( null == value ) return null;

		final Object converted;
		// Strings pass through; enums go through valueOf, which is case-sensitive and fails on
		// unknown names; other types need a one-argument constructor accepting a String.
		if ( String.class.isAssignableFrom( clazz ) ) {
			converted = value;
		} else if ( clazz.isEnum() ) {
			try {
				converted = clazz.getDeclaredMethod( "valueOf", String.class ).invoke( null, value );
			} catch ( IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e ) {
				throw new RuntimeException( "Failed to parse the value of property '" + propertyKey + "' with type '" + clazz.getName() + "' (Enum)", e );
			}
		} else {
			// Declared constructors include non-public ones; a private one fails at newInstance
			// with IllegalAccessException, wrapped below.
			final Optional<Constructor<?>> constructor = Arrays
					.stream( clazz.getDeclaredConstructors() ).filter( x -> x.getParameterCount() == 1
							&& x.getParameterTypes()[0].isAssignableFrom(String.class) )
					.findAny();
			if ( constructor.isPresent() ) {
				try {
					converted = constructor.get().newInstance( value );
				} catch ( InvocationTargetException | IllegalAccessException | IllegalArgumentException | InstantiationException e ) {
					throw new RuntimeException( "Failed to parse the value of property '" + propertyKey + "' with type '" + clazz.getName() + "'", e );
				}
			} else {
				throw new RuntimeException( new NoSuchMethodException(
						"Cannot parse value of property '" + propertyKey + "' against type '"
								+ clazz.getName() + "' (no public constructor(String) available)"
				) );
			}
		}

		// clazz.cast fails on primitive classes such as int.class, since the converted value is a
		// boxed object.
		return clazz.cast( converted );
	}

	/**
	 * Get the value of a property, casted as the required type
	 *
	 * @param propertyKey The key of the searched property
	 * @param defaultValue A default value, with class defining searched property type
	 * @return The property value, or the default value if the property is not found
	 */
	@SuppressWarnings( "unchecked" ) // Will throw a ClassCastException if error
	public <T> T getProperty( final String propertyKey, final T defaultValue ) {
		// defaultValue must be non-null because its runtime class selects the conversion; with a
		// null default this throws NullPointerException.
		final T value = (T) getProperty( propertyKey, defaultValue.getClass() );
		return null != value ? value : defaultValue;
	}

	/**
	 * Check if a property has been activated (value is true/TRUE, yes/YES or 1 WHEN PROVIDED)
	 */
	public boolean isActivated( final String propertyKey ) {
		return isActivated( propertyKey, false );
	}

	/**
	 * Check if a property has been activated (value is true/TRUE, yes/YES or 1 WHEN PROVIDED)
	 */
	public boolean isActivated( final String propertyKey, final boolean defaultValue ) {
		final String value = getProperty( propertyKey );
		if ( null == value ) return defaultValue;
		// Any other provided value, including "on" or "0", counts as not activated rather than
		// falling back to the default.
		return value.equals( "1" )
			|| 0 == value.compareToIgnoreCase( "true" )
			|| 0 == value.compareToIgnoreCase( "yes" );
	}

	/**
	 * Check if some property have been provided
	 */
	public boolean containsKey( final String propertyKey ) {
		// True when any of the four levels supplies the key, even with an empty value.
		return null != getProperty( propertyKey );
	}

	/**
	 * Define user properties
	 */
	public void setProperties( final Properties properties ) {
		userProperties.putAll( properties );
	}

	/**
	 * Define a user property
	 */
	public void setProperty( final String propertyKey, final Object value ) {
		userProperties.setProperty( propertyKey, String.valueOf( value ) );
	}

	private static String asEnvironmentVariable( final String var ) {
		return var.replace( '.', '_' );
	}

	/** A KeyWithDefault<T> allows defining a static key to retrieve an object of defined type */
	public static class KeyWithDefault<T> {
		public final String	key;
		public final T	defaultValue;
		public KeyWithDefault( final String k, final T v ) {key = k; defaultValue = v;}
	}

	/**
	 * Get a property, using a default value to access on type, and avoiding to provide
	 * it as method argument
	 */
	public <T> T getProperty( final KeyWithDefault<T> property ) {
		return getProperty( property.key, property.defaultValue );
	}

	/**
	 * Check if a property has been activated (value is true/TRUE, yes/YES or 1 WHEN PROVIDED)
	 * avoiding to provide default value as method argument
	 */
	public boolean isActivated( final KeyWithDefault<Boolean> property ) {
		return isActivated( property.key, property.defaultValue );
	}

	/** Create an environment and upload it with properties from file */
	public static Environment loadFromPropertiesFile( final String filePath ) throws IOException {
		// Every failure, including a missing file or malformed content, is rethrown as IOException
		// carrying the path.
		try ( InputStream stream = Files.newInputStream( Paths.get( filePath ) ) ) {
			final Properties p = new Properties();
			p.load( stream );
			// The file content goes into the user level, so it overrides system, environment and
			// default values.
			final Environment result = new Environment();
			result.setProperties( p );
			return result;
		} catch ( final Exception e ) {
			throw new IOException( "Can't load properties file " + filePath, e );
		}
	}

	public Enumeration<String> getPropertyNames() {
		// Names from several levels are not deduplicated, so a key set in two places is returned
		// twice.
		class CombinedEnumeration implements Enumeration<String> {
			Enumeration<?> defaultKeys = defaultProperties.propertyNames();
			Enumeration<?> userKeys = userProperties.propertyNames();
			Enumeration<?> sysKeys = systemProperties.propertyNames();
			Iterator<String> envKeys = env.keySet().iterator();
			@Override
			public boolean hasMoreElements() {
				return defaultKeys.hasMoreElements() || userKeys.hasMoreElements() || sysKeys.hasMoreElements() || envKeys.hasNext() ;
			}
			@Override
			public String nextElement() {
				if ( defaultKeys.hasMoreElements() ) return (String) defaultKeys.nextElement();
				if ( userKeys.hasMoreElements() ) return (String) userKeys.nextElement();
				if ( sysKeys.hasMoreElements() ) return (String) sysKeys.nextElement();
				// Every underscore becomes a dot, so an environment name with a real underscore
				// maps to a key that getProperty will not read back the same way.
				if ( envKeys.hasNext() ) return envKeys.next().replace( "_", "." );
				throw new NoSuchElementException();
			}
		}
		return new CombinedEnumeration();
	}
}
