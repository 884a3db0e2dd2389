package app.upload;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.yz.baselib.net.oss.entity.UploadPicBean;

import config.AppConfig;

import diagnostics.TagLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import logging.AppLog;

import util.CurrentApplication;
import util.Toasts;

public class OssUploader {
    public static final String POSTBAR_PREFIX = "postbar/android/" + AppConfig.getPathSegment() + "/";
    public static final String AVATAR_PREFIX = "avatar/android/" + AppConfig.getPathSegment() + "/";
    public static final String USER_PIC_PREFIX = "user-pic/android/" + AppConfig.getPathSegment() + "/";
    public static final String REPORT_PREFIX = "report/android/" + AppConfig.getPathSegment() + "/";
    public static final int TYPE_AVATAR = 1;
    public static final int TYPE_AVATAR_ALIAS = 1;
    public static final int TYPE_USER_PIC = 2;
    public static final int TYPE_IM = 4;

    public OSS defaultClient;
    public OSSAsyncTask currentTask;
    public UploadListener listener;
    public Map<String, String> pendingKeys = new LinkedHashMap<>();
    public int completedCount;
    public List<String> failedPaths = new ArrayList<>();
    public String bucket = "mm-anchor";
    public String endpoint = "http://oss-cn-hangzhou.aliyuncs.com";
    public String imPrefix = "im/" + AppConfig.getPathSegment() + "/";
    public OSS typedClient;
    // 上传任务容器
    public Map<String, OSSAsyncTask> tasks = new ConcurrentHashMap<String, OSSAsyncTask>();

    public AtomicInteger totalCount = new AtomicInteger(0);
    public AtomicInteger successCount = new AtomicInteger(0);
    public AtomicInteger retryCount = new AtomicInteger(0);

    // 上传成功任务map
    public Map<String, String> successMap = new ConcurrentHashMap<>();
    // 上传失败任务list
    public List<String> failedList = Collections.synchronizedList(new ArrayList<String>());
    // 文件进度
    public Map<String, long[]> progressMap = new ConcurrentHashMap<>();
    //     详细信息
    public Map<String, ImageInfo> imageInfos = new ConcurrentHashMap<>();

    public int uploadType;
    public String anchorBucket;

    public OssUploader(int type, Context context) {
        OSSCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", content);
            }
        };
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(15 * 1000); // 连接时间
        configuration.setSocketTimeout(15 * 1000); // socket超时时间
        configuration.setMaxConcurrentRequest(9); // 同时最大并发量
        configuration.setMaxErrorRetry(2); // 失败后通知网络库最大重试次数
        typedClient = new OSSClient(CurrentApplication.get().getApplicationContext(), endpoint, credentialProvider, configuration);

        applyUploadType(type);
        uploadType = type;
    }

    private void applyUploadType(int type) {

        if (type == TYPE_IM) {
            anchorBucket = "mm-anchor";
        }
    }

    public OssUploader(UploadListener l, Context context) {
        OSSCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                return OSSUtils.sign("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", content);
            }
        };

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(30 * 1000); // 连接超时
        conf.setSocketTimeout(30 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        defaultClient = new OSSClient(CurrentApplication.get().getApplicationContext(), endpoint, credentialProvider, conf);
        listener = l;
    }

    public void cancelCurrentTask() {
        if (currentTask != null) {
            currentTask.cancel();
        }
    }

    public void deleteObject(String objectKey) {
        // 创建删除请求
        final DeleteObjectRequest delete = new DeleteObjectRequest("mm-anchor", objectKey);
        // 发起删除请求
        defaultClient.asyncDeleteObject(delete,
                new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                        TagLog.info("asyncDelete", "success!");
                    }

                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException clientExcepion,
                                          ServiceException serviceException) {
                        // 请求异常
                        if (clientExcepion != null) {
                            // 本地异常如网络异常等
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            TagLog.error("ErrorCode", serviceException.getErrorCode());
                            TagLog.error("RequestId", serviceException.getRequestId());
                            TagLog.error("HostId", serviceException.getHostId());
                            TagLog.error("RawMessage", serviceException.getRawMessage());
                        }
                    }
                });
    }

    public <T> void putMultiAsync(@NonNull List<T> filePathList, @Nullable UploadCallback callback) {
        boolean includeInvalid = false;
        for (T obj : filePathList) {
            File file;
            if (obj instanceof File) {
                file = (File) obj;
            } else if (obj instanceof String) {
                file = new File((String) obj);
            } else {
                AppLog.info("asyncMultiPut 只支持file和filePath");
                throw new IllegalArgumentException("只支持file和filePath");
            }
            if (!file.exists() || !file.isFile()) {
                AppLog.info("asyncMultiPut file exists = " + file.exists());
                AppLog.info("asyncMultiPut is file = " + file.isFile());

                includeInvalid = true;
                break;
            }
        }

        if (includeInvalid) {
            Toasts.show("包含不存在的文件或非法的文件,请重新上传");
            AppLog.info("asyncMultiPut 包含不存在的文件或非法的文件,请重新上传");
            if (callback != null) {
                callback.onFailure2();
            }
            return;
        }
        successCount.set(0);
        totalCount.set(0);

        int size = filePathList.size();
        for (int i = 0; i < size; i++) {
            T file = filePathList.get(i);
            File f;
            if (file instanceof File) {
                f = (File) file;
            } else if (file instanceof String) {
                f = new File((String) file);
            } else {
                AppLog.info("asyncMultiPut 包含不存在的文件或非法的文件,请重新上传 2");
                throw new IllegalArgumentException("只支持file和filePath");
            }

            putIndexedFile(i, size, f, callback);
        }
    }

    private void putIndexedFile(int index, final int size, File file, UploadCallback callback) {
        String path = file.getAbsolutePath();
        int[] imageData = readImageSize(path);
        AppLog.info("asyncFile imageSize = " + imageData[0] + "_" + imageData[1]);
        if (imageData[0] == -1 && imageData[1] == -1) {
            imageData = readVideoSize(file.getAbsolutePath());
            AppLog.info("asyncFile videoSize = " + imageData[0] + "_" + imageData[1]);
        }

        if (!imageInfos.containsKey(path)) {
            imageInfos.put(path, new ImageInfo(imageData[0], imageData[1], index));
        }

        String objectKey = buildSizedObjectKey(file, imageData[0], imageData[1]);
        AppLog.info("asyncFile objectKey = " + objectKey);
        PutObjectRequest put = new PutObjectRequest(bucketFor(uploadType), objectKey, path);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (callback != null) {
                    if (callback.isActive()) {

                        progressMap.put(request.getUploadFilePath(), new long[]{currentSize, totalSize});
                        if (progressMap.size() == size) {

                            long sumCurrentSize = 0;
                            long sumTotalSize = 0;
                            Set<Map.Entry<String, long[]>> entries = progressMap.entrySet();
                            for (Map.Entry<String, long[]> entry : entries) {
                                long[] sizes = entry.getValue();
                                sumCurrentSize += sizes[0];
                                sumTotalSize += sizes[1];
                            }

                            float progress = sumCurrentSize * 1.0f / sumTotalSize;
                            float p = progress > 1 ? 1 : progress;

                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                callback.onProgress2(p);
                            } else {
                                Completable.fromAction(() -> callback.onProgress2(p)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                            }
                        }
                    }
                }

            }
        });
        AppLog.info("测试上传=上传阿里云开始");
        OSSAsyncTask<PutObjectResult> task = typedClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                AppLog.info("测试上传=上传阿里云成功的回调");
                String objectKey = request.getObjectKey();
                tasks.remove(objectKey);
                String uploadFilePath = request.getUploadFilePath();
                successMap.put(uploadFilePath, objectKey);
                int succeeded = successCount.incrementAndGet();
                int completed = totalCount.incrementAndGet();
                AppLog.info("asyncFile 上传阿里云成功的回调");
                AppLog.info("asyncFile 上传阿里云成功的回调 mPutTotalCount = " + completed + "-> size = " + size + "-> mPutSuccessCount = " + succeeded);
                AppLog.info("测试上传=上传阿里云成功mPutTotalCount=" + completed + "->size=" + size + "->mPutSuccessCount=" + succeeded);
                if (completed == size) {
                    if (succeeded == size) {
                        // 发起下一步操作
                        notifyMultiPutCompleted(callback);
                    } else {
                        retryAsyncPut(callback);
                    }
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 两种异常通常只有一个不为空
                String clientMessage = clientException != null ? clientException.getMessage() : null;
                String serviceMessage = serviceException != null ? serviceException.getMessage() : null;
                AppLog.info("asyncFile 上传oss失败，clientException = " + clientMessage + ", serviceException = " + serviceMessage);
                AppLog.info("测试上传=上传阿里云失败的回调");
                tasks.remove(request.getObjectKey());
                failedList.add(request.getUploadFilePath());
                AppLog.info("asyncFile 上传oss失败，failed file path" + request.getUploadFilePath());
                int completed = totalCount.incrementAndGet();
                AppLog.info("测试上传=上传阿里云失败->mPutTotalCount=" + totalCount + "->size=" + size +
                        "->clientException=" + clientMessage + "->serviceException->" + serviceMessage);
                AppLog.info("asyncFile 上传oss失败，mPutTotalCount=" + totalCount + "->size=" + size);
                if (completed == size) {
                    // 重試
                    AppLog.info("asyncFile 上传oss失败，重试");
                    retryAsyncPut(callback);
                }
            }
        });
        // 缓存上传任务，支持取消(根据key取消)
        tasks.put(objectKey, task);
    }

    private String buildObjectKey(File file) {
        return prefixFor(uploadType) + file.getName();
    }

    private String buildSizedObjectKey(File file, int width, int height) {
        String name = file.getName();
        String[] split = name.split("\\.");
        if (split.length == 2) {
            name = split[0] + "_" + width + "x" + height + "." + split[1];
        }

        return prefixFor(uploadType) + name;
    }

    private String bucketFor(int type) {
        if (type == TYPE_IM) {
            return anchorBucket;
        }

        return bucket;
    }

    private String prefixFor(int type) {
        String prefix;
        switch (type) {
            case TYPE_AVATAR: {
                prefix = AVATAR_PREFIX;
                break;
            }

            case TYPE_IM: {
                prefix = imPrefix;
                break;
            }

            case TYPE_USER_PIC: {
                prefix = USER_PIC_PREFIX;
                break;
            }

            default: {
                prefix = POSTBAR_PREFIX;
                break;
            }
        }

        return prefix;
    }

    public static int[] readImageSize(String file) {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, localOptions);
        return new int[]{localOptions.outWidth, localOptions.outHeight};
    }


    public static int[] readVideoSize(String file) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(file);
        String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        return new int[]{parseIntSafe(width), parseIntSafe(height)};
    }

    public static int parseIntSafe(String text) {
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            value = 0;
        }

        return value;
    }

    public void uploadFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            TagLog.error("asyncPut", "FileNotExist");
            return;
        }

        String objectKey = buildObjectKey(file);

        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, path);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                float progress = (float) currentSize / totalSize;
                listener.onProgress3(progress);
            }
        });

        currentTask = defaultClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                listener.onSuccess3(result, path, objectKey, null);
                TagLog.info("PutObject", "UploadSuccess");
                TagLog.info("ETag", result.getETag());
                TagLog.info("RequestId", result.getRequestId());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }

                if (serviceException != null) {
                    TagLog.error("ErrorCode", serviceException.getErrorCode());
                    TagLog.error("RequestId", serviceException.getRequestId());
                    TagLog.error("HostId", serviceException.getHostId());
                    TagLog.error("RawMessage", serviceException.getRawMessage());
                }

                listener.onFailure3();
            }
        });
    }

    public void uploadFileWithCallback(String path, @Nullable UploadCallback callback) {
        File file = new File(path);
        if (!file.exists()) {
            TagLog.error("asyncPut", "FileNotExist");
            return;
        }

        String objectKey = buildObjectKey(file);

        PutObjectRequest put = new PutObjectRequest(bucketFor(uploadType), objectKey, path);

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                if (callback != null) {
                    if (callback.isActive()) {
                        float p = currentSize * 1.0f / totalSize;
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            callback.onProgress2(p);
                        } else {
                            Completable.fromAction(() -> callback.onProgress2(p)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                        }
                    }
                }

            }
        });

        OSSAsyncTask<PutObjectResult> task = typedClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                tasks.remove(request.getObjectKey());
                if (callback != null) {
                    List<UploadedItem> list = new ArrayList<>();
                    UploadedItem item = new UploadedItem();
                    item.setObjectKey(request.getObjectKey());
                    list.add(item);

                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        callback.onSuccess2(list);
                    } else {
                        Completable.fromAction(() -> callback.onSuccess2(list)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                    }
                }

                TagLog.info("PutObject", "UploadSuccess");
                TagLog.info("ETag", result.getETag());
                TagLog.info("RequestId", result.getRequestId());
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                tasks.remove(request.getObjectKey());
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                }

                if (serviceException != null) {
                    TagLog.error("ErrorCode", serviceException.getErrorCode());
                    TagLog.error("RequestId", serviceException.getRequestId());
                    TagLog.error("HostId", serviceException.getHostId());
                    TagLog.error("RawMessage", serviceException.getRawMessage());
                }

                if (callback != null) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        callback.onFailure2();
                    } else {
                        Completable.fromAction(() -> callback.onFailure2()).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                    }
                }
            }
        });

        // 缓存上传任务，支持取消(根据key取消)
        tasks.put(objectKey, task);
    }

    public void putFilesWithPrefix(List<String> filePaths, String prefix) {
        completedCount = 0;
        pendingKeys.clear();
        failedPaths.clear();


        for (String path : filePaths) {
            File f = new File(path);
            String objectName = prefix + f.getName();
            long time = System.currentTimeMillis();
            String suffix = "" + time;
            pendingKeys.put(f.getPath() + suffix, "");
            ObjectMetadata meta = new ObjectMetadata();
            meta.addUserMetadata("time", suffix);
            PutObjectRequest put = new PutObjectRequest(bucket, objectName, f.getPath(), meta);


            defaultClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    completedCount++;
                    ObjectMetadata metadata = request.getMetadata();
                    pendingKeys.put(request.getUploadFilePath() + metadata.getUserMetadata().get("time"), request.getObjectKey());

                    if (completedCount == filePaths.size()) {
                        if (pendingKeys.size() == filePaths.size() && failedPaths.isEmpty()) {
                            Set<Map.Entry<String, String>> entrys = pendingKeys.entrySet();
                            Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
                            List<UploadPicBean> list = new ArrayList<>();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> e = iterator.next();
                                String objectKey = e.getValue();
                                UploadPicBean bean = new UploadPicBean();
                                bean.setPic(objectKey);
                                int[] imageSize = readImageSize(filePaths.get(list.size()));
                                bean.setWidth(imageSize[0]);
                                bean.setHeight(imageSize[1]);

                                list.add(bean);
                            }
                            listener.onSuccess3(result, null, null, list);
                        } else {
                            Set<Map.Entry<String, String>> entrys = pendingKeys.entrySet();
                            Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, String> e = iterator.next();
                                String objectKey = e.getValue();
                                deleteObject(objectKey);
                            }

                            listener.onFailure3();
                        }
                    }

                    TagLog.info("PutObject", "UploadSuccess");
                    TagLog.info("ETag", result.getETag());
                    TagLog.info("RequestId", result.getRequestId());
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    completedCount++;
                    failedPaths.add(request.getMetadata().getUserMetadata().get("filePath"));
                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace();
                    }

                    if (serviceException != null) {
                        TagLog.error("ErrorCode", serviceException.getErrorCode());
                        TagLog.error("RequestId", serviceException.getRequestId());
                        TagLog.error("HostId", serviceException.getHostId());
                        TagLog.error("RawMessage", serviceException.getRawMessage());
                    }

                    if (completedCount == filePaths.size()) {
                        Set<Map.Entry<String, String>> entrys = pendingKeys.entrySet();
                        Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> e = iterator.next();
                            String objectKey = e.getValue();
                            deleteObject(objectKey);
                        }

                        listener.onFailure3();
                    }
                }
            });
        }
    }

    public void cancelAllTasks() {
        Iterator<Map.Entry<String, OSSAsyncTask>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, OSSAsyncTask> entry = iterator.next();
            entry.getValue().cancel();
            iterator.remove();
        }
        resetState();
    }

    private void resetState() {
        retryCount.set(0);
        successCount.set(0);
        totalCount.set(0);
        successMap.clear();
        progressMap.clear();
        failedList.clear();
        imageInfos.clear();
    }

    private void notifyMultiPutCompleted(UploadCallback callback) {
        if (callback != null) {
            if (successMap.isEmpty()) {
                AppLog.info("multiPutCompleted mSuccessMap isEmpty");
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onFailure2();
                } else {
                    Completable.fromAction(() -> callback.onFailure2()).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                }
            } else {
                List<UploadedItem> list = new ArrayList<>();

                Set<Map.Entry<String, String>> entries = successMap.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    String key = entry.getKey();
                    ImageInfo imageInfo = imageInfos.get(key);

                    String value = entry.getValue();

                    UploadedItem item = new UploadedItem();
                    item.setObjectKey(value);
                    item.setFilePath(key);
                    item.setWidth(imageInfo.getWidth());
                    item.setHeight(imageInfo.getHeight());
                    item.setType(imageInfo.getType());

                    list.add(item);
                }

                Collections.sort(list);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    callback.onSuccess2(list);
                } else {
                    Completable.fromAction(() -> callback.onSuccess2(list)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
                }
            }
        }

        resetState();
    }

    private void retryAsyncPut(UploadCallback callback) {
        int reTryCount = 1;

        if (retryCount.incrementAndGet() - 1 >= reTryCount) {
            // 失败
            notifyMultiPutCompleted(callback);
            AppLog.info("retryAsyncPut multiPutCompleted");
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                retryFailedPuts(callback);
            } else {
                Completable.fromAction(() -> retryFailedPuts(callback)).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            }
        }
    }

    private void retryFailedPuts(UploadCallback callback) {
        ArrayList<String> copy = new ArrayList<>(failedList);
        failedList.clear();
        putMultiAsync(copy, callback);
    }

    public static class UploadedItem implements Comparable<UploadedItem> {
        public String objectKey;
        public String filePath;
        public int height;
        public int width;
        public int type;

        @Override
        public int compareTo(@NonNull UploadedItem uploadedItem) {
            return this.getType() - uploadedItem.getType();
        }

        public String getFilePath() {
            return filePath;
        }

        public int getHeight() {
            return height;
        }

        public int getType() {
            return type;
        }

        public String getObjectKey() {
            return objectKey;
        }

        public int getWidth() {
            return width;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setObjectKey(String objectKey) {
            this.objectKey = objectKey;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    public interface UploadCallback {
        void onSuccess2(List<UploadedItem> imageKeys);

        void onProgress2(float p);

        void onFailure2();

        boolean isActive();
    }

    public static class ImageInfo {
        public int height;
        public int width;
        public int type;

        public ImageInfo(int width, int height, int type) {
            this.height = height;
            this.width = width;
            this.type = type;
        }

        public int getHeight() {
            return height;
        }

        public int getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    public interface UploadListener {
        void onSuccess3(PutObjectResult result, String path, String key, List<UploadPicBean> list);

        void onProgress3(float progress);

        void onFailure3();
    }
}
