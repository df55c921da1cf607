/*
 * Maps /sendSms/text and /sendSms/voice. Both take the same SendSmsRequest, return an Integer,
 * name no HTTP method and may throw BusException.
 */
package com.talrorel.api.common.interfaces;

import com.talrorel.api.common.request.SendSmsRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/sendSms")
public interface ISendSmsClient {

    @RequestMapping("/text")
    Integer sendTextSMS(SendSmsRequest request) throws BusException;

    @RequestMapping("/voice")
    Integer sendVoiceSMS(SendSmsRequest request) throws BusException;
}
