package com.talrorel.api.stdnt.response;

import java.util.List;

import lombok.Data;

/**
 * The subjects taught in the grade asked for.
 */
@Data
public class ConditionSbjctListResponse {

    private List<String> sbjcts;
}
