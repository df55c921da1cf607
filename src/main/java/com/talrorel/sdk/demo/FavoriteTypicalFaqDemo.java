/*
 * Favorites and unfavorites typical FAQs for a student. test gets a Session through the inherited
 * authority method and then calls run, which marks FAQ 2 as a favorite. cancel removes that same
 * FAQ, but test does not call it. Both methods build their own async IFavoriteTypicalFaq proxy
 * against the student API, each with a callback named for its method that prints the result. Both
 * methods need a Session from the login step.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.stdnt.interfaces.IFavoriteTypicalFaq;
import com.talrorel.api.stdnt.request.CancelFavoriteTypicalFaqRequest;
import com.talrorel.api.stdnt.request.FavoriteTypicalFaqRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class FavoriteTypicalFaqDemo extends BaseDemo{

    public static void main( String[] args ) throws Exception {
        new FavoriteTypicalFaqDemo().test();
    }

    public void test() throws BusException {
        this.authority(new LoginCallback(){
            @Override
            public void onSuccess(Session session) {
                try {
                    // The checked Exception from run is caught here because this onSuccess
                    // override declares none.
                    run(session);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected String getAuthorityBaseUrl(){
        return "http://192.168.1.10:7089/talrorel_api_common";
    }

    public void run(Session session) throws Exception{
        IFavoriteTypicalFaq favoriteTypicalFaq = new TalrorelServiceBuilder<>(IFavoriteTypicalFaq.class).handler(OkhttpHandler.instance()).async(true)
                .baseUrl("http://192.168.1.10:7089/talrorel_api_stdnt")
                .registerCallback(new OkhttpCallbackAdapter<FavoriteTypicalFaqRequest, Object>("run") {
                    @Override
                    public void onSuccess(Call call, Response response, Object result) {
                        System.out.println(result);
                    }
                })
                .build();

        FavoriteTypicalFaqRequest request = new FavoriteTypicalFaqRequest();
        request.setSession(session);
        // FAQ ids go as a JSON array string, here holding only 2, while cancel takes a single
        // integer id.
        request.setFaqIds("[2]");
        favoriteTypicalFaq.run(request);
    }

    public void cancel(Session session) throws Exception{
        // Builds a fresh proxy whose callback is registered for cancel rather than run.
        IFavoriteTypicalFaq favoriteTypicalFaq = new TalrorelServiceBuilder<>(IFavoriteTypicalFaq.class).handler(OkhttpHandler.instance()).async(true)
                .baseUrl("http://192.168.1.10:7089/talrorel_api_stdnt")
                .registerCallback(new OkhttpCallbackAdapter<CancelFavoriteTypicalFaqRequest, Object>("cancel") {
                    @Override
                    public void onSuccess(Call call, Response response, Object result) {
                        System.out.println(result);
                    }
                })
                .build();

        CancelFavoriteTypicalFaqRequest request = new CancelFavoriteTypicalFaqRequest();
        request.setSession(session);
        // Cancels the same FAQ that run favorites.
        request.setFaqId(2);
        favoriteTypicalFaq.cancel(request);
    }

}
