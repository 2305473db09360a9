/* Stand-in for the iFlytek speech SDK (a cloud service behind the microphone): see SpeechRecognizer. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
