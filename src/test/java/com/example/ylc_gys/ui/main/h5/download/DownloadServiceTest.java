/*
 * Tests the download service and the bridge's openFile call on the three screens that bind it.
 * With storage permissions, a file is fetched from the backend, saved under the app's external
 * Downloads folder by its server name, and opened through the app's FileProvider. Without them,
 * the order screen asks for permission and fetches nothing. service() builds the service first, so
 * every screen that binds it gets that same instance.
 */
package com.example.ylc_gys.ui.main.h5.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.example.ylc_gys.AppTestBase;
import com.example.ylc_gys.R;
import com.example.ylc_gys.ui.main.h5.ApplicationH5Activity;
import com.example.ylc_gys.ui.main.h5.materialoffer.MaterialOfferActivity;
import com.example.ylc_gys.ui.main.h5.solution.SolutionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class DownloadServiceTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The download service, as the system hands it to the screens that bind it. */
    private DownloadService service() {
        // startCommand with flags 0 and start id 1 runs the service as a started one; its
        // foreground notification is read in the first test.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get();
        // Robolectric answers bindService for this component with this binder, so the screens
        // reach the instance the test inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        return service;
    }

    private static void openFile(Activity page, String url, String name) throws Exception {
        Object bridge = shadowOf((WebView) page.findViewById(R.id.h5_webview)).getJavascriptInterface("SettingAndroid");
        // The payload is built by concatenation, so the URL and name must not contain quotes.
        call(bridge, "openFile", "{\"httpFilePath\":\"" + url + "\",\"fileName\":\"" + name + "\"}");
    }

    @Test
    public void openFileDownloadsSavesAndOpensTheFile() throws Exception {
        // The permissions are granted before any screen checks them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        DownloadService service = service();
        assertEquals("文件下载", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
        byte[] content = "%PDF-1.4 quote".getBytes("UTF-8");
        String url = backend.putFile("quote.pdf", content);
        // The saved name comes from the server path quote.pdf, not the display name 报价单.pdf passed
        // to openFile.
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "quote.pdf");

        for (Class<? extends Activity> screen : new Class[]{ApplicationH5Activity.class, MaterialOfferActivity.class, SolutionActivity.class}) {
            // Deleting the file before each screen makes the byte comparison prove that this
            // screen's download wrote it.
            saved.delete();
            Activity page = Robolectric.buildActivity(screen).setup().get();
            assertEquals(DownloadService.class.getName(), shadowOf(page).getNextStartedService().getComponent().getClassName());
            waitFor(() -> true);
            openFile(page, url, "报价单.pdf");
            // During the download, the notification text must carry the display name.
            assertTrue(shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT).contains("报价单.pdf"));
            Intent[] view = new Intent[1];
            // The viewer is started from the application context, so it is read from the app's
            // shadow; the assignment keeps it for the assertions.
            waitFor(() -> (view[0] = shadowOf(app).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, view[0].getAction());
            assertEquals("application/pdf", view[0].getType());
            // The file is handed to the viewer through the app's FileProvider authority, as a
            // content URI.
            assertEquals("com.example.ylc_gys.fileprovider", view[0].getData().getAuthority());
            assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void withoutPermissionsTheOrderScreenAsksAndDownloadsNothing() throws Exception {
        service();
        ApplicationH5Activity page = Robolectric.buildActivity(ApplicationH5Activity.class).setup().get();
        waitFor(() -> true);
        openFile(page, backend.putFile("quote.pdf", new byte[]{1}), "报价单.pdf");
        // WRITE_EXTERNAL_STORAGE must be the first permission requested.
        assertTrue(shadowOf(page).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals("没有权限打开相机，请去设置里开启相机和存储权限权限", ShadowToast.getTextOfLatestToast());
        // The 200 ms pause gives any download that did start time to reach the backend before the
        // test checks that none did.
        Thread.sleep(200);
        assertFalse(backend.requests().contains("GET /files/quote.pdf"));
    }
}
