/*
 * A marker with no methods; each implementing type supplies its own toJSON or getObject.
 */
package com.dalleria.touchen.onepass.sdk.context;

public interface JsonSerializable {
}
