/*
 * Runs each SDK demo's static main by reflection, one parameter row per demo, against the server
 * that serves stubs/data, with System.out sent to a buffer. Because a demo may answer
 * asynchronously after main returns, the test polls for up to 15 s. It stops polling once the
 * expected "METHOD /path" request has been received and the expected text has appeared in the
 * output, and then asserts both. A null expected request means the demo must send nothing at all,
 * and a null expected text means the output is not checked.
 */
package com.talrorel.sdk.demo;

import static org.junit.Assert.assertTrue;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each SDK demo's main against the backend stand-in serving stubs/data, the demos' data: the
 * demo's call reaches the server (after the handshake and login, where it logs in) and its answer
 * is printed.
 */
@RunWith(Parameterized.class)
public class DemosTest {

    /**
     * Naming each case after its first column, the demo class, makes a failure show which demo
     * failed.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> demos() {
        // Each row holds the demo's simple class name, the expected method and path, and a piece
        // of text the output must contain. SchoolDemo expects no request at all and must print
        // "null" followed by a line break.
        return Arrays.asList(new Object[][] {
            {"AccountDemo", "POST /talrorel_api_common/account/register", "Session(token=7c1d2e3f4a5b6c7d8e9f0a1b2c3d4e5f"},
            {"ActiveStudyDemo", "GET /talrorel_api_tchr/activeStudy/info", "ActiveStudyResponse(regId=999, uuid=57a35290291f41898bf1f33c6aff30b5"},
            {"AddToTypicalFaqDemo", "POST /talrorel_api_tchr/addToTypicalFaq/run", null},
            {"AidToolFavDemo", "POST /talrorel_api_common/aidToolFav/delete", "\n1\n"},
            {"AidToolShareDemo", "GET /talrorel_api_common/aidToolShare/list", "AidToolShareInfo(id=1, toolNm=三角函数讲义"},
            {"AppStartupInfoDemo", "GET /talrorel_api_common/appStartupInfo/adInfo", "{\"adPctrUrl\":\"http://files.example/ad/startup.png\""},
            {"CancelTypicalFaqSharedDemo", "POST /talrorel_api_tchr/cancelTypicalFaqShared/run", null},
            {"ClassDemo", "POST /talrorel_api_common/class/share", "ShareClassResponse(classId=101034"},
            {"ClassNoticeDemo", "POST /talrorel_api_common/classNotice/add", "ClassNoticeInfo(id=12"},
            {"ClassTimerDemo", "GET /talrorel_api_stdnt/stdntClassTimer/get", "ClassTimer(status=STARTING, show=true, countdownSecs=600)"},
            {"ConditionSbjctDemo", "GET /talrorel_api_common/conditionSbjct/list", "ConditionSbjctListResponse(sbjcts=[语文, 数学, 英语, 科学])"},
            {"ContactsAddableDemo", "GET /talrorel_api_stdnt/contractsAddable/tchrList", "ContractsAddableTchrListResponse()"},
            {"DLXSchoolDemo", "GET /talrorel_api_common/school/list", "[{id=1001, schoolNm=北京市第四中学}"},
            {"DeviceDemo", "POST /talrorel_api_common/device/capture", "\"devId\":\"device id 004\""},
            {"EditAnswerDemo", "POST /talrorel_api_tchr/editAnswer/run", null},
            {"FavoriteTypicalFaqDemo", "POST /talrorel_api_stdnt/favoriteTypicalFaq/run", null},
            {"QuestionDemo", "GET /talrorel_api_common/question/detail", "QuestionDetailResponse("},
            {"SMSDemo", "POST /talrorel_api_common/sendSms/text", "\n1\n"},
            {"SchoolDemo", null, "null\n"},
            {"StdntClassDemo", "GET /talrorel_api_stdnt/stdntClass/list", "StdntClassListResponse()"},
            {"StdntClassPeriodDemo", "GET /talrorel_api_stdnt/stdntClassPeriod/list", "ClassPeriodListResponse(classPeriodList=[])"},
            {"StdntClassSettingDemo", "GET /talrorel_api_stdnt/stdntClassSetting/detail", "StdntClassSettingDetailResponse()"},
            {"StudentDemo", "GET /talrorel_api_common/user/query", "Student(userBasic=Teacher.UserBasic(nicknm=小明"},
            {"TchrClassDemo", "GET /talrorel_api_tchr/tchrClass/hotlist", "TchrClassListResponse()"},
            {"TchrClassPeriodDemo", "GET /talrorel_api_tchr/tchrClassPeriod/list", "ClassPeriod(periodId=5"},
            {"TchrPocketClassDemo", "GET /talrorel_api_tchr/tchrPocketClass/detail", "TchrPocketClassResponse(courseId=101093"},
            {"ToAnswerDemo", "POST /talrorel_api_tchr/toAnswer/run", null},
            {"ToAskDemo", "POST /talrorel_api_stdnt/toAsk/run", null},
            {"TypicalFaqDemo", "GET /talrorel_api_common/typicalFaq/detail", "TypicalFaqDetailResponse(id=183"},
            {"TypicalFaqListFavoritedDemo", "GET /talrorel_api_stdnt/typicalFaqListFavorited/run", null},
            {"TypicalFaqOwnListDemo", "GET /talrorel_api_tchr/typicalFaqOwnList/run", "TypicalFaqOwnListItem(faqId=13"},
            {"UpgradeInfoDemo", "GET /talrorel_api_common/upgradeInfo/info", "UpgradeInfoResponse(isUpgrade=true"},
            {"WaterMarkDemo", "GET /talrorel_api_common/waterMarkImage/get", "WaterMarkResponse(watermarkParams="},
        });
    }

    private final String demo;
    private final String call;
    private final String printed;
    private StandInServer server;
    /**
     * Holds everything the demo prints; it is read back as UTF-8 each time the test polls.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Keeps the real System.out so that tearDown can put it back.
     */
    private PrintStream stdout;

    public DemosTest(String demo, String call, String printed) {
        this.demo = demo;
        this.call = call;
        this.printed = printed;
    }

    @Before
    public void setUp() throws Exception {
        // startOn first waits just over 500 ms, which adds that delay to every demo case.
        server = TestBackend.startOn("stubs/data");
        stdout = System.out;
        // Autoflush makes each println reach the buffer at once, and UTF-8 keeps the Chinese
        // output intact for the contains checks.
        System.setOut(new PrintStream(out, true, "UTF-8"));
    }

    @After
    public void tearDown() {
        // System.out is restored before the server is stopped, so later tests print to the console
        // again whatever happens during stop.
        System.setOut(stdout);
        server.stop();
    }

    @Test
    public void mainReachesTheServerAndPrintsTheAnswer() throws Exception {
        // The null receiver fits a static main, and the cast to Object passes the empty array as
        // the one argument instead of spreading it as varargs.
        Class.forName("com.talrorel.sdk.demo." + demo).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        // Main may return before its asynchronous call has been answered, so the test waits on a
        // deadline instead of treating the return as the end.
        long end = System.currentTimeMillis() + 15000;
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // When call is null, done() cannot wait for "no request", so any late request made after
        // the output appeared would go unseen here.
        assertTrue(demo + " sent " + server.requests(), call == null ? server.requests().isEmpty() : received());
        assertTrue(demo + " printed " + printed(), printed == null || printed().contains(printed));
    }

    private boolean done() throws Exception {
        return (call == null || received()) && (printed == null || printed().contains(printed));
    }

    private boolean received() {
        // The match is exact on method, one space, and path, with no query string.
        return server.requests().stream().anyMatch(r -> (r.method + " " + r.path).equals(call));
    }

    private String printed() throws Exception {
        return out.toString("UTF-8");
    }
}
