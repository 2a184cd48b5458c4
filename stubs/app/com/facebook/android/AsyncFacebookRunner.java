package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Plain stand-in for the Facebook SDK (not served as a jar): runs a request on a new thread and
 * hands the answer to the listener.
 */
public class AsyncFacebookRunner {

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void request(final String graphPath, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(facebook.request(graphPath), null);
                } catch (MalformedURLException e) {
                    listener.onMalformedURLException(e, null);
                } catch (IOException e) {
                    // A FileNotFoundException also lands here, whereas the SDK's runner passes it
                    // to onFileNotFoundException.
                    listener.onIOException(e, null);
                }
            }
        }.start();
    }

    public static interface RequestListener {

        public void onComplete(String response, Object state);

        public void onIOException(IOException e, Object state);

        public void onFileNotFoundException(FileNotFoundException e, Object state);

        public void onMalformedURLException(MalformedURLException e, Object state);

        public void onFacebookError(FacebookError e, Object state);
    }
}
