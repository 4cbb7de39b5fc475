/*
 * Checked exception that keeps only the server's msg; the code and data of the ApiResult are not
 * retained.
 */
package com.welvolor.android.error;

import com.welvolor.android.data.ApiResult;

/**
 * A server answer whose code is not success; its message is the server's.
 */
public class BRResponseException extends Exception {
    public BRResponseException(ApiResult result) {
        super(result.getMsg());
    }
}
