/*
 * Declares a callback contract with one no-argument close-dialog notification method.
 */
package com.elrora.book.update;

interface  CloseDialogListener{
    public void NotifyCloseDialog();
}
