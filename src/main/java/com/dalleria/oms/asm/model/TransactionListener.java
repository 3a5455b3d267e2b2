/*
 * Transaction listener for the ASM database that holds the AsmDbHelper it was created for; its
 * begin, commit and rollback callbacks take no action.
 */
package com.dalleria.oms.asm.model;

import android.database.sqlite.SQLiteTransactionListener;

/**
 * Listener of the ASM database's transactions (AsmDbHelper.beginTransaction).
 */
public class TransactionListener implements SQLiteTransactionListener {
    private final AsmDbHelper helper;

    public TransactionListener(AsmDbHelper helper) {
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
