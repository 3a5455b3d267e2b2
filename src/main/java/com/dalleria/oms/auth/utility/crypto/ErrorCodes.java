/*
 * Shared integer status codes for classes that implement this interface. Zero means success, and
 * every failure code is negative, numbered in groups of hundreds.
 */
package com.dalleria.oms.auth.utility.crypto;

public interface ErrorCodes {
	/**
	 * SUCCESS and NO_ERROR are both 0, so a result can be tested against either one.
	 */
	int SUCCESS = 0;
	int NO_ERROR = 0;

	/**
	 * Each failure constant is the negative of the number in its name; for example, ERROR_CODE_206
	 * is -206.
	 */
	int ERROR_CODE_1 = -1;

	int ERROR_CODE_100 = -100;
	int ERROR_CODE_101 = -101;
	int ERROR_CODE_102 = -102;
	int ERROR_CODE_103 = -103;
	int ERROR_CODE_104 = -104;
	int ERROR_CODE_105 = -105;
	int ERROR_CODE_110 = -110;

	int ERROR_CODE_199 = -199;
	int ERROR_CODE_200 = -200;
	int ERROR_CODE_201 = -201;
	int ERROR_CODE_202 = -202;
	int ERROR_CODE_203 = -203;
	int ERROR_CODE_204 = -204;
	int ERROR_CODE_205 = -205;
	int ERROR_CODE_206 = -206;
	int ERROR_CODE_207 = -207;
	int ERROR_CODE_208 = -208;
	int ERROR_CODE_209 = -209;
	int ERROR_CODE_210 = -210;

	int ERROR_CODE_300 = -300;
	int ERROR_CODE_301 = -301;

	int ERROR_CODE_401 = -401;
	int ERROR_CODE_402 = -402;
	int ERROR_CODE_403 = -403;
	int ERROR_CODE_404 = -404;
	int ERROR_CODE_405 = -405;

	int ERROR_CODE_501 = -501;
	int ERROR_CODE_502 = -502;
	int ERROR_CODE_503 = -503;
	int ERROR_CODE_504 = -504;
	int ERROR_CODE_505 = -505;
	int ERROR_CODE_506 = -506;
	int ERROR_CODE_507 = -507;
}
