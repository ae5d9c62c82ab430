/*
 * Checks how the browser answers a page's file inputs. Each test opens a chooser by calling the
 * WebView's chrome client directly, then picks a menu item or cancels, calls onActivityResult by
 * hand and inspects what reached the callback. Answers records each reply in order. The tests
 * expect request code 10000 for the file picker and 11 for the camera. A single pick is expected
 * as a one-element Uri array, several picks in clip order, and a cancel as null exactly once.
 */
package app.bootstrap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.AppTest;
import app.config.AppConfig;
import app.dialog.AppDialog;
import app.main.R;

public class FileUploadTest extends AppTest {
    /**
     * Two distinct content URIs, so the order of a multi-pick answer can be checked.
     */
    static final Uri PICKED = Uri.parse("content://files/1");
    static final Uri OTHER = Uri.parse("content://files/2");

    // answers of a page's file input, in order
    @SuppressWarnings("rawtypes")
    static class Answers implements com.tencent.smtt.sdk.ValueCallback {
        /**
         * Every delivered value is kept in arrival order, so a second answer to one request would
         * show up as an extra entry.
         */
        final List<Object> values = new ArrayList<>();

        @Override
        public void onReceiveValue(Object value) {
            values.add(value);
        }
    }

    static AppDialog menu(WebBrowserActivity activity) {
        // The chooser must be the latest dialog, an AppDialog whose items are the strings ag, at
        // and ae in that order. The tests show that item 0 starts the camera, item 1 the file
        // picker and item 2 answers null.
        AppDialog menu = (AppDialog) ShadowDialog.getLatestDialog();
        assertArrayEquals(new CharSequence[]{activity.getString(R.string.ag), activity.getString(R.string.at), activity.getString(R.string.ae)}, menu.params.items);
        return menu;
    }

    @Test
    public void fileItemPicksOneFileOrSeveralForTheSystemWebView() {
        WebBrowserActivity activity = launch();
        Answers answers = new Answers();
        shadowOf(activity.systemWebView).getWebChromeClient().onShowFileChooser(activity.systemWebView, answers, null);
        // Item 1 must start an ACTION_CHOOSER intent for result, which the test then answers with
        // a single data URI.
        menu(activity).onItemClick(null, null, 1, 1);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // Calling onActivityResult directly delivers the pick as the system would after the picker
        // closes.
        activity.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) answers.values.get(0));

        // No menu item is picked this time; the result is delivered while the chooser menu is
        // still up.
        shadowOf(activity.systemWebView).getWebChromeClient().onShowFileChooser(activity.systemWebView, answers, null);
        Intent several = new Intent();
        // A multi-pick arrives as ClipData rather than data, and the answer has to list the clip
        // items in their order.
        several.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(PICKED)));
        several.getClipData().addItem(new ClipData.Item(OTHER));
        activity.onActivityResult(10000, Activity.RESULT_OK, several);
        // The repeated delivery checks that a callback is answered once: afterwards the list holds
        // only the earlier single pick and this pair.
        activity.onActivityResult(10000, Activity.RESULT_OK, several);
        assertEquals(2, answers.values.size());
        assertArrayEquals(new Uri[]{PICKED, OTHER}, (Uri[]) answers.values.get(1));
    }

    @Test
    public void cameraItemAnswersWithTheCameraUri() {
        WebBrowserActivity activity = launch();
        Answers answers = new Answers();
        shadowOf(activity.systemWebView).getWebChromeClient().onShowFileChooser(activity.systemWebView, answers, null);
        // Item 0 must start an image capture whose output is activity.cameraUri; RESULT_OK then
        // answers with that URI.
        menu(activity).onItemClick(null, null, 0, 0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(activity.cameraUri, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Null data is enough here, because the camera's answer comes from cameraUri and not from
        // the intent.
        activity.onActivityResult(11, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{activity.cameraUri}, (Uri[]) answers.values.get(0));
    }

    @Test
    public void cancellingAnswersNullOnce() {
        WebBrowserActivity activity = launch();
        Answers answers = new Answers();
        shadowOf(activity.systemWebView).getWebChromeClient().onShowFileChooser(activity.systemWebView, answers, null);
        // Three cancels follow: menu item 2, cancelling the dialog, and RESULT_CANCELED. Each
        // gives one null, and the repeated RESULT_CANCELED must add nothing.
        menu(activity).onItemClick(null, null, 2, 2);
        shadowOf(activity.systemWebView).getWebChromeClient().onShowFileChooser(activity.systemWebView, answers, null);
        menu(activity).cancel();
        // idle(0) lets the dialog's cancel handling, posted to the main looper, run before the
        // next request.
        idle(0);
        shadowOf(activity.systemWebView).getWebChromeClient().onShowFileChooser(activity.systemWebView, answers, null);
        activity.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        List<Object> nulls = new ArrayList<>();
        nulls.add(null);
        nulls.add(null);
        nulls.add(null);
        assertEquals(nulls, answers.values);
    }

    @Test
    public void x5FileInputsGetTheirAnswers() {
        // Set before launch so that the activity builds x5WebView; restoreSettings puts the value
        // back after the test.
        AppConfig.x5Engine = true;
        WebBrowserActivity activity = launch();
        com.tencent.smtt.sdk.WebChromeClient chrome = activity.x5WebView.getWebChromeClient();
        Answers many = new Answers();
        chrome.onShowFileChooser(activity.x5WebView, many, null);
        // The chooser menu must be showing, yet the result is delivered without picking an item.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) many.values.get(0));

        Answers one = new Answers();
        // openFileChooser is the single-file path and answers with a bare Uri rather than an
        // array, as the List.of comparison shows.
        chrome.openFileChooser(one, "", "");
        activity.onActivityResult(10000, Activity.RESULT_OK, new Intent().setData(OTHER));
        assertEquals(List.of(OTHER), one.values);
        chrome.openFileChooser(one, "", "");
        // Request code 11 also answers the single-file callback, with cameraUri as the second
        // value.
        activity.onActivityResult(11, Activity.RESULT_OK, null);
        assertEquals(activity.cameraUri, one.values.get(1));
        chrome.onShowFileChooser(activity.x5WebView, many, null);
        // A cancelled multi-file request answers null, which becomes the second value in many.
        activity.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        assertNull(many.values.get(1));
    }

    @Test
    public void fileChooserActivityHandsThePickToThePage() {
        // FileChooserActivity must load the URL of its ACTION_VIEW intent, and the test casts its
        // WebView's getView() to the system WebView.
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8080/upload"))).setup().get();
        android.webkit.WebView page = (android.webkit.WebView) activity.webView.getView();
        assertEquals("http://127.0.0.1:8080/upload", shadowOf(page).getLastLoadedUrl());
        Answers many = new Answers();
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, many, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // FILE_REQUEST is that activity's own request code, used for both the multi-file and the
        // single-file paths.
        activity.onActivityResult(FileChooserActivity.FILE_REQUEST, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) many.values.get(0));

        Answers one = new Answers();
        activity.webView.getWebChromeClient().openFileChooser(one, "", "");
        activity.onActivityResult(FileChooserActivity.FILE_REQUEST, Activity.RESULT_OK, new Intent().setData(OTHER));
        assertEquals(List.of(OTHER), one.values);
        activity.webView.getWebChromeClient().openFileChooser(one, "", "");
        // A cancel on the single-file path answers null, which follows OTHER as the second value.
        activity.onActivityResult(FileChooserActivity.FILE_REQUEST, Activity.RESULT_CANCELED, null);
        assertNull(one.values.get(1));
    }
}
