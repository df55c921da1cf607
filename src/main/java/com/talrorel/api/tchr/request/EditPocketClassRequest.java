/*
 * Fields for ITchrPocketClass.update: the target class and its new grade and sbjct.
 */
package com.talrorel.api.tchr.request;

import com.talrorel.api.common.request.TalrorelRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EditPocketClassRequest extends TalrorelRequest {

    /** Id of the class to update. */
    private Integer cid;

    /**
     * Boxed, so it may be null when left unset.
     */
    private Integer grade;

    private String sbjct;
}
