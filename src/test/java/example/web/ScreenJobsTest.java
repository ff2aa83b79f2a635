/*
 * Exercises the sample screens over HTTP against the example application in embedded Jetty. It
 * covers rendering of the input page and its paged list, event dispatch and forwards, validation
 * errors, business exception mapping, long conversations, the Ajax search, uploads, CSV download,
 * static resources and the request and access logs. Form posts name the handler in _eventHandler,
 * optionally prefixed by swak.noValidation: or swak.pager:, and send pageNo 1 with ui: field names
 * as rendered. Most tests take a new WebClient, so cookies and conversations stay within one test.
 */
package example.web;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixdenix.swak.core.LogCapture;
import jp.co.ixdenix.swak.web.download.DownloadFile;
import jp.co.ixdenix.swak.web.download.inject.matcher.FileDownloadMatcher;

import org.junit.ClassRule;
import org.junit.Test;

import example.ExampleWebServer;
import example.web.WebClient.Response;

/** The screen jobs of 017-019 over HTTP against the example application in Jetty (/sample/input.do and friends). */
public class ScreenJobsTest {

    @ClassRule
    public static final ExampleWebServer server = new ExampleWebServer();

    private static final String INPUT = "/sample/input.do";

    /**
     * Builds the saveOnClick form with the given name and appends extra name/value pairs. For
     * example, save("", "ui:010note", "メモ") gives eight entries, the last two being the note
     * field.
     */
    private static String[] save(String name, String... more) {
        String[] form = { "_eventHandler", "saveOnClick", "pageNo", "1", "ui:000name", name };
        // copyOf pads with nulls up to the full length, and arraycopy then fills those slots from
        // more.
        String[] all = Arrays.copyOf(form, form.length + more.length);
        System.arraycopy(more, 0, all, form.length, more.length);
        return all;
    }

    @Test
    public void pageRendersFormGroupItemDataTablePagerAndLinkTags() throws Exception {
        Response r = new WebClient(server).get(INPUT);
        assertEquals(200, r.status);
        String html = r.text();
        assertThat(html, containsString("<form method=\"post\" action=\"/sample/input.do\"><input type=\"hidden\" name=\"pageNo\" value=\"1\" />"));
        assertThat(html, containsString("<span id=\"input_label\">入力</span>"));
        assertThat(html, containsString("<td class=\"name_label label required\"><label id=\"name_label\" for=\"name\" class=\"name_label\">氏名</label>"));
        assertThat(html, containsString("<input type=\"text\" id=\"name\" name=\"ui:000name\""));
        assertThat(html, containsString("<input type=\"button\" id=\"save\" name=\"save\" class=\"button\" value=\"保存\""));
        // 12 rows, 5 a page: the first page and a pager with 3 pages
        assertThat(html, containsString("<span id=\"list[4].code\">C05</span>"));
        // With five rows a page, the first page stops at C05, so C06 must be absent.
        assertThat(html, not(containsString("C06")));
        assertThat(html, containsString("<span id=\"listRecordCount\" class=\"recordCount\">12</span><span id=\"listRecordCountUnit\" class=\"renderRecordCountUnit\">件</span>"));
        // listDataSource[3] is the link to the third page, since twelve rows at five a page make
        // pages of 5, 5 and 2.
        assertThat(html, containsString("name=\"listDataSource[3].listPager\""));
        assertThat(html, containsString("<a href=\"/secure/menu.do\">メニュー</a>"));
        assertThat(html, containsString("<img src=\"/logo.webImage\" alt=\"logo\" height=\"20\" width=\"40\" />"));
        assertThat(html, containsString("<input type=\"file\" id=\"file\" name=\"ui:000file\""));
        assertThat(html, not(containsString("taglibError")));
        // a BizDate item without an inputMethod: the date box of dateYMD
        assertThat(html, containsString("<input type=\"text\" id=\"birthday\" name=\"ui:020birthday\" class=\"dateYMD_SEIREKI imemode-off text4\" maxlength=\"8\""));
        // the pager without a conversation fills the list again at the chosen page
        String page2 = new WebClient(server).post(INPUT, "_eventHandler", "swak.pager:listDataSource[2].listPagerOnClick", "pageNo", "1").text();
        // Page 2 starts at the sixth row, so its first cell is C06, after
        // InputAction.listPagerOnClick rebuilt the list and restored the page.
        assertThat(page2, containsString("<span id=\"list[0].code\">C06</span>"));
    }

    @Test
    public void eventDispatchesToTheActionMethodAndForwardsWithItsMessageOrRedirects() throws Exception {
        WebClient browser = new WebClient(server);
        Response done = browser.post(INPUT, save("太郎"));
        assertEquals(200, done.status);
        assertThat(done.text(), containsString("<img src=\"/images/info.png\" /></td><td class=\"messagesItem\"><span class=\"error_message\">太郎 を保存しました。</span>"));
        assertThat(done.text(), containsString("<p id=\"done\">氏名: 太郎</p>"));
        // A name of <b> comes back HTML-escaped on the done page.
        assertThat(browser.post(INPUT, save("<b>")).text(), containsString("<p id=\"done\">氏名: &lt;b&gt;</p>"));

        // againOnClick returns the redirect forward, so the response is a 302 to the input page
        // rather than a rendered page.
        Response again = browser.post(INPUT, "_eventHandler", "swak.noValidation:againOnClick", "pageNo", "1");
        assertEquals(302, again.status);
        assertEquals(INPUT, again.location());
    }

    @Test
    public void inputErrorShowsThePageAgainWithTheMessageAndTheEnteredValues() throws Exception {
        WebClient browser = new WebClient(server);
        // An empty name fails the required check. The page comes back with the error class on the
        // name box and the note value still filled in.
        String missing = browser.post(INPUT, save("", "ui:010note", "メモ")).text();
        assertThat(missing, containsString("<span class=\"error_message\">氏名 を入力してください。</span>"));
        assertThat(missing, containsString("class=\"text imemode-on errorItem text5\" value=\"\""));
        assertThat(missing, containsString("name=\"ui:010note\" class=\"text imemode-on text8\" value=\"メモ\""));

        // Eleven characters break the ten-character limit on SampleUiBean.name, and the rejected
        // value is shown again.
        String tooLong = browser.post(INPUT, save("12345678901")).text();
        assertThat(tooLong, containsString("<span class=\"error_message\">氏名 は 10 文字以内で入力してください。</span>"));
        assertThat(tooLong, containsString("class=\"text imemode-on errorItem text5\" value=\"12345678901\""));
    }

    @Test
    public void businessExceptionsMapThroughPagesXml() throws Exception {
        WebClient browser = new WebClient(server);
        // BizLogicException -> BizLogicExceptionHandler -> the @Input page with the message
        String input = browser.post(INPUT, save("biz")).text();
        // The message is filled with the name, and the entered value stays in the form.
        assertThat(input, containsString("<span class=\"error_message\">biz は登録できません。</span>"));
        assertThat(input, containsString("value=\"biz\""));
        // BizAppException -> <forward view-id="/error.jsp"/>
        assertThat(browser.post(INPUT, save("app")).text(), containsString("<h1 id=\"error\">"));
    }

    @Test
    public void failedRequestsLeaveTheWorkerThreadsClean() throws Exception {
        // Jetty's HttpChannel warnings are captured for the whole test, and the final assertion
        // requires that none were logged.
        LogCapture container = LogCapture.capture("org.eclipse.jetty.server.HttpChannel", Level.WARN);
        WebClient browser = new WebClient(server);
        // an unknown action: the error page, and nothing more fails after it
        assertThat(browser.get("/nosuch.do").text(), containsString("<h1 id=\"error\">"));
        // a token posted to a temporary conversation: the error page, and the thread's next requests still work
        for (int i = 0; i < 20; i++) {
            // Each failing post is followed by a normal GET that must still render the form,
            // twenty times over.
            assertThat(browser.post(INPUT, save("太郎", "swak-token", "x")).text(), containsString("<h1 id=\"error\">"));
            assertThat(browser.get(INPUT).text(), containsString("name=\"ui:000name\""));
        }
        assertEquals(Arrays.asList(), container.messages());
    }

    @Test
    public void conversationBeginsKeepsItsBeanAndEnds() throws Exception {
        WebClient browser = new WebClient(server);
        Response begin = browser.post(INPUT, "_eventHandler", "swak.noValidation:beginOnClick", "pageNo", "1");
        assertEquals(302, begin.status);
        // beginOnClick redirects to the input page with the new conversation id as swak-cid, and
        // the pattern captures that id.
        Matcher cid = Pattern.compile("^/sample/input\\.do\\?swak-cid=(\\w+)$").matcher(begin.location());
        assertTrue(begin.location(), cid.matches());
        // Following the redirect renders the id as a hidden field at the end of the form.
        assertThat(browser.get(begin.location()).text(), containsString("<input type=\"hidden\" name=\"swak-cid\" value=\"" + cid.group(1) + "\" /></form>"));

        // Saves 花子 inside the conversation, so the conversation's bean holds it.
        browser.post(INPUT, save("花子", "swak-cid", cid.group(1)));
        // an input error shows the wrong value once; the conversation's bean keeps the last valid one
        browser.post(INPUT, save("12345678901", "swak-cid", cid.group(1)));
        // the pager pages the list kept in the conversation
        String page2 = browser.post(INPUT, "_eventHandler", "swak.pager:listDataSource[2].listPagerOnClick", "pageNo", "1",
                "swak-cid", cid.group(1)).text();
        // After the rejected eleven-character post, the paged response still shows 花子 and page two
        // of the kept list.
        assertThat(page2, containsString("value=\"花子\""));
        assertThat(page2, containsString("<span id=\"list[0].code\">C06</span>"));

        String ended = browser.post(INPUT, "_eventHandler", "swak.noValidation:endOnClick", "pageNo", "1", "swak-cid", cid.group(1)).text();
        // endOnClick forwards to the input page without the id, and a plain GET afterwards gets a
        // new, empty bean.
        assertThat(ended, not(containsString("swak-cid")));
        assertThat(browser.get(INPUT).text(), containsString("name=\"ui:000name\" class=\"text imemode-on text5\" value=\"\""));
        // the ended conversation is gone: ConversationTimeoutException -> error page
        assertThat(browser.get(INPUT + "?swak-cid=" + cid.group(1)).text(), containsString("<h1 id=\"error\">"));
    }

    @Test
    public void ajaxActionReturnsJson() throws Exception {
        WebClient browser = new WebClient(server);
        // The valid code C03 gives result code "0" and the label 品目3 built by SearchAction.
        Response found = browser.post("/search/search.do", "_eventHandler", "searchOnClick", "ui:000code", "C03");
        assertEquals("text/json;charset=utf-8", found.header("Content-Type"));
        assertEquals("{\"code\":\"0\",\"errorItems\":null,\"messages\":null,\"result\":{\"code\":\"C03\",\"label\":\"品目3\"}}", found.text().trim());
        // X fails the pattern on SearchUiBean.code, so the response carries code "1", the field
        // name in errorItems, the message and a null result.
        Response invalid = browser.post("/search/search.do", "_eventHandler", "searchOnClick", "ui:000code", "X");
        assertEquals("{\"code\":\"1\",\"errorItems\":[\"code\"],\"messages\":[{\"content\":\"コード は C と数字2桁で入力してください。\","
                + "\"icon\":\"/images/error.png\"}],\"result\":null}", invalid.text().trim());
    }

    @Test
    public void uploadWithinAndAboveTheSizeLimit() throws Exception {
        WebClient browser = new WebClient(server);
        // A 2000-byte file is accepted, and its name and size appear in the message from
        // uploadOnClick.
        String within = browser.upload(INPUT, "ui:000file", "小.bin", new byte[2000], "_eventHandler", "uploadOnClick", "pageNo", "1").text();
        assertThat(within, containsString("<span class=\"error_message\">小.bin (2000 バイト) を受け取りました。</span>"));
        // A 20000-byte file is rejected with the size-limit message, twice in a row on the same
        // client.
        for (int i = 0; i < 2; i++) {
            String above = browser.upload(INPUT, "ui:000file", "big.bin", new byte[20000], "_eventHandler", "uploadOnClick", "pageNo", "1").text();
            assertThat(above, containsString("<span class=\"error_message\">10K バイトを超えるファイルは送れません。</span>"));
        }
        // An empty file name with no bytes counts as no file and triggers the required message.
        String none = browser.upload(INPUT, "ui:000file", "", new byte[0], "_eventHandler", "uploadOnClick", "pageNo", "1").text();
        assertThat(none, containsString("<span class=\"error_message\">添付ファイル を入力してください。</span>"));
    }

    @Test
    public void downloadThroughFileDownloadModule() throws Exception {
        WebClient browser = new WebClient(server);
        browser.get(INPUT);
        // downloadOnClick runs without validation, and the response must be the CSV body alone,
        // not an HTML page.
        Response csv = browser.post(INPUT, "_eventHandler", "swak.noValidation:downloadOnClick", "pageNo", "1");
        assertEquals(200, csv.status);
        // The header holds the file name from downloadOnClick in encoded form.
        assertEquals("attachment; filename=\"%E4%B8%80%E8%A6%A7.csv\"", csv.header("Content-Disposition"));
        // Rows are joined with CRLF line ends, as built in downloadOnClick.
        assertThat(csv.text(), containsString("C01,品目1\r\nC02,品目2\r\n"));
        assertThat(csv.text(), not(containsString("<html>")));
    }

    @Test
    public void downloadMatcherTakesAClassImplementingDownloadFile() {
        abstract class CsvFile implements DownloadFile {
        }
        // The matcher accepts a class implementing DownloadFile, here a local abstract one, and
        // rejects Object.
        assertTrue(FileDownloadMatcher.INSTANCE.matches(CsvFile.class));
        assertFalse(FileDownloadMatcher.INSTANCE.matches(Object.class));
    }

    @Test
    public void scriptStyleSheetAndWebImageThroughResourceFilter() throws Exception {
        WebClient browser = new WebClient(server);
        Response js = browser.get("/js/swak.js");
        assertEquals("application/javascript;charset=utf-8", js.header("Content-Type"));
        assertThat(js.text(), containsString("_eventHandler"));
        Response css = browser.get("/css/swak.css");
        assertEquals("text/css;charset=utf-8", css.header("Content-Type"));
        assertThat(css.text(), containsString(".errorItem"));
        // An unknown image name still returns an image: the content type is image/gif, and the
        // body starts with the GIF signature bytes.
        Response image = browser.get("/unknown.webImage");
        assertEquals("image/gif", image.header("Content-Type"));
        assertArrayEquals("GIF8".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(image.body, 4));
    }

    @Test
    public void requestAndAccessLogLines() throws Exception {
        LogCapture requests = LogCapture.capture("RequestLog", Level.INFO);
        LogCapture access = LogCapture.capture("accesslog.web", Level.INFO);
        // One successful save produces a request log entry, found below by its forward name, and
        // an action begin and end pair in the access log.
        new WebClient(server).post(INPUT, save("太郎"));

        // the filter logs after the response is sent
        ILoggingEvent request = null;
        // Polls up to 50 times at 20 ms, about one second in all, because the log entry appears
        // only after the response is sent. Each pass copies the list to an array before scanning
        // it.
        for (int wait = 0; request == null && wait < 50; wait++, Thread.sleep(20)) {
            for (ILoggingEvent e : requests.list.toArray(new ILoggingEvent[0])) {
                if ("ForwardName:done".equals(e.getMDCPropertyMap().get("props.forwardName"))) {
                    request = e;
                }
            }
        }
        assertEquals(INPUT, request.getFormattedMessage());
        assertEquals("Normal", request.getMDCPropertyMap().get("props.resultCode"));
        assertEquals(" example.web.action.sample.InputAction.saveOnClick", request.getMDCPropertyMap().get("props.requestMethod"));
        assertEquals("127.0.0.1", request.getMDCPropertyMap().get("props.remoteAddr"));

        // The access log's first two events are the begin and end of the action, with the handler
        // name as the first argument of ActionBegin.
        ILoggingEvent begin = access.list.get(0);
        assertEquals("accesslog.web.action", begin.getLoggerName());
        assertEquals("ActionBegin", begin.getFormattedMessage());
        assertEquals("saveOnClick", begin.getArgumentArray()[0]);
        assertEquals("ActionEnd", access.list.get(1).getFormattedMessage());
    }
}
