/*
 * Tests StoreMessageActivity, its photo editor, the address map picker and
 * StoreAuthenticationActivity against the test server, plus Validator.isIDCard. Child screens are
 * answered without running them: result() takes the last intent the activity started, checks its
 * class and feeds back RESULT_OK with data built by pickAddress() or photos(). Wheel dialogs are
 * driven by selecting rows and pressing R.id.qd. refused() asserts that the submit button yields
 * exactly one given toast, so the order of the form's checks can be read from the sequence of
 * refused() calls.
 */
package com.evlebex.dlw.mystore_buiness.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evlebex.dlw.mystore_buiness.AppTestCase;
import com.evlebex.dlw.mystore_buiness.R;
import com.evlebex.dlw.mystore_buiness.util.Validator;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

// Store details (form, pickers, photos, checks, submit, preview) and store authentication.
public class StoreMessageTest extends AppTestCase {
    /**
     * Province, city and district joined without separators. The picker returns this as the part
     * before the comma, and the form's tv_address shows only that part.
     */
    private static final String AREA = "广东省深圳市南山区";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** answers the activity's last request with RESULT_OK and data */
    private static void result(Activity a, Class<?> started, Intent data) {
        // getNextStartedActivity consumes the intent, so each result() must follow exactly the
        // click that launched the child screen.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(started.getName(), i.getComponent().getClassName());
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, data);
        // Idling lets onActivityResult, and any work it posts, run before the caller asserts.
        idle();
    }

    private static Intent photos() throws Exception {
        // A real 40×30 JPEG is written so that the code reading or uploading the picked file gets
        // decodable image data. The file is deleted when the JVM exits.
        File f = File.createTempFile("shop", ".jpg");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path travels in a one-element string list under PHOTOS, the extra that both the
        // photo editor and the licence picker read from the gallery's result.
        return new Intent().putStringArrayListExtra("PHOTOS", new ArrayList<>(Collections.singletonList(f.getPath())));
    }

    private static void pickAddress(StoreMessageActivity s, String area) {
        s.findViewById(R.id.rladdress).performClick();
        // backAddress has the form "area,detail". The coordinates and area code reach the saved
        // store as Lati 22.54 and AreaCode 518057.
        result(s, SelectAddressMapActivity.class, new Intent().putExtra("backAddress", area + "," + area + "科技园路1号")
                .putExtra("LATI", 22.54).putExtra("LONG", 113.95).putExtra("backAreacode", "518057"));
    }

    /** opens the photo editor from the store form and adds a picked photo */
    private static EditPhotoActivity addPhoto(StoreMessageActivity s) throws Exception {
        // R.id.ll opens the editor. The photo count on the form changes only after the editor's
        // R.id.tv_other is pressed, which the callers do themselves.
        s.findViewById(R.id.ll).performClick();
        EditPhotoActivity e = next(s, EditPhotoActivity.class);
        e.findViewById(R.id.btn_add).performClick();
        result(e, com.tangxiaolv.telegramgallery.GalleryActivity.class, photos());
        return e;
    }

    /** picks and uploads a licence photo, fills in name and ID number and submits */
    private static void authenticate(StoreAuthenticationActivity a, String name, String idNo) throws Exception {
        // The picked licence is uploaded behind a dialog. Waiting until the latest dialog no
        // longer shows lets the upload answer before the fields are typed and submitted.
        a.findViewById(R.id.tainjiayingye).performClick();
        result(a, com.tangxiaolv.telegramgallery.GalleryActivity.class, photos());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(a, R.id.name, name);
        type(a, R.id.idnum, idNo);
        a.findViewById(R.id.btn).performClick();
    }

    /** opens the district picker once the districts of the address have come */
    private static void districts(final StoreMessageActivity s, final String first) throws Exception {
        // The click is repeated on every poll, because before the districts for the current
        // address arrive it shows no list or the previous one. Checking the first row tells the
        // lists apart, e.g. 华强北商圈 for the stored store and 科技园商圈 after the address moves.
        waitFor(() -> {
            s.findViewById(R.id.sssq).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && first.equals(((ListView) d.findViewById(R.id.wheelView)).getAdapter().getItem(0));
        });
    }

    /** picks the rows of the open wheel dialog's wheels and confirms */
    private static void wheel(int... idAndRow) {
        // Arguments come in pairs of wheel id and row, so (R.id.wheelView1, 7, R.id.wheelView2,
        // 19) selects row 7 and then row 19. With no arguments the default rows are confirmed
        // unchanged. Idling after each selection lets the wheel's listeners update before R.id.qd
        // confirms.
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < idAndRow.length; i += 2) {
            ((ListView) d.findViewById(idAndRow[i])).setSelection(idAndRow[i + 1]);
            idle();
        }
        d.findViewById(R.id.qd).performClick();
    }

    private static void refused(Activity s, Object toast) {
        // Resetting first makes the count exact: one click that yields no toast or two toasts
        // fails the check. An Integer is taken as a string resource and anything else as the
        // literal text.
        ShadowToast.reset();
        s.findViewById(R.id.btn).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(toast instanceof Integer ? s.getString((Integer) toast) : toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeOpensTheStoreFormWhichPreviewsEditsAndSubmits() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ll_dpgl).performClick();
        final StoreMessageActivity s = next(main, StoreMessageActivity.class);
        final Map<String, Object> old = server.store("1001");
        // The form is filled asynchronously from store 1001, so the loaded name signals that
        // loading has ended.
        waitFor(() -> text(s, R.id.et_name).equals(old.get("StoreName")));
        assertEquals(old.get("AreaName"), text(s, R.id.tv_address));
        assertEquals("9:00~21:00", text(s, R.id.tv_time));
        assertEquals("2" + s.getString(R.string.zhan), text(s, R.id.num));
        s.findViewById(R.id.tv_other).performClick();
        // The preview shows the store name followed by the district in brackets.
        assertEquals(old.get("StoreName") + "(华强北商圈)", text(next(s, PreviewActivity.class), R.id.name));

        // Before the address changes, the district list starts with 华强北商圈. After pickAddress it
        // must start with 科技园商圈 instead.
        districts(s, "华强北商圈");
        pickAddress(s, AREA);
        assertEquals(AREA, text(s, R.id.tv_address));
        districts(s, "科技园商圈");
        // Picking row 1, 海岸城商圈, saves BusinessId 22. Keeping row 0, 科技园商圈, in the next test saves
        // 21.
        wheel(R.id.wheelView, 1);
        assertEquals("海岸城商圈", text(s, R.id.tv_sq));
        s.findViewById(R.id.dplx).performClick();
        // Store type row 2 is saved as StoreType 3, one above the row index.
        wheel(R.id.wheelView, 2);
        assertEquals(s.getResources().getStringArray(R.array.store_type)[2], text(s, R.id.cy));
        s.findViewById(R.id.time).performClick();
        // Start row 7 shows 8:00 and end row 19 shows 20:00, so row r of each wheel stands for
        // hour r + 1. The untouched start wheel in the next test likewise saves 1:00.
        wheel(R.id.wheelView1, 7, R.id.wheelView2, 19);
        assertEquals("8:00~20:00", text(s, R.id.tv_time));

        final EditPhotoActivity e = addPhoto(s);
        // The two stored photos plus the added one make three grid entries. The form's count
        // follows once the editor is closed with tv_other.
        waitFor(() -> ((android.widget.GridView) e.findViewById(R.id.gv)).getAdapter().getCount() == 3);
        e.findViewById(R.id.tv_other).performClick();
        idle();
        assertEquals("3" + s.getString(R.string.zhan), text(s, R.id.num));

        type(s, R.id.et_name, "好味小厨南山店");
        // The first submit runs while the server is down and must fail. The second, with the
        // server back, is the one awaited below.
        failsWhileServerDown(() -> s.findViewById(R.id.btn).performClick());
        s.findViewById(R.id.btn).performClick();
        waitFor(() -> "好味小厨南山店".equals(server.store("1001").get("StoreName")));
        Map<String, Object> now = server.store("1001");
        assertEquals("22", now.get("BusinessId"));
        assertEquals(3L, now.get("StoreType"));
        assertEquals("8:00|20:00|" + AREA + "|518057|22.54", now.get("Start") + "|" + now.get("Stop") + "|"
                + now.get("AreaName") + "|" + now.get("AreaCode") + "|" + now.get("Lati"));
        String img = (String) now.get("ImgUrl");
        // The saved ImgUrl must start with the old value and consist of exactly three
        // '|'-terminated paths, so the new upload is appended after the existing ones.
        assertTrue(img, img.startsWith((String) old.get("ImgUrl")) && img.matches("([^|]+\\|){3}"));
        // MainActivity's header picks up the new name and district without being restarted.
        waitFor(() -> text(main, R.id.storename).equals("好味小厨南山店(海岸城商圈)"));
    }

    @Test
    public void newMerchantAuthenticatesThenCreatesTheStoreFromHome() throws Exception {
        loggedInAs(NEW_MERCHANT, NEW_MERCHANT_PSW);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ll_dpgl).performClick();
        final StoreMessageActivity s = next(main, StoreMessageActivity.class);
        // A new merchant has no store record, so there is nothing to await. settle() lets the
        // pending loads run before the first refusal.
        settle();
        // Each refusal is cleared by supplying the next item in turn: a photo, et_phone, the
        // address pick, xxaddress, et_name and then store authentication. Only after that do the
        // checks with literal texts for time, district, type and discount appear.
        refused(s, R.string.nhmsctp);
        final EditPhotoActivity e = addPhoto(s);
        waitFor(() -> ((android.widget.GridView) e.findViewById(R.id.gv)).getAdapter().getCount() == 1);
        e.findViewById(R.id.tv_other).performClick();
        idle();
        assertEquals("1" + s.getString(R.string.zhan), text(s, R.id.num));
        refused(s, R.string.dhhmbkwk);
        type(s, R.id.et_phone, "075512345678");
        refused(s, R.string.dzhmbkwk);
        pickAddress(s, "广东省深圳市宝安区");
        refused(s, R.string.xxdzhmbkwk);
        type(s, R.id.xxaddress, "科技园路1号");
        refused(s, R.string.dmbkwk);
        type(s, R.id.et_name, "新店");
        refused(s, R.string.nhwrz);
        s.findViewById(R.id.dprz).performClick();
        StoreAuthenticationActivity a = next(s, StoreAuthenticationActivity.class);
        authenticate(a, "王五", "440305199202021234");
        waitFor(a::isFinishing);
        // Finishing the authentication screen sets rzts on the form to the ytjrz text.
        assertEquals(s.getString(R.string.ytjrz), text(s, R.id.rzts));
        refused(s, "营业时间不可为空");
        s.findViewById(R.id.time).performClick();
        // wheel() with no pairs accepts the default rows, which for the time wheels saves Start as
        // 1:00.
        wheel();
        refused(s, "商圈不可为空");
        pickAddress(s, AREA);
        // The address pick loads its districts, and the form fills tv_sq with the first one,
        // 科技园商圈, by itself.
        waitFor(() -> "科技园商圈".equals(text(s, R.id.tv_sq)));
        refused(s, "店铺类型不可为空");
        s.findViewById(R.id.dplx).performClick();
        wheel();
        refused(s, "请填写让利折扣");
        // 101 and the eleven-digit 10000000000, which is beyond the int range, both get the same
        // range message. 100 is then accepted and saved as Discount 100.
        type(s, R.id.txrlzk, "101");
        refused(s, "让利折扣必须大于0小于100");
        type(s, R.id.txrlzk, "10000000000");
        refused(s, "让利折扣必须大于0小于100");
        type(s, R.id.txrlzk, "100");
        s.findViewById(R.id.btn).performClick();
        waitFor(() -> text(main, R.id.storename).equals("新店(科技园商圈)"));
        // Creating the store adds record 1002 on the server. It carries the authentication's name
        // and ID number, BusinessId 21 for the default district, and IsAuth 0.
        Map<String, Object> store = server.store("1002");
        assertEquals("新店|21|1:00|100|王五|440305199202021234|0", store.get("StoreName") + "|" + store.get("BusinessId") + "|"
                + store.get("Start") + "|" + store.get("Discount") + "|" + store.get("RealName") + "|" + store.get("IDNo") + "|" + store.get("IsAuth"));
        assertTrue(((String) store.get("BusinessLicense")).startsWith("Upload/Store/"));
    }

    @Test
    public void addressPickerReturnsTheTappedGeocoderCandidate() throws Exception {
        // Runs the address picker by itself. An empty search only shows a toast. A geocoder result
        // is then injected into the activity's mGeocoder field through its Robolectric shadow.
        SelectAddressMapActivity a = start(SelectAddressMapActivity.class);
        a.findViewById(R.id.btn_search).performClick();
        assertEquals(a.getString(R.string.select_address_empty), ShadowToast.getTextOfLatestToast());
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("广东省");
        address.setLocality("深圳市");
        address.setSubLocality("南山区");
        address.setAddressLine(0, "深圳市科技园路1号");
        address.setLatitude(22.54);
        address.setLongitude(113.95);
        address.setPostalCode("518057");
        ((ShadowGeocoder) Shadow.extract(ReflectionHelpers.getField(a, "mGeocoder"))).setFromLocation(Arrays.asList(address));
        type(a, R.id.et_address, "科技园路");
        a.findViewById(R.id.btn_search).performClick();
        idle();
        ListView lv = (ListView) a.findViewById(R.id.lv);
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        Intent back = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(AREA + ",深圳市科技园路1号|22.54|113.95|518057", back.getStringExtra("backAddress") + "|"
                + back.getDoubleExtra("LATI", 0) + "|" + back.getDoubleExtra("LONG", 0) + "|" + back.getStringExtra("backAreacode"));
    }

    @Test
    public void storeAuthenticationUploadsTheLicenseAndSubmits() throws Exception {
        loggedInAs(MERCHANT, MERCHANT_PSW);
        // With the server stopped the store never loads, so R.id.dprz must start nothing.
        // startServer() then lets a fresh activity load store 1001.
        server.stop();
        final StoreMessageActivity offline = start(StoreMessageActivity.class);
        failed(() -> { });
        offline.findViewById(R.id.dprz).performClick();
        assertNull(shadowOf(offline).getNextStartedActivity());
        startServer();
        final StoreMessageActivity s = start(StoreMessageActivity.class);
        final Map<String, Object> old = server.store("1001");
        waitFor(() -> text(s, R.id.et_name).equals(old.get("StoreName")));
        s.findViewById(R.id.dprz).performClick();
        StoreAuthenticationActivity a = next(s, StoreAuthenticationActivity.class);
        // The form passes storeId 501 to the authentication screen, while the server files the
        // store under 1001. The stored name and ID number are pre-filled.
        assertEquals("501", a.getIntent().getStringExtra("storeId"));
        assertEquals(old.get("RealName") + "|" + old.get("IDNo"), text(a, R.id.name) + "|" + text(a, R.id.idnum));
        authenticate(a, "李四", "44030419900101123X");
        waitFor(() -> "李四".equals(server.store("1001").get("RealName")));
        Map<String, Object> now = server.store("1001");
        assertEquals("44030419900101123X", now.get("IDNo"));
        assertTrue(((String) now.get("BusinessLicense")).startsWith("Upload/Store/"));
        assertEquals(0L, now.get("IsAuth"));
        waitFor(a::isFinishing);
        assertEquals(s.getString(R.string.ytjrz), text(s, R.id.rzts));
    }

    @Test
    public void storeAuthenticationChecksNameIdAndLicenseInOrder() {
        // A jsonString of "{}" starts the screen with an empty record, so the checks run in the
        // order name, ID number, then the missing licence photo.
        StoreAuthenticationActivity a = start(StoreAuthenticationActivity.class, new Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), StoreAuthenticationActivity.class).putExtra("jsonString", "{}"));
        refused(a, R.string.xmbuwk);
        type(a, R.id.name, "李四");
        refused(a, R.string.sfzbkwk);
        type(a, R.id.idnum, "44030419900101123X");
        refused(a, R.string.nhmysctp);
    }

    @Test
    public void idCardRule() {
        // Accepted: 15 digits, 18 digits, or 17 digits followed by an upper-case X. Rejected:
        // null, empty, 14, 16 and 19 digits, a trailing Y and a leading X.
        for (String id : new String[]{"440304880101123", "440304198801011234", "44030419880101123X"}) {
            assertTrue(id, Validator.isIDCard(id));
        }
        for (String id : new String[]{null, "", "44030488010112", "4403048801011234", "4403041988010112345", "44030419880101123Y", "X40304198801011234"}) {
            assertTrue(id, !Validator.isIDCard(id));
        }
    }
}
