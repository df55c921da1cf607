/*
 * Edits a teacher's answer to a FAQ. test hands a LoginCallback to the authority method inherited
 * from BaseDemo. When that callback succeeds with a Session, run builds an async IEditAnswer proxy
 * against the teacher API and sends an EditAnswerRequest carrying that session.
 * getAuthorityBaseUrl overrides BaseDemo's hook with the common API address, which is separate
 * from the teacher API address that run sets on its own builder.
 */
package com.talrorel.sdk.demo;

import com.talrorel.api.common.response.Session;
import com.talrorel.api.tchr.interfaces.IEditAnswer;
import com.talrorel.api.tchr.request.EditAnswerRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.async.callback.OkhttpCallbackAdapter;
import com.talrorel.sdk.demo.callback.LoginCallback;
import com.talrorel.sdk.handler.http.OkhttpHandler;

import okhttp3.Call;
import okhttp3.Response;

public class EditAnswerDemo extends BaseDemo{

    public static void main( String[] args ) throws Exception {
        new EditAnswerDemo().test();
    }

    public void test() throws BusException {
        this.authority(new LoginCallback(){
            @Override
            public void onSuccess(Session session) {
                // The override declares no exceptions, so the checked Exception from run has to be
                // caught and printed here.
                try {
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

    /**
     * Needs a session from the login step; in this class it is called only from the login callback
     * in test.
     */
    public void run(Session session) throws Exception{
        IEditAnswer editAnswer = new TalrorelServiceBuilder<>(IEditAnswer.class).handler(OkhttpHandler.instance()).async(true)
                .baseUrl("http://192.168.1.10:7089/talrorel_api_tchr")
                .registerCallback(new OkhttpCallbackAdapter<EditAnswerRequest, Object>("run") {
                    @Override
                    public void onSuccess(Call call, Response response, Object result) {
                    }
                })
                .build();

        EditAnswerRequest request = new EditAnswerRequest();
        request.setSession(session);
        request.setFaqId(1);
        // An empty comment string is sent alongside the answer content.
        request.setAnsCmmnt("");
        // The answer content is a JSON array string. Each entry has a picUrl and an audioList, and
        // each audio item carries an audioUrl plus x and y values.
        request.setAnsJson("[{\"audioList\":[],\"picUrl\":\"http://cdn.example/FsSZqnMBeyJQOKTMXpNbcsJBUqDn?attname=FsSZqnMBeyJQOKTMXpNbcsJBUqDn.jpg\"},{\"audioList\":[],\"picUrl\":\"http://cdn.example/Fgm1IZ4Zc_QTwe87zvRallcN3Y8X?attname=Fgm1IZ4Zc_QTwe87zvRallcN3Y8X.jpg\"},{\"audioList\":[],\"picUrl\":\"/storage/emulated/0/Talrorel/teacher/faq/picture-235517211.jpg\"},{\"audioList\":[],\"picUrl\":\"http://cdn.example/FnMR4G-aeiSxgqvjnQH9LdsHQNx4?attname=FnMR4G-aeiSxgqvjnQH9LdsHQNx4.jpg\"},{\"audioList\":[{\"audioUrl\":\"http://cdn.example/FryjWJ3i8tkRaKYi1OjLcBFj1NIq?attname=FryjWJ3i8tkRaKYi1OjLcBFj1NIq.aac\",\"x\":0.09259258955717087,\"y\":0.09259258955717087}],\"picUrl\":\"http://cdn.example/Fpyaq6MUZm5G8TIy47vkvqHnCe8t?attname=Fpyaq6MUZm5G8TIy47vkvqHnCe8t.jpg\"},{\"audioList\":[],\"picUrl\":\"http://cdn.example/FjvG1ysZ3ee_UzLmwcLaAJLW9d0T?attname=FjvG1ysZ3ee_UzLmwcLaAJLW9d0T.jpg\"}]");
        // The registered success callback is empty, so nothing is printed for this call.
        editAnswer.run(request);
    }

}
