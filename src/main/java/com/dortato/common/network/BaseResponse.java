package com.dortato.common.network;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every backend reply: code 200 is success, message is shown to the user as it is,
 * total is set on paged lists.
 */
public class BaseResponse<T> {

    public static final int SUCCESS_CODE = 200;

    private int code;
    @SerializedName(value = "message", alternate = {"msg"})
    private String message;
    private T data;
    private int total;

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
