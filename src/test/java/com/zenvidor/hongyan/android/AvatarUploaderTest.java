/*
 * Robolectric tests for AvatarUploader against a stub ApiServer, with a signed-in account set up
 * before each test. Each test uploads a temp file of four known bytes and waits until the callback
 * stores "success" or "failure". It then checks the toast, the stored files and keys, the user's
 * header and the recorded request names. The callback and done condition are shared fields, so
 * result must be reset between uploads within one test.
 */
package com.zenvidor.hongyan.android;

import static com.zenvidor.hongyan.android.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.helper.AvatarUploader;
import com.zenvidor.hongyan.android.stubs.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AvatarUploaderTest {

    private ApiServer server;
    private String result;
    private final byte[] image = {1, 2, 3, 4};
    private final AvatarUploader.UploadCallback callback = new AvatarUploader.UploadCallback() {
        @Override
        public void onSuccess() {
            result = "success";
        }

        @Override
        public void onFailure() {
            result = "failure";
        }
    };
    /**
     * Passed to TestSupport.await; it becomes true once either callback method has set result.
     */
    private final Callable<Boolean> done = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return result != null;
        }
    };

    @Before
    public void setUp() {
        server = TestSupport.signedIn();
    }

    private File file() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(image);
        out.close();
        return file;
    }

    @Test
    public void uploadStoresTheFileAndTheHeaderThenRefreshesTheProfile() throws Exception {
        AvatarUploader.getInstance().upload(true, true, "avatar", file(), callback);
        await(done);
        assertEquals("success", result);
        assertEquals("Upload succeeded", ShadowToast.getTextOfLatestToast());
        String key = AvatarUploader.getInstance().getKey();
        assertArrayEquals(image, server.files.get(key));
        // The header becomes the stub server's files URL followed by the same key the file was
        // stored under.
        assertEquals("http://127.0.0.1:18765/files/" + key, AccountManager.getInstance().getUser().getHeader());
        // The profile request is waited for on its own, since it may be recorded after the success
        // callback.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains("profile");
            }
        });
        // The request just before the newest one recorded must be the upload.
        assertEquals("upload", server.requests.get(server.requests.size() - 2));
    }

    @Test
    public void withoutSaveKeyNoKeyIsSentAndTheHeaderStays() throws Exception {
        // With the second flag false, the upload still stores one file, but its key is null, the
        // header stays unset and no profile request is made.
        AvatarUploader.getInstance().upload(true, false, "avatar", file(), callback);
        await(done);
        assertEquals("success", result);
        assertEquals(1, server.files.size());
        assertNull(server.uploadKeys.get(0));
        assertNull(AccountManager.getInstance().getUser().getHeader());
        assertTrue(!server.requests.contains("profile"));
    }

    @Test
    public void failuresReachTheCallbackWithoutUploading() throws Exception {
        // A null file with the first flag false fails with the generic failure toast.
        AvatarUploader.getInstance().upload(false, true, "avatar", null, callback);
        await(done);
        assertEquals("failure", result);
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());

        // Reset, or await would return at once on the first upload's stale value.
        result = null;
        // A real file under the name "cover" fails with the unknown-type toast, and neither
        // failing call puts anything on the server.
        AvatarUploader.getInstance().upload(false, true, "cover", file(), callback);
        await(done);
        assertEquals("failure", result);
        assertEquals("unknown image type", ShadowToast.getTextOfLatestToast());
        assertTrue(server.files.isEmpty());
    }
}
