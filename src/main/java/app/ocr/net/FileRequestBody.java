package app.ocr.net;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Streams a file as an upload body and reports progress, success and failure to the listener under
 * the caller's tag.
 */
public class FileRequestBody extends RequestBody {

    private int tag;
    private File file;
    private UploadListener listener;

    public FileRequestBody(File file, UploadListener listener, int tag) {
        this.file = file;
        this.listener = listener;
        this.tag = tag;
    }

    // content length
    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    // content type
    @Override
    public MediaType contentType() {
        return MediaType.parse("image/jpg");
    }

    // writes the file to the sink
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long totalBytes = file.length();
        long writtenBytes = 0L;
        int count;
        byte[] buffer = new byte[1024];
        FileInputStream fileInputStream;

        //open the file for reading
        try {
            fileInputStream = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
            // If the file can't be opened, the listener gets the error, nothing is written, and no
            // exception reaches the caller.
            listener.onError(e.getLocalizedMessage(), tag);
            return;
        }

        try (FileInputStream fis = fileInputStream) {

            Handler handler = new Handler(Looper.getMainLooper());

            //read the file and write it to the sink
            while ((count = fis.read(buffer)) != -1) {
                //report progress on the main thread, counting this chunk, so the last report is 100
                writtenBytes += count;
                handler.post(new ProgressRunnable(writtenBytes, totalBytes));
                sink.write(buffer, 0, count);
            }

            listener.onSuccess(tag);

        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e.getLocalizedMessage(), tag);
            // The HTTP client must see the failed write, not a body that ends early.
            throw e;
        }
    }

    private class ProgressRunnable implements Runnable {

        private long bytesWritten;
        private long totalBytes;

        public ProgressRunnable(long bytesWritten, long totalBytes) {
            this.bytesWritten = bytesWritten;
            this.totalBytes = totalBytes;
        }

        @Override
        public void run() {
            // This is computed in long before the int cast. For example, 512 of 2048 bytes gives
            // 25.
            listener.onProgress((int) (100 * bytesWritten / totalBytes), tag);
        }

    }

    public interface UploadListener {
        void onProgress(int progress, int tag);
        void onSuccess(int tag);
        void onError(String msg, int tag);
    }


}
