package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.yz.baselib.net.oss.entity.UploadPicBean;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import oss.OssStandIn;

@RunWith(RobolectricTestRunner.class)
public class OssUploaderTest {
    static final String IMAGE = new File("src/test/resources/sample.png").getAbsolutePath();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    OssStandIn oss;

    @Before
    public void startStandIn() throws IOException {
        oss = new OssStandIn(0);
        proxyTo(oss.port());
    }

    @After
    public void stopStandIn() throws IOException {
        oss.stop();
    }

    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    String text(String name, String content) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    static class Callback implements OssUploader.UploadCallback {
        List<OssUploader.UploadedItem> items;
        float progress;
        int failures;
        boolean onMainThread;

        @Override
        public void onSuccess2(List<OssUploader.UploadedItem> imageKeys) {
            items = imageKeys;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onProgress2(float p) {
            progress = p;
        }

        @Override
        public void onFailure2() {
            failures++;
        }

        @Override
        public boolean isActive() {
            return true;
        }
    }

    static class Listener implements OssUploader.UploadListener {
        PutObjectResult result;
        String path;
        String key;
        List<UploadPicBean> beans;
        float progress;
        int failures;
        boolean done;

        @Override
        public void onSuccess3(PutObjectResult result, String path, String key, List<UploadPicBean> list) {
            this.result = result;
            this.path = path;
            this.key = key;
            this.beans = list;
            done = true;
        }

        @Override
        public void onProgress3(float progress) {
            this.progress = progress;
        }

        @Override
        public void onFailure3() {
            failures++;
            done = true;
        }
    }

    @Test
    public void uploadFileWithCallbackStoresUnderTypePrefixAndAnswersOnMainThread() throws Exception {
        OssUploader uploader = new OssUploader(OssUploader.TYPE_IM, RuntimeEnvironment.getApplication());
        Callback callback = new Callback();
        uploader.uploadFileWithCallback(text("note.txt", "hello"), callback);
        await(() -> callback.items != null);

        assertEquals("im/app/note.txt", callback.items.get(0).getObjectKey());
        assertTrue(callback.onMainThread);
        assertEquals("hello", new String(oss.objects.get("mm-anchor/im/app/note.txt"), StandardCharsets.UTF_8));
        assertTrue(uploader.tasks.isEmpty());

        Callback missing = new Callback();
        uploader.uploadFileWithCallback(folder.getRoot() + "/none.txt", missing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, oss.objects.size());
        assertNull(missing.items);
        assertEquals(0, missing.failures);
    }

    @Test
    public void uploadFileReportsProgressAndResult() throws Exception {
        Listener listener = new Listener();
        OssUploader uploader = new OssUploader(listener, RuntimeEnvironment.getApplication());
        String path = text("a.txt", "abc");
        uploader.uploadFile(path);
        await(() -> listener.done);

        assertEquals(1f, listener.progress, 0f);
        assertEquals(OssStandIn.md5("abc".getBytes(StandardCharsets.UTF_8)), listener.result.getETag());
        assertEquals(path, listener.path);
        assertEquals("postbar/android/app/a.txt", listener.key);
        assertNull(listener.beans);
        assertTrue(oss.objects.containsKey("mm-anchor/postbar/android/app/a.txt"));

        uploader.uploadFile(folder.getRoot() + "/none.txt");
        assertEquals(1, oss.objects.size());
    }

    @Test
    public void uploadFileFailsWhenServerCannotBeReached() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        proxyTo(closed.getLocalPort());
        Listener listener = new Listener();
        new OssUploader(listener, RuntimeEnvironment.getApplication()).uploadFile(text("a.txt", "abc"));
        await(() -> listener.done);

        assertEquals(1, listener.failures);
        assertNull(listener.result);
    }

    @Test
    public void putMultiAsyncUploadsSizedKeysInListOrder() throws Exception {
        OssUploader uploader = new OssUploader(OssUploader.TYPE_USER_PIC, RuntimeEnvironment.getApplication());
        Callback callback = new Callback();
        String note = text("note.txt", "hello");
        uploader.putMultiAsync(Arrays.asList(new File(note), IMAGE), callback);
        await(() -> callback.items != null);

        assertEquals("user-pic/android/app/note_0x0.txt", callback.items.get(0).getObjectKey());
        assertEquals(note, callback.items.get(0).getFilePath());
        OssUploader.UploadedItem image = callback.items.get(1);
        assertEquals("user-pic/android/app/sample_30x20.png", image.getObjectKey());
        assertEquals(IMAGE, image.getFilePath());
        assertEquals(30, image.getWidth());
        assertEquals(20, image.getHeight());
        assertEquals(1f, callback.progress, 0f);
        assertEquals(2, oss.objects.size());
        assertTrue(uploader.successMap.isEmpty());
    }

    @Test
    public void putMultiAsyncRejectsMissingFilesAndOtherItems() throws Exception {
        OssUploader uploader = new OssUploader(OssUploader.TYPE_AVATAR, RuntimeEnvironment.getApplication());
        Callback callback = new Callback();
        uploader.putMultiAsync(Arrays.asList(IMAGE, folder.getRoot() + "/none.png"), callback);

        assertEquals(1, callback.failures);
        assertEquals("包含不存在的文件或非法的文件,请重新上传", ShadowToast.getTextOfLatestToast());
        try {
            uploader.putMultiAsync(Collections.singletonList(42), callback);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(oss.objects.isEmpty());
    }

    @Test
    public void putMultiAsyncRetriesOnceThenFails() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        proxyTo(closed.getLocalPort());
        OssUploader uploader = new OssUploader(OssUploader.TYPE_AVATAR, RuntimeEnvironment.getApplication());
        Callback callback = new Callback();
        uploader.putMultiAsync(Collections.singletonList(IMAGE), callback);
        await(() -> callback.failures > 0);

        assertEquals(1, callback.failures);
        assertEquals(0, uploader.retryCount.get());
        assertTrue(uploader.failedList.isEmpty());
    }

    @Test
    public void putFilesWithPrefixHandsBeansWithSizes() throws Exception {
        Listener listener = new Listener();
        OssUploader uploader = new OssUploader(listener, RuntimeEnvironment.getApplication());
        uploader.putFilesWithPrefix(Arrays.asList(IMAGE, text("note.txt", "hi")), "report/");
        await(() -> listener.done);

        assertNull(listener.path);
        assertNull(listener.key);
        UploadPicBean image = listener.beans.get(0);
        assertEquals("report/sample.png", image.getPic());
        assertEquals(30, image.getWidth());
        assertEquals(20, image.getHeight());
        assertEquals("report/note.txt", listener.beans.get(1).getPic());
    }

    @Test
    public void putFilesWithPrefixFailsAndDeletesWhenAnUploadFails() throws Exception {
        Listener listener = new Listener();
        OssUploader uploader = new OssUploader(listener, RuntimeEnvironment.getApplication());
        uploader.putFilesWithPrefix(Arrays.asList(IMAGE, folder.getRoot() + "/none.png"), "report/");
        await(() -> listener.done);

        assertEquals(1, listener.failures);
        assertNull(listener.beans);
        await(() -> oss.objects.isEmpty());
    }

    @Test
    public void deleteObjectRemovesIt() throws Exception {
        Listener listener = new Listener();
        OssUploader uploader = new OssUploader(listener, RuntimeEnvironment.getApplication());
        uploader.uploadFile(text("a.txt", "abc"));
        await(() -> listener.done);
        assertFalse(oss.objects.isEmpty());

        uploader.deleteObject(listener.key);
        await(() -> oss.objects.isEmpty());
    }

    @Test
    public void cancelStopsRunningUploadsAndResets() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(10000);
            proxyTo(silent.getLocalPort());
            OssUploader typed = new OssUploader(OssUploader.TYPE_AVATAR, RuntimeEnvironment.getApplication());
            Callback callback = new Callback();
            typed.uploadFileWithCallback(IMAGE, callback);
            Listener listener = new Listener();
            OssUploader uploader = new OssUploader(listener, RuntimeEnvironment.getApplication());
            uploader.uploadFile(IMAGE);
            try (Socket first = silent.accept(); Socket second = silent.accept()) {
                typed.successCount.set(3);
                typed.cancelAllTasks();
                assertTrue(typed.tasks.isEmpty());
                assertEquals(0, typed.successCount.get());
                uploader.cancelCurrentTask();

                long start = System.currentTimeMillis();
                await(() -> callback.failures == 1 && listener.failures == 1);
                assertTrue(System.currentTimeMillis() - start < 10000);
            }
        }
    }

    @Test
    public void sizeRules() throws Exception {
        String note = text("note.txt", "hello");
        assertArrayEquals(new int[]{30, 20}, OssUploader.readImageSize(IMAGE));
        assertArrayEquals(new int[]{-1, -1}, OssUploader.readImageSize(note));
        assertArrayEquals(new int[]{0, 0}, OssUploader.readVideoSize(note));
        assertEquals(12, OssUploader.parseIntSafe("12"));
        assertEquals(0, OssUploader.parseIntSafe("12px"));
        assertEquals(0, OssUploader.parseIntSafe(null));
    }
}
