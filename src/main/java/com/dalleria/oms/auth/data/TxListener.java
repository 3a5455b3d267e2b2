/*
 * Transaction listener for the authenticator database that holds the AuthDbHelper it was created
 * for; its begin, commit and rollback callbacks take no action.
 */
package com.dalleria.oms.auth.data;

import android.database.sqlite.SQLiteTransactionListener;

/**
 * Listener of the authenticator database's transactions (AuthDbHelper.beginTransaction).
 */
public class TxListener implements SQLiteTransactionListener {
    private final AuthDbHelper helper;

    public TxListener(AuthDbHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onCommit() {
    }

    @Override
    public void onRollback() {
    }
}
