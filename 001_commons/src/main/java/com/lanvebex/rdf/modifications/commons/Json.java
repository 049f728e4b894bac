package com.lanvebex.rdf.modifications.commons;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A JSON utility to convert objects to and from JSON format.
 */
public class Json {

	/** JSON exception wrapper */
	public static class JsonException extends Exception {
		private static final long serialVersionUID = -4012853573418262028L;

		public JsonException( final Throwable t ) {
			super( t );
		}
	}

	/**
	 * Shared by all calls; the configuration is fixed at class load and not changed afterwards.
	 */
	private static ObjectMapper mapper = buildMapper();

	/**
	 * Mapper to parse JSON
	 */
	private static ObjectMapper buildMapper() {
		// Allowing to export objects whit no getters nor setters, using their fields whatever their visibility
		// Ignoring unknown properties when parsing
		return new ObjectMapper().setSerializationInclusion( JsonInclude.Include.NON_NULL )
			.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false )
			.setVisibility( PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE )
			.setVisibility( PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY )
		;
	}

	// SER

	public static byte[] toJsonBytes( final Object object ) throws JsonException {
		try {
			return mapper.writeValueAsBytes( object );
		} catch ( final Exception e ) {
			throw new JsonException( e );
		}
	}

	/**
	 * Formats an object as an UTF-8 encoded JSON string
	 *
	 * @param object Object to convert to JSON format
	 *
	 * @return The Object as an UTF-8 encoded JSON string
	 *
	 * @throws JsonException Error happened during JSON conversion
	 */
	public static String toJson( final Object object ) throws JsonException {
		try {
			return mapper.writeValueAsString( object );
		} catch ( final Exception e ) {
			throw new JsonException( e );
		}
	}

	/** Writes the JSON representation of an object to an OutputStream (using UTF-8 encoding) */
	public static void toJson( final OutputStream o,final  Object object ) throws JsonException {
		try {
			mapper.writeValue( o, object );
		} catch ( final Exception e ) {
			throw new JsonException( e );
		}
	}

	/** Writes the JSON representation of an object to a textfile (using UTF-8 encoding) */
	public static void toJson( final Path path, final Object object ) throws JsonException, IOException {
		// I/O errors opening or closing the file surface as IOException, mapping errors as
		// JsonException.
		try ( Writer writer = Files.newBufferedWriter( path, StandardCharsets.UTF_8 ) ) {
			try {
				mapper.writeValue( writer, object );
			} catch ( final Exception e ) {
				throw new JsonException( e );
			}
		}
	}

	// DESSER
	public static <T> T fromJson( final byte[ ] json, final Type type ) throws JsonException {
		try {
			return mapper.readValue( json, buildType( type ) );
		} catch ( final Exception e ) {
			throw new JsonException( e );
		}
	}
	public static <T> T fromJson( final byte[ ] json, final GenericType<T> type ) throws JsonException {
		return fromJson( json, type.getType() );
	}

	/**
	 * Converts a @{java.lang.String} object from its JSON representation
	 *
	 * @param json A JSON representation of an object
	 * @param type The type to parse
	 *
	 * @return The instantiated object corresponding to the JSON String
	 *
	 * @throws JsonException Error happened during JSON conversion
	 */
	public static <T> T fromJson( final String json, final Type type ) throws JsonException {
		try {
			return mapper.readValue( json, buildType( type ) );
		} catch ( final Exception e ) {
			throw new JsonException( e );
		}
	}

	/**
	 * Converts a @{java.lang.String} object from its JSON representation
	 *
	 * @param json A JSON representation of an object
	 * @param type The type to parse
	 *
	 * @return The instantiated object corresponding to the JSON String
	 *
	 * @throws JsonException Error happened during JSON conversion
	 */
	public static <T> T fromJson( final String json, final GenericType<T> type ) throws JsonException {
		return fromJson( json, type.getType() );
	}

	/**
	 * Parse an object from a JSON stream
	 *
	 * @param json A JSON representation of an object
	 *
	 * @return An instance of Object
	 *
	 * @throws JsonException Error happened during JSON parsing
	 */
	public static <T> T fromJson( final InputStream json, final Type type ) throws JsonException {
		try {
			return mapper.readValue( json, buildType( type ) );
		} catch ( final Exception e ) {
			throw new JsonException( e );
		}
	}
	public static <T> T fromJson( final InputStream json, final GenericType<T> type ) throws JsonException {
		return fromJson( json, type.getType() );
	}

	/**
	 * Converts a textfile from its JSON representation
	 *
	 * @param path A JSON representation of an object
	 * @param type The type to parse
	 *
	 * @return The instantiated object corresponding to the JSON String
	 *
	 * @throws JsonException Error happened during JSON conversion
	 */
	public static <T> T fromJson( final Path path, final Type type ) throws JsonException, IOException {
		try ( Reader reader = Files.newBufferedReader( path, StandardCharsets.UTF_8 ) ) {
			try {
				return mapper.readValue( reader, buildType( type ) );
			} catch ( final Exception e ) {
				throw new JsonException( e );
			}
		}
	}
	public static <T> T fromJson( final Path path, final GenericType<T> type ) throws JsonException, IOException {
		return fromJson( path, type.getType() );
	}

	public static <T> T convertValue( final Object source, final Type type ) throws IllegalArgumentException {
		return mapper.convertValue( source, buildType( type ) );
	}
	public static <T> T convertValue( final Object source, final GenericType<T> type ) throws IllegalArgumentException {
		return convertValue( source, type.getType() );
	}

	/**
	 * Type arguments are rebuilt recursively so nested generics such as Map<String, List<Foo>>
	 * keep full element types.
	 */
	private static JavaType buildType( final Type javaType ) {
		JavaType result = mapper.getTypeFactory().constructType( javaType );
		if ( javaType instanceof ParameterizedType ) {
			final Type[] typeArgs = ((ParameterizedType) javaType).getActualTypeArguments();
			final JavaType[] javaTypeArgs = new JavaType[typeArgs.length];
			for ( int i = 0; i < javaTypeArgs.length; i++ ) javaTypeArgs[i] = buildType( typeArgs[i] );
			result = mapper.getTypeFactory().constructParametricType( result.getRawClass(), javaTypeArgs );
		}
		return result;
	}

}
