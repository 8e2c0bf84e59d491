package com.quatelor.common.versioning;

/**
 * The version of an object (e.g. interface) with three levels (a.b.c).
 * 
 * <p>
 * The scheme <i>release version.version.sub version</i> is used for versioned objects and <strong>NOT</strong> for versioned libraries.
 * <p>
 * Versions of objects, as e.g. interfaces, data structures or messages are devided into three levels.
 * <ol>
 * <li><b>release version</b>: Incompatible change of semantics or data model.
 * <li><b>version</b>: Compatible change of semantics or data model. Extending the model of data with optional elements is an example of a
 * compatible change.
 * <li><b>sub version</b>: Incompatible change in optional parts of semantics or data model. Modifying optional elements is an example.
 * </ol>
 * <p>
 * A version consists always of the three levels mentioned above separated by dots. e.g "release version.version.sub version"
 * <p>
 * Versions, built by these definitions, can be compared easily to check for compatible usage.
 * <p>
 * Example with Motion Event and EventHandles being objects:<br>

Motion Event initialized with version 2.3.6; EventHandler compilled against version 2.3.5:<br>
1) comparison is allowed, because the EventHandler is compilled against an older version then the Motion Event. EventHandler will interpret received data by using the semantics of Motion Event version 2.3.5.
<p>
Motion Event intilialized with version 2.2.5; EventHandler compilled against version 2.3.5: <br>
2) comparison is NOT allowed, because the EventHandler was compilled against a newer version of Motion Event runtime thent the Motion Event used at runtime, which did not match any version from EventHandler compilled against.
<p>
Motion Event intilialized with version 1.3.5; EventHandler compilled against version 2.3.5: <br>
3) comparison is NOT allowed, because the EventHandler was compilled against a newer version of Motion Event runtime thent the Motion Event used at runtime, which did not match any version from EventHandler compilled against.
<br>

 * 
 * <p>
 * The rules above lead to the following statement for the creator of a versionable object:
 * <ol>
 * <li>If you add a API method to your object you have to increase <b>Version</b> and set <b>Subversion</b> to zero.
 * <li>If you remove or change a API of your object then increase <b>Release Version</b> and set <b>Version</b> and <b>Subversion</b> to
 * zero.
 * <li>The release version and the version field change immutable.
 * <li>The subversion they are independent from any change at release version or version.
 * </ol>
 * 
 */
public final class InterfaceVersion extends AbstractVersion
{
	/// Parse the given version string formatted as "a.b.c"
	public static InterfaceVersion parse(String version) {
		// The split only counts tokens; the real parse happens in the constructor.
		String[] tokens = version.split(versionSeperator);
		
		// Prepend a zero release version to "a.b" version strings
		if(tokens.length == 2) {
			// "3.5" becomes "0.3.5": release version 0, version 3, subversion 5. A single token
			// such as "7" is not padded and fails, since at least two fields are required.
			version = "0." + version;
		}
		
		// Tokens after the third are ignored; a non-numeric or negative token raises
		// IllegalArgumentException.
		return new InterfaceVersion(version);
	}
	

	/**
	 * Construct and initialize a version object from a given version string.
	 * 
	 * @param version a version string.
	 */
	private InterfaceVersion(String version) {
		// Always keeps three fields (release version, version, subversion) and requires at least
		// two in the string.
		super(3, 2, version);
	}

	/** 
	 * The release version of this interface.
	 * 
	 * <p>A new number has to be set if the version changes due to modifications of type Incompatible change of semantics or data model</p>
	 **/
	public int getReleaseVersion() { return getField(0); }

	/** 
	 * The version of this interface.
	 * 
	 * <p>A new number has to be set if the version changes due to modifications of type Compatible change of semantics or data model</p>
	 **/
	public int getVersion() { return getField(1); }
	
	/** 
	 * The subversion of this interface.
	 * 
	 * <p>A new number has to be set if the version changes due to modifications of type Incompatible change in optional parts of semantics or data model</p>
	 **/
	public int getSubversion() { return getField(2); }

	/** 
	 * Perform a compatibility test of this and another given version object. 
	 * 
	 * <p>Compatible means that the subversion of requiredVersion is smaller or equal to the subversion of this version and the
	 * rest of the version is equal.</p>
	 * 
	 * <p>A usage example is creating an event handler in port configuration phase. Providing an event handler must be rejected, if, for 
	 * example "equipment. some-event" of a module does not have the same "a.b" and the event where compiled with a "c" lesser or 
	 * equal then the one available at configuration time.</p>
	 * 
	 * @param requiredVersion the version to test against (e.g. version of an event where the event was compiled against)
	 */
	public boolean isCompatible(InterfaceVersion requiredVersion) {		
		// The test is not symmetric: this is the version available at run time, requiredVersion
		// the one compiled against.
		if(requiredVersion == null) throw new IllegalArgumentException("requiredVersion is null");
		
		// Release version and version must match exactly, and this subversion may only be equal or
		// newer. With this at 2.3.6, a required 2.3.5 is compatible. With this at 2.2.5 or 1.3.5,
		// a required 2.3.5 is not.
		return 
				getReleaseVersion() == requiredVersion.getReleaseVersion() &&
				getVersion() == requiredVersion.getVersion() &&
				getSubversion() >= requiredVersion.getSubversion();
	}
}
