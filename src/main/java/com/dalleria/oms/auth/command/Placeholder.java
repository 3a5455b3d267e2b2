/*
 * Declares an empty package-private class with no members.
 */
package com.dalleria.oms.auth.command;

class Placeholder {
}
