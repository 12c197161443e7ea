/*
 * Builds a full-screen overlay that shows a set of photo files as a grid of square thumbnails over
 * a translucent black background, with an optional ad strip and a help panel. The constructor
 * stores the paths and coordinates, then addViews inflates the layout, sets the action bar title
 * and menu items, and attaches GridPhotoAdapter, which loads thumbnails with Picasso and keeps a
 * checked flag for each photo. In browse mode a tap opens the photo in an external viewer and a
 * long press enters select mode. In select mode a tap toggles the check, and the OK button fades
 * in or out as the checked count moves between zero and one. The view shares state with
 * MainActivity through its static action bar and menu, and for the picture type it fills the title
 * with a country name from the local database or, when online, from a background Geocoder lookup.
 */
package com.ralvelia.bunny.picmap.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvelia.bunny.picmap.MainActivity;
import com.ralvelia.bunny.picmap.R;
import com.ralvelia.bunny.picmap.util.DatabaseUtil;
import com.ralvelia.bunny.picmap.util.PreferenceUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoGridView extends RelativeLayout {
    private final String TAG = "PhotoGridView";
    /**
     * These are the values of the type argument. GRID_PIC starts in browse mode and takes its
     * title from latlng. GRID_NOT starts directly in select mode with a fixed title.
     */
    private final int GRID_PIC = 0;
    private final int GRID_NOT = 1;

    public boolean isPortrait;
    /**
     * The adapter's listeners read this flag at click time, so changing it alters tap behaviour
     * without rebinding. It also decides whether check marks are drawn.
     */
    public boolean isSelectMode;
    public int type;

    private Context context = null;
    private int screenWidth,screenHeight;
    /**
     * Side length in pixels that each thumbnail is resized to, equal to the column width. For
     * example, a 1080 px portrait width divided by 3 gives 360.
     */
    private int picSize;
    /**
     * Latitude at index 0 and longitude at index 1, as passed to Geocoder.getFromLocation and to
     * the database lookup.
     */
    private float[] latlng;
    private GridView gridViewPic;
    private GridPhotoAdapter gridPhotoAdapter;
    /**
     * Array order defines grid positions. The adapter sizes its checked array from this when it is
     * created, so it must be assigned before addViews runs.
     */
    private String[] photoPath = null;
    /**
     * Mirrors whether menu item 0 shows the filled checkbox. menuClicked, setSelectMode and the
     * item tap listener keep it in step.
     */
    private boolean isCheckAll;
    /**
     * Country name used as the title. It is restored when leaving select mode, written by
     * CountryLoadTask, and is null when unknown.
     */
    private String geoCountry;

    public ImageButton buttonOk;
    public ImageView buttonQuestion;
    private TextView textViewQuestion;
    private TextView textViewShort;
    private TextView textViewLong;
    public RelativeLayout layoutAd;
    public AdView adView;
    public AdRequest adRequest;

    /**
     * Only calls super and builds no children, so fields that the other methods rely on stay null
     * with this constructor.
     */
    public PhotoGridView(Context context) {
        super(context);
    }

    public PhotoGridView(Context context, String[] photoPath, float[] latlng,
                          int screenWidth, int screenHeight, boolean isPortrait, int type) {
        super(context);
        this.context = context;
        this.photoPath = photoPath;
        this.latlng = latlng;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.isPortrait = isPortrait;
        this.type = type;

        // The type fixes the starting mode. Any value other than the two constants leaves
        // isSelectMode false.
        if (type == GRID_PIC) {
            isSelectMode = false;
        } else if (type == GRID_NOT) {
            isSelectMode = true;
        }
        // addViews reads photoPath, latlng, the screen size and isSelectMode, so every assignment
        // above must come first.
        addViews(type);
    }

    /**
     * Re-lays the grid after a size or orientation change: 3 columns in portrait and 5 in
     * landscape, so a 1920 px landscape width gives 384 px columns. picSize only affects
     * thumbnails bound after this call.
     */
    public void setScreen(int screenWidth, int screenHeight, boolean isPortrait) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.isPortrait = isPortrait;

        if (isPortrait) {
            gridViewPic.setColumnWidth(screenWidth/3);
            gridViewPic.setNumColumns(3);
            picSize = screenWidth / 3;

            // Ads are touched only when getAds is false. In that case addViews loaded the ad, and
            // it is shown and resumed in portrait or hidden and paused in landscape.
            if (!PreferenceUtil.getAds(context)) {
                layoutAd.setVisibility(View.VISIBLE);
                adView.resume();
            }
        } else {
            gridViewPic.setColumnWidth(screenWidth/5);
            gridViewPic.setNumColumns(5);
            picSize = screenWidth / 5;

            if (!PreferenceUtil.getAds(context)) {
                layoutAd.setVisibility(View.GONE);
                adView.pause();
            }
        }
    }

    // GridView UI를 만들고 값을 넣어줌
    private void addViews(final int type) {
        // 뷰를 하나 만들어서 화면에 붙임
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, then attached as this layout's child by addView at the end
        // of the method.
        View v = inflater.inflate(R.layout.grid_photo, null);

        // 바탕화면
        final RelativeLayout layoutBack = (RelativeLayout)v.findViewById(R.id.layoutBack);
        layoutBack.setBackgroundColor(Color.BLACK);
        // An alpha of 0.85 on black lets what is behind the overlay show through slightly.
        layoutBack.setAlpha(0.85f);
        layoutAd = (RelativeLayout)v.findViewById(R.id.layoutAd);

        // setColors writes to layoutAd, so it must run after layoutAd is found above.
        setColors(isSelectMode);
        // Menu visibility by state: browse mode shows items 2 and 3, select mode for GRID_PIC
        // shows 0 and 1, and GRID_NOT shows 0 and 3. Item 0 is the select-all checkbox and starts
        // unchecked.
        if (!isSelectMode) {
            MainActivity.mMenu.getItem(0).setVisible(false);
            MainActivity.mMenu.getItem(1).setVisible(false);
            MainActivity.mMenu.getItem(2).setVisible(true);
            MainActivity.mMenu.getItem(3).setVisible(true);
        } else {
            // 전체선택 버튼
            if (type == GRID_PIC) {
                MainActivity.mMenu.getItem(0).setVisible(true);
                MainActivity.mMenu.getItem(1).setVisible(true);
                MainActivity.mMenu.getItem(2).setVisible(false);
                MainActivity.mMenu.getItem(3).setVisible(false);
            } else if (type == GRID_NOT) {
                MainActivity.mMenu.getItem(0).setVisible(true);
                MainActivity.mMenu.getItem(1).setVisible(false);
                MainActivity.mMenu.getItem(2).setVisible(false);
                MainActivity.mMenu.getItem(3).setVisible(true);
            }
            MainActivity.mMenu.getItem(0).setIcon(R.drawable.ic_check_box_outline_blank_white_24dp);
        }

        // With a connection, a cached country for latlng is used if present and otherwise
        // CountryLoadTask looks it up. Without a connection only the cache is consulted, and the
        // title is cleared on a miss.
        if (type == GRID_PIC) {
            // 국가명 가져오기
            if (getConnectivity()) {
                // db에 국가명 있는지 확인
                DatabaseUtil databaseUtil = new DatabaseUtil(context);
                String dbCountry = databaseUtil.selectCountryDB(latlng);

                // db에 정보가 없다면 Country Load Task 실행
                if (dbCountry == null) {
                    // Runs off the UI thread. Its result reaches the title only if the title is an
                    // empty string when onPostExecute runs.
                    CountryLoadTask countryLoadTask = new CountryLoadTask();
                    countryLoadTask.execute();
                } else {
                    // db에 있으면 해당 국가를 액션바 title로
                    geoCountry = dbCountry;
                    MainActivity.actionBar.setTitle(dbCountry);
                }
            } else {
                // db에 국가명 있는지 확인
                DatabaseUtil databaseUtil = new DatabaseUtil(context);
                String dbCountry = databaseUtil.selectCountryDB(latlng);
                if (dbCountry == null) {
                    geoCountry = null;
                    MainActivity.actionBar.setTitle("");
                } else {
                    geoCountry = dbCountry;
                    MainActivity.actionBar.setTitle(dbCountry);
                }
            }
        } else if (type == GRID_NOT) {
            MainActivity.actionBar.setTitle(context.getResources().getString(R.string.not_pic));
        }


        // Same column rule as setScreen: 3 columns in portrait and 5 in landscape, with picSize
        // equal to the column width.
        gridViewPic = (GridView)v.findViewById(R.id.gridViewPhoto);
        if (isPortrait) {
            gridViewPic.setColumnWidth(screenWidth/3);
            gridViewPic.setNumColumns(3);
            picSize = screenWidth / 3;
        } else {
            gridViewPic.setColumnWidth(screenWidth/5);
            gridViewPic.setNumColumns(5);
            picSize = screenWidth / 5;
        }

        // GridPhotoAdapter 클래스로 GridView에 들어갈 이미지를 넣어줌
        gridPhotoAdapter = new GridPhotoAdapter(context);
        gridViewPic.setAdapter(gridPhotoAdapter);

        // + 버튼 생성
        buttonOk = (ImageButton)v.findViewById(R.id.buttonOk);
        // Starts hidden and unclickable. setAnimationFade shows it when the first photo becomes
        // checked.
        buttonOk.setVisibility(GONE);
        buttonOk.setClickable(false);

        // map_question 화면 숨김
        final RelativeLayout layoutQuestion = (RelativeLayout)v.findViewById(R.id.layoutQuestion);
        layoutQuestion.setVisibility(GONE);
        // Tapping anywhere on the help panel closes it again.
        layoutQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutQuestion.setVisibility(GONE);
            }
        });

        // ? 버튼 클릭 시 좌표 설명 또는 선택 설명 나옴
        buttonQuestion = (ImageView)v.findViewById(R.id.imageViewQuestion);
        buttonQuestion.setAlpha(0.7f);

        if (isSelectMode)
            buttonQuestion.setImageResource(R.drawable.icon_question_blue);
        buttonQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutQuestion.setVisibility(VISIBLE);
            }
        });

        textViewQuestion = (TextView)v.findViewById(R.id.textViewQuestion);
        textViewShort = (TextView)v.findViewById(R.id.textViewShort);
        textViewLong = (TextView)v.findViewById(R.id.textViewLong);
        // Needs buttonQuestion and the three text views found above.
        setQuestion(isSelectMode);

        adView = (AdView)v.findViewById(R.id.adView);

        // When getAds is true, the ad strip is hidden and no ad is requested. Otherwise an ad is
        // loaded once here, and in landscape the strip is hidden and paused at once, matching
        // setScreen.
        if (PreferenceUtil.getAds(context)) {
            layoutAd.setVisibility(GONE);
        } else {
            // Ad
            adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            if (!isPortrait) {
                layoutAd.setVisibility(View.GONE);
                adView.pause();
            }
        }
        addView(v);
    }

    /**
     * Switches between modes. position is the grid index that triggered select mode, and it is
     * checked at once through setChecked, which also fades in the OK button when it is the first
     * check. Leaving select mode clears all checks, resets the select-all icon and restores
     * geoCountry as the title.
     */
    public void setSelectMode(boolean selectMode, int position) {
        isSelectMode = selectMode;

        setColors(selectMode);
        if (!selectMode) {
            MainActivity.actionBar.setTitle(geoCountry);
            MainActivity.mMenu.getItem(3).setVisible(true);
            MainActivity.mMenu.getItem(2).setVisible(true);
            MainActivity.mMenu.getItem(1).setVisible(false);
            MainActivity.mMenu.getItem(0).setVisible(false);
            MainActivity.mMenu.getItem(0).setIcon(R.drawable.ic_check_box_outline_blank_white_24dp);

            isCheckAll = false;
            gridPhotoAdapter.setCheckedAll(false);

            // check 여부에 따라 + 버튼 클릭 가능 여부 다르게
            if (buttonOk.getVisibility()==View.VISIBLE)
                setPlusButtonFade(false);

            gridPhotoAdapter.setCheckedAll(false);
            gridPhotoAdapter.notifyDataSetChanged();
        } else {
            MainActivity.actionBar.setTitle(context.getResources().getString(R.string.title_select_mode));
            MainActivity.mMenu.getItem(3).setVisible(false);
            MainActivity.mMenu.getItem(2).setVisible(false);
            MainActivity.mMenu.getItem(1).setVisible(true);
            MainActivity.mMenu.getItem(0).setVisible(true);
            // With a single photo, checking the pressed one already checks everything, so the
            // select-all icon starts filled and isCheckAll starts true.
            if (photoPath.length == 1) {
                MainActivity.mMenu.getItem(0).setIcon(R.drawable.ic_check_box_white_24dp);
                isCheckAll = true;
            } else {
                MainActivity.mMenu.getItem(0).setIcon(R.drawable.ic_check_box_outline_blank_white_24dp);
            }
            gridPhotoAdapter.setChecked(position, true);
        }
        setQuestion(selectMode);
    }

    /**
     * Uses a white icon and the picture help texts in browse mode, and a blue icon and the
     * selection help texts in select mode.
     */
    private void setQuestion(boolean selectMode) {
        // 좌표 설명 문구
        if (!selectMode) {
            buttonQuestion.setImageResource(R.drawable.icon_question_white);
            textViewQuestion.setText(getResources().getString(R.string.question_pic));
            textViewShort.setText(context.getResources().getString(R.string.question_pic_short));
            textViewLong.setText(context.getResources().getString(R.string.question_pic_long));
        } else {
            buttonQuestion.setImageResource(R.drawable.icon_question_blue);
            textViewQuestion.setText(context.getResources().getString(R.string.question_select));
            textViewShort.setText(context.getResources().getString(R.string.question_select_short));
            textViewLong.setText(context.getResources().getString(R.string.question_select_long));
        }
    }

    /**
     * Blue marks select mode and the dark primary colour marks browse mode, on both the action bar
     * and the ad strip.
     */
    private void setColors(boolean isSelectMode) {
        // action bar, 광고 영역 색변경
        if (!isSelectMode) {
            MainActivity.actionBar.setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryDark)));
            layoutAd.setBackgroundResource(R.color.colorPrimaryDark);
        } else {
            MainActivity.actionBar.setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(context, R.color.colorPrimaryDarkBlue)));
            layoutAd.setBackgroundResource(R.color.colorPrimaryDarkBlue);
        }
    }

    /**
     * Handles codes 0, 1 and 3. Code 0 toggles select-all, 1 leaves select mode, and 3 only resets
     * the select-all icon. Any other value does nothing.
     */
    public void menuClicked(int type) {
        switch (type) {
            case 0: // 전체 선택
                if (!isCheckAll) {
                    MainActivity.mMenu.getItem(0).setIcon(R.drawable.ic_check_box_white_24dp);
                    isCheckAll = true;
                    gridPhotoAdapter.setCheckedAll(true);
                } else {
                    MainActivity.mMenu.getItem(0).setIcon(R.drawable.ic_check_box_outline_blank_white_24dp);
                    isCheckAll = false;
                    gridPhotoAdapter.setCheckedAll(false);
                }
                break;
            case 1: // 선택 모드 해제
                setSelectMode(false, 0);
                break;
            case 3:
                MainActivity.mMenu.getItem(0).setIcon(R.drawable.ic_check_box_outline_blank_white_24dp);
                break;
        }
    }

    /**
     * Maps checked flags back to paths by index, keeping grid order. For example, flags
     * {true,false,true} over paths {a,b,c} return {a,c}, and no checks give an empty array.
     */
    public String[] getCheckedPhoto() {
        List<String> listCheckedPic = new ArrayList<>();
        boolean[] checked = gridPhotoAdapter.getCheckedAll();

        for (int i=0; i<checked.length; i++) {
            if (checked[i]) {
                listCheckedPic.add(photoPath[i]);
            }
        }
        return listCheckedPic.toArray(new String[listCheckedPic.size()]);
    }

    public void setPlusButtonFade(boolean isFade) {
        setAnimationFade(buttonOk, isFade);
    }

    /**
     * Fades the view in or out over 200 ms, and fillAfter keeps the final alpha afterwards. The
     * listener below changes clickability at the start of either fade and hides the view only
     * after a fade-out ends, so a fading-out button can't be tapped.
     */
    private void setAnimationFade(final View view, final boolean isFade) {
        // setting up AlphaAnimation object
        AlphaAnimation alphaAnimation;
        if (isFade)
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        else
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

        alphaAnimation.setDuration(200);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
                // fade in 시작 시 보이고 클릭 가능하게, fade out 시작 시 클릭 불가
                if (isFade) {
                    view.setVisibility(VISIBLE);
                    view.setClickable(true);
                } else {
                    view.setClickable(false);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // fade가 끝나면 안보이게
                if (!isFade)
                    view.setVisibility(GONE);
            }
        });
    }

    // 국가명 읽어오는 task(비동기)
    private class CountryLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Looks up one country for latlng. A point inside the fixed latitude and longitude box
         * gets the R.string.korea name with no Geocoder call and triggers the dokdoHandler toast.
         * Otherwise the first Geocoder address supplies the name. An IOException sets geoCountry
         * to null, while an empty result leaves it unchanged.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // 독도에서 찍은사진 이면
                if (latlng[0] >= 37.2382f && latlng[0] <= 37.2475f
                        && latlng[1] >= 131.8608f && latlng[1] <= 131.8732f) {
                    geoCountry = context.getString(R.string.korea);
                    // The toast goes through dokdoHandler because doInBackground runs on a worker
                    // thread.
                    dokdoHandler.sendEmptyMessage(0);
                } else {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> address = geocoder.getFromLocation(latlng[0], latlng[1], 1);
                    if (address != null && address.size() > 0) {
                        // parsing
                        geoCountry = address.get(0).getCountryName();
                    }
                }
            } catch (IOException e) {
                geoCountry = null;
            }
            return null;
        }
        /**
         * Runs on the UI thread and acts only while the action bar title is an empty string. A
         * found name becomes the title and is stored with insertCountryDB, so later lookups for
         * the same latlng hit the cache. Any exception here is caught and ignored.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                // 폰상태에서 뒤로가기해도 오류 안나게
                if (MainActivity.actionBar.getTitle() != null
                        && MainActivity.actionBar.getTitle().toString().equals("")) {
                    if (geoCountry != null) {
                        MainActivity.actionBar.setTitle(geoCountry);
                        // db에 입력
                        DatabaseUtil databaseUtil = new DatabaseUtil(context);
                        databaseUtil.insertCountryDB(latlng,geoCountry);
                    } else {
                        MainActivity.actionBar.setTitle("");
                    }
                }
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }
    }

    // GridView에 들어갈 이미지 담당 class
    private class GridPhotoAdapter extends BaseAdapter {
        private Context context;
        /**
         * One flag per photoPath entry, sized when the adapter is created. checkedCount tracks how
         * many are set, so the OK button fades only on the 0-to-1 and 1-to-0 transitions.
         */
        boolean[] checked=new boolean[photoPath.length];
        int checkedCount = 0;

        public GridPhotoAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return photoPath.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * For example, from zero checked, setChecked(4, true) makes the count 1 and fades the OK
         * button in. Unchecking it again returns the count to 0 and fades the button out.
         */
        public void setChecked(int position, boolean check) {
            checked[position]=check;
            if (check) {
                checkedCount++;
                if (checkedCount==1) setPlusButtonFade(true); // 모두 un-checked -> 1 checked 경우
            } else {
                checkedCount--;
                if (checkedCount==0) setPlusButtonFade(false); // 1개 checked -> 0 checked 경우
            }
            notifyDataSetChanged();
        }

        /**
         * Sets every flag and moves checkedCount straight to the array length or to zero. It fades
         * only when the count leaves or reaches zero, so select-all with 2 of 5 checked gives a
         * count of 5 and no fade.
         */
        public void setCheckedAll(boolean check) {
            if (check) {
                if (checkedCount==0) setPlusButtonFade(true);
                checkedCount = checked.length;
            } else {
                if (checkedCount!=0) setPlusButtonFade(false);
                checkedCount = 0;
            }
            for(int i=0; i<checked.length; i++)
                checked[i] = check;
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's own array, so getCheckedPhoto reads the current flags.
         */
        public boolean[] getCheckedAll() {
            return checked;
        }

        /**
         * Reuses recycled item views through ViewHolder. Each bind stores the position as the view
         * id, so the listeners made here read the current position from v.getId() at event time.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.grid_photo_item, null);
                holder.imageViewGrid = (ImageView)convertView.findViewById(R.id.imageViewGrid);
                holder.imageViewSelector = (ImageView)convertView.findViewById(R.id.imageViewSelector);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.imageViewSelector.setId(position);
            holder.imageViewGrid.setId(position);
            holder.imageViewGrid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (!isSelectMode) {
                        // 사진 클릭 시 기본 앱에 연결
                        Intent intent = new Intent();
                        // NEW_TASK lets startActivity run from a context that is not an Activity.
                        // The file URI is offered to any app that views images.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(photoPath[id])), "image/*");
                        context.startActivity(intent);
                    } else {
                        // Toggles checked and checkedCount directly and keeps isCheckAll and the
                        // select-all icon in step. The icon empties on any uncheck and fills when
                        // the count reaches the photo count.
                        if (checked[id]) {
                            checked[id] = false;
                            checkedCount--;
                            if (checkedCount==0)
                                setPlusButtonFade(false);
                            if (isCheckAll) {
                                isCheckAll = false;
                                MainActivity.mMenu.getItem(0).setIcon(R.drawable.ic_check_box_outline_blank_white_24dp);
                            }
                        } else {
                            checked[id] = true;
                            checkedCount++;
                            if (checkedCount==1) setPlusButtonFade(true);
                            // For example, with 4 photos and 3 checked, checking the fourth makes
                            // checkedCount equal to checked.length, so select-all turns on.
                            if (!isCheckAll && (checkedCount==checked.length)) {
                                isCheckAll = true;
                                MainActivity.mMenu.getItem(0).setIcon(R.drawable.ic_check_box_white_24dp);
                            }
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            // In browse mode a long press vibrates for 50 ms and enters select mode with this
            // photo checked. In select mode it opens the photo the way a browse-mode tap does.
            // Returning true consumes the event so the ordinary click does not also fire.
            holder.imageViewGrid.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int id = v.getId();
                    if (!isSelectMode) {
                        // 롱 클릭 시 바이브 후 선택 모드
                        Vibrator myVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        myVib.vibrate(50);
                        setSelectMode(true, id);
                    } else {
                        // 사진 클릭 시 기본 앱에 연결
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(photoPath[id])), "image/*");
                        context.startActivity(intent);
                    }
                    return true;
                }
            });

            // Picasso decodes the file into a picSize square with a centre crop, showing the
            // placeholder while loading and the error drawable on failure.
            Uri uri = Uri.fromFile(new File(photoPath[position]));
            // 이미지로딩
            Picasso.with(context)
                    .load(uri)
                    .placeholder(R.drawable.gb_holder)
                    .error(R.drawable.gb_error)
                    .resize(picSize, picSize)
                    .centerCrop()
                    .into(holder.imageViewGrid);

            // Check marks show only in select mode. INVISIBLE keeps the overlay's layout space so
            // items keep their size.
            if (isSelectMode && checked[position])
                holder.imageViewSelector.setVisibility(VISIBLE);
            else
                holder.imageViewSelector.setVisibility(INVISIBLE);

            holder.id = position;
            return convertView;
        }
    }

    /**
     * Caches the two child image views of a grid item so that recycled views skip findViewById.
     */
    class ViewHolder {
        ImageView imageViewGrid;
        ImageView imageViewSelector;
        int id;
    }

    /**
     * Created with no explicit Looper, so it runs on the looper of the thread that builds this
     * view. It shows the same toast for any message it receives.
     */
    private Handler dokdoHandler = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(context,
                    context.getString(R.string.dokdo_is_korean_territory),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Returns true when an active network is connected or connecting, and false when there is
     * none. It only decides whether a Geocoder lookup may be attempted.
     */
    private boolean getConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    /**
     * Converts dp to pixels using the display density, truncated to int. For example, 48 dp at
     * density 3.0 gives 144 px.
     */
    private  int getDpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Drops the images and references of both buttons. After this call, methods that touch
     * buttonOk or buttonQuestion, such as setPlusButtonFade and setQuestion, cannot be used.
     */
    public void recycleImage() {
        buttonOk.setImageBitmap(null);
        buttonQuestion.setImageBitmap(null);
        buttonOk = null;
        buttonQuestion = null;
    }
}
