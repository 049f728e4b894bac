package com.lanvebex.rdf.modifications.commons;

/**
 * Standard service states<br>
 * go from {@link #STOPPED} to {@link #STARTED} and back.
 *
 */
public enum StandardServiceStatus
{
    /**
     * Order here is the lifecycle order; STARTING and STOPPING are the transitions between the two
     * stable states.
     */
    STOPPED,
    STARTING,
    STARTED,
    STOPPING,

    ;
}
