/*
 * Reads the native library's major and minor version numbers straight from the JNI layer, with no
 * solver needed.
 */
package ixtedex;

/** \brief Version of the native library.
 */
public class LSVersion {

	/** \brief Return the major version number of the native library */
	public static int getMajorVersionNumber() {
		return IxteDexJNI.get_major_version_number();
	}

	/** \brief Return the minor version number of the native library */
	public static int getMinorVersionNumber() {
		return IxteDexJNI.get_minor_version_number();
	}
}
