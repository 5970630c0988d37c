package com.albenex.myword.bdocr;

import ocrservice.OcrService;

/** Sends a picture to the online recognition service, off the main thread. */
public class RecognizeService {
    public interface ServiceListener {
        /** Called on the worker thread with the service's JSON answer, or "" when it gave none. */
        void onResult(String result);
    }

    public static void recGeneralBasic(final String filePath, final ServiceListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(OcrService.generalBasic(filePath));
            }
        }, "recGeneralBasic").start();
    }
}
