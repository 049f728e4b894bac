package com.lanvebex.rdf.modifications.commons;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.slf4j.LoggerFactory;

/**
 * To avoid blocking a service in case of error, by stopping it. Must be applied to proof-less errors.
 */
public class ExecutionFlow {

	/**
	 * To be used to handle unexpected (without reason) critical errors.
	 * @param msg Description of issue
	 * @param t Cause of issue, may be null
	 */
	public static void die( final String msg, final Throwable t ) {
		(LoggerFactory.getLogger( new Exception().getStackTrace()[1].getClassName() ) ).error( msg, t );
		// The caller's class, taken from stack frame 1, names the logger so the error is
		// attributed to where die was called.
		throw new RuntimeException( msg, t );
	}

	/** To be used to handle critical errors */
	public static void die( final String msg ) { die( msg, null ); }

	public static void doOrDie( final Procedure procedure, final String description ) {
		try {
			procedure.execute();
		} catch ( final Throwable t ) {
			// Throwable is caught, so Errors are also logged and wrapped into a RuntimeException.
			die( description, t );
		}
	}

	public static <T> T computeOrDie( final Callable<T> callable, final String description ) {
		// Returns null only in theory: die always throws, so the failing path never reaches the
		// return.
		T result = null;
		try {
			result = callable.call();
		} catch ( final Throwable t ) {
			die( description, t );
		}
		return result;
	}

	/**
	 * To be used to die in case of unexpected error, without required initial exception
	 *
	 * @param expectedResult
	 * @param activity
	 * @throws RuntimeException
	 */
	public static void assertOrDie( final boolean expectedResult, final String activity ) {
		if ( !expectedResult ) die( activity );
	}

	/** To be used to provide extra validation information */
	public static <T extends Exception> void assertOrThrow( final boolean expectedResult, final String msg, final Class<T> exceptionType ) throws T {
		if ( !expectedResult ) throwException( msg, exceptionType );
	}

	/**
	 * Retry to execute a process in case problem happens:
	 *
	 * @param activity   The activity to process
	 * @param maxRetries The maximum number of times the activity is tried
	 * @param retrySleep The amount of time, in ms, to wait between two retries
	 * @param onFailure  Code to execute in case the activity failed for all retries.
	 */
	public static void tryOrFallback( final Procedure activity, final int maxRetries, final long retrySleep, final Consumer<Exception> onFailure ) throws InterruptedException {
		// maxRetries is the total number of attempts; zero or less runs the activity never and
		// never calls onFailure.
		for ( int i = 1 ; i <= maxRetries ; ++i ) {
			try {
				activity.execute();
				break;
			} catch ( final Exception e ) {
				// No sleep follows the last failed attempt, so N attempts wait N-1 times.
				if ( i >= maxRetries ) {
					onFailure.accept( e );
				} else {
					Thread.sleep( retrySleep );
				}
			}
		}
	}

	/**
	 * Generic service to throw an exception
	 */
	public static <T extends Exception> void throwException( final String msg, final Class<T> exceptionType ) throws T {
		T		throwMe = null;
		try {
			// The exception type must declare a (String) constructor; otherwise die is called and
			// a RuntimeException escapes instead of T.
			throwMe = exceptionType.getDeclaredConstructor( String.class ).newInstance( msg );
		} catch ( NoSuchMethodException e ) {
			die( msg, e );
		} catch ( SecurityException e ) {
			die( msg, e );
		} catch ( InstantiationException e ) {
			die( msg, e );
		} catch ( IllegalAccessException e ) {
			die( msg, e );
		} catch ( IllegalArgumentException e ) {
			die( msg, e );
		} catch ( InvocationTargetException e ) {
			die( msg, e );
		}
		logAndThrow( msg, throwMe );
	}

	public static <T extends Exception> void throwException( final String msg, final Class<T> exceptionType, final Throwable t ) throws T {
		T		throwMe = null;
		try {
			// Same rule with a (String, Throwable) constructor, keeping t as cause.
			throwMe = exceptionType.getDeclaredConstructor( String.class, Throwable.class ).newInstance( msg, t );
		} catch ( NoSuchMethodException e ) {
			die( msg, e );
		} catch ( SecurityException e ) {
			die( msg, e );
		} catch ( InstantiationException e ) {
			die( msg, e );
		} catch ( IllegalAccessException e ) {
			die( msg, e );
		} catch ( IllegalArgumentException e ) {
			die( msg, e );
		} catch ( InvocationTargetException e ) {
			die( msg, e );
		}
		logAndThrow( msg, throwMe );
	}

	public static <T extends Exception> void logAndThrow( final String msg, final T exception ) throws T {
		(LoggerFactory.getLogger( new Exception().getStackTrace()[1].getClassName() ) ).error( msg );
		throw exception;
	}

	public static <T extends Exception> void logAndThrow( final T exception ) throws T {
		(LoggerFactory.getLogger( new Exception().getStackTrace()[1].getClassName() ) ).error( exception.getMessage() );
		throw exception;
	}
}
