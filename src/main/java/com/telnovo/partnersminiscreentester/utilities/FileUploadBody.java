/*
 * Streams a file as an OkHttp request body with a fixed JPEG media type. It reads 2048-byte chunks
 * and posts a progress percentage to the main thread after each chunk. The listener is read when
 * each posted runnable runs, so setListener also affects updates already queued. Each writeTo call
 * adds one to the attempt count sent with those updates.
 */
package com.telnovo.partnersminiscreentester.utilities;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUploadBody extends RequestBody {
    private File file = null;
    private ProgressListener listener = null;
    private int attemptCount=0;
    private int totalCount=0;
    public FileUploadBody() {
    }

    public FileUploadBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/jpg");
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // OkHttp may call writeTo again when a request is retried, so this counts every attempt.
        this.attemptCount++;
        long fileLength = file.length();
        byte[] buffer = new byte[2048];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;

        try {
            Handler handler = new Handler(Looper.getMainLooper());
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Posted with the chunk counted. For example, a 4096-byte file reports 50 then 100.
                handler.post(new ProgressRunnable(uploaded + read, fileLength));
                uploaded += read;
                sink.write(buffer, 0, read);
            }
        } finally {
            // Closed in finally so that a sink write failure still releases the file.
            in.close();
        }
    }

    private class ProgressRunnable implements Runnable {
        private long totalBytes;
        private long bytesWritten;

        public ProgressRunnable(long bytesWritten, long totalBytes) {
            this.bytesWritten = bytesWritten;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            if (listener != null) {
                // The multiplication is done in long arithmetic before the cast. An empty file
                // posts nothing because the loop never runs, so totalBytes is never zero here.
                int progress = (int) (100 * bytesWritten / totalBytes);
                listener.onProgress(progress,attemptCount,totalCount);
            }
        }
    }
}
