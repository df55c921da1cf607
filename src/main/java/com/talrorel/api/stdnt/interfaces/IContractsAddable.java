/*
 * Maps one GET-only path, /contractsAddable/tchrList, taking a ContractsAddableTchrListRequest and
 * returning a ContractsAddableTchrListResponse. Callers must handle the checked BusException.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.stdnt.request.ContractsAddableTchrListRequest;
import com.talrorel.api.stdnt.response.ContractsAddableTchrListResponse;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@RequestMapping("/contractsAddable")
public interface IContractsAddable {

    @RequestMapping(value = "/tchrList", method = RequestMethod.GET)
    ContractsAddableTchrListResponse tchrList(ContractsAddableTchrListRequest request) throws BusException;
}
