/*
 * Defines the SDK's numeric result codes as short constants and turns a code into text for the
 * user. getErrorMessage picks a message for each code in one switch: most cases read a string
 * resource found through ByteArrayUtil.resolveResourceId and the given Context, a few assign a
 * decoded string directly, and a default branch covers every unmatched code. getFMErrorMessage
 * builds on it by appending the code number. decodeText is a standalone XOR character decoder
 * keyed by SCHEMA_VERSION and 9, and getTypedCode offsets selected codes by 9000 while leaving all
 * others as they are. All members are static and keep no state between calls.
 */
package com.dalleria.touchen.onepass.sdk.common;

import android.content.Context;

import com.priretec.fido.uaf.application.DiscoveryData;
import com.dalleria.touchen.onepass.sdk.Deregister;

public class RaonResultCode {

    /**
     * Starting value of errrorMessage in getErrorMessage; every branch of the switch there,
     * including default, assigns over it before the value is returned.
     */
    public static final String ERROR_TAG = "";

    /**
     * Codes 0 to 8 each have a case of their own in getErrorMessage. getTypedCode turns 1 to 8
     * into 9001 to 9008, while 0 (NO_ERROR) comes back unchanged.
     */
    public static final short    NO_ERROR                       = 0;
    public static final short    WAIT_USER_ACTION               = 1;
    public static final short    INSECURE_TRANSPORT             = 2;
    public static final short    USER_CANCELLED                 = 3;
    public static final short    UNSUPPORTED_VERSION            = 4;
    public static final short    NO_SUITABLE_AUTHENTICATOR      = 5;
    public static final short    PROTOCOL_ERROR                 = 6;
    public static final short    UNTRUSTED_FACET_ID             = 7;
    public static final short    NO_ADDITIONAL_AUTHENTICATOR    = 8;

    /**
     * None of the codes from 100 to 901 has a case in getErrorMessage, so each gets the default
     * message, and getTypedCode returns each unchanged; for example TR_TIMEOUT stays 404.
     */
    public static final short    ALREADY_REGISTERED             = 100;
    public static final short    NOT_REGISTERED                 = 101;
    public static final short    NO_TR_ID                       = 102;
    public static final short    UNKNOWN_SITE_ID                = 103;
    public static final short    UNKNOWN_SVC_ID                 = 104;
    public static final short    NO_SVC_POLICY                   = 105;
    public static final short    NO_TIMEOUT_POLICY              = 106;
    public static final short    NO_EXCT_POLICY                 = 107;
    public static final short    UNKNOWN_USER                   = 108;
    public static final short    TR_TIMEOUT                     = 404;
    public static final short    DB_001                         = 900;
    public static final short    INVALID_PARAMS                 = 901;

    /**
     * Of the codes from 1200 to 1498, getErrorMessage has its own case for BAD_REQUEST and for
     * 1490 through 1498. RESULT_OK and ACCEPTED have none and fall to the default branch.
     * getTypedCode returns every code in this group unchanged.
     */
    public static final short RESULT_OK                        = 1200;
    public static final short ACCEPTED                         = 1202;
    public static final short BAD_REQUEST                      = 1400;
    public static final short CHANNELBINDING_REFUSED           = 1490;
    public static final short REQUEST_INVALID                  = 1491;
    public static final short UNACCEPTABLE_AUTHENTICATOR       = 1492;
    public static final short REVOKED_AUTHENTICATOR            = 1493;
    public static final short UNACCEPTABLE_KEY                 = 1494;
    public static final short UNACCEPTABLE_ALGORITHM           = 1495;
    public static final short UNACCEPTABLE_ATTESTATION         = 1496;
    public static final short UNACCEPTABLE_CLIENT_CAPABILITES  = 1497;
    public static final short UNACCEPTABLE_CONTENT             = 1498;

    /**
     * UNKNOWN_AAID and UNKNOWN_KEYID are matched in getErrorMessage by the literals 1480 and 1481
     * rather than by name, so changing either value here would not move its case along with it.
     */
    public static final short UNAUTHORIZED                     = 1401;
    public static final short FORBIDDEN                        = 1403;
    public static final short NOT_FOUND                        = 1404;
    public static final short TIMEOUT                          = 1408;
    public static final short UNKNOWN_AAID                     = 1480;
    public static final short UNKNOWN_KEYID                    = 1481;
    public static final short INTERNAL_SERVER_ERROR            = 1500;
    public static final short UNKNOWN                          = 255;
    public static final short ERROR_AUTHENTICATE_FAIL_LG       = 513;

    /**
     * Of the codes from 6000 to 6085, getErrorMessage resolves a resource message only for 6008,
     * 6009, 6010, 6021 and 6026. It returns a directly decoded string for 6041, 6042 and 6043 and
     * gives the default message to the rest. None lies in the ranges getTypedCode shifts, so each
     * is returned unchanged.
     */
    public static final short ERROR_UAFREQUEST_DECODING        = 6003;
    public static final short ERROR_RETURNUAFREQUEST_NULL      = 6004;
    public static final short ERROR_REQ_RESPONSE_NULL          = 6005;
    public static final short ERROR_RES_RESPONSE_NULL          = 6006;
    public static final short ERROR_NETWORK_STATUS_FAIL        = 6007;
    public static final short ERROR_REQRESVALUE_AUTH           = 6008;
    public static final short ERROR_REQRESVALUE_REG            = 6009;
    public static final short ERROR_REQRESVALUE_DEREG          = 6010;
    public static final short ERROR_NOFIDOCLIENT               = 6011;
    public static final short ERROR_NO_AAIDINFO                = 6012;
    public static final short ERROR_UAFEXCEPTION               = 6013;
    public static final short ERROR_NOCOMPLETE                 = 6014;
    public static final short ERROR_VERSION_CHECK              = 6015;
    public static final short ERROR_DATA_PARSING               = 6016;
    public static final short ERROR_EXCUTEJOB_FAIL             = 6017;
    public static final short ERROR_EXCUTEJOB_NULL             = 6018;
    public static final short ERROR_NETWORK                    = 6019;
    public static final short ERROR_JSONPARAING                = 6020;
    public static final short ERROR_PROTOCOL_NORECVDATA        = 6021;
    public static final short ERROR_PROTOCOL_FAIL              = 6022;
    public static final short ERROR_NOPERMISSION_PHONESTATE    = 6023;
    public static final short ERROR_NAMENOTFOUNDEXCEPTION      = 6024;
    public static final short ERROR_NOTKEA                     = 6025;
    public static final short ERROR_NOTSUPPORTED               = 6026;
    public static final short ERROR_DISCOVERY_FAIL             = 6027;
    public static final short ERROR_PARAM_INVALID              = 6028;
    public static final short ERROR_AAIDLIST_NULL              = 6029;
    public static final short ERROR_INDEXOUTOFBOUNDSEXCEPTION  = 6030;
    public static final short ERROR_LIB_UNBINDING              = 6031;
    public static final short ERROR_LIB_HANDLERNULL            = 6032;
    public static final short ERROR_LIB_REMOTEEXCEPTION        = 6033;
    public static final short ERROR_NETWORK_EXCEPTION          = 6034;
    public static final short ERROR_SECURETOKEN_NULL           = 6035;
    public static final short ERROR_SERIALNUMBER_NULL          = 6036;
    public static final short ERROR_GETCERTINFO                = 6037;
    public static final short ERROR_TOKEN_CREATE_FAIL          = 6038;
    public static final short ERROR_NORMAL_EXCEPTION           = 6039;
    public static final short ERROR_SECURETOKEN_MAC            = 6040;
    public static final short ERROR_TOKEN_ALREADYEXISTS        = 6041;
    public static final short ERROR_TOKEN_NOTEXISTS            = 6042;
    public static final short ERROR_TOKEN_STATUSFAIL           = 6043;
    public static final short ERROR_TOKEN_COMBINE              = 6044;
    public static final short ERROR_NOTDEFINED_JOBTYPE         = 6045;
    public static final short ERROR_UAFCLIENT_DISCFAIL         = 6046;
    public static final short ERROR_CONNECTION_FAIL            = 6047;
    public static final short ERROR_AUTHENTICATE_FAIL          = 6048;
    public static final short ERROR_EXCEEDED_DATA              = 6049;
    public static final short ERROR_TOKEN_EXCEPTION            = 6050;
    public static final short ERROR_TOKEN_ENCDATA_NULL         = 6051;
    public static final short ERROR_TOKEN_ENCKEY_NULL          = 6052;
    public static final short ERROR_TOKEN_LOCALTOKEN           = 6053;
    public static final short ERROR_TOKEN_SERVERTOKEN          = 6054;
    public static final short ERROR_TOKEN_NOTFOUNDAPPENDCOMMAND= 6055;
    public static final short ERROR_TOKEN_LOCALTOKEN_NULL      = 6056;
    public static final short ERROR_DISMATCH_PLAIN             = 6057;
    public static final short ERROR_LOADINGFAIL_KSLIB          = 6058;
    public static final short ERROR_CMP_EXCEPTION              = 6059;
    public static final short ERROR_CMP_PKCS8                  = 6060;
    public static final short ERROR_CMP_ISSUE                  = 6061;
    public static final short ERROR_P7SIGN_NULL                = 6062;
    public static final short ERROR_P7SIGN_EXCEPTION           = 6063;
    public static final short ERROR_P7SIGN_RESPONSE            = 6064;
    public static final short ERROR_P7SIGN_TOKENDATA_NULL      = 6065;
    public static final short ERROR_P7SIGN_PUREKEY_NULL        = 6066;
    public static final short ERROR_P7SIGN_CERTIFICATE_NULL    = 6067;
    public static final short ERROR_REQRESVALUE_P7SIGN         = 6068;
    public static final short ERROR_P7SIGN_VIEWPLAIN           = 6069;
    public static final short ERROR_UPDATECERT_CMP             = 6070;
    public static final short ERROR_SQLITEDB_GETFAIL           = 6071;
    public static final short ERROR_BIOTOKEN_LOCALTOKEN_NULL   = 6072;
    public static final short ERROR_ALREADY_PROCESSING         = 6073;
    public static final short ERROR_KEYSTORE_DECRYPTION        = 6074;
    public static final short ERROR_KEYSTORE_ENCRYPTION        = 6075;
    public static final short ERROR_KEYSTORE_DELETE            = 6076;
    public static final short ERROR_KEYSTORE_GETPRIKEY         = 6077;
    public static final short ERROR_KEYSTORE_GETPUBKEY         = 6078;
    public static final short ERROR_TRANSACTION_NULL           = 6079;
    public static final short ERROR_NOTDEFINE_CACODE           = 6080;
    public static final short ERROR_PLAIN_NULL                 = 6081;
    public static final short ERROR_ALLOWEDLIST_NULL           = 6082;
    public static final short ERROR_OPTYPE                     = 6083;
    public static final short ERROR_NOTFOUND_AUTHINFO          = 6084;
    public static final short ERROR_NOTFOUND_OID               = 6085;
    /**
     * Declared last but numbered lowest in this group; like most of its neighbours it has no case
     * in getErrorMessage.
     */
    public static final short ERROR_ACTIVITYRESULT_CANCEL      = 6000;

    /**
     * Most cases pass two decoded names and the Context to ByteArrayUtil.resolveResourceId and
     * hand the int it returns to Context.getString as a resource ID, so an ID with no string
     * behind it makes getString throw Resources.NotFoundException. A few cases assign a decoded
     * string directly and never touch the Context. The int parameter is compared against short
     * constants, which widen to int, so any int that matches no case, even one outside the short
     * range, reaches the default branch.
     */
    public static String getErrorMessage(int typeCode, Context context ) {

        String errrorMessage = ERROR_TAG;
        switch (typeCode) {
            // NO_ERROR, like the three token cases further down, skips the resource lookup, so for
            // these codes the context argument is never dereferenced.
            case NO_ERROR:
                errrorMessage = DiscoveryData.decodeXor("");
                break;
            case WAIT_USER_ACTION:
                // Cases 1 to 8 and the other resource cases below pass Deregister's decoded name
                // first and DiscoveryData's second. The literal cases 9, 10, 12 and 13 and the
                // default branch reverse that order.
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case INSECURE_TRANSPORT:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case USER_CANCELLED:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case UNSUPPORTED_VERSION:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case NO_SUITABLE_AUTHENTICATOR:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case PROTOCOL_ERROR:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case UNTRUSTED_FACET_ID:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case NO_ADDITIONAL_AUTHENTICATOR:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;

            // Codes 9, 10, 12 and 13 are matched as bare numbers with no constant declared for
            // them. Code 11 has no case, so it takes the default branch.
            case 9:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(DiscoveryData.decodeXor(""), Deregister.decodeXor(""), context));
                break;
            case 10:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(DiscoveryData.decodeXor(""), Deregister.decodeXor(""), context));
                break;

            case 12:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(DiscoveryData.decodeXor(""), Deregister.decodeXor(""), context));
                break;
            case 13:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(DiscoveryData.decodeXor(""), Deregister.decodeXor(""), context));
                break;

            // UNKNOWN (255) and ERROR_AUTHENTICATE_FAIL_LG (513) get their own resource messages
            // here rather than the default one.
            case UNKNOWN:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case ERROR_AUTHENTICATE_FAIL_LG:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;

            // Only five codes from the 6000 group read a resource message: this one, the three
            // ERROR_REQRESVALUE codes for AUTH, REG and DEREG, and ERROR_NOTSUPPORTED.
            case ERROR_PROTOCOL_NORECVDATA:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case ERROR_REQRESVALUE_AUTH:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case ERROR_REQRESVALUE_REG:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case ERROR_REQRESVALUE_DEREG:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case ERROR_NOTSUPPORTED:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;

            // The three token codes take the decoded string itself rather than a resource lookup,
            // and the Context is not passed to decodeXor, so their text cannot depend on it.
            case ERROR_TOKEN_ALREADYEXISTS:
                errrorMessage = DiscoveryData.decodeXor("");
                break;

            case ERROR_TOKEN_NOTEXISTS:
                errrorMessage = Deregister.decodeXor("");
                break;

            case ERROR_TOKEN_STATUSFAIL:
                errrorMessage = Deregister.decodeXor("");
                break;

            // From BAD_REQUEST down to 1481, each code reads a resource message of its own. Java
            // rejects duplicate case labels at compile time, so adding a case whose value equals
            // an existing one fails to build.
            case BAD_REQUEST:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case UNAUTHORIZED:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case FORBIDDEN:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case NOT_FOUND:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case TIMEOUT:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case INTERNAL_SERVER_ERROR:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case 1480:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case 1481:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;

            // Each of the nine codes from 1490 to 1498 has its own case, in the same order as the
            // declarations.
            case CHANNELBINDING_REFUSED:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case REQUEST_INVALID:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case UNACCEPTABLE_AUTHENTICATOR:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case REVOKED_AUTHENTICATOR:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case UNACCEPTABLE_KEY:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case UNACCEPTABLE_ALGORITHM:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case UNACCEPTABLE_ATTESTATION:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case UNACCEPTABLE_CLIENT_CAPABILITES:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;
            case UNACCEPTABLE_CONTENT:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(Deregister.decodeXor(""), DiscoveryData.decodeXor(""), context));
                break;

            // Every code not listed above, such as 11, 100, 1200 or 6000, lands here and gets the
            // same fallback resource message.
            default:
                errrorMessage = context.getString(ByteArrayUtil.resolveResourceId(DiscoveryData.decodeXor(""), Deregister.decodeXor(""), context));
                break;
        }

        return errrorMessage;
    }

    /**
     * Calls getErrorMessage, so it has the same lookups and exceptions, then appends a decoded
     * prefix, the code in decimal and a decoded suffix. For errCode 1401 the middle part is the
     * text 1401, and a negative code such as -9003 keeps its minus sign.
     */
    public static String getFMErrorMessage(int errCode, Context context) {
        String str = getErrorMessage(errCode, context);
        return str + DiscoveryData.decodeXor("") + String.valueOf(errCode) + Deregister.decodeXor("");
    }

    /**
     * XORs each character with a key chosen by its distance from the end, walking from the last
     * index down. The last character uses SCHEMA_VERSION, the one before it uses 9, and so on
     * alternately; for a three-character input, index 2 uses 1, index 1 uses 9 and index 0 uses 1.
     * Because XOR with the same key undoes itself and the length does not change, applying the
     * method twice returns the input. An empty string returns an empty string, and a null argument
     * throws NullPointerException at encStr.length().
     */
    public static String decodeText(String encStr) {
        char[] dec = new char[encStr.length()];
        char[] enc = encStr.toCharArray();

        // The index is decremented inside the array subscripts, so each pass handles up to two
        // characters: i points at a key-1 position on entry and at a key-9 position after the
        // first step.
        for (int i = dec.length-1; 0 <= i; ) {
            // SCHEMA_VERSION is a long, so the char is widened to long for the XOR, and the cast
            // back to char keeps the low 16 bits.
            dec[i] = (char)(enc[i--] ^ SCHEMA_VERSION);
            // Taken when the length is odd and index 0 was just handled with key 1, so the second
            // step never reads enc[-1].
            if (i < 0)
                break;
            dec[i] = (char)(enc[i--] ^ 9);
        };

        return new String(dec);
    }

    /**
     * Used only as the XOR key for every other character in decodeText; changing it changes
     * decodeText's output for any non-empty input.
     */
    private static final long SCHEMA_VERSION = 1;

    /**
     * Codes 1 to 21, 255 and 513 get 9000 added, so 5 becomes 9005 and 513 becomes 9513. Codes -1
     * to -9 and -11 to -14 get 9000 subtracted, so -3 becomes -9003. Zero, -10 and every other
     * int, such as 1401 or 6048, fall to default and are returned unchanged. Only these fixed
     * values are shifted, so neither the addition nor the subtraction can overflow.
     */
    public static int getTypedCode(int typeCode) {
        int err;
        switch (typeCode) {

            case 1:
                err = typeCode + 9000;
                break;

            case 2:
                err = typeCode + 9000;
                break;

            case 3:
                err = typeCode + 9000;
                break;

            case 4:
                err = typeCode + 9000;
                break;

            case 5:
                err = typeCode + 9000;
                break;

            case 6:
                err = typeCode + 9000;
                break;

            case 7:
                err = typeCode + 9000;
                break;

            case 8:
                err = typeCode + 9000;
                break;

            case 9:
                err = typeCode + 9000;
                break;

            case 10:
                err = typeCode + 9000;
                break;

            case 11:
                err = typeCode + 9000;
                break;

            case 12:
                err = typeCode + 9000;
                break;

            case 13:
                err = typeCode + 9000;
                break;

            case 14:
                err = typeCode + 9000;
                break;

            case 15:
                err = typeCode + 9000;
                break;

            case 16:
                err = typeCode + 9000;
                break;

            case 17:
                err = typeCode + 9000;
                break;

            case 18:
                err = typeCode + 9000;
                break;

            case 19:
                err = typeCode + 9000;
                break;

            case 20:
                err = typeCode + 9000;
                break;

            case 21:
                err = typeCode + 9000;
                break;


            // Negative codes move the other way and keep their sign: -1 gives -9001.
            case -1:
                err = -9000 + typeCode;
                break;

            case -2:
                err = -9000 + typeCode;
                break;

            case -3:
                err = -9000 + typeCode;
                break;

            case -4:
                err = -9000 + typeCode;
                break;

            case -5:
                err = -9000 + typeCode;
                break;

            case -6:
                err = -9000 + typeCode;
                break;

            case -7:
                err = -9000 + typeCode;
                break;

            case -8:
                err = -9000 + typeCode;
                break;

            case -9:
                err = -9000 + typeCode;
                break;


            // -10 has no case between -9 and -11, so it is returned as -10.
            case -11:
                err = -9000 + typeCode;
                break;

            case -12:
                err = -9000 + typeCode;
                break;

            case -13:
                err = -9000 + typeCode;
                break;

            case -14:
                err = -9000 + typeCode;
                break;


            // 255 is matched through the UNKNOWN constant and 513 through
            // ERROR_AUTHENTICATE_FAIL_LG.
            case UNKNOWN:
                err = typeCode + 9000;
                break;

            case ERROR_AUTHENTICATE_FAIL_LG:
                err = typeCode + 9000;
                break;


            // A result from the shifted ranges also lands here when passed back in, so 9005 comes
            // back as 9005 and a second call does not shift it again.
            default:
                err = typeCode;
                break;
        }

        return err;
    }
}
