/*
 * Callback invoked after a group timer request reports success.
 */
package com.talrorel.teacher.vender.contact;

/**
 * 成功操作回调
 */
public interface SuccessListener {
    void onSuccess();
}
