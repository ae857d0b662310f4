/*
 * Searches Pixabay for background images and shows them in a three-column grid, with a horizontal
 * row of preset keywords above it. Every search path (keyboard search action, search icon, keyword
 * chip, Trending dialog keyword, and the keyword from the launching intent) ends in pixaBayApi.
 * That method clears listBackground, fetches and parses the JSON hits, then calls setRecyclerView.
 * setRecyclerView runs addAdvertisement to interleave null ad slots into listBackground and builds
 * a fresh adapter over that same list, so the list is shared, mutated state. A picked image URL
 * comes back through onActivityResult and is passed on as this activity's own result.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Adapter.KeywordAdapter;
import com.velvevex.androidapp.maker.Adapter.MoreKeywordAdapter;
import com.velvevex.androidapp.maker.Adapter.PixaBayAdapter;
import com.velvevex.androidapp.maker.Common.ItemClickListener;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.RetrofitClient;
import com.velvevex.androidapp.maker.Common.RetrofitInterface;
import com.velvevex.androidapp.maker.Model.PixaBayModel;
import com.velvevex.androidapp.maker.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PixaBayActivity extends AppCompatActivity {

    /**
     * Preset chip labels, filled by setKeywordData.
     */
    private ArrayList<String> listKeyword = new ArrayList<>();
    /**
     * Search results as the grid shows them: PixaBayModel entries plus null ad slots once
     * addAdvertisement has run. The adapter holds this same list, so every change to it is
     * followed by a notify or a new adapter.
     */
    private ArrayList<PixaBayModel> listBackground = new ArrayList<>();
    private Activity activity;
    private String initialKeyword;
    private EditText etSearch;
    private ImageView imgSearch;
    private TextView tvNoResult;
    private RecyclerView rvKeyword,rvBackground;
    private KeywordAdapter keywordAdapter;
    private PixaBayAdapter pixaBayAdapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_pixa_bay);

        activity = this;
        // Search term supplied by the caller; it is searched right away at the end of onCreate.
        initialKeyword = getIntent().getStringExtra("keyword");
        Methods.toolbar(activity,"Background");

        etSearch = findViewById(R.id.etSearch);
        imgSearch = findViewById(R.id.imgSearch);
        rvKeyword = findViewById(R.id.rvKeyword);
        tvNoResult = findViewById(R.id.tvNoResult);
        rvBackground = findViewById(R.id.rvBackground);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning true consumes it even
                // when the field is empty, so blank input does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!v.getText().toString().equals("")){
                        pixaBayApi(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank text is ignored, matching the keyboard path above.
                if (!etSearch.getText().toString().equals("")){
                    pixaBayApi(etSearch.getText().toString());
                }
            }
        });

        // Chips are set up before the first search, so the row is already in place while results
        // load.
        setKeywordData();
        pixaBayApi(initialKeyword);
    }

    /**
     * Each call appends the seven presets again; onCreate calls it once.
     */
    public void setKeywordData(){

        linearLayoutManager = new LinearLayoutManager(activity,RecyclerView.HORIZONTAL, false);
        rvKeyword.setLayoutManager(linearLayoutManager);

        listKeyword.add("Trending");
        listKeyword.add("Architecture");
        listKeyword.add("Cars");
        listKeyword.add("Cities");
        listKeyword.add("Nature");
        listKeyword.add("Texture");
        listKeyword.add("Wallpaper");

        keywordAdapter = new KeywordAdapter(activity, listKeyword, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // "Trending" is not searched itself; it opens a dialog listing more keywords in a
                // three-column grid.
                if (listKeyword.get(position).equals("Trending")){
                    Methods.alertDialog(activity, R.layout.dialog_keyword, true, new Methods.DialogCreated() {
                        @Override
                        public void onDialogCreated(AlertDialog dialog) {
                            RecyclerView rvMore = dialog.findViewById(R.id.rvMore);
                            // Assigns the shared gridLayoutManager field; setRecyclerView replaces
                            // it with a new manager on each search.
                            gridLayoutManager = new GridLayoutManager(activity, 3);
                            rvMore.setLayoutManager(gridLayoutManager);

                            ArrayList<String> listMoreKeyword = new ArrayList<>();
                            listMoreKeyword.add("Dubai");
                            listMoreKeyword.add("Hotel");
                            listMoreKeyword.add("Joker");
                            listMoreKeyword.add("India");
                            listMoreKeyword.add("Black");
                            listMoreKeyword.add("New York");
                            listMoreKeyword.add("Airport");
                            listMoreKeyword.add("Car");
                            listMoreKeyword.add("Mirror");
                            listMoreKeyword.add("Bedroom");
                            listMoreKeyword.add("Sunset");
                            listMoreKeyword.add("Love");
                            listMoreKeyword.add("Paris");
                            listMoreKeyword.add("Thailand");
                            listMoreKeyword.add("Miami");
                            listMoreKeyword.add("Unicorn");
                            listMoreKeyword.add("Cristiano");
                            listMoreKeyword.add("Singapore");
                            listMoreKeyword.add("Disco");
                            listMoreKeyword.add("City");
                            listMoreKeyword.add("Christmas");
                            listMoreKeyword.add("Restaurant");
                            listMoreKeyword.add("Studio");
                            listMoreKeyword.add("Girls");
                            listMoreKeyword.add("Milkyway");
                            listMoreKeyword.add("Galaxy");
                            listMoreKeyword.add("Apple");
                            listMoreKeyword.add("Occeans");
                            listMoreKeyword.add("America");
                            listMoreKeyword.add("Liverpool");
                            listMoreKeyword.add("Avengers");
                            listMoreKeyword.add("Toy Story");
                            listMoreKeyword.add("Got");

                            MoreKeywordAdapter moreKeywordAdapter = new MoreKeywordAdapter(activity, listMoreKeyword, new ItemClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // Closes the dialog, then searches the tapped keyword.
                                    dialog.dismiss();
                                    pixaBayApi(listMoreKeyword.get(position));
                                }
                            });
                            rvMore.setAdapter(moreKeywordAdapter);
                        }
                    });
                }else {
                    // Every other chip searches its own label text.
                    pixaBayApi(listKeyword.get(position));
                }
            }
        });
        rvKeyword.setAdapter(keywordAdapter);
    }

    /**
     * Starts an asynchronous search and returns at once. Results arrive in onResponse, which fills
     * listBackground and calls setRecyclerView; any failure dismisses the progress dialog and
     * shows a toast instead.
     */
    public void pixaBayApi(String keyword){

        Methods.hideKeyboard(activity);
        // Empties the grid before the request so the previous search's results are not shown while
        // loading. The notify is skipped on the first search because no adapter exists yet.
        listBackground.clear();
        if (pixaBayAdapter != null) {
            pixaBayAdapter.notifyDataSetChanged();
        }

        Methods.progressDialogShow(activity);

        // Temporarily point the shared client at Pixabay, then restore the app's own base URL
        String baseUrl = Methods.baseUrl;
        Methods.baseUrl = Methods.pixaBayBaseUrl;
        // Rebuilt after the swap and before the call is created below, so that call uses the
        // Pixabay base URL. The restore at the end of the method only affects later calls.
        Methods.retrofitInterface = RetrofitClient.getClient().create(RetrofitInterface.class);

        // Uri.encode escapes the keyword before it is appended; for example "New York" becomes
        // "New%20York".
        String url = Methods.pixaBayImageSearchUrl+Uri.encode(keyword);
        Methods.retrofitInterface.getApi(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // An error status (bad key, rate limit) has no body; it goes to the read error
                    // below.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }

                    // Fields are read with the optX accessors, so a hit missing a field gets 0 or
                    // an empty string rather than throwing.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int total = jsonObject.optInt("total");
                    int totalHits = jsonObject.optInt("totalHits");
                    JSONArray jsonArray = jsonObject.optJSONArray("hits");

                    // Each hit becomes one PixaBayModel, kept in response order.
                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject hit = jsonArray.optJSONObject(i);
                        int id = hit.optInt("id");
                        String pageURL = hit.optString("pageURL");
                        String type = hit.optString("type");
                        String tags = hit.optString("tags");
                        String previewURL = hit.optString("previewURL");
                        int previewWidth = hit.optInt("previewWidth");
                        int previewHeight = hit.optInt("previewHeight");
                        String webformatURL = hit.optString("webformatURL");
                        int webformatWidth = hit.optInt("webformatWidth");
                        int webformatHeight = hit.optInt("webformatHeight");
                        String largeImageURL = hit.optString("largeImageURL");
                        int imageWidth = hit.optInt("imageWidth");
                        int imageHeight = hit.optInt("imageHeight");
                        int imageSize = hit.optInt("imageSize");
                        int views = hit.optInt("views");
                        int downloads = hit.optInt("downloads");
                        int favorites = hit.optInt("favorites");
                        int likes = hit.optInt("likes");
                        int comments = hit.optInt("comments");
                        int user_id = hit.optInt("user_id");
                        String user = hit.optString("user");
                        String userImageURL = hit.optString("userImageURL");

                        listBackground.add(new PixaBayModel(id, pageURL, type, tags, previewURL, previewWidth, previewHeight,
                                webformatURL, webformatWidth, webformatHeight, largeImageURL, imageWidth, imageHeight, imageSize,
                                views, downloads, favorites, likes, comments, user_id,user, userImageURL));
                    }

                    // The dialog is dismissed before the grid is rebuilt; setRecyclerView also
                    // inserts the ad slots.
                    Methods.progressDialogDismiss();
                    setRecyclerView();

                } catch (JSONException e) {
                    // Malformed JSON and the HTTP error thrown above end the same way: dialog
                    // dismissed, toast shown, grid left empty.
                    e.printStackTrace();
                    Methods.progressDialogDismiss();
                    Toast.makeText(activity, "Some problems occur from Server side. Please try again later.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Methods.progressDialogDismiss();
                    Toast.makeText(activity, "Some problems occur from Server side. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures such as no connection or a timeout take this path;
                // listBackground stays empty from the clear above.
                Methods.progressDialogDismiss();
                Toast.makeText(activity, "Some problems occur from Server side. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        });

        // Runs right after enqueue, before the response arrives, and puts the app's own base URL
        // back for other requests.
        Methods.baseUrl = baseUrl;
        Methods.retrofitInterface = RetrofitClient.getClient().create(RetrofitInterface.class);
    }

    /**
     * Must run after listBackground is fully filled. It checks for an empty result, inserts ad
     * slots, then attaches a new layout manager and adapter.
     */
    public void setRecyclerView(){

        // Checked before addAdvertisement; an empty list gets no ad slot, so the check gives the
        // same answer either way.
        if (listBackground.size() == 0) {
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            tvNoResult.setVisibility(View.GONE);
        }

        // A new manager per search. Its span lookup reads listBackground at layout time, so it
        // sees the ad slots inserted next.
        gridLayoutManager = new GridLayoutManager(activity,3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad slots (null entries) take the full row
                return listBackground.get(position) == null ? 3 : 1;
            }
        });
        rvBackground.setLayoutManager(gridLayoutManager);

        addAdvertisement();

        // A new adapter over the same list replaces any previous one.
        pixaBayAdapter = new PixaBayAdapter(activity, listBackground);
        rvBackground.setAdapter(pixaBayAdapter);
    }

    /**
     * Rebuilds listBackground in place with a null before images 0, 9, 18 and so on. For example,
     * 20 images become null, 9 images, null, 9 images, null, 2 images: 23 entries in all. An empty
     * list stays empty.
     */
    public void addAdvertisement() {

        try {

            // Insert a null placeholder for an ad before every 9 images
            ArrayList<PixaBayModel> tempList = new ArrayList<>();
            tempList.clear();
            tempList.addAll(listBackground);
            listBackground.clear();
            // k counts images already copied, so k % 9 == 0 marks the start of each block of nine.
            int k = 0;
            for (int i = 0; i < tempList.size(); i++) {
                if (k % 9 == 0) {
                    listBackground.add(null);
                }
                k = k + 1;
                listBackground.add(tempList.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 29){
            if (resultCode == Activity.RESULT_OK){

                String imageUrl = data.getStringExtra("imageUrl");

                intent = new Intent(activity, PixaBayActivity.class);
                intent.putExtra("imageUrl", imageUrl);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
