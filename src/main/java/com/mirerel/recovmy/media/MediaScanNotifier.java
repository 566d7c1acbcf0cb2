/*
 * Construction alone starts the work, since the constructor calls connect and the callbacks do the
 * rest; each instance serves one file and is finished once it disconnects.
 */
package com.mirerel.recovmy.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the media scanner to index one file: it connects, scans the file once connected and
 * disconnects when that scan completes.
 */
public class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

    private final MediaScannerConnection connection;
    private final File file;

    public MediaScanNotifier(Context context, File file) {
        this.file = file;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer it from the file extension.
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
