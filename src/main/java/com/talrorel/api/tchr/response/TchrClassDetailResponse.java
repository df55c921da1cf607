package com.talrorel.api.tchr.response;

import com.talrorel.api.common.response.ClassTimer;

import lombok.Data;

@Data
public class TchrClassDetailResponse {

    private String classNm;

    private Boolean hasPeriods;

    private Boolean canChat;

    /** Number of periods not yet checked in or out. */
    private Integer unCiCoCnt;

    private ClassTimer timer;
}
