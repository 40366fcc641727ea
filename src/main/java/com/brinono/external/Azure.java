/*
 * Holds Azure blob storage credentials and uploads avatar images with them. decodeCredentials
 * decrypts an encrypted JSON payload and stores the account name and key in default shared
 * preferences, and getConnection later reads them back into a connection string. The static
 * methods use the Context given to setContext, so it must be set first; UploadBlob sets it from
 * its own context before connecting, then reports to a Handler once the upload ends.
 */
package com.brinono.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.brinono.API;
import com.brinono.BrinoNo;
import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlockBlob;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Azure {

    private static Context mContext;

    /**
     * Any failure, from decryption to a missing name or key field, is only printed; commit runs
     * after both puts, so nothing is stored unless both succeed.
     */
    public static void decodeCredentials(String encrypted) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();

        try {
            String decryptedText = DecryptAES(encrypted,BrinoNo.getSecret(mContext,"azure.key"));

            JSONObject jsonObject = new JSONObject(decryptedText);

            prefEditor.putString("AZURE_STORAGE_NAME",jsonObject.getString("name"));
            prefEditor.putString("AZURE_STORAGE_KEY",jsonObject.getString("key"));
            prefEditor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static String getConnection() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // If the system property brinono.azure.blob is set, its value is added as the
        // BlobEndpoint; with name acct, key k and no property, the result is
        // DefaultEndpointsProtocol=https;AccountName=acct;AccountKey=k.
        return "DefaultEndpointsProtocol=https;AccountName="
                + sharedPrefs.getString("AZURE_STORAGE_NAME","")
                + ";AccountKey="
                + sharedPrefs.getString("AZURE_STORAGE_KEY","")
                + (System.getProperty("brinono.azure.blob") == null ? "" : ";BlobEndpoint=" + System.getProperty("brinono.azure.blob"));
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    private static String DecryptAES(String encrypted, String key) throws Exception {
        // The key string is turned into bytes with the platform default charset and used directly
        // as the AES key, so it must encode to 16, 24 or 32 bytes or init throws; mode and padding
        // are the provider defaults for plain AES.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted;
        decrypted = cipher.doFinal(Base64.decode(encrypted,Base64.DEFAULT));
        return new String(decrypted);
    }

    /**
     * Uploads the image file at the first Uri's path as a 120 by 120 PNG under a random name in
     * the avatars container, then asks the API to set that name as the user's avatar.
     */
    public static class UploadBlob extends AsyncTask<Uri, Void, String> {

        Context mContext;
        Handler mHandler;

        public UploadBlob(Context context, Handler handler) {
            mContext = context;
            mHandler = handler;
        }

        @Override
        protected String doInBackground(Uri... params) {
            String fileName = null;

            Azure.setContext(mContext);

            try {

                CloudStorageAccount storageAccount = CloudStorageAccount.parse(Azure.getConnection());

                CloudBlobClient blobClient = storageAccount.createCloudBlobClient();

                CloudBlobContainer container = blobClient.getContainerReference("avatars");

                String tempName = BrinoNo.randomString();

                // Recorded before the upload so it can be returned, and reset to null by the catch
                // on any failure, including a file that does not decode.
                fileName = tempName;

                CloudBlockBlob blob = container.getBlockBlobReference(tempName);
                blob.getProperties().setContentType("image/png");

                String pathName = params[0].getPath();

                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bfo.inScaled = false;
                bfo.inDither = false;
                Bitmap bitmap = BitmapFactory.decodeFile(pathName,bfo);

                // Scaled to exactly 120 by 120 without filtering, ignoring the aspect ratio; the
                // quality value 90 has no effect since PNG is lossless.
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, false);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                newBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);

                byte[] bitmapdata = bos.toByteArray();

                ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);

                blob.upload(bs, bitmapdata.length);

            } catch (Exception e) {
                e.printStackTrace();
                fileName = null;
            }

            return fileName;
        }

        @Override
        protected void onPostExecute(String fileName) {
            // Runs on the UI thread; a null name means the upload failed, and the handler gets
            // RESPONSE_ERROR instead of the avatar update.
            if(fileName != null) {
                Log.i("fileName", fileName);
                API.updateAvatar(fileName,mHandler);
            } else {
                mHandler.obtainMessage(API.RESPONSE_ERROR).sendToTarget();
            }
        }

        public String getRealPathFromURI(Context context, Uri contentUri) {
            Cursor cursor = null;
            try {
                String[] proj = { MediaStore.Images.Media.DATA };
                cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
                // Returns the DATA column of the first row; the cursor is closed in every case,
                // and an empty result makes getString throw.
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
