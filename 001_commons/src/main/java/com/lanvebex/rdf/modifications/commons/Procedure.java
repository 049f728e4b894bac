package com.lanvebex.rdf.modifications.commons;

/**
 * Method without return, but which can throw Exception
 */
@FunctionalInterface
public interface Procedure {
	abstract void execute() throws Exception;
}
