package com.talrorel.api.common.response;

import java.io.Serializable;

import lombok.Data;

/**
 * The logged-in session. md5key is the client's own session key and is never sent.
 */
@Data
public class Session implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;

    private String uuid;

    private int vendorUserId;

    private String md5key;
}
