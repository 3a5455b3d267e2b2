/*
 * Static helpers that copy, read and write files, returning a boolean or null instead of throwing
 * when an IOException occurs. Methods whose names mention storage build their path from the
 * external storage directory, a separator, folderName, a separator and the caller's path, so
 * "keys/a.bin" becomes <external>/FIDO1.0/keys/a.bin. The other methods use the path exactly as
 * given. Storage writers create missing parent directories first. No state is shared beyond
 * folderName, so calls may come in any order.
 */
package com.priretec.fido.storage;

import android.os.Environment;

import com.priretec.fido.util.ValueUtil;
import com.dalleria.oms.asm.utility.RandomKeyGenerator;
import com.dalleria.oms.auth.command2.ConfigCmdResp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileStorage
{
    /**
     * Directory under external storage that every storage-relative path is resolved against.
     */
    private static String folderName = "FIDO1.0";
    /**
     * Both paths are used as given; the destination is created or truncated, but its parent
     * directory must already exist. Returns true only if the copy and both closes succeed;
     * otherwise it prints the exception and returns false.
     */
    public static boolean copyFile(String oldPath, String newPath)
    {
        boolean ret = false;
        try
        {
            int byteread = 0;
            File oldfile = new File(oldPath);
            File newfile = new File(newPath);
            InputStream inStream = new FileInputStream(oldfile);
            OutputStream out = new FileOutputStream(newfile);
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop, so a 10000-byte file is
            // copied as chunks of 4096, 4096 and 1808.
            while((byteread = inStream.read(buffer)) > 0)
            {
                out.write(buffer, 0, byteread);
            }
            inStream.close();
            out.close();
            ret = true;
        }
        catch(FileNotFoundException e)
        {
            System.out.println(e);
        }
        catch(IOException e)
        {
            System.out.println(e);
        }
        return ret;
    }

    /**
     * Appends text and a line terminator, creating parent directories and the file when absent.
     * FileWriter opened with true keeps earlier content. PrintWriter does not throw on write
     * errors, so false only reflects failures while creating or opening the file; closing in
     * finally flushes the text.
     */
    public static boolean appendStorageText(String path, String text)
    {
        PrintWriter pWriter = null;
        try
        {
            String filePath = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator + path;
            File storageFile = new File(filePath);
            File parentFile = storageFile.getParentFile();
            if (!parentFile.exists())
            {
                parentFile.mkdirs();
            }
            if (!storageFile.exists())
            {
                storageFile.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(storageFile, true);
            pWriter = new PrintWriter(fileWriter);
            ValueUtil.currentTimestamp();
            pWriter.println(text);
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            if (pWriter != null)
            {
                try
                {
                    pWriter.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }
        return true;
    }

    /**
     * Sizes the array from File.length() and fills it with one read call. A missing file gives
     * null, since FileNotFoundException is an IOException.
     */
    public static byte[] readStorageBytes(String path)
    {
        FileInputStream fis = null;
        try
        {
            String fileName = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator + path;
            File file = new File(fileName);
            fis = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            fis.read(buffer);
            return buffer;
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            try
            {
                if (fis != null) fis.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * The destination is resolved under the storage folder and overwritten, with its parent
     * directories created first. Returns false, printing the exception, when the source cannot be
     * opened or a copy step fails.
     */
    public static boolean copyToStorage(File file, String path)
    {
        try
        {
            String savePath = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator + path;
            File newFile = new File(savePath);
            File parentFile = newFile.getParentFile();
            if (!parentFile.exists())
            {
                parentFile.mkdirs();
            }
            int byteread = 0;
            InputStream inStream = new FileInputStream(file);
            OutputStream out = new FileOutputStream(newFile);
            byte[] buffer = new byte[4096];
            while((byteread = inStream.read(buffer)) > 0)
            {
                out.write(buffer, 0, byteread);
            }
            inStream.close();
            out.close();
        }
        catch(FileNotFoundException e)
        {
            System.out.println(e);
            return false;
        }
        catch(IOException e)
        {
            System.out.println(e);
            return false;
        }
        return true;
    }

    /**
     * Opening without append replaces any existing content. The stream is closed in finally
     * whether or not the write succeeded.
     */
    public static boolean writeStorageBytes(byte[] data, String path)
    {
        FileOutputStream fos = null;
        try
        {
            String filePath = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator + path;
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (!parentFile.exists())
            {
                parentFile.mkdirs();
            }
            fos = new FileOutputStream(file);
            fos.write(data);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            try
            {
                if (fos != null) fos.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    /**
     * readLine strips each terminator, and the string returned by the unscramble call is appended
     * after every line, including the last. An unsupported charset raises
     * UnsupportedEncodingException, an IOException, so it yields null just as a missing file does.
     */
    public static String readText(String path, String charset)
    {
        InputStreamReader isReader = null;
        BufferedReader bReader = null;
        try
        {
            File file = new File(path);
            isReader = new InputStreamReader(new FileInputStream(file), charset);
            bReader = new BufferedReader(isReader);
            StringBuffer sBuffer = new StringBuffer();
            String inputString = "";
            while((inputString = bReader.readLine()) != null)
            {
                sBuffer.append(inputString);
                sBuffer.append(RandomKeyGenerator.unscramble(""));
            }
            return sBuffer.toString();
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            try
            {
                if (isReader != null) isReader.close();
                if (bReader != null) bReader.close();
            }
            catch (IOException ignored)
            {

            }
        }
    }

    /**
     * Mirror of copyToStorage: the source comes from the storage folder and outFile is used as
     * given, so its parent must exist.
     */
    public static boolean copyFromStorage(String path, File outFile)
    {
        try
        {
            String fromPath = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator + path;
            File fromFile = new File(fromPath);
            int byteread = 0;
            InputStream inStream = new FileInputStream(fromFile);
            OutputStream out = new FileOutputStream(outFile);
            byte[] buffer = new byte[4096];
            while((byteread = inStream.read(buffer)) > 0)
            {
                out.write(buffer, 0, byteread);
            }
            inStream.close();
            out.close();
        }
        catch(FileNotFoundException e)
        {
            System.out.println(e);
            return false;
        }
        catch(IOException e)
        {
            System.out.println(e);
            return false;
        }
        return true;
    }

    /**
     * An empty file yields a zero-length array, because a read into a zero-length buffer returns
     * 0, not -1.
     */
    public static byte[] readBytes(String path)
    {
        InputStream is = null;
        try
        {
            File file = new File(path);
            is = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            int result = is.read(buffer);
            if (result == -1) return null;
            return buffer;
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            try
            {
                if (is != null) is.close();
            }
            catch (IOException ignored) {}
        }
    }

    /**
     * Replaces existing content in the given charset, creating parent directories first. Closing
     * the OutputStreamWriter in finally flushes the encoded bytes. An unsupported charset returns
     * false.
     */
    public static boolean writeStorageText(String text, String path, String charset)
    {
        OutputStreamWriter osWriter = null;
        BufferedWriter bWriter = null;
        try
        {
            String filePath = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator + path;
            File storageFile = new File(filePath);
            File parentFile = storageFile.getParentFile();
            if (!parentFile.exists())
            {
                parentFile.mkdirs();
            }
            osWriter = new OutputStreamWriter(new FileOutputStream(storageFile), charset);
            bWriter = new BufferedWriter(osWriter);
            osWriter.write(text);
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            try
            {
                if (osWriter != null) osWriter.close();
                if (bWriter != null) bWriter.close();
            }
            catch (IOException ignored) {}
        }
        return true;
    }

    /**
     * Truncates an existing file. A missing parent directory makes opening fail, which returns
     * false.
     */
    public static boolean writeBytes(byte[] data, String path)
    {
        FileOutputStream fos = null;
        try
        {
            File file = new File(path);
            fos = new FileOutputStream(file);
            fos.write(data);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            try
            {
                if (fos != null) fos.close();
            }
            catch (IOException ignored) {}
        }
    }

    /**
     * Storage-relative counterpart of readText: the result of the xorDecode call follows every
     * line, and a missing file or unsupported charset gives null.
     */
    public static String readStorageText(String path, String charset)
    {
        InputStreamReader isReader = null;
        BufferedReader bReader = null;
        try
        {
            String filePath = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator + path;
            File file = new File(filePath);
            isReader = new InputStreamReader(new FileInputStream(file), charset);
            bReader = new BufferedReader(isReader);
            StringBuffer sBuffer = new StringBuffer();
            String inputString = "";
            while((inputString = bReader.readLine()) != null)
            {
                sBuffer.append(inputString);
                sBuffer.append(ConfigCmdResp.xorDecode(""));
            }
            return sBuffer.toString();
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            try
            {
                if (isReader != null) isReader.close();
                if (bReader != null) bReader.close();
            }
            catch (IOException ignored)
            {

            }
        }
    }

    /**
     * Path-as-given counterpart of writeStorageText; it creates no parent directories.
     */
    public static boolean writeText(String text, String path, String charset)
    {
        OutputStreamWriter osWriter = null;
        BufferedWriter bWriter = null;
        try
        {
            File file = new File(path);
            osWriter = new OutputStreamWriter(new FileOutputStream(file), charset);
            bWriter = new BufferedWriter(osWriter);
            osWriter.write(text);
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            try
            {
                if (osWriter != null) osWriter.close();
                if (bWriter != null) bWriter.close();
            }
            catch (IOException ignored) {}
        }
        return true;
    }
}
