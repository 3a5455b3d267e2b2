package com.dalleria.touchen.onepass.sdk.callback;

import android.os.Bundle;

/**
 * The app's answer to IOnePassAsmListUIHelper: the AAID the user chose.
 */
public interface IOnePassAsmListUIHelperResult {
	void onResult(String aaid, Bundle data);
}
