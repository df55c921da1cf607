package com.talrorel.api.common.response;

import lombok.Data;

/**
 * A class's timer: its status ("STARTING" while it runs), whether to show it and the seconds left.
 */
@Data
public class ClassTimer {

    private String status;

    private Boolean show;

    private Long countdownSecs;
}
