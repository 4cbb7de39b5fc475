/*
 * Parses a server reply into a code, a message and a data object; malformed JSON or a missing code
 * makes the constructor throw JSONException.
 */
package com.welvolor.android.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回 {"code":int,"msg":..,"data":{..}}，code 200 为成功
 */
public class ApiResult {
    private final int code;
    private final String msg;
    private final JSONObject data;

    public ApiResult(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        code = object.getInt("code");
        msg = object.optString("msg");
        JSONObject data = object.optJSONObject("data");
        // A missing or non-object data value becomes an empty object, so getData never returns
        // null.
        this.data = data == null ? new JSONObject() : data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public JSONObject getData() {
        return data;
    }
}
