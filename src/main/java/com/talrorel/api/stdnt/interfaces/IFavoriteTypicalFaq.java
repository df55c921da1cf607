/*
 * Maps /favoriteTypicalFaq/run and /favoriteTypicalFaq/cancel, each with its own request type.
 * Both return nothing and match any HTTP method, since none is set.
 */
package com.talrorel.api.stdnt.interfaces;

import com.talrorel.api.stdnt.request.CancelFavoriteTypicalFaqRequest;
import com.talrorel.api.stdnt.request.FavoriteTypicalFaqRequest;
import com.talrorel.common.exception.BusException;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/favoriteTypicalFaq")
public interface IFavoriteTypicalFaq {

    @RequestMapping("/run")
    void run(FavoriteTypicalFaqRequest request) throws BusException;

    @RequestMapping("/cancel")
    void cancel(CancelFavoriteTypicalFaqRequest request) throws BusException;
}
