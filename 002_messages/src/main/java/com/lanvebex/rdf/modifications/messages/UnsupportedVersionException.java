/*
 * Checked exception PayloadMessage throws for incompatible versions, unknown payload types and
 * failed JSON conversion.
 */
package com.lanvebex.rdf.modifications.messages;

public class UnsupportedVersionException extends Exception {	
	
	private static final long serialVersionUID = 6930320190712952442L;

	/**
	 * Wraps a Json.JsonException so its cause stays attached.
	 */
	public UnsupportedVersionException
		(final String description, final Throwable rootCause) {
		
		super(description, rootCause);
	}

	public UnsupportedVersionException(final String description) {
		
		super(description);
	}
}
