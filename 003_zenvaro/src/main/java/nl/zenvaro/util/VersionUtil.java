/*
 * Checks that a library's version is at least the version a class requires; when it is not, it
 * logs and throws an IllegalStateException that names the requiring class.
 */
package nl.zenvaro.util;

import org.apache.log4j.Logger;

public class VersionUtil
{
   public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";
   
   static Logger log4j = Log4jUtil.createLogger();
   
   public static void checkVersionEqualOrGreater(String libraryName, String libraryVersion, Class clazz, String requiredVersion)
   {
      // Only the first two dot-separated parts count: a missing part reads as 0, anything past the
      // minor is ignored, and a non-numeric part throws NumberFormatException.
      String[] lLibraryVersionString = StringUtil.tokenizeDelimitedToArray(libraryVersion, ".");
      int lLibraryVersionMajor = lLibraryVersionString.length <= 0 ? 0 : Integer.parseInt(lLibraryVersionString[0]);
      int lLibraryVersionMinor = lLibraryVersionString.length <= 1 ? 0 : Integer.parseInt(lLibraryVersionString[1]);
      
      String[] lRequiredVersionString = StringUtil.tokenizeDelimitedToArray(requiredVersion, ".");
      int lRequiredVersionMajor = lRequiredVersionString.length <= 0 ? 0 : Integer.parseInt(lRequiredVersionString[0]);
      int lRequiredVersionMinor = lRequiredVersionString.length <= 1 ? 0 : Integer.parseInt(lRequiredVersionString[1]);
      
      // The major version decides first and the minor only on a tie: library 2.9.5 against a
      // required 3.0 fails because 2 < 3, while 3.1 against 3.0.7 passes.
      if(lLibraryVersionMajor < lRequiredVersionMajor || (lLibraryVersionMajor == lRequiredVersionMajor && lLibraryVersionMinor < lRequiredVersionMinor))
      {
         IllegalStateException lException = new IllegalStateException(clazz.getName() + " requires at least " + libraryName + " " + requiredVersion + ", currently using " + libraryVersion);
         log4j.error(lException);
         
         throw lException;
      }
   }
   
   public static void checkVersionEqualOrGreater(String libraryName, String libraryVersion, Object thiz, String requiredVersion)
   {
      // Passes the runtime class of the given object, which is used only for the error message.
      checkVersionEqualOrGreater(libraryName, libraryVersion, thiz == null ? null : thiz.getClass(), requiredVersion);
   }
}
