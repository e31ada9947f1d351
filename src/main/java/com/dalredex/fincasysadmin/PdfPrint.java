/*
 * Holds a set of print attributes and can prepare an output file. getOutputFile creates the folder
 * if it is missing, creates the file and opens it for reading and writing. If anything fails, it
 * logs the error and returns null. An existing file is reused.
 */
package com.dalredex.fincasysadmin;

import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.util.Log;

import java.io.File;

public class PdfPrint {
    private static final String TAG = PdfPrint.class.getSimpleName();
    private final PrintAttributes printAttributes;

    public PdfPrint(final PrintAttributes printAttributes) {
        this.printAttributes = printAttributes;
    }

    private ParcelFileDescriptor getOutputFile(final File path, final String fileName) {
        // The result of mkdirs is not checked; if the folder is still missing, createNewFile
        // throws and the method returns null.
        if (!path.exists()) path.mkdirs();
        final File file = new File(path, fileName);
        try {
            file.createNewFile();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (final Exception e) {
            Log.e(TAG, "Failed to open ParcelFileDescriptor", e);
        }
        return null;
    }
}
