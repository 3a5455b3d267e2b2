/*
 * Defines short and int constants named after their own values, with ordinal suffixes such as
 * _FIRST and _SECOND separating names that hold the same number. As static final primitives with
 * constant initializers they are inlined into the classes that use them, so a changed value takes
 * effect there only after those classes are recompiled.
 */
package com.priretec.fido.model;

/**
 * Only values live here; the call sites decide what each number means.
 */
public class FidoConstants {

    /**
     * SHORT_2_FIRST through SHORT_2_FOURTH all equal 2 and cannot be told apart at runtime; two of
     * them as labels in one switch fail to compile as duplicate cases.
     */
    public static final short SHORT_2_FIRST = 2;

    public static final short SHORT_2_SECOND = 2;

    /**
     * Values such as 256 and 15890 exceed a byte but fit short, whose range is -32768 to 32767.
     */
    public static final short SHORT_256 = 256;

    public static final short SHORT_11782 = 11782;

    public static final short SHORT_11790 = 11790;

    /**
     * INT_ names repeat some SHORT_ values as int; only the SHORT_ ones can be passed to a short
     * method parameter without a cast.
     */
    public static final int INT_64_FIRST = 64;

    public static final short SHORT_4_FIRST = 4;

    public static final short SHORT_1_FIRST = 1;

    public static final int INT_1_FIRST = 1;

    public static final int INT_2_FIRST = 2;

    public static final short SHORT_258 = 258;

    public static final short SHORT_11785 = 11785;

    public static final short SHORT_15874 = 15874;

    public static final int INT_32_FIRST = 32;

    public static final int INT_2_SECOND = 2;

    public static final int INT_128_FIRST = 128;

    public static final short SHORT_1_SECOND = 1;

    public static final short SHORT_4_SECOND = 4;

    public static final short SHORT_1_THIRD = 1;

    public static final short SHORT_11795 = 11795;

    public static final short SHORT_8_FIRST = 8;

    public static final String STRING_VALUE = "";

    public static final int INT_64_SECOND = 64;

    public static final int INT_1_SECOND = 1;

    public static final short SHORT_11786 = 11786;

    public static final int INT_4_FIRST = 4;

    public static final short SHORT_15890 = 15890;

    public static final int INT_256_FIRST = 256;

    public static final int INT_8_FIRST = 8;

    public static final short SHORT_16_FIRST = 16;

    public static final short SHORT_11791 = 11791;

    public static final short SHORT_15875 = 15875;

    public static final short SHORT_1_FOURTH = 1;

    public static final short SHORT_4_THIRD = 4;

    public static final int INT_128_SECOND = 128;

    public static final short SHORT_15880 = 15880;

    public static final int INT_512 = 512;

    public static final int INT_256_SECOND = 256;

    public static final short SHORT_11796 = 11796;

    public static final short SHORT_15889 = 15889;

    public static final short SHORT_4_FOURTH = 4;

    public static final short SHORT_259 = 259;

    public static final short SHORT_3 = 3;

    public static final short SHORT_11789 = 11789;

    public static final short SHORT_2_THIRD = 2;

    public static final int INT_1024 = 1024;

    public static final short SHORT_11781 = 11781;

    public static final int INT_8_SECOND = 8;

    public static final int INT_16_FIRST = 16;

    public static final short SHORT_6 = 6;

    public static final int INT_4_SECOND = 4;

    public static final short SHORT_11788 = 11788;

    public static final short SHORT_16_SECOND = 16;

    public static final short SHORT_260 = 260;

    public static final int INT_32_SECOND = 32;

    public static final int INT_16_SECOND = 16;

    public static final short SHORT_15879 = 15879;

    public static final short SHORT_15873 = 15873;

    public static final short SHORT_8_SECOND = 8;

    public static final short SHORT_11787 = 11787;

    public static final short SHORT_11792 = 11792;

    public static final short SHORT_15876 = 15876;

    public static final short SHORT_5 = 5;

    public static final short SHORT_2_FOURTH = 2;

    public static final short SHORT_257 = 257;
}
