/*
 * Request carrying a mobile String and a TalrorelRole. Since callSuper is true, its equality and
 * hash also include the inherited session.
 */
package com.talrorel.api.common.request;

import com.talrorel.common.enums.TalrorelRole;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class QueryUserRequest extends TalrorelRequest {

    private String mobile;

    private TalrorelRole role;
}
