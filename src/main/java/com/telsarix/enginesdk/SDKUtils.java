/*
 * Static helpers for the SDK: file copying, asset extraction, storage-space and network queries,
 * native ABI selection, document-URI path resolution, and small HTTP and encoding tasks. Most
 * methods stand alone, but a few chain together. copy and extractFromAsset use close and delete to
 * clean up after a failure, and copyFromAsset hands its byte transfer to copyStream.
 * getApplicationABI matches getDeviceSupportedABIs against getPackageNativeLibraryABIs, and
 * isDownloadDirDocumentUri resolves a path through getPathFromDocumentUri before testing it with
 * isDownloadPath. Methods share no mutable state and report errors in mixed styles: integer codes
 * (0 for success, negative for failure), null or false returns, and thrown exceptions.
 */
package com.telsarix.enginesdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class SDKUtils {
    private static final String TAG = "SDKUtils";

    /**
     * Builds a single URL-encoded "key=value" pair in UTF-8; for example key "q" and value "a b"
     * give "q=a+b". Callers joining several pairs must add the "&" separators themselves.
     */
    public static String buildRequest(String key, String value) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();

        SDKLogger.debugLog(TAG, "buildRequest start.");
        try {
            // A null key or value raises IllegalArgumentException, which the catch below logs and
            // rethrows unchanged, so callers see the original exception.
            if (key == null || value == null) {
                throw new IllegalArgumentException("Cannot build requests - invalid key or value.");
            }
            sb.append(URLEncoder.encode(key, "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (Throwable t) {
            SDKLogger.debugLog(TAG, "buildRequest error. " + t.toString());
            // Precise rethrow allows throwing t here although only UnsupportedEncodingException is
            // declared, because nothing else checked can come out of the try body.
            throw t;
        }
        return sb.toString();
    }

    /**
     * Checks read permission for this process's own pid and uid, so the answer is whether this app
     * can read the URI.
     */
    public static boolean checkFileUriAccessPermission(final Context context, final Uri uri) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return context.checkUriPermission(uri, pid, uid, Intent.FLAG_GRANT_READ_URI_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Null-tolerant close that prints and swallows any failure, so it can run from catch and
     * finally blocks without hiding the first error. copy calls it twice on the same stream for
     * this reason.
     */
    public static void close(final Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }
            closeable.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Recursively mirrors the children of directory src into dest; src itself is not recreated
     * inside dest. Returns 0 on success or -252 at the first failure. A file is skipped when its
     * destination exists with equal length and modification time, and the source timestamp is
     * copied onto each new file. Repeated calls therefore copy only changed files.
     */
    public static int copy(final File src, final File dest) {
        FileInputStream is = null;
        FileOutputStream os = null;
        // Tracks the entry currently being produced, so the catch block deletes only that partial
        // output and leaves earlier copies in place.
        File dstFile = null;
        byte[] buffer = new byte[1024];

        if (src == null || dest == null) {
            throw new IllegalArgumentException("Invalid parameter.");
        }
        try {
            File files[] = src.listFiles();
            for (final File srcFile : files) {
                long bytes_total = 0;
                // Each child keeps its name under dest; for example, src/a/b.txt with dest /d
                // becomes /d/a/b.txt through the recursive call made for a.
                final String dstPath = dest.getAbsolutePath() + File.separator + srcFile.getName();
                dstFile = new File(dstPath);
                if (srcFile.isDirectory()) {
                    if (dstFile.exists() || dstFile.mkdirs()) {
                        // A nonzero code from a subdirectory stops the whole copy at once and is
                        // passed up unchanged.
                        int nRet = copy(srcFile, dstFile);
                        if (nRet != 0) {
                            return nRet;
                        }
                    } else {
                        throw new IOException("Failed mkdirs(" + dstPath + ")");
                    }
                } else {
                    if (dstFile.exists() == false ||
                            srcFile.length() != dstFile.length() ||
                            srcFile.lastModified() != dstFile.lastModified()) {
                        if (dstFile.getParentFile().exists() ||
                                dstFile.getParentFile().mkdirs()) {
                            is = new FileInputStream(srcFile);
                            os = new FileOutputStream(dstFile);

                            int readBytes;
                            while ((readBytes = is.read(buffer)) != -1) {
                                os.write(buffer, 0, readBytes);
                                bytes_total += readBytes;
                            }
                            // The byte count is checked against the source length, so a file whose
                            // size changed during the copy counts as a failure and its partial
                            // copy is deleted in the catch block.
                            if (srcFile.length() != bytes_total) {
                                throw new IOException("Failed to copy file(" + dstPath + ")");
                            }
                            // The timestamp must match for the skip test above to recognise this
                            // file on the next run, so failing to set it is treated as a copy
                            // failure.
                            if (dstFile.setLastModified(srcFile.lastModified()) == false) {
                                throw new IOException("Failed to set modified time(" + dstPath + ")");
                            }
                            // Streams are closed and nulled per file, so handles do not pile up
                            // across the loop and the finally block does not close them a second
                            // time.
                            os.close();
                            os = null;
                            is.close();
                            is = null;
                        } else {
                            throw new IOException("Failed mkdirs(" + dstPath + ")");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The streams are closed before the delete so the partial file is no longer held open;
            // delete then removes whatever dstFile last pointed to, which may be a directory tree.
            close(is);
            close(os);

            SDKUtils.delete(dstFile);
            return -252;
        } finally {
            close(is);
            close(os);
        }
        return 0;
    }

    /**
     * Copies one asset to outputPath, creating parent directories, and stamps modifiedTime on the
     * result unless it is 0. Returns 0 on success, -11 when the parent directory cannot be made,
     * or -252 for any other failure, after deleting the partial output. Bad arguments throw
     * instead of returning a code.
     */
    public static int copyFromAsset(final Context context, final String assetPath, final String outputPath, long modifiedTime) {
        InputStream is = null;
        FileOutputStream os = null;
        if (context == null
                || isEmptyString(assetPath)
                || isEmptyString(outputPath)
                || modifiedTime < 0) {
            throw new IllegalArgumentException("Invalid parameter.");
        }
        try {
            File targetFile = new File(outputPath);
            // The mkdirs result is ignored because the isDirectory check below accepts both a
            // newly created and an existing parent.
            targetFile.getParentFile().mkdirs();
            if (targetFile.getParentFile().isDirectory() == false) {
                return -11;
            }

            File assetFile = new File(assetPath);
            is = context.getAssets().open(assetFile.getPath());
            os = new FileOutputStream(targetFile);

            // copyStream returns false when the bytes copied differ from the count that
            // available() reported before reading; that case becomes an IOException here.
            if (copyStream(is, os) == false) {
                throw new IOException("File Copy failed.");
            }
            if (modifiedTime != 0) {
                if (targetFile.setLastModified(modifiedTime) == false) {
                    throw new IOException("Change File Time failed.");
                }
            }
            return 0;
        } catch (Exception ex) {
            // The output is closed before the delete below, so the partially written file is
            // released first.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception exx) {
                }
            }
            // the partially written file should be deleted.
            final File extractedFile = new File(outputPath);
            if (extractedFile != null) {
                if (extractedFile.delete() == false) {
                    Log.e(TAG, "Copy failed: [" + outputPath + "], delete failed.");
                } else {
                    Log.e(TAG, "Copy failed: [" + outputPath + "]");
                }
            }
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                }
            }
        }
        // Reached only after the catch block has run; a successful copy has already returned 0.
        return -252;
    }

    /**
     * Copies is to os in 1 KB chunks until end of stream and leaves both streams open for the
     * caller. An IOException escapes as an undeclared checked exception through sneakyThrow. The
     * result is true only when the total copied equals is.available() sampled before reading; for
     * example, an asset reporting 5000 available that yields 5000 bytes gives true.
     */
    public static boolean copyStream(final InputStream is, final OutputStream os) {
        byte[] buffer = new byte[1024];
        int size = 0;
        int totalSize = 0;
        int availableSize = 0;

        if (is == null || os == null) {
            return false;
        }
        try {
            availableSize = is.available();
            while ((size = is.read(buffer)) != -1) {
                os.write(buffer, 0, size);
                totalSize += size;
            }
        } catch (IOException ex) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends here.
            throw SDKUtils.<RuntimeException>sneakyThrow(ex);
        }
        return availableSize == totalSize;
    }

    /**
     * Deletes depth-first, because File.delete cannot remove a non-empty directory. It stops at
     * the first child that fails and returns false, leaving the remaining entries. A null list()
     * result means the directory could not be read.
     */
    public static boolean delete(final File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory() == true) {
            String[] files = file.list();
            if (files == null) {
                return false;
            }
            for (String filename : files) {
                boolean bRet = delete(new File(file, filename));
                if (bRet == false) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Unzips the asset archive named assetName into the app's files directory, at the same
     * relative location as the asset; for example, "pkg/data.zip" extracts its entries under
     * filesDir/pkg. Returns 0 on success or -1 on failure. Only the entry being written at the
     * time of a failure is deleted, so entries extracted earlier stay on disk.
     */
    public static int extractFromAsset(final Context context, final String assetName) {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipInputStream zipis = null;
        InputStream is = null;
        FileOutputStream os = null;
        File outputFile = null;

        final String outputPath = new File(context.getFilesDir() + File.separator + assetName).getParent();
        try {
            File assetFile = new File(assetName);
            is = context.getAssets().open(assetFile.getPath());
            zipis = new ZipInputStream(is);

            ZipEntry zipentry;
            while ((zipentry = zipis.getNextEntry()) != null) {
                final String name = zipentry.getName();
                outputFile = new File(outputPath + File.separator + name);
                if (zipentry.isDirectory()) {
                    outputFile.mkdirs();
                    // mkdirs may return false for a directory that already exists, so the
                    // isDirectory check decides success.
                    if (!outputFile.isDirectory()) {
                        throw new IOException("Cannot create directory: " + outputFile.getPath());
                    }
                    zipis.closeEntry();
                } else {
                    if (outputFile.getParentFile().exists() ||
                            outputFile.getParentFile().mkdirs()) {
                        os = new FileOutputStream(outputFile);
                        long bytes_total = 0;
                        int readBytes;
                        while ((readBytes = zipis.read(buffer)) != -1) {
                            os.write(buffer, 0, readBytes);
                            bytes_total += readBytes;
                        }
                        // Compares the bytes written with the uncompressed size recorded for the
                        // entry; any mismatch fails the whole extraction.
                        if (bytes_total != zipentry.getSize()) {
                            throw new IOException("Cannot extract file: " + name + ", fwrite failed.");
                        }
                        os.close();
                        os = null;
                    } else {
                        throw new IOException("Failed mkdirs(" + outputFile + ")");
                    }
                    zipis.closeEntry();
                }
                // a failure while reading the next entry must not delete this one
                outputFile = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // The current entry and its output file are closed before the delete below, so the
            // file being removed is no longer open.
            if (zipis != null) {
                try {
                    zipis.closeEntry();
                } catch (Exception ex) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                    os = null;
                } catch (Exception ex) {
                }
            }
            if (outputFile != null) {
                delete(outputFile);
            }
            return -1;
        } finally {
            if (zipis != null) {
                try {
                    zipis.close();
                } catch (Exception ex) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                    os = null;
                } catch (Exception ex) {
                }
            }
        }
        return 0;
    }

    /**
     * Picks which ABI of targetPackageName should be used on this device. It walks the device ABIs
     * in their given order and returns the first one the package also ships. A package with no
     * native libraries gets the device's first ABI, and any lookup failure gives null. Example:
     * device {arm64-v8a, armeabi-v7a, armeabi} with package {armeabi} gives armeabi, while package
     * {arm64-v8a, armeabi} gives arm64-v8a.
     */
    public static String getApplicationABI(final Context context, final String targetPackageName) {
        if (context == null ||
                SDKUtils.isEmptyString(targetPackageName)) {
            throw new IllegalArgumentException("Invalid application context.");
        }
        try {

            String[] deviceABIs = getDeviceSupportedABIs(context);
            if (deviceABIs == null) {
                return null;
            }

            String[] packageABIs = getPackageNativeLibraryABIs(context, targetPackageName);
            if (packageABIs == null) {
                return null;
            }
            // An empty array means the APK was read but contains no recognised library folders,
            // which is different from the null failure case above.
            if (packageABIs.length == 0) {
                return deviceABIs[0];
            }

            for (String deviceABI : deviceABIs) {
                for (String packageABI : packageABIs) {
                    if (deviceABI.equals(packageABI)) {
                        if (packageABI.equals("armeabi-v7a")) {
                            return "armeabi"; // armeabi-v7a -> armeabi
                        }
                        return packageABI;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Free bytes on mounted external storage, or -1 when it is not mounted. Before API 18 the
     * value is block count times block size in long arithmetic, so large volumes do not overflow
     * an int.
     */
    public static long getAvailableExternalSize() {
        long result = -1;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= 18) { // android 4.3, api level 18
                result = stat.getAvailableBytes();
            } else {
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                result = availableBlocks * blockSize;
            }
        }
        return result;
    }

    /**
     * Free bytes on the data partition. Unlike the external variant, no mount state is checked
     * first.
     */
    public static long getAvailableInternalSize() {
        long result = -1;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= 18) { // android 4.3, api level 18
            result = stat.getAvailableBytes();
        } else {
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            result = availableBlocks * blockSize;
        }
        return result;

    }

    /**
     * Returns the ConnectivityManager type constant (for example ConnectivityManager.TYPE_WIFI) of
     * the active network when it is connected. Returns -1 when there is no connected network or
     * the lookup throws.
     */
    public static int getConnectedNetworkType(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Invalid application context.");
        }
        try {
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                return activeNetwork.getType();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Before API 21 the device exposes only the two legacy ABI fields. From API 21 on,
     * SUPPORTED_ABIS lists every ABI in preference order, and getApplicationABI relies on that
     * order.
     */
    @SuppressLint("InlinedApi")
    public static String[] getDeviceSupportedABIs(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Invalid application context.");
        }
        try {
            if (Build.VERSION.SDK_INT < 21) {
                return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            } else {
                return Build.SUPPORTED_ABIS;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Scans the installed APK's entries for the library-folder prefixes defined in SDKConstants
     * and reports each matching ABI once. Returns null when the package lookup or the zip read
     * fails.
     */
    public static String[] getPackageNativeLibraryABIs(final Context context, final String targetPackageName) {
        if (context == null ||
                SDKUtils.isEmptyString(targetPackageName)) {
            throw new IllegalArgumentException("Invalid application context.");
        }

        ZipFile zipFile = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(targetPackageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo == null) {
                return null;
            }
            zipFile = new ZipFile(appInfo.sourceDir);
            HashSet<String> abiSet = new HashSet<String>();

            Enumeration<?> entries = zipFile.entries();
            if (entries == null) {
                return null;
            }
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                final String entryName = entry.getName();
                if (entryName.startsWith(SDKConstants.ABI_LIB_ARM32)) {
                    abiSet.add("armeabi");
                } else if (entryName.startsWith(SDKConstants.ABI_LIB_ARM64)) {
                    abiSet.add("arm64-v8a");
                } else if (entryName.startsWith(SDKConstants.ABI_LIB_X86)) {
                    abiSet.add("x86");
                }
            }
            // HashSet order is unspecified, so the array order means nothing; getApplicationABI
            // takes its preference from the device list instead.
            String[] results = abiSet.toArray(new String[abiSet.size()]);
            return results;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Turns an external-storage document or tree URI into a file path on primary shared storage.
     * Returns null below API 24, for other providers, for IDs without a volume prefix, and for
     * non-primary volumes. Example: document ID "primary:Download/x" becomes the external storage
     * directory plus "/Download/x".
     */
    public static String getPathFromDocumentUri(final Context context, final Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < 24) {
            return null;
        }

        if (!isExternalStorageDocument(uri)) {
            return null;
        }

        String network = null, documentId = null, filepath = null;
        String splited[] = null;

        List<String> segments = uri.getPathSegments();
        // Child-listing URIs end in ".../document/<id>/children", so their document ID is the
        // second-to-last segment rather than what the DocumentsContract getters would return.
        if (segments != null && segments.size() >= 4
                && "children".equals(segments.get(segments.size() - 1))) {
            documentId = segments.get(segments.size() - 2);
        } else if (DocumentsContract.isDocumentUri(context, uri)) {
            documentId = DocumentsContract.getDocumentId(uri);
        } else {
            documentId = DocumentsContract.getTreeDocumentId(uri);
        }
        if (documentId == null) {
            return null;
        }
        // Document IDs have the form "<volume>:<relative path>"; an ID without a colon cannot be
        // placed on any volume.
        splited = documentId.split(":");
        if (splited.length < 2) {
            SDKLogger.normalLog(TAG, "fail to make path from uri: " + uri.toString());
            return null;
        }

        // primary shared storage
        network = splited[0];
        if ("primary".equalsIgnoreCase(network)) {
            filepath = Environment.getExternalStorageDirectory() + "/" + splited[1];
        }

        return filepath;
    }

    /**
     * Base64-decodes the key bytes without line wrapping, then parses them as an X.509
     * SubjectPublicKeyInfo for the named algorithm, such as "RSA". An unknown algorithm or a
     * malformed key propagates as the declared exceptions, and bad Base64 throws
     * IllegalArgumentException.
     */
    public static PublicKey getPublicKey(byte[] encryptedKey, String algorithm)
            throws NoSuchAlgorithmException, InvalidKeySpecException {

        byte[] decodedKey = Base64.decode(encryptedKey, Base64.NO_WRAP);

        // generate public key
        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decodedKey);

        return keyFactory.generatePublic(x509EncodedKeySpec);
    }

    /**
     * Total size of mounted external storage, or -1 when it is not mounted. The pre-API-18 path
     * multiplies block count by block size as longs.
     */
    public static long getTotalExternalSize() {
        long result = -1;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (Build.VERSION.SDK_INT >= 18) { // android 4.3, api level 18
                result = stat.getTotalBytes();
            } else {
                long blockSize = stat.getBlockSize();
                long blockCount = stat.getBlockCount();
                result = blockCount * blockSize;
            }
        }
        return result;
    }

    /**
     * Total size of the data partition, using the same API-level split as the other size queries.
     */
    public static long getTotalInternalSize() {
        long result = -1;
        File path = Environment.getDataDirectory();

        StatFs stat = new StatFs(path.getPath());
        if (Build.VERSION.SDK_INT >= 18) { // android 4.3, api level 18
            result = stat.getTotalBytes();
        } else {
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            result = blockCount * blockSize;
        }

        return result;
    }

    /**
     * True only when the URI resolves through getPathFromDocumentUri to an existing path inside
     * one of the Download roots that isDownloadPath checks.
     */
    public static boolean isDownloadDirDocumentUri(final Context context, final Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        boolean bDownloadDir = false;
        String downloaddir = getPathFromDocumentUri(context, uri);
        if (downloaddir == null) {
            return false;
        }
        bDownloadDir = isDownloadPath(downloaddir);

        return bDownloadDir;
    }

    /**
     * Canonicalising resolves symbolic links such as /sdcard before the prefix test against the
     * known Download roots, so aliases of the same folder match. A missing path, or one that
     * cannot be canonicalised, gives false.
     */
    @SuppressLint("SdCardPath")
    public static boolean isDownloadPath(String downloaddir) {
        if (SDKUtils.isEmptyString(downloaddir)) {
            return false;
        }
        boolean bDownloadDir = false;
        final boolean bRet = false;
        File dd = new File(downloaddir);
        if (dd.exists() == false) {
            return bRet;
        }

        String paths[] = {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                "/sdcard/Download",
                "/storage/emulated/0/Download",
                "/storage/emulated/legacy/Download",
        };
        try {
            String canonicalpath = dd.getCanonicalPath();
            int length = paths.length;
            for (int i = 0; i < length; i++) {
                String s = canonicalpath + " : " + paths[i];
                if (canonicalpath.startsWith(paths[i])) {
                    bDownloadDir = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bDownloadDir;
    }

    /**
     * Whitespace-only strings count as empty; for example, "  " gives true, and so does null.
     */
    public static boolean isEmptyString(final String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Matches only URIs served by the system external-storage documents provider; uri must not be
     * null.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Scoped storage applies only when both the OS and the app target API 29 or later. It is also
     * off on API 30+ when the app holds all-files access, and off when the legacy storage flag is
     * in effect. context must not be null.
     */
    public static boolean isScopedStorageRequired(final Context context) {
        // api level < 29
        if (Build.VERSION.SDK_INT < 29) {
            return false;
        }

        // target api level < 29
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo.targetSdkVersion < 29) {
            return false;
        }

        // support all file access permission
        if (Build.VERSION.SDK_INT >= 30 && applicationInfo.targetSdkVersion >= 30 && Environment.isExternalStorageManager()) {
            return false;
        }

        if (Environment.isExternalStorageLegacy()) {
            SDKLogger.debugLog(TAG, "LegacyExternalStorage true");
            return false;
        }

        SDKLogger.debugLog(TAG, "ScopedStorage mode");
        return true;
    }

    /**
     * Builds a string of len characters, each picked independently from the alphabet below; a len
     * below 1 throws.
     */
    public static String randomString(int len) {
        final String AB = "abcdefghijklmnopqrstuvwxyzABCDEEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        char[] characters = AB.toCharArray();
        StringBuilder sb = new StringBuilder();
        if (len < 1) {
            throw new IllegalArgumentException("length < 1 ");
        }
        Random random = new Random();
        for (int i = 0; i < len; i++) {
            char c = characters[random.nextInt(characters.length)];
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Returns the whole response body only for HTTP 200; any other status throws ConnectException
     * carrying the code. Lines are joined without their line breaks, so a body "a\nb" comes back
     * as "ab". The platform default charset is used.
     */
    public static String readStream(HttpURLConnection conn) throws IOException {
        StringBuilder response = new StringBuilder();
        BufferedReader in = null;
        try {
            int statusCode = conn.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new ConnectException("HTTP Error, Response: " + statusCode);
            }

            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
            // Closing here and again in finally is harmless, because closing a BufferedReader
            // twice has no further effect.
            in.close();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response.toString();
    }

    /**
     * Writes text as the request body in the platform default charset. The connection must allow
     * output, otherwise getOutputStream throws. Closing the writer also closes the connection's
     * output stream.
     */
    public static void writeStream(final HttpURLConnection conn, final String text) throws IOException {
        BufferedWriter writer = null;
        try {
            // -- write data
            OutputStream os = conn.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os);
            writer = new BufferedWriter(osw);
            writer.write(text);
            writer.close();

        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Packs value little-endian; for example, 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}. Each
     * cast keeps only the low 8 bits of its shift.
     */
    public static byte[] intToByteArray(int value) {
        byte[] data = new byte[4];
        data[3] = (byte) (value >> 24);
        data[2] = (byte) (value >> 16);
        data[1] = (byte) (value >> 8);
        data[0] = (byte) (value);

        return data;
    }

    // Rethrows a checked exception without declaring it in the caller's signature.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure makes the cast a no-op, so t is thrown unchanged whatever its checked type; the
        // RuntimeException return type only lets callers write "throw sneakyThrow(e)".
        throw (T) t;
    }
}
