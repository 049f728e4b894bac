/*
 * Prefix-to-URL namespace pair, printed as prefix=url, sorted by prefix then URL, and equal to
 * another entry exactly when that comparison is zero.
 */
package com.lanvebex.rdf.modifications.messages;

import java.io.Serializable;

/**
 * This represents a pair of URI namespaces to quickly identify framework items.
 *
 */
public class JMSPrefixEntry implements Serializable, Comparable<JMSPrefixEntry> {
	private static final long serialVersionUID = -8156103684243933357L;

	public String prefix;
	public String url;

	@SuppressWarnings("unused")
	private JMSPrefixEntry() {
	}

	public JMSPrefixEntry(final String prefix, final String url) {
		this.prefix = prefix;
		this.url = url;
	}

	@Override
	public String toString() {
		return prefix + "=" + url;
	}

	/**
	 * Prefix decides first, so ("a", "z") precedes ("b", "a") despite its larger URL; the URL only
	 * breaks ties.
	 */
	@Override
	public int compareTo(final JMSPrefixEntry other) {
		int myComparison = this.prefix.compareTo(other.prefix);

		if (myComparison == 0) {
			myComparison = this.url.compareTo(other.url);
		}

		return myComparison;
	}

	/**
	 * isInstance rejects null, so equals(null) returns false instead of reaching compareTo.
	 */
	@Override
	public boolean equals(final Object other) {
		if (getClass().isInstance(other)) {
			return compareTo(getClass().cast(other)) == 0;
		} else {
			return false;
		}
	}
}
