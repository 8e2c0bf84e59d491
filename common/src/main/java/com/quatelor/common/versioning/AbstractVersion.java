package com.quatelor.common.versioning;

/**
 * An object version with a variable number of fields (a positive one
 * at least a given minimum of fields).
 * <p>
 * Versions strings are usually composed of a sequence of non-negative integers
 * separated by some non-numerical character, like "1.2.35".
 * <p>
 * A version consists always of an ordered sequence of non-negative integer numbers
 * like major, minor version, sub version and so on.
 * <p>
 * Versions are compared field by field from the left; if all common fields are equal,
 * the version with more fields is the greater one.
 */
public abstract class AbstractVersion implements Comparable<AbstractVersion>
{
	/**
	 * String.split takes a regular expression, so the dot is escaped; an unescaped "." would match
	 * every character.
	 */
	protected static final String versionSeperator = "\\.";
	
	private final int[] _fields;
	private int _usedFields;
	
	protected int parseVersionString(final int[] fields, int numFields, int minRequired, String version) {
		String[] parts = version.split(versionSeperator);

		if(parts.length < minRequired) 
			throw new IllegalArgumentException(String.format("Version string \"%s\" has wrong amount of fields.", version));
		
		
		// The first failure ends the loop and becomes the cause of the IllegalArgumentException
		// thrown below.
		Throwable parseException = null;
		// Don't use more fields as are available 
		for(int i = 0; i < numFields && i < parts.length && parseException == null; ++i) {
			try {
				fields[i] = Integer.parseInt(parts[i]);
				
				// Integer.parseInt accepts a leading minus sign, so negative numbers are rejected
				// here.
				if(fields[i] < 0)
					parseException = new NumberFormatException("Number must be positve.");
			}
			catch(NumberFormatException e) {
				parseException = e;
			}
		}

		if(parseException != null) 
			throw new IllegalArgumentException(String.format("Error parsing version string \"%s\"", version), parseException);

		// This becomes _usedFields, so toString prints every slot of the array.
		return fields.length;
	}

	/**
	 * Construct and initialize a version object from a given version string.
	 * 
	 * @param numFields number of fields to use (usually the maximal one).
	 * @param minRequired minimal number of fields to expect
	 * @param version a version string (must not be null).
	 */
	protected AbstractVersion(int numFields, int minRequired, String version){
		// Allocates the field array first; the parse then fills it in place.
		this(numFields, minRequired);
		
		assert(version != null);
		
		_usedFields = parseVersionString(_fields, numFields, minRequired, version);
	}
	
	protected AbstractVersion(int maxNumFields, int minRequired) {
		this(new int[maxNumFields], minRequired);
	}

	protected AbstractVersion(final int[] initialFields, int minRequired) {
		assert(initialFields.length > 0);
		assert(minRequired > 0 && minRequired <= initialFields.length);

		_fields = initialFields;
		// A provisional count; the string constructor replaces it with the parsed count.
		_usedFields = minRequired;
	}

	/** Get the contents i.e. a field of this version. Field at index 0 is the left most. */
	public int getField(int idx) {
		return _fields[idx];
	}
	
	/** Get the length of this version. */
	public int getVersionLength(){
		return _fields.length;
	}

	/**
	 * Get a string representation of this object.
	 */
	@Override // Object
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<_usedFields; ++i){
			if(i>0) sb.append('.');
			sb.append(_fields[i]);
		}
		return sb.toString();
	}
	
	@Override
	// Comparable
	public int compareTo(final AbstractVersion other){
		int nFields = Math.min(_fields.length, other._fields.length);
		int i=0, delta = 0;

		while(i<nFields && delta == 0){
			// Fields are never negative, so this subtraction cannot overflow.
			delta = _fields[i] - other._fields[i];
			++i;
		}

		if(delta != 0) return delta;
		// When all shared fields are equal, the longer version is greater, e.g. "1.2.0" > "1.2".
		return _fields.length - other._fields.length;
	}
	
	@Override // Object
	public boolean equals(final Object obj) {
		if(obj == null || (!(obj instanceof AbstractVersion))) return false;
		if(this == obj) return true;
		final AbstractVersion other = (AbstractVersion)obj;

		if(_fields.length != other._fields.length) return false;
		// hashCode folds every field with 31, e.g. 1.2.3 gives ((31+1)*31+2)*31+3 = 30817, so
		// equal versions hash alike.
		return compareTo(other) == 0;
	}

	@Override // Object
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		for(int i=0; i<_fields.length; ++i)
			result = prime * result + _fields[i];

		return result;
	}
}
