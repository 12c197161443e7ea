/*
 * Builds the info screen by inflating info_fragment and filling its card list with two cards. Each
 * card is keyed by an InfoCardType, with an InfoMenuListAdapter for its rows and an
 * InfoMenuItemClickListener for taps. A banner ad is loaded only while PreferenceUtil.getAds is
 * false, and InfoActivity sets that preference to true after a purchase. Otherwise the ad view is
 * hidden. The resume, pause and destroy lifecycle calls are forwarded to the ad view, and any
 * exception they raise is ignored.
 */
package com.ralvelia.bunny.info;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.view.MaterialListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvelia.bunny.info.adapter.InfoMenuListAdapter;
import com.ralvelia.bunny.info.constant.InfoCardType;
import com.ralvelia.bunny.info.listener.InfoMenuItemClickListener;
import com.ralvelia.bunny.info.provider.InfoListCardProvider;
import com.ralvelia.bunny.picmap.R;
import com.ralvelia.bunny.picmap.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoFragment extends Fragment {
    private final String TAG = "InfoFragment";

    private MaterialListView mListView; //카드 리스트뷰
    private Context mContext; //컨텍스트

    /**
     * Both are set in onCreateView. adRequest stays unset when ads are turned off.
     */
    public AdView adView;
    public AdRequest adRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_fragment, null);

        // mContext must be assigned before fillArray, which builds both cards with it.
        mContext = getActivity().getApplicationContext();

        mListView = (MaterialListView) view.findViewById(R.id.material_listview);
        fillArray();

        adView = (AdView)view.findViewById(R.id.adViewInfo);
        if (!PreferenceUtil.getAds(getActivity().getApplicationContext())) {
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            // When the preference is true, no request is made and the view takes no layout space.
            adView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onDestroyView() { //광고 뷰 동작 중지
        try {
            // Exceptions here are ignored so that super.onDestroyView still runs.
            adView.destroy();
        } catch (Exception e) {
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        try {
            adView.resume();
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        try {
            adView.pause();
        } catch (Exception e) {
        }
        super.onPause();
    }

    /**
     * Cards appear in the order they are added, so the app card sits above the dev card.
     */
    private void fillArray() {
        //정보 목록용 카드 생성
        List<Card> cards = new ArrayList<>();

        // The app card uses title type 1 with a background drawable, and the dev card uses type 2
        // with none.
        Card cardApp = new Card.Builder(mContext)
                .withProvider(new InfoListCardProvider())
                .setLayout(R.layout.info_card)
                .setTitleType(1)
                .setTitle(getActivity().getApplicationContext().getResources().getString(R.string.app_name))
                .setDrawable(R.drawable.info_background)
                .setAdapter(new InfoMenuListAdapter(mContext, InfoCardType.CARD_APP))
                .setOnItemClickListener(new InfoMenuItemClickListener(getContext(), InfoCardType.CARD_APP))
                .endConfig()
                .build();

        Card cardDev = new Card.Builder(mContext)
                .withProvider(new InfoListCardProvider())
                .setLayout(R.layout.info_card)
                .setTitleType(2)
                .setTitle(getActivity().getApplicationContext().getResources().getString(R.string.card_dev))
                .setAdapter(new InfoMenuListAdapter(mContext, InfoCardType.CARD_DEV))
                .setOnItemClickListener(new InfoMenuItemClickListener(getContext(), InfoCardType.CARD_DEV))
                .endConfig()
                .build();

        cards.add(cardApp);
        cards.add(cardDev);
        // The cards are appended to the list's existing adapter, not set as a new one.
        mListView.getAdapter().addAll(cards);
    }
}
