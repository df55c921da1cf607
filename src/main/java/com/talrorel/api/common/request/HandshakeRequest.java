/*
 * Request for /handshake/hello, carrying one greeting String besides the inherited session.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class HandshakeRequest extends TalrorelRequest {

    private String greeting;
}
