/*
 * Offers two tools: a text search that hands the trimmed query to SearchResultActivity, and a
 * dialog, opened from the title, that downloads an image from a typed URL and can save it to the
 * gallery. The dialog's two buttons share the bitmap field. The fetch handler sets it on success
 * and clears it through clearImage on failure, and the save handler reads it. Fetching and saving
 * run on new threads and post each view change and toast back through runOnUiThread.
 */
package com.example.group5_5.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.group5_5.R;
import com.example.group5_5.activity.SearchResultActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchFragment extends Fragment implements View.OnClickListener {

    // 模板的标识（string类型）
    private static final String ARG_TEXT = "param1";
    // 存放通过参数传入的标识
    private String mTextString;

    private View rootView;
    /**
     * Last image decoded by the fetch button; it is null until a fetch succeeds and again after
     * any failure, and the save button then reports that there is no image.
     */
    private Bitmap bitmap;

    // 使用传递过来的字符串值创建新的SearchFragment实例
    public static SearchFragment newInstance(String text) {
        SearchFragment fragment = new SearchFragment();

        // 有参数时使用bundle
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);

        return fragment;
    }

    public SearchFragment() {
        // 构造器应该是公开的,并且不带参数
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTextString = getArguments().getString(ARG_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * 解决重复加载子布局
         * */
        if (rootView == null) {
            // Inflated once and reused; initView registers the same listener again on each call,
            // which only replaces the previous registration.
            rootView = inflater.inflate(R.layout.fragment_search_topic_user, container, false);
        }

        initView();
        return rootView;
    }

    private void initView() {
        rootView.findViewById(R.id.btn_search).setOnClickListener(this);
        rootView.findViewById(R.id.search_title).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_search:
                search();
                break;
            case R.id.search_title:
                searchImageDialog();
        }
    }

    private void search() {
        EditText searchInfo = rootView.findViewById(R.id.search_info);
        Intent intent = new Intent(getContext(), SearchResultActivity.class);

        // Blank or whitespace-only input does nothing; the Intent is built first but started only
        // when trimmed text remains.
        if ("".equals(searchInfo.getText().toString().trim())) {
            return;
        }

        intent.putExtra("searchInfo", searchInfo.getText().toString().trim());
        startActivity(intent);
    }

    // 显示查找图像的 Dialog
    private void searchImageDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_query_image, null, false);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();

        Button getImage = view.findViewById(R.id.get_image_btn);
        Button saveImage = view.findViewById(R.id.save_image_btn);

        getImage.setOnClickListener(v -> {
            new Thread(() -> {
                EditText url = view.findViewById(R.id.url_text);
                TextView queryImageTitle = view.findViewById(R.id.query_image_title);
                ImageView searchImage = view.findViewById(R.id.search_image);

                String imageUrl = url.getText().toString().trim();
                if (imageUrl.isEmpty()) {
                    return;
                }
                // The 5-second read timeout makes a stalled download throw inside the try below,
                // so it ends on the failure path instead of hanging the worker.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .readTimeout(5, TimeUnit.SECONDS)
                        .build();

                // .url() 中的 url 必须以 http 开头
                Request request = null;

                try {
                    if (!imageUrl.startsWith("https")) {
                        imageUrl = imageUrl.replaceFirst("http", "https");
                    }
                    request = new Request.Builder().url(imageUrl).build();
                } catch (IllegalArgumentException e) {
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "无效的URL地址", Toast.LENGTH_SHORT).show());
                    return;
                }

                // 开启 loading...
                getActivity().runOnUiThread(() -> {
                   queryImageTitle.setText("加载中...");
                });

                Call call = okHttpClient.newCall(request);

                try {
                    Response response = call.execute();
                    response.body();

                    // A non-200 status clears the image and throws, so control lands in the catch
                    // below. That catch clears and hides the image again and shows a toast ending
                    // in "没有找到任何图片！".
                    if (response.code() != HttpURLConnection.HTTP_OK) {
                        getActivity().runOnUiThread(() -> {
                            queryImageTitle.setText("加载失败！");
                            searchImage.setVisibility(View.GONE);
                        });
                        clearImage();
                        throw new RuntimeException("没有找到任何图片！");
                    }

                    byte[] data = response.body().bytes();
                    // decodeByteArray returns null for bytes it cannot decode; the success branch
                    // still runs, showing an empty image, and a later save reports that there is
                    // no image.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                    getActivity().runOnUiThread(() -> {
                        searchImage.setVisibility(View.VISIBLE);
                        saveImage.setVisibility(View.VISIBLE);
                        searchImage.setImageBitmap(bitmap);
                        queryImageTitle.setText("加载完成");
                    });

                } catch (Exception e) {
                    clearImage();
                    getActivity().runOnUiThread(() -> {
                        searchImage.setVisibility(View.GONE);
                        queryImageTitle.setText("加载失败！");
                    });
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "加载失败!" + e.getMessage(), Toast.LENGTH_SHORT).show());
                }

            }).start();
        });


        saveImage.setOnClickListener(v -> {
            new Thread(() -> {
                // Checked on the worker, so a save after a failed fetch only shows a toast and
                // inserts nothing.
                if (bitmap == null) {
                    getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "当前没有图片！", Toast.LENGTH_SHORT).show());
                    return;
                }
                saveImg(getContext(), bitmap);
            }).start();
        });

        dialog.show();
    }

    private void saveImg(Context context, Bitmap bmp) {
        // Inserts the bitmap into the MediaStore under the title "Picture" followed by the current
        // milliseconds, then broadcasts so that the media scanner picks up the change.
        MediaStore.Images.Media.insertImage(context.getContentResolver(),
                bmp, "Picture" + System.currentTimeMillis(), "某不知名论坛APP-保存图片");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //high version
            String mImageFileName = System.currentTimeMillis() + ".png";
            // The file to scan is named only by the current milliseconds plus ".png", as a
            // relative path, separate from the entry inserted above.
            File file = new File(mImageFileName);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        // This runs on a worker thread, so the toast is shown on the main thread.
        getActivity().runOnUiThread(() -> Toast.makeText(context,"已保存到相册",Toast.LENGTH_SHORT).show());
    }

    private void clearImage() {
        // Run on both failure paths of the fetch, so the save button cannot store the picture from
        // an earlier successful fetch.
        bitmap = null;
    }

}
