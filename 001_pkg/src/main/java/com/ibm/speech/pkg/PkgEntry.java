package com.ibm.speech.pkg;

/**
 * This class represents an entry in a package file.  Entries 
 * are {@linkplain PkgFile#entries entries} of an existing 
 * {@code pkg} file.
 *
 */
public
class PkgEntry 
{
    /**
     * _start and _end are byte offsets into the whole file. _start is inclusive and _end
     * exclusive, and one entry's _end is the next entry's _start.
     */
    String _name;
    int    _start;
    int    _end;

    /**
     * Package-private constructor used to initialize the name and
     * the _start and _end offsets in the package file. 
     *
     * <p> This constructor is invoked by {@code PkgFile} while
     * reading the package header.
     *
     * @param name the name of the entry
     * @param start the start offset of the entry 
     * @param end the end offset of the entry
     */
    PkgEntry( String name, int start, int end ) {
        _name  = name;
        _start = start;
        _end   = end;
    }

    /**
     * Returns the name of the entry in the PKG file.
     * 
     * @return the name of the entry in the PKG file
     */
    public String getName() { return _name; }

    /**
     * Returns the length size of the entry.
     */
    public int getSize() { return _end - _start; }

    /**
     * Returns the string representation of this PkgEntry.
     * The string representation consists of 
     *  name and size 
     * of this PkgEntry.
     *
     * @return the string representation of this PkgEntry
     */
    public String toString() {
        // Names read by PkgFile hold at most four characters, so the pad is one to five spaces.
        // For example, "bgf" gets two spaces, which puts the size in column six.
        String pad = "     ".substring(_name.length());
        return _name+pad+getSize();
    }
}
