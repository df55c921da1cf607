/*
 * Result of /handshake/hello, holding a serverGreeting String and a serverSign String.
 */
package com.talrorel.api.common.response;

import lombok.Data;

@Data
public class HandshakeResponse {

    private String serverGreeting;

    private String serverSign;
}
