/*
 * Provides empty callbacks for the stages of a data load (cached result, start, success, failure,
 * finish), so a subclass overrides only the stages it needs.
 */
package com.talrorel.teacher.talrorel.common.util;

public class LoadDatahandler {
    public void onLoadCaches(String result) {

    }

    public void onStart() {

    }

    public void onSuccess(String response) {

    }

    public void onFailure(String error, String msg) {

    }

    public void onFinish() {

    }
}
