/*
 * One aid tool entry: a name, a file name, url and mimeType, a byte size and a favNum count.
 */
package com.talrorel.api.tchr.response;

import lombok.Data;

@Data
public class AidToolInfo {

    private Integer id;

    private String toolNm;

    private String fileNm;

    private String url;

    private String mimeType;

    /** File size in bytes. */
    private Long size;

    private Integer favNum;
}
