/*
 * Declares /addToTypicalFaq/run, taking one faqId. Unlike its neighbours it declares no
 * BusException.
 */
package com.talrorel.api.tchr.interfaces;

import com.talrorel.api.tchr.request.AddToTypicalFaqRequest;

import org.springframework.web.bind.annotation.RequestMapping;

@RequestMapping("/addToTypicalFaq")
public interface IAddToTypicalFaq {

    @RequestMapping("/run")
    void run(AddToTypicalFaqRequest request);
}
