/*
 * Stand-in for the iFlytek speech recognizer, a cloud service behind the microphone that can't be
 * had here. What it "hears" is the system property iflytek.words (words separated by spaces);
 * iflytek.error set to an error code (20001: no network) makes startListening fail with it.
 * startListening reports the begin of speech and the volume, and writes the recording (a WAV of
 * silence) to the ASR audio path; stopListening reports the end of speech and the result in the
 * service's ws/cw JSON as the last result.
 */
package com.iflytek.cloud;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        String error = System.getProperty("iflytek.error");
        if (error != null && !error.isEmpty()) {
            listener.onError(new SpeechError(Integer.parseInt(error), "网络连接发生异常"));
            return Integer.parseInt(error);
        }
        this.listener = listener;
        listener.onBeginOfSpeech();
        byte[] pcm = new byte[3200];
        listener.onVolumeChanged(words().length == 0 ? 0 : 10, pcm);
        String path = parameters.get(SpeechConstant.ASR_AUDIO_PATH);
        if (path != null) {
            writeWav(path, pcm);
        }
        return 0;
    }

    public void stopListening() {
        RecognizerListener current = listener;
        listener = null;
        if (current == null) {
            return;
        }
        current.onEndOfSpeech();
        JSONObject result = new JSONObject();
        try {
            JSONArray ws = new JSONArray();
            for (String word : words()) {
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word).put("sc", 0))));
            }
            result.put("sn", 1).put("ls", true).put("ws", ws);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        current.onResult(new RecognizerResult(result.toString()), true);
    }

    private static String[] words() {
        String heard = System.getProperty("iflytek.words", "").trim();
        return heard.isEmpty() ? new String[0] : heard.split("\\s+");
    }

    private static void writeWav(String path, byte[] pcm) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            out.write(pcm);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
