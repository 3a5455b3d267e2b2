/*
 * Fills the shared ST.n array with the runtime names of five classes and their fields and methods,
 * each name stored at a fixed index. For each class it sets distinct marker values on a fresh
 * instance, reads every declared field through reflection, and records the name of the field whose
 * value matches a marker. UpdateElement's method names come instead from STIndex annotations on an
 * anonymous subclass. ST.n must already exist, and setName allows each slot to be written only
 * once, so set() succeeds once per table. Any reflection failure is rethrown as
 * InstantiationException.
 */
package com.telsarix.enginesdk.up;

import com.telsarix.enginesdk.DummyContext;
import com.telsarix.enginesdk.SDKUtils;
import com.telsarix.enginesdk.ST;
import com.telsarix.enginesdk.SymIndex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UPSymTable {
    // Fills the symbol table with the runtime names of classes, fields and methods,
    // found by setting marker values and matching them through reflection.
    public static void set() throws InstantiationException {
        setName(106, AuthElement.class.getName());
        // Uses the unchecked constructor, so build()'s writability check does not apply to the
        // random marker path.
        AuthElement ae = new AuthElement();
        // The string fields are matched by reference (==), so each one must hold its own object
        // for its field to be told apart.
        ae.licenseNum = SDKUtils.randomString(10);
        ae.profileDirPath = SDKUtils.randomString(10);
        ae.abi = SDKUtils.randomString(10);
        // The int and long markers are compared as boxed values. The Integer 104 never equals the
        // Long held in timeOutValue, so the type also separates the two fields.
        ae.countryCode = 104;
        ae.timeOutValue = 105;
        try {
            // The loop also sees the static DEFAULT_COUNTRY_CODE field. Its value, 82, matches no
            // marker, so it is skipped.
            for (Field field : ae.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object v = field.get(ae);
                if (v == ae.licenseNum) {
                    setName(107, field.getName());
                } else if (v == ae.profileDirPath) {
                    setName(108, field.getName());
                } else if (v == ae.abi) {
                    setName(111, field.getName());
                } else if (Integer.valueOf(ae.countryCode).equals(v)) {
                    setName(110, field.getName());
                } else if (Long.valueOf(ae.timeOutValue).equals(v)) {
                    setName(109, field.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of AuthElement, "
                    + t.toString());
        }

        setName(112, AuthResult.class.getName());
        AuthResult ar = new AuthResult();
        // All four markers are ints matched by value, so they must differ. If two were equal, the
        // first matching branch would claim both fields, and the second write to that index would
        // then throw.
        ar.ret = 100;
        ar.remainDays = 101;
        ar.profileDirPath = SDKUtils.randomString(10);
        ar.suarezRet = 102;
        try {
            for (Field field : ar.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object v = field.get(ar);
                if (Integer.valueOf(ar.ret).equals(v)) {
                    setName(113, field.getName());
                } else if (Integer.valueOf(ar.remainDays).equals(v)) {
                    setName(114, field.getName());
                } else if (v == ar.profileDirPath) {
                    setName(115, field.getName());
                } else if (Integer.valueOf(ar.suarezRet).equals(v)) {
                    setName(134, field.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of AuthResult, "
                    + t.toString());
        }

        setName(53, UpdateElement.class.getName());
        // The annotated overrides carry the symbol index of each method name.
        UpdateElement ue = new UpdateElement() {
            @Override
            @SymIndex.STIndex(index = 56)
            public String getAbi() {
                return null;
            }

            @Override
            @SymIndex.STIndex(index = 55)
            public int getCountryCode() {
                return 0;
            }

            @Override
            @SymIndex.STIndex(index = 57)
            public String getClientID() {
                return null;
            }

            @Override
            @SymIndex.STIndex(index = 58)
            public int getSEOption() {
                return 0;
            }

            @Override
            @SymIndex.STIndex(index = 105)
            public boolean getStableEngineOption() {
                return false;
            }

            @SymIndex.STIndex(index = 119)
            @Override
            public boolean isInsideLiveTestEnabled() {
                return false;
            }

            @SymIndex.STIndex(index = 120)
            @Override
            public boolean isEarlyAdopterEnabled() {
                return false;
            }

            @SymIndex.STIndex(index = 131)
            @Override
            public int getSelectServer() {
                return 1;
            }

            @SymIndex.STIndex(index = 132)
            @Override
            public String getUpdateServerUrl() {
                return null;
            }
        };

        // The concatenation calls every override once; the resulting string is discarded.
        @SuppressWarnings("unused")
        String tempString =
                ue.getCountryCode() + ue.getAbi() + ue.getClientID()
                        + ue.getSEOption() + ue.getStableEngineOption()
                        + ue.isInsideLiveTestEnabled()
                        + ue.isEarlyAdopterEnabled()
                        + ue.getSelectServer()
                        + ue.getUpdateServerUrl();
        // A fresh DummyContext gives the context field a reference that no other field holds, so
        // the identity test below finds that field alone.
        ue.context = new DummyContext();

        try {
            // The fields are read from UpdateElement itself because ue's own class is the
            // anonymous subclass, which declares none of them.
            for (Field field : UpdateElement.class.getDeclaredFields()) {
                field.setAccessible(true);
                Object v = field.get(ue);
                if (v == ue.context) {
                    setName(54, field.getName());
                }
            }
            // Slot 59 receives this fixed string rather than a name found by reflection.
            setName(59, "unused");
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of UpdateElement, "
                    + t.toString());
        }
        // Only the anonymous subclass declares the annotated overrides, and methods without
        // STIndex are skipped. getAnnotation finds the annotation only if it is kept at runtime.
        for (Method method : ue.getClass().getDeclaredMethods()) {
            method.setAccessible(true);
            SymIndex.STIndex annotation = method.getAnnotation(SymIndex.STIndex.class);
            if (annotation != null)
                setName(annotation.index(), method.getName());
        }


        setName(60, UpdateResult.class.getName());
        UpdateResult ur = new UpdateResult();
        ur.authResult = 100;
        ur.remainDays = 101;
        ur.downCount = 102;
        ur.totalDownCount = 103;
        ur.copyCount = 104;
        ur.totalCopyCount = 105;
        ur.updatedFiles = new String[]{SDKUtils.randomString(10)};
        try {
            // remainDays is declared on UpdateResult's superclass, so that class's fields are
            // searched for marker 101 separately.
            for (Field field : ur.getClass().getSuperclass().getDeclaredFields()) {
                field.setAccessible(true);
                Object v = field.get(ur);
                if (Integer.valueOf(ur.remainDays).equals(v)) {
                    setName(62, field.getName());
                }
            }
            // Markers 100 and 102 to 105 are all distinct, and updatedFiles is matched by array
            // reference.
            for (Field field : ur.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object v = field.get(ur);
                if (Integer.valueOf(ur.authResult).equals(v)) {
                    setName(61, field.getName());
                } else if (Integer.valueOf(ur.downCount).equals(v)) {
                    setName(63, field.getName());
                } else if (Integer.valueOf(ur.totalDownCount).equals(v)) {
                    setName(64, field.getName());
                } else if (Integer.valueOf(ur.copyCount).equals(v)) {
                    setName(65, field.getName());
                } else if (Integer.valueOf(ur.totalCopyCount).equals(v)) {
                    setName(66, field.getName());
                } else if (v == ur.updatedFiles) {
                    setName(67, field.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of UpdateResult, "
                    + t.toString());
        }

        setName(68, CallbackInfo.class.getName());
        // The constructor zeroes all four counters, then the markers 100 to 103 replace them so
        // that each field can be identified.
        CallbackInfo callbackInfo = new CallbackInfo();
        callbackInfo.currentDownCount = 100;
        callbackInfo.currentCopyCount = 101;
        callbackInfo.totalDownCount = 102;
        callbackInfo.totalCopyCount = 103;
        try {
            for (Field field : callbackInfo.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object v = field.get(callbackInfo);
                if (Integer.valueOf(callbackInfo.currentDownCount).equals(v)) {
                    setName(69, field.getName());
                } else if (Integer.valueOf(callbackInfo.currentCopyCount).equals(v)) {
                    setName(70, field.getName());
                } else if (Integer.valueOf(callbackInfo.totalDownCount).equals(v)) {
                    setName(71, field.getName());
                } else if (Integer.valueOf(callbackInfo.totalCopyCount).equals(v)) {
                    setName(72, field.getName());
                }
            }
        } catch (Throwable t) {
            throw new InstantiationException("Cannot get symbol of CallbackInfo," + t.toString());
        }
    }

    /**
     * ST.n must be allocated before the first call. An index past its end throws
     * ArrayIndexOutOfBoundsException, and writing a slot that already holds a name throws
     * IllegalArgumentException. A second set() on the same table therefore fails at slot 106.
     */
    private static void setName(int index, String name) {
        String[] n = ST.n;
        if (n == null) {
            throw new IllegalStateException("ST.n was not created ");
        } else if (n[index] != null) {
            throw new IllegalArgumentException("Symbol Index [" + index + "] "
                    + name + " is already used.");
        }
        n[index] = name;
    }

}
