/*
 * Deletes files and directory trees, and downloads level screenshot images that are not yet on
 * disk. preloadLevelImages reads level ids from a JSON array on a background task, builds each
 * missing image's path and URL, and hands them to downloadFile. downloadFile fetches
 * asynchronously through ApiClient and writes the body with writeResponseToFile. deleteRecursively
 * reports 0 or -1, and notifyMediaDeleted calls the media scanner only on 0.
 */
package app.cash.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.belbera.sim.game.cash.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import api.ApiClient;
import android.os.AsyncTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUtils {
    public static void notifyMediaDeleted(String path, Context context) {
        int result = deleteRecursively(path);
        // No scan or notification is sent when deletion reported -1.
        if (result==0) {
            Utility.scanFile(path, context);
            Utility.notifyMediaForDelete(context,path,0);
        }
    }
    public static boolean deleteFile(File file) {
        boolean result = false;
        // Files the process can't write are left in place and reported as false.
        if (file.canWrite()) {
            result = file.delete();
        }
        return result;
    }

    public static int deleteRecursively(String filePath) {
        File target_file = new File(filePath);
        int result = 0;

        // Returns 0 on success and -1 otherwise; a path that doesn't exist, or that is neither a
        // file nor a readable directory, gives -1.
        if (!target_file.exists() || !target_file.isFile()) {

            if (target_file.exists() && target_file.isDirectory() && target_file.canRead()) {

                String[] childs = target_file.list();


                // An empty directory is deleted directly; a null listing falls to the branch below
                // and skips the child loop.
                if (childs != null && childs.length == 0) {
                    if (!deleteFile(target_file))
                        result = -1;
                } else {

                    if (childs != null && childs.length > 0) {
                        for (int i = 0; i < childs.length; i++) {
                            File f = new File(
                                    target_file.getAbsolutePath() + "/" + childs[i]);
                            // Child results are ignored, so only the final delete of the directory
                            // decides the returned value.
                            if (f.isDirectory()) {
                                deleteRecursively(f.getAbsolutePath());
                            } else if (f.isFile()) {
                                deleteFile(f);
                            }
                        }
                    }
                    if (target_file.exists()) {
                        if (!deleteFile(target_file)) {
                            result = -1;
                        }
                    } else {
                        // A directory that vanished during the loop counts as a failure.
                        result = -1;
                    }
                }
            } else {
                result = -1;
            }
        } else {
            if (!deleteFile(target_file)) {
                result = -1;
            }
        }
        return result;
    }

    private static void downloadFile(Context context,final String file_path,final String url) {
        // Without a connection nothing is requested and no callback runs.
        if(!Utility.isNetworkConnected(context)){
            return;
        }
        ApiClient.getInstance().fetch(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean success = false;
                // Unsuccessful responses write nothing; a failed write removes the partial file,
                // so a later preload downloads it again instead of skipping it.
                if (response.isSuccessful()) {
                    success = FileUtils.writeResponseToFile(context, response.body(),file_path);
                    if(!success){
                        File file = new File(file_path);
                        if(file.exists()){
                            file.delete();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {

            }
        });
    }

    private static String buildScreenshotPath(int id) {
        // For id 7 this gives setting10 followed by "/screenshots/7.png".
        return  Config.setting10 + "/screenshots/" + id + ".png";
    }

    public static void preloadLevelImages(final Context context, final String json) {
        if(TextUtils.isEmpty(json)){
            return;
        }
        if(!Utility.isNetworkConnected(context)){
            return;
        }
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                try {
                    JSONArray arr = new JSONArray(json);
                    for(int i =0;i<arr.length();i++) {
                        // Elements must be JSON integers; only JSONException is caught, so any
                        // other element type ends the task with an exception.
                        int level_id = (int) arr.get(i);
                        String file_name = level_id + ".png";
                        String file_dir = Utility.getLevelScsImgFilePathDir(context);
                        File file = new File(file_dir,file_name);
                        // Existing files are skipped, so each preload downloads only images not
                        // already saved.
                        if (file.exists()) {
                            continue;
                        }
                        // Each call only enqueues a request; writes happen later in the network
                        // callbacks.
                        downloadFile(context, file.getAbsolutePath(), buildScreenshotPath(level_id));
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    public static boolean fileExists(Context context,String file) {
        boolean exists = false;
        try {
            File f = new File(file);
            // Any exception, including one from a null path, yields false.
            exists = f.exists();
        } catch (Exception e) {
        }
        return exists;
    }

    public static boolean writeResponseToFile(Context context, ResponseBody body, String file_path) {
         File outputFile;
        try {
            outputFile = new File(file_path);

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 4096-byte chunks until read returns -1, then flushes.
                byte[] buffer = new byte[4096];

                body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(outputFile);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);

                }

                outputStream.flush();

                // True is returned only after the whole body is copied and flushed; a close
                // failure in finally replaces that result with the outer catch's false.
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
