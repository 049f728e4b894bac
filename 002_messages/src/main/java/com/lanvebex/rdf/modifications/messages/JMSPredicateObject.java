/*
 * Raw predicate/object string pair that sorts by predicate and then by object, and counts as equal
 * to another pair exactly when that comparison gives zero.
 */
package com.lanvebex.rdf.modifications.messages;

import java.io.Serializable;

/**
 * This represents a raw string predicate/object combination relative to some other container.
 *
 */
public class JMSPredicateObject implements Serializable, Comparable<JMSPredicateObject> {
	private static final long serialVersionUID = -5715222626858983611L;

	public String predicate;
	public String object;

	@SuppressWarnings("unused")
	private JMSPredicateObject() {
	}

	public JMSPredicateObject(final String predicate, final String object) {
		this.predicate = predicate;
		this.object = object;
	}

	/**
	 * Plain String ordering: (p, b) sorts after (p, a) because the predicates tie and "b" follows
	 * "a"; a null predicate or object throws NullPointerException.
	 */
	@Override
	public int compareTo(final JMSPredicateObject other) {
		int myComparison = this.predicate.compareTo(other.predicate);

		if (myComparison == 0) {
			myComparison = this.object.compareTo(other.object);
		}

		return myComparison;
	}

	/**
	 * A null argument or an object of another class gives false without reaching compareTo.
	 */
	@Override
	public boolean equals(final Object other) {
		if (getClass().isInstance(other)) {
			return compareTo(getClass().cast(other)) == 0;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "{\"predicate\":\"" + predicate + "\",\"object\":\"" + object + "\"}";
	}
}
