package com.weltaria.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.weltaria.common.act.v2.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies an image to the gallery from the started program: through MediaStore from Android 10
 * (API 29) on, into DCIM/Camera with storage permission below it. Results: 0 not attempted,
 * 1 failed, 2 copied.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyFileUtilTest {

    /**
     * SDK_INT is captured before any test overwrites it. It is restored after each test, because
     * two tests set the static field to 28.
     */
    private final int realSdk = Build.VERSION.SDK_INT;
    private final List<Integer> results = new ArrayList<>();
    /**
     * Records every result code the copy reports, in order.
     */
    private final CopyFileUtil.CopyFileCallback callback = results::add;
    private Activity act;
    private File image;
    private byte[] imageBytes;

    @Before
    public void startAndMakeImage() throws Exception {
        act = Robolectric.buildActivity(MainAct.class).setup().get();
        image = new File(act.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 4×4 PNG gives non-empty file bytes to compare against what is written.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imageBytes = Files.readAllBytes(image.toPath());
        assertTrue(imageBytes.length > 0);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
    }

    @Test
    public void fromAndroid10CopiesIntoMediaStoreOrFailsForMissingFile() {
        ShadowContentResolver resolver = shadowOf(act.getContentResolver());
        // Robolectric's FakeMediaProvider gives the first inserted image id 1; capture its bytes.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);

        CopyFileUtil.getInstance().copy2SystemDCIM(act, image.getAbsolutePath(), callback);
        // The existing file reports 2 and the missing one reports 1, in call order.
        CopyFileUtil.getInstance().copy2SystemDCIM(act, act.getCacheDir() + "/missing.png", callback);

        assertEquals(Arrays.asList(2, 1), results);
        assertArrayEquals(imageBytes, gallery.toByteArray());
        // The display name keeps the leading slash taken from the source path.
        assertEquals("/shot.png", resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // From Android 10 on, the image goes under the Pictures relative path.
        assertEquals(Environment.DIRECTORY_PICTURES, resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }

    @Test
    public void belowAndroid10AsksStoragePermissionThenCopiesIntoDcimCamera() throws Exception {
        // This forces the pre-Android-10 branch. restoreSdk puts the real value back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/shot.png");

        CopyFileUtil.getInstance().copy2SystemDCIM(act, image.getAbsolutePath(), callback);
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Nothing is reported until the permission result arrives.
        assertTrue(results.isEmpty());

        // Granting on the shadow lets the copy's own permission check pass once the result is
        // delivered.
        shadowOf(act).grantPermissions(request.requestedPermissions);
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(Arrays.asList(2), results);
        assertArrayEquals(imageBytes, Files.readAllBytes(target.toPath()));

        // With permission held, a missing source fails without asking again.
        CopyFileUtil.getInstance().copy2SystemDCIM(act, act.getCacheDir() + "/missing.png", callback);
        assertEquals(Arrays.asList(2, 1), results);
    }

    @Test
    public void belowAndroid10DeniedStoragePermissionSkipsTheCopy() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);

        CopyFileUtil.getInstance().copy2SystemDCIM(act, image.getAbsolutePath(), callback);
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        act.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        // A denial reports 0 (not attempted), not 1 (failed).
        assertEquals(Arrays.asList(0), results);
    }
}
