package com.lanvebex.rdf.modifications.commons;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * To be used in order to preserve generic types in method calls.
 * <p>
 * Replaces the usage of {@link Class#cast(Object)} avoiding to loose the type information.
 */
@SuppressWarnings( { "rawtypes" } )
public abstract class GenericType<T> {

	private final Type type;

	protected GenericType() {
		// Only an anonymous or concrete subclass like new GenericType<List<String>>(){} keeps its
		// type argument; a raw subclass fails here.
		final Type superClass = getClass().getGenericSuperclass();
		if ( superClass instanceof Class ) {
			throw new RuntimeException( "Missing type parameter" );
		}
		this.type = ((ParameterizedType) superClass).getActualTypeArguments()[0];
	}

	public Type getType() { return type; }

	public T cast( final Object o ) throws ClassCastException {
		return cast( o, type );
	}

	public static <T> T cast( final Object o, final Type type ) throws ClassCastException {
		final Class<?> clazz;
		if ( type instanceof Class ) {
			clazz = (Class) type;
		} else {
			// Only the raw class is checked, so element types of a parameterised type are not
			// verified by the cast.
			clazz = (Class<?>) ((ParameterizedType) type).getRawType();
		}
		return (T) clazz.cast( o );
	}
}
