/*
 * Base class for tasks run by WorkManager. Subclasses supply start, which runs on the worker
 * thread and returns a Result; cancel, where 0 means the running task stopped; and done, which
 * receives the Result on the main thread. The duplicatable and sharable flags and a timeout in
 * milliseconds, where 0 means none, control registration. Equality rests on a SHA-1 digest of the
 * serialized constructor arguments, so two instances of the same class built from equal arguments
 * are equal.
 */
package com.telsarix.enginesdk;

import com.telsarix.digest.SHA;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

public abstract class WorkObject {
	private boolean duplicatable;
	private boolean sharable;
    private long timeOutValue;
    private byte[] equalValue;

    /**
     * retValue 0 means success and enables result sharing; WorkManager itself reports -4 for a
     * timeout, -100 for running work that was cancelled and -102 for queued work that was removed.
     */
    protected static class Result {
        public final int retValue;
        final Object resultObject;

        Result(int retValue) {
            this.retValue = retValue;
            this.resultObject = null;
        }

        public Result(int retValue, Object resultObject) {
            this.retValue = retValue;
            this.resultObject = resultObject;
        }
    }

    protected WorkObject(boolean duplicatable, boolean sharable, long timeOut) {
    	this.duplicatable = duplicatable;
    	this.sharable = sharable;
        this.timeOutValue = timeOut;
        this.equalValue = null;
    }

    protected WorkObject(boolean duplicatable, boolean sharable, long timeOut, Object... objectArray) {
    	this.duplicatable = duplicatable;
    	this.sharable = sharable;
        this.timeOutValue = timeOut;

        try {
            /* identity value: SHA-1 of the serialized arguments */
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(stream);

            for (Object object : objectArray) {
                if (object instanceof Serializable) {
                    oos.writeObject(object);
                } else {
                    throw new IllegalArgumentException(object.getClass() + " is not serializable");
                }
            }

            equalValue = SHA.SHA1(stream.toByteArray());
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            // Trace: a null argument fails instanceof, object.getClass() throws
            // NullPointerException, and this catch leaves equalValue null instead of throwing.
            equalValue = null;
        }
    }

    protected abstract int cancel();

    protected abstract void done(Result result);

    /**
     * An overload, not Object.equals. An object whose digest is null never matches anything,
     * itself included, so it is never rejected as a duplicate.
     */
    boolean equals(WorkObject workObject) {
        if (equalValue == null || (this.getClass().equals(workObject.getClass()) == false)) {
            return false;
        }

        return Arrays.equals(equalValue, workObject.equalValue);
    }

    protected abstract Result start();

    long getTimeOutValue() {
    	return timeOutValue;
    }

    boolean isDuplicatable() {
    	return duplicatable;
    }

    boolean isSharable() {
    	return sharable;
    }
}
