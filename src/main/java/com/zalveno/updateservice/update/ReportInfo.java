package com.zalveno.updateservice.update;

import android.content.Context;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The upload info that each update check reports: the app's signature digests, the network type,
 * when this session started, and when the last one ended and how long it ran (in seconds).
 * ZLDownloadServices sets the values before it builds a request.
 */
public final class ReportInfo {
    public static String signature = "";
    public static String networkType = "";
    public static String loginTime = "";
    public static String endTime = "";
    public static String duration = "";

    public ReportInfo(Context context) {
    }

    /** @return the values as a JSON object */
    @Override
    public String toString() {
        Map<String, String> values = new LinkedHashMap<String, String>();
        values.put("signature", signature);
        values.put("networkType", networkType);
        values.put("loginTime", loginTime);
        values.put("endTime", endTime);
        values.put("duration", duration);
        return new JSONObject(values).toString();
    }
}
