/*
 * Sends an update-check request through HttpRequestTask and turns the HTTP outcome into a Handler
 * message. request picks the server address for the request type and wraps the caller's Handler in
 * a Callback. When the reply arrives, Callback posts what=200 with a parsed CheckUpdateData or
 * what=404 with the raw content, the same codes ZLDownloadServices.UpdateHandler switches on.
 */
package com.zalveno.updateservice.update;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalveno.common.Logger;
import com.zalveno.updateservice.net.HttpRequestTask;

public class UpdateRequester {
	/**
	 * When false, request only logs and sends nothing, so no Callback ever fires.
	 */
	public static final Boolean DEBUG =true;
    private static final String TAG = UpdateRequester.class.getSimpleName();
    private static UpdateRequester instance = null;
    /**
     * Lazily creates the single instance that request uses to build the inner Callback.
     */
    public static UpdateRequester getInstance(){
        if(null==instance)
            instance=new UpdateRequester();
        return instance;
    }

    private UpdateRequester() {
        super();
    }

    /**Do a request task*/
    public static void request(UpdateType requestType, final Handler handler, String params) {
        UpdateRequester updateRequester=UpdateRequester.getInstance();
        String serverUrl= "";

        switch (requestType)
        {
            case TVCheckUpdate:
                // The address can be overridden with the updateservice.server system property; any
                // other request type would keep an empty URL.
                serverUrl = System.getProperty("updateservice.server", "http://tv.update.example/TVService/action.do");
                break;
            default:
                break;
        }
        // Callback is an inner class and needs an enclosing UpdateRequester, so it is created
        // through the singleton.
        final UpdateRequester.Callback callback = updateRequester.new Callback(requestType, handler);
        if (DEBUG) {
            HttpRequestTask.send(serverUrl, params, callback);
        } else {
            Log.i(TAG, "------Parser------sendHttpReq(String url, Callback callback)------Get data from json file");
        }
    }

    public final class Callback {
        private UpdateType requestType;
        private Handler handler;
        private int successWhat;
        private int failureWhat;

        public Callback(UpdateType requestType, Handler handler) {
            this.requestType = requestType;
            this.handler = handler;
            this.successWhat = 200;
            this.failureWhat = 404;
        }

        public final void onResponse(int serviceCode, String content) {
            Logger.d("response,result=" + serviceCode + ", content=" + content);
            // Without a type or handler there is nowhere to deliver the reply, so it is dropped.
            if(requestType==null||handler==null)return;
            switch (serviceCode) {
                case 200:
                    CheckUpdateData data = null;
                    switch (requestType) {
                        case TVCheckUpdate:
                            // Empty content still sends a success message, but with a null object,
                            // which the service's handler passes over because it checks instanceof
                            // CheckUpdateData.
                            if (!TextUtils.isEmpty(content)) {
                                data = new CheckUpdateData(content);
                            }
                            break;
                    }
                    handler.sendMessage(handler.obtainMessage(successWhat, data));
                    break;
                case 404:
                    handler.sendMessage(handler.obtainMessage(failureWhat,content));
                    break;
                // Status codes other than 200 and 404 post nothing, so the service neither
                // downloads nor schedules a retry.
                default:
                    break;
            }
        }
    }
     /**
      * Prints which outcome a message with what 200 or 404 carries and takes no further action.
      */
     public static Handler responseHandler = new Handler(){
        @Override
        public final void handleMessage(Message msg) {
            System.out.println("--------------------------------handler--------------------------------handleMessage");
            switch (msg.what) {
                case 200:
                    System.out.println("--------------------------------SUCCESS--------------------------------");
                    break;
                case 404:
                    System.out.println("--------------------------------FAIL--------------------------------");
                    break;
            }
        }
    };
}
