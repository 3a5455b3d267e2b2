/*
 * Walks a document tree granted through the Storage Access Framework, opens each non-directory
 * document read-only and hands the raw file descriptors to a StorageAccessCallback in batches. One
 * process-wide instance is built by initialize, read through getInstance and cleared by destroy. A
 * walk runs only after initTraverse has set the volatile onTraversing flag; the flag is polled
 * while walking, so stopTraverse from another thread ends it early. getFilesCount and openFile are
 * one-shot queries through the same ContentResolver.
 */
package com.telsarix.enginesdk.scoped_storage;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;

import com.telsarix.enginesdk.SDKLogger;

import java.io.Closeable;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.Q)
public class StorageAccessManager {
  public static final String EXTERNAL_STORAGE_PROVIDER_AUTHORITY = "com.android.externalstorage.documents";

  public static int STATE_OPENED = 10000;

  /**
   * Batch size: the callback always receives an array of this length, with unused slots set to -1.
   */
  private static final int SIZE_FOR_FD_BUFFER = 20;

  private static final String TAG = "StorageAccessManager";

  private static final String PATH_CHILDREN = "children";

  /**
   * Volatile so the double-checked locking in initialize publishes a fully built instance.
   */
  private static volatile StorageAccessManager INSTANCE = null;

  private ContentResolver contentResolver;
  private volatile boolean onTraversing;

  private StorageAccessManager(Context context) {
    this.contentResolver = context.getContentResolver();
    this.onTraversing = false;
  }

  /**
   * Leaves contentResolver unset; only the private constructor, used by initialize, assigns it.
   */
  public StorageAccessManager() {
  }

  /**
   * Null is ignored and checked exceptions from close are dropped, but runtime exceptions still
   * propagate.
   */
  private void closeQuietly(Closeable s) {
    if(s == null)
      return;
    try {
      s.close();
    } catch (RuntimeException rethrown) {
      throw rethrown;
    } catch (Exception e) {
    }
  }

  /**
   * A URI already ending in the children segment is returned as is; otherwise the children URI of
   * the tree's root document is built.
   */
  private Uri convertToChildrenUri(Uri tooUri) {
    if(isChildrenUri(tooUri)) {
      return tooUri;
    }

    return DocumentsContract.buildChildDocumentsUriUsingTree(
        tooUri, DocumentsContract.getTreeDocumentId(tooUri));
  }

  public static StorageAccessManager getInstance() {
    return INSTANCE;
  }

  /**
   * Once an instance exists, later calls are ignored, whatever context they pass.
   */
  public static void initialize(final Context context) {
    if(context == null) {
      throw new IllegalArgumentException("context cannot be null.");
    }

    if(INSTANCE == null) {
      synchronized (StorageAccessManager.class) {
        if(INSTANCE == null) {
          INSTANCE = new StorageAccessManager(context.getApplicationContext());
        }
      }
    }
  }

  /**
   * An empty path has no last segment and yields false.
   */
  private boolean isChildrenUri(Uri uri) {
    List<String> segs = uri.getPathSegments();
    if (segs.size() < 1) {
      return false;
    }

    return PATH_CHILDREN.equals(segs.get(segs.size() - 1));
  }

  /**
   * Breadth-first walk: directories are appended to the list and taken from its head. Returns how
   * many files were opened. Example: with 45 files the callback gets 20 fds, then 20, then a final
   * call holding 5 fds and 15 slots of -1.
   */
  private int traverse(Uri tooUri, StorageAccessCallback callback) {
    int totalCount = 0;
    int[] fds = new int[SIZE_FOR_FD_BUFFER];
    Cursor cursor = null;
    ParcelFileDescriptor descriptor = null;
    int index = 0;
    List<Uri> childUri = null;
    Uri childDirUri;

    childUri = new LinkedList<Uri>();
    childUri.add(convertToChildrenUri(tooUri));

    SDKLogger.debugLog(TAG, "updateDirectoryEntries " + tooUri.toString());

    Arrays.fill(fds, -1);
    try {
      while (true) {
        if (!onTraversing) {
          SDKLogger.normalLog(TAG, "stop to traverse for list scan");
          break;
        } else if (childUri.isEmpty()) {
          SDKLogger.debugLog(TAG, "complete to traverse for list scan");
          break;
        }

        // onTraversing is checked before each directory and each row, so a stop takes effect
        // within one row.
        Uri rootUri = childUri.remove(0);
        cursor = contentResolver.query(rootUri,
            new String[] {
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_MIME_TYPE,
                DocumentsContract.Document.COLUMN_DISPLAY_NAME
            }, null, null, null);

        // A directory whose query returns no cursor is skipped and the walk continues.
        if (cursor == null) {
          SDKLogger.normalLog(TAG, "cursor is null while traversing: " + Uri.decode(rootUri.toString()));
          continue;
        }

        while (onTraversing && cursor.moveToNext()) {
          String documentId = cursor.getString(0);
          String type = cursor.getString(1);
          cursor.getString(2);

          childDirUri = DocumentsContract.buildChildDocumentsUriUsingTree(tooUri, documentId);
          if (type.equals(DocumentsContract.Document.MIME_TYPE_DIR)) {
            childUri.add(childDirUri);
          } else {
            descriptor = contentResolver.openFileDescriptor(childDirUri, "r");
            if (descriptor == null) {
              SDKLogger.normalLog(TAG, "descriptor is null: " + Uri.decode(childDirUri.toString()));
              continue;
            }

            totalCount++;
            // detachFd moves ownership of the raw descriptor into the buffer, so closing the
            // ParcelFileDescriptor below leaves that fd open.
            fds[index++] = descriptor.detachFd();
            // hand the buffered fds to the callback once the buffer is full
            if (index == SIZE_FOR_FD_BUFFER) {
              // Resetting index before the call keeps the finally block from closing descriptors
              // the callback now holds.
              index = 0;
              int retCode = callback.onAccess(STATE_OPENED, fds);
              Arrays.fill(fds, -1);
              if (retCode == -100) {
                // This only leaves the row loop; the walk goes on with the next queued directory
                // while onTraversing is true.
                break;
              }
            }

            closeQuietly(descriptor);
            descriptor = null;
          }
        }

        closeQuietly(cursor);
        cursor = null;
      }

      // Hands over the last partial batch; skipped if the walk was stopped, leaving those fds to
      // the finally block.
      if (onTraversing && index > 0) {
        index = 0;
        callback.onAccess(STATE_OPENED, fds);
      }
    } catch(Throwable e) {
      // Any failure ends the walk; the count of files opened so far is still returned.
      SDKLogger.normalLog(TAG, "exception while traverse" + e.getMessage());
    } finally {
      // Buffered fds that were not handed to the callback are closed here.
      for (int i = 0; i < index; i++) {
        closeQuietly(ParcelFileDescriptor.adoptFd(fds[i]));
      }
      closeQuietly(descriptor);
      closeQuietly(cursor);
    }

    return totalCount;
  }

  /**
   * Only clears the shared reference; a walk already running on this object continues.
   */
  public void destroy() {
    synchronized (StorageAccessManager.class) {
      INSTANCE = null;
    }
  }

  /**
   * Returns the tree count from provider metadata, or -1 when there is no metadata or the call
   * fails.
   */
  public long getFilesCount(Uri tooUri) {
    if(tooUri == null) {
      SDKLogger.normalLog(TAG, "getFilesCount: Parameter uri is null");
      throw new IllegalArgumentException("Invalid Parameter. Uri cannot be null.");
    }

    try {
      Uri childUri = convertToChildrenUri(tooUri);
      Bundle data = DocumentsContract.getDocumentMetadata(contentResolver, childUri);
      if(data != null) {
        return data.getLong(DocumentsContract.METADATA_TREE_COUNT);
      }
    } catch (Throwable e) {
      SDKLogger.normalLog(TAG, "Exception on getFilesCount: " + e.getMessage());
    }

    return -1;
  }

  public void initTraverse() {
    onTraversing = true;
  }

  public int openFile(Uri tooUri) {
    if(tooUri == null) {
      throw new IllegalArgumentException("Invalid Parameter. Cannot be null.");
    }

    ParcelFileDescriptor descriptor = null;
    try {
      descriptor = contentResolver.openFileDescriptor(tooUri, "r");
      if(descriptor == null) {
        Log.e(TAG, "Cannot open, uri(" + tooUri.toString() + ").");
        return -1;
      }

      // The caller owns the returned fd; the close in finally does not close it after the detach.
      return descriptor.detachFd();
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      closeQuietly(descriptor);
    }

    return -1;
  }

  public int startTraverse(Uri tooUri, StorageAccessCallback callback) {
    if(tooUri == null || callback == null) {
      throw new IllegalArgumentException("Invalid Parameter. Cannot be null.");
    }

    // traverse never clears the flag, so after one finished walk later calls run without another
    // initTraverse.
    if(!onTraversing) {
      return 0;
    }

    return traverse(tooUri, callback);
  }

  public void stopTraverse() {
    onTraversing = false;
  }
}
