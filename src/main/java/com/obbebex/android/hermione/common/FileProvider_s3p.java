package com.obbebex.android.hermione.common;

import android.support.v4.content.FileProvider;

/**
 * The app's name for the support library's FileProvider, which SononFileProvider extends and whose
 * getUriForFile the sharing code calls.
 */
public class FileProvider_s3p extends FileProvider {
}
