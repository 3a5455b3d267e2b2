package com.dalleria.touchen.onepass.sdk.callback;

import android.os.Bundle;

/**
 * Lets the app show the authenticator choice itself: it gets the AAIDs on offer and answers with the one chosen.
 */
public interface IOnePassAsmListUIHelper {
	void onUIHelper(String[] aaids, Bundle data, IOnePassAsmListUIHelperResult result);
}
