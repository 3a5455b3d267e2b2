package com.priretec.fido.crypto;

import com.priretec.fido.tlv.ProtocolException;

/**
 * Interface for classes that verify data given as field references and their byte values.
 */
public interface DataVerifier
{
    /**
     * Verifies the given data parts.
     *
     * @param fieldRefs   field references
     * @param dataParts   byte values of the fields
     * @return verification result
     * @throws ProtocolException on failure
     */
    boolean verify(String[] fieldRefs, byte[][] dataParts) throws ProtocolException;
}
