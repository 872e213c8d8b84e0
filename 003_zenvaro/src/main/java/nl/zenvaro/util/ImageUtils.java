/*
 * Declares an empty public class with no members.
 */
package nl.zenvaro.util;

public class ImageUtils {
		
}
