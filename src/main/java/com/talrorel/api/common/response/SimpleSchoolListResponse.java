/*
 * One element of the list that /school/list returns: a school id and its schoolNm.
 */
package com.talrorel.api.common.response;

import lombok.Data;

@Data
public class SimpleSchoolListResponse {

    private Integer id;

    private String schoolNm;
}
