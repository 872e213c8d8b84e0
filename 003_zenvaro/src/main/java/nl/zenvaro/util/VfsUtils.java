package nl.zenvaro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.vfs.FileObject;

/**
 * VFS Utils
 */
public class VfsUtils
{
   /**
    * Copy a VFS file to a File.
    * Uses IOUtil method to do this
    * @return The number of bytes read
    */
   public static long copy(FileObject fileObject, File file, ProgressListener progressListener) throws IOException
   {
      InputStream lInputStream = null;
      OutputStream lOutputStream = null;

      try
      {
         lInputStream = fileObject.getContent().getInputStream();
         lOutputStream = new FileOutputStream(file);
         // The progress runs from 0 to the file's size.
         if (progressListener != null) progressListener.init(0, fileObject.getContent().getSize());

         return IOUtil.copy(lInputStream, lOutputStream, progressListener);
      }
      finally
      {
         // Streams that were never opened are still null here; the close calls are reached on
         // every path.
         IOUtil.close(lInputStream);
         IOUtil.close(lOutputStream);
      }
   }
   
   /**
    * Copy a VFS file to a File.
    * Uses IOUtil method to do this
    * @return The number of bytes read
    */
   public static long copy(FileObject fileObject, File file) throws IOException
   {
      return copy(fileObject, file, null);
   }
   
   /**
    * Copy a File to a VFS file.
    * Uses IOUtil method to do this
    * @return The number of bytes read
    */
   public static long copy(File file, FileObject fileObject, ProgressListener progressListener) throws IOException
   {
      InputStream lInputStream = null;
      OutputStream lOutputStream = null;

      try
      {
         lInputStream = new FileInputStream(file);
         lOutputStream = fileObject.getContent().getOutputStream();
         if (progressListener != null) progressListener.init(0, file.length());

         return IOUtil.copy(lInputStream, lOutputStream, progressListener);
      }
      finally
      {
         IOUtil.close(lInputStream);
         IOUtil.close(lOutputStream);
      }
   }

   /**
    * Copy a File to a VFS file.
    * Uses IOUtil method to do this
    * @return The number of bytes read
    */
   public static long copy(File file, FileObject fileObject) throws IOException
   {
      return copy(file, fileObject, null);
   }
   
   /**
    * Escape a username and/or password in a URL
    */
   public static String escapeURLUsernameAndPassword(String s)
   {
      // Only URL escaping is done.
      s = StringUtil.escapeURL(s);
      
      return s;
   }
}
