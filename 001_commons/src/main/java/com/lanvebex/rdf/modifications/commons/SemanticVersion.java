package com.lanvebex.rdf.modifications.commons;

import java.util.StringTokenizer;

/**
 * Helper class for semantic versions.<br>
 * Version are formatted like so: [major].[minor].[patch]<br>
 * Compatibility between two versions is checked with {@link #isCompatibleWith(SemanticVersion)}.
 *
 */
public class SemanticVersion implements Comparable<SemanticVersion>
{
    public static final SemanticVersion NoVersion = new SemanticVersion( 0 ,  0,  0);


    private final int major;
    private final int minor;
    private final int patch;


    private String versionString;


    /**
     * New default {@link SemanticVersion} (0.0.0)
     */
    public SemanticVersion( )
    {
        this(0,0,0);
    }


    /**
     * New {@link SemanticVersion} from a string (e.g. 2.0.0)
     *
     * @throws IllegalArgumentException if a part of the string is not a number
     */
    public SemanticVersion( final String versionString )
    {
        super( );

        // The given text is kept as is, so toString returns it unchanged (e.g. "2.00.0") even
        // though equals only compares the parsed numbers.
        this.versionString = versionString;


        // Needs at least three dot-separated tokens; fewer makes nextToken throw
        // NoSuchElementException, and tokens after the third are ignored.
        final StringTokenizer tokenizer = new StringTokenizer( this.versionString, "." );

        this.major = Integer.parseInt( tokenizer.nextToken() );
        this.minor = Integer.parseInt( tokenizer.nextToken() );
        this.patch = Integer.parseInt( tokenizer.nextToken() );
    }

    /**
     * New {@link SemanticVersion} from its 3 field values<br>
     * ({@code major.minor.patch})
     */
    public SemanticVersion( final int major, final int minor, final int patch )
    {
        super( );

        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }


    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( final Object obj )
    {
        if ( obj instanceof SemanticVersion )
        {
            final SemanticVersion comparedFrom = (SemanticVersion) obj;

            return ( ( this.major == comparedFrom.major ) && ( this.minor == comparedFrom.minor ) && ( this.patch == comparedFrom.patch ) );
        }

        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Equal versions give equal sums, matching equals; parts of 1000 or more can collide, e.g.
        // 0.1000.0 and 1.0.0 both hash to 1000000.
        return ( 1000000 * this.major ) + ( 1000 * this.minor ) + this.patch;
    }



    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Versions built from numbers get their text built once and cached here.
        if ( this.versionString == null )
        {
            this.versionString = new StringBuilder()
                        .append( this.major ).append( '.' )
                        .append( this.minor ).append( '.' )
                        .append( this.patch )
                        .toString();
        }

        return this.versionString;
    }

    /**
     * Check if this {@link SemanticVersion} is compatible with another one.
     *
     * @param other the version to compare with
     * @return {@code true} if this {@link SemanticVersion} has the same major version as the provided one and
     *         its minor version is not newer
     */
    public boolean isCompatibleWith( final SemanticVersion other )
    {
        final int c = this.compareTo( other );

        // compareTo returns -3 or 3 on a major difference and -2 or 2 on a minor difference, so
        // this accepts same major with this minor not newer; for 1.2.x against 1.3.0 c is -2
        // (true), against 1.1.0 c is 2 (false).
        return ( c > -3 ) && ( c < 2 );
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo( final SemanticVersion other )
    {
        if ( this.major != other.major )
        {
            return ( ( this.major < other.major ) ? -3 : 3 );
        }

        if ( this.minor != other.minor )
        {
            return ( ( this.minor < other.minor ) ? -2 : 2 );
        }

        if ( this.patch != other.patch )
        {
            return ( ( this.patch < other.patch ) ? -1 : 1 );
        }

        return 0;
    }

}
