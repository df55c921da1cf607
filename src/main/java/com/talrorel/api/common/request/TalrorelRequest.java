package com.talrorel.api.common.request;

import com.talrorel.api.common.response.Session;

import lombok.Data;

/**
 * Base of every API request. The session travels in the security headers, not as a parameter.
 */
@Data
public class TalrorelRequest {

    private Session session;
}
