/*
 * Starts one StubServer lazily on a free port over a temporary directory, and points both upload
 * scenes' parameters at it. Uploads that reach the server land as files under root/BUCKET, where
 * object reads them back by key.
 */
package org.cocos2dx.javascript;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The storage and log server replacement on this machine, and the script's storage parameters
 * pointing both scenes at it.
 */
class Storage {

    static final String BUCKET = "hetaogo-bucket";
    static final String CDN = "cdn.example";
    private static StubServer server;
    static File root;

    /**
     * The first call makes the directory and starts the server, and later calls reuse it; port 0
     * lets the system pick a free port.
     */
    static String url() throws IOException {
        if (server == null) {
            root = Files.createTempDirectory("stub-store").toFile();
            server = new StubServer(0, root);
        }
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Both scenes get the same parameters, with the local server as their only domain and
     * cdn.example as the host of the public URLs.
     */
    static void setParams() throws Exception {
        JSONObject params = new JSONObject().put("tmpSId", "STS.id").put("tmpSK", "secret").put("tk", "token")
                .put("domains", new JSONArray().put(url())).put("bkt", BUCKET).put("cdn", CDN);
        UploadHelper.setOSSParams("app-go-user-avatar-upload-u", params.toString());
        UploadHelper.setOSSParams("app-go-onlineclass-upload-u", params.toString());
    }

    /**
     * Resolves a key to the file the server wrote; root stays null until url has been called at
     * least once.
     */
    static File object(String key) {
        return new File(new File(root, BUCKET), key);
    }
}
