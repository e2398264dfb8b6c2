/*
 * Parses an update-check JSON reply into public fields that ZLDownloadServices' handler reads to
 * decide whether to download. The expected shape is response.header with plat and result.code, and
 * response.body.clientinfo with needupdate, updateurl, updateversion, updateinfo and md5.
 * getVersionName supplies the running app's version for the outgoing request.
 */
package com.zalveno.updateservice.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalveno.updateservice.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckUpdateData {
    public int needUpdate;
    public String updateUrl;
    public String updateVersion;
    public String updateInfo;
    public String md5;
    public String plat;
    private String code;


    /**
     * A parse failure is only logged, so fields not yet set stay null or 0; for example a reply
     * without "body" leaves needUpdate at 0, and the handler then starts no download.
     */
    public CheckUpdateData(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject response = object.getJSONObject("response");
            if (response != null) {
                JSONObject header = response.optJSONObject("header");
                if (header != null) {
                    plat = header.optString("plat");
                    JSONObject result = header.optJSONObject("result");
                    if (result != null) {
                        code = result.optString("code");
                    }
                }
            }
            JSONObject body = response.getJSONObject("body");
            JSONObject clientinfo = body.getJSONObject("clientinfo");
            // optInt and optString give 0 and "" for missing keys, so an absent md5 becomes "" and
            // downloadApk then skips the digest check.
            needUpdate = clientinfo.optInt("needupdate");
            updateUrl = clientinfo.optString("updateurl");
            updateVersion = clientinfo.optString("updateversion");
            updateInfo = clientinfo.optString("updateinfo");
            md5 = clientinfo.optString("md5");
        } catch (JSONException e) {
            LogUtil.warn("CheckUpdateData", "parser response json exception " + e);
        }
    }
    public final String getCode() {
        return code;
    }
    /** @return what user see */
    public static String getVersionName() {
        // Reads ZLDownloadServices.instance, so it works only after the service's onCreate has
        // run.
        PackageManager pm = ZLDownloadServices.instance.getPackageManager();
        String versionName = "0.0.0.0";
        try {
            PackageInfo packInfo = pm.getPackageInfo(ZLDownloadServices.instance.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.warn("CheckUpdateData", "getVersionName exception, return default version " + e);
        }
        return versionName;
    }
}
