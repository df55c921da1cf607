/*
 * Request for /class/stdntJoin, carrying mobile, pwd, refUuid and vrfcode as Strings plus an
 * Integer classId.
 */
package com.talrorel.api.common.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ClassStdntJoinRequest extends TalrorelRequest {

    private String mobile;

    private String pwd;

    private String refUuid;

    private String vrfcode;

    private Integer classId;
}
