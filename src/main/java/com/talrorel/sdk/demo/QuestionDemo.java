/*
 * Runs two question queries against one service endpoint after a login. test asks the inherited
 * authority step for a Session, and only inside the LoginCallback's onSuccess are list and then
 * detail called, each with that Session. Each query builds its own async IQuestion client with an
 * OkhttpCallbackAdapter registered under the same name as the method it then calls, and prints
 * both the adapter's value and the call's direct return. An exception that escapes list is caught
 * and printed in onSuccess, so detail is then skipped.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.interfaces.IQuestion;
import com.talrorel.api.common.request.QuestionDetailRequest;
import com.talrorel.api.common.request.QuestionListRequest;
import com.talrorel.api.common.response.QuestionDetailResponse;
import com.talrorel.api.common.response.QuestionListResponse;
import com.talrorel.api.common.response.Session;
import com.talrorel.common.constants.PagingConstants;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class QuestionDemo extends BaseDemo{

    public static void main(String[] args) throws Exception {
        QuestionDemo demo = new QuestionDemo();
        demo.test();
    }

    /**
     * The only BusException source here is authority. The queries run inside the callback, whose
     * own catch keeps their exceptions from reaching the caller.
     */
    public void test() throws BusException {
        authority(new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                try {
                    list(session);
                    detail(session);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Supplies the base URL the inherited authority step uses; it is the same endpoint the two
     * clients below call.
     */
    @Override
    protected String getAuthorityBaseUrl() {
        return "http://192.168.1.10:7089/talrorel_api_common";
    }

    public void list(Session session) throws Exception {
        IQuestion client = new TalrorelServiceBuilder<>(IQuestion.class)
                .handler(OkhttpHandler.instance())
                .async(true)
                .baseUrl("http://192.168.1.10:7089/talrorel_api_common")
                .registerCallback(new OkhttpCallbackAdapter<QuestionListRequest, QuestionListResponse>("list") {
                    @Override
                    public void onSuccess(Call call, Response response, QuestionListResponse value) {
                        System.out.println(value);
                    }
                })
                .build();
        try {
            QuestionListRequest request = new QuestionListRequest();
            request.setSession(session);
            // These are fixed demo values: class 100013, PULL_DOWN paging from start id 0, and a
            // length of 20.
            request.setClassId(100013);
            request.setAction(PagingConstants.PULL_DOWN);
            request.setStartId(0);
            request.setLength(20);
            // Both this return value and the value handed to the registered list callback are
            // printed, so the console shows what each path delivers.
            QuestionListResponse resp = client.list(request);
            System.out.println(resp);
        } catch (BusException e) {
            e.printStackTrace();
        }
    }

    public void detail(Session session) throws Exception {
        IQuestion client = new TalrorelServiceBuilder<>(IQuestion.class)
                .handler(OkhttpHandler.instance())
                .async(true)
                .baseUrl("http://192.168.1.10:7089/talrorel_api_common")
                .registerCallback(new OkhttpCallbackAdapter<QuestionDetailRequest, QuestionDetailResponse>("detail") {
                    @Override
                    public void onSuccess(Call call, Response response, QuestionDetailResponse value) {
                        System.out.println(value);
                    }
                })
                .build();
        try {
            QuestionDetailRequest request = new QuestionDetailRequest();
            request.setSession(session);
            // Asks for quiz 1 with the session from login. A BusException is printed and
            // swallowed, so the caller sees no business failure.
            request.setQuizId(1);
            QuestionDetailResponse resp = client.detail(request);
            System.out.println(resp);
        } catch (BusException e) {
            e.printStackTrace();
        }
    }
}
