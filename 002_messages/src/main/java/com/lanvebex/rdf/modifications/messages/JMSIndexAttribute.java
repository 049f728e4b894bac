/*
 * Serializable description of one class property: its name, range type, semantic type, plus two
 * maps of extra string and boolean attributes keyed by attribute name.
 */
package com.lanvebex.rdf.modifications.messages;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Contains the information about a class property and its defined range.
 *
 */
public class JMSIndexAttribute implements Serializable {

	private static final long serialVersionUID = -8785636883113885313L;

	public String name;
	public String rangeType;
	public String semanticType;

	public HashMap<String, String> stringAttrs;
	public HashMap<String, Boolean> boolAttrs;

	@SuppressWarnings("unused")
	private JMSIndexAttribute() {
	}

	public JMSIndexAttribute(final String name, final String rangeType, final String semanticType,
			final HashMap<String, String> stringAttrs,
			final HashMap<String, Boolean> boolAttrs) {
		this.name = name;
		this.rangeType = rangeType;
		this.semanticType = semanticType;
		this.stringAttrs = stringAttrs;
		this.boolAttrs = boolAttrs;
	}

	/**
	 * True when other is an instance of this object's runtime class and all five fields are equal.
	 * A null argument gives false because isInstance(null) is false, while a null field in the
	 * other object throws NullPointerException, since its equals is called on that field.
	 */
	@Override
	public boolean equals(final Object other) {
		if (this == other)
			return true;

		if ( !getClass().isInstance(other))
			return false;

		final JMSIndexAttribute o = (JMSIndexAttribute) other;
		return o.name.equals(this.name) && o.rangeType.equals(this.rangeType)
				&& o.semanticType.equals(this.semanticType) && o.stringAttrs.equals(this.stringAttrs)
				&& o.boolAttrs.equals(this.boolAttrs);
	}
}
