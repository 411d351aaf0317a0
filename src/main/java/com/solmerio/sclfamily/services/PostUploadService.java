/*
 * Compresses a picked image and uploads it to Firebase Storage, then files a pending post that
 * points at the upload. onStartCommand reads the post fields from the intent, and compressImage
 * resizes, rotates and re-encodes the image into a new local JPEG. uploadFromUri sends that file
 * to photos/ and, on success, writes the post under pending-posts/. Both outcomes are broadcast
 * locally and shown as a notification. Each upload is counted with beginTask and endTask, so the
 * service stops itself once every upload it started has finished or failed.
 */
package com.solmerio.sclfamily.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.DashboardActivity;
import com.solmerio.sclfamily.model.FeedPost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs only as a started service. Every call to uploadFromUri raises the shared task count once
 * and lowers it once in exactly one of its two listeners, which keeps the count balanced.
 */
public class PostUploadService extends BaseTaskService {

    private static final String TAG = "PostUploadService";

    /** Intent Actions **/
    public static final String ACTION_UPLOAD = "action_upload";
    /**
     * These two are broadcast actions chosen by broadcastResult; the keys below them are extra
     * names that onStartCommand reads, not actions.
     */
    public static final String UPLOAD_COMPLETED = "upload_completed";
    public static final String UPLOAD_ERROR = "upload_error";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String POST_TITLE = "post_title";
    public static final String POST_BODY = "post_body";
    public static final String URL_PROFILE_PIC = "url_profile_pic";
    public static final String TIME_STAMP = "timestamp";
    public static final String APPROVED_BY = "approved_by";

    /** Intent Extras **/
    public static final String EXTRA_FILE_URI = "extra_file_uri";
    /**
     * Key for the download Uri, put on both the result broadcast and the dashboard intent. Its
     * value is null when the upload failed.
     */
    public static final String EXTRA_DOWNLOAD_URL = "extra_download_url";

    /**
     * Root storage reference set in onCreate, which runs before any onStartCommand, so
     * uploadFromUri can rely on it being set.
     */
    private StorageReference storageRef;


    @Override
    public void onCreate() {
        super.onCreate();

        storageRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        timber.log.Timber.d("onStartCommand:" + intent + ":" + startId);
        // Intents with any other action are ignored but still get START_REDELIVER_INTENT.
        if (ACTION_UPLOAD.equals(intent.getAction())) {


            // A content or file Uri from the caller; compressImage resolves it to a filesystem
            // path before decoding.
            Uri fileUri = intent.getParcelableExtra(EXTRA_FILE_URI);
            String userId = intent.getStringExtra(USER_ID);
            String userName = intent.getStringExtra(USER_NAME);
            String postTitle = intent.getStringExtra(POST_TITLE);
            String postBody = intent.getStringExtra(POST_BODY);
            String urlProfilePic = intent.getStringExtra(URL_PROFILE_PIC);
            String timeStam = intent.getStringExtra(TIME_STAMP);
            String approvedBy = intent.getStringExtra(APPROVED_BY);

            /*
                compress image then upload to firebase server
            */
            Uri compressedUri =  Uri.parse(compressImage(fileUri.toString()));
            // The compressed file's Uri ends in "<millis>.jpg" from createImageFilePath, and that
            // last segment becomes the object name under photos/.
            uploadFromUri(compressedUri, userId,userName,postTitle,postBody,urlProfilePic,approvedBy,timeStam);


        }
        // If the process is killed, the system restarts the service and delivers this intent
        // again, so the whole compress-and-upload runs again.
        return START_REDELIVER_INTENT;
    }

    private void uploadFromUri(final Uri fileUri, final String userId, final String userName,
                               final String postTitle, final String postBody, final String urlProfilePic,
                               final String approvedBy, final String timeStamp) {
        timber.log.Timber.d("uploadFromUri:src:" + fileUri.toString());

        // Raising the count before the async upload keeps the service alive until a listener calls
        // endTask.
        beginTask();
        showUploadNotification();

        // Get a reference to store file at photos/<FILENAME>.jpg
        final StorageReference photoRef = storageRef.child("photos")
                .child(fileUri.getLastPathSegment());

        // Upload file to Firebase Storage
        timber.log.Timber.d("uploadFromUri:dst:" + photoRef.getPath());
        photoRef.putFile(fileUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Upload succeeded
                        timber.log.Timber.d("uploadFromUri:onSuccess");

                        // Get the public download URL
                        Uri downloadUrl = taskSnapshot.getMetadata().getDownloadUrl();


                        // Successful upload
                        // upload to the database here
                        // No need to call stopSelf here, endTask takes care of that.

                        DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();

                        //create a pending post
                        String key = mDatabase.child("pending-posts").push().getKey();
                        // The download URL is stored as the post's image url, so the feed shows
                        // the compressed copy, not the original.
                        FeedPost post = new FeedPost(userId, userName, postTitle, postBody,downloadUrl.toString(), urlProfilePic, approvedBy, null);
                        Map<String, Object> postValues = post.toMap();

                        Map<String, Object> childUpdates = new HashMap<String, Object>();
                        // The key from push() keeps concurrent pending posts from overwriting each
                        // other. The write is started but not awaited, so the broadcast and
                        // notification below do not wait for it.
                        childUpdates.put("/pending-posts/" + key, postValues);
                        mDatabase.updateChildren(childUpdates);

                        broadcastResult(downloadUrl, fileUri);

                        showResultNotification(downloadUrl, fileUri);

                        // Lowers the task count; when it reaches zero, BaseTaskService calls
                        // stopSelf.
                        endTask();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Upload failed
                        timber.log.Timber.w("uploadFromUri:onFailure" +
                                exception);

                        // A null download URL is what marks the result as a failure in
                        // broadcastResult and showResultNotification.
                        broadcastResult(null, fileUri);
                        showResultNotification(null, fileUri);
                        endTask();
                    }
                });
    }

    /**
     * Returns whether any local receiver was registered for the action; both callers ignore the
     * value.
     */
    private boolean broadcastResult(Uri downloadUrl, Uri fileUri) {
        boolean success = downloadUrl != null;
        String action = success ? UPLOAD_COMPLETED : UPLOAD_ERROR;

        Intent broadcast = new Intent(action)
                .putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
                .putExtra(EXTRA_FILE_URI, fileUri);

        return android.support.v4.content.LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(broadcast);
    }

    /**
     * Resolves a content Uri to a file path through the DATA column, reading only the first row.
     * When the query returns no cursor, no row or no DATA column, the Uri's own path is used.
     */
    private String getRealPathFromUri(String imageUri) {
        String realPath = "";
        Uri uri = Uri.parse(imageUri);
        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            realPath = uri.getPath();
        } else {
            boolean hasRow = cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            realPath = hasRow && idx > -1 ? cursor.getString(idx) : uri.getPath();
            cursor.close();
        }
        return realPath;
    }

    /**
     * Picks the first decode scale from the larger source size in options. Example: a 4000x3000
     * source with a 612x459 target gives round(6.54)=7 for both ratios, so 7. The loop then only
     * grows the value while the sampled pixel count exceeds twice the target area; here
     * 12,000,000/49 ≈ 244,898 is below 561,816, so 7 is kept.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Taking the smaller ratio keeps the sampled image at least as large as the target in
            // both dimensions.
            inSampleSize =( heightRatio < widthRatio ) ? heightRatio : widthRatio;
        }

        final float totalPixels = width * height;

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * The progress bar is indeterminate, and setOngoing keeps the notification from being swiped
     * away while the upload runs.
     */
    protected void showUploadNotification() {
        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_file_upload_white_24dp)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Uploading Post...")
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setAutoCancel(false);

        // Show the notification
        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is also used for the result, so the result notification replaces this
        // one.
        manager.notify(0, builder.build());
    }

    /**
     * Show a notification for a finished upload.
     */
    protected void showResultNotification(Uri downloadUrl, Uri fileUri) {
        // Make new post intent
        Intent intent = new Intent(this, DashboardActivity.class)
                .putExtra(EXTRA_DOWNLOAD_URL, downloadUrl)
                .putExtra(EXTRA_FILE_URI, fileUri)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each new result
        // overwrites its extras. CLEAR_TOP with SINGLE_TOP brings an existing DashboardActivity to
        // the front instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // build the notification
        boolean success = downloadUrl != null;
        String caption = success ? "Upload finished" : "Upload failed";
        int icon = success ? R.drawable.ic_check_white_24 : R.drawable.ic_error_white_24dp;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(icon)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(caption)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(0, mBuilder.build());
    }

    /**
     * Creates the folder on demand, and names each file by the current millisecond.
     */
    public String createImageFilePath() {
        File path = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    public String compressImage(String fileUri) {

        String filePath = getRealPathFromUri(fileUri);

        Bitmap scaledBitmap = null;
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;


        BitmapFactory.Options options = new BitmapFactory.Options();

        // by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        // you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        // After this call only options.outWidth and outHeight are filled, with the source size.
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // max ration will be used to calculate the scale of the image
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // width and height values are set maintaining the aspect ratio of the image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Example: a 2000x4000 portrait has ratio 0.5, below 0.75, so height is capped at 816
            // and width becomes (int)(0.204*2000)=408. A 4000x3000 landscape goes to the next
            // branch: width 612, height (int)(0.153*3000)=459. An exact 0.75 ratio goes straight
            // to 612x816.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        // setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);


        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        // this options allow android to claim the bitmap memory if it runs low on memory
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            // load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // The second decode rewrites outWidth and outHeight with the decoded size, so these ratios
        // stretch the sampled bitmap to exactly the target size.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling around the canvas centre, with the bitmap drawn centred there, makes the scaled
        // image fill the canvas edge to edge.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            // Orientation codes 6, 3 and 8 map to rotations of 90, 180 and 270 degrees. Any other
            // code, including the default 0 when the tag is absent, leaves an identity matrix, so
            // the copy below is unrotated.
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String upLoadFilePath = createImageFilePath() ;
        // try-with-resources closes the stream even when compress or the write fails.
        try (FileOutputStream out = new FileOutputStream(upLoadFilePath)) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The prefix turns the path into a Uri that putFile can read directly.
        return "file://" + upLoadFilePath;
    }


    /**
     * Binding is not supported; clients talk to this service only through start intents and local
     * broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
