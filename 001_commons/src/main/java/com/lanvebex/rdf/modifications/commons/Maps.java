/*
 * Builds maps fluently: builder() returns an untyped starter whose first put or build fixes the
 * key and value types, draws a map from the factory and hands it to a MapBuilder. typedBuilder()
 * creates the map at once. The unmodifiable flag set on the starter carries over to that
 * MapBuilder.
 */
package com.lanvebex.rdf.modifications.commons;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class Maps {

	public static UntypedMapBuilder builder() {
		return builder( HashMap::new );
	}
	public static UntypedMapBuilder builder( final Supplier<Map<?, ?>> mapFactory ) {
		return new UntypedMapBuilder( mapFactory );
	}
	public static <K, V> MapBuilder<K, V> typedBuilder() {
		return typedBuilder( HashMap::new );
	}
	public static <K, V> MapBuilder<K, V> typedBuilder( final Supplier<Map<K, V>> mapFactory ) {
		return new MapBuilder<>( mapFactory.get() );
	}

	public static class UntypedMapBuilder {
		private final Supplier<Map<?, ?>> mapSupplier;
		private boolean unmodifiable = false;

		private UntypedMapBuilder( final Supplier<Map<?, ?>> mapSupplier ) {
			this.mapSupplier = mapSupplier;
		}

		public UntypedMapBuilder unmodifiable() {
			this.unmodifiable = true;
			return this;
		}
		public <K, V> MapBuilder<K, V> put( final K key, final V value ) {
			// Each call draws a fresh map from the supplier, so two puts on the same untyped
			// builder start two separate maps.
			return new MapBuilder<K,V>((Map<K,V>) mapSupplier.get()).unmodifiable(unmodifiable).put(key, value);
		}
		public <K, V> Map<K, V> build() {
			return new MapBuilder<K, V>((Map<K, V>) mapSupplier.get()).unmodifiable(unmodifiable).build();
		}
	}

	public static class MapBuilder<K, V> {
		private Map<K, V> map;
		private boolean unmodifiable = false;

		private MapBuilder( final Map<K, V> map ) {
			this.map = map;
		}

		public MapBuilder<K, V> put( final K key, final V value ) {
			map.put( key, value );
			return this;
		}

		public MapBuilder<K, V> unmodifiable() {
			return unmodifiable( true );
		}

		public MapBuilder<K, V> unmodifiable( final boolean unmodifiable ) {
			this.unmodifiable = unmodifiable;
			return this;
		}

		public Map<K, V> build() {
			// The unmodifiable view wraps this same map, so later puts through the builder still
			// show in it.
			return unmodifiable ? Collections.unmodifiableMap( map ) : map;
		}
	}
}
