package com.dalleria.oms.util;

/**
 * Empty class without members.
 */
public class Placeholder {
}
