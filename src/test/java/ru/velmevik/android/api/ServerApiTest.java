/*
 * Sends every request class through the shared RosJamaClient to a stub server, and checks both the
 * decoded responses and the server's own stored data. setUp takes the server and client from
 * TestSupport and RJApp before each test. Failures are expected as RJError and compared by result
 * code through errorOf. Tests that change defects log in first, because user actions are refused
 * without authorization. Uploads use JPEG files written into the app's cache directory, and PDF
 * replies are written to a path given in the request and then read back with PDFBox.
 */
package ru.velmevik.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.velmevik.android.RJApp;
import ru.velmevik.android.TestSupport;
import ru.velmevik.android.api.methods.DefectListResponse;
import ru.velmevik.android.api.methods.DefectResponse;
import ru.velmevik.android.api.methods.GetUpdateMethodsResponse;
import ru.velmevik.android.api.methods.MethodsForState;
import ru.velmevik.android.api.methods.RJResultCode;
import ru.velmevik.android.api.methods.authorization.CheckAuthorizationRequest;
import ru.velmevik.android.api.methods.authorization.CheckAuthorizationResponse;
import ru.velmevik.android.api.methods.authorization.LogoutRequest;
import ru.velmevik.android.api.methods.commonaction.GetDefectListRequest;
import ru.velmevik.android.api.methods.commonaction.GetDefectRequest;
import ru.velmevik.android.api.methods.commonaction.GetFileUploadLimitsRequest;
import ru.velmevik.android.api.methods.commonaction.GetFileUploadLimitsResponse;
import ru.velmevik.android.api.methods.commonaction.GetRegionsRequest;
import ru.velmevik.android.api.methods.commonaction.GetRegionsResponse;
import ru.velmevik.android.api.methods.commonaction.GetUpdateMethodsRequest;
import ru.velmevik.android.api.methods.useraction.AddDefectRequest;
import ru.velmevik.android.api.methods.useraction.AddDefectResponse;
import ru.velmevik.android.api.methods.useraction.DefectStateRequestFactory;
import ru.velmevik.android.api.methods.useraction.DeleteDefectRequest;
import ru.velmevik.android.api.methods.useraction.FileDescription;
import ru.velmevik.android.api.methods.useraction.GeocodeRequest;
import ru.velmevik.android.api.methods.useraction.GeocodeResponse;
import ru.velmevik.android.api.methods.useraction.GetDefectUpdateMethodsRequest;
import ru.velmevik.android.api.methods.useraction.GetGIBDDHeadRequest;
import ru.velmevik.android.api.methods.useraction.GetGIBDDHeadResponse;
import ru.velmevik.android.api.methods.useraction.GetGIBDDPdfRequest;
import ru.velmevik.android.api.methods.useraction.GetProsecutorPdfRequest;
import ru.velmevik.android.api.methods.useraction.GetUserDefectListRequest;
import ru.velmevik.android.api.methods.useraction.GetUserDefectRequest;
import ru.velmevik.android.api.methods.useraction.SetDefectStateRepliedRequest;
import ru.velmevik.android.api.methods.useraction.UpdateDefectRequest;
import ru.velmevik.stubserver.StubData;
import ru.velmevik.stubserver.StubServer;

/** Every request class, sent through RJApp.getClient().performRequest to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private StubServer server;
    private RosJamaClient client;

    /**
     * Runs before each test; the server handle is kept so tests can read the stub's stored
     * defects, logged request paths and base URL directly.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        client = RJApp.getClient();
    }

    /**
     * Runs the request and returns the result code carried by the RJError it throws. If no error
     * is thrown, fail ends the test, so the trailing return null is never reached.
     */
    private static RJResultCode errorOf(RosJamaClient client, RJRequest<?> request) {
        try {
            client.performRequest(request);
        } catch (RJError e) {
            return e.getResultCode();
        }
        fail("no error");
        return null;
    }

    /**
     * Writes a red JPEG from StubData into the cache directory under the given name, so an upload
     * request can read it from a real file path.
     */
    private File photo(String name) throws Exception {
        File file = new File(RJApp.getContext().getCacheDir(), name);
        Files.write(file.toPath(), StubData.jpeg(java.awt.Color.RED));
        return file;
    }

    @Test
    public void refusesWrongPasswordBadHashAndMissingLogin() throws Exception {
        try {
            client.login("ivanov", "wrong");
            fail();
        } catch (RJError e) {
            assertEquals(RJResultCode.WRONG_CREDENTIALS, e.getResultCode());
            // The message is compared exactly, including the trailing space that follows the text
            // from the server.
            assertEquals("Неверный логин или пароль ", e.getMessage());
        }
        // A login paired with a hash the server does not accept, set without calling login, makes
        // checkAuthorization report false.
        client.setLoginAndHash("ivanov", "bad");
        assertFalse(client.checkAuthorization());
        // A reply whose result is only an attribute is parsed by buildResponse directly, with no
        // network call, and must still read as true.
        org.w3c.dom.Document attributeOnly = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new org.xml.sax.InputSource(new java.io.StringReader("<st1234reply><checkauthresult result=\"1\"/></st1234reply>")));
        assertTrue(((CheckAuthorizationResponse) new CheckAuthorizationRequest("ivanov", "h").buildResponse(attributeOnly)).getResult());
        // With the unaccepted hash still set, a user-only list request is refused as needing
        // authorization.
        assertEquals(RJResultCode.AUTHORIZATION_REQUIRED,
                errorOf(client, new GetUserDefectListRequest(RJDefectStatus.FRESH, 0)));
    }

    @Test
    public void userPagesDefectsAndFindsThemById() throws Exception {
        client.login("ivanov", "secret1");
        assertTrue(client.checkAuthorization());
        assertEquals("Иван", client.getUserName().getName());

        List<RJDefect> page0 = ((DefectListResponse) client.performRequest(
                new GetUserDefectListRequest(RJDefectStatus.FRESH, 0))).getDefects();
        List<RJDefect> page1 = ((DefectListResponse) client.performRequest(
                new GetUserDefectListRequest(RJDefectStatus.FRESH, 1))).getDefects();
        // The first page of fresh defects is full and starts with the newest, "6"; the second page
        // holds only "1", the oldest.
        assertEquals(StubData.DEFAULT_PAGE_SIZE, page0.size());
        assertEquals("6", page0.get(0).getDefectId());
        assertEquals(Collections.singletonList("1"), Arrays.asList(page1.get(0).getDefectId()));
        // The user's fixed defects fit on page 0, so page 1 comes back empty rather than as an
        // error.
        assertTrue(((DefectListResponse) client.performRequest(
                new GetUserDefectListRequest(RJDefectStatus.FIXED, 1))).getDefects().isEmpty());

        RJDefect defect = ((DefectResponse) client.performRequest(new GetUserDefectRequest("9"))).getDefect();
        assertEquals(RJDefectStatus.ACHTUNG, defect.getStatus());
        assertEquals("Санкт-Петербург", defect.getAddress().getCity());
        assertTrue(defect.getFirstSmallFreshUrl().startsWith(server.getBaseUrl() + "/pictures/small/"));
        assertEquals(RJResultCode.NOT_FOUND, errorOf(client, new GetUserDefectRequest("999")));
        // Defect "13" exists, since the public GetDefectRequest returns it below, but it is not
        // this user's, so the user request answers NOT_FOUND as for a missing id.
        assertEquals(RJResultCode.NOT_FOUND, errorOf(client, new GetUserDefectRequest("13")));

        GetGIBDDHeadResponse head = (GetGIBDDHeadResponse) client.performRequest(new GetGIBDDHeadRequest("9"));
        // The head's name comes back in the dative form used to address a letter.
        assertEquals("Кузнецову Олегу Николаевичу", head.getDative().getName());
    }

    @Test
    public void addsUpdatesChangesStateAndDeletesADefect() throws Exception {
        client.login("ivanov", "secret1");
        AddDefectResponse added = (AddDefectResponse) client.performRequest(new AddDefectRequest("Тверская улица, 13",
                "55.7613", "37.6094", "Глубокая яма", RJDefectType.HOLEONROAD,
                Arrays.asList(new FileDescription("a.jpg", photo("a.jpg").getPath(), "image/jpeg"))));
        String id = added.getDefectID();
        // The stub's stored record is read directly, to check what the server received rather than
        // what the client decodes.
        StubData.Defect held = server.getData().getDefect(id);
        assertEquals("Глубокая яма", held.commentFresh);
        assertEquals("77", held.region);
        assertEquals(1, held.pictures.size());

        // The existing picture is passed along with two new files, and the expected count
        // afterwards is two, not three, so the named picture does not remain next to the uploads.
        client.performRequest(new UpdateDefectRequest(id, "улица Арбат, 10", "55.7516", "37.5971", "Обновлено",
                RJDefectType.HATCH, held.pictures.get(0), Arrays.asList(
                        new FileDescription("b.jpg", photo("b.jpg").getPath(), "image/jpeg"),
                        new FileDescription("c.jpg", photo("c.jpg").getPath(), "image/jpeg"))));
        RJDefect updated = ((DefectResponse) client.performRequest(new GetUserDefectRequest(id))).getDefect();
        assertEquals("улица Арбат, 10", updated.getAddress().getAddress());
        assertEquals(RJDefectType.HATCH, updated.getDefectType());
        assertEquals(2, updated.getPhotoCount());

        // A fresh defect cannot be marked as replied, so this method is refused.
        assertEquals(RJResultCode.UNAPPROPRIATE_METHOD, errorOf(client,
                new SetDefectStateRepliedRequest(id, "", null)));
        // The factory turns FRESH to INPROGRESS into the server's setinprogress call, which the
        // stub records as state "inprogress".
        client.performRequest(DefectStateRequestFactory.getUpdateDefectStateRequest(id,
                RJDefectStatus.FRESH, RJDefectStatus.INPROGRESS));
        assertEquals("inprogress", server.getData().getDefect(id).state);
        // A defect in progress cannot be deleted; it is moved back to fresh first so the delete at
        // the end succeeds.
        assertEquals(RJResultCode.CANNOT_DELETE_DEFECT, errorOf(client, new DeleteDefectRequest(id)));
        client.performRequest(DefectStateRequestFactory.getUpdateDefectStateRequest(id,
                RJDefectStatus.INPROGRESS, RJDefectStatus.FRESH));

        List<MethodsForState> methods = ((GetUpdateMethodsResponse) client.performRequest(
                new GetDefectUpdateMethodsRequest(id))).getMethods();
        // For a fresh defect, the first offered method of the first state group is setinprogress.
        assertEquals("setinprogress", methods.get(0).getMethods().get(0).getCode());

        client.performRequest(new DeleteDefectRequest(id));
        // After deletion the stub no longer holds the id, so its lookup returns null.
        assertEquals(null, server.getData().getDefect(id));
    }

    @Test
    public void geocodesTextAndPositions() throws Exception {
        // Reverse geocoding from a float position; the objects come back from most specific to
        // least: house number, street, city, country.
        GeocodeResponse reverse = (GeocodeResponse) client.performRequest(new GeocodeRequest(59.9356f, 30.3258f));
        List<String> names = new ArrayList<String>();
        for (Object object : reverse.getCollection().getObjects()) {
            names.add(object.toString());
        }
        assertEquals(Arrays.asList("28", "Невский проспект", "Санкт-Петербург", "Россия"), names);

        GeocodeResponse text = (GeocodeResponse) client.performRequest(new GeocodeRequest("Москва, Арбат"));
        assertEquals(1, text.getCollection().getObjects().size());
        // The point of the single match is compared with a tolerance of 1e-4 degrees.
        assertEquals(55.7516, text.getCollection().getObjects().get(0).getPoint().getLatitude(), 1e-4);
        // A query with no match gives an empty collection, not an error; only a blank query is
        // refused, as checked next.
        assertEquals(0, ((GeocodeResponse) client.performRequest(new GeocodeRequest("Нигде")))
                .getCollection().getObjects().size());
        assertEquals(RJResultCode.GEOCODE_EMPTY_REQUEST, errorOf(client, new GeocodeRequest(" ")));
    }

    @Test
    public void answersPublicCallsPdfsAndLogout() throws Exception {
        // These public calls need no login; asking for fixed defects of the unknown type returns
        // "11" first.
        List<RJDefect> fixed = ((DefectListResponse) client.performRequest(new GetDefectListRequest(null, null,
                RJDefectStatus.FIXED, RJDefectType.UNKNOWN, 1, 0, 1))).getDefects();
        assertEquals("11", fixed.get(0).getDefectId());
        assertEquals("13", ((DefectResponse) client.performRequest(new GetDefectRequest("13"))).getDefect().getDefectId());
        assertEquals(RJResultCode.NOT_FOUND, errorOf(client, new GetDefectRequest("404")));
        assertEquals(3, ((GetRegionsResponse) client.performRequest(new GetRegionsRequest())).getRegions().size());
        assertEquals(StubData.MAX_FILES_COUNT, ((GetFileUploadLimitsResponse) client.performRequest(
                new GetFileUploadLimitsRequest())).getMaxFilesCount());
        assertEquals(6, ((GetUpdateMethodsResponse) client.performRequest(new GetUpdateMethodsRequest()))
                .getMethods().size());

        // The PDF requests are user actions, so the client logs in before making them.
        client.login("ivanov", "secret1");
        File gibdd = new File(RJApp.getContext().getCacheDir(), "g.pdf");
        // The request writes the returned PDF to the given path; its extracted text must contain
        // the sender and signature lines that were passed in.
        client.performRequest(new GetGIBDDPdfRequest("9", "Начальнику", "Иванова", "101000 Москва",
                "Невский проспект, 28", "Иванов И. П.", gibdd.getPath()));
        File prosecutor = new File(RJApp.getContext().getCacheDir(), "p.pdf");
        client.performRequest(new GetProsecutorPdfRequest("9", "Иванова", "101000 Москва", "Невский, 28",
                "Иванов И. П.", "Заявление", "Ответ", prosecutor.getPath()));
        try (PDDocument document = PDDocument.load(gibdd)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains("От: Иванова") && text.contains("Подпись: Иванов И. П."));
        }
        try (PDDocument document = PDDocument.load(prosecutor)) {
            assertTrue(new PDFTextStripper().getText(document).contains("Ответ ГИБДД: Ответ"));
        }

        // The server logout answers with a response object, and client.logout then clears the
        // client's own state so isAuthorized reports false.
        assertNotNull(client.performRequest(new LogoutRequest()));
        client.logout();
        assertFalse(client.isAuthorized());
    }
}
