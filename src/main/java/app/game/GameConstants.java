/*
 * Holds shared compile-time constants: int values named after their own numbers, classpath paths
 * of PNG images, and many runs of byte values. Being declared in an interface, each field is
 * implicitly public, static and final, so any implementing class reads the names unqualified.
 * Every value is a constant expression, so javac copies it into each class that reads it, and a
 * change here takes effect only once those classes are recompiled too. Nothing here holds state or
 * needs any call order.
 */
package app.game;

public interface GameConstants {
    
    /**
     * Each IntValue name spells out the number it holds, so changing a value means renaming it as
     * well or the name will state the wrong number.
     */
    static final int IntValue50 = 50;
    static final int IntValue96 = 96;
    static final int IntValue80 = 80;
    static final int IntValue64 = 64;
    static final int IntValue8 = 8;
    static final int IntValue24 = 24;
    static final int IntValue4 = 4;
    static final int IntValue16 = 16;
    static final int IntValue32 = 32;
    static final int IntValue40 = 40;

    /**
     * If passed to Class.getResourceAsStream, the leading slash makes each path an absolute
     * resource name, resolved from the classpath root rather than from this package.
     */
    static final String ExplosionImage    = "/mib2/explo.png";
    /**
     * Each Alt path holds exactly the same string as the entry above it, so code picking either
     * name loads the same file.
     */
    static final String ExplosionImageAlt = "/mib2/explo.png";
    static final String ShotImage         = "/mib2/shot.png";
    static final String ShotImageAlt      = "/mib2/shot.png";
    static final String PickupImage       = "/mib2/pickup.png";
    static final String PickupImageAlt    = "/mib2/pickup.png";
    static final String PlayerImage       = "/mib2/player.png";
    static final String PlayerImageAlt    = "/mib2/player.png";    
    /**
     * These four images have no Alt counterpart.
     */
    static final String FrontendImage    = "/mib2/frontend.png";
    static final String NumbersImage     = "/mib2/numbers.png";
    static final String LogosImage       = "/mib2/logos.png";
    static final String LoadingLevelImage="/mib2/loadinglevel.png";

    /**
     * 4096 equals 1 << 12 and is the largest int constant here.
     */
    static final int IntValue4096 = 4096;

    /**
     * This pair holds the only negative value in the interface; multiplying by either member keeps
     * or flips a sign without changing the magnitude.
     */
    static final byte FirstSetMinusOne = -1;
    static final byte FirstSetOne = 1;
    /**
     * From here on, every set is a gap-free run starting at 0, so its highest member is its size
     * minus one; the Second set spans 0 to 11, twelve values.
     */
    static final byte SecondSetValue0 = 0;
    static final byte SecondSetValue1 = 1;
    static final byte SecondSetValue2 = 2;
    static final byte SecondSetValue3 = 3;

    static final byte SecondSetValue4 = 4;
    static final byte SecondSetValue5 = 5;
    static final byte SecondSetValue6 = 6;
    static final byte SecondSetValue7 = 7;
    static final byte SecondSetValue8 = 8;
    static final byte SecondSetValue9 = 9;
    static final byte SecondSetValue10 = 10;
    static final byte SecondSetValue11 = 11;
    /**
     * Sets reuse the same small numbers, so 1 appears under many names, and the compiler cannot
     * tell them apart; passing a constant from one set where another is meant compiles without
     * complaint.
     */
    static final byte ThirdSetValue0 = 0;
    static final byte ThirdSetValue1 = 1;
    static final byte FourthSetValue0 = 0;
    static final byte FourthSetValue1 = 1;
    static final byte FourthSetValue2 = 2;
    static final byte FourthSetValue3 = 3;
    static final byte FourthSetValue4 = 4;

    static final byte FifthSetValue0 = 0;
    static final byte FifthSetValue1 = 1;
    static final byte SixthSetValue0 = 0;
    static final byte SixthSetValue1 = 1;
    static final byte SeventhSetValue0 = 0;
    static final byte SeventhSetValue1 = 1;
    static final byte EighthSetValue0 = 0;
    
    /**
     * The Eighth set spans 0 to 8, nine values.
     */
    static final byte EighthSetValue1 = 1;
    static final byte EighthSetValue2 = 2;
    static final byte EighthSetValue3 = 3;
    static final byte EighthSetValue4 = 4;
    static final byte EighthSetValue5 = 5;
    static final byte EighthSetValue6 = 6;
    static final byte EighthSetValue7 = 7;
    static final byte EighthSetValue8 = 8;
    static final byte NinthSetValue0 = 0;

    static final byte NinthSetValue1 = 1;
    static final byte TenthSetValue0 = 0;
    static final byte TenthSetValue1 = 1;
    static final byte TenthSetValue2 = 2;
    static final byte TenthSetValue3 = 3;
    static final byte EleventhSetValue0 = 0;
    static final byte EleventhSetValue1 = 1;
    static final byte EleventhSetValue2 = 2;
    static final byte EleventhSetValue3 = 3;

    /**
     * The Twelfth set matches the Second set value for value, 0 to 11.
     */
    static final byte TwelfthSetValue0 = 0;
    static final byte TwelfthSetValue1 = 1;
    static final byte TwelfthSetValue2 = 2;
    static final byte TwelfthSetValue3 = 3;
    static final byte TwelfthSetValue4 = 4;
    static final byte TwelfthSetValue5 = 5;
    static final byte TwelfthSetValue6 = 6;
    static final byte TwelfthSetValue7 = 7;
    static final byte TwelfthSetValue8 = 8;
    static final byte TwelfthSetValue9 = 9;
    static final byte TwelfthSetValue10 = 10;
    static final byte TwelfthSetValue11 = 11;

    /**
     * Field order in an interface has no effect, so listing 1 before 0 changes nothing.
     */
    static final byte ThirteenthSetValue1 = 1;

    static final byte ThirteenthSetValue0 = 0;
    static final byte FourteenthSetValue0 = 0;
    static final byte FourteenthSetValue1 = 1;
    static final byte FourteenthSetValue2 = 2;
    static final byte FourteenthSetValue3 = 3;
    static final byte FourteenthSetValue4 = 4;
    static final byte FourteenthSetValue5 = 5;

    static final byte FifteenthSetValue0 = 0;
    static final byte FifteenthSetValue1 = 1;
    static final byte FifteenthSetValue2 = 2;
    static final byte FifteenthSetValue3 = 3;
    static final byte FifteenthSetValue4 = 4;

    static final byte SixteenthSetValue0 = 0;
    static final byte SixteenthSetValue1 = 1;
    static final byte SeventeenthSetValue0 = 0;
    static final byte SeventeenthSetValue1 = 1;
    static final byte SeventeenthSetValue2 = 2;
    static final byte EighteenthSetValue0 = 0;
    static final byte EighteenthSetValue1 = 1;
    static final byte EighteenthSetValue2 = 2;
    static final byte EighteenthSetValue3 = 3;
    static final byte EighteenthSetValue4 = 4;
    static final byte NineteenthSetValue0 = 0;
    static final byte NineteenthSetValue1 = 1;
    static final byte NineteenthSetValue2 = 2;
    static final byte NineteenthSetValue3 = 3;
    static final byte NineteenthSetValue4 = 4;
    static final byte NineteenthSetValue5 = 5;
    static final byte NineteenthSetValue6 = 6;
    static final byte NineteenthSetValue7 = 7;
    static final byte NineteenthSetValue8 = 8;
    static final byte NineteenthSetValue9 = 9;
    static final byte NineteenthSetValue10 = 10;

    static final int IntValue10 = 10;

    /**
     * The Twentieth set is the longest, 44 values from 0 to 43; every literal fits the byte range
     * of -128 to 127, so each one narrows to byte at compile time without a cast.
     */
    static final byte TwentiethSetValue0 = 0;
    static final byte TwentiethSetValue1 = 1;
    static final byte TwentiethSetValue2 = 2;
    static final byte TwentiethSetValue3 = 3;
    static final byte TwentiethSetValue4 = 4;
    static final byte TwentiethSetValue5 = 5;
    static final byte TwentiethSetValue6 = 6;
    static final byte TwentiethSetValue7 = 7;
    static final byte TwentiethSetValue8 = 8;
    static final byte TwentiethSetValue9 = 9;
    static final byte TwentiethSetValue10 = 10;
    static final byte TwentiethSetValue11 = 11;
    static final byte TwentiethSetValue12 = 12;
    static final byte TwentiethSetValue13 = 13;
    static final byte TwentiethSetValue14 = 14;
    static final byte TwentiethSetValue15 = 15;
    static final byte TwentiethSetValue16 = 16;
    static final byte TwentiethSetValue17 = 17;
    static final byte TwentiethSetValue18 = 18;
    static final byte TwentiethSetValue19 = 19;
    static final byte TwentiethSetValue20 = 20;
    static final byte TwentiethSetValue21 = 21;
    static final byte TwentiethSetValue22 = 22;
    static final byte TwentiethSetValue23 = 23;
    static final byte TwentiethSetValue24 = 24;
    static final byte TwentiethSetValue25 = 25;
    static final byte TwentiethSetValue26 = 26;
    static final byte TwentiethSetValue27 = 27;
    static final byte TwentiethSetValue28 = 28;
    static final byte TwentiethSetValue29 = 29;
    static final byte TwentiethSetValue30 = 30;
    static final byte TwentiethSetValue31 = 31;
    static final byte TwentiethSetValue32 = 32;
    static final byte TwentiethSetValue33 = 33;
    static final byte TwentiethSetValue34 = 34;
    static final byte TwentiethSetValue35 = 35;
    static final byte TwentiethSetValue36 = 36;
    static final byte TwentiethSetValue37 = 37;
    static final byte TwentiethSetValue38 = 38;
    static final byte TwentiethSetValue39 = 39;
    static final byte TwentiethSetValue40 = 40;
    static final byte TwentiethSetValue41 = 41;
    static final byte TwentiethSetValue42 = 42;
    /**
     * A new member would take 44; a byte set can grow to 127 before a literal no longer fits.
     */
    static final byte TwentiethSetValue43 = 43;

    /**
     * ByteValue8 has the same value as IntValue8 but byte type, and ByteValue13 has no int twin.
     */
    static final byte ByteValue13 = 13;
    static final byte ByteValue8 = 8;
}
