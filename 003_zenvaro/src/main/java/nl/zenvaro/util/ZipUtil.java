package nl.zenvaro.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

public class ZipUtil
{
   //Serial version UID
   private static final long serialVersionUID = 1L;

   public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

   static Logger log4j = Logger.getLogger(ZipUtil.class.getName());

   /**
    * Zip a given directory to a given file
    *
    * @param dir The directory to write
    * @param file The file to zip to
    */
   public static void zipDirectoryRecusively(File dir, File file) throws IOException
   {
      zipDirectoryRecusively(dir, new FileOutputStream(file));
   }

   /**
    * Zip a given directory to a given stream
    *
    * @param dir The directory to write
    * @param out The stream to zip to
    */
   public static void zipDirectoryRecusively(File dir, OutputStream out) throws IOException
   {
      // A null filter includes every file and directory.
      zipDirectoryRecusively(dir, null, out);
   }

   /**
    * Zip a given directory to a given stream
    *
    * @param dir The directory to write from
    * @param fileFilter The filefilter to use
    * @param out The stream to zip to
    */
   public static void zipDirectoryRecusively(File dir, FileFilter fileFilter, OutputStream out) throws IOException
   {
      //Container for the output zip stream
      ZipOutputStream lZipOutputStream = new ZipOutputStream(out);

      //Set the compression level
      lZipOutputStream.setLevel(Deflater.BEST_COMPRESSION);

      //Write it
      zipDirectoryRecusively(dir, dir, fileFilter, lZipOutputStream);

      //All done
      lZipOutputStream.close();
   }

   /**
    * Zip a given directory to a given stream. Use
    * an existing ZipOutputStream.
    *
    * @param baseDir The base directory of which the files get a relative name within the ZIP file
    * @param dir The directory to write
    * @param fileFilter The filefilter to use
    * @param zipOutputStream The stream to zip to
    */
   private static void zipDirectoryRecusively(File baseDir, File dir, FileFilter fileFilter, ZipOutputStream zipOutputStream) throws IOException
   {
      if(log4j.isDebugEnabled())
      {
         log4j.debug("Scanning " + dir.getCanonicalPath());
      }

      //Get a list of all files and directories (obeying the filefilter)
      File[] lFilesOrDirs = fileFilter == null ? dir.listFiles() : dir.listFiles(fileFilter);

      //First write all files
      for(int i = 0; i < lFilesOrDirs.length; i++)
      {
         if(lFilesOrDirs[i].isFile())
         {
            // Strips the base path plus its separator. Example: base /tmp/test, file
            // /tmp/test/a/b.txt gives "a/b.txt". On Windows the separators stay backslashes.
            String lRelativeName = lFilesOrDirs[i].getCanonicalPath().substring(baseDir.getCanonicalPath().length() + 1);

            if(log4j.isDebugEnabled())
            {
               log4j.debug("Adding file " + lFilesOrDirs[i].getCanonicalPath() + " as " + lRelativeName);
            }

            // The whole file is buffered in memory before it is written.
            FileInputStream lFileInputStream = new FileInputStream(lFilesOrDirs[i]);
            try
            {
               writeZipFileEntry(zipOutputStream, lRelativeName, lFileInputStream);
            }
            finally
            {
               lFileInputStream.close();
            }
         }
      }

      //Then check all subdirectories
      for(int i = 0; i < lFilesOrDirs.length; i++)
      {
         if(lFilesOrDirs[i].isDirectory())
         {
            //Recurse
            zipDirectoryRecusively(baseDir, lFilesOrDirs[i], fileFilter, zipOutputStream);
         }
      }
   }

   /**
    * Write a byte array as an entry to the given zip stream.
    *
    * @param zipOutputStream The {@link ZipOutputStream} used to write to
    * @param zipEntryName The name of the zip entry (may contain forwardslashes)
    * @param byteArray The bytearray to write to it
    */
   public static void writeZipFileEntry(ZipOutputStream zipOutputStream, String zipEntryName, byte[] byteArray) throws IOException
   {
      int lByteArraySize = byteArray.length;
      // Size and CRC are set on the entry in advance, from the full array.
      CRC32 lCRC32 = new CRC32();
      lCRC32.update(byteArray, 0, lByteArraySize);

      ZipEntry lZipEntry = new ZipEntry(zipEntryName);
      lZipEntry.setSize(lByteArraySize);
      lZipEntry.setCrc(lCRC32.getValue());

      zipOutputStream.putNextEntry(lZipEntry);
      zipOutputStream.write(byteArray, 0, lByteArraySize);
      zipOutputStream.closeEntry();
   }

   /**
    * Write the contents of an input stream as an entry to the given zip stream.
    *
    * @param zipOutputStream The {@link ZipOutputStream} used to write to
    * @param zipEntryName The name of the zip entry (may contain forwardslashes)
    * @param inputStream The stream to read the contents from
    */
   public static void writeZipFileEntry(ZipOutputStream zipOutputStream, String zipEntryName, InputStream inputStream) throws IOException
   {
      ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
      // The whole stream is buffered in memory, because size and CRC must be known before the
      // entry is written.
      IOUtil.copy(inputStream, lByteArrayOutputStream);
      writeZipFileEntry(zipOutputStream, zipEntryName, lByteArrayOutputStream.toByteArray());
   }

   /**
    * Read a ZIP file into a Map
    *
    * @param file The file to read as ZIP file
    */
   public static Map readZipFile(File file) throws IOException, FileNotFoundException
   {
      return readZipFile(new FileInputStream(file));
   }

   /**
    * Read a ZIP file into a Map
    *
    * @param inputStream The file to read as ZIP file
    */
   public static Map readZipFile(InputStream inputStream) throws IOException
   {
      return readZipFile(new ZipInputStream(inputStream));
   }

   /**
    * Read a ZIP file into a Map
    *
    * @param zipInputStream The ZIP file to read
    */
   public static Map readZipFile(ZipInputStream zipInputStream) throws IOException
   {
      // Maps entry name to its byte array contents. A duplicate name keeps the last contents. The
      // input stream is not closed here.
      Map lMap = new HashMap();

      ZipEntry lZipEntry = null;
      while((lZipEntry = zipInputStream.getNextEntry()) != null)
      {
         //skip directories
         if(lZipEntry.isDirectory())
         {
            continue;
         }

         ByteArrayOutputStream lByteArrayOutputStream = new ByteArrayOutputStream();
         // The copy reads only up to the end of the current entry.
         IOUtil.copy(zipInputStream, lByteArrayOutputStream);

         if(log4j.isDebugEnabled())
         {
            log4j.debug("Reading " + lZipEntry.getName());
         }

         lMap.put(lZipEntry.getName(), lByteArrayOutputStream.toByteArray());
      }

      if(log4j.isDebugEnabled())
      {
         log4j.debug("Read " + lMap.size() + " entries");
      }

      return lMap;
   }

   public static void main(String[] args)
   {
      try
      {
         File f = new File("/tmp/out.zip");
         zipDirectoryRecusively(new File("/tmp/test"), f);
         readZipFile(f);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }
   }
}
