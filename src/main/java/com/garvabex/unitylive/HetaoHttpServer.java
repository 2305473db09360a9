/*
 * Runs a minimal HTTP server on the loopback address that takes JSON requests from a local client
 * and passes live events to a delegate. startHttpServerWithPort tries successive ports until one
 * binds, then reports the resulting URL to the delegate, or an empty string if no port binds. One
 * background thread accepts connections and handles them one after another in handleConnection.
 * handleConnection reads the request line, the headers and a body sized by Content-Length,
 * URL-decodes the body and parses it as JSON; processReqData turns it into delegate events and the
 * reply JSON. A pending message set by sendCustomBackMessage is shared with that thread under the
 * instance lock and handed back on an onExit request.
 */
package com.garvabex.unitylive;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HetaoHttpServer {
    /**
     * Replaced on each successful bind and set to null by onCloseServer.
     */
    private ServerSocket serverSocket = null;
    private Thread listeningThread = null;
    private int nCurPort = 0;
    /**
     * Stays empty until a bind succeeds; getCurServerUrl returns it.
     */
    private String sTargetUrl = "";
    /**
     * Holds one pending message string: each sendCustomBackMessage replaces it, and the onExit
     * branch of processReqData returns and clears it, both under this object's lock.
     */
    private String sLiveCustomBackMsgList = "";

    private String _Tag = "HetaoHttpServer";

    /**
     * The URL notice is made on the thread that starts the server, while live events arrive from
     * the listening thread, so implementations must accept calls from either thread.
     */
    public interface HetaoHttpDelegate{
        public void noticeCocosHttpTarget(String httpUrl);
        public void noticeCocosLiveEvent(String eventType,String eventValue);
    }
    private HetaoHttpDelegate mHttpDelegate = null;

    /**
     * Ports are tried in order from nPort upward, stopping at the first that binds: nPort 8080
     * with maxCount 3 tries 8080, then 8081, then 8082. If maxCount is zero or less, or every
     * attempt fails, the delegate gets "" and false is returned. The delegate is stored first so
     * that the success notice made inside tryStartServer reaches it.
     */
    public boolean startHttpServerWithPort(int nPort , int maxCount , HetaoHttpDelegate httpDelegate ){
        Log.d(_Tag, "startHttpServerWithPort:start:"+nPort);
        mHttpDelegate = httpDelegate;
        for(int i=0;i<maxCount;i++){
            int targetPort = nPort + i;
            if(tryStartServer(targetPort)){
                return true;
            }
        }
        noticeCocosHttpTarget("");
        return false;
    }

    /**
     * Binds only to the loopback address with a backlog of 50, so only processes on the same
     * device can connect.
     */
    private boolean tryStartServer(int targetPort) {
        boolean bRet = false;
        try {
            serverSocket = new ServerSocket(targetPort, 50, InetAddress.getLoopbackAddress());
            bRet = true;
            nCurPort = targetPort;
            sTargetUrl = "http://127.0.0.1:"+targetPort;
            Log.d(_Tag, "startHttpServerWithPort:url:"+sTargetUrl);
            listeningThread = new Thread(()->{
                 while (!Thread.currentThread().isInterrupted()){
                    try{
                        Log.d(_Tag, "[live]Threa000："+targetPort);
                        Socket clientSocket = serverSocket.accept();
                        // An interrupt does not unblock accept, so this check makes the loop end
                        // instead of handling a connection accepted after the interrupt.
                        if(!Thread.currentThread().isInterrupted()){
                            Log.d(_Tag, "[live]Threa111d");
                            handleConnection(clientSocket);
                            Log.d(_Tag, "[live]Threa122d");
                        } else {
                            break;
                        }

                    } catch (IOException e) {
                        Log.d(_Tag, "[live]Threa133d");
                        e.printStackTrace();
                    }
                }
                Log.d("HetaoHttpServer", "[live]Threa00022222");
            });
            // The delegate is told the URL only after the accept thread has been started.
            listeningThread.start();

            //通知cocos侧，端口号->url信息
            noticeCocosHttpTarget(sTargetUrl);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only when the ServerSocket constructor threw, since bRet is set right after it.
        if(!bRet){
            Log.d(_Tag, "startHttpServerWithPort:端口号失败，关闭掉:"+targetPort);
            onCloseServer();
        }

        return bRet;
    }
    /**
     * Serves one request per connection and always closes it. Only requests with at least three
     * request-line parts whose method is POST or that start with OPTIONS are read further;
     * everything else gets a 405.
     */
    private void handleConnection(Socket clientSocket) {
        try {
            InputStream inputStream = clientSocket.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            String requestLine = reader.readLine();
            boolean isOptionsRequest = requestLine != null && requestLine.startsWith("OPTIONS");
            if (requestLine==null){
                Log.d(_Tag, "handleConnection:requestLine:null");
            }else {
                Log.d(_Tag, "handleConnection:requestLine:"+requestLine);
            }

            // "POST / HTTP/1.1" splits into three parts. A null request line, meaning the client
            // closed without sending anything, gives zero parts and therefore a 405.
            String[] requestLineParts = requestLine == null ? new String[0] : requestLine.split(" ");
            // A CORS preflight (OPTIONS) goes through the same reading as a POST and is answered
            // with the CORS headers alone.
            if (requestLineParts.length >= 3 && ("POST".equals(requestLineParts[0]) || isOptionsRequest)) {
                List<String> requestHeaders = new ArrayList<>();
                String line;
                // The header block ends at the first empty line, or at end of stream.
                while ((line = reader.readLine()) != null && !line.isEmpty()) {
                    requestHeaders.add(line);
                }

                // Stays 0 when no Content-Length header is present, so no body is read.
                int contentLength = 0;
                for (String header : requestHeaders) {
                    // Header names match without regard to case; substring(15) skips the 15
                    // characters of "content-length:", and the first matching header wins.
                    if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                        contentLength = Integer.parseInt(header.substring(15).trim());
                        break;
                    }
                }

                // Content-Length counts bytes, which may arrive over several reads: characters are
                // read until their UTF-8 bytes add up to it (each half of a surrogate pair is two).
                StringBuilder bodyChars = new StringBuilder();
                // For the body "aé" with Content-Length 3, 'a' adds 1 and 'é' (0xE9, below 0x800)
                // adds 2, so reading stops at 3 without waiting for more input. A character above
                // U+FFFF counts 2 + 2 = 4.
                for (int nBytes = 0, c; nBytes < contentLength && (c = reader.read()) != -1; ) {
                    bodyChars.append((char) c);
                    nBytes += c < 0x80 ? 1 : c < 0x800 || Character.isSurrogate((char) c) ? 2 : 3;
                }
                String requestBody = bodyChars.toString();

                JSONObject requestJson = null;
                // 解析 JSON 数据
                try {
                    // URL decoding runs before JSON parsing, so "+" becomes a space and %XX
                    // escapes are expanded: "%7B%7D" becomes "{}".
                    requestBody = URLDecoder.decode(requestBody, "UTF-8");
                    if (requestBody==null){
                        Log.d(_Tag, "handleConnection:requestText:null");
                    }else {
                        Log.d(_Tag, "handleConnection:requestText:"+requestBody);
                    }
                    // A preflight is parsed as "{}", so it can never fail here; processReqData
                    // then returns {"req":{}}.
                    requestJson = new JSONObject(isOptionsRequest ? "{}" : requestBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendErrorResponse(clientSocket, 400, "Invalid JSON format");
                    return;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    sendErrorResponse(clientSocket, 400, "Invalid JSON format 11");
                }

                // jsonRet is null only if processReqData could not build even its error object.
                JSONObject jsonRet = processReqData(requestJson);

                // The preflight reply has no body and no Content-Length; "Connection: close" and
                // the socket closing mark its end.
                if(isOptionsRequest){
                    // 响应 CORS 预检请求
                    String optionsResponse = "HTTP/1.1 200 OK\r\n" + // 无响应内容
                            "Access-Control-Allow-Origin: *\r\n" +
                            "Access-Control-Allow-Methods: GET, POST, OPTIONS\r\n" +
                            "Content-Type: application/json\r\n" +
                            "Connection: close\r\n" +
                            "\r\n";
                    Log.d(_Tag, "handleConnection options response:"+optionsResponse);
                    OutputStream outputStream = clientSocket.getOutputStream();
                    outputStream.write(optionsResponse.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();

                }else {
                    // 生成响应数据
                    String response = "HTTP/1.1 200 OK\r\n" +
                            "Access-Control-Allow-Origin: *\r\n" +
                            "Access-Control-Allow-Methods: GET, POST, OPTIONS\r\n" +
                            "Content-Type: application/json\r\n" +
                            "Connection: close\r\n" +
                            "\r\n" + jsonRet.toString();
                    Log.d(_Tag, "handleConnection response:"+response);

                    // 发送响应给客户端
                    OutputStream outputStream = clientSocket.getOutputStream();
                    outputStream.write(response.getBytes(StandardCharsets.UTF_8));
                    outputStream.flush();
                }
            } else {
                // sendErrorResponse already closes the socket; the close that follows is then a
                // no-op, as Socket.close allows.
                sendErrorResponse(clientSocket, 405, "Method Not Allowed");
            }

            clientSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any read or write failure is answered with 406 on the same socket.
            sendErrorResponse(clientSocket, 406, "request deal error!!!");
        }
    }

    /**
     * For {"type":"NORMAL","data":{"eventName":"QUIT","ret":"x"}} the delegate gets ("end","x")
     * and the reply is {"quitType":"quit","quitUnity":false,"req":{…}}. START_LIVE sends ("open",
     * liveLocalServer or "") and adds startHost when given. Every reply echoes the request under
     * "req". A JSONException, for example when data is not an object, gives {"error":"Invalid
     * request data"} instead.
     */
    private JSONObject processReqData(JSONObject requestJson) {
        try {
            JSONObject jsonRet = new JSONObject();
            if(requestJson.has("type") && requestJson.has("data")){
                if(requestJson.getString("type").equals("NORMAL")){
                    JSONObject reqData = requestJson.getJSONObject("data");
                    if(reqData.has("eventName")){
                        if(reqData.getString("eventName").equals("QUIT")){
                            jsonRet.put("quitType","quit");
                            jsonRet.put("quitUnity",false);
                            //通知cocos侧，退出直播
                            String sEndParam = "";
                            if(reqData.has("ret")){
                                sEndParam = reqData.getString("ret");
                            }
                            noticeCocosStartEndEvent("end",sEndParam);

                        }else if(reqData.getString("eventName").equals("START_LIVE")){
                            //进入直播，通知cocos
                            String startHost = "";
                            if(reqData.has("liveLocalServer")){
                                startHost = reqData.getString("liveLocalServer");
                                jsonRet.put("startHost",startHost);
                            }
                            noticeCocosStartEndEvent("open",startHost);

                        }
                    }
                }else if(requestJson.getString("type").equals("CUSTOM_PLAY")){
                    JSONObject reqData = requestJson.getJSONObject("data");
                    if(reqData.has("eventName")){
                        if(reqData.getString("eventName").equals("customplay")){
                            //将完整请求转发给cocos侧
                            noticeCocosStartEndEvent("customplay",requestJson.toString());

                            if(reqData.has("type") && reqData.getString("type").equals("onExit")){
                                System.out.println("custom onExit");
                                // Read and cleared at once, so a message set meanwhile is kept.
                                synchronized (this) {
                                    if(sLiveCustomBackMsgList!=null&&!sLiveCustomBackMsgList.isEmpty()){
                                        System.out.println("put custom event!!!");
                                        jsonRet.put("data",sLiveCustomBackMsgList);
                                        sLiveCustomBackMsgList = "";
                                    }
                                }
                            }

                        }
                    }

                }
            }

            // Runs for every request type, recognised or not.
            jsonRet.put("req",requestJson);

            Log.d(_Tag, "processReqData:responseJson:"+jsonRet.toString());
            return jsonRet;
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                JSONObject errorJson = new JSONObject();
                errorJson.put("error", "Invalid request data");
                return errorJson;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }
    /**
     * The message is used both as the reason phrase and inside the JSON body without escaping;
     * every caller here passes a fixed text. With no Content-Length sent, closing the socket ends
     * the body. Write failures are only logged.
     */
    private void sendErrorResponse(Socket clientSocket, int statusCode, String message) {
        try {
            String response = "HTTP/1.1 " + statusCode + " " + message + "\r\n" +
                    "Content-Type: application/json; charset=utf-8\r\n" +
                    "\r\n" + "{\"error\": \"" + message + "\"}";
            OutputStream outputStream = clientSocket.getOutputStream();
            outputStream.write(response.getBytes(StandardCharsets.UTF_8));
            outputStream.flush();
            clientSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are set to null once released, so later calls skip both steps. sTargetUrl is left
     * unchanged.
     */
    public void onCloseServer() {
        Log.d(_Tag, "onCloseServer");
        try {
            // The thread is interrupted first, so that it ends when the closed socket's accept
            // throws rather than calling accept again.
            if(listeningThread != null){
                listeningThread.interrupt();
                listeningThread = null;
            }
            if (serverSocket != null) {
                serverSocket.close();
                serverSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any pending message rather than adding to it, so only the latest one set before an
     * onExit request is returned.
     */
    public synchronized void sendCustomBackMessage(String strSend){
        sLiveCustomBackMsgList = strSend;
    }

    /**
     * Also called with "" when no port could be bound.
     */
    public void noticeCocosHttpTarget(String sUrl){
        Log.d(_Tag, "startHttpServerWithPort:cocos:"+sUrl);
        if(mHttpDelegate!=null){
            mHttpDelegate.noticeCocosHttpTarget(sUrl);
        }
    }
    private void noticeCocosStartEndEvent(String eventType,String eventValue){
        Log.d(_Tag, "noticeCocosStartEndEvent:00:"+eventType+"   "+eventValue);
        if(mHttpDelegate!=null){
            mHttpDelegate.noticeCocosLiveEvent(eventType,eventValue);
        }
    }

    /**
     * onCloseServer does not reset this value, so it still returns the last bound URL after the
     * server is closed.
     */
    public String getCurServerUrl(){
        return sTargetUrl;
    }
}
