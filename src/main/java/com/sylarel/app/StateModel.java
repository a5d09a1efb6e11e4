/*
 * Status part of a server reply; isSuccess reduces the numeric code to a yes or no.
 */
package com.sylarel.app;

/**
 * 接口返回的状态，code 为 0 时表示成功
 */
public class StateModel {
    public int code;

    public boolean isSuccess() {
        return code == 0;
    }
}
