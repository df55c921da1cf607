/*
 * Builds an ISchool client on the shared handler and prepares a school-list request for a
 * geography code. list then returns null, so main prints null followed by the current epoch time
 * in milliseconds.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.ISchool;
import com.talrorel.api.common.request.SimpleSchoolListRequest;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import java.util.Date;
import java.util.Map;

public class SchoolDemo {
    /**
     * Shared handler for the clients built in this class.
     */
    public static final TalrorelHttpHandler handler = OkhttpHandler.instance();
    public static void main(String[] args) {
        System.out.println(list("310000"));
        System.out.println(new Date().getTime());
    }

    public static Map<String, Object> list(String ggrphyCd) {
        TalrorelServiceBuilder<ISchool> builder = new TalrorelServiceBuilder<>(ISchool.class)
                .baseUrl("http://192.168.1.10:7089/talrorel_api_common")
                .handler(handler);
        builder.build();
        SimpleSchoolListRequest requestClass = new SimpleSchoolListRequest();
        requestClass.setGgrphyCd(ggrphyCd);
        return null;
    }
}
