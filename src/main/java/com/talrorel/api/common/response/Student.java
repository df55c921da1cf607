package com.talrorel.api.common.response;

import lombok.Data;

/**
 * A student user as returned by the user query.
 */
@Data
public class Student {
}
