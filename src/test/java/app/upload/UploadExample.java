package app.upload;

import android.app.Application;

import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.yz.baselib.net.oss.entity.UploadPicBean;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oss.OssStandIn;

/**
 * Example: plays the host app's part under Robolectric, against the OSS stand-in.
 * mvn test -Dtest=UploadExample -Dfiles=pom.xml,src/test/resources/sample.png
 */
@RunWith(RobolectricTestRunner.class)
public class UploadExample {
    static final AtomicInteger answers = new AtomicInteger();

    @Test
    public void run() throws Exception {
        List<String> files = Arrays.asList(System.getProperty("files", "pom.xml,src/test/resources/sample.png").split(","));
        OssStandIn oss = new OssStandIn(0);
        OssUploaderTest.proxyTo(oss.port());
        Application app = RuntimeEnvironment.getApplication();

        OssUploader uploader = new OssUploader(new OssUploader.UploadListener() {
            @Override
            public void onSuccess3(PutObjectResult result, String path, String key, List<UploadPicBean> list) {
                System.out.println("onSuccess3 " + path + " -> " + key + " ETag " + result.getETag());
                if (list != null) {
                    for (UploadPicBean bean : list) {
                        System.out.println("  " + bean.getPic() + " " + bean.getWidth() + "x" + bean.getHeight());
                    }
                }
                answers.incrementAndGet();
            }

            @Override
            public void onProgress3(float progress) {
                System.out.println("onProgress3 " + progress);
            }

            @Override
            public void onFailure3() {
                System.out.println("onFailure3");
                answers.incrementAndGet();
            }
        }, app);
        OssUploader.UploadCallback callback = new OssUploader.UploadCallback() {
            @Override
            public void onSuccess2(List<OssUploader.UploadedItem> items) {
                for (OssUploader.UploadedItem item : items) {
                    System.out.println("onSuccess2 " + item.getObjectKey() + " " + item.getWidth() + "x" + item.getHeight() + " " + item.getFilePath());
                }
                answers.incrementAndGet();
            }

            @Override
            public void onProgress2(float progress) {
                System.out.println("onProgress2 " + progress);
            }

            @Override
            public void onFailure2() {
                System.out.println("onFailure2");
                answers.incrementAndGet();
            }

            @Override
            public boolean isActive() {
                return true;
            }
        };
        OssUploader typed = new OssUploader(OssUploader.TYPE_USER_PIC, app);

        uploader.uploadFile(files.get(0));
        OssUploaderTest.await(() -> answers.get() >= 1);
        typed.uploadFileWithCallback(files.get(1), callback);
        OssUploaderTest.await(() -> answers.get() >= 2);
        typed.putMultiAsync(files, callback);
        OssUploaderTest.await(() -> answers.get() >= 3);
        uploader.putFilesWithPrefix(files, OssUploader.REPORT_PREFIX);
        OssUploaderTest.await(() -> answers.get() >= 4);

        String deleted = OssUploader.POSTBAR_PREFIX + new File(files.get(0)).getName();
        uploader.deleteObject(deleted);
        OssUploaderTest.await(() -> !oss.objects.containsKey("mm-anchor/" + deleted));
        System.out.println("deleted " + deleted + "; the stand-in holds:");
        oss.objects.forEach((name, body) -> System.out.println("  " + name + " (" + body.length + " bytes)"));
        oss.stop();
    }
}
