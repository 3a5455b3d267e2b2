/*
 * Supplies an SQLiteTransactionListener whose begin, commit and rollback callbacks all do nothing,
 * so attaching it to a transaction adds no behaviour to how the transaction begins, commits or
 * rolls back.
 */
package com.priretec.lockmodule.core;

import android.database.sqlite.SQLiteTransactionListener;

class EmptyTransactionListener implements SQLiteTransactionListener {
    final PatternLockDbManager helper;

    EmptyTransactionListener(PatternLockDbManager helper) {
        this.helper = helper;
    }

    @Override // android.database.sqlite.SQLiteTransactionListener
    public void onBegin() {
    }

    @Override // android.database.sqlite.SQLiteTransactionListener
    public void onCommit() {
    }

    @Override // android.database.sqlite.SQLiteTransactionListener
    public void onRollback() {
    }
}
