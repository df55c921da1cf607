package com.talrorel.api.common.response;

import lombok.Data;

/**
 * A teaching aid shared to a class.
 */
@Data
public class AidToolShareInfo {

    private Integer id;

    private String toolNm;

    private String fileNm;

    private String url;

    private String mimeType;

    private Long size;

    private Integer favNum;
}
