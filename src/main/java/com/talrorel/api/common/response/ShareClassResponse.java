/*
 * Result of /class/share, holding the classId and classNm together with a title, content, shareUrl
 * and thumbnailUrl.
 */
package com.talrorel.api.common.response;

import lombok.Data;

@Data
public class ShareClassResponse {

    private Integer classId;

    private String classNm;

    private String title;

    private String content;

    private String shareUrl;

    private String thumbnailUrl;
}
