/*
 * Rebuilds MultiSignDataContext objects from a Parcel through that class's Parcel constructor, and
 * makes arrays of the requested size for the framework to fill.
 */
package com.dalleria.touchen.onepass.sdk.context;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.Creator of MultiSignDataContext.
 */
class MultiSignDataCreator implements Parcelable.Creator<MultiSignDataContext> {
	@Override
	public MultiSignDataContext createFromParcel(Parcel in) {
		return new MultiSignDataContext(in);
	}

	@Override
	public MultiSignDataContext[] newArray(int size) {
		return new MultiSignDataContext[size];
	}
}
