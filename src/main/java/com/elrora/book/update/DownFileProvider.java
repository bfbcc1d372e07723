/*
 * Subclasses the support-library FileProvider without adding any members of its own.
 */
package com.elrora.book.update;

import android.support.v4.content.FileProvider;

public class DownFileProvider extends FileProvider {
}
