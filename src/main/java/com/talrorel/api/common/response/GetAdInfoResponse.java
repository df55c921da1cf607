package com.talrorel.api.common.response;

import lombok.Data;

/**
 * The startup ad: picture URL and the page opened when it is tapped.
 */
@Data
public class GetAdInfoResponse {

    private String adPctrUrl;

    private String adRedirectUrl;
}
