package com.talrorel.api.common.response;

import lombok.Data;

/**
 * Envelope of every API answer: resultCode "0" carries the result, any other code an error.
 */
@Data
public class TalrorelResponse<T> {

    private String resultCode;

    private String resultMsg;

    private String debugMsg;

    private T result;
}
