/*
 * Loads release.properties once, when the class is initialized, and exposes its entries as static
 * strings; main prints them on one line.
 */
package nl.zenvaro.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Some static variables to describe the version of this webapp
 */
public class Version
{
   public static String release;
   
   public static String releaseProject;

   public static String releaseDate;

   public static String releaseTime;

   public static String releaseState;

   static
   {
      try
      {
         java.util.Properties lProperties = new java.util.Properties();
         
         // Looks next to the class first, then at the classpath root.
         InputStream lInputStream = Version.class.getResourceAsStream("release.properties");
         if(lInputStream == null)
         {
            lInputStream = Version.class.getResourceAsStream("/release.properties");
         }
         lProperties.load(lInputStream);

         // Strips the keyword, the dollar signs and the spaces, so a value such as "$Revision: 1.3
         // $" becomes "1.3".
         release = lProperties.getProperty("release").replace("Revision:", "").replace("$", "").replace(" ", "");
         releaseProject = lProperties.getProperty("releaseProject");
         releaseDate = lProperties.getProperty("releaseDate");
         releaseTime = lProperties.getProperty("releaseTime");
         releaseState = lProperties.getProperty("releaseState");
      }
      catch(IOException ioe)
      {
         // Thrown from a static initializer, this makes loading the class fail with an
         // ExceptionInInitializerError.
         throw new RuntimeException(ioe);
      }
   }
   
   public static void main(String[] args)
   {
      System.out.println("Release: " + release + " (" + releaseDate + " " + releaseTime + " " + releaseState + ")");
   }
}
