package com.priretec.fido.uaf.metadata;

/**
 * String table of the metadata package: the lookups of {@link BiometricAccuracyDescriptor} (each yields the value it
 * is given).
 */
public final class MetadataService extends BiometricAccuracyDescriptor {
	private MetadataService() {
	}
}
