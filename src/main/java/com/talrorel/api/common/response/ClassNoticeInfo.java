package com.talrorel.api.common.response;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A class notice; passed between activities as a Serializable extra.
 */
@Data
public class ClassNoticeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String title;

    private String cntnt;

    private Date insrtTmstmp;

    private String nicknm;
}
